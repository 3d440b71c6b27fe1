/*
 * Stand-in for the Five SDK's listener.
 */
package com.five_corp.ad;

public interface FiveAdListener {
    enum ErrorCode {
        NOT_INITIALIZED(1),
        NO_SLOT(2);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    void onFiveAdLoad(FiveAdInterface fiveAd);

    void onFiveAdError(FiveAdInterface fiveAd, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface fiveAd);

    void onFiveAdClose(FiveAdInterface fiveAd);

    void onFiveAdStart(FiveAdInterface fiveAd);

    void onFiveAdImpressionImage(FiveAdInterface fiveAd);

    void onFiveAdPause(FiveAdInterface fiveAd);

    void onFiveAdRecover(FiveAdInterface fiveAd);

    void onFiveAdReplay(FiveAdInterface fiveAd);

    void onFiveAdResume(FiveAdInterface fiveAd);

    void onFiveAdStall(FiveAdInterface fiveAd);

    void onFiveAdViewThrough(FiveAdInterface fiveAd);
}
