/*
 * BaseDialog on dialog_register: account, password and confirmation fields with a button.
 */
package com.obvelix.three.dialog;

import android.content.Context;

import com.obvelix.three.R;

public class RegisterDialog extends BaseDialog {
    public RegisterDialog(Context context) {
        super(context, R.layout.dialog_register);
    }
}
