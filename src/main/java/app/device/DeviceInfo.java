/*
 * Lazily builds one shared record holding a device id and a serial, read from DeviceIdStore using
 * the telephony IMSI and IMEI. If no serial is found, one is made from the clock, and both values
 * are then saved back through the store.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppContextHolder;
import app.pay.TelephonyInfo;

public final class DeviceInfo {
	private static DeviceInfo instance;
	public String deviceId;
	public String serial;

	/**
	 * 取单例实例
	 */
	public synchronized static DeviceInfo getInstance() {
		// The class-level lock lets only the first caller build, read and save; later callers get
		// the same instance.
		if (instance == null) {
			instance = new DeviceInfo();
			Context applicationContext = AppContextHolder.getInstance().context;
			DeviceIdStore store = new DeviceIdStore(applicationContext);
			String imsi = TelephonyInfo.getInstance(applicationContext).getImsi();
			String imei = TelephonyInfo.getInstance(applicationContext).getImei();
			instance.deviceId = store.readDeviceId(imsi, imei);
			instance.serial = store.readSerial(imsi, imei);

			// serial为空时，用当前时间的十六进制后10位生成
			if (TextUtils.isEmpty(instance.serial)) {
				// For example, millis 1700000000000 gives hex "18bcfe56800" (11 chars), which is
				// cut to its last 10, "8bcfe56800".
				instance.serial = Long.toHexString(System.currentTimeMillis());
				if (instance.serial.length() > 10) {
					instance.serial = instance.serial.substring(instance.serial.length() - 10);
				}
			}
			store.saveDeviceIds(imsi, imei, instance.deviceId, instance.serial);
		}

		return instance;
	}

	private DeviceInfo() {
	}
}
