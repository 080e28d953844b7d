/*
 * Shows the rejection screen and passes its upload button to the delegate as a request to upload
 * again; with no delegate set, taps do nothing.
 */
package net.elmezo.pokemon.verification

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment

import net.elmezo.pokemon.R

class RejectFragment : Fragment(R.layout.fragment_reject) {
  var delegate: Delegate? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<Button>(R.id.uploadBtn).setOnClickListener { this.delegate?.uploadAgainBtnTapped() }
  }

  interface Delegate {
    fun uploadAgainBtnTapped()
  }
}
