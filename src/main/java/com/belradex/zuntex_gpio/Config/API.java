/*
 * Retrofit calls for the remote server: two GET endpoints return ModelSite and ModelSector, with
 * sectors filtered by a siteid query parameter, and one POST sends a batch of buffered reads and
 * returns a Msg.
 */
package com.belradex.zuntex_gpio.Config;

import com.belradex.zuntex_gpio.Model.ModelSector;
import com.belradex.zuntex_gpio.Model.ModelSite;
import com.belradex.zuntex_gpio.Model.Msg;
import com.belradex.zuntex_gpio.Model.PostDataA;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface API {

    @GET("MstSite")
    Call<ModelSite> getModelSite();

    @GET("MstSector")
    Call<ModelSector> getModelSector(@Query("siteid") String siteid);

    /**
     * The PostDataA object is serialized as the JSON request body.
     */
    @POST("PostFixreaderLogMultiOfline")
    Call<Msg> postdata(@Body PostDataA postData);
}
