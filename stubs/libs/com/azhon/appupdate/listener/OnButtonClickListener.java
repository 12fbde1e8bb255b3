// Stand-in for the app-update library (com.azhon.appupdate): clicks on the update dialog's buttons.
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    void onButtonClick(int id);
}
