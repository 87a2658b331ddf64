/*
 * Assembles a report payload. The first constructor to run builds the shared DeviceInfo while
 * holding the class lock. Each instance also records the network type and channel. fillReport
 * writes device data into a fresh JSON object, adds the channel and network type, and attaches the
 * result to the event.
 */
package mta;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.callback.SdkSettings;

import org.json.JSONObject;

import app.exif.JsonUtils;

public final class ReportBuilder {

	public static DeviceInfo deviceInfo = null;

	public static final Logger2 logger = DeviceCache.getLogger();

	public static final JSONObject extras = new JSONObject();

	public Integer networkType = null;

	public String channel = null;

	public ReportBuilder(Context context) {
		try {
			synchronized (ReportBuilder.class) {
				// Only the first caller creates the DeviceInfo. Later calls reuse it even if they
				// pass a different context.
				if (deviceInfo == null) {
					deviceInfo = new DeviceInfo(context.getApplicationContext());
				}
			}

			Context c = context.getApplicationContext();
			Integer netType = null;
			try {
				TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					// networkType stays null when there is no telephony service or the call
					// throws, and in that case "tn" is left out.
					netType = tm.getNetworkType();
				}
			} catch (Throwable e) {
			}
			this.networkType = netType;
			this.channel = SdkSettings.getInstance(context).channel;
		} catch (Throwable e2) {
			// Constructor failures are only logged, so the fields may keep their null defaults.
			logger.logThrowableIfEnabled(e2);
		}
	}

	public final void fillReport(JSONObject event, Thread t) {
		JSONObject errkv = new JSONObject();
		try {
			if (deviceInfo != null) {
				deviceInfo.fillJson(errkv, t);
			}

			JsonUtils.putString(errkv, "cn", this.channel);

			if (this.networkType != null) {
				errkv.put("tn", this.networkType);
			}

			// Events carry the object itself, errors carry its string form
			Object value = errkv;
			String key = "ev";
			if (t != null) {
				key = "errkv";
				value = errkv.toString();
			}

			event.put(key, value);
			// The shared extras object is attached under "eva" only when it has at least one key.
			if (extras != null && extras.length() > 0) {
				event.put("eva", extras);
			}
		} catch (Throwable e) {
			logger.logThrowableIfEnabled(e);
		}
	}

}
