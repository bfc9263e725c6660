// Stand-in for the Batch SDK's BatchCodeListener.
package com.batch.android;

public interface BatchCodeListener {

    void onRedeemCodeSuccess(String code, Offer offer);

    void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo info);
}
