package com.obvelix.three.callback;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvelix.three.net.bean.ParamBean;

/**
 * Outcome of one purchase flow or product lookup; orderSn names the order on failure and cancel.
 */
public interface PayCallback {
    //购买成功
    void paySuccess(Purchase purchase, String orderId);

    //购买失败
    void payFail(String message, String orderSn);

    //取消购买
    void payCancel(String orderSn, SkuDetails skuDetails);

    //等待中
    void pending();

    //查询商品信息成功
    void querySuccess(SkuDetails skuDetails, ParamBean.DataBean productBean);

    //查询商品信息失败
    void queryFail(String message);
}
