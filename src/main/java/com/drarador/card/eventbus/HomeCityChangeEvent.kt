package com.drarador.card.eventbus

// The city the user picked in CityPop.
class HomeCityChangeEvent {
    var city: String? = null
}
