package com.obvelix.three.callback;

import com.android.billingclient.api.SkuDetails;
import com.obvelix.three.net.bean.NetResultBean;

/**
 * Answers of the game server that NetManager hands on.
 */
public interface NetCallback {
    void onLoginSuccess(int loginType, NetResultBean netResultBean, String nickName);

    void onLoginFail(int type, String message);

    //账号被封(status 402)
    void onBan();

    void registerSuccess(String email, String password);

    void registerFail(String errorMsg);

    void onCreateSuccess(SkuDetails skuDetails, String orderSn);

    void onCreateFail(String errorMsg);

    void onCheckSuccess(NetResultBean.DataBean dataBean);

    void onCheckFail(String errorMsg, String orderSn);

    //url is where the new version is
    void needUpdate(boolean success, boolean forceUpdate, String url);

    //A request that failed on the network, to be uploaded
    void onException(String errorMsg, int errorCode, int errorLevel);
}
