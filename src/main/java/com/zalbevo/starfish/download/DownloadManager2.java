/*
 * Downloads each game as an ordered list of segments fetched from the server, one segment at a
 * time through FileDownloader, then verifies them, joins them into the game's ROM file and unzips
 * it for some emulators. The singleton keeps each game's segment list in memory and mirrors it,
 * with each segment's FileDownloader id, into the download table so restoreTasks can rebuild it
 * after a restart; the game table's download_state marks which games are in progress. download
 * runs startDownload on an io thread, and each completed task calls resumeSegments, which starts
 * the next unfinished segment. When no segment is left, verifyAndMerge finishes the game and
 * clears its records. Progress and errors reach registered ProgressCallbacks through
 * notifyProgress, and getState derives a state code from FileDownloader's status of the segments.
 */
package com.zalbevo.starfish.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import androidx.core.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalbevo.starfish.provide.ContentContract.GameDownloadTable;
import com.zalbevo.starfish.provide.ContentContract.GameTable;
import com.zalbevo.starfish.util.GameHelper;

import connection.DownloadConnection;

import event.RefreshTask;

import app.common.AppPrefs;
import app.common.Logger;
import app.common.StarfishUtils;
import app.common.WechatLogin;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import com.google.gson.reflect.TypeToken;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import org.greenrobot.eventbus.EventBus;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 管理游戏下载
 *
 * {@link #getState} 的可能返回值: 0 无记录, 1 等待下载, 2 下载暂停、尚未开始分段或已下载, 3 正在下载, -1 出错
 */
public class DownloadManager2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String tag = Logger.tagOf(GameDownloadTable.class) ;

    /**
     * One listener shared by every segment task; each task's tag holds its game id, which is how
     * the callbacks find the game's segments.
     */
    private FileDownloadSampleListener taskListener ;

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile DownloadManager2 instance ;

    /**
     * key: gameId
     * value: 该游戏的分段信息
     */
    private Map<Integer, List<SegmentInfo>> gameSegments = new ConcurrentHashMap<>() ;

    /**
     * key: (int)gameId
     * value: DownloadTask
     */
    private Map tasks;


    /**
     * 每一个分段文件的本地路径
     */
    private Map<String, String> segmentPaths ;

    private Context context ;

    /**
     * Creates the singleton on the first call; later calls ignore the context argument. The
     * preference listener is registered only if WechatLogin.isWechatBound holds at creation, so a
     * manager created while unbound never reacts to preference changes.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (null == instance) {
            synchronized (DownloadManager2.class) {
                if (null == instance) {
                    instance = new DownloadManager2(context) ;
                    if (WechatLogin.isWechatBound(context))
                        AppPrefs.registerPrefsListener(context, instance) ;
                }
            }
        }
        return instance ;
    }

    /**
     * Raw list of ProgressCallback objects; a callback added twice is called twice per
     * notification.
     */
    private ArrayList listeners;

    public interface ProgressCallback {
        /**
         * @param gameId 游戏id
         * @param downloadState 小于 0 表示出错
         * @param gameSize 游戏总大小
         * @param downloadedGameSize 已下载大小
         * @param taskSize 当前下载任务下载大小
         * @param errorCode 出错错误代码
         */
        void onProgress(int gameId, int downloadState, long gameSize, long downloadedGameSize, long taskSize, int errorCode) ;
    }

    /**
     * Private, so instances come only from getInstance; the maps start empty and are filled by
     * restoreTasks on an io thread, so they may still be empty right after getInstance returns.
     */
    private DownloadManager2(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext() ;
        listeners = new ArrayList() ;
        segmentPaths = new ConcurrentHashMap<>() ;
        tasks = new ConcurrentHashMap() ;

        taskListener = new DownloadTaskListener() ;

        /*
         * 在后台线程连接下载服务并恢复未完成的下载
         */
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer o) {
                        // Binds only when not already connected; restoreTasks then runs on the
                        // same background thread.
                        if (!FileDownloader.getImpl().isServiceConnected())
                            FileDownloader.getImpl().bindService() ;

                        restoreTasks() ;
                    }
                }) ;
    }

    /**
     * Turns FileDownloader callbacks for any segment task into game-level notifications, with
     * sizes summed over all of the game's segments rather than the single task.
     */
    private class DownloadTaskListener extends FileDownloadSampleListener {

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            // startSegment set the tag to the game id; the cast expects every task using this
            // listener to carry an Integer tag.
            int gameId = (int) task.getTag() ;
            long gameSize = getTotalSize(gameId) ;
            long downloadedGameSize = getDownloadedSize(gameId) ;

            notifyProgress((int) task.getTag(), STATE_PAUSE_DOWNLOAD, gameSize, downloadedGameSize, 0, 0);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            int gameId = (int) task.getTag() ;
            // Returns without notifying if the game was already removed by cancel or
            // verifyAndMerge while a task was still reporting.
            List<SegmentInfo> segments = gameSegments.get(gameId) ;
            if (null == segments)
                return;
            // Same sums as getTotalSize and getDownloadedSize, done in one pass; e.g. segments of
            // 100 and 50 bytes, the first completed and the second at 20 bytes, give gameSize 150
            // and downloadedGameSize 120.
            long gameSize = 0 ;
            long downloadedGameSize = 0 ;
            for (int i = 0; i < segments.size(); i++) {
                SegmentInfo segment = segments.get(i) ;
                gameSize += segment.size ;

                // A segment never started adds to the total size but adds nothing to the
                // downloaded size.
                if (0 == segment.token)
                    continue;

                String destPath = segmentPath(gameId, i) ;
                downloadedGameSize += FileDownloadStatus.completed == FileDownloader.getImpl().getStatus(segment.token, destPath) ?
                        segment.size :
                        FileDownloader.getImpl().getSoFar(segment.token) ;
            }

            // taskSize is the byte count of this one segment's task, unlike the game-wide sums.
            notifyProgress((int) task.getTag(), STATE_START_DOWNLOAD, gameSize, downloadedGameSize, task.getSoFarBytes(), 0);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // Sizes are sent as 0 and errorCode 0 marks a download failure, apart from the ERROR_
            // codes that verifyAndMerge sends.
            notifyProgress((int) task.getTag(), STATE_ERROR, 0, 0, task.getSoFarBytes(), 0) ;
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);

            int gameId = (int) task.getTag() ;
            // Drops the finished task; resumeSegments then starts the next unfinished segment or,
            // when all are complete, schedules verification and merge, and this chaining moves the
            // download from segment to segment.
            tasks.remove(gameId) ;
            resumeSegments(gameId) ;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            int gameId = (int) task.getTag() ;
            List<SegmentInfo> segments = gameSegments.get(gameId) ;
            if (null == segments)
                return ;

            // Once segment 1 has a token the game is past its first segment, so a later segment
            // waiting to start is not reported as a new wait; with a single segment this check
            // never returns early.
            if (segments.size() > 1 && 0 != segments.get(1).token)
                return;

            // 第二个分段已启动时不再通知
            long gameSize = getTotalSize(gameId) ;
            long downloadedGameSize = getDownloadedSize(gameId) ;
            notifyProgress((int) task.getTag(), STATE_PENDING_DOWNLOAD, gameSize, downloadedGameSize, 0, 0);
        }
    }

    /**
     * 启动游戏的下载，分为两种情况，首次下载和恢复下载。
     *
     * @param gameId 要下载的游戏
     */
    private void startDownload(final int gameId) {
        // An existing entry means the game was started before, in this session or restored from
        // the database, so it continues from its first unfinished segment without asking the
        // server again.
        List<SegmentInfo> segments = this.gameSegments.get(gameId) ;
        if (null != segments) {
            resumeSegments(gameId) ;
            return ;
        }

        // Network call; download schedules this method on an io thread. On failure it returns null
        // and the request is dropped without any state being written.
        segments = fetchSegments(gameId) ;
        if (null == segments)
            return ;

        this.gameSegments.put(gameId, segments) ;
        // Persists every segment with token 0 before the first start, then marks the game as
        // downloading in the game table so restoreTasks will pick it up after a restart.
        saveSegments(gameId, segments) ;
        updateState(gameId, GAME_DOWNLOADING) ;

        // Only segment 0 starts here; each later segment is started from completed through
        // resumeSegments.
        startSegment(gameId, 0) ;
        EventBus.getDefault().post(new RefreshTask()) ;
    }

    private String segmentPath(int gameId, int seq) {
        // Cache key, e.g. game 42 segment 1 gives "42_1"; the path is the game's ROM path with
        // "_seg1" appended, and repeated calls reuse the cached string.
        String key = String.format("%d_%d", gameId, seq) ;
        String segmentPath = segmentPaths.get(key) ;
        if (null != segmentPath)
            return segmentPath ;

        segmentPath = String.format("%s_seg%d", StarfishUtils.getRomPath(context, gameId), seq) ;
        segmentPaths.put(key, segmentPath) ;
        return segmentPath ;
    }

    /**
     * 删除缓存的分段文件路径
     */
    private void removeSegmentPath(int gameId, int seq) {
        // Must use the same key format as segmentPath, or the entry would never be removed.
        String key = String.format("%d_%d", gameId, seq) ;
        segmentPaths.remove(key) ;
    }

    /**
     * 继续下载第一个未完成的分段；若所有分段都已完成，则校验并合并
     */
    private void resumeSegments(int gameId) {
        // Expects the game's segment list to be present; it is called from startDownload and from
        // completed.
        List<SegmentInfo> segments = this.gameSegments.get(gameId) ;

        for (int i = 0; i < segments.size(); i++) {
            SegmentInfo segment = segments.get(i) ;
            // The first segment that was never started, or is not completed in FileDownloader, is
            // started with a new task; this covers paused and failed segments too.
            if (0 == segment.token) {
                startSegment(gameId, i);
                return;
            }

            int state = FileDownloader.getImpl().getStatus(segment.token, segmentPath(gameId, i)) ;
            if (FileDownloadStatus.completed != state) {
                startSegment(gameId, i);
                return;
            }
        }

        // 先在主线程通知等待合并，再在后台校验并合并
        Observable.just(gameId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer integer) {
                        // Every segment reports completed by this point, so the total and
                        // downloaded sizes sent here are equal.
                        notifyProgress(integer, STATE_PENDING_MERGE, getTotalSize(integer), getDownloadedSize(integer), 0, 0);
                        return integer ;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer gameId) {
                        verifyAndMerge(gameId) ;
                    }
                }) ;

    }

    /**
     * Starts a FileDownloader task for one segment, stores its id as the segment's token and
     * persists the list so the id survives a restart.
     */
    private void startSegment(int gameId, int seq) {
        List<SegmentInfo> segments = gameSegments.get(gameId) ;
        if (null == segments)
            return;

        // seq must be a valid index into the game's segment list.
        SegmentInfo segment = segments.get(seq) ;
        // In a single-segment download the name is the game id, as set by fetchSegments.
        String url = StarfishUtils.getRomUrl(segment.name) ;

        String savePath = segmentPath(gameId, seq) ;
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(savePath)
                .setTag(gameId)
                .setListener(taskListener) ;

        List<Pair<String, String>> headers = StarfishUtils.buildHeaders(context) ;
        for (Pair<String, String> header: headers)
            task.addHeader(header.first, header.second);

        // The value is random for each task: when bound, (r*20+80)*1024 lies in [81920, 102400);
        // otherwise (r*2+4.5)*1024*1024 lies in [4718592, 6815744), and each is sent with a fixed
        // second number after the comma.
        if (WechatLogin.isWechatBound(context)) {
            int bw = (int)((Math.random() * 20 + 80) * 1024) ;
            task.addHeader(DownloadConnection.SPEED_LIMIT, bw + "," + 10240) ;
        } else {
            int bw = (int)((Math.random() * 2 + 4.5) * 1024 * 1024) ;
            task.addHeader(DownloadConnection.SPEED_LIMIT, bw + "," + 307200) ;
        }

        // start() returns the task id that getStatus, getSoFar, pause and clear take as the token;
        // a restarted segment's old token is overwritten here.
        segment.token = task.start() ;
        // Replaces the game's previous task, so tasks only holds the most recently started
        // segment.
        tasks.put(gameId, task) ;

        // Saved after the token is set; restoreTasks relies on these stored tokens to query
        // FileDownloader after a restart.
        saveSegments(gameId, segments) ;
    }

    /**
     * 从服务器获取游戏的分段信息；响应不是 JSON 时整个文件作为一个分段
     */
    private List<SegmentInfo> fetchSegments(int gameId) {
        HttpURLConnection conn = null ;
        List<SegmentInfo> segments = null ;

        try {
            URL url = new URL(StarfishUtils.getRomUrlById(gameId)) ;
            conn = (HttpURLConnection) url.openConnection() ;

            List<Pair<String, String>> headers = StarfishUtils.buildHeaders(context) ;
            for (Pair<String, String> header : headers)
                conn.setRequestProperty(header.first, header.second);

            // The header must equal application/json exactly; any other value, including one with
            // parameters, is treated as the whole file in one segment named after the game id.
            if (!TextUtils.equals("application/json", conn.getHeaderField("Content-Type"))) {
                segments = new ArrayList<>(1) ;
                SegmentInfo segment = new SegmentInfo() ;
                segment.name = String.valueOf(gameId) ;
                // A missing or non-numeric Content-Length gives size 0, so the game's total size
                // is then reported as 0.
                segment.size = conn.getHeaderFieldInt("Content-Length", 0) ;

                segments.add(segment) ;
                return segments;
            }

            InputStreamReader reader = new InputStreamReader(conn.getInputStream()) ;
            Type type = new TypeToken<List<SegmentInfo>>(){}.getType() ;
            // Gson fills the name, size, md5 and token fields of each JSON object; an empty body
            // gives null, which startDownload handles like a failure.
            segments = new Gson().fromJson(reader, type) ;
            return segments;
        } catch (Exception e) {
            // Any error, including malformed JSON, becomes null.
            return null ;
        } finally {
            // Runs on every path, including the early return for a single segment.
            if (null != conn)
                conn.disconnect() ;
        }
    }

    /**
     * 校验各分段的 MD5，合并为完整文件，必要时解压，然后清理分段文件和分段记录
     */
    private void verifyAndMerge(int gameId) {
        // Runs on an io thread scheduled by resumeSegments; a game cancelled in the meantime is
        // skipped.
        List<SegmentInfo> segments = gameSegments.get(gameId) ;
        if (null == segments)
            return ;

        for (int i = 0; i < segments.size(); i++) {
            SegmentInfo segment = segments.get(i) ;
            // A segment without md5 is not checked.
            if (null == segment.md5)
                continue;

            String filePath = segmentPath(gameId, i) ;
            String md5 = StarfishUtils.getFileMd5(new File(filePath)) ;
            // A file whose MD5 cannot be computed does not match a stored md5 and is handled as a
            // mismatch.
            if (!TextUtils.equals(md5, gameSegments.get(gameId).get(i).md5)) {
                Observable.just(gameId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                notifyProgress(gameId, STATE_ERROR, 0, 0, 0, ERROR_MD5) ;
                            }
                        }) ;

                // Clears the bad segment's FileDownloader data for this path and resets its token,
                // so startSegment downloads it again; when it completes, completed calls
                // resumeSegments and this check runs again over all segments. Only the first
                // mismatch is handled in each pass.
                FileDownloader.getImpl().clear(segment.token, filePath);
                segment.token = 0;
                startSegment(gameId, i);
                return;
            }
        }

        String emulator = null ;
        FileChannel outputChannel = null ;
        FileChannel inputChannel = null ;

        try {
            // Writes to the ROM path and appends the segments in list order, so the server's list
            // order is the byte order of the result.
            outputChannel = new FileOutputStream(StarfishUtils.getRomPath(this.context, gameId)).getChannel() ;

            for (int i = 0; i < segments.size(); i++) {
                String filePath = segmentPath(gameId, i) ;

                inputChannel = new FileInputStream(filePath).getChannel() ;
                inputChannel.transferTo(0, inputChannel.size(), outputChannel) ;

                // The finally block closes inputChannel again, which covers a failure part-way
                // through a copy.
                StarfishUtils.closeQuietly(inputChannel) ;
            }
        } catch (Exception e) {
            // Segment files and records stay in place, so calling download again reaches
            // resumeSegments and tries the merge again.
            e.printStackTrace() ;
            Observable.just(gameId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            notifyProgress(gameId, STATE_ERROR, 0, 0, 0, ERROR_MERGE) ;
                        }
                    }) ;
            return;
        } finally {
            StarfishUtils.closeQuietly(inputChannel) ;
            StarfishUtils.closeQuietly(outputChannel) ;
        }

        // emulator stays null when the game has no row, in which case no unzip is done.
        Cursor cursor = GameHelper.queryGame(this.context, gameId) ;
        if (null != cursor) {
            emulator = StarfishUtils.getStringColumn(cursor, "emulator") ;
            cursor.close() ;
        }

        // Only these three emulator values have their joined file unzipped into its own directory;
        // the archive is deleted only after a successful unzip, and on failure the segments are
        // kept.
        if (TextUtils.equals(emulator, "ONS") || TextUtils.equals(emulator, "N64") || TextUtils.equals(emulator, "JAVA")) {
            Observable.just(gameId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            notifyProgress(gameId, STATE_RUNTIME_UNZIP, 0, 0,  0, 0) ;
                        }
                    }) ;

            File compressedFile = new File(StarfishUtils.getRomPath(this.context, gameId)) ;
            boolean success = StarfishUtils.unzip(compressedFile.getAbsolutePath(), compressedFile.getParent()) ;
            if (!success) {
                Observable.just(gameId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                notifyProgress(gameId, STATE_ERROR, 0, 0, 0, ERROR_UNZIP) ;
                            }
                        }) ;
                return;
            }

            compressedFile.delete() ;
        }

        // Deletes each segment file and its cached path only after merging and any unzip have
        // succeeded.
        for (int i = 0; i < segments.size(); i++) {
            String path = segmentPath(gameId, i) ;
            File file = new File(path) ;
            file.delete() ;

            removeSegmentPath(gameId, i);
        }

        // Removing the download row and setting GAME_INSTALLED keeps restoreTasks from restoring
        // this game.
        this.context.getContentResolver().delete(GameDownloadTable.uri, "game=?", new String[] {String.valueOf(gameId)}) ;
        updateState(gameId, GAME_INSTALLED);

        // Removed from memory after the database is updated; RefreshTask is posted only once no
        // game is left in the download list.
        gameSegments.remove(gameId) ;
        if (0 == gameSegments.size())
            EventBus.getDefault().post(new RefreshTask()) ;
    }

    /**
     * OnChangeListener 的回调—— 根据登录状态重设下载的带宽
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Any preference key change triggers this check; once login is required the listener
        // unregisters itself, so this runs at most once per registration. Games that are waiting
        // or downloading are paused and queued again, and the new task's header is built from the
        // current binding.
        if (WechatLogin.isLoginRequired(this.context)) {
            AppPrefs.unregisterPrefsListener(this.context, this) ;
            for (int key : gameSegments.keySet()) {
                int state = getState(key) ;
                if ((state == 1) || (state == 3)) {
                    pause(key) ;
                    download(key) ;
                }
            }
        }
    }

    /**
     * @return the number of games in the downloader;
     */
    public int getGameCount() {
        // Counts every game with a segment list, including paused and restored ones.
        return gameSegments.size() ;
    }

    public void addListener(ProgressCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(ProgressCallback listener) {
        listeners.remove(listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    public void download(final int gameId) {
        // Returns at once; fetching segments and starting tasks happen on an io thread, so
        // problems show up only through callbacks, or not at all when fetchSegments fails.
        Observable.just(gameId)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer gameId) {
                        startDownload(gameId) ;
                    }
                }) ;
    }

    /**
     * Walks the segments in order and answers from the first one that is not completed, since
     * completed segments fall to default and are skipped. For example, segment 0 completed and
     * segment 1 pending gives 3, a pending segment 0 gives 1, and a segment with token 0 gives 2.
     */
    public int getState(int gameId) {
        List<SegmentInfo> segments = this.gameSegments.get(gameId) ;
        if (null == segments)
            return 0;

        for (int i = 0; i < segments.size(); i++) {
            SegmentInfo segment = segments.get(i) ;
            if (segment.token == 0)
                return 2;

            byte state = FileDownloader.getImpl().getStatus(segment.token, segmentPath(gameId, i)) ;
            switch (state) {
                case FileDownloadStatus.paused:
                    return 2;
                case FileDownloadStatus.error:
                    return -1;
                case FileDownloadStatus.INVALID_STATUS:
                    return 0;
                case FileDownloadStatus.pending:
                    return (0 == i) ? 1 : 3 ;
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                case FileDownloadStatus.blockComplete:
                case FileDownloadStatus.retry:
                case FileDownloadStatus.started:
                    return 3;
                default:
                    continue;
            }
        }

        // 当前分段游戏的所有文件已经都下载完毕，却尚未执行合并提取Rom、校验MD5的操作
        return 2;
    }

    /**
     * Sums the declared segment sizes, not the bytes on disk; the int sizes are added into a long.
     */
    public long getTotalSize(int gameId) {
        List<SegmentInfo> segments = this.gameSegments.get(gameId) ;
        if (null == segments)
            return 0 ;

        long size = 0 ;
        for (int i = 0; i < segments.size(); i++)
            size += segments.get(i).size ;

        return size;
    }

    /**
     * A completed segment counts its declared size rather than the reported bytes; a segment never
     * started counts nothing.
     */
    public long getDownloadedSize(int gameId) {
        List<SegmentInfo> segments = this.gameSegments.get(gameId) ;
        if (null == segments)
            return 0 ;

        long size = 0 ;
        for (int i = 0; i < segments.size(); i++) {
            SegmentInfo segment = segments.get(i) ;
            if (0 == segment.token)
                continue;

            size += FileDownloadStatus.completed == FileDownloader.getImpl().getStatus(segment.token, segmentPath(gameId, i)) ?
                    segment.size :
                    FileDownloader.getImpl().getSoFar(segment.token) ;
        }

        return size;
    }

    public long getTaskSize(int gameId) {
        // Reads only the latest segment's task, which is removed on completion, so the value is 0
        // between segments.
        BaseDownloadTask task = (BaseDownloadTask) tasks.get(gameId) ;
        if (null == task)
            return 0 ;

        return task.getSoFarBytes() ;
    }

    /**
     * Clears every started segment in FileDownloader, then removes the game from memory and from
     * the download table and marks it uninstalled; segments never started have no record to clear.
     */
    public void cancel(int gameId) {
        List<SegmentInfo> segments = this.gameSegments.get(gameId) ;
        if (null == segments)
            return ;

        for (int i = 0; i < segments.size(); i++) {
            SegmentInfo segment = segments.get(i) ;
            if (0 == segment.token)
                continue;

            String savePath = segmentPath(gameId, i) ;
            FileDownloader.getImpl().clear(segment.token, savePath) ;
        }

        this.gameSegments.remove(gameId) ;
        this.context.getContentResolver().delete(GameDownloadTable.uri, "game=?", new String[] {String.valueOf(gameId)}) ;
        updateState(gameId, GAME_UNINSTALLED) ;
    }

    /**
     * Pauses every started segment but keeps the list in memory, so download later continues
     * through resumeSegments from the first unfinished segment.
     */
    public void pause(int gameId) {
        List<SegmentInfo> segments = this.gameSegments.get(gameId) ;
        if (null == segments)
            return ;

        for (int i = 0; i < segments.size(); i++) {
            SegmentInfo segment = segments.get(i) ;
            if (0 == segment.token)
                continue;

            FileDownloader.getImpl().pause(segment.token) ;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Notification
    ///////////////////////////////////////////////////////////////////////////

    // 解压（ONS、N64、JAVA 等游戏）
    final static int STATE_RUNTIME_UNZIP = 5 ;

    // 网络请求或文件输出等出现异常的错误
    final static int STATE_ERROR = -1 ;

    // 下载等待中
    final static int STATE_PENDING_DOWNLOAD = 1 ;

    // 下载暂停
    final static int STATE_PAUSE_DOWNLOAD = 2 ;

    // 下载中(各个分段）
    final static int STATE_START_DOWNLOAD = 3;

    // 等待合并
    final static int STATE_PENDING_MERGE = 4 ;

    // 出错错误代码
    final static int ERROR_MD5 = 1 ;
    final static int ERROR_MERGE = 2 ;
    final static int ERROR_UNZIP = 3 ;

    // 游戏表中的 download_state
    private final static int GAME_UNINSTALLED = 0 ;
    /**
     * restoreTasks looks for games with this value in download_state.
     */
    private final static int GAME_DOWNLOADING = 1 ;
    private final static int GAME_INSTALLED = 2 ;

    /**
     * Iterates over a clone, so a callback can add or remove listeners without disturbing this
     * loop. Callbacks run on the thread that calls this method, which is the main thread for the
     * merge, unzip and error notices posted by resumeSegments and verifyAndMerge.
     */
    private void notifyProgress(int gameId, int state, long gameSize, long downloadedGameSize, long taskSize, int errorCode) {
        ArrayList arrayList = (ArrayList) listeners.clone() ;

        final int n = arrayList.size() ;
        for (int i = 0; i < n; i++) {
            ((ProgressCallback) arrayList.get(i)).onProgress(gameId, state, gameSize, downloadedGameSize, taskSize, errorCode) ;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // aux Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 将分段信息持久化到数据库
     */
    private void saveSegments(int gameId, List<SegmentInfo> segments) {
        // Serializes the whole list, tokens included, as JSON into the segs column.
        ContentValues values = new ContentValues() ;
        values.put("game", gameId);
        values.put("segs", new Gson().toJson(segments));

        // Tries an insert first and updates the game's existing row when the returned uri parses
        // to id -1.
        long rowId = ContentUris.parseId(this.context.getContentResolver().insert(GameDownloadTable.uri, values)) ;
        if (-1 == rowId)
            this.context.getContentResolver().update(GameDownloadTable.uri, values, "game=?", new String[] {String.valueOf(gameId)});
    }

    private void updateState(int gameId, int state) {
        ContentValues values = new ContentValues() ;
        values.put("download_state", state) ;

        context.getContentResolver().update(GameTable.uri, values,"game_id=?",new String[] {String.valueOf(gameId)}) ;
    }

    /**
     * Called once, from the constructor's io thread. It restores segment lists only and restarts
     * no task, so restored games report their state from stored tokens until download is called.
     */
    private void restoreTasks() {
        Cursor cursor = this.context.getContentResolver().query(GameTable.uri,
                new String[] {"game_id"}, "download_state=?", new String[] {String.valueOf(GAME_DOWNLOADING)}, null) ;

        try {
            // With no game marked as downloading, every download row is stale, so the whole table
            // is cleared.
            if (cursor.getCount() == 0) {
                this.context.getContentResolver().delete(GameDownloadTable.uri, null, null);
                return;
            }

            while (cursor.moveToNext()) {
                int gameId = StarfishUtils.getIntColumn(cursor, "game_id") ;
                Cursor segCursor = this.context.getContentResolver().query(GameDownloadTable.uri, null, "game=?", new String[] {String.valueOf(gameId)}, null) ;
                try {
                    // Exactly one segs row is expected for each game; otherwise the game is marked
                    // uninstalled and not restored.
                    if (1 != segCursor.getCount()) {
                        Logger.warn(tag, "missing download segs, delete donwload game %d", gameId) ;
                        updateState(gameId, GAME_UNINSTALLED) ;
                        continue;
                    }

                    segCursor.moveToFirst() ;
                    String segs = StarfishUtils.getStringColumn(segCursor, "segs") ;
                    Type type = new TypeToken<List<SegmentInfo>>(){}.getType() ;
                    List<SegmentInfo> segments = new Gson().fromJson(segs, type) ;
                    // When parsing gives null, the game is left out of the map, so getState
                    // reports 0 for it.
                    if (null != segments)
                        gameSegments.put(gameId, segments) ;
                } finally {
                    segCursor.close() ;
                }
            }

            EventBus.getDefault().post(new RefreshTask()) ;
        } finally {
            cursor.close() ;
        }
    }

    /**
     * 如果一个游戏被分为若干个片段下载，则一个 SegmentInfo 对象代表一个片段
     */
    private class SegmentInfo {
        /**
         * Passed to StarfishUtils.getRomUrl to build the segment's URL.
         */
        @SerializedName("name")
        @Expose
        String name;
        /**
         * Declared size in bytes, used for the totals and as the downloaded size of a completed
         * segment; being an int, it limits a single segment to int range.
         */
        @SerializedName("size")
        @Expose
        int size;
        /**
         * Expected MD5 of the segment file; null skips verification for this segment.
         */
        @SerializedName("md5")
        @Expose
        String md5;
        /**
         * FileDownloader task id returned by start(); 0 until the segment is first started or
         * after verifyAndMerge resets it for a new download.
         */
        @SerializedName("token")
        @Expose
        int token;
    }

}
