/*
 * BaseDialog on dialog_loading, shown while an email login is in progress.
 */
package com.obvelix.three.dialog;

import android.content.Context;

import com.obvelix.three.R;

public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Context context) {
        super(context, R.layout.dialog_loading);
    }
}
