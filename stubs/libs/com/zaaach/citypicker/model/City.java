// Stand-in for the city picker (com.zaaach.citypicker): a city shown in the picker.
package com.zaaach.citypicker.model;

public class City {
    private final String name;

    public City(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
