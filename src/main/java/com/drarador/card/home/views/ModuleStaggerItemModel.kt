/*
 * Empty model: stagger tiles take their look from position, not data.
 */
package com.drarador.card.home.views

class ModuleStaggerItemModel
