/*
 * Immutable holder of fourteen non-null String fields for one transaction: order and merchant ids,
 * time, response code, signature and certificate.
 */
package com.drarador.card.model

data class UnionPayTestInfoVO(
        val bizType: String,
        val txnSubType: String,
        val orderId: String,
        val txnType: String,
        val encoding: String,
        val version: String,
        val accessType: String,
        val txnTime: String,
        val merId: String,
        val tn: String,
        val signMethod: String,
        val respCode: String,
        val signature: String,
        val signPubKeyCert: String
)
