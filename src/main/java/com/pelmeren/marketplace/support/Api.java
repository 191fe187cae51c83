/*
 * Wraps a Retrofit client for the marketplace REST backend and keeps the signed-in session in
 * static fields. Each public static method first makes sure the shared client exists, then builds
 * a JSON body map or path and query values, and enqueues the call so the caller's callback gets
 * the result asynchronously. Many bodies start from makeRequestMap, which adds the current
 * language, country and, when signed in, the user id. Login flows set userid only after a
 * follow-up profile fetch succeeds. SharedPreferences helpers persist the user id, country and
 * settings across launches.
 */
package com.pelmeren.marketplace.support;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.SearchPickerActivity;
import com.pelmeren.marketplace.model.Bike;
import com.pelmeren.marketplace.model.BikeSearch;
import com.pelmeren.marketplace.model.Profile;
import com.pelmeren.marketplace.model.SearchMask;
import com.pelmeren.marketplace.model.Seller;
import com.pelmeren.marketplace.model.SimpleBike;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * All state is static and shared by every caller, so changes to userid or countryId affect every
 * later request body and path.
 */
public class Api {

    /**
     * Base for every relative endpoint path; it is read only when the Retrofit instance is first
     * built, so changing it afterwards has no effect.
     */
    public static String API_URL = "https://api.shop-backend.example/";


    /**
     * Both stay null until initRetrofit runs, which is why every wrapper calls it before touching
     * apiservice.
     */
    public static Retrofit retrofit;
    public static RetroAPI apiservice;
    /**
     * Zero means signed out: makeRequestMap adds userId only when this is above zero, and
     * logoutUser resets it to zero.
     */
    public static int userid = 0;
    /**
     * Cleared to null by logoutUser; nothing in this class assigns it otherwise.
     */
    public static Profile user = null;
    /**
     * Sent as countryId in makeRequestMap bodies and in bike lookups, and used by setCountry as an
     * index into currencies.
     */
    public static int countryId = 1;
    public static String countryName;
    /**
     * Added to the login body only when it is not null; fblogin adds it unconditionally.
     */
    public static String installationId;
    /**
     * Set only by setCountry, from currencies at index countryId.
     */
    public static String default_currency;
    /**
     * Indexed by countryId, so valid country ids here are 0 to 3; setCountry(3, ...) gives "CHF".
     */
    public static String[] currencies = {"EUR", "EUR", "EUR", "CHF"};

    /**
     * Builds the client only on the first call; later calls see a non-null retrofit and return at
     * once.
     */
    private static void initRetrofit() {

        if (retrofit == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Logs request and response headers only, not bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            httpClient.addInterceptor(logging);
            // The long read timeout lets slow responses finish; a request that is still silent
            // after 120 seconds fails through the callback's onFailure.
            httpClient.readTimeout(120, TimeUnit.SECONDS);
            httpClient.connectTimeout(45, TimeUnit.SECONDS);
            retrofit = new Retrofit.Builder()
                    .baseUrl(API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
            apiservice = retrofit.create(RetroAPI.class);
        }
    }



    //Interface for Retrofit
    public interface RetroAPI {
        @POST("user/auth")
        Call<LoginResponse> login(@Body RequestParams params);

        /**
         * Retrofit resolves paths with a leading slash from the host root and others relative to
         * API_URL; since API_URL ends at the root, both forms reach the same place.
         */
        @GET("/motorcycle-brands?topBrandsFirst=True")
        Call<ReferenceDataResponse> motorcyclebrands();

        /**
         * The brand string is substituted into the path as given, so referencedata must strip it
         * from its composite form first.
         */
        @GET("/motorcycle-brands/{obj}/models?languageId=4")
        Call<ReferenceDataResponse> brandmodels(@Path("obj") String brand);

        /**
         * Same endpoint as labelsdata but decoded as a bare JSON array; labelsdata expects an
         * object holding a labels array.
         */
        @GET("/labels/{obj}?languageId=4")
        Call<ReferenceDataResponse> referencedata(@Path("obj") String obj);

        @GET("/labels/{obj}?languageId=4")
        Call<LabelsResponse> labelsdata(@Path("obj") String obj);

        @GET("/user/{userid}/bikes/4/1000")
        Call<ArrayList<SimpleBike>> mybikes(@Path("userid") Integer userid);

        @GET("/user/{userid}/favorites/4/1000")
        Call<ArrayList<SimpleBike>> favorites(@Path("userid") Integer userid);

        /**
         * PUT adds a favorite and DELETE removes one; removal is keyed by the favorite's own id,
         * not the bike id.
         */
        @PUT("/user/{userid}/favorites")
        Call<FavoriteResponse> favorite(@Path("userid") Integer userid, @Body RequestParams params);

        @DELETE("/user/{userid}/favorites")
        Call<ResponseBody> favoriteRemove(@Path("userid") Integer userid, @Query("favoriteId") Integer favoriteId);

        @GET("/user/{userid}/bikespion/4/100")
        Call<ArrayList<BikeSearch>> bikeSpionList(@Path("userid") Integer userid);

        @DELETE("/user/{userid}/bikespion")
        Call<ResponseBody> bikeSpionRemove(@Path("userid") Integer userid, @Query("searchId") Integer searchId);

        @POST("/bikesearch/result")
        Call<ResultsContainer> bikeSearch(@Body RequestParams params);

        @POST("/bikesearch/getsimilarbikes")
        Call<ResultsContainer> similarBikes(@Body RequestParams params);

        @POST("/bikesearch/mask")
        Call<SearchMask> bikeSearchMask(@Body RequestParams params);

        @POST("/bikesearch/save")
        Call<FavoriteResponse> bikeSearchSave(@Body RequestParams params);

        /**
         * Creates or updates a bike; the response body is decoded back into a full Bike.
         */
        @POST("/bike/{bikeId}")
        Call<Bike> bikeSave(@Path("bikeId") int bikeId, @Body RequestParams params);

        /**
         * Multipart body carrying a single file part built by postImage.
         */
        @Multipart
        @POST("bike/{bikeId}/image")
        Call<ResponseBody> postImage(@Path("bikeId") int bikeId, @Part MultipartBody.Part image);

        @DELETE("bike/{bikeId}/image")
        Call<ResponseBody> removeImage(@Path("bikeId") int bikeId, @Query("position") int position);

        /**
         * Moves one image from oldPosition to newPosition in the body map built by imagePosition.
         */
        @POST("/bike/{bikeId}/image_position")
        Call<ResponseBody> imagePosition(@Path("bikeId") int bikeId,
                                         @Body RequestParams params);

        @DELETE("bike/{bikeId}")
        Call<ResponseBody> bikeRemove(@Path("bikeId") int bikeId);

        @GET("technical-data")
        Call<ModelInfoResponse> modelinfo(@Query("modelId") int modelId, @Query("year") int year);

        @GET("user/{userid}/profile")
        Call<Profile> profile(@Path("userid") int userid);

        /**
         * The Gson converter decodes this body, so the server must return a JSON string value.
         */
        @GET("user/{userid}/profile/{type}")
        Call<String> checknotifications(@Path("userid") int userid, @Path("type") String type);

        @POST("user/{userid}/profile/{type}")
        Call<ResponseBody> setnotifications(@Path("userid") int userid, @Path("type") String type, @Body RequestParams params);

        /**
         * userId and countryId are query parameters; a signed-out caller sends userId 0.
         */
        @GET("bike/{bikeId}")
        Call<BikeResponse> bike(@Path("bikeId") int bikeId, @Query("userId") int userid, @Query("countryId") int countryId);

        @POST("user/{userid}/profile/connectfacebook")
        Call<ResponseBody> fbconnect(@Path("userid") int userid, @Body RequestParams params);

        @DELETE("user/{userid}/profile/disconnectfacebook")
        Call<ResponseBody> fbdisconnect(@Path("userid") int userid);

        /**
         * Same response type as user/auth, so both login paths share the id-then-profile sequence.
         */
        @POST("user/fblogin")
        Call<LoginResponse> fblogin(@Body RequestParams data);

        @POST("user/forgottenpass")
        Call<ResponseBody> forgottenpass(@Body RequestParams data);

        @POST("user/{userid}/profile/changepass")
        Call<ResponseBody> changepass(@Path("userid") int userid, @Body RequestParams data);

        @POST("user/registration")
        Call<LoginResponse> register(@Body RequestParams data);

        @PUT("user/{userid}/profile")
        Call<ResponseBody> saveprofile(@Path("userid") int userid, @Body RequestParams data);

        @POST("devices/register")
        Call<DeviceRegisterResponse> registerDevice(@Body RequestParams p);

        @PUT("bike/{bikeId}/contact")
        Call<ResponseBody> message(@Path("bikeId") int bikeId, @Body RequestParams params);

        @PUT("bike/{bikeId}/mark_suspicious")
        Call<ResponseBody> report(@Path("bikeId") int bikeId, @Body RequestParams params);


        @POST("/topsearches")
        Call<List<BikeSearch>> topSearches(@Body RequestParams params);
    }

    /**
     * Serialized by Gson as a flat JSON object whose keys are the map keys.
     */
    private static class RequestParams extends HashMap<String, Object> {
    }

    /**
     * The callback is taken raw and assigned unchecked, as in most wrappers here, so it must
     * really expect the declared body type, here List<BikeSearch>, or a ClassCastException
     * surfaces when it reads the body.
     */
    public static void topSearches(Callback handler) {
        Api.initRetrofit();
        Api.RequestParams p = makeRequestMap();
        p.put("count", 12);
        Call<List<BikeSearch>> call = Api.apiservice.topSearches(p);
        Callback<List<BikeSearch>> h = handler;
        call.enqueue(h);
        return;
    }

    public static void bikeSpionList(Callback handler) {
        Api.initRetrofit();
        Call<ArrayList<BikeSearch>> call = Api.apiservice.bikeSpionList(Api.userid);
        Callback<ArrayList<BikeSearch>> h = handler;
        call.enqueue(h);
        return;
    }

    /**
     * Deletes a saved search by its id for the current userid.
     */
    public static void bikeSpionRemove(BikeSearch favorite, Callback handler) {
        Api.initRetrofit();
        Call<ResponseBody> call = Api.apiservice.bikeSpionRemove(Api.userid, favorite.id);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    public static void favorites(Callback handler) {
        Api.initRetrofit();
        Call<ArrayList<SimpleBike>> call = Api.apiservice.favorites(Api.userid);
        Callback<ArrayList<SimpleBike>> h = handler;
        call.enqueue(h);
        return;
    }

    public static void mybikes(Callback handler) {
        Api.initRetrofit();
        Call<ArrayList<SimpleBike>> call = Api.apiservice.mybikes(Api.userid);
        Callback<ArrayList<SimpleBike>> h = handler;
        call.enqueue(h);
        return;
    }

    /**
     * Overload for a full Bike, which exposes its id as id; the SimpleBike overload below reads
     * bikeId instead.
     */
    public static void favorite(Bike bike, Callback handler) {
        Api.initRetrofit();
        Api.RequestParams p = makeRequestMap();
        p.put("bikeId", bike.id);
        Call<FavoriteResponse> call = Api.apiservice.favorite(Api.userid, p);
        Callback<FavoriteResponse> h = handler;
        call.enqueue(h);
    }

    public static void favorite(SimpleBike bike, Callback handler) {
        Api.initRetrofit();
        Api.RequestParams p = makeRequestMap();
        p.put("bikeId", bike.bikeId);
        Call<FavoriteResponse> call = Api.apiservice.favorite(Api.userid, p);
        Callback<FavoriteResponse> h = handler;
        call.enqueue(h);
    }

    /**
     * Uses the favoriteId held on the bike, so the bike must already carry the id that the
     * favorite call returned.
     */
    public static void favoriteRemove(SimpleBike bike, Callback handler) {
        Api.initRetrofit();
        Call<ResponseBody> call = Api.apiservice.favoriteRemove(Api.userid, bike.favoriteId);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    public static void favoriteRemove(Bike bike, Callback handler) {
        Api.initRetrofit();
        Call<ResponseBody> call = Api.apiservice.favoriteRemove(Api.userid, bike.favoriteId);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    public static void labelsdata(String obj, Callback<LabelsResponse> handler) {
        Api.initRetrofit();
        Call<LabelsResponse> call = Api.apiservice.labelsdata(obj);
        Callback<LabelsResponse> h = handler;
        call.enqueue(h);
        return;
    }

    /**
     * Accepts the relative path string and routes it to one of three typed endpoints.
     */
    public static void referencedata(String obj, Callback<ReferenceDataResponse> handler) {
        Api.initRetrofit();
        Call<ReferenceDataResponse> call;

        // Any query after the question mark is dropped; motorcyclebrands always sends its own
        // fixed query.
        if (obj.startsWith("motorcycle-brands?")) {
            call = Api.apiservice.motorcyclebrands();
        } else {
            if (obj.startsWith("motorcycle-brands/")) {
                // Strips the prefix and suffix to get the path value, for example
                // "motorcycle-brands/12/models" gives "12"; replace removes every occurrence, not
                // only the first.
                String brand = obj.replace("motorcycle-brands/", "").replace("/models", "");
                call = Api.apiservice.brandmodels(brand);
            } else {
                call = Api.apiservice.referencedata(obj);
            }
        }

        Callback<ReferenceDataResponse> h = handler;
        call.enqueue(h);
        return;
    }

    /**
     * Sends the search's parameter map under searchParams together with the language, country and
     * user defaults.
     */
    public static void bikeSearch(BikeSearch search, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = makeRequestMap();
        p.put("searchParams", search.searchParams.params());

        Call<ResultsContainer> call = Api.apiservice.bikeSearch(p);

        Callback<ResultsContainer> h = handler;
        call.enqueue(h);
        return;
    }

    public static void bikeSearchMask(BikeSearch search, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = makeRequestMap();
        p.put("searchParams", search.searchParams.params());

        Call<SearchMask> call = Api.apiservice.bikeSearchMask(p);

        Callback<SearchMask> h = handler;
        call.enqueue(h);
        return;
    }

    /**
     * The saved search is named by infoText1; the returned FavoriteResponse carries the new search
     * id.
     */
    public static void bikeSearchSave(BikeSearch search, Callback<FavoriteResponse> handler) {
        Api.initRetrofit();

        Api.RequestParams p = makeRequestMap();
        p.put("name", search.infoText1);

        p.put("searchParams", search.searchParams.params());

        Call<FavoriteResponse> call = Api.apiservice.bikeSearchSave(p);

        Callback<FavoriteResponse> h = handler;
        call.enqueue(h);
        return;
    }

    /**
     * Asks for 3 results similar to the given bike.
     */
    public static void similarBikes(Bike bike, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = makeRequestMap();
        p.put("numberOfResults", 3);
        p.put("bikeId", bike.id);

        Call<ResultsContainer> call = Api.apiservice.similarBikes(p);

        Callback<ResultsContainer> h = handler;
        call.enqueue(h);
        return;
    }


    /**
     * Builds a bare map without the makeRequestMap defaults; the bike's own fields come from
     * saveParams under the key bike.
     */
    public static void bikeSave(Bike bike, Callback<Bike> handler) {
        Api.initRetrofit();
        Api.RequestParams p = new Api.RequestParams();
        p.put("bike", bike.saveParams());
        Call<Bike> call = Api.apiservice.bikeSave(bike.id, p);
        Callback<Bike> h = handler;
        call.enqueue(h);
    }

    /**
     * Uploads one local image file for the bike; the file is read by OkHttp when the request is
     * written, not here.
     */
    public static void postImage(Bike bike, String imagePath, Callback handler) {

        Api.initRetrofit();

        MultipartBody.Part body = null;
        // No existence check; a missing file surfaces as a failure when the request body is
        // written.
        File file = new File(imagePath);
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/*"),
                        file
                );

        // MultipartBody.Part is used to send also the actual file name
        body =
                MultipartBody.Part.createFormData("", imagePath, requestFile);


        // The form part has an empty name and uses the full path as its file name.
        Call<ResponseBody> call = Api.apiservice.postImage(bike.id, body);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * imageIndex is sent as the position query parameter.
     */
    public static void removeImage(Bike bike, int imageIndex, Callback handler) {
        Api.initRetrofit();
        Call<ResponseBody> call = Api.apiservice.removeImage(bike.id, imageIndex);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * Positions go in a bare body map with no language, country or user defaults.
     */
    public static void imagePosition(Bike bike, int index, int newIndex, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        p.put("oldPosition", index);
        p.put("newPosition", newIndex);

        Call<ResponseBody> call = Api.apiservice.imagePosition(bike.id, p);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    public static void bikeRemove(SimpleBike bike, Callback handler) {
        Api.initRetrofit();
        Call<ResponseBody> call = Api.apiservice.bikeRemove(bike.bikeId);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    public static void modelinfo(int modelId, int year, Callback<ModelInfoResponse> handler) {
        Api.initRetrofit();
        Call<ModelInfoResponse> call = Api.apiservice.modelinfo(modelId, year);
        Callback<ModelInfoResponse> h = handler;
        call.enqueue(h);
        return;
    }

    /**
     * Two-step sign-in: the auth call returns an id, then the profile for that id is fetched, and
     * userid is set and saved only if that second call succeeds.
     */
    public static void login(String email, String password, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        p.put("email", email);
        p.put("password", password);
        // A null installationId is left out of the body instead of being sent.
        if (installationId != null)
            p.put("installationId", installationId);

        Call<LoginResponse> call = Api.apiservice.login(p);

        // The caller's raw callback gets different body types by path: a Profile response on full
        // success, but the LoginResponse response when auth fails or returns no positive id.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A successful HTTP status with id 0 or less counts as rejected and is passed
                // through unchanged, so the caller reads Message from it.
                if (response.isSuccessful() && response.body().id > 0) {
                    final int newid = response.body().id;
                    // apiservice is already built here because initRetrofit ran at the start of
                    // login.
                    Api.apiservice.profile(response.body().id).enqueue(new Callback<Profile>() {
                        @Override
                        public void onResponse(Call<Profile> call, Response<Profile> response) {
                            if (response.isSuccessful()) {
                                // userid changes only now, so a failed profile fetch leaves the
                                // previous session untouched.
                                Api.userid = newid;
                                savePref("userid", Api.userid);
                                handler.onResponse(call, response);
                            } else {
                                // A non-success profile status is reported as a failure with a
                                // null Throwable, so handlers must accept null.
                                handler.onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(Call<Profile> call, Throwable t) {
                            handler.onFailure(call, t);
                        }
                    });
                } else {
                    handler.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Transport failures of the auth call are logged to Crashlytics before being
                // passed on; fblogin does not log them.
                FirebaseCrashlytics.getInstance().log(t.toString());
                handler.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the profile of the current userid, which is 0 when signed out.
     */
    public static void profile(Callback handler) {
        Api.initRetrofit();
        Call<Profile> call = Api.apiservice.profile(Api.userid);
        Callback<Profile> h = handler;
        call.enqueue(h);
    }

    public static void changepass(String oldPass, String newPass, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        p.put("oldPass", oldPass);
        p.put("newPass", newPass);

        Call<ResponseBody> call = Api.apiservice.changepass(Api.userid, p);

        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * All getPref overloads read the app's default SharedPreferences, so keys share one namespace
     * with savePref.
     */
    public static String getPref(String pref_name, String default_value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getApp());
        return pref.getString(pref_name, default_value);
    }

    public static int getPref(String pref_name, int default_value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getApp());
        return pref.getInt(pref_name, default_value);
    }

    /**
     * The boxed default is unboxed, so passing null throws NullPointerException.
     */
    public static long getPref(String pref_name, Long default_value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getApp());
        return pref.getLong(pref_name, default_value);
    }

    public static Boolean getPref(String pref_name, Boolean default_value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getApp());
        return pref.getBoolean(pref_name, default_value);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is stored.
     */
    public static void savePref(String pref_name, String value) {
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(App.getApp()).edit();
        editor.putString(pref_name, value);
        editor.commit();
    }

    public static void savePref(String pref_name, int value) {
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(App.getApp()).edit();
        editor.putInt(pref_name, value);
        editor.commit();
    }

    public static void savePref(String pref_name, Boolean value) {
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(App.getApp()).edit();
        editor.putBoolean(pref_name, value);
        editor.commit();
    }

    /**
     * Clears the in-memory session and the persisted id, so the next launch starts signed out.
     */
    public static void logoutUser() {
        Api.userid = 0;
        user = null;
        Api.savePref("userid", 0);
        // Logs out of Facebook only when fbtoken finds a current token that has not expired.
        if (!fbtoken().isEmpty())
            LoginManager.getInstance().logOut();
    }

    /**
     * Returns false until setautoshare has stored a value.
     */
    public static Boolean isautoshare() {
        return getPref("autoshare", false);
    }

    public static void setautoshare(Boolean b) {
        savePref("autoshare", b);
    }

    /**
     * Builds its own map with languageId 4 instead of using makeRequestMap, so no country or user
     * id is sent.
     */
    public static void forgottenpass(String email, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        p.put("email", email);
        p.put("languageId", 4);

        Call<ResponseBody> call = Api.apiservice.forgottenpass(p);

        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * Same two-step flow as login, but the body carries the Facebook token under data.
     */
    public static void fblogin(String token, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        p.put("data", token);
        // Added even when installationId is null, unlike login.
        p.put("installationId", installationId);

        Call<LoginResponse> call = Api.apiservice.fblogin(p);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // The same rules as login apply: the id must be positive, userid is set only after
                // the profile loads, and a failed profile status gives onFailure with null.
                if (response.isSuccessful() && response.body().id > 0) {
                    final int newid = response.body().id;

                    Api.apiservice.profile(response.body().id).enqueue(new Callback<Profile>() {
                        @Override
                        public void onResponse(Call<Profile> call, Response<Profile> response) {
                            if (response.isSuccessful()) {
                                Api.userid = newid;
                                Api.savePref("userid", Api.userid);
                                handler.onResponse(call, response);
                            } else {
                                handler.onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(Call<Profile> call, Throwable t) {
                            handler.onFailure(call, t);
                        }
                    });
                } else {
                    handler.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                handler.onFailure(call, t);
            }
        });
    }

    /**
     * The body includes the makeRequestMap defaults; userid is not updated here, so callers must
     * sign in or store the returned id themselves.
     */
    public static void register(String email, String password, Boolean newsletter, Callback<LoginResponse> handler) {
        Api.initRetrofit();

        Api.RequestParams p = makeRequestMap();
        p.put("email", email);
        p.put("password", password);
        p.put("wantsNewsletter", newsletter);

        Call<LoginResponse> call = Api.apiservice.register(p);

        Callback<LoginResponse> h = handler;
        call.enqueue(h);
    }

    /**
     * Copies the editable contact and address fields into the body; the profile's id selects the
     * path.
     */
    public static void saveprofile(Profile profile, Callback handler) {

        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        p.put("firstName", profile.firstName);
        p.put("lastName", profile.lastName);
        p.put("phone", profile.phone);
        p.put("email", profile.email);
        p.put("addressCountryId", profile.addressCountryId);
        p.put("addressRegionId", profile.addressRegionId);
        p.put("addressZip", profile.addressZip);
        p.put("addressCity", profile.addressCity);
        p.put("addressStreet", profile.addressStreet);
        // Fills in the current userid when the profile has none, which also changes the caller's
        // object.
        if (profile.id == 0)
            profile.id = Api.userid;

        Call<ResponseBody> call = null;
        call = Api.apiservice.saveprofile(profile.id, p);

        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * type is a path segment naming the notification setting to read.
     */
    public static void checknotifications(String type, Callback handler) {
        Api.initRetrofit();
        Call<String> call = Api.apiservice.checknotifications(Api.userid, type);
        Callback<String> h = handler;
        call.enqueue(h);
    }

    /**
     * Stores the flag under notifications for the given type.
     */
    public static void setnotifications(String type, Boolean value, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        p.put("notifications", value);

        Call<ResponseBody> call = Api.apiservice.setnotifications(Api.userid, type, p);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * Needs no session; countryId goes with every lookup.
     */
    public static void bike(int bikeId, Callback<BikeResponse> handler) {
        Api.initRetrofit();
        Call<BikeResponse> call = Api.apiservice.bike(bikeId, Api.userid, countryId);
        Callback<BikeResponse> h = handler;
        call.enqueue(h);
    }

    /**
     * Returns the token of a current, unexpired Facebook login, or an empty string otherwise;
     * logoutUser relies on the empty result to skip the Facebook logout.
     */
    public static String fbtoken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null && !accessToken.isExpired())
            return accessToken.getToken();

        return "";
    }

    public static void fbdisconnect(Callback handler) {
        Api.initRetrofit();
        Call<ResponseBody> call = Api.apiservice.fbdisconnect(Api.userid);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * Links the Facebook token to the current userid; fbdisconnect removes the link.
     */
    public static void fbconnect(String token, Callback handler) {
        Api.initRetrofit();
        Api.RequestParams p = new Api.RequestParams();
        p.put("data", token);
        Call<ResponseBody> call = Api.apiservice.fbconnect(Api.userid, p);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * Registers a push handle with platform 1; the response carries an installationId, which is
     * not stored here.
     */
    public static void registerDevice(String token, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = makeRequestMap();
        p.put("pushHandle", token);
        p.put("platform", 1);

        Call<DeviceRegisterResponse> call = Api.apiservice.registerDevice(p);

        Callback<DeviceRegisterResponse> h = handler;
        call.enqueue(h);
    }

    /**
     * Uses capitalized keys, unlike the other bodies, and sends the sender's details as given
     * rather than from the stored profile.
     */
    public static void message(int bikeId, String useremail, String userfirstname, String userlastname, String userphone, String messageText, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        // Sends the static userid, which is 0 when signed out.
        p.put("UserId", userid);
        p.put("UserIpAddress", "");
        p.put("FirstName", userfirstname);
        p.put("LastName", userlastname);
        p.put("Email", useremail);
        p.put("Phone", userphone);
        p.put("MessageText", messageText);

        Call<ResponseBody> call = Api.apiservice.message(bikeId, p);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * Flags the bike as suspicious, with the same capitalized key style as message.
     */
    public static void report(int bikeId, String messageText, Callback handler) {
        Api.initRetrofit();

        Api.RequestParams p = new Api.RequestParams();
        p.put("UserId", userid);
        p.put("UserIpAddress", "");
        p.put("MessageText", messageText);

        Call<ResponseBody> call = Api.apiservice.report(bikeId, p);
        Callback<ResponseBody> h = handler;
        call.enqueue(h);
    }

    /**
     * Shared defaults for bodies that need language and country; a signed-out user has no userId
     * key at all instead of userId 0.
     */
    private static RequestParams makeRequestMap() {
        RequestParams params = new RequestParams();
        params.put("languageId", 4);
        params.put("countryId", countryId);
        if (userid > 0)
            params.put("userId", userid);

        return params;
    }

    /**
     * Updates the in-memory country, persists it, then derives the default currency from the same
     * index.
     */
    public static void setCountry(int country, String countryName) {
        countryId = country;
        Api.countryName = countryName;
        // Both prefs are saved before the currency lookup, so an out-of-range country stays
        // persisted even though the next line throws.
        savePref("apiCountryId", country);
        savePref("apiCountryName", Api.countryName);
        // For example, setCountry(3, name) stores 3 and sets default_currency to "CHF"; any
        // country above 3 throws ArrayIndexOutOfBoundsException.
        default_currency = currencies[countryId];
    }

    public static Boolean isValidEmailAddress(String email) {
        return email.matches("[A-Z0-9a-z._+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /**
     * Meant for unsuccessful responses; a successful one has no error body, and the null then
     * reaches body.string() and throws an uncaught NullPointerException.
     */
    public static ErrorResponse errorResponseFrom(Response response) {
        return errorResponseFrom(response.errorBody());
    }

    /**
     * Returns null instead of throwing when the body cannot be read or is not valid JSON for
     * ErrorResponse.
     */
    public static ErrorResponse errorResponseFrom(ResponseBody body){
        Gson gson = new Gson();
        ErrorResponse errorResponse = null;
        try {
            // string() reads the body to the end, so it can be read only once per response.
            String errorBody = body.string();
            errorResponse = gson.fromJson(errorBody, ErrorResponse.class);

        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // May be null, so callers must check before reading Message.
        return errorResponse;
    }

    /**
     * Extends a list type so Gson can decode a top-level JSON array straight into it.
     */
    public static class ReferenceDataResponse extends ArrayList<SearchPickerActivity.PickerItem> {
    }

    /**
     * One page of search results; totalCount is the server's count of all matches, which can
     * exceed bikes.size().
     */
    public class ResultsContainer {
        public ArrayList<SimpleBike> bikes;
        public int totalCount;
    }

    public class ModelInfoResponse {
        public int power;
        public int ccm;

        public int transmissionTypeId;
        public String transmissionTypeName;

        public int driveTypeId;
        public String driveTypeName;

        public Boolean hasEStarter;
        public Boolean hasKickStarter;
        public Boolean hasAbs;
    }

    /**
     * id above zero means the credentials were accepted; Message holds the server's text when they
     * were not.
     */
    public class LoginResponse {
        public String Message = null;
        public int id = 0;
    }

    public class FavoriteResponse {
        public String Message = null;
        public int id = 0;
    }

    public class DeviceRegisterResponse {
        public String installationId;
    }

    public class LabelsResponse {
        public ArrayList<SearchPickerActivity.PickerItem> labels;
    }

    public class LabelsItem {
        public int id = 0;
        public String name = null;
        public String value = null;
    }

    /**
     * Holds the bike, its seller and this user's favorite state; favoriteId is what favoriteRemove
     * needs.
     */
    public class BikeResponse {
        public Bike bikeData;
        public Seller sellerData;
        public Boolean isFavorite;
        public String bikeUrl;
        public String testReportUrl;
        public int favoriteId;
    }

    /**
     * Error bodies are decoded into this by errorResponseFrom.
     */
    public class ErrorResponse {
        public String Message;
    }
}
