package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * Exit dialog settings under InitData.dialog.logout. dialog_url is the background image the exit
 * dialog shows instead of its text, and target_url is the page opened when that image is clicked.
 * Either may be null.
 */
public class LogoutDialogData {

    private String dialog_url;
    private String target_url;

    public String getDialog_url() {
        return this.dialog_url;
    }

    public String getTarget_url() {
        return this.target_url;
    }

    public void setDialog_url(String dialog_url) {
        this.dialog_url = dialog_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }
}
