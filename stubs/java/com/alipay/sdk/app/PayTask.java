// Stand-in for the Alipay client SDK: pay(...) answers unpaid
// ("resultStatus={6001};memo={unpaid};result={}") unless a test's own call
// PayTask.setPaidForTest(true) set it paid, then it answers
// "resultStatus={9000};memo={};result={<orderInfo>&success="true"}". No money moves.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes later pay(...) calls answer paid (true) or unpaid (false).
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Blocking in the real SDK; call it off the UI thread.
     */
    public String pay(String orderInfo) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
