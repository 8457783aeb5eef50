/*
 * Reports page status and payment completion from the fragment to its host.
 */
package com.lorrevo.paymentGateway

interface PaymentCallback {
    fun onPaymentComplete(url: String?)
    fun onStatusChanged(status: String?)
}
