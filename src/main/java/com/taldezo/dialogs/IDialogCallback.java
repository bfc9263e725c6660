package com.taldezo.dialogs;

/**
 * Receives the absolute path of the file the user picked.
 */
public interface IDialogCallback {
    void onValueSelected(String value);
}
