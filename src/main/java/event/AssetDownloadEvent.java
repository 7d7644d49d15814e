package event;

/**
 * Posted by ButtonAssetDownloadActivity while the button skin downloads ({@code true}) and when it
 * ends ({@code false}, with {@code failed} telling whether it went wrong). Screens that draw the skin
 * redraw when both flags are false.
 */
public class AssetDownloadEvent {

    private final boolean downloading;
    private final boolean failed;

    public AssetDownloadEvent(boolean downloading) {
        this(downloading, false);
    }

    public AssetDownloadEvent(boolean downloading, boolean failed) {
        this.downloading = downloading;
        this.failed = failed;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isFailed() {
        return failed;
    }
}
