// Stand-in for the city picker (com.zaaach.citypicker): a city of the picker's hot list. The two flags the app
// passes have no effect on how it is shown.
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, boolean flag1, boolean flag2) {
        super(name);
    }
}
