/*
 * Holds the optional heading text shown by the centered title row.
 */
package com.drarador.card.home.views

data class ModuleCenterTitleModel(val title:String?)
