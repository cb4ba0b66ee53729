/*
 * Plain stand-in for Paytm's payment gateway SDK (com.paytm.pgsdk, a billing service, not
 * served): no payment is ever made, so every transaction answers unpaid through
 * onTransactionCancel with the order's parameters.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class PaytmPGService {

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParametersToPGServer, PaytmPaymentTransactionCallback callback) {
        Bundle parameters = new Bundle();
        for (Map.Entry<String, String> entry : order.parameters.entrySet()) {
            parameters.putString(entry.getKey(), entry.getValue());
        }
        callback.onTransactionCancel("Transaction cancelled: not paid. ", parameters);
    }
}
