/*
 * Fetches an image on its own thread. run reads the URL from the shared ImageLoader request and
 * decodes the response body into a Bitmap. It stores the bitmap back on that same request and
 * signals the request's handler with message 1. Calling start(), rather than run(), keeps the
 * network work off the caller's thread.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class ImageDownloader extends Thread  {

    public final ImageLoader request;

    public ImageDownloader(ImageLoader imageLoader) {
        this.request = imageLoader;
        int num = _u6dfu6e1u6e4u6dfu6df._ۣ۟۠();
        if (num <= 0) {
            String str = u6e6u6e0u6e2u6e5._ۧۦۤ۟("MfOwT3fN7drwXssdxVNMw");
            int temp = Integer.parseInt(str);
            System.out.println(temp);
        }
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        try {
            String url = request.url;
            try {
                URL aURL = new URL(url);
                // For a non-HTTP URL, the cast throws ClassCastException. The inner catch turns
                // this into a printed trace and a null bitmap.
                URLConnection conn = (HttpURLConnection) aURL.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, which ends the same way as
                // a failed download.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();                
            } catch (Exception ex){
               ex.printStackTrace();
            }
            // On any failure nothing is written and no message is sent, so the handler only ever
            // hears about successful loads.
            if (bitmap != null) {
                request.bitmap = bitmap;
                // The outer catch also swallows exceptions from these two lines, for example a
                // null handler.
                request.handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
