/*
 * Validates phone numbers, passwords and plate numbers with whole-string regex matches.
 */
package cn.garrazo.parkingsearch.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式工具
 */
public class PatternUtil {
	/* 手机号 */
	public static boolean telephoneMatch(String tel) {
		// matches() needs the whole string: 11 digits, a leading 1 and a second digit from 3 to 9.
		Pattern pattern = Pattern.compile("^[1][3-9][0-9]{9}");
		Matcher matcher = pattern.matcher(tel);
		return matcher.matches();
	}
	
	/* 密码 */
	public static boolean passwordMatch(String password) {
		Pattern pattern = Pattern.compile("[0-9a-zA-Z!@#$%^&*,.?:;'_]{6,14}");
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}
	
	@SuppressLint("DefaultLocale")
	/* 车牌 */
	public static boolean platenumMatch(String platenum) {
		if(TextUtils.isEmpty(platenum)) return false;
		platenum = platenum.toUpperCase();
		// Seven characters after upper-casing: one from the CJK-range class that also lists W and
		// J, five digits or capitals, then a CJK character, digit or capital.
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5|WJ]{1}[0-9A-Z]{5}[\u4e00-\u9fa5|0-9A-Z]{1}");
		Matcher matcher = pattern.matcher(platenum);
		return matcher.matches();
	}
}
