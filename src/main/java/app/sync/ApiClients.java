package app.sync;

import a3.liiI1i_2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import c3.lli1Il_2;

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

import q1.ili1Il_2;
import q1.l1iI11_2;
import q1.liiI11_2;
import q1.lil1I1_2;
import q1.lli1I1_2;

public abstract class ApiClients {
    private static WechatApi wechatApi;
    private static UploadApi uploadApi;
    private static GameApi gameApi;
    private static PanicApi panicApi;

    public static WechatApi getWechatApi(Context context) {
        if (wechatApi == null) {
            synchronized (ApiClients.class) {
                if (wechatApi == null) {
                    l1iI11_2 client = new l1iI11_2();
                    liiI1i_2 Retrofit = new liiI1i_2.Oo0O0O_2()
                            .Oo0O00(b3.Oo0O00_2.O0O0Oo())
                            .oo0O0O(client)
                            .Oo0O0O("https://api.weixin.qq.com/")
                            .O0O0Oo();
                    wechatApi = Retrofit.O0O0Oo(WechatApi.class);
                }
            }
        }
        return wechatApi;
    }

    public static PanicApi getPanicApi(Context context) {
        if (panicApi == null) {
            synchronized (ApiClients.class) {
                if (panicApi == null) {
                    l1iI11_2 client = new l1iI11_2.Oo0O0O_2()
                            .Oo0O00(new lli1I1_2() {
                                @Override
                                public ili1Il_2 Oo0O00(lli1I1_2.Oo0O00_2 chain) throws IOException {
                                    return attachCommonParams(context, chain);
                                }
                            })
                            .Oo0O0O();
                    b3.Oo0O00_2 converterFactory = b3.Oo0O00_2.oo0O00(new com.google.gson.OoOO00_2()
                            .O0O0Oo("yyyy-MM-dd HH:mm:ss")
                            .Oo0O0O());
                    liiI1i_2 retrofit = new liiI1i_2.Oo0O0O_2()
                            .Oo0O00(converterFactory)
                            .oo0O0O(client)
                            .Oo0O0O("https://panic.retro-host.example/")
                            .O0O0Oo();
                    panicApi = retrofit.O0O0Oo(PanicApi.class);
                }
            }
        }
        return panicApi;
    }

    public static UploadApi getUploadApi(Context context) {
        if (uploadApi == null) {
            synchronized (ApiClients.class) {
                if (uploadApi == null) {
                    l1iI11_2 client = new l1iI11_2.Oo0O0O_2()
                            .Oo0O00(new lli1I1_2() {
                                @Override
                                public ili1Il_2 Oo0O00(lli1I1_2.Oo0O00_2 chain) throws IOException {
                                    return attachCommonParams(context, chain);
                                }
                            })
                            .Oo0O0O();
                    liiI1i_2 retrofit = new liiI1i_2.Oo0O0O_2()
                            .Oo0O00(lli1Il_2.O0O0Oo())
                            .Oo0O00(b3.Oo0O00_2.O0O0Oo())
                            .oo0O0O(client)
                            .Oo0O0O("https://upload.retro-host.example/")
                            .O0O0Oo();
                    uploadApi = retrofit.O0O0Oo(UploadApi.class);
                }
            }
        }
        return uploadApi;

    }

    public static GameApi getGameApi(final Context context) {
        if (gameApi == null) {
            synchronized (ApiClients.class) {
                if (gameApi == null) {
                    int cacheSize = 10 * 1024 * 1024;
                    l1iI11_2 client = new l1iI11_2.Oo0O0O_2()
                            .O0o0Oo(new q1.O0o0Oo_2(context.getCacheDir(), cacheSize))
                            .Oo0O00(new lli1I1_2() {
                                @Override
                                public ili1Il_2 Oo0O00(lli1I1_2.Oo0O00_2 chain) throws IOException {
                                    return attachCommonParams(context, chain);
                                }
                            })
                            .Oo0O0O();
                    liiI1i_2 retrofit = new liiI1i_2.Oo0O0O_2()
                            .Oo0O00(b3.Oo0O00_2.O0O0Oo())
                            .oo0O0O(client)
                            .Oo0O0O("https://api.retro-host.example/")
                            .O0O0Oo();
                    gameApi = retrofit.O0O0Oo(GameApi.class);
                }
            }
        }
        return gameApi;
    }

    public static void syncBoot(Context context) throws IOException {
        PanicApi gameApi = getPanicApi(context);
        a3.Oo0O0O_2<Boot> bootCall = gameApi.fetchBoot();
        Boot boot = bootCall.Oo0O00().Oo0O00();
        if (boot == null) {
            return;
        }
        WechatLogin.setLoginMode(context, boot.accountType);
        if (WechatLogin.isLoginRequired(context)) {
            AppPrefs.setAccountTimeLimit(context, boot.accountTimeLimit);
        }

        if (!TextUtils.isEmpty(boot.upgradeUrl)) {
            m2.O0o0Oo_2.O0o0Oo().O0O0OO(new LaunchEvent(boot.upgradeUrl, boot.upgradeDesc,
                    boot.upgradeForce));
        }
        if (boot.needBindAccount) {
            m2.O0o0Oo_2.O0o0Oo().O0O0OO(new BindAccountEvent());
        }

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
            m2.O0o0Oo_2.O0o0Oo().O0O0OO(new NavigateFindStateEvent());
        }
        if (boot.upgrade != null) {
            m2.O0o0Oo_2.O0o0Oo().O0O0OO(new LaunchEvent(boot.upgrade.url, boot.upgrade.desc, boot.upgrade.force));
        }
        if (boot.alert != null) {
            showAlert(context, boot.alert);
        }
    }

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
        String lastTimeKey = String.format("alert_%d_time", alert.id);
        SharedPreferences prefs = context.getSharedPreferences("alert_log", Context.MODE_PRIVATE);
        long lastShowTime = prefs.getLong(lastTimeKey, 0);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastShowTime < alert.repeatDuration) {
            return;
        }
        prefs.edit()
                .putLong(lastTimeKey, currentTimeMillis)
                .apply();
        m2.O0o0Oo_2.O0o0Oo().O0O0OO(new AlertEvent(alert.title, alert.msg));
    }

    public static void syncGames(Context context) throws IOException {
        Random random = new Random();
        GameApi gameApi = getGameApi(context);
        a3.Oo0O0O_2<List<Game>> fetchGamesCall = gameApi.fetchGames();
        List<Game> games = fetchGamesCall.Oo0O00().Oo0O00();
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

    public static boolean syncCheats(Context context, int gameId) throws IOException {
        GameApi gameApi = getGameApi(context);
        a3.Oo0O0O_2<Cheat> call = gameApi.fetchCheats(gameId);
        Cheat cheats = call.Oo0O00().Oo0O00();
        if (cheats == null) return false;
        if (cheats.cheats.size() == 0) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(ContentContract.CheatTable.uri, "game=?", new String[]{String.valueOf(gameId)});
            return false;
        }

        Gson gson = new Gson();
        String cheatJson = gson.Oo0OoO(cheats.cheats);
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
    private static ili1Il_2 attachCommonParams(Context context, lli1I1_2.Oo0O00_2 chain) throws IOException {
        liiI11_2 request = chain.Oo0O0O();
        lil1I1_2 url = request.ooOO0O();
        lil1I1_2.Oo0O0O_2 urlBuilder = url.Oo0OoO();
        urlBuilder.Oo0O0O("ts", String.valueOf(System.currentTimeMillis()));
        url = urlBuilder.O0o0Oo();
        liiI11_2.Oo0O0O_2 requestBuilder = request.ooOO00();
        requestBuilder.ooOO0O(url);
        List<Pair<String, String>> buildHeaders = StarfishUtils.buildHeaders(context);
        for (Pair<String, String> header : buildHeaders) {
            requestBuilder.oo0O0O(header.first, header.second);
        }
        return chain.Oo0O00(requestBuilder.o0o0Oo());
    }

}
