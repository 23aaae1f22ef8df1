/*
 * Gson record of one buffered read carrying all six values, so one batch can mix sites, sectors
 * and directions. GetUploadDATA builds it from a database row with the no-argument constructor and
 * the setters. API.postdata then sends lists of it inside PostDataA.
 */
package com.belradex.zuntex_gpio.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostDataitemA {

    @SerializedName("epcHex")
    @Expose
    private String epcHex;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("direction")
    @Expose
    private String direction;
    @SerializedName("siteid")
    @Expose
    private String siteid;
    @SerializedName("secid")
    @Expose
    private String secid;
    /**
     * Sent under JSON key deviceno; GetUploadDATA fills it from the androidid column.
     */
    @SerializedName("deviceno")
    @Expose
    private String deviceno;

    /**
     * The arguments go in the order epcHex, timestamp, direction, siteid, secid, deviceno.
     * Swapping any of these six String parameters still compiles.
     */
    public PostDataitemA(String epcHex, String timestamp, String direction, String siteid, String secid, String deviceno) {
        this.epcHex = epcHex;
        this.timestamp = timestamp;
        this.direction = direction;
        this.siteid = siteid;
        this.secid = secid;
        this.deviceno = deviceno;
    }

    /**
     * GetUploadDATA uses this and then sets each field through the setters.
     */
    public PostDataitemA() {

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

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getSecid() {
        return secid;
    }

    public void setSecid(String secid) {
        this.secid = secid;
    }

    public String getDeviceno() {
        return deviceno;
    }

    public void setDeviceno(String deviceno) {
        this.deviceno = deviceno;
    }
}
