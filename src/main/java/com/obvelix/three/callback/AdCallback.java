package com.obvelix.three.callback;

public interface AdCallback {
    //展示  "inter" "banner" "video"
    void adImpression(String adRequest);

    //"inter" "banner" "video"
    void adClick(String adRequest);

    //"inter" "banner" "video"
    void fill(String adRequest, long time);

    //"inter" "banner" "video"
    void request(String adRequest);

    /**
     * isReward is true only if a reward was granted before the rewarded video closed.
     */
    void adClose(boolean isReward);

    /**
     * Sent after an interstitial closes; the next interstitial load starts right after this call.
     */
    void interClose();

    //获取到视频奖励
    void getReward();

    //"插屏" 展示错误
    void interShowError();

    //"视频" 展示错误
    void showError();
}
