/*
 * Fetches whatever address is given on each call with a GET and returns an untyped body.
 */
package za.co.cysato.gt.ui.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RawApiService {
    @GET
    Call<Object> getFromUrl(@Url String url);
}
