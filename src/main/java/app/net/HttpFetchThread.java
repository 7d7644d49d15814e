/*
 * Performs one HTTP GET on its own thread and reports the outcome through the Handler kept in the
 * shared state object passed to the constructor. run builds the address from state.connection.url
 * and an optional query, sets timeouts and one request header, reads a 200 response body into
 * memory and sends it as message 1001. Other status codes send 1002, a malformed address sends
 * 1003 and other I/O failures send 1004.
 */
package app.net;

import android.os.Message;
import android.support.annotation._u6e0u6dfu6e3u6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HttpFetchThread extends Thread {
    public final DefaultShare state;
    /**
     * Slices [0], [1..12] and [13..45] are read with separate keys and together use all 46
     * entries.
     */
    private static final short[] encodedShorts = {2661, 1656, 1620, 1621, 1615, 1630, 1621, 1615, 1558, 1647, 1602, 1611, 1630,
            756, 741, 741, 761, 764, 758, 756, 737, 764, 762, 763, 698, 749, 696, 738, 738, 738, 696, 755, 762, 743,
            760, 696, 736, 743, 761, 752, 763, 758, 762, 753, 752, 753};

    @Override
    public final void run() {
        String url = this.state.connection.url;

        try {
            // buildQuery is called twice, so it must give the same result both times or the null
            // check and the appended query disagree.
            if (this.state.buildQuery() != null) {
                url = url + _u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedShorts, 0, 1, 2650) + this.state.buildQuery();
            }

            URL urlObject = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)urlObject.openConnection();
            // Waits up to 5 s to connect and 30 s between reads; a timeout surfaces as an
            // IOException and so as message 1004.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.setRequestProperty(StringDecoder.decryptShorts(encodedShorts, 1, 12, 1595), u6e6u6e0u6e2u6e5._ۡۦۢۢ(encodedShorts, 13, 33, 661));

            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream in = connection.getInputStream();
                // The 1 MiB buffer is reused for each read; the whole body collects in memory and
                // toString decodes it with the platform default charset.
                byte[] buffer = new byte[1048576];
                ByteArrayOutputStream resultOfRequest = new ByteArrayOutputStream();

                while(true) {
                    int length = in.read(buffer);
                    if (length == -1) {
                        in.close();
                        Message message = this.state.handler.obtainMessage();
                        message.what = 1001;
                        message.obj = resultOfRequest.toString();
                        this.state.handler.sendMessage(message);
                        break;
                    }

                    resultOfRequest.write(buffer, 0, length);
                }
            } else {
                this.state.handler.sendEmptyMessage(1002);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.state.handler.sendEmptyMessage(1003);
        } catch (IOException e) {
            e.printStackTrace();
            this.state.handler.sendEmptyMessage(1004);
        }

        int value = StringDecoder.getValue();
        if (value <= 0) {
            float parsed = Float.parseFloat(_u6e0u6dfu6e3u6df._۟ۡ۟۠ۢ("6G62iOUD"));
            System.out.println(parsed);
        }
    }

    public HttpFetchThread(DefaultShare state) {
        super();
        this.state = state;
        int value = ConstantDecoder.getValue();
        if (value <= 0) {
            double parsed = Double.parseDouble(ConstantDecoder.decode("2ZC"));
            System.out.println(parsed);
        }
    }

}
