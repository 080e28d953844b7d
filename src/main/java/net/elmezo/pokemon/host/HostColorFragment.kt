/*
 * Offers four color choices (none, yellow, red, blue) as image buttons with labels and reports the
 * chosen one to a Delegate as a string. Every click goes through colorBtnClicked, which dims all
 * buttons, re-highlights the clicked one and maps it to its string; the view opens with none
 * selected.
 */
package net.elmezo.pokemon.host

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.elmezo.pokemon.R

class HostColorFragment : Fragment(R.layout.fragment_host_color) {
    interface Delegate {
        fun colorFragmentDidChoose(color: String)
    }

    /**
     * Set by the owner; while null, choices only change the highlighting.
     */
    var delegate: Delegate? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        attachListeners()
        // Selects none at start; a delegate already set at this point receives "unknown", while
        // one set later is not told of this initial choice.
        requireView().findViewById<ImageButton>(R.id.noneBtn).also(::colorBtnClicked)
    }

    fun attachListeners() {
        requireView().findViewById<ImageButton>(R.id.noneBtn).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.noneBtn).also(::colorBtnClicked)
        }
        requireView().findViewById<ImageButton>(R.id.yellowBtn).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.yellowBtn).also(::colorBtnClicked)
        }
        requireView().findViewById<ImageButton>(R.id.redBtn).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.redBtn).also(::colorBtnClicked)
        }
        requireView().findViewById<ImageButton>(R.id.blueBtn).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.blueBtn).also(::colorBtnClicked)
        }
    }

    fun colorBtnClicked(btn: ImageButton) {
        // Every button drops to 0.3 alpha and every label becomes invisible, so after a matched
        // click exactly one button and label pair is fully shown.
        requireView().findViewById<ImageButton>(R.id.noneBtn).setAlpha(0.3f)
        requireView().findViewById<TextView>(R.id.noneLabel).setAlpha(0f)

        requireView().findViewById<ImageButton>(R.id.yellowBtn).setAlpha(0.3f)
        requireView().findViewById<TextView>(R.id.yellowLabel).setAlpha(0f)

        requireView().findViewById<ImageButton>(R.id.redBtn).setAlpha(0.3f)
        requireView().findViewById<TextView>(R.id.redLabel).setAlpha(0f)

        requireView().findViewById<ImageButton>(R.id.blueBtn).setAlpha(0.3f)
        requireView().findViewById<TextView>(R.id.blueLabel).setAlpha(0f)

        // Compares btn with fresh lookups of each id; since findViewById returns the same view
        // objects, the clicked button hits its own branch, e.g. redBtn lights the red pair and
        // yields "red".
        val color: String? = when(btn) {
            // The none button reports "unknown" rather than null.
            requireView().findViewById<ImageButton>(R.id.noneBtn) -> {
                requireView().findViewById<ImageButton>(R.id.noneBtn).setAlpha(1f)
                requireView().findViewById<TextView>(R.id.noneLabel).setAlpha(1f)
                "unknown"
            }
            requireView().findViewById<ImageButton>(R.id.yellowBtn) -> {
                requireView().findViewById<ImageButton>(R.id.yellowBtn).setAlpha(1f)
                requireView().findViewById<TextView>(R.id.yellowLabel).setAlpha(1f)
                "yellow"
            }
            requireView().findViewById<ImageButton>(R.id.redBtn) -> {
                requireView().findViewById<ImageButton>(R.id.redBtn).setAlpha(1f)
                requireView().findViewById<TextView>(R.id.redLabel).setAlpha(1f)
                "red"
            }
            requireView().findViewById<ImageButton>(R.id.blueBtn) -> {
                requireView().findViewById<ImageButton>(R.id.blueBtn).setAlpha(1f)
                requireView().findViewById<TextView>(R.id.blueLabel).setAlpha(1f)
                "blue"
            }
            else -> { null }
        }

        // A button matching no branch leaves all four dimmed and reports nothing.
        if (color != null) {
            delegate?.colorFragmentDidChoose(color)
        }
    }
}
