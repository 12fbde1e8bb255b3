/*
 * Fieldless event; subscribers react to its type alone.
 */
package com.drarador.card.eventbus

class CloseMainEvent
