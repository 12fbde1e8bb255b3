/*
 * Sends the store-joining payment request built from the institution, store, price, user and
 * period values. It observes the reply on the activity with PayForInstitutionObserver, which
 * reaches the activity through this object.
 */
package com.drarador.card.activity

import com.drarador.card.network.MyApi

public class PayForInstitutionRunnable(
    val activity: PlatformActivity,
    private val institutionId: String,
    private val storeId: String,
    private val payPrice: String,
    private val userId: String,
    private val period: String
) : Runnable {
    override fun run() {
        MyApi.get().payForInstitution(
            institution_id = institutionId,
            store_id = storeId,
            pay_price = payPrice,
            user_id = userId,
            period = period
        ).observe(activity, PayForInstitutionObserver(this))
    }
}
