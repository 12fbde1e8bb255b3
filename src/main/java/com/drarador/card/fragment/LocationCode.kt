/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.drarador.card.fragment

class LocationCode
