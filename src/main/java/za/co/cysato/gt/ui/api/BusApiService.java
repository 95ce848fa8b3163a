/*
 * Declares Retrofit POST calls against one base URL, with the cmd query parameter choosing the
 * server operation. Every call returns an untyped Call<Object>, so callers must interpret the
 * parsed body themselves. Calls that take arguments are form-encoded and send them as named
 * fields; the three calls without arguments send no form body.
 */
package za.co.cysato.gt.ui.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BusApiService {

    @POST("?cmd=getAllBusStations")
    Call<Object> getAllBusStations();

    @POST("?cmd=getLiveBusData")
    @FormUrlEncoded
    Call<Object> getLiveBusData(@Field("for") String routeCode);

    @POST("?cmd=getTimetable")
    @FormUrlEncoded
    Call<Object> getTimetable(@Field("routeId") String routeId, @Field("stationId") String stationId, @Field("weekday") String weekday);

    @POST("?cmd=calculateFare")
    @FormUrlEncoded
    Call<Object> calculateFare(@Field("fareTypeId") String fareTypeId,
                @Field("fromId") String fromId,  @Field("fromUseParking") boolean fromUseParking, @Field("fromUseBus") boolean fromUseBus,
                @Field("toId") String toId, @Field("toUseParking") boolean toUseParking, @Field("toUseBus") boolean toUseBus);

    @POST("?cmd=getFareTypes")
    Call<Object> getFareTypes();

    @POST("?cmd=getTimetableWithTransfers")
    @FormUrlEncoded
    Call<Object> getTimetableWithTransfers(@Field("from_stationId") String fromId, @Field("to_stationId") String toId, @Field("weekday") String weekday);

    @POST("?cmd=getAllStations")
    Call<Object> getAllStations();
}
