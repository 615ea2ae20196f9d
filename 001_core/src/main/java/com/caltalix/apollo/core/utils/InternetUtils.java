package com.caltalix.apollo.core.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class InternetUtils {
	public static boolean test(String domain, String port){
		return testSocket(domain, port);
	}
	
	// Tries a TCP connection with a 5 second timeout; any failure yields false.
	private static boolean testSocket(String domain, String port) {
		Socket socket = new Socket();
		
		try{
			// A non-numeric or out-of-range port throws before any connection attempt, so it also
			// returns false.
			socket.connect(new InetSocketAddress(domain, new Integer(port)), 5000);
			return socket.isConnected();
		}catch(Exception e){
			return false;
		}finally{
			try{
				// Closed in finally so the socket is released on every path.
				socket.close();
			}catch(IOException e){}
		}
		
	}
}
