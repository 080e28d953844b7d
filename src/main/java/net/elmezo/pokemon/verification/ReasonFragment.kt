/*
 * Shows the reason screen and passes its continue button on to the delegate; with no delegate set,
 * taps do nothing.
 */
package net.elmezo.pokemon.verification

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment

import net.elmezo.pokemon.R

class ReasonFragment : Fragment(R.layout.fragment_reason) {
  /**
   * The hosting activity assigns this before attaching the fragment.
   */
  var delegate: Delegate? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<Button>(R.id.continueBtn).setOnClickListener { this.delegate?.continueBtnTapped() }
  }

  interface Delegate {
    fun continueBtnTapped()
  }
}
