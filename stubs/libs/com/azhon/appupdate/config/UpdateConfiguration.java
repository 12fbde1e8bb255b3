// Stand-in for the app-update library (com.azhon.appupdate): download settings. The stand-in shows no update
// dialog, notification or toast and installs nothing, so only the log switch takes effect.
package com.azhon.appupdate.config;

public class UpdateConfiguration {
    private boolean enableLog;

    public boolean isEnableLog() {
        return enableLog;
    }

    public UpdateConfiguration setEnableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    public UpdateConfiguration setJumpInstallPage(boolean jump) { return this; }

    public UpdateConfiguration setDialogImage(int drawableRes) { return this; }

    public UpdateConfiguration setDialogProgressBarColor(int color) { return this; }

    public UpdateConfiguration setDialogButtonTextColor(int color) { return this; }

    public UpdateConfiguration setShowNotification(boolean show) { return this; }

    public UpdateConfiguration setShowBgdToast(boolean show) { return this; }

    public UpdateConfiguration setForcedUpgrade(boolean forced) { return this; }
}
