/*
 * Shows a payment page in a WebView and watches its navigation for completion. onViewCreated
 * configures and loads the web view only on first inflation, since the base class keeps the view;
 * it reapplies the title bar every time. The first request intercepted while postData is set is
 * reissued through HttpURLConnection with the body, method and Referer. postData is cleared so
 * this happens once. Finished page URLs and custom-scheme links are checked against completion
 * markers and reported to the listener set by the host.
 */
package com.lorrevo.paymentGateway

import android.annotation.TargetApi
import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.mtelnet.watson.ph.R
import com.lorrevo.BaseLayoutFragment
import java.io.DataOutputStream
import java.net.CookieHandler
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

class PaymentWebFragment : BaseLayoutFragment() {

    var title: String? = null

    var pageUrl: String? = null

    var referer: String? = null

    fun setShowBackButton(value: Boolean) {}

    var postData: String? = null

    fun setUserAgent(userAgent: String?) {}

    var httpMethod: String? = null

    /**
     * Returned by getLayoutId, so the base class inflates fragment_webview once and reuses it
     * afterwards.
     */
    @LayoutRes
    private var layoutRes: Int = R.layout.fragment_webview

    private var listener: PaymentCallback? = null

    private fun setupWebView() {
        requireView().findViewById<WebView>(R.id.wv).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.wv).settings.javaScriptCanOpenWindowsAutomatically =
                true
        requireView().findViewById<WebView>(R.id.wv).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.wv).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.wv).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.wv).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.wv).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.wv).settings.displayZoomControls = false
        requireView().findViewById<WebView>(R.id.wv).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.wv).settings.textZoom = 100
        requireView().findViewById<WebView>(R.id.wv).settings.blockNetworkImage = false
        requireView().findViewById<WebView>(R.id.wv).settings.loadsImagesAutomatically = true
        requireView().findViewById<WebView>(R.id.wv).webChromeClient = WebChromeClient()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is enabled only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        val cookieManager: CookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(requireView().findViewById<WebView>(R.id.wv), true)
        // Read once here. If no default CookieHandler is installed, cookies from the manual
        // request below are not stored.
        var cookieHandler: CookieHandler? = CookieHandler.getDefault()
        requireView().findViewById<WebView>(R.id.wv).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Every finished page is reported as a status. A URL containing any of the three
                // markers, whether error or success, also counts as completion, and the activity
                // then finishes with that URL.
                Log.i(TAG, "onBackPressed")
                listener?.onStatusChanged(url)
                Log.d(TAG, "onPageFinished.url: $url")
                if ((url.contains("errorCode=") || url.contains("orderConfirmation")||url.contains("goPaySuccess")))
                    listener?.onPaymentComplete(url)
                super.onPageFinished(view, url)
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                Log.d(TAG, "onReceivedSslError")
                // Every SSL error cancels the load instead of proceeding.
                handler?.cancel()
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                Log.d(TAG, "shouldInterceptRequest")
                // postData is cleared before the network call, so only one intercepted request is
                // replaced and later ones go to the default loader.
                if (!TextUtils.isEmpty(postData)) {
                    val data = postData
                    postData = null
                    try {
                        // With data "a=1&httpMethod=GET" the method is "GET"; with no httpMethod=
                        // marker it defaults to "POST". A non-empty httpMethod field overrides
                        // both.
                        var httpMethod = data?.substringAfter("httpMethod=", "POST")
                        if (!TextUtils.isEmpty(this@PaymentWebFragment.httpMethod))
                            httpMethod = this@PaymentWebFragment.httpMethod
                        val connection =
                            FirebasePerfUrlConnection.instrument(URL(pageUrl).openConnection()) as HttpURLConnection
                        connection.doInput = true
                        connection.doOutput = httpMethod != "GET"
                        connection.useCaches = false
                        connection.requestMethod = httpMethod
                        connection.setRequestProperty(
                            "Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8"
                        )
                        connection.setRequestProperty("Referer", referer)
                        // Only non-GET methods write the body, so a GET sends no payload even when
                        // postData held one.
                        if (httpMethod != "GET") {
                            DataOutputStream(connection.outputStream).apply {
                                writeBytes(data)
                                flush()
                            }
                        }
                        postData = null

                        // Stores the response headers, including any Set-Cookie, in the default
                        // CookieHandler under pageUrl.
                        cookieHandler?.put(URI(pageUrl!!), connection.headerFields)
                        val encoding = connection.contentEncoding
                        // The page receives the stream as text/html with the connection's content
                        // encoding, which may be null.
                        return WebResourceResponse("text/html", encoding, connection.inputStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        postData = null
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Reports pageUrl, the starting URL, not the link being followed.
                listener?.onStatusChanged(pageUrl)
                // Links with this custom scheme count as completion and are not loaded in the web
                // view.
                if (request?.url.toString().startsWith("gojek://")) {
                    listener?.onPaymentComplete(request?.url.toString())
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        Log.i(TAG, "url:" + pageUrl)
        if (pageUrl != null)
            // postData is still set here, so the interception above replaces the response for the
            // first request of this load.
            requireView().findViewById<WebView>(R.id.wv).postUrl(pageUrl!!, postData?.toByteArray())
    }

    private fun setupTitleBar() {
        val font = Typeface.createFromAsset(context?.assets, "fonts/Rubik-Medium.ttf")
        requireView().findViewById<TextView>(R.id.webViewTitle).typeface = font
        requireView().findViewById<TextView>(R.id.webViewTitle).text = title
        requireView().findViewById<ImageView>(R.id.toolBarBtnBack).setOnClickListener{
            handleBackClick()
        }
    }

    /**
     * Returns true after stepping back in the web history. Otherwise it reports exit through the
     * activity, which finishes, and returns false. The host must be a PaymentGatewayActivity for
     * the cast to succeed.
     */
    fun handleBackPress(): Boolean {
        return if (requireView().findViewById<WebView>(R.id.wv).canGoBack()) {
            requireView().findViewById<WebView>(R.id.wv).goBack()
            true
        } else {
            (activity as PaymentGatewayActivity).onBackPressed()
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A reused view already has its WebView configured and loaded, so setup runs only on first
        // inflation.
        if (!isViewReused) {
            setupWebView()
        }
        setupTitleBar()
    }

    fun setListener(listener: PaymentCallback?) {
        this.listener = listener
    }

    private fun handleBackClick() {
        Log.d(TAG, "toolBarBtnBack onBackPressed")
        handleBackPress()
    }
    
    override fun getLayoutId(): Int {
        return layoutRes
    }

    companion object {
        private const val TAG = "WebViewFragment"
    }
}
