// Stand-in for the city picker (com.zaaach.citypicker): callbacks of the picker dialog.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    void onPick(int position, City data);

    void onCancel();

    /** The picker has no located city and asks the app to locate; the app answers with CityPicker.locateComplete. */
    void onLocate();
}
