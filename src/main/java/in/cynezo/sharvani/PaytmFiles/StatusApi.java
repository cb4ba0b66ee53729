/*
 * Retrofit interface that posts a merchant id and an order id to the transaction status script and
 * returns the reply as a raw Gson JsonObject.
 */
package in.cynezo.sharvani.PaytmFiles;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StatusApi {
    /**
     * Reuses Api's base URL, so both clients follow the same system property.
     */
    String BASE_URL = Api.BASE_URL;

    @FormUrlEncoded
    @POST("CHECK_TxnStatuss.php")
    Call<JsonObject> getStatusChecksum(

            @Field("MID") String mid,
            @Field("ORDERID") String order_id
    );

}
