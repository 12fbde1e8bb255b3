// Stand-in for the city picker (com.zaaach.citypicker): the state locateComplete takes for a successful location.
package com.zaaach.citypicker.model;

public class LocateState {
    public static final int SUCCESS = 132;
}
