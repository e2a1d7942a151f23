/*
 * Returns true when an object holds content, despite the method's name: non-null, and for
 * collections, maps and character sequences also non-empty.
 */
package com.ixradex.stampstore.utils.mbutils;

import java.util.Collection;
import java.util.Map;

/**
 * <b>类名</b>: ObjectIsNull<br>
 * <b>描述</b>: 对象判空 <br>
 */
public class ObjectIsNull {

	/** 对象不为 null 且不为空（集合、Map、字符串）时返回 true */
	public static boolean objectIsNull(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof Collection) {
			return !((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return !((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() > 0;
		}
		// Any other non-null object counts as having content, including numbers and empty arrays.
		return true;
	}
}
