/*
 * Builds, shows and dismisses the login-flow dialogs for one Activity, and passes the user's
 * choices on to a DialogCallback. Each dialog is created on its first show, has its views wired
 * once, and is then reused; later calls only show it again if it is hidden. The select dialog
 * opens the login dialog, and the login dialog opens the register dialog. The in-progress and ban
 * dialogs lead back to the select dialog, and the upgrade dialog's cancel goes to the callback.
 * The login and register forms are checked here, so only input that passes every check reaches the
 * callback.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.obvelix.three.R;
import com.obvelix.three.callback.DialogCallback;
import com.obvelix.three.dialog.BanDialog;
import com.obvelix.three.dialog.IngDialog;
import com.obvelix.three.dialog.LoadingDialog;
import com.obvelix.three.dialog.LoginDialog;
import com.obvelix.three.dialog.RegisterDialog;
import com.obvelix.three.dialog.SelectDialog;
import com.obvelix.three.dialog.UpgradeDialog;
import com.obvelix.three.utils.RegexUtils;
import com.obvelix.three.utils.SystemUtils;
import com.obvelix.three.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

/**
 * 登录选择，登录框等弹窗管理
 */

public class DialogManager implements View.OnClickListener {

    /**
     * Each dialog field stays null until its show method first runs, and then keeps the same
     * instance for the life of this manager.
     */
    private SelectDialog selectDialog;
    private LoginDialog loginDialog;
    /**
     * These are looked up when the login dialog is first built, so userLogin can only run after
     * showLoginDialog has created them.
     */
    private EditText etAccount;
    private EditText etPassword;
    private RegisterDialog registerDialog;
    private LoadingDialog loadingDialog;
    private BanDialog banDialog;
    private UpgradeDialog upgradeDialog;
    private IngDialog ingDialog;
    /**
     * These are assigned only in showRegisterDialog's creation branch, which register relies on.
     */
    private EditText etRegisterAccount;
    private EditText etRegisterPassword;
    private EditText etRegisterConfirm;
    /**
     * Receives every action the user takes that needs work outside the dialogs, such as the login
     * choices, registration, changing account and cancelling an update.
     */
    private DialogCallback callback;
    private Activity activity;

    public DialogManager(Activity activity, DialogCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Handlers are attached only when the dialog is created, so repeated calls do not stack
     * subscriptions. throttleFirst passes the first click and drops the rest for the window. For
     * example, on ll_user a second tap 1 s later is ignored, but a tap at 3.5 s opens the login
     * dialog again.
     */
    public void showSelectDialog() {
        if (selectDialog == null) {
            selectDialog = new SelectDialog(activity);
            View contentView = selectDialog.getContentView();
            RxView.clicks(contentView.findViewById(R.id.ll_user))
                    .throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .subscribe(o -> showLoginDialog());
            RxView.clicks(contentView.findViewById(R.id.rl_fb_login))
                    .throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .subscribe(o -> callback.clickFBLogin());
            RxView.clicks(contentView.findViewById(R.id.rl_gg_login))
                    .throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .subscribe(o -> callback.clickGGLogin());
            // The visitor option uses a shorter window of 2000 ms.
            RxView.clicks(contentView.findViewById(R.id.ll_visitor))
                    .throttleFirst(2000, TimeUnit.MILLISECONDS)
                    .subscribe(o -> callback.clickVTLogin());
        }

        // The isShowing guard makes repeated calls harmless while the dialog is already visible.
        if (!selectDialog.isShowing()) {
            selectDialog.show();
        }
    }

    /**
     * A null or empty name becomes "", so the label shows only the logging text.
     */
    public void showIngDialog(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        if (ingDialog == null) {
            ingDialog = new IngDialog(activity);
            View contentView = ingDialog.getContentView();
            TextView textView = contentView.findViewById(R.id.tv_logging);
            // The label is set only inside the creation branch, so later calls keep showing the
            // name passed the first time.
            textView.setText(name + activity.getString(R.string.logging));
            RxView.clicks(contentView.findViewById(R.id.tv_change))
                    .throttleFirst(2000, TimeUnit.MILLISECONDS)
                    .subscribe(o -> {
                        // Closes every form dialog, including this one, brings back the select
                        // dialog and only then tells the callback.
                        dismiss(true);
                        showSelectDialog();
                        callback.clickChange();
                    });
        }
        if (!ingDialog.isShowing()) {
            ingDialog.show();
        }
    }

    public void showBanDialog() {
        // All other form dialogs are closed first, so the ban dialog is the only one left on
        // screen apart from the upgrade and loading dialogs.
        dismiss(true);
        if (banDialog == null) {
            banDialog = new BanDialog(activity);
            View contentView = banDialog.getContentView();
            // The confirm button goes through onClick, which closes this dialog and returns to the
            // select dialog.
            contentView.findViewById(R.id.tv_sure).setOnClickListener(this);
        }
        if (!banDialog.isShowing()) {
            banDialog.show();
        }
    }

    public void showUpgradeDialog(boolean isForce, String url) {
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(activity);
            View contentView = upgradeDialog.getContentView();
            TextView cancel = contentView.findViewById(R.id.tv_cancel);
            TextView upgrade = contentView.findViewById(R.id.tv_upgrade);
            // isForce is applied only when the dialog is first built. In forced mode the cancel
            // button is hidden and Back cannot cancel the dialog, which leaves the upgrade button,
            // opening this app's detail page, as the only action.
            if (isForce) {
                cancel.setVisibility(View.GONE);
                upgradeDialog.setCancelable(false);
            } else {
                cancel.setVisibility(View.VISIBLE);
                upgradeDialog.setCancelable(true);
            }
            cancel.setOnClickListener(this);
            upgrade.setOnClickListener(v -> SystemUtils.launchAppDetail(activity, activity.getPackageName()));
        }

        if (!upgradeDialog.isShowing()) {
            upgradeDialog.show();
        }
    }

    /**
     * With isAll true, the select and login dialogs are closed as well. The register and
     * in-progress dialogs are closed either way. The ban, upgrade and loading dialogs are never
     * touched here.
     */
    public void dismiss(boolean isAll) {
        if (isAll) {
            if (selectDialog != null && selectDialog.isShowing()) {
                selectDialog.dismiss();
            }

            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        }

        if (registerDialog != null && registerDialog.isShowing()) {
            registerDialog.dismiss();
        }

        if (ingDialog != null && ingDialog.isShowing()) {
            ingDialog.dismiss();
        }
    }

    /**
     * Shared listener for the buttons wired with setOnClickListener. It branches on the view id,
     * and ids not listed here do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_login_back) {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        } else if (id == R.id.iv_register_back) {
            if (registerDialog != null && registerDialog.isShowing()) {
                registerDialog.dismiss();
            }
        } else if (id == R.id.tv_sure) {
            if (banDialog != null && banDialog.isShowing()) {
                banDialog.dismiss();
            }
            // After the ban is acknowledged, the flow restarts from a clean select dialog.
            dismiss(true);
            showSelectDialog();
        } else if (id == R.id.tv_cancel) {
            // The callback is told before the dialog closes, and the null checks cover the case
            // where the dialog was never built.
            callback.cancelUpdate();
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: email format, then an empty
     * password, then an empty confirmation, then a mismatch. For example, a valid email with
     * password "abc" and confirmation "abd" passes the first three checks and fails only the last
     * one.
     */
    private void register() {
        String email = etRegisterAccount.getText().toString();
        String password = etRegisterPassword.getText().toString();
        String confirm = etRegisterConfirm.getText().toString();
        if (!RegexUtils.isEmail(email)) {
            ToastUtils.showToast(activity, activity.getString(R.string.check_email));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.password_empty));
            return;
        }

        if (TextUtils.isEmpty(confirm)) {
            ToastUtils.showToast(activity, activity.getString(R.string.confirm_password_empty));
            return;
        }

        if (!confirm.equals(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.disaccord));
            return;
        }
        // The register dialog stays open, and closing it is left to other code.
        callback.clickRegister(email, password);
    }

    /**
     * This is the same pattern as register, using only the email-format and empty-password checks.
     */
    private void userLogin() {
        String email = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        if (!RegexUtils.isEmail(email)) {
            ToastUtils.showToast(activity, activity.getString(R.string.check_email));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.password_empty));
            return;
        }
        callback.clickUserLogin(email, password);
    }

    /**
     * The only caller is the login dialog's ll_register click, so this dialog always opens above
     * the login dialog.
     */
    private void showRegisterDialog() {
        if (registerDialog == null) {
            registerDialog = new RegisterDialog(activity);
            View contentView = registerDialog.getContentView();
            RxView.clicks(contentView.findViewById(R.id.tv_register))
                    .throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .subscribe(o -> register());
            contentView.findViewById(R.id.iv_register_back).setOnClickListener(this);
            etRegisterAccount = contentView.findViewById(R.id.et_register_account);
            etRegisterPassword = contentView.findViewById(R.id.et_register_password);
            etRegisterConfirm = contentView.findViewById(R.id.et_register_confirm);
        }
        if (!registerDialog.isShowing()) {
            // Fields are cleared and focus reset only when the dialog reopens from hidden, so
            // earlier input never reappears.
            etRegisterPassword.setText("");
            etRegisterConfirm.setText("");
            etRegisterAccount.setText("");
            etRegisterAccount.requestFocus();
            registerDialog.show();
        }
    }

    /**
     * The only caller is the select dialog's ll_user click.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(activity);
            View contentView = loginDialog.getContentView();
            RxView.clicks(contentView.findViewById(R.id.ll_register))
                    .throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .subscribe(o -> showRegisterDialog());
            RxView.clicks(contentView.findViewById(R.id.tv_login))
                    .throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .subscribe(o -> userLogin());
            contentView.findViewById(R.id.iv_login_back).setOnClickListener(this);
            etAccount = contentView.findViewById(R.id.et_account);
            etPassword = contentView.findViewById(R.id.et_password);
        }

        // The password is cleared on every reopen, as in the register dialog.
        if (!loginDialog.isShowing()) {
            etPassword.setText("");
            etAccount.setText("");
            etAccount.requestFocus();
            loginDialog.show();
        }
    }

    public void showLoadingDialog() {
        // Any visible loading dialog is dismissed first, so each call closes and shows it again
        // rather than leaving it as it was.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        // This is set on every call, so Back can never cancel the loading dialog.
        loadingDialog.setCancelable(false);
        // If show fails, the exception is printed and swallowed, so callers never see it.
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or hidden dialog means nothing happens, and exceptions from dismiss are printed and
     * not rethrown.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
