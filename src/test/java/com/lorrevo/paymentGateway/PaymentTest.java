/*
 * Robolectric tests for the payment activity, which shows a titled WebView that loads a payment
 * URL with a form body and reports each finished page, and finally a result, back to the caller.
 * start launches the activity against a StubBackend on two free ports, with a ResultReceiver that
 * appends each reported value to statuses. Tests then call the WebViewClient's methods in the
 * order a loading page would. They check what the backend received, the values in statuses, the
 * activity result and whether the activity is finishing.
 */
package com.lorrevo.paymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrevo.BaseLayoutFragment;
import com.mtelnet.watson.ph.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.StubBackend;
import run.PaymentRun;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentTest.DebuggingShadow.class)
public class PaymentTest {
    /** Records whether the page was opened to remote debugging. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Boolean rather than boolean, so null would show the activity never made the call; the
         * field is static and shared by all the tests.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private StubBackend backend;
    /**
     * The receiver is built with a null handler, so onReceiveResult runs on the thread that sends,
     * and values appear here in the order they were reported.
     */
    private final List<String> statuses = new ArrayList<>();
    private PaymentGatewayActivity activity;

    @Before
    public void start() throws Exception {
        // Each port comes from a socket bound to port 0, which the system assigns, and the socket
        // is closed again so the backend can bind that port.
        int[] ports = new int[2];
        for (int i = 0; i < 2; i++) {
            try (ServerSocket socket = new ServerSocket(0)) {
                ports[i] = socket.getLocalPort();
            }
        }
        backend = new StubBackend(ports[0], ports[1], "stubs/backend/seed.json");
        backend.start();
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                statuses.add(data.getString("value"));
            }
        };
        // The activity reads these extras; the receiver goes under the key listner, which has to
        // match the activity's spelling exactly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentGatewayActivity.class)
                .putExtra("fragmentTitle", "Checkout")
                .putExtra("paymentUrl", backend.baseUrl + "payment")
                .putExtra("referer", "https://shop.example/cart")
                .putExtra("body", "order_id=A77&amount=990")
                .putExtra("httpMethod", "POST")
                .putExtra("userAgent", "Watson")
                .putExtra("listner", receiver);
        ActivityController<PaymentGatewayActivity> controller = Robolectric.buildActivity(PaymentGatewayActivity.class, intent).setup();
        activity = controller.get();
        // Idling the main looper runs the work posted during setup before any test looks at the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    private WebView webView() {
        return activity.findViewById(R.id.wv);
    }

    @Test
    public void titleBarAndPostedPageEndWithTheUnpaidResult() throws Exception {
        TextView title = activity.findViewById(R.id.webViewTitle);
        assertEquals("Checkout", title.getText().toString());
        assertNotNull(title.getTypeface());
        // a release build (not debuggable) keeps the payment page closed to remote debugging
        assertEquals(Boolean.FALSE, DebuggingShadow.debugging);

        // what the WebView does: fetch the page through the client, then report it finished
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // The page is what the client fetched from the backend, and the backend must have seen
        // exactly one payment request carrying the posted body.
        WebResourceResponse page = client.shouldInterceptRequest(webView(), PaymentRun.request(backend.baseUrl + "payment"));
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, backend.payments.size());
        assertTrue(backend.payments.get(0).contains("order_id=A77"));
        // The first finished page is reported to the receiver, but the activity keeps running
        // because this URL is the payment page itself.
        client.onPageFinished(webView(), backend.baseUrl + "payment");
        assertEquals(backend.baseUrl + "payment", statuses.get(0));
        assertFalse(activity.isFinishing());

        // The page names its next address in a url= value, and the pattern captures everything up
        // to the closing double quote.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(html);
        assertTrue(next.find());
        // Finishing on the result URL, which carries errorCode=UNPAID, makes the activity report
        // it, set RESULT_OK with that URL as paymentUrl, and finish.
        client.onPageFinished(webView(), next.group(1));
        assertTrue(next.group(1).contains("errorCode=UNPAID"));
        assertEquals(next.group(1), statuses.get(1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(next.group(1), shadowOf(activity).getResultIntent().getStringExtra("paymentUrl"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinkCompletesThePayment() {
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // A URL with an app scheme is handled by the client, which returns true so the WebView
        // does not load it, and the activity ends with it as paymentUrl.
        assertTrue(client.shouldOverrideUrlLoading(webView(), PaymentRun.request("gojek://pay?order=A77")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("gojek://pay?order=A77", shadowOf(activity).getResultIntent().getStringExtra("paymentUrl"));
    }

    @Test
    public void backGoesBackInThePageThenLeavesWithNull() {
        // Two history entries let the WebView go back, so the first press moves back a page
        // without reporting anything.
        shadowOf(webView()).pushEntryToHistory(backend.baseUrl + "payment");
        shadowOf(webView()).pushEntryToHistory(backend.baseUrl + "payment/result?errorCode=X");
        activity.findViewById(R.id.toolBarBtnBack).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(statuses.isEmpty());
        // With one entry left there is no page to go back to, so the second press finishes the
        // activity and reports null to the receiver.
        activity.findViewById(R.id.toolBarBtnBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, statuses.size());
        assertNull(statuses.get(0));
    }

    @Test
    public void bodyWithoutAnHttpMethodIsPosted() throws Exception {
        ((PaymentWebFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).setHttpMethod(null);
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        WebResourceResponse page = client.shouldInterceptRequest(webView(), PaymentRun.request(backend.baseUrl + "payment"));
        assertNotNull(page);
        assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).contains("errorCode=UNPAID"));
        assertEquals(1, backend.payments.size());
        assertTrue(backend.payments.get(0).contains("order_id=A77"));
    }

    @Test
    public void savedStateIsHandedBackOnceTheViewIsCreated() {
        Bundle[] restored = {null};
        // An anonymous subclass exercises BaseLayoutFragment on its own, outside any fragment
        // manager; its layout only has to inflate.
        BaseLayoutFragment fragment = new BaseLayoutFragment() {
            @Override
            public int getLayoutId() {
                return R.layout.fragment_webview;
            }

            @Override
            public void restoreState(Bundle data) {
                restored[0] = data;
            }
        };
        Bundle saved = new Bundle();
        // onCreateView and onViewCreated are called by hand, in the order the framework uses and
        // with the same bundle, so restoreState must receive that exact bundle.
        View view = fragment.onCreateView(LayoutInflater.from(activity), null, saved);
        fragment.onViewCreated(view, saved);
        assertEquals(saved, restored[0]);
    }
}
