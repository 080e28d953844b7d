/*
 * First verification step. The button opens the system image picker, and the picked image is read
 * whole, Base64-encoded and posted to user/verify. The profile parsed from the answer goes to the
 * delegate together with the image URI.
 */
package net.elmezo.pokemon.verification

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment

import com.github.kittinunf.result.Result

import net.elmezo.pokemon.R
import net.elmezo.pokemon.models.API
import net.elmezo.pokemon.models.User
import net.elmezo.pokemon.showNetworkErrorAlert

class UploadFragment : Fragment(R.layout.fragment_upload) {
  var delegate: Delegate? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<Button>(R.id.uploadBtn).setOnClickListener {
      val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
      @Suppress("DEPRECATION")
      startActivityForResult(intent, PICK_IMAGE)
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    @Suppress("DEPRECATION")
    super.onActivityResult(requestCode, resultCode, data)
    val imageURI = data?.data
    // Cancelled picks, other request codes and results without a URI are ignored.
    if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && imageURI != null) {
      upload(imageURI)
    }
  }

  // Sends the screenshot; the server answers the trainer profile that it reads from it.
  fun upload(imageURI: Uri) {
    val bytes = requireContext().contentResolver.openInputStream(imageURI)!!.use { it.readBytes() }
    // NO_WRAP keeps the encoded string on one line, without the line breaks Base64 inserts by
    // default.
    val params = hashMapOf<String, Any>("image" to Base64.encodeToString(bytes, Base64.NO_WRAP))

    API.post("user/verify", params) { _, _, result ->
      when (result) {
        is Result.Failure -> showNetworkErrorAlert()
        is Result.Success -> delegate?.uploadBtnTapped(User.fromJson(result.get()), imageURI)
      }
    }
  }

  interface Delegate {
    fun uploadBtnTapped(user: User, imageURI: Uri)
  }

  companion object {
    /**
     * Request code that ties onActivityResult back to this fragment's picker.
     */
    private const val PICK_IMAGE = 1
  }
}
