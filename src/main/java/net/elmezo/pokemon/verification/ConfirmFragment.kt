/*
 * Second verification step: shows the trainer profile read from the uploaded screenshot and asks
 * the server to confirm it. configWith supplies the profile, image and delegate, and updateView
 * draws them once both the data and the view exist. confirm then either tells the delegate that
 * verification is still pending, or copies the verified profile into the shared user, posts
 * Verified and closes the activity.
 */
package net.elmezo.pokemon.verification

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.github.kittinunf.result.Result

import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.API
import net.elmezo.pokemon.models.Event
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.postEvent
import net.elmezo.pokemon.runOnUiThread
import net.elmezo.pokemon.showNetworkErrorAlert

class ConfirmFragment : Fragment(R.layout.fragment_confirm) {
  private var user: User? = null
  private var imageURI: Uri? = null
  private var delegate: Delegate? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<Button>(R.id.backBtn).setOnClickListener { this.delegate?.confirmBackBtnTapped() }
    requireView().findViewById<Button>(R.id.confirmBtn).setOnClickListener { confirm() }
    updateView()
  }

  // May run before the view exists; onViewCreated then shows what is given here.
  fun configWith(user: User, imageURI: Uri, delegate: Delegate) {
    this.user = user
    this.imageURI = imageURI
    this.delegate = delegate
    updateView()
  }

  fun updateView() {
    // Returns early until both configWith and onViewCreated have run, so the order of those two
    // calls does not matter.
    val user = this.user ?: return
    val view = this.view ?: return

    view.findViewById<ImageView>(R.id.screenshotView).setImageURI(imageURI)
    view.findViewById<TextView>(R.id.nameLabel).text = user.trainerName
    view.findViewById<TextView>(R.id.levelLabel).text = "Level ${user.trainerLevel}"
    // The trainer code is shown through User.formatTrainerCode rather than raw.
    view.findViewById<TextView>(R.id.codeLabel).text = User.formatTrainerCode(user.trainerCode)
  }

  fun confirm() {
    API.post("user/verify/confirm", null) { _, _, result ->
      when (result) {
        is Result.Failure -> showNetworkErrorAlert()
        is Result.Success -> {
          val profile = User.fromJson(result.get())
          // The server can answer with pendingVerification still set; in that case nothing on the
          // shared user changes.
          if (profile.pendingVerification) {
            runOnUiThread { this.delegate?.confirmStillNotVerified() }
          } else {
            User.shared.pendingVerification = false
            // The shared user takes name, id, level and code from this answer, not from the
            // profile passed to configWith.
            User.shared.update(profile.trainerName, profile.id, profile.trainerLevel, profile.trainerCode)
            postEvent(Event.Verified())
            activity?.finish()
          }
        }
      }
    }
  }

  interface Delegate {
    fun confirmBackBtnTapped()
    fun confirmStillNotVerified()
  }
}
