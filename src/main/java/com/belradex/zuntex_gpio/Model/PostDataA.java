/*
 * Gson body for API.postdata: a single "data" array of PostDataitemA records, each carrying its
 * own direction, site, sector and device number.
 */
package com.belradex.zuntex_gpio.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostDataA {

    @SerializedName("data")
    @Expose
    private ArrayList<PostDataitemA> data;

    public ArrayList<PostDataitemA> getData() {
        return data;
    }

    public void setData(ArrayList<PostDataitemA> data) {
        this.data = data;
    }
}
