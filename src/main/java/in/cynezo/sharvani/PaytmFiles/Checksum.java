/*
 * Gson target of the checksum server's JSON reply: SerializedName maps the keys CHECKSUMHASH and
 * ORDER_ID onto the fields, and only the hash has a getter.
 */
package in.cynezo.sharvani.PaytmFiles;

import com.google.gson.annotations.SerializedName;

/**
 * The checksum server's answer to generateChecksum.php.
 */
public class Checksum {

    @SerializedName("CHECKSUMHASH")
    private String checksumHash;
    @SerializedName("ORDER_ID")
    private String orderId;

    public Checksum(String checksumHash, String orderId) {
        this.checksumHash = checksumHash;
        this.orderId = orderId;
    }

    public String getChecksumHash() {
        return checksumHash;
    }
}
