/*
 * Marker event with no fields; only its type is posted.
 */
package com.drarador.card.eventbus

class CloseAllEvent
