/*
 * Looks up service names, codes, error texts and signing flags in the local PM_* tables through
 * CommonDao, and reads key|value settings from a config file and key|code|name rows from an asset
 * text file. Most queries inline each argument as a quoted literal built by sqlLiteral, while
 * queryDataWithLikeAndNotInclude binds its arguments. The config lookups share the static
 * mConfigStr, which ReadTxtFile fills from mConfigFullPath. The single-argument
 * getValueFromAndoridConfigFor183 triggers that load on first use, while the Context overload only
 * reads what is already cached.
 */
package com.ixradex.stampstore.utils.ywutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ixradex.stampstore.AppManager;
import com.ixradex.stampstore.db.CommonDao;
import com.ixradex.stampstore.utils.mbutils.AssetsTool;
import com.ixradex.stampstore.utils.mbutils.ListUtil;
import com.ixradex.stampstore.utils.mbutils.ObjectIsNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SdCardPath")
public class DataDictionaryUtil {
	private static String TAG = "DataDictionaryUtil";
	/* 从ANDROID_CONFIG中的读取内容会在这份文件 */
	public static String mConfigFullPath = "/data/data/com.gdpost.cps/files/GD_PROJ183.conf";
	/**
	 * Whole config text, cached once ReadTxtFile finds the file; null until then.
	 */
	static String mConfigStr;
	/**
	 * While false, the extra debug Log.e calls in this class are skipped.
	 */
	private static boolean D = false;
	public DataDictionaryUtil() {
		// An instance constructor writes this static field, so creating any instance changes the
		// path for every later static lookup.
		mConfigFullPath = AppManager.getInstance().getLastElementActivity().getFilesDir().getAbsolutePath() + "/GD_PROJ183.conf";
	}

	/**
	 * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles inner quotes, so
	 * it's becomes 'it''s'. String.valueOf turns a null argument into the text null, so it is
	 * compared as the literal 'null' and not as SQL NULL.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	
	
	/**
	 * 根据服务编码、服务键值 查询出对应服务名称
	 * @param key
	 * @param SERVICECODE
	 * @return
	 */
	public static String queryServiceInfo(String key ,String SERVICECODE){
		
		// Only the first row is used when several distinct names match; null is returned when
		// ObjectIsNull.objectIsNull rejects the list.
		String sql = "SELECT DISTINCT SERVICENAME FROM PM_SERVICE WHERE SERVICEKEY="+sqlLiteral(key)+" AND SERVICECODE="+sqlLiteral(SERVICECODE)+";";
		List<Map<String, String>> list = CommonDao.getInstance(AppManager.getInstance().getLastElementActivity()).queryData(sql,null);
		if(ObjectIsNull.objectIsNull(list)){
			return list.get(0).get("SERVICENAME");
		}
		return null;
	}
	
	
	/**
	 * 根据服务名称、服务键值 查询出对应服务编码
	 * @param key
	 * @param SERVICENAME
	 * @return
	 */
	public static String queryServiceInfoFromName(String key ,String SERVICENAME){
		
		// Reverse of queryServiceInfo: it matches on the name and returns the first SERVICECODE,
		// or null.
		String sql = "SELECT DISTINCT SERVICECODE FROM PM_SERVICE WHERE SERVICEKEY="+sqlLiteral(key)+" AND SERVICENAME="+ sqlLiteral(SERVICENAME) +";";
		List<Map<String, String>> list = CommonDao.getInstance(AppManager.getInstance().getLastElementActivity()).queryData(sql,null);
		if(ObjectIsNull.objectIsNull(list)){
			return list.get(0).get("SERVICECODE");
		}
		return null;
	}
	
	
	/**
	 * Same query and result as queryServiceInfo.
	 */
	public static String queryServiceName(String key,String serverCode) {
		String sql = "SELECT DISTINCT SERVICENAME FROM PM_SERVICE WHERE SERVICEKEY="
				+ sqlLiteral(key) + " AND SERVICECODE=" + sqlLiteral(serverCode) + ";";
		List<Map<String, String>> list = CommonDao.getInstance(AppManager
				.getInstance().getLastElementActivity()).queryData(sql, null);
		String serviceName = null;
		if (ObjectIsNull.objectIsNull(list)) {
			serviceName = list.get(0).get("SERVICENAME");
		}
		return serviceName;
	}

	
	/**
	 * 必须依赖Context， 在哪个界面调用这个方法。 需要把上下文对象传过去
	 * @param context
	 * @param dataKey
	 * @return
	 */
	public static String getValueFromAndoridConfigFor183(Context context, String dataKey) {

		String value = null;

		// Never loads the file itself; if nothing has filled mConfigStr yet, the result is null.
		if (mConfigStr != null) {

			// Lines must end in CRLF; with bare LF breaks the whole file is one line, and only its
			// first key can match.
			String[] infos = mConfigStr.split("\r\n");
			for (String info : infos) // 按行处理
			{
				// The key is the text before the first '|' and the value is the text up to the
				// next '|', so KEY|abc|x gives abc. The loop does not stop at a match, so a key
				// listed twice takes its later value.
				String[] keyInfo = info.split("\\|"); // 按“|”切割

				// Lines without a '|' are skipped.
				if (keyInfo != null && keyInfo.length > 1) {
					String key = keyInfo[0];

					if (dataKey != null && dataKey.length() == 1 && dataKey.equals(key)) {
					}
					else if (dataKey != null && dataKey.length() > 0 && dataKey.equals(key)) {
						value = keyInfo[1];
					}
				}
			}
		}
		Log.e(TAG, "get" + value + "From  Config = " + value);

		return value;
	}
	
	/**
	 * 配置内容尚未读取时先从配置文件读取
	 * 
	 * @param dataKey
	 * @return
	 */
	public static String getValueFromAndoridConfigFor183(String dataKey) {

		String value = null;

		// The first call loads the file and then looks the key up in it. A missing file leaves
		// mConfigStr null, so every call tries to read it again.
		if (mConfigStr == null) {
			ReadTxtFile(mConfigFullPath);

		}
		if (mConfigStr != null) {

			// Same CRLF split and last-match-wins parsing as the Context overload; a line such as
			// KEY| splits to one field and is skipped.
			String[] infos = mConfigStr.split("\r\n");
			for (String info : infos) // 按行处理
			{
				String[] keyInfo = info.split("\\|"); // 按“|”切割

				if (keyInfo != null && keyInfo.length > 1) {
					String key = keyInfo[0];
					if (dataKey != null && dataKey.length() > 0 && dataKey.equals(key)) {
						value = keyInfo[1];
					}
				} else {
					if (D) {
						Log.e(TAG, "in this line, keyInfo <= 1");
					}
				}
			}
		}
		if (D) {
			Log.e(TAG, "getValueFromAndoridConfig 2 = " + value);
		}
		return value;
	}
	
	
	/**
	 * Returns the file text, or an empty string when the path is missing, is a directory or cannot
	 * be read; it leaves mConfigStr untouched.
	 */
	public static String readFileText4UnStatic(String strFilePath)
	{
		String path = strFilePath;
		String content = ""; // 文件内容字符串
		// 打开文件
		File file = new File(path);
		// 如果path是传递过来的参数，可以做一个非目录的判断
		if (!file.exists())
		{
			System.err.println("Can't Find Android Config File for proj183: " + file);
		}
		else
		{
			if (file.isDirectory())
			{
				Log.d("TestFile", "The File doesn't not exist.");
			}
			else
			{
				try
				{
					InputStream instream = new FileInputStream(file);
					byte[] b = inputStream2Byte(instream);
					content = new String(b);

					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
				}
			}
			
			if(D){
				Log.e(TAG, "content = " + content );
			}
		}

		return content;
	}
	
	
	
	/**
	 * Reads the file the same way as readFileText4UnStatic and also caches the text in mConfigStr.
	 */
	public static String ReadTxtFile(String strFilePath){
		String path = strFilePath;
		
		String content = ""; // 文件内容字符串
		
		File file = new File(path);
	
		if (!file.exists())
		{
			System.err.println("Can't Find Android Config File for proj183: " + file);
		}
		else
		{
			if (file.isDirectory())
			{
				Log.d("TestFile", "The File doesn't not exist.");
			}
			else
			{
				try
				{
					InputStream instream = new FileInputStream(file);
					byte[] b = inputStream2Byte(instream);
					content = new String(b);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		
			if(D){
				Log.e(TAG, "content = " + content );
			}
			// Runs whenever the path exists, so a directory or a failed read caches an empty
			// string that later lookups keep; only a missing file leaves the cache null.
			mConfigStr = content;
		}

		return content;
	}
	
	//inputStream转换为Byte
	private static byte[] inputStream2Byte(InputStream inputStream)
	throws Exception
	{

		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1)
		{
			bout.write(buffer, 0, len);
		}

		bout.close();
		inputStream.close();
		
		return bout.toByteArray();
	}

	
	/**
	 * 读动态数据 
	 * @param context
	 * @param dataKey
	 * @param serviceCode
	 * @return
	 */
	public static String getDynamicData(Context context ,String dataKey,
			String serviceCode) {

		String serviceName =null;
		// Each asset line, split on LF, is read as key|serviceCode|serviceName; the last line
		// matching both keys wins. With a row K|01|Stamp, getDynamicData(ctx, "K", "01") returns
		// Stamp.
		String info = AssetsTool.getAssets(context, "GD_D_20130515.txt");
		if(info != null){
			String[] infos = info.split("\n");
			for(String item : infos){
				String[] keyInfo = item.split("\\|");
				
				if(keyInfo != null && keyInfo.length > 0){
					String key = keyInfo[0];
					if(dataKey != null && dataKey.length() > 0 && dataKey.equals(key)){
						if(serviceCode.equals(keyInfo[1])){
							serviceName = keyInfo[2];
						}
					}
				}
			}
		}
		return serviceName;
	}

	

	
	
	/**
	 * 根据字段SERVICEKEY 查询表 PM_SERVICE
	 * @param context
	 * @param serviceKey
	 * @return 
	 */
	public static List<Map<String, String>> queryData(Context context,
			String serviceKey) {
		
		// The rows pass through ListUtil.removeSameMap on the SERVICECODE column before being
		// returned.
		String sql = "SELECT * FROM PM_SERVICE WHERE SERVICEKEY = "+sqlLiteral(serviceKey);
		return ListUtil
				.removeSameMap(CommonDao.getInstance(context).queryData(sql,
						null), "SERVICECODE");
	}

	/**
	 * 根据字段BUSINO 查询表 PM_SHOPPINGCHECK
	 * 
	 * @param context
	 * @param busiNo
	 * @return 每项包含 CLASSNAME、FUNCNAME、CALLSEQ
	 */
	public static List<Map<String, String>> queryPM_SHOPPINGCHECK(
			Context context, String busiNo) {
		List<Map<String, String>> list = null;
		// Rows come back in CALLSEQ order, each joined to its PM_FUNCINFO row on FUNCID.
		String sql = "select b.CLASSNAME,b.FUNCNAME,a.CALLSEQ from PM_SHOPPINGCHECK a ,PM_FUNCINFO b "
				+ "where a.FUNCID = b.FUNCID and a.BUSINO= "
				+ sqlLiteral(busiNo)
				+ " ORDER BY a.CALLSEQ";
		// A missing database handle yields an empty list rather than null.
		if (CommonDao.getInstance(context) == null) {
			list = new ArrayList<Map<String, String>>();
		} else {
			list = ListUtil.removeSameMap(CommonDao.getInstance(context)
					.queryData(sql, null), "SERVICECODE");

			if (list.isEmpty()) {
				list = new ArrayList<Map<String, String>>();
			}
		}
		return list;
	}

	
	/**
	 * 根据键值从 PM_ARRAYSERVICE查询对应数据
	 * @param context
	 * @param serviceKey
	 * @return
	 */
	public static List<Map<String, String>> queryPM_ARRAYSERVICE(
			Context context, String serviceKey) {
		List<Map<String, String>> list = null;
		String sql = "SELECT * FROM PM_ARRAYSERVICE WHERE SERVICEKEY="
				+ sqlLiteral(serviceKey);

		if (CommonDao.getInstance(context) == null) {
			list = new ArrayList<Map<String, String>>();
		} else {
			list = ListUtil
					.removeSameMap(CommonDao.getInstance(context).queryData(
							sql, null), "SERVICECODE");
			// 查询结果判断
			if (list.isEmpty()) {
				list = new ArrayList<Map<String, String>>();
			}
		}
		return list;
	}

	
	/**
	 * 根据键值和服务编码从 PM_ARRAYSERVICE查询对应数据
	 * @param context
	 * @param serviceKey
	 * @param servicecode
	 * @return
	 */
	public static List<Map<String, String>> queryPM_ARRAYSERVICE(
			Context context, String serviceKey, String servicecode) {
		List<Map<String, String>> list = null;
		// Adds the service code to the filter of the one-key overload; the empty-list handling is
		// the same.
		String sql = "SELECT * FROM PM_ARRAYSERVICE WHERE SERVICEKEY="
				+ sqlLiteral(serviceKey) + " and SERVICECODE = " + sqlLiteral(servicecode);

		if (CommonDao.getInstance(context) == null) {
			list = new ArrayList<Map<String, String>>();
		} else {
			list = ListUtil
					.removeSameMap(CommonDao.getInstance(context).queryData(
							sql, null), "SERVICECODE");
			// 查询结果判断
			if (list.isEmpty()) {
				list = new ArrayList<Map<String, String>>();
			}
		}
		return list;
	}

	/**
	 * 根据返码从PM_CODEERRORMSG查询对应数据
	 * @param context
	 * @param ERRORCODE
	 * @return
	 */
	public static Map<String, String> queryPM_CODEERRORMSG(Context context,
			String ERRORCODE) {
		// Never returns null: the map holds ERRORDESC and ERRORTYPE from the first row, or is
		// empty when there is no handle or no match.
		String sql = "SELECT * FROM PM_CODEERRORMSG WHERE ERRORCODE = "
				+ sqlLiteral(ERRORCODE);

		Map<String, String> map = null;
		if (CommonDao.getInstance(context) == null) {// 判断数据库操作对象是否为NULL
			map = new HashMap<String, String>();
		} else {
			map = new HashMap<String, String>();
			List<Map<String, String>> list = ListUtil.removeSameMap(
					CommonDao.getInstance(context).queryData(sql, null),
					"ERRORCODE");
			if (!list.isEmpty()) {
				map.put("ERRORDESC", list.get(0).get("ERRORDESC"));
				map.put("ERRORTYPE", list.get(0).get("ERRORTYPE"));
			} else {
				map = new HashMap<String, String>();
			}
		}

		return map;

	}

	/**
	 * 根据ERRORDESC从PM_DESCERRORMSG查询对应数据
	 * @param context
	 * @param ERRORDESC
	 * @return
	 */
	public static String queryPM_DESCERRORMSG(Context context, String ERRORDESC) {
		// Maps an error text to its replacement CHANGEDESC from the first row; null when nothing
		// matches or there is no handle.
		String sql = "SELECT * FROM PM_DESCERRORMSG WHERE ERRORDESC="
				+ sqlLiteral(ERRORDESC);
		String changedesc = null;
		List<Map<String, String>> list = null;
		if (CommonDao.getInstance(context) != null) {// 判断数据库操作对象是否为空
			list = ListUtil.removeSameMap(CommonDao.getInstance(context)
					.queryData(sql, null), "ERRORDESC");
			if (!list.isEmpty()) {
				changedesc = list.get(0).get("CHANGEDESC");
			}
		}

		return changedesc;
	}

	/**
	 * 如果服务在PM_SIGNSERVICE查到，则需要对服务签名，否则不签
	 * @param context
	 * @param SERVICEKEY
	 */
	public static String queryPM_SIGNSERVICE(Context context, String SERVICEKEY) {
		// A non-null result, the first row's SERVICEVALUE, means the service is listed in
		// PM_SIGNSERVICE.
		String sql = "SELECT * FROM PM_SIGNSERVICE WHERE SERVICEKEY="
				+ sqlLiteral(SERVICEKEY);
		String SERVICEVALUE = null;
		List<Map<String, String>> list = null;

		if (CommonDao.getInstance(context) != null) {// 判断数据库操作对象是否为空
			list = ListUtil.removeSameMap(CommonDao.getInstance(context)
					.queryData(sql, null), "SERVICEVALUE");
			if (!list.isEmpty()) {
				SERVICEVALUE = list.get(0).get("SERVICEVALUE");
			}
		}
		return SERVICEVALUE;
	}

	/**
	 * 根据 serviceKey 和服务编码前缀查询，并排除某个服务编码，得到游标
	 * @param context
	 * @param serviceKey
	 * @param like
	 * @param notInclude
	 * @return
	 */
	public static Cursor queryDataWithLikeAndNotInclude(Context context,
			String serviceKey, String like, String notInclude) {

		// A null, empty or blank notInclude drops the third condition and its argument together,
		// so placeholders and args stay the same length.
		boolean excludeCode = !(notInclude == null || notInclude.trim().equals(""));
		String sql = "SELECT DISTINCT SERVICECODE,SERVICEKEY,SERVICENAME,SERVICENAME_BACKUP FROM PM_SERVICE WHERE SERVICEKEY=?"
				+ " and SERVICECODE  LIKE ? "
				+ (excludeCode ? " AND  SERVICECODE != ?" : "");
		// The prefix gets a trailing %, so serviceKey " K ", like "01" and notInclude "0105" give
		// args K, 01% and 0105. That matches codes starting with 01 except 0105. The caller must
		// close the returned Cursor.
		String[] args = excludeCode
				? new String[] { serviceKey.trim(), like.trim() + "%", notInclude.trim() }
				: new String[] { serviceKey.trim(), like.trim() + "%" };

		return CommonDao.getInstance(context).rawQuery(sql, args);
	}

	
	/**
	 * SQL简单查询并得到游标
	 * @param context
	 * @param sql
	 * @param selectArgs
	 * @return
	 */
	public static Cursor rawQuery(Context context, String sql,
			String[] selectArgs) {
		// The caller closes the returned Cursor.
		return CommonDao.getInstance(context).rawQuery(sql, selectArgs);
	}

}
