package app.sync;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.core.util.Pair;
import android.text.TextUtils;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import com.google.gson.Gson;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.sync.model.Boot;
import com.zalbevo.starfish.sync.model.Cheat;
import com.zalbevo.starfish.sync.model.Game;

import event.AlertEvent;
import event.BindAccountEvent;
import event.LaunchEvent;
import event.NavigateFindStateEvent;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.common.WechatLogin;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Lazily built, process-wide Retrofit services. Each getter uses double-checked locking on the
 * class, and the fields are volatile so a thread that skips the lock still sees a fully built
 * service.
 */
public abstract class ApiClients {
    private static volatile WechatApi wechatApi;
    private static volatile UploadApi uploadApi;
    private static volatile GameApi gameApi;
    private static volatile PanicApi panicApi;

    /**
     * Uses a plain OkHttpClient, so these requests carry neither the ts parameter nor the common
     * headers that the other services add.
     */
    public static WechatApi getWechatApi(Context context) {
        if (wechatApi == null) {
            synchronized (ApiClients.class) {
                if (wechatApi == null) {
                    OkHttpClient client = new OkHttpClient();
                    Retrofit retrofit = new Retrofit.Builder()
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client)
                            .baseUrl("https://api.weixin.qq.com/")
                            .build();
                    wechatApi = retrofit.create(WechatApi.class);
                }
            }
        }
        return wechatApi;
    }

    public static PanicApi getPanicApi(Context context) {
        if (panicApi == null) {
            synchronized (ApiClients.class) {
                if (panicApi == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Interceptor.Chain chain) throws IOException {
                                    // The context captured here is the first caller's. Every later
                                    // request through this service builds its headers from it,
                                    // whatever context later callers pass.
                                    return attachCommonParams(context, chain);
                                }
                            })
                            .build();
                    // Date fields in these responses must match this 24-hour pattern. The other
                    // services use Gson's default date handling.
                    GsonConverterFactory converterFactory = GsonConverterFactory.create(new com.google.gson.GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create());
                    Retrofit retrofit = new Retrofit.Builder()
                            .addConverterFactory(converterFactory)
                            .client(client)
                            .baseUrl("https://panic.retro-host.example/")
                            .build();
                    panicApi = retrofit.create(PanicApi.class);
                }
            }
        }
        return panicApi;
    }

    public static UploadApi getUploadApi(Context context) {
        if (uploadApi == null) {
            synchronized (ApiClients.class) {
                if (uploadApi == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Interceptor.Chain chain) throws IOException {
                                    return attachCommonParams(context, chain);
                                }
                            })
                            .build();
                    // Retrofit tries converter factories in registration order. Scalars comes
                    // first so String parts go out as plain text rather than as JSON strings in
                    // quotes.
                    Retrofit retrofit = new Retrofit.Builder()
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client)
                            .baseUrl("https://upload.retro-host.example/")
                            .build();
                    uploadApi = retrofit.create(UploadApi.class);
                }
            }
        }
        return uploadApi;

    }

    public static GameApi getGameApi(final Context context) {
        if (gameApi == null) {
            synchronized (ApiClients.class) {
                if (gameApi == null) {
                    // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache in the app cache
                    // directory. Only this service has a cache.
                    int cacheSize = 10 * 1024 * 1024;
                    OkHttpClient client = new OkHttpClient.Builder()
                            .cache(new Cache(context.getCacheDir(), cacheSize))
                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Interceptor.Chain chain) throws IOException {
                                    return attachCommonParams(context, chain);
                                }
                            })
                            .build();
                    Retrofit retrofit = new Retrofit.Builder()
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client)
                            .baseUrl("https://api.retro-host.example/")
                            .build();
                    gameApi = retrofit.create(GameApi.class);
                }
            }
        }
        return gameApi;
    }

    /**
     * The call runs synchronously, so this must not run on the main thread. Network errors
     * propagate as IOException. A null body, as Retrofit returns for a non-2xx response, ends the
     * sync with nothing changed.
     */
    public static void syncBoot(Context context) throws IOException {
        PanicApi gameApi = getPanicApi(context);
        Call<Boot> bootCall = gameApi.fetchBoot();
        Boot boot = bootCall.execute().body();
        if (boot == null) {
            return;
        }
        // The login mode is stored before isLoginRequired is asked. The account time limit is
        // stored only when that check returns true.
        WechatLogin.setLoginMode(context, boot.accountType);
        if (WechatLogin.isLoginRequired(context)) {
            AppPrefs.setAccountTimeLimit(context, boot.accountTimeLimit);
        }

        // Sticky posts reach subscribers that register later. EventBus keeps one sticky event per
        // class, so if the upgrade object below is also present, its LaunchEvent replaces this
        // one.
        if (!TextUtils.isEmpty(boot.upgradeUrl)) {
            EventBus.getDefault().postSticky(new LaunchEvent(boot.upgradeUrl, boot.upgradeDesc,
                    boot.upgradeForce));
        }
        if (boot.needBindAccount) {
            EventBus.getDefault().postSticky(new BindAccountEvent());
        }

        // Values other than "show" or "hide" are stored as the literal "unknow". A null or empty
        // value keeps the stored state and posts no event.
        if (!TextUtils.isEmpty(boot.navigateFindState)) {
            switch (boot.navigateFindState) {
                case "show":
                    AppPrefs.setNavigateFindState(context, "show");
                    break;
                case "hide":
                    AppPrefs.setNavigateFindState(context, "hide");
                    break;
                default:
                    AppPrefs.setNavigateFindState(context, "unknow");
                    break;
            }
            EventBus.getDefault().postSticky(new NavigateFindStateEvent());
        }
        if (boot.upgrade != null) {
            EventBus.getDefault().postSticky(new LaunchEvent(boot.upgrade.url, boot.upgrade.desc, boot.upgrade.force));
        }
        if (boot.alert != null) {
            showAlert(context, boot.alert);
        }
    }

    /**
     * The alert shows only with a non-empty title and msg, and only when targetUsers holds "ALL"
     * or the current account type. Each alert id shows at most once per repeatDuration
     * milliseconds, e.g. 86,400,000 means at most once a day.
     */
    private static void showAlert(Context context, Boot.Alert alert) {
        if (alert == null || TextUtils.isEmpty(alert.title) || TextUtils.isEmpty(alert.msg)) {
            return;
        }
        List<String> targetUsers = alert.targetUsers;
        if (targetUsers == null) {
            return;
        }
        String type = AppPrefs.getAccountType(context);
        if (!targetUsers.contains("ALL") && !targetUsers.contains(type)) {
            return;
        }
        // One key per alert id, e.g. id 7 gives "alert_7_time".
        String lastTimeKey = String.format("alert_%d_time", alert.id);
        SharedPreferences prefs = context.getSharedPreferences("alert_log", Context.MODE_PRIVATE);
        long lastShowTime = prefs.getLong(lastTimeKey, 0);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastShowTime < alert.repeatDuration) {
            return;
        }
        // The show time is recorded before posting, so a sync that runs again within
        // repeatDuration does not post the same alert a second time.
        prefs.edit()
                .putLong(lastTimeKey, currentTimeMillis)
                .apply();
        EventBus.getDefault().postSticky(new AlertEvent(alert.title, alert.msg));
    }

    /**
     * Each sync gives every row a new sort_random value, so the random order stays stable until
     * the next sync. The last sync time is written only after bulkInsert returns. When an
     * IOException comes first, it stays unchanged and syncIfStale tries again.
     */
    public static void syncGames(Context context) throws IOException {
        Random random = new Random();
        GameApi gameApi = getGameApi(context);
        Call<List<Game>> fetchGamesCall = gameApi.fetchGames();
        List<Game> games = fetchGamesCall.execute().body();
        ContentValues[] contentValues = new ContentValues[games.size()];
        for (int i = 0; i < games.size(); i++) {
            Game game = games.get(i);
            contentValues[i] = new ContentValues();
            contentValues[i].put("game_id", game.id);
            contentValues[i].put("name", game.name);
            contentValues[i].put("icon", game.icon);
            contentValues[i].put("size", game.size);
            contentValues[i].put("good", game.good);
            contentValues[i].put("lang", game.lang);
            // The image list is stored as one comma-joined string, e.g. ["a.png","b.png"] becomes
            // "a.png,b.png".
            contentValues[i].put("image",
                    TextUtils.join(",", game.img));
            contentValues[i].put("download", game.download);
            contentValues[i].put("download_daily", game.downloadDaily);
            contentValues[i].put("sort_random", random.nextInt());
            contentValues[i].put("emulator", game.emulator);
            contentValues[i].put("category", game.category);
        }
        context.getContentResolver().bulkInsert(ContentContract.GameTable.uri, contentValues);
        AppPrefs.updateLastSyncTime(context);
    }

    /**
     * Returns true only when cheats were stored. An empty list deletes the stored cheats for the
     * game and returns false. A null body returns false and leaves existing rows as they are.
     */
    public static boolean syncCheats(Context context, int gameId) throws IOException {
        GameApi gameApi = getGameApi(context);
        Call<Cheat> call = gameApi.fetchCheats(gameId);
        Cheat cheats = call.execute().body();
        if (cheats == null) return false;
        if (cheats.cheats.size() == 0) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(ContentContract.CheatTable.uri, "game=?", new String[]{String.valueOf(gameId)});
            return false;
        }

        Gson gson = new Gson();
        // The whole cheat list is kept as one JSON string in a single row per game.
        String cheatJson = gson.toJson(cheats.cheats);
        ContentValues values = new ContentValues();
        values.put("game", gameId);
        values.put("cheat", cheatJson);
        values.put("time", System.currentTimeMillis());
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(ContentContract.CheatTable.uri, values);
        long pkId = ContentUris.parseId(uri);// -1 means no row was inserted, so the existing one is updated
        if (-1 == pkId) {
            resolver.update(ContentContract.CheatTable.uri, values, "game=?", new String[]{String.valueOf(gameId)});
        }
        return true;
    }

    // Adds a timestamp query parameter and the common headers to each request
    private static Response attachCommonParams(Context context, Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // addQueryParameter appends, so a request that already has ts ends up with two.
        urlBuilder.addQueryParameter("ts", String.valueOf(System.currentTimeMillis()));
        url = urlBuilder.build();
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.url(url);
        List<Pair<String, String>> buildHeaders = StarfishUtils.buildHeaders(context);
        for (Pair<String, String> header : buildHeaders) {
            // header() replaces any header of the same name already on the request, so the common
            // headers override per-call ones.
            requestBuilder.header(header.first, header.second);
        }
        return chain.proceed(requestBuilder.build());
    }

}
