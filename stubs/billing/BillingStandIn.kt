// Stand-in for the app store's billing service, which can't be had here. Every purchase is answered
// unpaid; only test code swaps in a store that takes payment.
package billing

object BillingStandIn {
    const val MONTHLY_SUBSCRIPTION = "monthly_subscription"

    // Answers whether the product was paid for.
    var store: (productId: String) -> Boolean = { false }

    fun purchase(productId: String, done: (paid: Boolean) -> Unit) = done(store(productId))
}
