/*
 * Removes rows from a list of string maps whose value under a given key has already been seen.
 */
package com.ixradex.stampstore.utils.mbutils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <b>类名</b>: ListUtil<br>
 * <b>描述</b>: 列表处理 <br>
 */
public class ListUtil {

	/**
	 * 按 key 的值去重，保留先出现的行，保持原顺序；没有该 key 的行全部保留。
	 * 输入为 null 时返回空列表，不返回 null。
	 */
	public static List<Map<String, String>> removeSameMap(List<Map<String, String>> list, String key) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (list == null) {
			return result;
		}
		// HashSet.add returns false for a value already present, so for rows keyed a, b, a only
		// the first two are kept, in their original order.
		Set<String> values = new HashSet<String>();
		for (Map<String, String> map : list) {
			String value = map.get(key);
			if (value == null || values.add(value)) {
				result.add(map);
			}
		}
		return result;
	}
}
