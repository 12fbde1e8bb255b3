/*
 * Wraps the nullable icon data that the top icon grid binds.
 */
package com.drarador.card.home.views

import com.drarador.card.model.HomeIconVO

data class ModuleTopIconModel(
    val homeIconBean: HomeIconVO?
)
