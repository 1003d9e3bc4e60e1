/*
 * Builds the plugin's delimited text: fields joined by commas, records by semicolons, key and
 * value by a caret, and list items by dots. Blank values and the word "null" are shown as
 * "(empty)". Each joining method appends a separator after every item and then strips the trailing
 * one. stringMaster escapes commas inside a value as ":comma:" so each field stays one field;
 * stringAll and stringMultiMasters do no escaping. Small helpers swap path separators and convert
 * between Y/N and booleans.
 */
package com.mycompany.smcredfish.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PluginUtil {

	public static final String EMPTY = "(empty)";

	public static final String ERROR = "[error]";

	public static final String BLANK = " ";

	public static final String SLASH = "/";

	public static final String DOT = ".";

	public static final String DASH = "-";

	public static final String RECORD_SEPERATOR = ";";

	public static final String ATTR_SEPERATOR = ",";

	public static final String VALUE_SEPERATOR = "^";

	public static final String YES = "Y";

	public static final String NO = "N";

	/**
	 * 把空的成员变成(empty)
	 * 
	 * @param str
	 * @return
	 */
	public static String getAppropriate(String str) {
		// "null" in any letter case counts as blank; other values are trimmed, so " x " gives "x".
		if (StringUtils.isBlank(str) || "null".equalsIgnoreCase(str)) {
			return EMPTY;
		}
		return StringUtils.trimToEmpty(str);
	}

	/** 替换path中的斜線為橫線 */
	public static String slash2Dash(String str) {
		if (StringUtils.isBlank(str)) {
			return "";
		}
		// Blank input gives "", never null; "a/b" gives "a-b". dash2Slash reverses this, so a
		// value that already contained a dash does not come back unchanged.
		return StringUtils.replaceEach(str, new String[] { SLASH }, new String[] { DASH });
	}

	/** 替置path中的橫線為斜線 */
	public static String dash2Slash(String str) {
		if (StringUtils.isBlank(str)) {
			return "";
		}
		return StringUtils.replaceEach(str, new String[] { DASH }, new String[] { SLASH });
	}

	public static String dot2Semicolon(String str) {
		// There is no blank check: null passes through replaceEach and comes back as null.
		return StringUtils.replaceEach(str, new String[] { DOT }, new String[] { RECORD_SEPERATOR });
	}

	public static String semicolon2Dot(String str) {
		return StringUtils.replaceEach(str, new String[] { RECORD_SEPERATOR }, new String[] { DOT });
	}

	/** 去掉空白 */
	public static String removeBlank(String str) {
		// Removes only the space character; tabs and line breaks stay.
		return StringUtils.remove(str, BLANK);
	}

	/** 拼接一個以,分隔屬性、以;分隔記錄的字符串 */
	public static String stringAll(List<List<String>> values) {
		StringBuilder sb = new StringBuilder();
		// For example, [["a","b"],["c"]] gives "a,b;c". Values are not passed through
		// getAppropriate, an inner empty list adds an empty record, and an empty outer list gives
		// "".
		for (List<String> outer : values) {
			StringBuilder str = new StringBuilder();
			for (String inner : outer) {
				str.append(inner + ATTR_SEPERATOR);
			}
			String inner = StringUtils.removeEnd(str.toString(), ATTR_SEPERATOR);
			sb.append(inner + RECORD_SEPERATOR);
		}
		return StringUtils.removeEnd(sb.toString(), RECORD_SEPERATOR);
	}

	public static String stringMultiMasters(List<String> list) {
		// A null or empty list gives null here, unlike stringListData, which gives "".
		if (list == null || list.isEmpty()) {
			return null;
		}
		StringBuilder str = new StringBuilder();
		for (String master : list) {
			str.append(master + RECORD_SEPERATOR);
		}
		return StringUtils.removeEnd(str.toString(), RECORD_SEPERATOR);
	}

	public static String stringMaster(List<String> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		String[] arr = new String[list.size()];
		list.toArray(arr);
		// Delegates to the varargs form so the same escaping and "(empty)" substitution apply.
		return stringMaster(arr);
	}

	/** 用, 分隔一个对象的第一层属性 */
	public static String stringMaster(String... values) {
		StringBuilder sb = new StringBuilder();
		for (String val : values) {
			// For example, ("a,b", null) gives "a:comma:b,(empty)".
			sb.append(PluginUtil.getAppropriate(val).replace(ATTR_SEPERATOR, ":comma:") + ATTR_SEPERATOR);
		}
		return StringUtils.removeEnd(sb.toString(), ATTR_SEPERATOR);
	}

	/** 返回一个键值对组成的字符串 key^value,key^value */
	public static String stringDetail(LinkedHashMap<String, String> values) {
		StringBuilder sb = new StringBuilder();
		if (values == null || values.isEmpty()) {
			return sb.toString();
		}
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// Keys are written as given and values go through getAppropriate, in the map's
			// insertion order: {k=v, n=null} gives "k^v,n^(empty)".
			sb.append(entry.getKey() + VALUE_SEPERATOR + PluginUtil.getAppropriate(entry.getValue()) + ATTR_SEPERATOR);
		}
		return StringUtils.removeEnd(sb.toString(), ATTR_SEPERATOR);
	}

	/** 返回一个对象的集合的某属性的字符串表示 */
	public static String stringListData(List<String> list) {
		if (list == null || list.isEmpty()) {
			return "";
		}
		StringBuilder str = new StringBuilder();
		for (String val : list) {
			str.append(val + DOT);
		}
		return StringUtils.removeEnd(str.toString(), DOT);
	}

	public static String transferBoolean(Boolean blnv) {
		// Null is treated as false and gives N.
		if (blnv == null) {
			return NO;
		}
		return blnv ? YES : NO;
	}

	public static Boolean transfer2Boolean(String str) {
		// Only the exact string "Y" is true; "y", "yes" and null all give false.
		return YES.equals(str);
	}

	public static boolean isCollectionEmpty(Collection<?> col) {
		if (col == null || col.isEmpty()) {
			return true;
		}
		return false;
	}
}
