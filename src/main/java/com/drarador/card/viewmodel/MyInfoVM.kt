/*
 * Holds observable string fields of the user's profile, each empty until a caller sets it.
 */
package com.drarador.card.viewmodel

import androidx.lifecycle.MutableLiveData
import com.drarador.card.base.BaseViewModel

class MyInfoVM : BaseViewModel() {
    val phoneNum = MutableLiveData<String>()
    val gender = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    val birthday = MutableLiveData<String>()
}
