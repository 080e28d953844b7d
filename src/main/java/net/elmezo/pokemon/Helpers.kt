package net.elmezo.pokemon

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

// Runs the block on the activity's UI thread; nothing runs once the fragment has left its activity.
fun Fragment.runOnUiThread(block: () -> Unit) {
    activity?.runOnUiThread(block)
}

@JvmName("runOnUiThreadOf")
fun runOnUiThread(fragment: Fragment, block: () -> Unit) = fragment.runOnUiThread(block)

// Every subscriber in the app is sticky, so events are posted sticky.
fun postEvent(event: Any) = EventBus.getDefault().postSticky(event)

@Suppress("UNUSED_PARAMETER")
fun postEvent(fragment: Fragment, event: Any) = postEvent(event)

// Network callbacks call this from a worker thread.
fun Activity.showNetworkErrorAlert() = runOnUiThread {
    AlertDialog.Builder(this)
        .setTitle("Network error")
        .setMessage("Could not reach the server. Please try again.")
        .setPositiveButton("OK", null)
        .show()
}

fun Fragment.showNetworkErrorAlert() {
    activity?.showNetworkErrorAlert()
}
