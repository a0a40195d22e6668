package com.obvelix.three.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog that shows one layout, whose views DialogManager looks up in getContentView().
 */
public class BaseDialog extends Dialog {
    private final View contentView;

    BaseDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }
}
