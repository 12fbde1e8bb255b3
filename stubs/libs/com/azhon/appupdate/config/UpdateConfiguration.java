// Stand-in for the app-update library (com.azhon.appupdate): download settings. The stand-in's dialog is a plain
// one and it shows no notification or toast and installs nothing, so the log and forced-upgrade switches take effect.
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

    private boolean forcedUpgrade;

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }

    public UpdateConfiguration setForcedUpgrade(boolean forced) {
        forcedUpgrade = forced;
        return this;
    }
}
