/*
 * Immutable record holding an id, kit URL and policy number, all non-null strings.
 */
package com.drarador.card.model

data class InsuranceInfoVO(
    val id: String,
    val kit_url: String,
    val policy_no: String,
)
