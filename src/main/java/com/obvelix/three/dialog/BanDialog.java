/*
 * BaseDialog on the dialog_ban layout, shown when the account is banned.
 */
package com.obvelix.three.dialog;

import android.content.Context;

import com.obvelix.three.R;

public class BanDialog extends BaseDialog {
    public BanDialog(Context context) {
        super(context, R.layout.dialog_ban);
    }
}
