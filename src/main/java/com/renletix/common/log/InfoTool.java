/*
 * Static helpers that read device and network details: a non-loopback IP address, the active
 * connection type, the GSM cell ID, a last known location and a device identifier. None of them
 * keeps state; each queries an Android system service or the Java networking API at call time.
 * Several catch their failures, print them and return null or a sentinel value instead of
 * throwing.
 */
package com.renletix.common.log;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;

public class InfoTool {

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address in the order the system lists interfaces,
			// IPv4 or IPv6; it returns null when none exists or listing fails.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress().toString();
						Log.i("", "***** IP=" + ip);

						return ip;
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Checks what connection is on at the moment and returns as integer
	 * 
	 * @param context
	 * @return 4 for mobile data, 2 for Wi-Fi, 0 otherwise
	 */

	public static int getConnectionType(Context context) {
		int WiFi = 2;
		int net_async = 4;
		int unknown = 0;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Indexes 0 and 1 are ConnectivityManager's mobile and Wi-Fi network types. Mobile is
		// checked first, so when both are connected the result is 4.
		NetworkInfo mobileInfo = connectivity.getNetworkInfo(0);
		if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
			return net_async;
		} else if (connectivity.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {

			return WiFi;
		}

		return unknown;
	}

	public static int getCellID(Context context) {
		TelephonyManager myTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// CDMA devices report a different cell location class, which is treated as unavailable.
		CellLocation cellLocation = myTelephonyManager.getCellLocation();
		// A null location and a non-GSM location both give -1.
		GsmCellLocation myCellLocation = cellLocation instanceof GsmCellLocation
				? (GsmCellLocation) cellLocation : null;
		if (myCellLocation == null) {
			return -1;
		} else {
			int CellID = myCellLocation.getCid();
			return CellID;
		}
	}

	public static String getDownLoadSpeed() {
		return "0";
	}

	public static Location getLocation(Context context) {
		Location location = null;
		try {
			LocationManager lManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_FINE);
			// With true, getBestProvider considers only enabled providers; if none qualifies, the
			// null name makes getLastKnownLocation throw, and the method returns null.
			String best = lManager.getBestProvider(crit, true);
			Location bestLoc = lManager.getLastKnownLocation(best);
			location = bestLoc;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return location;
	}

	public static String getUDID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The telephony device ID is preferred; an ID is derived from the Wi-Fi MAC address only
		// when it is null.
		String udid = tm.getDeviceId();
		if (udid != null) {
			return udid;
		}

		try {
			String macAdress = "";
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			macAdress = info.getMacAddress();

			// The MAC is wrapped in fixed prefix and suffix strings before hashing, so the same
			// MAC always yields the same ID.
			String source = "8835777" + macAdress + "111";
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			md.update(source.getBytes(), 0, source.length());
			byte[] digest = md.digest();
			String m = "";
			// Each byte becomes two hex digits, and values up to 15 get a leading zero; for
			// example, 0x0A becomes "0a", so the 16-byte MD5 digest gives 32 characters before
			// upper-casing.
			for (int i = 0; i < digest.length; i++) {
				int u = (digest[i] & 0xFF);
				if (u <= 15) {
					m += "0";
				}
				m += Integer.toHexString(u);
			}
			udid = m.toUpperCase();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// If the fallback fails, udid is still the null that getDeviceId returned.
		return udid;
	}
}
