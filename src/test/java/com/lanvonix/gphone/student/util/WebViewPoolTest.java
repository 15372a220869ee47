/*
 * Tests how WebViewPool lends web views by type. get returns a view loading that type's page, and
 * its client routes page-finished and jsbridge URLs to the borrower. set hands a view back, and
 * clear empties the pool. Borrower records onSuccess as "success" and each bridge message as
 * type:data, in call order. setUp calls init on the singleton before each test.
 */
package com.lanvonix.gphone.student.util;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewPoolTest {
    private final WebViewPool pool = WebViewPool.getInstance();

    private static class Borrower implements WebViewPool.loadSuccess {
        final List<String> calls = new ArrayList<>();
        public void onSuccess() { calls.add("success"); }
        public void onJsToNative(String type, String data) { calls.add(type + ":" + data); }
    }

    @Before
    public void setUp() {
        pool.init();
    }

    @Test
    public void lendsALoadedViewAndRoutesItsBridge() {
        Borrower first = new Borrower();
        WebView view = pool.get(first, WebViewPool.TYPE_MISTAKE, RuntimeEnvironment.getApplication());
        assertEquals("file:///android_asset/js/fail.html", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Reporting the page finished is what makes the first borrower hear success. The bridge
        // URL then becomes onJsToNative with msgType as the type and the decoded data, %7B%7D
        // turning into {}.
        client.onPageFinished(view, "file:///android_asset/js/fail.html");
        // True tells the web view not to load the URL itself, so bridge messages never navigate
        // the page.
        assertTrue(client.shouldOverrideUrlLoading(view, "jsbridge://bridge.example/?msgType=SavaAnswer&data=%7B%7D"));
        assertEquals(List.of("success", "SavaAnswer:{}"), first.calls);

        // Handed back and out again: the new borrower is told after 500 ms and gets the bridge.
        pool.set(view, WebViewPool.TYPE_MISTAKE);
        Borrower second = new Borrower();
        // The returned view is lent again as the same object. Success reaches the second borrower
        // only once the clock passes 500 ms: nothing by 499 ms, then success 1 ms later.
        assertSame(view, pool.get(second, WebViewPool.TYPE_MISTAKE, RuntimeEnvironment.getApplication()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(second.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The client taken before lending still works and now routes to the second borrower, with
        // empty data. The first borrower keeps its two earlier calls.
        client.shouldOverrideUrlLoading(view, "jsbridge://bridge.example/?msgType=ShowAnswerCard&data=");
        assertEquals(List.of("success", "ShowAnswerCard:"), second.calls);
        assertEquals(2, first.calls.size());
    }

    @Test
    public void aLentViewIsNotLentTwiceAndClearEmptiesThePool() {
        WebView lent = pool.get(new Borrower(), WebViewPool.TYPE_ANSWER, RuntimeEnvironment.getApplication());
        WebView other = pool.get(new Borrower(), WebViewPool.TYPE_ANSWER, RuntimeEnvironment.getApplication());
        // A view that is lent and not yet returned is not handed out again, so the second get gets
        // another view.
        assertNotSame(lent, other);
        pool.set(lent, WebViewPool.TYPE_ANSWER);
        pool.clear();
        // After clear, even the returned view is not lent again. A type the pool does not know
        // gives null.
        assertNotSame(lent, pool.get(new Borrower(), WebViewPool.TYPE_ANSWER, RuntimeEnvironment.getApplication()));
        assertNull(pool.get(new Borrower(), "unknown", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void otherUrlsAreNotTakenAsMessages() {
        Borrower borrower = new Borrower();
        WebView view = pool.get(borrower, WebViewPool.TYPE_ANALYSIS, RuntimeEnvironment.getApplication());
        // Only jsbridge URLs with the host bridge.example are delivered. This one has another host
        // and reaches no borrower, and no success comes either, since no page-finished was
        // reported.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jsbridge://elsewhere.example/?msgType=X&data=1");
        assertTrue(borrower.calls.isEmpty());
    }
}
