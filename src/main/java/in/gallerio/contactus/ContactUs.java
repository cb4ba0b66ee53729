/*
 * Holds one contact record (address, phone, mail, map coordinates and social links), filled from a
 * map of field names to values and read through plain getters.
 */
package in.gallerio.contactus;

import java.util.Map;

public class ContactUs {
    private String Address;
    private String Pintersert;
    private String fb;
    private Double Latitude;
    private Double Longitude;
    private Long Phone;
    private String mail;
    private String twitter;
    private String gp;
    private String youtube;
    private String instragram;

    private String latlog;

    /**
     * Leaves every field null.
     */
    public ContactUs(){

    }
    /**
     * The key case differs from field to field, as in "Address" but "latitude", so each key must
     * match the stored name exactly. An absent key leaves its field null, and a String field given
     * a non-string value throws ClassCastException.
     */
    public ContactUs(Map<String,Object> data)
    {
        this.Address= (String) data.get("Address");
        // Whole numbers come back from the database as Long, so a phone such as 5551234 reads
        // here, while a value stored with decimals or as text fails the cast.
        this.Phone= (Long) data.get("Phone");
        this.Pintersert= (String) data.get("Pinterest");
        this.fb= (String) data.get("Fb");
        // A coordinate stored as a whole number, such as 12, comes back as Long, so either
        // number type is read as a double.
        this.Latitude= data.get("latitude") == null ? null : ((Number) data.get("latitude")).doubleValue();
        this.mail= (String) data.get("Mail");
        this.gp= (String) data.get("G+");
        this.Longitude= data.get("Longitude") == null ? null : ((Number) data.get("Longitude")).doubleValue();
        this.instragram= (String) data.get("Instagram");
        this.youtube= (String) data.get("Youtube");
        this.twitter= (String) data.get("Twitter");

    }

    public String getAddress() {
        return Address;
    }

    public String getFb() {
        return fb;
    }

    public String getGp() {
        return gp;
    }

    public String getInstragram() {
        return instragram;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public String getMail() {
        return mail;
    }

    public Long getPhone() {
        return Phone;
    }

    public String getPintersert() {
        return Pintersert;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getYoutube() {
        return youtube;
    }
}
