/*
 * BaseDialog on dialog_login: account and password fields, login button, register link.
 */
package com.obvelix.three.dialog;

import android.content.Context;

import com.obvelix.three.R;

public class LoginDialog extends BaseDialog {
    public LoginDialog(Context context) {
        super(context, R.layout.dialog_login);
    }
}
