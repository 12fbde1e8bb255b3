/*
 * Title text and category id for a left-aligned section heading.
 */
package com.drarador.card.home.views

data class ModuleLeftTitleModel(val title:String,val category_id:Int)
