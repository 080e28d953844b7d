/*
 * Runs a verification flow that starts at the upload screen and moves on to confirm, and confirm
 * can return to upload. If the user is still not verified, a logout event is posted. Back is
 * allowed only when the launching intent asks for it.
 */
package net.elmezo.pokemon.verification

import android.net.Uri
import android.os.Bundle

import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.User

class VerificationActivity : TWActivity(), UploadFragment.Delegate, ConfirmFragment.Delegate {
  val uploadFragment = UploadFragment()
  val confirmFragment = ConfirmFragment()

  var canGoBack = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_verification)

    // A missing extra reads as false, so back stays blocked unless the caller opts in.
    canGoBack = intent.getBooleanExtra("canGoBack", false)

    uploadFragment.delegate = this
    attachFragment(R.id.container, uploadFragment)
  }

  override fun onBackPressed() {
    if (this.canGoBack) {
      super.onBackPressed()
    }
  }

  override fun uploadBtnTapped(user: User, imageURI: Uri) {
    this.runOnUiThread {
      removeFragment(uploadFragment)
      attachFragment(R.id.container, confirmFragment)
      confirmFragment.configWith(user, imageURI, this)
    }
  }

  override fun confirmBackBtnTapped() {
    removeFragment(confirmFragment)
    attachFragment(R.id.container, uploadFragment)
  }

  override fun confirmStillNotVerified() {
    // The flow ends by logging out rather than by showing a reject screen.
    postEvent(Event.Logout())
  }
}
