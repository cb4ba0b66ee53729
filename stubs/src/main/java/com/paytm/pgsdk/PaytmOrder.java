/*
 * Plain stand-in for com.paytm.pgsdk.PaytmOrder: the parameters of one order.
 */
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

    final Map<String, String> parameters;

    public PaytmOrder(Map<String, String> parameters) {
        this.parameters = parameters;
    }
}
