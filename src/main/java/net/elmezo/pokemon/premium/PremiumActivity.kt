/*
 * Sells the monthly subscription. A successful purchase marks the trainer premium, saves that,
 * posts PurchasedMonthlySubscription and closes the screen. A failed purchase leaves the screen
 * open with a message.
 */
package net.elmezo.pokemon.premium

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import billing.BillingStandIn
import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.User

class PremiumActivity : TWActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)

        findViewById<Button>(R.id.buyBtn).setOnClickListener { buy() }
    }

    fun buy() {
        BillingStandIn.purchase(BillingStandIn.MONTHLY_SUBSCRIPTION) { paid ->
            if (paid) {
                // Saved at once so the premium flag survives a restart, since App reloads User
                // from disk at start-up.
                User.shared.premium = 1
                User.shared.saveToDisk()
                postEvent(Event.PurchasedMonthlySubscription())
                finish()
            } else {
                findViewById<TextView>(R.id.messageLabel).text = "The purchase was not completed."
            }
        }
    }
}
