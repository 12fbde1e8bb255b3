/*
 * Callback contract with a single happyUse method that takes no arguments and returns nothing.
 */
package com.drarador.card.util

interface HappyCheckListener {
    fun happyUse()
}
