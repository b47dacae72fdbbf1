/*
 * Gathers device, telephony, network, storage, memory, location and package details from Android
 * system services, Build constants and the /proc text files, exposed as static methods that each
 * take what they need and return a plain value. Most methods look up their system service afresh
 * on every call and keep no state. getCachedNetworkTypeName and getDeviceId keep their first
 * result in static fields for the life of the process, and getBuildInfo refills a shared static
 * builder. getImei, getImsi, getPhoneNumber and getDeviceId check READ_PHONE_STATE before reading
 * telephony values. Their fallbacks differ: null, an empty string, or a fixed string of zeros.
 * Sizes are reported in MB through truncating integer division.
 */
package app.core;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息获取类
 */
public class DeviceInfo {
	String label = null;
	/**
	 * Reassigned by every getBuildInfo call, so it only ever holds the most recent report.
	 */
	private static StringBuilder buildInfoBuilder;// 手机信息
	private static String cachedValue = null;
	/**
	 * Filled by getDeviceId once a permitted query returns non-null, and never cleared afterwards.
	 */
	private static String cachedDeviceId = null;
	private static TelephonyManager telephonyManager;
	/**
	 * The first call of getCachedNetworkTypeName fixes this value, so later connectivity changes
	 * are not reflected here.
	 */
	private static String cachedNetworkTypeName = null;
	public static Context appContext;
	private static final String MEM_INFO_PATH = "/proc/meminfo";
	private static final String CPU_INFO_PATH = "/proc/cpuinfo";

	/**
	 * 获取手机屏幕分辨率
	 * 
	 * @param context
	 * @return 屏幕分辨率
	 */
	public static String getScreenResolution(Context context) {

		// The result is the default display's pixel width, an asterisk, then its height, for
		// example "1080*1920".
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 获取 Build 中的手机信息（产品、主板、品牌、CPU、设备、指纹、型号等）
	 * 
	 * @return
	 */
	public static String getBuildInfo() {
		// A fresh builder per call keeps repeated calls from piling earlier reports onto the new
		// one.
		buildInfoBuilder = new StringBuilder();
		buildInfoBuilder.append("产品： ").append(Build.PRODUCT).append("\n");
		buildInfoBuilder.append("主板 ：").append(Build.BOARD).append("\n");
		buildInfoBuilder.append("引导模式： ").append(Build.BOOTLOADER)
				.append("\n");
		buildInfoBuilder.append("品牌： ").append(Build.BRAND).append("\n");
		buildInfoBuilder.append("CPU指令集： ").append(Build.CPU_ABI).append("\n");
		buildInfoBuilder.append("CPU_ABI2 ：").append(Build.CPU_ABI2)
				.append("\n");
		buildInfoBuilder.append("设备： ").append(Build.DEVICE).append("\n");
		buildInfoBuilder.append("显示屏参数：： ").append(Build.DISPLAY)
				.append("\n");
		buildInfoBuilder.append("指纹： ").append(Build.FINGERPRINT)
				.append("\n");
		buildInfoBuilder.append("硬件制造商： ").append(Build.HARDWARE)
				.append("\n");
		buildInfoBuilder.append("主机： ").append(Build.HOST).append("\n");
		buildInfoBuilder.append("ID ：").append(Build.ID).append("\n");
		buildInfoBuilder.append("制造商： ").append(Build.MANUFACTURER)
				.append("\n");
		buildInfoBuilder.append("模型： ").append(Build.MODEL).append("\n");
		buildInfoBuilder.append("产品： ").append(Build.PRODUCT).append("\n");
		buildInfoBuilder.append("标题： ").append(Build.TAGS).append("\n");
		// Build.TIME is a millisecond timestamp and is appended as the raw number.
		buildInfoBuilder.append("时间： ").append(Build.TIME).append("\n");
		// No newline after this last entry, so newlines separate entries without trailing the
		// report.
		buildInfoBuilder.append("种类： ").append(Build.TYPE);

		return buildInfoBuilder.toString();
	}

	/**
	 * 返回空值
	 * 
	 * @return null
	 */
	public static String getEmptyValue() {
		return null;
	}

	/**
	 * 获取IMEI
	 * 
	 * @param context
	 * @return IMEI
	 */
	public static String getImei(Context context) {

		String imei = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager pm = context.getPackageManager();
		int hasPerm = pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
				context.getPackageName());
		// Without the permission the method returns null instead of calling getDeviceId.
		if (hasPerm == PackageManager.PERMISSION_GRANTED) {
			imei = tm.getDeviceId();
		}
		return imei;
	}

	/**
	 * 获取IMSI
	 * 
	 * @param context
	 * @return IMSI
	 */
	public static String getImsi(Context context) {

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			PackageManager pm = context.getPackageManager();
			int hasPerm = pm.checkPermission(
					Manifest.permission.READ_PHONE_STATE,
					context.getPackageName());
			if (hasPerm == PackageManager.PERMISSION_GRANTED) {
				// Denied permission, a null subscriber id and any exception all give the same
				// ten-zero string, so callers cannot tell these cases apart.
				if (tm.getSubscriberId() == null) {
					return "0000000000";
				} else {
					return tm.getSubscriberId();
				}

			}
			return "0000000000";
		}
		 catch (Exception e) {
			 return "0000000000";
		}
		
	}

	/**
	 * 获取电话号码
	 * 
	 * @param context
	 * @return 电话号码
	 */
	public static String getPhoneNumber(Context context) {

		String phoneNumber = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager pm = context.getPackageManager();
		int hasPerm = pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
				context.getPackageName());
		// Left null when the permission is missing; getLine1Number itself can also return null or
		// empty when no number is available.
		if (hasPerm == PackageManager.PERMISSION_GRANTED) {
			phoneNumber = tm.getLine1Number();
		}
		return phoneNumber;
	}

	/**
	 * 获取手机类型
	 * 
	 * @param context
	 * @return 手机类型
	 */
	public static int getPhoneType(Context context) {

		// The int is one of TelephonyManager's PHONE_TYPE_ constants.
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @return SDK版本号
	 */
	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取网络提供商的国家的代码
	 * 
	 * @param context
	 * @return 网络提供商的国家的代码
	 */
	public static String getNetworkCountryIso(Context context) {

		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkCountryIso();
	}

	/**
	 * MNC, Mobile Network Code 移动网络号码 描述拥有IMSI或ICCID系统的MCC和MNC的移动网络运营商代码
	 * 
	 * @param context
	 * @return MNC
	 */
	public static String getNetworkOperator(Context context) {
		// TelephonyManager returns the MCC followed by the MNC as one digit string, not the MNC
		// alone.
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperator();
	}

	/**
	 * MNO, Mobile Network Operator 移动网络运营商
	 * 
	 * @param context
	 * @return MNO
	 */
	public static String getNetworkOperatorName(Context context) {
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperatorName();
	}

	/**
	 * 获取网络类型
	 * 
	 * @param context
	 * @return 网络类型
	 */
	public static int getNetworkType(Context context) {
		// The int is one of TelephonyManager's NETWORK_TYPE_ constants.
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = cm.getActiveNetworkInfo();
		// No active network gives false, and isConnected also reports false while a connection is
		// still being set up.
		return nwInfo != null && nwInfo.isConnected();
	}

	/**
	 * 获取网络类型名称
	 * 
	 * @param context
	 * @return 网络类型名称
	 */
	public static String getConnectionTypeName(Context context) {

		if (!isNetworkConnected(context)) {
			return "OFFLINE";
		}
		// The active network is queried a second time, so it may have dropped since the check
		// above; the null test below covers that and again returns "OFFLINE".
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			// getTypeName gives the network class name, such as "WIFI" or "MOBILE".
			return networkInfo.getTypeName();
		}
		return "OFFLINE";
	}

	/**
	 * 获取缓存的网络类型名称
	 * 
	 * @param context
	 * @return 缓存的网络类型名称
	 */
	public static String getCachedNetworkTypeName(Context context) {
		if (null == cachedNetworkTypeName) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nwInfo = cm.getActiveNetworkInfo();
			// An empty string is stored when there is no active network, and since the cache test
			// is for null only, that empty value sticks for the process lifetime.
			cachedNetworkTypeName = nwInfo == null ? "" : nwInfo.getTypeName();
		}
		return cachedNetworkTypeName;
	}

	/**
	 * 获取可用内存
	 * 
	 * @param context
	 * @return
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		// availMem is in bytes, and two truncating divisions turn it into MB: 1,610,612,735 bytes
		// gives 1,572,863 KB and then 1535 MB.
		return outInfo.availMem / 1024 / 1024;
	}

	/**
	 * 获取总内存大小
	 * 
	 * @param context
	 * @return
	 */
	public static long getTotalMemory(Context context) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(MEM_INFO_PATH));
			// The first meminfo line reads like "MemTotal:  3809204 kB", so after splitting on
			// whitespace index 1 is the size in kB, and 3809204 / 1024 gives 3719 MB.
			return Long.valueOf(reader.readLine().split("\\s+")[1]) / 1024;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// -1 is returned only after an IOException on open or read.
		return -1;
	}

	/**
	 * 获取CPU型号
	 * 
	 * @return
	 */
	public static String getCpuModel() {

		BufferedReader reader = null;
		try {

			reader = new BufferedReader(new FileReader(CPU_INFO_PATH));
			String line = reader.readLine();
			// Most kernels begin with "processor : 0", the core's index; the model is on the first
			// "Processor", "model name" or "Hardware" line, and null is returned without one.
			while (line != null && !line.matches("(Processor|model name|Hardware)\\s*:.*")) {
				line = reader.readLine();
			}
			if (line == null) {
				return null;
			}
			// The split is on a colon plus whitespace with a limit of 2, so a value that itself
			// contains colons stays whole. Index 1 is the line's value part.
			String[] infoArray = line.split(":\\s+", 2);
			for (int i = 0; i < infoArray.length; i++) {
				// Each part is logged at warn level under the tag "msg".
				Log.w("msg", " .....  " + infoArray[i]);
			}
			return infoArray[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the cpuinfo file cannot be opened or read.
		return null;

	}

	/**
	 * 获取系统的API版本号 (Build.VERSION.SDK)
	 * 
	 * @return
	 */
	public static String getSdkVersion() {
		// The API level as a string, for example "30", the same number getSdkInt returns as an
		// int.
		return Build.VERSION.SDK;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 获得手机运行商
	 * 
	 * @param context
	 * @return 运行商
	 */
	public static String getOperatorName(Context context) {
		String phoneOperator = null;
		try {
			// The manager is written to the static field on each call and replaces the previous
			// one.
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String subscriberId = telephonyManager.getSubscriberId();
			// Only a subscriber id starting with one of these four prefixes gets a name, and any
			// other id leaves null. A null id or a refused read throws inside the try and gives an
			// empty string, so the result is a name, null or "".
			if (subscriberId.startsWith("46000")
					|| subscriberId.startsWith("46002"))
				phoneOperator = "中国移动";
			else if (subscriberId.startsWith("46001"))
				phoneOperator = "中国联通";
			else if (subscriberId.startsWith("46003"))
				phoneOperator = "中国电信";
		} catch (Exception e) {
			phoneOperator = "";
		}
		return phoneOperator;
	}

	/**
	 * 判断sdcard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * 
	 * @return
	 */
	public static boolean isExternalStorageMounted() {

		// Only MEDIA_MOUNTED counts, so storage mounted read-only yields false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡的可用空间大小，返回MB
	 * 
	 * @return
	 */
	public static long getAvailableSdStorageMb() {

		/* sd卡的根目录 */
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(sdcardDir.getPath());
		/* 取得SD卡上每一个block的SIZE */
		long blockSize = statFs.getBlockSize();
		/* 获取可供程序使用的Block数量 */
		long availableBlocks = statFs.getAvailableBlocks();
		// Both factors are long, so the byte product is formed before dividing: 1,000,000 free
		// blocks of 4096 bytes give 4,096,000,000 bytes, 4,000,000 KB and 3906 MB.
		return (availableBlocks * blockSize / 1024) / 1024;
	}

	/**
	 * Measures external storage through getAvailableSdStorageMb without first checking
	 * isExternalStorageMounted.
	 */
	public static boolean hasFreeSpaceAbove(int minMb) {

		long mb = getAvailableSdStorageMb();

		// The comparison is strict, so exactly minMb MB free returns false.
		return mb > minMb;

	}

	public static boolean fileExists(String filepath, String fileName) {

		// The name is resolved against the directory path, and exists is true for directories as
		// well as files.
		return new File(filepath, fileName).exists();
	}

	/**
	 * 获取系统SD卡路径
	 * 
	 * @return
	 */
	public static String getExternalStoragePath() {

		// An empty string comes back when storage is not mounted, so callers must test for it
		// before building paths from the result.
		if (isExternalStorageMounted()) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return "";
	}

	/**
	 * 获取手机信息
	 * 
	 * @return
	 */
	public static String getDeviceInfo() {
		// Delegates, so each call also rebuilds the shared report builder.
		return getBuildInfo();
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getVersionCode(Context context) throws Exception {
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// The int versionCode becomes its decimal text, for example 12 gives "12"; any failure
			// of the lookup leaves "".
			version = String.valueOf(packInfo.versionCode);
		} catch (Exception e) {
			version = "";
		}
		return version;
	}

	/**
	 * 获取包名
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getPackageName(Context context) throws Exception {
		String pkgName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			// context.getPackageName()是当前应用的包名，0代表只获取基本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// Looking up the app's own package gives back the same name as
			// context.getPackageName(); a failed lookup yields "".
			pkgName = packInfo.packageName;
		} catch (Exception e) {
			pkgName = "";
		}
		return pkgName;
	}

	/**
	 * 获取设备ID，取到后缓存
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// If the value has already been cached, use the cached value
		if (null == cachedDeviceId) {
			// A null device id is not cached, so it is queried again on the next call. Without
			// READ_PHONE_STATE it stays null, as in getImei. Null or empty is reported as a fixed
			// string of fourteen zeros.
			int hasPerm = context.getPackageManager().checkPermission(
					Manifest.permission.READ_PHONE_STATE, context.getPackageName());
			if (hasPerm == PackageManager.PERMISSION_GRANTED) {
				cachedDeviceId = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			}
		}
		return TextUtils.isEmpty(cachedDeviceId) ? "00000000000000"
				: cachedDeviceId;
	}

	/**
	 * wifi的mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiInfo wifiInfo = null;
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// A missing wifi service or connection info both return "", the same as an exception.
			if (null == wifiManager) {
				wifiInfo = null;
			} else {
				wifiInfo = wifiManager.getConnectionInfo();
			}
			if (null == wifiInfo) {
				return "";
			} else {
				return wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 判断wifi能否用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiAvailable(Context context) {

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// isAvailable reports whether a wifi connection is possible, not that one is up, unlike
		// isNetworkConnected.
		return connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isAvailable();

	}

	/**
	 * 判断网络是否可以用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Again availability rather than connection; the active network is fetched twice, once to
		// test and once to read.
		if (connectivity.getActiveNetworkInfo() != null) {
			return connectivity.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * 获取最近一次已知的位置
	 * 
	 * @param context
	 * @return [longitude,latitude,altitude]
	 */
	public static double[] getLocation(Context context) {

		// Order is longitude, latitude, altitude, and entries stay 0.0 without a fix, so a true
		// 0,0 position looks the same as none.
		double[] coordinates = new double[3];

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		String bestProvider;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 精确
		criteria.setAltitudeRequired(true);// 海拔
		criteria.setBearingRequired(false);// 方向
		criteria.setCostAllowed(true);
		// 消耗点能量
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// With enabledOnly true only enabled providers are ranked, preferring fine accuracy with
		// altitude and low power, cost allowed.
		bestProvider = locationManager.getBestProvider(criteria, true);
		// No provider is found while all are disabled; the entries then stay 0.0 as below.
		Location location = bestProvider == null ? null
				: locationManager.getLastKnownLocation(bestProvider);

		if (location != null) {
			coordinates[0] = location.getLongitude();
			coordinates[1] = location.getLatitude();
			coordinates[2] = location.getAltitude();
		}
		// The coordinates, fix or not, are printed to standard output.
		System.out.println("获取的真实地址 longitude=" + coordinates[0] + "  latitude="
				+ coordinates[1] + "   altitude=" + coordinates[2]);
		return coordinates;
	}

	/**
	 * 获取IP地址
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		String ipaddress = "";

		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口(包括无限,以太网,也可能包括本地回路)
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				// 得到每一个网络接口绑定的所有ip
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback address in enumeration order, which may be an
					// IPv6 or link-local address.
					if (!address.isLoopbackAddress()) {
						System.out.println("获取到的内网IP:"
								+ address.getHostAddress());

						return address.getHostAddress();
					}
				}
			}

		} catch (SocketException ex) {

			System.out.println("WifiPreference IpAddress  " + ex.toString());

		}

		// Empty when no interface has a non-loopback address or enumeration throws
		// SocketException.
		return ipaddress;

	}

	/**
	 * 判断APP是否安装
	 * 
	 * @param context
	 * @param appPackageName
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String appPackageName) {

		try {
			// Flags 0 ask only for basic package info; only NameNotFoundException maps to false.
			context.getPackageManager().getPackageInfo(appPackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("未安装" + appPackageName);
			return false;
		}
	}

}
