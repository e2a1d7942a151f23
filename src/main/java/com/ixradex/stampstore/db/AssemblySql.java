/*
 * Reads area lists from the local config tables through CommonDao and turns each row into a
 * CommonItem: AREACODE becomes pcode, AREANAME becomes name, and for pickup areas REGIONCLASS
 * becomes back1. Every public lookup funnels into query, which returns an empty list rather than
 * null when the database or result is unavailable. The filtered pickup lookups fetch the full list
 * first and then keep only the listed codes.
 */
package com.ixradex.stampstore.db;

import android.content.Context;

import com.ixradex.stampstore.spinner.CommonItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <b>类名</b>: AssemblySql<br>
 * <b>描述</b>: 省市区与自提地区的查询（本地配置库表 PM_AREA、PM_ZITIAREA），以及绑定参数的转换 <br>
 * PM_AREA.AREALEVEL：2 省、3 市、4 区县；PM_ZITIAREA：PARENTCODE 为 '' 的是省，其余是市。
 */
public class AssemblySql {

	/** 绑定参数列表转为数组 */
	public static Object[] changeList(List<Object> list) {
		// Null becomes an empty array, so a query with no bound values still gets a non-null
		// argument array.
		return list == null ? new Object[0] : list.toArray();
	}

	/** 按级别和编码查名称；查不到时返回名称、编码均为""的CommonItem，不返回null */
	public static CommonItem codeOfName(Context context, String level, String code) {
		List<CommonItem> items = query(context,
				"SELECT AREACODE, AREANAME FROM PM_AREA WHERE AREALEVEL = ? AND AREACODE = ?",
				new String[] { level, code }, false);
		// Callers can read name and code without a null check; both are "" when nothing matched.
		if (items.isEmpty()) {
			CommonItem item = new CommonItem();
			item.setName("");
			item.setPcode("");
			return item;
		}
		return items.get(0);
	}

	/** 所有省 */
	public static List<CommonItem> getProvinceSpinner(Context context) {
		return query(context,
				"SELECT AREACODE, AREANAME FROM PM_AREA WHERE AREALEVEL = '2' ORDER BY AREACODE",
				null, false);
	}

	/** 省下的市 */
	public static List<CommonItem> getCitySpinner(Context context, String provCode) {
		return query(context,
				"SELECT AREACODE, AREANAME FROM PM_AREA WHERE AREALEVEL = '3' AND PARENTCODE = ? ORDER BY AREACODE",
				new String[] { provCode }, false);
	}

	/** 市下的区县 */
	public static List<CommonItem> getAreaSpinner(Context context, String cityCode) {
		return query(context,
				"SELECT AREACODE, AREANAME FROM PM_AREA WHERE AREALEVEL = '4' AND PARENTCODE = ? ORDER BY AREACODE",
				new String[] { cityCode }, false);
	}

	/** 所有自提省份，back1 为地域分类 */
	public static List<CommonItem> getZiTiProvinceSpinner(Context context) {
		return query(context,
				"SELECT AREACODE, AREANAME, REGIONCLASS FROM PM_ZITIAREA WHERE PARENTCODE = '' ORDER BY AREACODE",
				null, true);
	}

	/** 自提省份，限于 sinceProvComp 中的省编码（一个或以逗号分隔的多个） */
	public static List<CommonItem> getZiTiProvinceSpinner(Context context, String sinceProvComp) {
		return keepCodes(getZiTiProvinceSpinner(context), sinceProvComp);
	}

	/** 自提省份下的城市（regionClass 为该省的地域分类） */
	public static List<CommonItem> getZiTiProvinceSpinner(Context context, int regionClass, String provCode) {
		return query(context,
				"SELECT AREACODE, AREANAME, REGIONCLASS FROM PM_ZITIAREA WHERE PARENTCODE = ? ORDER BY AREACODE",
				new String[] { provCode }, true);
	}

	/** 自提省份下的城市，限于 sinceCityComp 中的市编码（一个或以逗号分隔的多个） */
	public static List<CommonItem> getZiTiCitySpinner(Context context, int regionClass, String provCode,
			String sinceCityComp) {
		return keepCodes(getZiTiProvinceSpinner(context, regionClass, provCode), sinceCityComp);
	}

	/** 只保留编码在 codes（逗号分隔）中的项 */
	private static List<CommonItem> keepCodes(List<CommonItem> items, String codes) {
		List<String> codeList = new ArrayList<String>();
		// Splitting "11, 12" gives "11" and " 12", and trim makes both match. A single code
		// without commas becomes a one-element list.
		for (String code : codes.split(",")) {
			codeList.add(code.trim());
		}
		List<CommonItem> result = new ArrayList<CommonItem>();
		for (CommonItem item : items) {
			// List.contains uses equals, so matching is exact and case-sensitive. The ORDER BY
			// AREACODE order of the query is kept.
			if (codeList.contains(item.getPcode())) {
				result.add(item);
			}
		}
		return result;
	}

	/** 执行查询并转为CommonItem列表；数据库不可用时返回空列表 */
	private static List<CommonItem> query(Context context, String sql, String[] args, boolean withRegionClass) {
		List<CommonItem> items = new ArrayList<CommonItem>();
		CommonDao dao = CommonDao.getInstance(context);
		if (dao == null) {
			return items;
		}
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Writes "" into the caller's array in place. Every caller here builds a fresh
				// array inline.
				if (args[i] == null) {
					args[i] = "";
				}
			}
		}
		List<Map<String, String>> rows = dao.queryData(sql, args);
		if (rows == null) {
			return items;
		}
		for (Map<String, String> row : rows) {
			CommonItem item = new CommonItem();
			// Missing columns come back null from the row map, so REGIONCLASS is read only when
			// the query selected it.
			item.setPcode(row.get("AREACODE"));
			item.setName(row.get("AREANAME"));
			if (withRegionClass) {
				item.setBack1(row.get("REGIONCLASS"));
			}
			items.add(item);
		}
		return items;
	}
}
