/*
 * Asks the user to rate the app in a store app. Each promptRating call raises a launch counter
 * kept in the promotion info preference and, on every 10th or 30th count, shows a dialog unless
 * the channel is "mi", no listed store is installed or the rated flag is set. The positive button
 * tries each installed store's detail activities in turn and sets the rated flag after the first
 * that opens, which stops later prompts.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.zalbevo.starfish.R;

import java.util.HashMap;
import java.util.Map;

public abstract class RateAppHelper {
    /**
     * Store packages mapped to the activity classes tried for each, in order; ImmutableMap
     * iterates in this insertion order.
     */
    private static ImmutableMap<String, String[]> marketPackages = ImmutableMap.of(
            "com.coolapk.market", new String[]{"com.coolapk.market.view.app.AppViewActivity", "com.coolapk.market.activity.AppViewActivity", "com.coolapk.market.view.app.AppViewV8Activity"},
            "com.tencent.android.qqdownloader", new String[]{"com.tencent.pangu.link.LinkProxyActivity"},
            "com.xiaomi.market", new String[]{"com.xiaomi.market.ui.AppDetailActivity"}
    );

    // The low byte of the promotion info holds flags, the bits above it a launch counter.
    private static void bumpPromotionCount(Context context) {
        int promotionInfo = AppPrefs.getPromotionInfo(context);
        int count = promotionInfo >> 8;
        // The cap keeps the count shifted left by 8 within int. Example: info 0x0302 has count 3
        // and flags 0x02; the result is 0x0402, the rated flag kept.
        int newCount = Math.min(count + 1, Short.MAX_VALUE);
        promotionInfo = (promotionInfo & ((1 << 8) - 1)) | (newCount << 8);
        AppPrefs.setPromotionInfo(context, promotionInfo);
    }

    private static void showRatingDialog(Activity activity) {
        // Not cancelable, so it closes only through one of its two buttons, both handled by
        // RateClickListener.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("海星需要你的帮助")
                .setIcon(R.drawable.ic_launcher)
                .setMessage("如果海星为你带来一些快乐，或唤起一段美好的回忆，请考虑给个五星好评^_^")
                .create();
        DialogInterface.OnClickListener clickListener = new RateClickListener(activity);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "算啦", clickListener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "五星好评", clickListener);
        dialog.show();
    }

    private static boolean tryOpenMarket(Activity activity, String packageName, String[] activityNames) {
        // Each attempt targets one explicit class with a market details URI for this app's
        // package; if startActivity throws, for example because the class is absent, the next name
        // is tried.
        for (String classname : activityNames) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setClassName(packageName, classname);
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        return false;
    }

    public static void promptRating(Activity activity) {
        // The count is raised before the check, so the first call checks 1; with the interval of
        // 30 the dialog appears at counts 30, 60 and so on.
        bumpPromotionCount(activity);
        if (shouldPromptRating(activity)) {
            showRatingDialog(activity);
        }
    }

    private static void openMarketIfInstalled(Activity activity) {
        for (String packageName : marketPackages.keySet()) {
            if (StarfishUtils.isPackageInstalled(activity, packageName)) {
                if (tryOpenMarket(activity, packageName, marketPackages.get(packageName))) {
                    int promotionInfo = AppPrefs.getPromotionInfo(activity);
                    // Bit 1 marks the app as rated; shouldPromptRating stops prompting once it is
                    // set.
                    promotionInfo |= 1 << 1;
                    AppPrefs.setPromotionInfo(activity, promotionInfo);
                    return;
                }
            }
        }
    }

    private static boolean hasMarketInstalled(Context context) {
        for (String packageName : marketPackages.keySet()) {
            if (StarfishUtils.isPackageInstalled(context, packageName)) {
                return true;
            }
        }

        return false;
    }

    private static boolean shouldPromptRating(Context context) {
        if (TextUtils.equals(StarfishUtils.getChannel(), "mi")) {
            return (false);
        }

        int promotionInfo = AppPrefs.getPromotionInfo(context);
        boolean wasRated = ((promotionInfo & (1 << 1)) != 0);
        int count = (promotionInfo >> 8);
        // The interval is 10 when WechatLogin reports a bound account and 30 otherwise; a count of
        // 20 prompts only in the first case.
        boolean showPeriodically = hasMarketInstalled(context) && !wasRated && count % (WechatLogin.isWechatBound(context) ? 10 : 30) == 0;
        return (showPeriodically);
    }

    /**
     * 评价五星
     */
    private static class RateClickListener implements DialogInterface.OnClickListener {
        private Activity activity;

        public RateClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Map<String, String> eventMap = new HashMap<>();
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    eventMap.put("result", "算啦");
                    break;

                // Only the positive button tries to open a store.
                case DialogInterface.BUTTON_POSITIVE:
                    eventMap.put("result", "五星好评");
                    openMarketIfInstalled(activity);
                    break;
            }
        }
    }
}
