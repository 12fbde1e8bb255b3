/*
 * Empty view model extending BaseViewModel, adding no members.
 */
package com.drarador.card.fragment

import com.drarador.card.base.BaseViewModel

class HomeViewModel : BaseViewModel() {
}
