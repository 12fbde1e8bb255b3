// Stand-in for the city picker (com.zaaach.citypicker): the city the app located, shown first in the picker.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name) {
        super(name);
    }
}
