/*
 * BaseDialog on dialog_upgrade; its cancel button is hidden when an upgrade is forced.
 */
package com.obvelix.three.dialog;

import android.content.Context;

import com.obvelix.three.R;

public class UpgradeDialog extends BaseDialog {
    public UpgradeDialog(Context context) {
        super(context, R.layout.dialog_upgrade);
    }
}
