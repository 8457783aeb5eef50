/*
 * Hosts a payment web page. onCreate reads the URL, title, referer, body, method and user agent
 * from the launching intent. It then configures a PaymentWebFragment with itself as listener and
 * shows it in the container. Status updates are sent to the ResultReceiver passed in the intent.
 * Completion returns the final URL as the activity result and finishes.
 */
package com.lorrevo.paymentGateway

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.mtelnet.watson.ph.R
import com.lorrevo.BaseLayoutFragment

class PaymentGatewayActivity : AppCompatActivity(), PaymentCallback {

    companion object {
        private const val FRAGMENT_TITLE_KEY = "fragmentTitle"
        private const val PAYMENT_URL_KEY = "paymentUrl"
        private const val REFERER_KEY = "referer"
        private const val BODY_KEY = "body"
        private const val HTTP_METHOD_KEY = "httpMethod"
        private const val USER_AGENT_KEY = "userAgent"
        private const val LISTENER_KEY = "listner"
    }

    override fun onStatusChanged(status: String?) {
        // The launching intent must carry a ResultReceiver under LISTENER_KEY, or this cast
        // throws.
        val receiver: ResultReceiver = intent.getParcelableExtra<Parcelable>(LISTENER_KEY) as ResultReceiver
        val bundle = Bundle()
        // "exit" is reported as a null value; a null status also ends up null, because equals on
        // it is false and the else branch passes it through.
        if (status.equals("exit"))
            bundle.putString("value", null)
        else bundle.putString("value", status)
        receiver.send(RESULT_OK, bundle)
    }

    /**
     * Back always reports exit and closes. PaymentWebFragment.handleBackPress calls this only when
     * the web view has no history to go back to.
     */
    override fun onBackPressed() {
        onStatusChanged("exit")
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        val referer = intent.getStringExtra(REFERER_KEY)
        val pageUrl = intent.getStringExtra(PAYMENT_URL_KEY)
        val title = intent.getStringExtra(FRAGMENT_TITLE_KEY)
        val httpMethod = intent.getStringExtra(HTTP_METHOD_KEY)
        val body = intent.getStringExtra(BODY_KEY)
        val userAgent = intent.getStringExtra(USER_AGENT_KEY)
        val fragment = PaymentWebFragment()
        fragment.title = title
        fragment.pageUrl = pageUrl
        fragment.referer = referer
        fragment.setShowBackButton(true)
        fragment.postData = body
        fragment.httpMethod = httpMethod
        fragment.setListener(this)
        fragment.setUserAgent(userAgent)
        // Runs any queued transactions first, so the replace below commits after them.
        executePendingFragments()
        showFragment(fragment)
    }

    fun executePendingFragments() {
        supportFragmentManager.executePendingTransactions()
    }

    fun showFragment(fragment: BaseLayoutFragment?) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container, fragment!!, "tag")
            addToBackStack("tag")
        }.commit()
    }

    /**
     * Writes the URL back onto the launching intent and returns that same intent as the result.
     */
    override fun onPaymentComplete(url: String?) {
        Log.d("PaymentGatewayActivity", "callback invoked!")
        intent.putExtra("paymentUrl", url)
        intent.putExtra("paymentUrlArray", "result")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
