/*
 * Resolves a host name and formats the bytes of its address as dotted decimal.
 */
package com.valravex.app.utils;

import com.torravio.android.utils.logging.LogD;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

	/**
	 * Returns null when resolution fails or when the input is already only digits and dots. Bytes
	 * are signed, so 256 is added to negatives: -64 becomes 192.
	 */
	public static String lookup(String hostname) {
		String ipAddress = null;
		byte[] addr;
		try {
			LogD.d("NetworkUtils", "Trying to solve " + hostname);
			InetAddress thisComputer = InetAddress.getByName(hostname);
			addr = thisComputer.getAddress();
		} catch (UnknownHostException e) {
			return ipAddress;
		}

		if (isHostname(hostname)) {

			ipAddress = "";
			for (int i = 0; i < addr.length; i++) {
				ipAddress += (addr[i] < 0 ? addr[i] + 256 : addr[i]) + ".";
			}

			if (ipAddress.length() > 0) {
				// drop the trailing dot
				ipAddress = ipAddress.substring(0, ipAddress.length() - 1);
			}
		}

		return ipAddress;
	}

	private static boolean isHostname(String hostname) {
		char[] ca = hostname.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			if (!Character.isDigit(ca[i])) {
				if (ca[i] != '.') return true;
			}
		}
		return false;
	}

}
