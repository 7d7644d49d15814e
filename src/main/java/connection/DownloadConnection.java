package connection;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileDownloader 1.7.7 的任务没有 setSpeedLimit: 限速 ("字节每秒,可超前字节") 以请求头 SPEED_LIMIT 随任务交给下载连接,
 * 连接不发送此头, 而在读取数据时执行限速. Starfish.onCreate 以 connectionCreator 和 connectionCountAdapter 安装 DownloadConnection.Creator.
 */
public class DownloadConnection extends FileDownloadUrlConnection {
    public static final String SPEED_LIMIT = "X-Starfish-Speed-Limit" ;
    private int rate ;
    private int burst ;

    public DownloadConnection(String url) throws IOException {
        super(url) ;
    }

    @Override
    public void addHeader(String name, String value) {
        if (!SPEED_LIMIT.equals(name)) {
            super.addHeader(name, value) ;
            return ;
        }
        String[] limit = value.split(",") ;
        rate = Integer.parseInt(limit[0]) ;
        burst = Integer.parseInt(limit[1]) ;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (0 >= rate)
            return super.getInputStream() ;
        final long start = System.currentTimeMillis() ;
        return new FilterInputStream(super.getInputStream()) {
            private long total ;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len) ;
                total += Math.max(n, 0) ;
                long wait = (total - burst) * 1000 / rate - (System.currentTimeMillis() - start) ;
                try {
                    if (wait > 0)
                        Thread.sleep(wait) ;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt() ;
                }
                return n ;
            }
        } ;
    }

    public static class Creator implements FileDownloadHelper.ConnectionCreator, FileDownloadHelper.ConnectionCountAdapter {
        @Override
        public FileDownloadConnection create(String url) throws IOException {
            return new DownloadConnection(url) ;
        }

        /**
         * 每个任务一个连接, 连接的限速即任务的限速
         */
        @Override
        public int determineConnectionCount(int downloadId, String url, String path, long totalLength) {
            return 1 ;
        }
    }
}
