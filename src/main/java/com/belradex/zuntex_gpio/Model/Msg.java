/*
 * Gson fills msg from the answer's "msg" field; getMsg returns null when that field is absent.
 */
package com.belradex.zuntex_gpio.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of API.postdata.
 */
public class Msg {

    @SerializedName("msg")
    @Expose
    private String msg;

    public String getMsg() {
        return msg;
    }
}
