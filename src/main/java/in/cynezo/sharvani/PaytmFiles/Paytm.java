package in.cynezo.sharvani.PaytmFiles;

import java.util.UUID;

/**
 * One Paytm order: the merchant's fixed fields, the amount, and a new unique order ID and
 * customer ID. The callback URL ends in "ORDER_ID=", so the order ID is appended to it.
 */
public class Paytm {

    private String mId;
    private String orderId;
    private String custId;
    private String channelId;
    private String txnAmount;
    private String website;
    private String callBackUrl;
    private String industryTypeId;

    public Paytm(String mId, String channelId, String txnAmount, String website, String callBackUrl, String industryTypeId) {
        this.mId = mId;
        this.orderId = "ORDER" + UUID.randomUUID().toString().replace("-", "");
        this.custId = "CUST" + System.currentTimeMillis();
        this.channelId = channelId;
        this.txnAmount = txnAmount;
        this.website = website;
        this.callBackUrl = callBackUrl + orderId;
        this.industryTypeId = industryTypeId;
    }

    public String getmId() {
        return mId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustId() {
        return custId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getWebsite() {
        return website;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }
}
