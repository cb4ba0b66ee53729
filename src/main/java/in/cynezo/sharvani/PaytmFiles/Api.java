/*
 * Retrofit interface that sends the eight payment order values as a URL-encoded form post to the
 * checksum script and has the reply parsed into a Checksum object.
 */
package in.cynezo.sharvani.PaytmFiles;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {
    // A setting: runs point it at the checksum server on this machine.
    String BASE_URL=System.getProperty("paytm.base_url", "https://payments.example/paytmdetails/");
            /**
             * Each parameter is sent under the exact field key given, so these keys must match
             * what the server script reads; nothing is sent until the returned Call is executed or
             * enqueued.
             */
            @FormUrlEncoded
    @POST("generateChecksum.php")
    Call<Checksum> getChecksum(
                    @Field("MID") String mid,
                    @Field("ORDER_ID") String order_id,
                    @Field("CUST_ID") String cust_id,
                    @Field("CHANNEL_ID") String channel_id,
                    @Field("TXN_AMOUNT") String txn_amount,
                    @Field("WEBSITE") String website,
                    @Field("CALLBACK_URL") String callBackUrl,
                    @Field("INDUSTRY_TYPE_ID") String industryTypeID
    );

}
