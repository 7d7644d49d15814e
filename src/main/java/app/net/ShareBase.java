/*
 * Base for share requests that holds a ShareSession, a result callback and a Handler which turns
 * numbered messages into callback calls. Code 1001 carries the response String, and 1005 carries a
 * Bundle of progress counts. Codes 1002, 1003, 1004 and 1008 become failures, each with a decoded
 * message and its own exception type. Responses and errors are written to the Android log through
 * logChunked and logError, which wrap the text in decoded prefixes and suffixes. buildQuery reads
 * the same session's params map to produce a URL-encoded query string.
 */
package app.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ShortStrings;
import android.support.annotation.TextDecoder;
import android.support.v7.widget_Fate.CodecUtil;
import android.util.Log;

import app.session.ResponseCallback;
import app.session.ShareSession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ShareBase {
    /**
     * Packed text for the log wrappers, the log tags and the query separators; each use decodes
     * one slice by offset, count and key, so the slices must stay aligned with those call
     * arguments.
     */
    private static final short[] stringTable = {2885, 2836, 2836, 2836, 2836, 2836, 2836, 2836, 2841, 2841, 2925, 2897, 2908,
            2841, 2931, 2890, 2902, 2903, 2841, 2890, 2893, 2904, 2891, 2893, 2841, 2841, 2836, 2836, 2836, 2836, 2836,
            2836, 2836, 2885, 2867, 2867, 2864, 1959, 1959, 2001, 1920, 1920, 1920, 1920, 1920, 1920, 1920, 1933, 1933,
            2041, 1989, 1992, 1933, 2023, 2014, 1986, 1987, 1933, 1992, 1987, 1993, 1933, 1933, 1920, 1920, 1920, 1920,
            1920, 1920, 1920, 2001, 1101, 1137, 1137, 1141, 1111, 1120, 1140, 1136, 1120, 1142, 1137, 1120, 1143, 274,
            8570, 8570, 8570, 8570, 8570, 8570, 8570, 8570, 8570, 8570, 8570, 8570, 334, 334, 314, 262, 267, 334, 267,
            284, 284, 257, 284, 334, 259, 285, 265, 334, 334, 8570, 8570, 8570, 8570, 8570, 8570, 8570, 8570, 8570,
            8570, 8570, 8570, 274, 356, 356, 359, 1473, 1473, 1463, 9695, 9695, 9695, 9695, 9695, 9695, 9695, 9695,
            9695, 9695, 9695, 9695, 1515, 1515, 1439, 1443, 1454, 1515, 1454, 1465, 1465, 1444, 1465, 1515, 1446, 1464,
            1452, 1515, 1515, 9695, 9695, 9695, 9695, 9695, 9695, 9695, 9695, 9695, 9695, 9695, 9695, 1463, 2731, 2711,
            2711, 2707, 2737, 2694, 2706, 2710, 2694, 2704, 2711, 2694, 2705, 2561, 1309, 1308, 1294, 1381, 1392, 1005};
    public ResponseCallback callback;
    /**
     * Created by a field initializer, before any constructor body runs, so it is bound to the
     * looper of the thread that builds the object.
     */
    public MessageDispatcher handler = new MessageDispatcher();
    public ShareSession connection;

    public ShareBase() {
        int value = CodecUtil.guardValue();
        if (value <= 0) {
            Integer integer = Integer.decode(TextCodec.decodeText("EmhWYuOUf"));
            System.out.println(integer);
        }
    }

    /**
     * Maps message codes to callback calls; callback and connection are read at dispatch time, so
     * they must be set before any message arrives.
     */
    public final class MessageDispatcher extends Handler {
        /**
         * Holds the error texts and Bundle keys that handleMessage decodes by slice; offsets such
         * as 73 with count 15 must match the table's layout.
         */
        private final short[] encodedTable = {2251, 2250, 2243, 2284, 2281, 2272, 2198, 2192, 2182, 2182, 2176, 2176, 2177, 285, 273, 272,
            266, 283, 272, 266, 306, 283, 272, 281, 266, 278, 2035, 2021, 2018, 1984, 2018, 2047, 2039, 2018, 2037, 2019, 2019, 1655, 1655, 1655, 1655, 2446,
            2440, 2434, 2495, 2468, 2466, 2487, 2483, 2478, 2472, 2473, 2846, 2866, 2879, 2869, 2876, 2849, 2878, 2870, 2871, 2822, 2817, 2847, 2838, 2859,
            2864, 2870, 2851, 2855, 2874, 2876, 2877, 1076, 1026, 1045, 1041, 1026, 1045, 1058, 1055, 1028, 1026, 1047, 1043, 1038, 1032, 1033
        };

        {
            int value = ShortStrings.guardValue();
            if (value <= 0) {
                Float f = Float.decode(TextDecoder.decodeText("L5iTxNL7m8jKcYdkr9oEWlOhtGm"));
                System.out.println(f);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            // Codes not listed here are ignored without logging or calling back.
            switch (msg.what) {
                // Each error case logs the same text it passes to onFailure; the exception type
                // (plain, MalformedURLException, IOException) is what lets the callback tell the
                // cases apart.
                case 1002: {
                    String error = ShortStrings.decodeShorts(encodedTable, 73, 15, 1127);
                    logError(error);
                    callback.onFailure(new Exception(error));
                    break;
                }
                case 1003: {
                    String error = TextDecoder.decodeShorts(encodedTable, 52, 21, 2899);
                    logError(error);
                    callback.onFailure(new MalformedURLException(error));
                    break;
                }
                case 1004: {
                    String error = ShortStrings.decodeShorts(encodedTable, 41, 11, 2503);
                    logError(error);
                    callback.onFailure(new IOException(error));
                    break;
                }
                case 1008: {
                    String error = TextCodec.decodeShorts(encodedTable, 0, 6, 2181);
                    logError(error);
                    callback.onFailure(new Exception(error));
                    break;
                }
                case 1001:
                    // The cast assumes the sender put a String in obj; any other type throws
                    // ClassCastException here before the callback runs.
                    String response = (String)msg.obj;
                    logChunked(ShareBase.this, response);
                    // The getClass calls have no effect of their own; they only throw
                    // NullPointerException when the reference is null.
                    connection.getClass();
                    callback.onResult(response);
                    callback.getClass();
                    break;
                case 1005:
                    // Progress is only printed to standard output, never passed to the callback;
                    // both longs default to 0 if their keys are missing from the Bundle.
                    Bundle data = (Bundle)msg.obj;
                    long current = data.getLong(ShortStrings.decodeShorts(encodedTable, 13, 13, 382));
                    long total = data.getLong(CodecUtil.decodeShorts(encodedTable, 26, 11, 1936));
                    callback.getClass();
                    System.out.println(current + CodecUtil.decodeShorts(encodedTable, 37, 4, 1626) + total);
                    break;
                case 1006:
                    // After reporting a fixed decoded result, control falls into case 1007, which
                    // just checks callback and stops.
                    callback.onResult(CodecUtil.decodeShorts(encodedTable, 6, 7, 2277));
                    // falls through
                case 1007:
                    callback.getClass();
                    break;
            }
        }
    }

    /**
     * Logs at info level; message.toString() throws NullPointerException for a null response, so a
     * null obj on code 1001 never reaches onResult.
     */
    public static void logChunked(ShareBase p, String message) {
        p.getClass();
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(TextCodec.decodeShorts(stringTable, 0, 37, 2873));
        localStringBuilder.append(message.toString());
        localStringBuilder.append(TextCodec.decodeShorts(stringTable, 37, 34, 1965));
        String text = localStringBuilder.toString();
        Log.i(TextCodec.decodeShorts(stringTable, 71, 13, 1029), text);
    }

    /**
     * Logs at error level, with the message placed between a decoded prefix and suffix.
     */
    public static void logError(String errorMsg) {
        String text = ShortStrings.decodeShorts(stringTable, 84, 46, 366) + errorMsg
                + CodecUtil.decodeShorts(stringTable, 130, 45, 1483);
        Log.e(TextCodec.decodeShorts(stringTable, 175, 13, 2787), text);
        int value = TextCodec.guardValue();
        if (value <= 0) {
            Long l = Long.decode(CodecUtil.decodeText("1c"));
            System.out.println(l);
        }
    }

    // Joins the session parameters into a URL-encoded query string
    public final String buildQuery() {
        HashMap params = connection.params;
        if (params != null) {
            int length = params.size();
            if (length != 0) {
                Iterator i = connection.params.entrySet().iterator();
                StringBuilder r = new StringBuilder();
                while (true) {
                    boolean hasNext = i.hasNext();
                    // The delimiter is decoded on every pass, including the last one, where it is
                    // needed to find the trailing copy.
                    String delimiter = CodecUtil.decodeShorts(stringTable, 188, 1, 2599);
                    if (!hasNext) {
                        // Cuts at the last delimiter so the trailing one added after the final
                        // pair is dropped. For example, with two entries the builder holds key,
                        // separator, value, delimiter twice, and only the second delimiter is cut.
                        return r.substring(0, r.lastIndexOf(delimiter));
                    }
                    Map.Entry e = (Map.Entry) i.next();
                    // Concatenation turns a null value into the text "null" instead of failing.
                    String data = "" + e.getValue();
                    try {
                        data = URLEncoder.encode(data, CodecUtil.decodeShorts(stringTable, 189, 5, 1352));
                    } catch (UnsupportedEncodingException u) {
                        u.printStackTrace();
                    }
                    // Keys are cast to String and are not URL-encoded, and pair order follows
                    // HashMap iteration, not insertion.
                    r.append((String) e.getKey());
                    r.append(TextCodec.decodeShorts(stringTable, 194, 1, 976)).append(data).append(delimiter);
                }
            }
        }

        // Returned when params is null or empty, so callers must handle null rather than an empty
        // string.
        return null;

    }
}
