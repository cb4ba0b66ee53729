/*
 * Gson-mapped holder for a status checksum reply. The constructor sets only the hash and only the
 * hash has a getter, while ORDERID and MID can be filled only by deserialization.
 */
package in.cynezo.sharvani.PaytmFiles;

import com.google.gson.annotations.SerializedName;

public class StatusChecksum {

    @SerializedName("CHECKSUMHASH")
    private String checksumhash;
    @SerializedName("ORDERID")
    private String orderid;
    @SerializedName("MID")
    private String mid;

    public StatusChecksum(String checksumHash) {
        this.checksumhash = checksumHash;
    }

    public String getChecksumhash() {
        return checksumhash;

    }
}
