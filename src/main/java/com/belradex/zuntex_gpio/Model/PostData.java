/*
 * Gson model for a batch upload in which direction, site, sector and device number are sent once
 * at the top level, while each entry under "data" carries only an EPC and a timestamp.
 * API.postdata sends PostDataA, not this type. @SerializedName fixes the JSON keys, so renaming
 * fields leaves the wire format unchanged.
 */
package com.belradex.zuntex_gpio.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostData {
    @SerializedName("direction")
    @Expose
    private String direction;
    @SerializedName("siteid")
    @Expose
    private String siteid;
    @SerializedName("secid")
    @Expose
    private String secid;
    @SerializedName("deviceno")
    @Expose
    private String deviceno;
    @SerializedName("data")
    @Expose
    private ArrayList<PostDataitem> data;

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

    public ArrayList<PostDataitem> getData() {
        return data;
    }

    public void setData(ArrayList<PostDataitem> data) {
        this.data = data;
    }
}
