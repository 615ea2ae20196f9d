/*
 * Checks whether a TCP connection to a host and port can be opened within five seconds.
 */
package com.caltalix.apollo.core.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class InternetUtils {

	public static boolean test(String host, String port) {
		return isReachable(host, port);
	}

	private static boolean isReachable(String host, String port){
		boolean connectable = false;
		Socket socket = new Socket();
		try {
			// A non-numeric port, an unknown host, a refusal or the 5000 ms timeout all end in the
			// catch and return false.
			socket.connect(new InetSocketAddress(host, new Integer(port)), 5000);
			connectable = socket.isConnected();
		} catch (Exception e) {
			System.out.println(String.format("Fail to connect with %s:%s by socket", host, port));
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return connectable;
	}

}
