/*
 * Gathers device and app attributes once, in the constructor, and writes them under short keys
 * into a JSON object through fillJson. Values that are costly to read or do not change (display
 * metrics, root state, SD card, sensors, total memory, ROM, process name) are cached in static
 * DeviceCache fields, so later instances reuse them instead of probing again. Most probes catch
 * their own failures and leave their field null or at a fallback value. fillJson has two modes: a
 * null thread adds screen, Wi-Fi and sensor data, and a non-null thread adds the thread name, user
 * ids and free RAM/ROM. Both modes then add the same common fields.
 */
package mta;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.callback.EventStore;
import app.callback.SdkConfig;
import app.callback.SdkSettings;

import app.geo.GeoUtils;

import hardware.MarkerCoordinates;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.exif.JsonUtils;

public final class DeviceInfo {
	public String packageName = null; // apn应用名,客户端自己的包名
	public String launcherPackage = null; // lch启动器名
	public final String appVersion; // app version,客户端自己的版本号
	public final String channel; // 渠道名
	public final int sdkVersion = Build.VERSION.SDK_INT; // OS版本号
	public final String model = Build.MODEL; // 机型，客户端机型
	public final String manufacturer = Build.MANUFACTURER; // 手机制造商
	public final String operator; // 运营商信息
	public final String language = Locale.getDefault().getLanguage(); // 语言,客户端使用的语言
	/**
	 * Copied from the cached root check: 1 when GeoUtils.isRooted returned true, 0 otherwise.
	 * fillJson writes it under "jb" only when it is nonzero.
	 */
	public int jailbreakState = 0; // jailbreak情况
	public final String timeZone; // 系统所在区域,timeZone
	public final DisplayMetrics displayMetrics;// 分辨率信息
	public final String sdCard; // SD卡的存储空间信息
	/**
	 * Comma-separated sensor type ids. Stays null below API 14 or when the sensor list could not
	 * be read.
	 */
	public String sensors = null;
	/**
	 * JSON text with the CPU count "n", and optionally the name "na" and the max and min
	 * frequencies "fx" and "fn".
	 */
	public String cpuInfo = null;
	/**
	 * Formatted as "available/total" in decimal megabytes (bytes / 1,000,000). romInfo and sdCard
	 * use the same form.
	 */
	public String ramInfo = null;
	public String romInfo = null;
	public Context context = null;

	public DeviceInfo(Context context) {
		String launcher = null;
		Context appContext = context.getApplicationContext();
		this.context = appContext;

		// Metrics are read once per process into a shared object, and every instance references
		// that same object.
		if (DeviceCache.displayMetrics == null) {
			DeviceCache.displayMetrics = new DisplayMetrics();
			((WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(DeviceCache.displayMetrics);
		}
		displayMetrics = DeviceCache.displayMetrics;

		appVersion = DeviceCache.getAppVersion(appContext);
		if (SdkConfig.logger != null) {

		}

		// The channel is read while holding the SdkConfig class lock, so it is consistent with
		// code that sets it under the same lock.
		String configChannel;
		synchronized (SdkConfig.class) {
			configChannel = SdkConfig.channel;
		}
		channel = configChannel;
		operator = DeviceCache.getOperator(appContext);
		timeZone = TimeZone.getDefault().getID();

		// root 状态只计算一次并缓存
		int rootState = DeviceCache.rootState;
		// -1 means the check has not run yet. The cache is set to 0 before calling isRooted, so if
		// that call throws, 0 stays cached and the check is not retried.
		if (rootState == -1) {
			DeviceCache.rootState = 0;
			try {
				if (GeoUtils.isRooted()) {
					DeviceCache.rootState = 1;
				}
			} catch (Throwable e) {
				DeviceCache.logger.logThrowableIfEnabled(e);
			}
			rootState = DeviceCache.rootState;
		}
		jailbreakState = rootState;

		// sd card: 可用/总量 (MB)
		Context ctx = this.context;
		String sd;
		// Only a successful read is cached. When the read yields null (no permission, not mounted,
		// or an error), it is attempted again by the next instance.
		if (DeviceCache.isNotEmpty(DeviceCache.sdCardInfo)) {
			sd = DeviceCache.sdCardInfo;
		} else {
			try {
				if (JsonUtils.hasPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE")) {
					String state = Environment.getExternalStorageState();
					if (state != null && state.equals("mounted")) {
						String path = Environment.getExternalStorageDirectory().getPath();
						if (path != null) {
							StatFs fs = new StatFs(path);
							// The long cast is applied before multiplying so the int block values
							// cannot overflow. Example: 2,000,000 blocks of 4096 bytes =
							// 8,192,000,000 bytes → 8192 MB, which could give "3000/8192".
							long totalSd = (long) fs.getBlockCount() * fs.getBlockSize() / 1000000L;
							sd = String.valueOf((long) fs.getAvailableBlocks() * fs.getBlockSize() / 1000000L) + "/"
									+ String.valueOf(totalSd);
							DeviceCache.sdCardInfo = sd;
						} else {
							sd = null;
						}
					} else {
						sd = null;
					}
				} else {
					DeviceCache.logger.warn("can not get the permission of android.permission.WRITE_EXTERNAL_STORAGE");
					sd = null;
				}
			} catch (Throwable e) {
				DeviceCache.logger.logThrowableIfEnabled(e);
				sd = null;
			}
		}
		sdCard = sd;

		packageName = this.context.getPackageName();

		// sensor config:
		if (sdkVersion >= 14) {
			Context sensorContext = this.context;
			if (!DeviceCache.isNotEmpty(DeviceCache.sensors)) {
				try {
					SensorManager sm = (SensorManager) sensorContext.getSystemService(Context.SENSOR_SERVICE);
					if (sm != null) {
						List<Sensor> sensorList = sm.getSensorList(Sensor.TYPE_ALL);
						if (sensorList != null) {
							StringBuilder builder = new StringBuilder(sensorList.size() * 10);
							for (int i = 0; i < sensorList.size(); i++) {
								builder.append(sensorList.get(i).getType());
								if (i != sensorList.size() - 1) {
									builder.append(",");
								}
							}
							// For example, sensor types 1, 4 and 2 produce "1,4,2". Nothing is
							// cached when the manager or its list is null, so the next instance
							// tries again.
							DeviceCache.sensors = builder.toString();
						}
					}
				} catch (Throwable e) {
					DeviceCache.logger.logThrowableIfEnabled(e);
				}
			}
			this.sensors = DeviceCache.sensors;
		}

		// cpu freq:
		JSONObject cpuJson = new JSONObject();
		try {
			int cpuCount;
			try {
				// Counts the entries accepted by CpuDirFilter. If listFiles returns null or
				// throws, the exception is caught and the count falls back to 1.
				cpuCount = new File("/sys/devices/system/cpu/")
						.listFiles(new CpuDirFilter()).length;
			} catch (Exception e) {
				e.printStackTrace();
				cpuCount = 1;
			}
			cpuJson.put("n", cpuCount);

			String name = MarkerCoordinates.getCpuName();
			if ((name != null) && (name.length() > 0)) {
				cpuJson.put("na", name);
			}
			int maxFreq = MarkerCoordinates.getMaxFrequency();
			if (maxFreq > 0) {
				// Integer division by 1,000,000. Values of zero or below are left out of the JSON,
				// as is the case for the min frequency.
				cpuJson.put("fx", maxFreq / 1000000);
			}
			int minFreq = MarkerCoordinates.getMinFrequency();
			if (minFreq > 0) {
				cpuJson.put("fn", minFreq / 1000000);
			}
		} catch (Throwable e) {
			Log.w("MtaSDK", "get cpu error", e);
		}
		this.cpuInfo = cpuJson.toString();

		// ram MB
		String ram;
		try {
			ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			long avaiRam = mi.availMem / 1000000L;

			// A total of 0 or less means it is not cached yet. Total memory is read only once per
			// process.
			long totalMem = DeviceCache.totalMemory;
			if (totalMem <= 0L) {
				try {
					FileReader fileReader = new FileReader("/proc/meminfo");
					BufferedReader reader = new BufferedReader(fileReader, 8192);
					// The second whitespace-separated token of the first /proc/meminfo line,
					// multiplied by 1024. Example: "MemTotal: 3891212 kB" → 3,984,601,088 bytes →
					// 3984 MB.
					totalMem = Integer.valueOf(reader.readLine().split("\\s+")[1]).intValue() * 1024L;
					try {
						reader.close();
					} catch (Exception e) {
					}
				} catch (Exception e) {
					// On any read or parse failure the total is stored as 1. It is therefore
					// cached and not retried, and totalRam comes out as 0 MB.
					totalMem = 1L;
				}
				DeviceCache.totalMemory = totalMem;
			}
			long totalRam = totalMem / 1000000L;

			ram = String.valueOf(avaiRam) + "/"
					+ String.valueOf(totalRam);

		} catch (Throwable e) {
			e.printStackTrace();
			ram = null;
		}
		this.ramInfo = ram;

		// rom MB
		String rom;
		if (DeviceCache.isNotEmpty(DeviceCache.romInfo)) {
			rom = DeviceCache.romInfo;
		} else {
			// ROM means the data partition, "available/total" in MB, computed once and then served
			// from the cache. This block has no try, so a StatFs exception here is not caught.
			File dataDirectory = Environment.getDataDirectory();
			StatFs fs = new StatFs(dataDirectory.getPath());
			long blockSize = fs.getBlockSize();
			long totalRom = fs.getBlockCount() * blockSize / 1000000L;
			File dataDirectory1 = Environment.getDataDirectory();
			StatFs fs1 = new StatFs(dataDirectory1.getPath());
			rom = String.valueOf((long) fs1.getBlockSize() * fs1.getAvailableBlocks() / 1000000L) + "/"
					+ String.valueOf(totalRom);
			DeviceCache.romInfo = rom;
		}
		this.romInfo = rom;

		Context homeContext = this.context;
		if (homeContext != null) {
			// Resolves the default home activity. No result, or one in the "android" package, is
			// not reported, so launcherPackage stays null.
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			ResolveInfo resolveInfo = homeContext.getPackageManager().resolveActivity(intent, 0);
			ActivityInfo activityInfo = resolveInfo == null ? null : resolveInfo.activityInfo;
			if ((activityInfo != null) && !activityInfo.packageName.equals("android")) {
				launcher = resolveInfo.activityInfo.packageName;
			}
		}
		this.launcherPackage = launcher;
	}

	/**
	 * 数据的map 的fill
	 * 
	 * @param device 目标JSON
	 * @param t 线程,为空时填充事件字段
	 */
	public final void fillJson(JSONObject device, Thread t) throws JSONException {
		String ram = this.ramInfo;

		String rom = this.romInfo;

		Context context = this.context;

		// A null thread selects the event payload: screen, Wi-Fi and sensors. A thread selects the
		// error payload: thread name, ids and free memory.
		if (t == null) {
			DisplayMetrics dm = this.displayMetrics;
			if (dm != null) {
				// Screen size is sent as "width*height" in pixels, and dpi as "xdpi*ydpi".
				device.put("sr", dm.widthPixels + "*" + dm.heightPixels);
				device.put("dpi", dm.xdpi + "*" + dm.ydpi);
			}

			SdkSettings setting = SdkSettings.getInstance(context);
			// Wi-Fi data is added only when the settings report mode is 1. It also needs the
			// ACCESS_WIFI_STATE permission.
			if (setting.wifiReportMode == 1) {
				JSONObject wifi = new JSONObject();
				String bssid = null;
				try {
					WifiInfo info = null;
					if (JsonUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
						WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
								.getSystemService(Context.WIFI_SERVICE);
						if (wifiMgr != null) {
							info = wifiMgr.getConnectionInfo();
						}
					}
					if (info != null) {
						bssid = info.getBSSID();
					}
				} catch (Throwable ex1) {
					Log.e("MtaSDK", "encode error", ex1);
				}

				JsonUtils.putString(wifi, "bs", bssid);

				String ssid = null;
				try {
					WifiInfo info = null;
					if (JsonUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
						WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
								.getSystemService(Context.WIFI_SERVICE);
						if (wifiMgr != null) {
							info = wifiMgr.getConnectionInfo();
						}
					}
					if (info != null) {
						ssid = info.getSSID();
					}
				} catch (Throwable ex1) {
					Log.e("MtaSDK", "encode error", ex1);
				}
				JsonUtils.putString(wifi, "ss", ssid);

				// "wf" is written only if at least one of "bs" or "ss" was actually stored in the
				// nested object.
				if (wifi.length() > 0) {
					JsonUtils.putString(device, "wf", wifi.toString());
				}
			}

			JsonUtils.putString(device, "sen", this.sensors);
		} else {
			JsonUtils.putString(device, "thn", t.getName());
			String ac = SdkConfig.qqAccount;

			// A value saved in preferences takes priority, and SdkConfig.qqAccount is the default
			// when no value is saved.
			JsonUtils.putString(device, "qq", PrefsStore.getPrefs(context).getString("wxop_" + "mta.acc.qq", ac));

			if (SdkConfig.customUserId == null) {
				// The custom user id is loaded from preferences only once, with "" as the default.
				// It is then kept in the SdkConfig static for later calls.
				SdkConfig.customUserId = PrefsStore.getPrefs(context).getString("wxop_" + "MTA_CUSTOM_UID", "");
			}
			JsonUtils.putString(device, "cui", SdkConfig.customUserId);

			// Only the available part before the slash is sent. For example, "1500/3984" sends
			// "1500" as "fram". A value without exactly one slash is skipped.
			if ((DeviceCache.isNotEmpty(ram)) && (ram.split("/").length == 2)) {
				JsonUtils.putString(device, "fram", ram.split("/")[0]);
			}

			if ((DeviceCache.isNotEmpty(rom)) && (rom.split("/").length == 2)) {
				JsonUtils.putString(device, "from", rom.split("/")[0]);
			}

			if (EventStore.getInstance(context).getUserInfo(context) != null) {
				device.put("ui", EventStore.getInstance(context).getUserInfo(context).userId);
			}
			ac = SdkConfig.getMid(context);
			JsonUtils.putString(device, "mid", ac);
		}

		String pcn = "";
		try {
			// The process name is found by matching this process's pid among the running app
			// processes, then cached. If no process matches or the lookup throws, it stays null
			// and is looked up again on the next call.
			pcn = DeviceCache.processName;
			if (pcn == null) {
				int pid = android.os.Process.myPid(); //  得到当前的进程id
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				Iterator<ActivityManager.RunningAppProcessInfo> i = am.getRunningAppProcesses().iterator();
                ActivityManager.RunningAppProcessInfo appProcess;
                
				while ( i.hasNext() ) {
					appProcess = i.next();
					if ( appProcess.pid == pid ) { // 如果是当前的id
						DeviceCache.processName = appProcess.processName;
						break;
					}
				}
				
				
			}
		} catch (Throwable e) {
		}
		pcn = DeviceCache.processName;
		JsonUtils.putString(device, "pcn", pcn);
		JsonUtils.putString(device, "osn", Build.VERSION.RELEASE);

		JsonUtils.putString(device, "av", this.appVersion);
		JsonUtils.putString(device, "ch", this.channel);
		JsonUtils.putString(device, "mf", this.manufacturer);
		JsonUtils.putString(device, "sv", "2.0.4");
		JsonUtils.putString(device, "osd", Build.DISPLAY);
		JsonUtils.putString(device, "prod", Build.PRODUCT);
		JsonUtils.putString(device, "tags", Build.TAGS);
		JsonUtils.putString(device, "id", Build.ID);
		JsonUtils.putString(device, "fng", Build.FINGERPRINT);
		JsonUtils.putString(device, "lch", this.launcherPackage);
		JsonUtils.putString(device, "ov", Integer.toString(this.sdkVersion));
		// The OS type is always written as the constant 1, unlike the string fields around it.
		device.put("os", 1);
		JsonUtils.putString(device, "op", this.operator);
		JsonUtils.putString(device, "lg", this.language);
		JsonUtils.putString(device, "md", this.model);
		JsonUtils.putString(device, "tz", this.timeZone);
		if (this.jailbreakState != 0) {
			device.put("jb", this.jailbreakState);
		}

		JsonUtils.putString(device, "sd", this.sdCard);
		JsonUtils.putString(device, "apn", this.packageName);

		JsonUtils.putString(device, "cpu", this.cpuInfo);
		JsonUtils.putString(device, "abi", Build.CPU_ABI);
		JsonUtils.putString(device, "abi2", Build.CPU_ABI2);
		JsonUtils.putString(device, "ram", ram);
		JsonUtils.putString(device, "rom", rom);
	}

}
