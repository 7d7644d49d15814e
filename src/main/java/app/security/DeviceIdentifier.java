/*
 * Returns the device's IMEI or IMSI from TelephonyManager. It falls back to a random id when the
 * context or manager is null, the value is null or empty, or the lookup throws.
 */
package app.security;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.Random;

public abstract class DeviceIdentifier {
  // Fallback id packed from seconds, nano time and two random ints
  public static final String generateRandomId() {
    int t = (int) (System.currentTimeMillis() / 1000);
    // The cast keeps only the low 32 bits of nanoTime.
    int systemNs = (int) System.nanoTime();
    int i = new Random().nextInt();
    int j = new Random().nextInt();
    byte[] time = ByteUtils.toBigEndianBytes(t);
    byte[] counter = ByteUtils.toBigEndianBytes(systemNs);
    byte[] in_random1 = ByteUtils.toBigEndianBytes(i);
    byte[] in_random2 = ByteUtils.toBigEndianBytes(j);
    byte[] data = new byte[16];
    System.arraycopy(time, 0, data, 0, 4);
    System.arraycopy(counter, 0, data, 4, 4);
    System.arraycopy(in_random1, 0, data, 8, 4);
    System.arraycopy(in_random2, 0, data, 12, 4);
    // 16 bytes encode to 24 Base64 characters, two of them '=' padding; NO_WRAP only omits the
    // trailing newline.
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }

  public static String getImei(Context context) {
    String tac = null;
    try {
      if (context != null) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          tac = telephonyManager.getDeviceId();
        }
      }
    } catch (Exception e) {
    }
    // The fallback is generated afresh on each call, so repeated failing calls return different
    // ids.
    return StringUtils.isNullOrEmpty(tac) ? generateRandomId() : tac;
  }

  public static String getImsi(Context context) {
    String imsi = null;
    try {
      if (context != null) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          imsi = telephonyManager.getSubscriberId();
        }
      }
    } catch (Exception e) {
    }
    return StringUtils.isNullOrEmpty(imsi) ? generateRandomId() : imsi;
  }
}
