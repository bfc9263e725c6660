// Stand-in for the Batch SDK, which no registry serves and whose server can't be had: there is no
// offer to unlock, so every redeemed code fails.
package com.batch.android;

public class Batch {

    public static class Unlock {
        public static void setUnlockListener(BatchUnlockListener listener) {
            // No server, so no automatic offer ever comes to the listener.
        }

        public static void redeemCode(String code, BatchCodeListener listener) {
            listener.onRedeemCodeFailed(code, FailReason.UNEXPECTED_ERROR, new CodeErrorInfo());
        }
    }
}
