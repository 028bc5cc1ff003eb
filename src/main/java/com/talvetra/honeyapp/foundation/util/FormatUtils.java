/*
 * Formats values for display: a millisecond duration as minutes and seconds, a magnitude whose
 * precision depends on its size, a magnitude with at most one decimal, and a numeric region code
 * as its name. Every method is static and keeps no state, and each DecimalFormat is built per
 * call, so it uses the default locale's symbols.
 */
package com.talvetra.honeyapp.foundation.util;

import java.text.DecimalFormat;

public class FormatUtils {
	/**
	 * Divides down to whole seconds and drops the remainder, then splits into minutes and seconds.
	 * Minutes are not wrapped at an hour, so 125000 ms gives 02:05 and 3725000 ms gives 62:05.
	 */
	public static String formatDuration(int timeOfms) {
		int time = timeOfms / 1000;
		int minutes = time / 60;
		int seconds = time % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	public static String formatNumber(float number) {
		DecimalFormat decimalFormat;
		// The threshold is tested before the sign is removed, so 123.7 gives 124 and 5.5 gives
		// 5.50, while -150 takes the two-decimal pattern and gives 150.00.
		if (number >= 100) {
			decimalFormat = new DecimalFormat("0");
		} else {
			decimalFormat = new DecimalFormat("0.00");
		}
		return decimalFormat.format(Math.abs(number));
	}

	public static String formatNumber(double number) {
		DecimalFormat decimalFormat;
		// Uses the same threshold and patterns as the float overload, applied to the double
		// without narrowing it.
		if (number >= 100) {
			decimalFormat = new DecimalFormat("0");
		} else {
			decimalFormat = new DecimalFormat("0.00");
		}
		return decimalFormat.format(Math.abs(number));
	}

	public static String formatOneDecimal(double number) {
		// Drops the sign and shows at most one decimal with no trailing zero, so 3.0 gives 3 and
		// -2.46 gives 2.5.
		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		return decimalFormat.format(Math.abs(number));
	}

	public static String getProvinceName(int provinceCode) {
		// A code that is not listed falls through the switch and returns an empty string rather
		// than null.
		String name = "";
		switch (provinceCode) {
			case 11:
				name = "北京市";
				break;
			case 12:
				name = "天津市";
				break;
			case 13:
				name = "河北省";
				break;
			case 14:
				name = "山西省";
				break;
			case 15:
				name = "内蒙古自治区";
				break;
			case 21:
				name = "辽宁省";
				break;
			case 22:
				name = "吉林省";
				break;
			case 23:
				name = "黑龙江省";
				break;
			case 31:
				name = "上海市";
				break;
			case 32:
				name = "江苏省";
				break;
			case 33:
				name = "浙江省";
				break;
			case 34:
				name = "安徽省";
				break;
			case 35:
				name = "福建省";
				break;
			case 36:
				name = "江西省";
				break;
			case 37:
				name = "山东省";
				break;
			case 41:
				name = "河南省";
				break;
			case 42:
				name = "湖北省";
				break;
			case 43:
				name = "湖南省";
				break;
			case 44:
				name = "广东省";
				break;
			case 45:
				name = "广西壮族自治区";
				break;
			case 46:
				name = "海南省";
				break;
			case 50:
				name = "重庆市";
				break;
			case 51:
				name = "四川省";
				break;
			case 52:
				name = "贵州省";
				break;
			case 53:
				name = "云南省";
				break;
			case 54:
				name = "西藏自治区";
				break;
			case 61:
				name = "陕西省";
				break;
			case 62:
				name = "甘肃省";
				break;
			case 63:
				name = "青海省";
				break;
			case 64:
				name = "宁夏回族自治区";
				break;
			case 65:
				name = "新疆维吾尔自治区";
				break;
			case 71:
				name = "台湾省";
				break;
			case 81:
				name = "香港特别行政区";
				break;
			case 82:
				name = "澳门特别行政区";
				break;
		}
		return name;
	}
}
