/*
 * Tests the trainer verification screens. A screenshot is picked through a content picker and
 * uploaded, then a confirm step shows the name and code the server returned. Confirming either
 * finishes or rejects, depending on whether the uploaded bytes were a real image (a PNG file) or
 * plain text. The upload helper answers the picker intent with a registered content URI, then
 * waits for ConfirmFragment, because the upload runs off the main thread. A trainer left
 * unverified is logged out, and back presses are ignored unless the screen was opened with
 * canGoBack.
 */
package net.elmezo.pokemon.verification

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.ByteArrayInputStream
import java.io.File
import net.elmezo.pokemon.R
import net.elmezo.pokemon.StandInTest
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.User
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class VerificationTest : StandInTest() {
    /**
     * The path is relative to the working directory of the test run.
     */
    val png = File("stubs/data/boss.png").readBytes()
    val text = "not a picture".toByteArray()

    /**
     * The fragment currently placed in the container.
     */
    fun TWActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    // Picks the screenshot through the upload button and waits for the confirm step.
    fun upload(activity: TWActivity, bytes: ByteArray) {
        // Keying the URI by byte count gives the text and the PNG different URIs when both are
        // uploaded in one test.
        val uri = Uri.parse("content://screenshots/${bytes.size}")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        activity.findViewById<View>(R.id.uploadBtn).performClick()
        // The upload button must start a GET_CONTENT picker for a result, and its result is then
        // fed back as if a file had been chosen.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Waiting for the name label as well ensures the confirm view has been built before it is
        // read.
        waitFor { activity.shown() is ConfirmFragment && activity.findViewById<TextView>(R.id.nameLabel) != null }
    }

    @Test
    fun verifiesTrainerWithRealScreenshot() {
        // The user starts out pending, so the test can check that confirming clears the flag.
        User.shared.pendingVerification = true
        val activity = open(VerificationActivity::class.java)
        upload(activity, png)
        assertEquals("Ash", activity.findViewById<TextView>(R.id.nameLabel).text.toString())
        // The code is shown grouped in fours but, after confirming, is stored without spaces.
        assertEquals("1234 5678 9012", activity.findViewById<TextView>(R.id.codeLabel).text.toString())

        activity.findViewById<View>(R.id.confirmBtn).performClick()
        waitFor { activity.isFinishing }
        assertFalse(User.shared.pendingVerification)
        assertEquals("123456789012", User.shared.trainerCode)
        // Confirming also leaves a sticky Verified event on the default EventBus.
        assertNotNull(EventBus.getDefault().getStickyEvent(Event.Verified::class.java))
    }

    @Test
    fun stillUnverifiedTrainerIsLoggedOut() {
        val activity = open(VerificationActivity::class.java)
        // Without the canGoBack extra, back is ignored.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        upload(activity, text)

        activity.findViewById<View>(R.id.confirmBtn).performClick()
        waitFor { activity.isFinishing }
        // Text is not an image, so verification stays pending, and confirming clears the token,
        // logging the trainer out.
        assertEquals("", User.shared.token)

        val leaving = open(VerificationActivity::class.java,
            Intent(app, VerificationActivity::class.java).putExtra("canGoBack", true))
        leaving.onBackPressed()
        assertTrue(leaving.isFinishing)
    }

    @Test
    fun reVerificationRejectsThenUploadsAgain() {
        val activity = open(ReVerificationActivity::class.java)
        // Re-verification also ignores back and moves on only through the continue button. Idling
        // runs the fragment change that button queues.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.continueBtn).performClick()
        shadowOf(activity.mainLooper).idle()
        upload(activity, text)

        activity.findViewById<View>(R.id.confirmBtn).performClick()
        // Confirming a text upload shows the rejection step instead of finishing.
        waitFor { activity.shown() is RejectFragment }
        // The upload button on the rejection step returns to UploadFragment, and a real image then
        // passes.
        activity.findViewById<View>(R.id.uploadBtn).performClick()
        shadowOf(activity.mainLooper).idle()
        assertTrue(activity.shown() is UploadFragment)
        upload(activity, png)
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        waitFor { activity.isFinishing }
    }
}
