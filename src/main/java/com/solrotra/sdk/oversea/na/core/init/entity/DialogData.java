package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * Dialog group of InitData ("dialog"). Only the exit dialog is configured here.
 */
public class DialogData {

    private LogoutDialogData logout;

    public LogoutDialogData getLogout() {
        return this.logout;
    }

    public void setLogout(LogoutDialogData logout) {
        this.logout = logout;
    }
}
