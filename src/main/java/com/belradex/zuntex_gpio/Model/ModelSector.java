/*
 * Gson fills this from the sectors answer. Each element of the "data" array becomes a
 * ModelSectorList whose secid and sectorname values are read back through getters.
 */
package com.belradex.zuntex_gpio.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of API.getModelSector: one site's sectors under "data".
 */
public class ModelSector {

    @SerializedName("data")
    @Expose
    private List<ModelSectorList> data;

    /**
     * Returns null when the answer has no "data" field, since Gson leaves absent fields unset.
     */
    public List<ModelSectorList> getData() {
        return data;
    }

    public static class ModelSectorList {

        @SerializedName("secid")
        @Expose
        private String secid;
        @SerializedName("sectorname")
        @Expose
        private String sectorName;

        public String getSecid() {
            return secid;
        }

        public String getSectorName() {
            return sectorName;
        }
    }
}
