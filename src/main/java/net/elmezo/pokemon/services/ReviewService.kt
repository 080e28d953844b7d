/*
 * Asks the user once for an in-app Play review. pref must be assigned before askForReview runs,
 * and a stored flag makes later calls return at once.
 */
package net.elmezo.pokemon.services

import android.app.Activity
import android.content.SharedPreferences

import com.google.android.play.core.review.ReviewManagerFactory

object ReviewService {
    var pref: SharedPreferences? = null

    fun askForReview(activity: Activity) {
        if (pref!!.getBoolean("DID_ASK_FOR_REVIEW", false)) {
            return
        }

        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener {
            if (it.isSuccessful) {
                // The flag is saved only when the review request succeeds, so a failed request
                // leaves it unset and a later call tries again.
                pref?.edit()?.putBoolean("DID_ASK_FOR_REVIEW", true)?.commit()
                val reviewInfo = it.result
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener {
                    // The outcome of the review flow is ignored.
                }
            }
        }
    }
}
