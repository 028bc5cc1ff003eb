/*
 * Server host and port with a weight and a delay time, ordered by weight from highest to lowest.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerAddress implements Comparable {

	public String host;
	public int port;
	public int delayTime;
	public int weight;
	
	 public int compareTo(Object obj) {
		 return compareByWeight((ServerAddress) obj);
	 }
	 
	 public ServerAddress() {
	 }
	 
	 public ServerAddress(String host, int port) {
		 this.host = host;
		 this.port = port;
	 }
	 
	 public boolean isHostIpAddress() {
		return isIpv4Address(host);
	}

	public static boolean isIpv4Address(String host) {
		// Matches four dot-separated decimal parts from 0 to 255 across the whole string; a part
		// above 255 or with a leading zero, such as 256 or 01, fails.
		String ptn = "(?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";
		Pattern pattern = Pattern.compile(ptn);
		Matcher matcher = pattern.matcher(host);

		return matcher.matches();
	}

	public String toString() {
		// A port of zero or less prints the host alone.
		String string = port > 0 ? host + ":" + port : host;
		string += "(weight='" + weight + "',delaytime='" + delayTime + "')";
		return string;
	}
	 
	public int compareByWeight(ServerAddress another) {
		// Sorts in descending order: with this.weight 5 and another.weight 3 the result is -1, so
		// this sorts first.
		return another.weight > this.weight ? 1 : (this.weight == another.weight ? 0 : -1);
	}
}
