/*
 * Empty event type that carries no data beyond its class.
 */
package com.drarador.card.eventbus

class CloseAllExceptMainEvent
