/*
 * Loads images into views through one lazily built Picasso instance and blurs bitmaps with a stack
 * blur. URL loads first try the disk cache only and, if that fails, repeat the request with
 * network access allowed; loadImageWithCallback does this for an ImageView, createBitmapObservable
 * for an RxJava stream that emits the bitmap or null. Requests from loadImageWithCallback carry a
 * shared tag, which ScrollPauseListener pauses while a RecyclerView is dragged and resumes when
 * scrolling settles or stops. getImageLoader must run before the scroll listener is used, since it
 * creates both the loader and the listener.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalbevo.starfish.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.NetworkPolicy;
import rx.Subscriber;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public abstract class ImageHelper {

    /**
     * Tag on every request made by loadImageWithCallback; pausing and resuming it affects only
     * those, not loadFile or createBitmapObservable.
     */
    private static final Object requestTag = new Object();
    /**
     * Built once by getImageLoader and reused by every load; ScrollPauseListener reads it
     * directly.
     */
    private static Picasso imageLoader;
    private static ScrollPauseListener scrollPauseListener;
    // Picasso holds a Target weakly: those still loading are kept here until they are called
    private static final Set<Target> loadingTargets = new HashSet<>();

    /**
     * Blurs at full size with radius 16 and returns a new mutable bitmap; the input's pixels are
     * only read.
     */
    public static Bitmap blur(Bitmap sentBitmap) {
        return blurWithRadius(sentBitmap, 1, 16);
    }

    public static void loadFile(Context context, File file, ImageView view) {
        // Skips the memory cache for reading and writing, so a changed file at the same path is
        // decoded afresh; a failure shows the placeholder.
        getImageLoader(context)
                .load(file)
                .error(R.drawable.placeholder)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .noFade()
                .into(view);
    }

    public static void enableScrollPause(RecyclerView recyclerView) {
        // Called for its side effect: scrollPauseListener is created together with the loader, and
        // without this call a null listener would be registered.
        getImageLoader(recyclerView.getContext());
        recyclerView.addOnScrollListener(ImageHelper.scrollPauseListener);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        loadImageWithCallback(context, url, view, null);
    }

    public static void loadImageWithCallback(Context context, String url, ImageView view, Callback callback) {
        // An empty URL or the literal "none" shows the placeholder and reports onError without
        // making any request.
        if (TextUtils.isEmpty(url) || TextUtils.equals("none", url)) {
            view.setImageResource(R.drawable.placeholder);
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // Try the local cache first, fall back to the network on failure.
        final String fullPath = StarfishUtils.getImageUrl(url);
        getImageLoader(context)
                .load(fullPath)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .tag(ImageHelper.requestTag)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError() {
                        // The offline attempt failed, so the same request runs again with the
                        // default network policy and the caller's callback passed straight
                        // through; the callback therefore hears one result, from the last attempt.
                        ImageHelper.getImageLoader(context)
                                .load(fullPath)
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .tag(ImageHelper.requestTag)
                                .into(view, callback);
                    }
                });
    }

    // Stack blur: a horizontal pass over the rows followed by a vertical pass over the columns.
    public static Bitmap blurWithRadius(Bitmap original, float scale, int radius) {
        // scale resizes before blurring: 0.5 on a 200x100 image gives 100x50. The copy makes the
        // pixels writable for setPixels at the end.
        int width = Math.round(original.getWidth() * scale);
        int height = Math.round(original.getHeight() * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(original, width, height, false);
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        int radiusInt = radius;

        // A radius below 1 gives null, after the scaling and copy have already been done.
        if (radiusInt < 1) {
            return (null);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int maxX = w - 1;
        int maxY = h - 1;

        // Window width in pixels: 33 for radius 16.
        int div = radiusInt + radiusInt + 1;

        int r[] = new int[w * h];
        int g[] = new int[w * h];
        int b[] = new int[w * h];
        int rSum, gSum, bSum, x, y, i, p, yp, yi, yw;
        int vmin[] = new int[Math.max(w, h)];

        // divSum becomes (radius+1) squared, the total of the triangular weights radius+1-|i| over
        // the window; for radius 16 that is 17*17 = 289. dv turns a weighted channel sum into its
        // average by integer division, and since a sum is at most 255*289, the 256*289 entries
        // cover every case.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        int dv[] = new int[256 * divSum];
        for (i = 0; i < 256 * divSum; i++) {
            dv[i] = (i / divSum);
        }

        yi = 0;
        yw = 0;

        // Ring buffer of the RGB values in the current window; stackPointer marks the centre and
        // moves one slot per output pixel.
        int[][] stack = new int[div][3];
        int stackPointer;
        int stackStart;
        int[] sir;
        int rbs;
        int r1 = radiusInt + 1;
        int rOutSum;
        int gOutSum;
        int bOutSum;
        int rInSum;
        int gInSum;
        int bInSum;

        // Horizontal pass: for each row, build the window around x = 0 with edge pixels repeated,
        // then slide it right one pixel at a time.
        for (y = 0; y < h; y++) {
            rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;
            for (i = -radiusInt; i <= radiusInt; i++) {
                // Indexes before the row start or past its end are clamped to the first or last
                // pixel, so with radius 16 the first pixel fills 17 slots.
                p = pix[yi + Math.min(maxX, Math.max(i, 0))];
                sir = stack[i + radiusInt];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rSum += sir[0] * rbs;
                gSum += sir[1] * rbs;
                bSum += sir[2] * rbs;
                // Pixels right of the centre go into the in-sums, the centre and those left of it
                // into the out-sums; each step the weighted sum loses the out-sum and gains the
                // in-sum, which shifts every weight by one.
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
            }
            stackPointer = radiusInt;

            for (x = 0; x < w; x++) {

                // The weighted sums give this pixel's output; alpha is dropped here and restored
                // from the source in the vertical pass.
                r[yi] = dv[rSum];
                g[yi] = dv[gSum];
                b[yi] = dv[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                // stackStart is the oldest entry, radius slots behind the centre; its values leave
                // the window and its slot takes the incoming pixel.
                stackStart = stackPointer - radiusInt + div;
                sir = stack[stackStart % div];

                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];

                // Right-edge indexes are computed on the first row only and reused, since every
                // row has the same width; x + radius + 1 is clamped to the last column.
                if (y == 0) {
                    vmin[x] = Math.min(x + radiusInt + 1, maxX);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                // After advancing, the new centre belongs to the left half, so its values move
                // from the in-sums to the out-sums.
                stackPointer = (stackPointer + 1) % div;
                sir = stack[(stackPointer) % div];

                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];

                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];

                yi++;
            }
            yw += w;
        }
        // Vertical pass: the same sliding window runs down each column over the r, g, b results of
        // the horizontal pass.
        for (x = 0; x < w; x++) {
            rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;
            // yp starts radius rows above the top; Math.max clamps those rows to row 0.
            yp = -radiusInt * w;
            for (i = -radiusInt; i <= radiusInt; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radiusInt];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                rSum += r[yi] * rbs;
                gSum += g[yi] * rbs;
                bSum += b[yi] * rbs;

                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }

                // yp stops advancing once i reaches maxY, so a short image keeps sampling its last
                // row: with height 3 and radius 16, yp stays at 2*w.
                if (i < maxY) {
                    yp += w;
                }
            }
            yi = x;
            stackPointer = radiusInt;
            for (y = 0; y < h; y++) {
                // Keeps the source pixel's alpha and packs the averaged channels back into one
                // ARGB int.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                stackStart = stackPointer - radiusInt + div;
                sir = stack[stackStart % div];

                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];

                if (x == 0) {
                    // vmin now holds row offsets already multiplied by w; its max(w, h) size fits
                    // both passes.
                    vmin[y] = Math.min(y + r1, maxY) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];

                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];

                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];

                yi += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return (bitmap);
    }

    /**
     * Emits one item and then completes: the bitmap from the disk cache, else from the network,
     * else null when both fail. Items are observed on the main thread.
     */
    public static Observable createBitmapObservable(final Context context, final String url) {
        return Observable.create(
                new Observable.OnSubscribe() {
                    // Reached through call below; starts the offline load for each subscriber.
                    public void subscribe(final Subscriber emitter) {
                        String imagePath = StarfishUtils.getImageUrl(url);
                        getImageLoader(context)
                                .load(imagePath)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(final Bitmap loadedBitmap, final Picasso.LoadedFrom from) {
                                        // Drops the strong reference once the result has arrived.
                                        loadingTargets.remove(this);
                                        emitter.onNext(loadedBitmap);
                                        emitter.onCompleted();
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                        // The offline target is released before the network retry,
                                        // whose own target registers itself in onPrepareLoad.
                                        loadingTargets.remove(this);
                                        getImageLoader(context)
                                                .load(imagePath)
                                                .into(new Target() {
                                                    @Override
                                                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                                                        loadingTargets.add(this);
                                                    }

                                                    @Override
                                                    public void onBitmapLoaded(final Bitmap loadedBitmap, final Picasso.LoadedFrom from) {
                                                        loadingTargets.remove(this);
                                                        emitter.onNext(loadedBitmap);
                                                        emitter.onCompleted();
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(Drawable errorDrawable) {
                                                        loadingTargets.remove(this);
                                                        emitter.onNext(null);
                                                        emitter.onCompleted();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                                        // Runs before the load starts, so the target stays
                                        // referenced for the whole request.
                                        loadingTargets.add(this);
                                    }
                                });
                    }

                    @Override
                    public void call(Object o) {
                        subscribe((Subscriber) o);
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread());
    }

    private static Picasso getImageLoader(Context context) {
        // Double-checked locking builds the loader once: the outer check skips the lock after
        // setup, the inner one stops a second build when two threads race. The application context
        // keeps the singleton free of any activity, and downloads are cached in the app's cache
        // directory.
        if (ImageHelper.imageLoader == null) {
            synchronized (ImageHelper.class) {
                if (ImageHelper.imageLoader == null) {
                    Context newContext = context.getApplicationContext();
                    OkHttp3Downloader downloader = new OkHttp3Downloader(newContext.getCacheDir());
                    Picasso.Builder builder = new Picasso.Builder(newContext)
                            .downloader(downloader);
                    imageLoader = builder.build();
                    ImageHelper.scrollPauseListener = new ScrollPauseListener();
                }
            }
        }

        return imageLoader;
    }

    /**
     * Removes the listener added by enableScrollPause.
     */
    public static void disableScrollPause(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(ImageHelper.scrollPauseListener);
    }

    /**
     * Pauses tagged requests while the list is dragged, resumes them at once when scrolling stops,
     * and 500 ms after it starts settling.
     */
    static class ScrollPauseListener extends RecyclerView.OnScrollListener {
        private Runnable resumeTask = null;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Cancels a pending delayed resume, since the tag is resumed right away.
                    recyclerView.removeCallbacks(resumeTask);
                    imageLoader.resumeTag(ImageHelper.requestTag);
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    resumeTask = new Runnable() {
                        @Override
                        public void run() {
                            imageLoader.resumeTag(ImageHelper.requestTag);
                        }
                    };
                    recyclerView.postDelayed(resumeTask, 500);
                    break;

                // SCROLL_STATE_DRAGGING, the remaining state, lands here.
                default:
                    imageLoader.pauseTag(ImageHelper.requestTag);
                    break;
            }
        }
    }
}
