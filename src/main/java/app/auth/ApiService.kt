/*
 * Declares the Retrofit HTTP endpoints the app calls. Retrofit builds the implementation, and each
 * method returns a Call that the caller must execute or enqueue. Most methods hit player_api.php
 * with username and password as query parameters, plus an action value that selects what the
 * server returns. That one path therefore feeds category lists, stream lists, VOD and series
 * details, account info and EPG data, each decoded into a different model. Paths are relative and
 * resolve against the base URL of whichever Retrofit instance creates the service. postShortEpg
 * sends the same four values as a form-encoded POST body instead of a query string.
 */
package app.auth

import com.velbevel.devplayer.firebase.models.User
import com.velbevel.devplayer.models.ActivationCodeModel
import com.velbevel.devplayer.models.AppUpdateDataModel
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.models.UserAuthModelClass
import models.AccountInfoModel
import models.VodInfoModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.ArrayList

interface ApiService {
    /**
     * The only player_api.php call here that sends credentials without an action; the reply is
     * decoded as UserAuthModelClass.
     */
    @GET("player_api.php")
    fun getUserAuth(
        @Query("username") username: String?,
        @Query("password") password: String?
    ): Call<UserAuthModelClass?>?

    @GET("clients/YOUR_CLIENT_KEY")
    fun getUser(@Query("key") key: String?): Call<User?>?

    @GET("player_api.php")
    fun getCategories(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?
    ): Call<ArrayList<CategoryModel>>?

    @GET("player_api.php")
    fun getStreams(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?
    ): Call<ArrayList<StreamDataModel>>?

    @GET("sw.php")
    fun getActivationCode(@Query("login") login: String?): Call<ActivationCodeModel?>?

    @GET("player_api.php")
    fun getVodInfo(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("vod_id") vodId: String?
    ): Call<VodInfoModel?>?

    @GET("player_api.php")
    fun getSeriesInfo(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("series_id") seriesId: String
    ): Call<VodInfoModel?>?

    @GET("player_api.php")
    fun getAccountInfo(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?
    ): Call<AccountInfoModel?>?

    @GET("player_api.php")
    fun getShortEpg(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("stream_id") streamId: String?
    ): Call<SingleEPGModel?>?

    @GET("player_api.php")
    fun getShortEpgLimited(
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") action: String?,
        @Query("stream_id") streamId: String?,
        @Query("limit") limit: Int?
    ): Call<SingleEPGModel?>?

    @FormUrlEncoded
    @POST("player_api.php")
    fun postShortEpg(
        @Field("username") username: String?,
        @Field("password") password: String?,
        @Field("action") action: String?,
        @Field("stream_id") streamId: String?
    ): Call<SingleEPGModel?>?

    @GET("sw.json")
    fun getAppUpdate(): Call<AppUpdateDataModel?>?
}
