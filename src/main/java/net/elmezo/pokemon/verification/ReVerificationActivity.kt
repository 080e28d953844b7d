/*
 * Runs a re-verification wizard in one container, swapping fragments as each delegate callback
 * arrives: reason, then upload, then confirm. From confirm the user can go back to upload, or on
 * to a reject screen that returns to upload. The back key is ignored throughout.
 */
package net.elmezo.pokemon.verification

import android.net.Uri
import android.os.Bundle

import net.elmezo.pokemon.R
import net.elmezo.pokemon.TWActivity
import net.elmezo.pokemon.models.User

class ReVerificationActivity : TWActivity(), ReasonFragment.Delegate, UploadFragment.Delegate, ConfirmFragment.Delegate, RejectFragment.Delegate {
  val reasonFragment = ReasonFragment()
  val uploadFragment = UploadFragment()
  val confirmFragment = ConfirmFragment()
  val rejectFragment = RejectFragment()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_verification)

    reasonFragment.delegate = this
    attachFragment(R.id.container, reasonFragment)
  }

  /**
   * The upload fragment's delegate is set only here. The later paths back to upload reuse the same
   * instance, so its delegate still points at this activity.
   */
  override fun continueBtnTapped() {
    removeFragment(reasonFragment)
    uploadFragment.delegate = this
    attachFragment(R.id.container, uploadFragment)
  }

  override fun uploadBtnTapped(user: User, imageURI: Uri) {
    // The swap is posted to the UI thread, so this callback may arrive on any thread.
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

  override fun onBackPressed() {
    // Do nothing
  }

  override fun confirmStillNotVerified() {
    removeFragment(confirmFragment)
    rejectFragment.delegate = this
    attachFragment(R.id.container, rejectFragment)
  }

  override fun uploadAgainBtnTapped() {
    removeFragment(rejectFragment)
    attachFragment(R.id.container, uploadFragment)
  }
}
