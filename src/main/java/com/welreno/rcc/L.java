/*
 * Collects device and environment details, checks whether the internet is reachable, converts
 * between dips, sp and pixels, and formats Unix timestamps, all through static methods that take a
 * Context where they need system services or display metrics. info assembles a multi-line report
 * by calling countryCode, imei, dataDir and cacheDir. The single-argument logging helpers i, d, w
 * and e have empty bodies, while the exception variants print stack traces and t both logs and
 * shows a toast.
 */
package com.welreno.rcc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class L {
	public static final boolean LOGGING = false;
	public static final String TAG = "zebra";
	/**
	 * Formats in the JVM default time zone and is shared by every caller of UnixTimeStampToDate.
	 */
	public static final SimpleDateFormat DF=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	/**
	 * Builds one report string, one labelled field per line, with labels padded so the colons line
	 * up; the "patch" line holds the application data directory.
	 */
	public static final String info(Context cnt){
		StringBuilder si=new StringBuilder();
		si.append("  locale: ");
		si.append(cnt.getResources().getConfiguration().locale.getDisplayName());
		DisplayMetrics dm=cnt.getResources().getDisplayMetrics();
		si.append("\n  screen: ");
		si.append(dm.widthPixels);
		si.append(" x ");
		si.append(dm.heightPixels);
		si.append(", density = ");
		si.append(dm.density);
		si.append(", dpi = ");
		si.append(dm.densityDpi);
		si.append(", xdpi = ");
		si.append(dm.xdpi);
		si.append(", ydpi = ");
		si.append(dm.ydpi);
		si.append("\n  device: ");
		si.append(Build.MANUFACTURER);
		si.append(" ");
		si.append(Build.DEVICE);
		si.append(" (");
		si.append(Build.MODEL);
		si.append(", ");
		si.append(Build.PRODUCT);
		si.append(")\nfirmware: ");
		si.append(Build.VERSION.RELEASE);
		si.append("\n     sdk: ");
		si.append(Build.VERSION.SDK);
		si.append("\n country: ");
		si.append(countryCode(cnt));
		si.append("\n    imei: ");
		si.append(imei(cnt));
		si.append("\n   patch: ");
		si.append(dataDir(cnt));
		si.append("\n   cache: ");
		si.append(cacheDir(cnt));
		return si.toString();
	}
	public static final String dataDir(Context cnt){
		return cnt.getApplicationInfo().dataDir;
	}
	public static final String cacheDir(Context cnt){
		return cnt.getCacheDir().getAbsolutePath();
	}
	public static final String countryCode(Context cnt){
		// getNetworkCountryIso reports the registered network's country, so the result can be
		// empty when no network is registered.
		TelephonyManager tm=(TelephonyManager)cnt.getSystemService(Context.TELEPHONY_SERVICE);  
        String countryCode=tm.getNetworkCountryIso();
        return countryCode;
	}
	// Checks for an active network and then probes a real HTTP request
	public static final boolean isOnline(Context cnt){
		try{
			ConnectivityManager cm=(ConnectivityManager)cnt.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo ni=cm.getActiveNetworkInfo();
			if(ni!=null && ni.isConnected()){
				URL url=new URL("http://www.google.com/");
				HttpURLConnection urlc=(HttpURLConnection)url.openConnection();
				urlc.setRequestProperty("Connection", "close");
				// Only the connect phase is limited to 5000 ms; no read timeout is set here.
				urlc.setConnectTimeout(5000);
				urlc.connect();
				int code=urlc.getResponseCode();
				urlc.disconnect();
				// Any other status, such as a redirect, falls through to the warning and false, as
				// does any exception thrown above.
				if(code==200) return true;
			}
		}catch(Exception e){e.printStackTrace();}
		Log.w(TAG, "Internet connection failed");
		return false;
	}
	public static final String imei(Context cnt){
		TelephonyManager telephonyManager = ((TelephonyManager)cnt.getSystemService(Context.TELEPHONY_SERVICE));
        String imei = telephonyManager.getDeviceId();
        // Replaces a null device ID with readable text so info never appends "null".
        if (imei == null) imei = "device ID is not available";
        return imei;
	}
	public static final void i(String msg) {
	}
	public static final void d(String msg) {
	}
	public static final void w(String msg) {
	}
	public static final void e(String msg) {
	}
	/**
	 * Only the stack trace is printed; msg is not output.
	 */
	public static final void e(String msg, Exception e) {
		e.printStackTrace();
	}
	public static final void e(Exception e) {
		e.printStackTrace();
	}
	public static final void th(Throwable t) {
		t.printStackTrace();
	}
	public static final void t(Context cnt, String msg) {
		// A null message is ignored; otherwise it is logged at debug level and shown as a short
		// toast.
		if (msg != null) {
			Log.d(TAG, msg);
			Toast.makeText(cnt, msg, Toast.LENGTH_SHORT).show();
		}
	}


	public static String UnixTimeStampToDate(long timestamp) {
		// The timestamp is in seconds, so it is scaled to milliseconds; 0 gives "01.01.1970
		// 00:00:00" when the default zone is UTC.
		String dateStr = DF.format(new Date(timestamp * 1000));
		return dateStr;
	}
	public static int convertDipsToPixels(Context context, float dips) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: at density 1.5, 7 dips gives 10.5 + 0.5 = 11.
        final int retval = (int) (dips * scale + 0.5f);
        return retval;
    }
	public static int convertSPsToPixels(Context context, float sp) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		final int val = (int) (sp * scale + 0.5f);
		return val;
	}
	public static int convertPixelsToDips(Context context, float pixels) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Truncates rather than rounds, so at density 1.5, 11 pixels gives 7.33, which becomes 7.
        final int retval = (int) (pixels / scale);
        return retval;
    }
}
