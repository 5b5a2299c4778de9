/*
 * Clears an input field by setting its text to the empty string.
 */
package com.zenvono.pay.util;

import android.widget.EditText;

public class EditTextHelper {

    /** Empties the input. */
    public static void clearInput(EditText input) {
        input.setText("");
    }
}
