package com.fenneLin.service;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the billing service (the real one can't be had here): every purchase stays
 * unpaid. Only a test's own call to the stand-in server's /billing/pay marks a book paid.
 */
public class PurchaseHelper {
    private static final PurchaseHelper instance = new PurchaseHelper();

    public static PurchaseHelper getInstance() {
        return instance;
    }

    /**
     * Shows the unpaid toast only; nothing is charged and nobody is told of a result.
     */
    public void start(Activity activity) {
        Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
    }
}
