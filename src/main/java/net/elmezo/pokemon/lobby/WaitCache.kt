package net.elmezo.pokemon.lobby

import androidx.lifecycle.ViewModel
import net.elmezo.pokemon.models.Room

// Keeps WaitFragment's room across its recreation.
class WaitCache : ViewModel() {
    var room: Room? = null
}
