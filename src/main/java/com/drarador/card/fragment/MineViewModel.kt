/*
 * Empty Jetpack ViewModel subclass declaring no state or methods.
 */
package com.drarador.card.fragment

import androidx.lifecycle.ViewModel

class MineViewModel : ViewModel() {
}
