// Stand-in for QuickSDK's Payment (a billing service, not rebuilt). It keeps the order and role and
// answers unpaid; only a test's own call to approveNextPayment makes the next payment answer paid.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment INSTANCE = new Payment();
    private OrderInfo order;
    private GameRoleInfo role;
    private boolean nextPaid;
    private int sdkOrders;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** Stand-in call for tests: the next payment answers paid. */
    public void approveNextPayment() {
        nextPaid = true;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.i("QuickSDK", "Payment.pay " + orderInfo + " " + roleInfo);
        order = orderInfo;
        role = roleInfo;
        String cpOrderId = (String) orderInfo.get("cpOrderID");
        if (nextPaid) {
            nextPaid = false;
            sdkOrders++;
            QuickSDK.getInstance().getPayNotifier()
                    .onSuccess("sdk-" + sdkOrders, cpOrderId, (String) orderInfo.get("extrasParams"));
        } else {
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderId, "unpaid", "");
        }
    }

    public OrderInfo getOrder() {
        return order;
    }

    public GameRoleInfo getRole() {
        return role;
    }
}
