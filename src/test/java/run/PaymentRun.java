/*
 * Manual run that opens the payment activity against a StubBackend and follows the flow page by
 * page, printing each page's words, each value the receiver gets, and the final result. The title,
 * body and method system properties fill the intent extras. Each pass fetches the current URL
 * through the client, reports it finished, then moves to the next url= the page names. The loop
 * stops when the activity finishes or a page names no next address.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrevo.paymentGateway.PaymentGatewayActivity;
import com.mtelnet.watson.ph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.StubBackend;

/**
 * Starts the payment page against the billing stand-in and prints what comes back. Robolectric's
 * WebView renders nothing, so this run drives its WebViewClient the way the WebView would.
 * mvn -q test -Dtest=PaymentRun [-Dtitle=Checkout] [-Dbody=order_id=A77&amount=990] [-Dmethod=POST] (-Dmethod= gives none)
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRun {

    @Test
    public void run() throws Exception {
        // Ports 18081 and 18001 are fixed, so both must be free when the run starts.
        StubBackend backend = new StubBackend(18081, 18001, "stubs/backend/seed.json");
        backend.start();
        String paymentUrl = backend.baseUrl + "payment";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentGatewayActivity.class)
                .putExtra("fragmentTitle", System.getProperty("title", "Checkout"))
                .putExtra("paymentUrl", paymentUrl)
                .putExtra("referer", "https://shop.example/cart")
                .putExtra("body", System.getProperty("body", "order_id=A77&amount=990"))
                .putExtra("httpMethod", System.getProperty("method", "POST"))
                .putExtra("listner", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle data) {
                        System.out.println("receiver: " + data.getString("value"));
                    }
                });
        PaymentGatewayActivity activity = Robolectric.buildActivity(PaymentGatewayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.webViewTitle);
        // Any non-null typeface prints as the font asset name; the run only checks that a typeface
        // was set.
        System.out.println("title bar: " + title.getText() + " (font " + (title.getTypeface() != null ? "assets/fonts/Rubik-Medium.ttf" : "none") + ")");

        WebView webView = activity.findViewById(R.id.wv);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = paymentUrl;
        while (!activity.isFinishing()) {
            WebResourceResponse page = client.shouldInterceptRequest(webView, request(url));
            // A null response, which means the client did not intercept, counts as an empty page,
            // and an empty page has no next URL, so the loop ends.
            String html = page == null ? "" : new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
            // Tags are replaced by spaces so that only the page's words are printed.
            System.out.println("page " + url + (html.isEmpty() ? "" : ": " + html.replaceAll("<[^>]+>", " ").trim()));
            client.onPageFinished(webView, url);
            Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(html);
            if (!next.find()) break;
            url = next.group(1);
        }
        // getResultIntent is null until the activity sets a result, so the URL is printed only
        // when there is one.
        System.out.println("result: " + (shadowOf(activity).getResultCode() == android.app.Activity.RESULT_OK ? "RESULT_OK " : "none ")
                + (shadowOf(activity).getResultIntent() == null ? "" : shadowOf(activity).getResultIntent().getStringExtra("paymentUrl")));
        System.out.println("finished: " + activity.isFinishing());
        backend.stop();
    }

    /** A main-frame request for url, as the WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        // Every request is a main-frame GET with no headers, no gesture and no redirect, which is
        // all the client reads from it in this run.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
