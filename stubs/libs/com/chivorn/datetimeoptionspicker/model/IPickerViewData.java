// Stand-in for the datetime/options picker (com.chivorn.datetimeoptionspicker): an option that names its own row text.
package com.chivorn.datetimeoptionspicker.model;

public interface IPickerViewData {
    String getPickerViewText();
}
