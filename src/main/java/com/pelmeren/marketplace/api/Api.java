/*
 * Holds process-wide static state for server access: base URLs, country and language ids, the
 * signed-in user, and a set of session cookie strings. That set is kept in step with the JVM
 * default CookieManager and with shared preferences under "api_cookies". Requests made through
 * get, send, put and delete first call initApi, which creates the service client once and restores
 * saved cookies. Image uploads go through a Retrofit client that initRetrofit builds once, sharing
 * the same cookie store. Both paths cast CookieHandler.getDefault() to CookieManager, so one must
 * already be installed as default. It also offers JSON caching in the cache directory, int
 * preferences, an email check and number formatting.
 */
package com.pelmeren.marketplace.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.model.Profile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.pelnovel.android.AndroidServiceClient;
import net.pelnovel.client.AsyncResult;
import net.pelnovel.client.ConnectionFilter;
import net.pelnovel.client.IReturn;
import net.pelnovel.client.JsonServiceClient;
import net.pelnovel.client.Log;

import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Shared static state and helpers for the PelnoVel client, the Retrofit upload client, session
 * cookies, and cached local data.
 */
public class Api {

    /**
     * Retrofit gets this value with "/" appended, so relative endpoint paths land under it.
     */
    public static String API_URL = "https://services.motomarket.example/marketplace-app/v2";
    public static String COOKIE_URL = "https://services.motomarket.example/";

    /**
     * getNumberFormat reads this; the value 3 selects the de-CH format.
     */
    public static int countryId = 1;
    public static int langaugeId = 1;

    public static String[] currencies = new String[] { "EUR", "EUR", "EUR", "CHF" };
    public static String countryName;
    public static String default_currency;

    /**
     * Copied once, when this class is initialized, from the support class's static field. Later
     * changes there are not seen here, and logout resets only this copy.
     */
    public static int userid = com.pelmeren.marketplace.support.Api.userid;

    public static boolean isSigned = false;

    /**
     * Each entry is an HttpCookie.toString() string such as "name=value". Null means nothing has
     * been loaded from preferences yet, and that null is what triggers the restore in initApi and
     * initRetrofit.
     */
    public static Set<String> cookies; // session cookies

    public static String installationId;

    public static Retrofit retrofit;
    public static RetroAPI apiservice;

    public static Log apiLog; // logging interface

    public static AndroidServiceClient client = null;

    public static PelnoVelAPI.UserProfileData userProfile = null;

    public static PelnoVelAPI.AuthenticateResponse auth;

    public static Profile user; // user profile

    // useful flags
    public static boolean wasGoogleDialog = false;


    public static int numbersOfResult = 20;

    private static NumberFormat nf = NumberFormat.getInstance(Locale.GERMAN);
    private static NumberFormat nfch = NumberFormat.getInstance(new Locale("de","CH"));

    /**
     * Runs its body only while retrofit is null, so repeat calls do nothing.
     */
    private static void initRetrofit () {

        if (retrofit == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);
            // Reads may wait up to 120 s and connects up to 45 s.
            httpClient.readTimeout(120, TimeUnit.SECONDS);
            httpClient.connectTimeout(45, TimeUnit.SECONDS);

            if (cookies == null) {
                Set<String> cookiesPref = PreferenceManager.getDefaultSharedPreferences(App.getApp()).getStringSet("api_cookies", null);
                if (cookiesPref != null) {
                    cookies = cookiesPref;

                    for (String cookie : cookies) {
                        // Only entries that split into exactly two parts are restored. "a=b" is
                        // kept, while "t=x=y" gives three parts and is skipped.
                        if (cookie.split("=").length == 2) {
                            android.util.Log.d("api", "COOKIE set " + cookie.split("=")[0]);
                            try {
                                Map<String, List<String>> listMap = new HashMap<String, List<String>>();
                                // Each saved string is wrapped as a Set-Cookie response header, so
                                // CookieManager.put parses it as a cookie set by COOKIE_URL.
                                listMap.put("Set-Cookie", Arrays.asList(cookie));
                                ((CookieManager) CookieHandler.getDefault()).put(new URI(COOKIE_URL), listMap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // OkHttp reads and writes the same JVM cookie store, so session cookies from the
            // service client also go out with uploads.
            JavaNetCookieJar javaNetCookieJar = new JavaNetCookieJar((CookieManager) CookieHandler.getDefault());
            httpClient.cookieJar(javaNetCookieJar);

            retrofit = new Retrofit.Builder()
                    .baseUrl(API_URL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();

            apiservice = retrofit.create(RetroAPI.class);
        }
    }

    /**
     * The request is used only to log its method and URL at the end; the client itself is created
     * once and reused.
     */
    public static <T> void initApi (IReturn<T> api) {
        if (client == null) {
            client = new AndroidServiceClient(API_URL);
            Log.setInstance(new ApiLogger());
            client.RequestFilter = new ConnectionFilter() {
                @Override
                public void exec(HttpURLConnection connection) {
                    android.util.Log.d("api","REQUEST " + connection.getRequestMethod() + ": " + connection.getURL().toString());
                    for (Map.Entry<String, List<String>> header : connection.getRequestProperties().entrySet()) {
                        // Cookie and Authorization header values are masked in the log.
                        boolean secret = "Cookie".equalsIgnoreCase(header.getKey()) || "Authorization".equalsIgnoreCase(header.getKey());
                        android.util.Log.d("api","REQUEST HEADER: " + header.getKey() + "=" + (secret ? "[hidden]" : header.getValue()));
                    }
                }
            };

            client.ResponseFilter = new ConnectionFilter() {
                @Override
                public void exec(HttpURLConnection connection) {
                    android.util.Log.d("api","RESPONSE " + connection.getRequestMethod() + ": " + connection.getURL().toString());
                    boolean sessionSet = false;
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        boolean secret = "Set-Cookie".equalsIgnoreCase(header.getKey());
                        android.util.Log.d("api","RESPONSE HEADER: " + header.getKey() + "=" + (secret ? "[hidden]" : header.getValue()));
                        // HttpURLConnection reports the status line under a null key, hence the
                        // null check before comparing.
                        if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) sessionSet = true;
                    }

                    // The whole cookie store is snapshotted again when nothing is saved yet, when
                    // the set is empty, or when this response set a cookie. The snapshot replaces
                    // the saved set, it does not merge with it.
                    if (cookies == null || cookies.isEmpty() || sessionSet) {
                        // save cookies to pref.
                        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
                        List<HttpCookie> cookiesList = cookieManager.getCookieStore().getCookies();
                        cookies = new HashSet<>();
                        for (HttpCookie cookie : cookiesList) {
                            cookies.add(cookie.toString());
                        }

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getApp()).edit();
                        editor.putStringSet("api_cookies", cookies);
                        // apply writes in the background, so the preference update may land after
                        // this method returns.
                        editor.apply();
                    }


                }
            };
        }

        // Runs on every call while cookies is null. After logout the preferences hold an empty
        // set, so cookies becomes empty and nothing is restored. The next response then saves the
        // store, because the set is empty.
        if (cookies == null) {
            Set<String> cookiesPref = PreferenceManager.getDefaultSharedPreferences(App.getApp()).getStringSet("api_cookies", null);
            if (cookiesPref != null) {
                cookies = cookiesPref;

                for (String cookie : cookies) {
                    if (cookie.split("=").length == 2) {
                        android.util.Log.d("api", "COOKIE set " + cookie.split("=")[0]);
                        try {
                            Map<String, List<String>> listMap = new HashMap<String, List<String>>();
                            listMap.put("Set-Cookie", Arrays.asList(cookie));
                            ((CookieManager) CookieHandler.getDefault()).put(new URI(COOKIE_URL), listMap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        android.util.Log.d("api","REQUEST " + JsonServiceClient.GetSendMethod(api) + ": " + client.createUrl(api));

    }

    /**
     * Copies the WebView's cookies for COOKIE_URL into the JVM store, then saves the whole store
     * as in the response filter. The WebView returns a string such as "a=1; b=2", which is split
     * on ';' and put one entry at a time.
     */
    public static void updateCookies() throws URISyntaxException, IOException {
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        String cookie = cookieManager.getCookie(COOKIE_URL) ;

        String[] newCookie = cookie.split(";");


        URI uri = new URI(COOKIE_URL);

        for (String str : newCookie) {
            android.util.Log.d("apple","new cookie " + str.split("=")[0]);
            Map<String, List<String>> listMap = new HashMap<String, List<String>>();
            listMap.put("Set-Cookie", Arrays.asList(str));
            ((CookieManager) CookieHandler.getDefault()).put(uri, listMap);
        }

        // save cookies to pref.
        CookieManager cookieManagerNative = (CookieManager) CookieHandler.getDefault();
        List<HttpCookie> cookiesList = cookieManagerNative.getCookieStore().getCookies();
        cookies = new HashSet<>();
        for (HttpCookie cookieList : cookiesList) {
            cookies.add(cookieList.toString());
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getApp()).edit();
        editor.putStringSet("api_cookies", cookies);
        editor.apply();

    }

    /**
     * Clears in-memory user state, deletes userprofile.json, and saves an empty cookie set rather
     * than removing the key. It then empties both the JVM and WebView cookie stores. Setting
     * cookies to null makes the next initApi reload the now-empty saved set.
     */
    public static void logout() {
        userid = 0;
        isSigned = false;
        user = null;

        userProfile = null;
        clearLocalData("userprofile");

        // clear cookies
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getApp()).edit();
        editor.putStringSet("api_cookies", new HashSet<String>());
        editor.apply();

        // clear cookie managers
        cookies = null;
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // The WebView clears its cookies asynchronously, and the result callback does nothing.
        android.webkit.CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {

            }
        });
    }

    public static int getPref(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(App.getApp()).getInt(key,defaultValue);
    }

    public static void savePref(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getApp()).edit();
        editor.putInt(key,value);
        // commit writes synchronously, unlike the apply calls used for cookies.
        editor.commit();
    }

    /**
     * Each of the four request helpers makes sure the client exists and cookies are restored, then
     * starts the call asynchronously. The result comes back through completionHandler.
     */
    public static <T> void get(IReturn<T> request, AsyncResult<T> completionHandler) {
        initApi(request);
        client.getAsync(request, completionHandler);
    }

    public static <T> void send(IReturn<T> request, AsyncResult<T> completionHandler) {
        initApi(request);
        client.sendAsync(request, completionHandler);
    }

    public static <T> void put(IReturn<T> request, AsyncResult<T> completionHandler) {
        initApi(request);
        client.putAsync(request, completionHandler);
    }

    public static <T> void delete(IReturn<T> request, AsyncResult<T> completionHandler) {
        initApi(request);
        client.deleteAsync(request, completionHandler);
    }

    /**
     * The profile is also cached as userprofile.json, the same file logout deletes.
     */
    public static void setProfile(PelnoVelAPI.UserProfileData data) {
        userProfile = data;
        saveLocalData("userprofile", data);
    }


    /**
     * Writes cacheDir/<filename>.json with Gson, replacing any earlier file. An IOException is
     * only printed, so the caller gets no sign that the write failed.
     */
    public static void saveLocalData(String filename,Object data) {

        String cacheFile = App.getApp().getCacheDir().getAbsolutePath() + "/" + filename + ".json";


        try (Writer writer = new FileWriter(cacheFile)) {
            Gson gson = new GsonBuilder().create();
            gson.toJson(data,writer);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }



    /**
     * Returns null when the file is missing, the JSON is malformed, or the JSON decodes to null.
     * Otherwise the caller casts the result to the object described by type.
     */
    public static Object readLocalData(String filename,Type type) {
        Gson gson = new Gson();

        String cacheFile = App.getApp().getCacheDir().getAbsolutePath() + "/" + filename + ".json";
        Object cachedData = null;
        try {
            JsonReader reader = new JsonReader(new FileReader(cacheFile));
            cachedData = gson.fromJson(reader,type);

            if (cachedData != null) return cachedData;
            android.util.Log.d("readdata","cached data empty");

        } catch (FileNotFoundException e) {

        } catch (JsonSyntaxException jse) {

        } catch (IllegalStateException ise) {

        }

        return null;
    }

    /**
     * Returns true only when the file existed and was deleted. It returns false both when the file
     * is missing and when the delete fails.
     */
    public static boolean clearLocalData(String filename) {
        String cacheFile = App.getApp().getCacheDir().getAbsolutePath() + "/" + filename + ".json";

        File file = new File(cacheFile);
        if (file.exists())
            return file.delete();

        return false;
    }

    public static Boolean isValidEmailAddress(String email) {
        String regex = "[A-Z0-9a-z._+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

        if (email.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    public static void postImage(Integer bikeid, String path, Callback callback) {
        initRetrofit();

        MultipartBody.Part body = null;
        // The part has an empty field name, and the full path string is sent as its file name.
        body = MultipartBody.Part.createFormData("", path, RequestBody.create(MediaType.parse("image/*"), new File(path)));

       // enqueue is asynchronous, and the result arrives in callback.
       apiservice.postImage(bikeid, body).enqueue(callback);

    }

    public static NumberFormat getNumberFormat() {
        // Any other countryId uses German grouping. For example, 1234.5 formats as "1.234,5".
        if (countryId == 3) return nfch;
        return nf;
    }


    /**
     * bikeId fills the path, so bikeId 7 posts to API_URL + "/bike/7/image".
     */
    public interface RetroAPI {
        @Multipart
        @POST("bike/{bikeId}/image")
        Call<ResponseBody> postImage(@Path("bikeId") int bikeId, @Part MultipartBody.Part image);
    }
}
