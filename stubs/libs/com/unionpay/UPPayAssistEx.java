// Stand-in for the UnionPay SDK (com.unionpay): no UnionPay payment can be made here. A pay request opens the
// stand-in pay screen, which returns pay_result "fail" to the calling activity; the SE query reports no wallet.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public final class UPPayAssistEx {
    /** Returned when there is no activity to answer. */
    private static final int PLUGIN_NOT_FOUND = -1;
    private static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {}

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) return PLUGIN_NOT_FOUND;
        ((Activity) context).startActivityForResult(new Intent(context, PayActivity.class), REQUEST_CODE);
        return 0;
    }

    public static int startSEPay(Context context, String spId, String sysProvider, String orderInfo, String mode, String seType) {
        return startPay(context, spId, sysProvider, orderInfo, mode);
    }

    public static int getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        callback.onError(null, null, "01", "no SE wallet");
        return 0;
    }
}
