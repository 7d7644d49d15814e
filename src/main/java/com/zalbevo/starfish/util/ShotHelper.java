/*
 * Saves a captured Bitmap as a PNG, registers it in the MediaStore, and posts a notification that
 * previews it and offers view, share and delete actions. saveScreenshot drives the flow: it makes
 * the directory and channel, writes the file, inserts the media row, then posts notification 1234,
 * built by buildNotification around the returned content URI. The two receivers answer the
 * notification's actions. DeleteShotReceiver cancels notification 1234 and deletes that URI on an
 * io thread, while TargetChosenReceiver cancels it once a share target is picked. Because every
 * capture posts under id 1234, each new one replaces the previous notification.
 */
package com.zalbevo.starfish.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalbevo.starfish.R;

import app.common.Logger;
import app.common.StarfishUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class ShotHelper {
    public static class DeleteShotReceiver extends BroadcastReceiver {
        private static final String TAG = Logger.tagOf(DeleteShotReceiver.class);

        /**
         * The URI arrives as a string extra, written by buildNotification from the MediaStore
         * content URI.
         */
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "onReceive() called with: context = [%s], intent = [%s]", context, intent);
            // Without the extra the intent is ignored and the notification stays.
            if (!intent.hasExtra("shot_uri_id")) return;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri uri = Uri.parse(intent.getStringExtra("shot_uri_id"));
            Logger.verbose(TAG, "delete: %s", uri);

            // The notification goes away at once, while the delete itself finishes later on
            // another thread.
            notificationManager.cancel(1234);
            // Remove the shot from the media store
            Observable.just(uri)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // observeOn(Schedulers.io()) runs this on an io thread, so onReceive
                            // returns without waiting for the ContentResolver.
                            Uri uri = (Uri) o;
                            context.getContentResolver().delete(uri, null, null);
                        }
                    });
        }
    }

    // Dismisses the screenshot notification once a share target has been chosen
    public static class TargetChosenReceiver extends BroadcastReceiver {
        /**
         * Only the chooser on API 22 and up reports back here; on older platforms the chooser is
         * built without a callback.
         */
        public void onReceive(Context context, Intent intent) {
            NotificationManagerCompat.from(context).cancel(1234);
        }
    }

    /**
     * Builds a lock-screen public version without the bitmap, and a full version with the bitmap
     * as large icon and big picture plus share and delete actions. Tapping either opens the saved
     * image; the caller posts the result.
     */
    private static Notification buildNotification(Context context, Bitmap bitmap, Uri savedFile, long time) {
        // Opens the saved screenshot when the notification is tapped
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(savedFile, "image/png");
        // An activity started from a notification's PendingIntent needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Shown instead of the full notification on a secure lock screen, so the screenshot itself
        // is not displayed there.
        Notification publicVersion = new NotificationCompat.Builder(context, "notification_channel_capture")
                .setContentTitle("已抓取游戏截图")
                .setContentText("点按即可查看您的游戏截图")
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .setSmallIcon(R.drawable.ic_insert_photo_black_24dp)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.notification_accent_color))
                .build();

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "notification_channel_capture")
                        .setContentTitle("已抓取游戏截图")
                        .setContentText("点按即可查看您的游戏截图")
                        .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                        .setSmallIcon(R.drawable.ic_insert_photo_black_24dp);

        notificationBuilder.setLargeIcon(bitmap)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setColor(context.getResources().getColor(R.color.notification_accent_color))
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true)
                .setPublicVersion(publicVersion);

        // The subject joins a fixed prefix with the capture time, formatted in the default
        // locale's date-time style.
        String subject = String.format("游戏截图_%s", DateFormat.getDateTimeInstance().format(new Date(time)));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/png");
        sendIntent.putExtra(Intent.EXTRA_STREAM, savedFile);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        Intent broadcast = new Intent(context, TargetChosenReceiver.class);
        // ONE_SHOT lets the callback fire once, and CANCEL_CURRENT replaces any callback left from
        // an earlier capture.
        PendingIntent callbackIntent = PendingIntent.getBroadcast(context, 0, broadcast,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        Intent finalIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The three-argument chooser, available from API 22, reports the chosen target to
            // TargetChosenReceiver through the IntentSender.
            finalIntent = Intent.createChooser(sendIntent, null, callbackIntent.getIntentSender());
        } else {
            finalIntent = Intent.createChooser(sendIntent, null);
        }
        finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // These PendingIntents share request code 0, and extras do not make intents distinct.
        // CANCEL_CURRENT is therefore what makes the share action carry this capture's URI rather
        // than an earlier one.
        PendingIntent shareIntent = PendingIntent.getActivity(context, 0, finalIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_share_black_32dp, "分享", shareIntent).build());

        Intent delIntent = new Intent(context, DeleteShotReceiver.class);
        delIntent.putExtra("shot_uri_id", savedFile.toString());
        // The URI travels only as an extra, so CANCEL_CURRENT again keeps an earlier delete action
        // from being reused with its old URI.
        PendingIntent delShotIntent = PendingIntent.getBroadcast(context, 0, delIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.addAction(
                new NotificationCompat.Action.Builder(R.drawable.ic_delete_black_24dp, "删除", delShotIntent).build()
        );
        return notificationBuilder.build();
    }

    /**
     * Returns null when the bitmap is null or the directory cannot be created, and in that case
     * nothing is written or posted. Throws FileNotFoundException when the file cannot be opened;
     * otherwise returns whatever the MediaStore insert gave.
     */
    public static Uri saveScreenshot(Context context, Bitmap screenshot) throws FileNotFoundException {
        if (screenshot == null) return null;
        File dir = StarfishUtils.getScreenshotsDir(context);
        if (!dir.exists() && !dir.mkdirs()) return null;
        // The channel must exist before the notification is posted; creating it again with the
        // same id on later calls is allowed.
        createNotificationChannel(context);

        long dateTaken = System.currentTimeMillis();
        // date_added and date_modified take seconds, so the milliseconds are truncated; for
        // example, 5,999 ms becomes 5 s.
        long dateSeconds = dateTaken / 1000;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // The name has one-second resolution, so two captures in the same second map to the same
        // file and the second write replaces the first.
        String screenShotName = String.format("game_shot_%s.png", dateFormat.format(new Date(dateTaken)));

        File savedFile = new File(dir, screenShotName);
        FileOutputStream fos = new FileOutputStream(savedFile);
        // PNG is lossless, so Bitmap.compress ignores the quality value 80.
        screenshot.compress(Bitmap.CompressFormat.PNG, 80, fos);
        StarfishUtils.closeQuietly(fos);

        ContentValues values = new ContentValues();
        // 文件路径与名称
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put("_data", savedFile.getAbsolutePath()); // MediaStore refuses _data from Android 10 on
        values.put("title", screenShotName);
        values.put("_display_name", screenShotName);
        // datetaken stays in milliseconds, unlike the second-based date columns below it.
        values.put("datetaken", Long.valueOf(dateTaken));
        // 其他基本信息
        values.put("date_added", Long.valueOf(dateSeconds));
        values.put("date_modified", Long.valueOf(dateSeconds));
        values.put("mime_type", "image/png");
        values.put("width", screenshot.getWidth());
        values.put("height", screenshot.getHeight());
        // Read after the stream is closed, so it counts the written bytes.
        values.put("_size", Long.valueOf(savedFile.length()));

        // The returned content URI, not the file path, is what the view, share and delete actions
        // use.
        Uri fileContentUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Id 1234 replaces any earlier screenshot notification and is the same id the receivers
        // cancel.
        NotificationManagerCompat.from(context).notify(1234,
                buildNotification(context, screenshot, fileContentUri, dateTaken));

        return fileContentUri;
    }

    /**
     * Channels exist only from API 26; below that, NotificationCompat ignores the channel id
     * passed to its builder.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serverChannel = new NotificationChannel(
                    "notification_channel_capture",
                    "海星模拟器通知",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            serverChannel.setDescription("海星模拟器通知信息");
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(serverChannel);
        }
    }
}
