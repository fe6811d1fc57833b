/*
 * Formats prices as strings with DecimalFormat: a trimmed pattern drops zero decimals, a fixed
 * pattern always keeps two, and a separate path formats only the fractional part. Each public
 * method hands off to one of two private workers, and a boolean flag picks the pattern.
 */
package com.bravero.ymsdk.net.utils;

import java.text.DecimalFormat;

/**
 * 格式化显示价格时候，指定格式化规则
 * 指定格式之后会将'20.00'格式化为"20"，去掉后面没有数字的到小数位，如果有才会有小数点
 */
public class PriceUtils{
	
	/**
	 * 将多余位的小数 格式化成字符串
	 * 例：1.0154523----->1.02
	 */
	public static String formatPrice(double price) {
		return formatPrice(price,false);
	}
	
	private static String formatPrice(double price, boolean match) {
		try {
			// The flag picks the pattern: "#.##" drops zero decimals, so 2.0 gives "2", while
			// "0.00" keeps exactly two, so 2.0 gives "2.00". With "#.##" no integer digit is
			// required, so 0.102341 gives ".1".
			String isdefDecimalPlaces = "#.##";
			if (match) {
				isdefDecimalPlaces = "0.00";
			}
			DecimalFormat fmt = new DecimalFormat(isdefDecimalPlaces);
			
			String p = fmt.format(price);
			
			return p;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if formatting throws; the caller then gets an empty string.
		return "";
	}
	
	/**
	 * 将多余位的小数 格式化成字符串并且加上￥符号
	 * 例：1.0154523----->￥1.02
	 */
	public static String formatPriceAppendRMB(double price) {
		// Puts the character U+00A5 before the trimmed result, so 1.0154523 gives "¥1.02".
		return "\u00A5" + formatPrice(price);
	}
	
	/**
	 * 将多余位的小数点 格式化成固定两位小数的字符串
	 * 例：1.0154523----->1.02
	 */
	public static String formatPriceMatch(double price) {
		return formatPrice(price,true);
	}

	

	/**-----------------------------------------------
	 *  只格式化小数部分，小数位为零时返回空字符串
	 * 例：1.0154523----->.02的形式
	 */
	public static String formatPriceWithDecimal(double price) {
		return formatPriceWithDecimal(price,false);
	}
	
	
	private static String formatPriceWithDecimal(double price,boolean match){
		// The cast truncates toward zero, so for -1.25 the fraction left is -0.25.
		int intPartPrice = (int) price;
		double decimalPrice = price - intPartPrice;
		// 如果小数位为零：0.0
		if (decimalPrice == 0.0) {
			// A whole price such as 2.0 gives an empty string, not ".00".
			return "";
		}

		// For 1.0154523 the fraction 0.0154523 becomes ".02" under ".##".
		DecimalFormat df = new DecimalFormat();
		if(match){
			df.applyPattern(".00");
		}else{
			df.applyPattern(".##");
		}
		String decimalStr = df.format(decimalPrice);
		return decimalStr;
	}
	
	
	public static void main(String[] args) {
		System.out.println(formatPrice(1.0154523));
		System.out.println(formatPrice(0.102341));
		System.out.println(formatPrice(2.00D));
		System.out.println(formatPriceWithDecimal(1.0154523));
		System.out.println(formatPriceWithDecimal(0.102341));
		System.out.println(formatPriceWithDecimal(2.00D));
	}


}
