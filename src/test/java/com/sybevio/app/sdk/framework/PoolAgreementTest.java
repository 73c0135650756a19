/*
 * Shows the agreement page in a fresh activity and presses its buttons through the JavaScript
 * interface its WebView registers as "poolArgeement" (spelled as the code registers it). setUp
 * checks that exactly one container was added to the content view, with the WebView as its first
 * child loaded from the given URL. The listener records each reported state name in order. press()
 * calls a bridge method reflectively and then drains the main looper, because the bridge posts its
 * view and toast work there.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoolAgreementTest {
    private final List<String> calls = new ArrayList<>();
    private final PoolAgreement agreement = new PoolAgreement();
    private ViewGroup content;
    private int before;
    private Object page;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        before = content.getChildCount();
        agreement.showAgreementPage(activity, "http://localhost/agreement.html", (state, msg) -> calls.add(state.name()));
        assertEquals(before + 1, content.getChildCount());
        WebView wv = (WebView) ((ViewGroup) content.getChildAt(before)).getChildAt(0);
        assertEquals("http://localhost/agreement.html", shadowOf(wv).getLastLoadedUrl());
        page = shadowOf(wv).getJavascriptInterface("poolArgeement");
    }

    private void press(String name) throws Exception {
        // The button methods take no arguments; setAccessible lets them be called whatever the
        // access of the bridge's class.
        Method m = page.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(page);
        // Without draining the looper, the posted removal and toast would not have run when the
        // assertions check them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeCallsBackAndRemovesPage() throws Exception {
        press("agree");
        assertEquals("[AGREE]", calls.toString());
        assertEquals(PoolAgreement.AgreementState.AGREE, agreement.getState());
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void refuseToastsAndKeepsPageUntilClose() throws Exception {
        // Before any button is pressed, getState() already reports REFUSE.
        assertEquals(PoolAgreement.AgreementState.REFUSE, agreement.getState());
        press("refuse");
        assertEquals("[REFUSE]", calls.toString());
        assertEquals("玩家拒绝", ShadowToast.getTextOfLatestToast());
        // Refusing keeps the page on screen; only close at 148 removes it.
        assertEquals(before + 1, content.getChildCount());
        press("close");
        assertEquals(before, content.getChildCount());
    }
}
