package com.obvelix.three.callback;

/**
 * Clicks in the login dialogs that DialogManager hands on.
 */
public interface DialogCallback {
    void clickFBLogin();

    void clickGGLogin();

    void clickVTLogin();

    void clickUserLogin(String account, String password);

    void clickRegister(String account, String password);

    //"正在登录"弹窗里点击切换账号
    void clickChange();

    void cancelUpdate();
}
