/*
 * BaseDialog on the dialog_ing layout, the notice shown during auto login.
 */
package com.obvelix.three.dialog;

import android.content.Context;

import com.obvelix.three.R;

public class IngDialog extends BaseDialog {
    public IngDialog(Context context) {
        super(context, R.layout.dialog_ing);
    }
}
