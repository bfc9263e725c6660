/*
 * Receives the single string a dialog yields, such as the chosen file's absolute path.
 */
package com.telsalor.app.dialogs;

public interface IDialogCallback {
    void onValueSelected(String value);
}
