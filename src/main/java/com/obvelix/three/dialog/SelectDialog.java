/*
 * BaseDialog on dialog_select, offering visitor, email, Google and Facebook login.
 */
package com.obvelix.three.dialog;

import android.content.Context;

import com.obvelix.three.R;

public class SelectDialog extends BaseDialog {
    public SelectDialog(Context context) {
        super(context, R.layout.dialog_select);
    }
}
