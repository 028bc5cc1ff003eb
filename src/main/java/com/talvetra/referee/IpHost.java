/*
 * Holds one candidate address with its port, weight and delay, and orders candidates by weight for
 * sorting.
 */
package com.talvetra.referee;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpHost implements Comparable {
	public String host;
	public int weight;
	public int delayTime;
	public int port;

	@Override
	public int compareTo(Object another) {
		return compareWeight((IpHost) another);
	}

	public IpHost() {
	}

	public IpHost(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public static boolean isIpv4(String host) {
		String regexStr = "(?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";
		Pattern pattern = Pattern.compile(regexStr);
		Matcher matcher = pattern.matcher(host);
		return matcher.matches();
	}

	public boolean isHostIpv4() {
		return isIpv4(host);
	}

	@Override
	public String toString() {
		if (this.port > 0) {
			return this.host + ":" + this.port + "(weight='" + this.weight + "',delaytime='" + this.delayTime + "')";
		} else {
			return this.host + "(weight='" + this.weight + "',delaytime='" + this.delayTime + "')";
		}
	}

	/**
	 * Returns 1 when the other weight is larger, so sorting puts heavier hosts first: weights 3
	 * and 7 sort as 7, 3.
	 */
	public int compareWeight(IpHost host) {
		if (host.weight > this.weight) {
            return 1;
        } else {
            if (this.weight == host.weight) {
                return 0;
            } else {
                return -1;
            }
        }
	}

}
