/*
 * Gson record of one read holding only its EPC hex string and timestamp, nested in the data array
 * of PostData.
 */
package com.belradex.zuntex_gpio.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostDataitem {

    @SerializedName("epcHex")
    @Expose
    private String epcHex;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    /**
     * The only constructor takes both values; no no-argument constructor is declared.
     */
    public PostDataitem(String epcHex, String timestamp) {
        this.epcHex = epcHex;
        this.timestamp = timestamp;
    }

    public String getEpcHex() {
        return epcHex;
    }

    public void setEpcHex(String epcHex) {
        this.epcHex = epcHex;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
