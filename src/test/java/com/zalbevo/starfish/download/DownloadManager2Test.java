package com.zalbevo.starfish.download;

import static com.zalbevo.starfish.MainScreen.downloadState;
import static com.zalbevo.starfish.MainScreen.interrupted;
import static com.zalbevo.starfish.MainScreen.runUntil;
import static com.zalbevo.starfish.MainScreen.segmentList;
import static com.zalbevo.starfish.MainScreen.segments;
import static com.zalbevo.starfish.MainScreen.synced;
import static com.zalbevo.starfish.MainScreen.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;
import com.zalbevo.starfish.MainScreen;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.ui.MainActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.StarfishUtils;

/** Game downloads from the stand-in: segments, md5 check, merge, download_state, pause and resume; the file downloader's ends. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    @Test
    public void aGameDownloadsInCheckedSegmentsAndAppearsUnderMyGames() throws Exception {
        MainActivity main = MainScreen.start();
        // The name's grandparent is the row holding the download button.
        View row = (View) Screens.withText(main, "像素跳跳").getParent().getParent();
        row.findViewById(R.id.btn_download).performClick();
        // download_state 2 means installed. 1 means downloading.
        runUntil(() -> downloadState(main.getApplication(), 1001) == 2);
        File rom = new File(StarfishUtils.getRomPath(main, 1001));
        assertEquals(40960, rom.length()); // the two segments of 1001.json, merged
        // Segment files, named as the ROM path plus "_seg0" and so on, are removed after merging.
        assertFalse(new File(rom + "_seg0").exists());
        // The kept segment list is removed once the download completes.
        assertNull(segments(main.getApplication(), 1001));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_mine);
        // Switches to the my-games tab.
        runUntil(() -> titles(main).equals(asList("像素跳跳")));
    }

    @Test
    public void aSegmentFailingItsMd5IsReportedAndFetchedAgain() throws Exception {
        Application app = synced();
        // Only the first segment's md5 is replaced, so the data fetched for that segment no longer
        // matches it.
        String segs = segmentList().replaceFirst("\"md5\":\"[0-9a-f]+\"", "\"md5\":\"00000000000000000000000000000000\"");
        interrupted(app, 1001, segs);
        DownloadManager2 downloads = DownloadManager2.getInstance(app);
        // Restored from the download row written by interrupted().
        runUntil(() -> downloads.getGameCount() == 1); // the unfinished download restored
        List<Integer> errors = new CopyOnWriteArrayList<>();
        downloads.addListener((id, state, size, done, task, error) -> errors.add(error));
        downloads.download(1001);
        // Waits for an MD5 error and then for at least one later event, which shows the download
        // carried on after it.
        runUntil(() -> errors.contains(DownloadManager2.ERROR_MD5) && errors.lastIndexOf(DownloadManager2.ERROR_MD5) < errors.size() - 1);
        assertEquals(1, downloadState(app, 1001)); // not installed, segment 0 downloading again
        assertFalse(new File(StarfishUtils.getRomPath(app, 1001)).exists());
        // Cancelled so the retrying download does not run on into the next test.
        downloads.cancel(1001);
    }

    @Test
    public void aDownloadPausedUnderTheSpeedLimitResumesToTheEnd() throws Exception {
        Application app = synced();
        DownloadManager2 downloads = DownloadManager2.getInstance(app);
        List<Integer> states = new CopyOnWriteArrayList<>();
        downloads.addListener((id, state, size, done, task, error) -> {
            states.add(state);
            // Pauses only on the first start. The start that follows resuming is left to run.
            if (state == DownloadManager2.STATE_START_DOWNLOAD && !states.contains(DownloadManager2.STATE_PAUSE_DOWNLOAD)) {
                downloads.pause(id); // the user taps 暂停 while the 4 MB game comes in at about 5 MB/s
            }
        });
        downloads.download(1008);
        runUntil(() -> states.contains(DownloadManager2.STATE_PAUSE_DOWNLOAD));
        assertEquals(1, downloadState(app, 1008));
        // 4194304 = 4 × 1024 × 1024 bytes, the full size of game 1008.
        assertTrue(downloads.getDownloadedSize(1008) < 4194304);
        // A second download() resumes from the paused point.
        downloads.download(1008);
        runUntil(() -> downloadState(app, 1008) == 2);
        assertEquals(4194304, new File(StarfishUtils.getRomPath(app, 1008)).length());
    }

    @Test
    public void anN64GameIsUnzippedBesideItsRom() throws Exception {
        Application app = synced();
        DownloadManager2.getInstance(app).download(1007);
        runUntil(() -> downloadState(app, 1007) == 2);
        File zip = new File(StarfishUtils.getRomPath(app, 1007));
        // The zip is removed once unpacked, and rom.z64 is left beside it.
        assertFalse(zip.exists());
        assertEquals(32768, new File(zip.getParent(), "rom.z64").length());
    }

    @Test
    public void aFileWithoutALengthIsSavedAndOneCutShortIsReported() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { // 50 bytes, sent with no length (/open) or under a length of 100 (/cut)
            // For the JDK HttpServer, length 0 sends a chunked body with no Content-Length. A
            // length of 100 with 50 bytes written makes the body end short.
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/cut") ? 100 : 0);
            ex.getResponseBody().write(new byte[50]);
            ex.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // DownloadManager here, which is the lower-level file downloader, not
            // DownloadManager2.
            DownloadManager downloads = DownloadManager.getInstance(app);
            Map<Long, Object> ends = new ConcurrentHashMap<>();
            downloads.addListener(new DownloadManager.DownloadListener() {
                public void onProgress(long token, long total, long current) {}
                public void onStatusChanged(long token, DownloadManager.Status status) {
                    // Only FINISH counts as an end. Other statuses are ignored.
                    if (status == DownloadManager.Status.FINISH) ends.put(token, status);
                }
                public void onError(long token, DownloadManager.ErrorType type) { ends.put(token, type); }
            });
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            File open = new File(app.getCacheDir(), "open");
            long whole = downloads.addTask(url + "/open", open.getPath(), null, null);
            long cut = downloads.addTask(url + "/cut", new File(app.getCacheDir(), "cut").getPath(), null, null);
            // One end per task, keyed by the token addTask returned.
            runUntil(() -> ends.size() == 2);
            assertEquals(DownloadManager.Status.FINISH, ends.get(whole));
            assertEquals(50, open.length());
            assertEquals(DownloadManager.ErrorType.NETWORK, ends.get(cut));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
