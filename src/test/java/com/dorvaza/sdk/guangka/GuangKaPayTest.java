/*
 * Robolectric test of the pay path through GuangKaPay on a real activity. It checks that "pay" is
 * supported and pays a price of 6. It expects the GK layer to log every field with the amount as
 * 60. The SDK must answer with the pay action code and an unpaid result.
 */
package com.dorvaza.sdk.guangka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.appsdk.sdk.GKInnerSdk;
import com.ssu8.sdk.IPay;
import com.ssu8.sdk.PayParams;
import com.sybevio.app.sdk.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuangKaPayTest {
    @Test
    public void frameworkPayReachesGkInTenthsAndGetsUnpaid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IPay pay = new GuangKaPay(activity);
        assertTrue(pay.isSupportMethod("pay"));
        PayParams params = new PayParams();
        params.setServerId("s1");
        params.setServerName("Server 1");
        params.setRoleName("hero");
        // Logged below as amount=60, ten times this price.
        params.setPrice(6);
        params.setOrderID("o42");
        params.setProductId("p7");
        params.setProductName("gems");
        pay.pay(params);
        // Exact match, trailing newline included, so GKSdkManager must log exactly this one line.
        assertEquals("pay: serverId=s1 serverName=Server 1 roleName=hero amount=60 orderId=o42 productId=p7 productName=gems\n",
                TestEnv.logs("GKSdkManager"));
        String answer = TestEnv.logs("GuangKaSDK");
        // The log text is the failure message, so a failing run shows what was logged.
        assertTrue(answer, answer.startsWith("onEventDispatch code=" + GKInnerSdk.PAY_ACTION_CODE + " "));
        assertTrue(answer, answer.contains("result=unpaid"));
    }
}
