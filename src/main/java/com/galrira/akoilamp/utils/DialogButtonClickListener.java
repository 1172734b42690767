/*
 * Declares one callback that receives the dialog and a boolean isOK flag.
 */
package com.galrira.akoilamp.utils;

import android.content.DialogInterface;

public interface DialogButtonClickListener {
    void callback(DialogInterface dialog, boolean isOK);
}
