/*
 * Reads the device's IMEI, IMSI and Wi-Fi MAC address once, keeps them in a single shared
 * instance, and offers static helpers for the network type, locale and a short device id. Both
 * identifiers are padded with zeros to 15 characters. The getters replace a missing value with 15
 * zeros, so callers never receive null or an empty id. Failures while reading are printed and
 * leave the field unset rather than throwing.
 */
package app.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备类信息，获取当前设备的IMEI,IMSI等信息
 */
@SuppressWarnings("deprecation")
public final class DeviceInfo {

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context.
	 */
	private static DeviceInfo deviceInfo;

	private String imei;

	private String imsi;

	public String macAddress;

	private DeviceInfo(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// If getDeviceId throws, the steps after it are skipped, so the IMSI and MAC address
			// stay unset.
			normalizeImei(tm.getDeviceId());
			imsi = tm.getSubscriberId();
			if (imsi != null) {
				// Pads with zeros, then cuts to 15 characters: "46001" becomes "460010000000000".
				imsi = (imsi + "000000000000000").substring(0, 15);
			}
			WifiManager wifiMan = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			macAddress = wifiMan.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so macAddress is never null or empty after
			// construction.
			if (TextUtils.isEmpty(macAddress)) {
				macAddress = "00:00:00:00:00:00";
			}
		}
	}

	public static NetworkType getNetworkType(final Context context) {
		final ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			final NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
			// Mobile networks map through their subtype. Wi-Fi maps to WIFI. No active network,
			// any other type, or an exception (including a null manager) gives NONE.
			if (activeNetInfo != null
					&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				return NetworkType.fromSubtype(activeNetInfo.getSubtype());
			else if (activeNetInfo != null
					&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return NetworkType.WIFI;
			else
				return NetworkType.NONE;
		} catch (Exception e) {
			return NetworkType.NONE;
		}
	}

	public static DeviceInfo getInstance(Context ctx) {
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo(ctx);
		}
		return deviceInfo;
	}

	public static String getLocale(final Context context) {
		if (context == null)
			return "";
		String locale = "";
		try {
			locale = context.getResources().getConfiguration().locale
					.toString();
		} catch (final Throwable e) {
		}
		return locale;
	}

	/**
	 * Replaces non-digits with '0' and pads/truncates to 15 characters.
	 */
	private void normalizeImei(String imei) {
		// Example: "35-12" becomes "35012", then is padded to "350120000000000". A null IMEI is
		// stored as null, and getImei later replaces it.
		if (imei != null) {
			final byte[] b = imei.getBytes();
			for (int i = 0; i < b.length; i++)
				if (b[i] < '0' || b[i] > '9')
					b[i] = '0';
			imei = new String(b) + "000000000000000";
			imei = imei.substring(0, 15);
		}
		this.imei = imei;
	}

	/**
	 * @return the first 8 characters of "IMEI|IMSI".
	 */
	public static String getShortId(final Context context) {
		final DeviceInfo info = DeviceInfo.getInstance(context);
		final StringBuilder sb = new StringBuilder();
		sb.append(info.getImei()).append("|");
		final String id = info.getImsi();
		sb.append(TextUtils.isEmpty(id) ? "000000000000000" : id);
		// The IMEI is always 15 characters, so these 8 characters come from the IMEI alone.
		return sb.toString().substring(0, 8);
	}

	public final String getImei() {
		// Stores the default back into the field, so later calls return the same string.
		if (TextUtils.isEmpty(imei))
			imei = "000000000000000";
		return imei;
	}

	public final String getImsi() {
		if (TextUtils.isEmpty(imsi)) {
			imsi = "000000000000000";
		}
		return imsi;
	}
}
