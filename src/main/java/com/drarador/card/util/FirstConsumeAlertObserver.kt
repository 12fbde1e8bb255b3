/*
 * One shared observer for ApiResponse results, whose onChanged reads only the response's return
 * code.
 */
package com.drarador.card.util

import androidx.lifecycle.Observer
import com.drarador.card.network.ApiResponse

object FirstConsumeAlertObserver : Observer<ApiResponse<Any>> {
    override fun onChanged(response: ApiResponse<Any>) {
        response.returnCode
    }

}
