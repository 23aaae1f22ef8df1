/*
 * Gson fills this from the sites answer. Each element of the "data" array becomes a ModelSiteList
 * whose siteid and sitename values are read back through getters.
 */
package com.belradex.zuntex_gpio.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of API.getModelSite: the sites under "data".
 */
public class ModelSite {

    @SerializedName("data")
    @Expose
    private List<ModelSiteList> data;

    /**
     * Returns null when the answer has no "data" field, since Gson leaves absent fields unset.
     */
    public List<ModelSiteList> getData() {
        return data;
    }

    public static class ModelSiteList {

        @SerializedName("siteid")
        @Expose
        private String siteid;
        @SerializedName("sitename")
        @Expose
        private String siteName;

        public String getSiteid() {
            return siteid;
        }

        public String getSiteName() {
            return siteName;
        }
    }
}
