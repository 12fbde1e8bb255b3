/*
 * Marker event with no payload; only its type matters.
 */
package com.drarador.card.eventbus

class GoToWelfareEvent
