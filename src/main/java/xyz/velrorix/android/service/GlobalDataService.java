/*
 * Retrofit endpoints for app-wide data: the area list, the update check and posting a report.
 */
package xyz.velrorix.android.service;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.service.request.AccusationRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.CityListResponse;
import xyz.velrorix.android.service.response.VelrorixAppUpdateResponse;

/**
 * 全局数据接口
 */
public interface GlobalDataService {

    @GET("areas")
    Call<CityListResponse> initCities();

    /**
     * The platform query is fixed in the relative URL, so callers pass no arguments.
     */
    @GET("app/update?platform=android")
    Call<VelrorixAppUpdateResponse> getAppUpdate();

    /**
     * Posts an AccusationRequest as the JSON body and returns the plain BaseResponse.
     */
    @POST("reports")
    Call<BaseResponse> accusation(@Body AccusationRequest request);
}
