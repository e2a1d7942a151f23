/*
 * Wraps one SQLite database file, POST_JY.db in the app's files directory, behind a singleton that
 * getInstance gives out only once that file exists and is open. Each write method runs its SQL in
 * a transaction that is ended in finally, so a thrown error rolls back every statement of that
 * call. queryData copies all rows into maps from column name to string value, while rawQuery
 * returns the live cursor. Other methods use the static handle unchecked, so callers must obtain
 * the instance first.
 */
package com.ixradex.stampstore.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonDao {

	/**
	 * Shared by all instances and never closed or cleared in this class.
	 */
	private static SQLiteDatabase database;
	private static CommonDao mDbAccess;
	
	private CommonDao(Context context){
		
		String db_file=context.getFilesDir().getAbsolutePath()+"/POST_JY.db";
		File file=new File(db_file);
		// A missing file creates nothing and leaves database null, so getInstance returns null.
		if(file.exists()){
			if(database==null){
				database=SQLiteDatabase.openDatabase(db_file, null, SQLiteDatabase.OPEN_READWRITE);
			}
		} 
	}
	
	/**
	 * 获取操作单例，数据库文件不存在时返回null
	 */
	public synchronized static CommonDao getInstance(Context context) {
		if (mDbAccess == null || database == null) {
			mDbAccess = new CommonDao(context);
		}
		// Rebuilt while the database is not open, so once the file exists a later call opens it.
		return database==null?null:mDbAccess;
	}
	
	/**
	 * 在事务中执行插入SQL语句
	 */
	public boolean insertList(String sql){
		boolean isSuccess=false;
		// isSuccess stays false when execSQL throws, because setTransactionSuccessful is skipped
		// and the transaction rolls back.
		SQLiteDatabase mSQLiteDatabase=database;
		mSQLiteDatabase.beginTransaction();
		try{
			mSQLiteDatabase.execSQL(sql);
			mSQLiteDatabase.setTransactionSuccessful();
			isSuccess=true;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable e){
		}finally{
			mSQLiteDatabase.endTransaction();
		}
		return isSuccess;
	}
	
	/**
	 * 执行数据库SQL语句，单条执行
	 */
	public boolean executeSQL(String sql){
		
		boolean isSuccess=false;
		SQLiteDatabase mSQLiteDatabase=database;
		mSQLiteDatabase.beginTransaction();
		try{
			mSQLiteDatabase.execSQL(sql);
			mSQLiteDatabase.setTransactionSuccessful();
			isSuccess=true;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable e){
		}finally{
			mSQLiteDatabase.endTransaction();
		}
		return isSuccess;
	}
	
	/**
	 * 执行数据库SQL语句，每个Map的值作为一组绑定参数
	 */
	public boolean executeSQL(String sql,List<Map<String,String>> list){
		boolean isSuccess=false;
		SQLiteDatabase mSQLiteDatabase=database;
		mSQLiteDatabase.beginTransaction();
		try{
			// Each map gives one execution, with its values bound in the map's key iteration
			// order: a LinkedHashMap of a=1, b=2 binds 1 then 2. One failing row rolls back all
			// rows, and an empty list returns true.
			for(Map<String,String> map:list){
				Set<String> keySet = map.keySet();
				Iterator<String> iter = keySet.iterator();
				List<String> listObj=new ArrayList<String>();
				while (iter.hasNext()) {
					String key = iter.next();
					listObj.add(map.get(key));
				} 
				String [] strings =listObj.toArray(new String[listObj.size()]);
				mSQLiteDatabase.execSQL(sql, strings);
			}
			mSQLiteDatabase.setTransactionSuccessful();
			isSuccess=true;
		}catch(Throwable e){
		}finally{
			mSQLiteDatabase.endTransaction();
		}
		return isSuccess;
	}
	
	/**
	 * 查询操作 sql, args
	 * 
	 * @param sql
	 * @param args
	 * @return List<Map<String, String>>
	 */
	public List<Map<String, String>> queryData(String sql,String[] args) {
		List<Map<String, String>> list = null;
		SQLiteDatabase mSQLiteDatabase = database;
		Cursor c = null;
		try {
			mSQLiteDatabase.beginTransaction();
			c = mSQLiteDatabase.rawQuery(sql, args);
			if (c != null) {
				list = new ArrayList<Map<String, String>>();
				while (c.moveToNext()) {
					Map<String, String> map = new HashMap<String, String>();
					int count = c.getColumnCount();
					for (int i = 0; i < count; i++) {
						String columnName = c.getColumnName(i);
						// Every column is read as text, so numbers arrive in string form. With
						// duplicate column names, the later column overwrites the earlier one.
						String columnValue = c.getString(i);
						map.put(columnName, columnValue);
					}
					list.add(map);
				}
				c.close();
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Throwable e) {
			// A failed or partly read query gives null, as when no cursor comes back, not a
			// shortened list.
			list = null;
			if (c != null) {
				c.close();
			}
		} finally {
			mSQLiteDatabase.endTransaction();
		}
		return list;
	}

	/**
	 * 方法描述：原型查询
	 * 方法名：rawQuery
	 * 
	 * @return Cursor
	 */
	public Cursor rawQuery(String sql,String[] args) {
		SQLiteDatabase mSQLiteDatabase = database;
		// No transaction and no copying here, so the caller owns the returned cursor and must
		// close it.
		return mSQLiteDatabase.rawQuery(sql, args);
	}

	/**
	 * 在事务中执行带绑定参数的SQL语句
	 * @param sql(insert into table values(?,?,?)
	 * @param contentList 绑定参数
	 */
	public boolean execute(String sql,List<Object> contentList){
		SQLiteDatabase mSQLiteDatabase=database;
		mSQLiteDatabase.beginTransaction();
		try {
			// Errors are not caught: after the rollback in finally the exception propagates, so a
			// normal return is always true.
			mSQLiteDatabase.execSQL(sql, AssemblySql.changeList(contentList));
			mSQLiteDatabase.setTransactionSuccessful();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
		return true;
	}
	
	/**
	 * 执行单条SQL
	 */
	public boolean execute(String sql){
		SQLiteDatabase mSQLiteDatabase=database;
		mSQLiteDatabase.beginTransaction();
		try {
			mSQLiteDatabase.execSQL(sql);
			mSQLiteDatabase.setTransactionSuccessful();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
		return true;
	}
	
	/**
	 * 清除一张表数据
	 */
	public boolean clearData(String TableName){
		boolean isClearDataSuccess=false;
		SQLiteDatabase mSQLiteDatabase=database;
		mSQLiteDatabase.beginTransaction();
		try{
			// Removes every row but keeps the table. As in execute, an exception propagates
			// instead of returning false.
			mSQLiteDatabase.execSQL("DELETE FROM "+TableName+";");
			mSQLiteDatabase.setTransactionSuccessful();
			isClearDataSuccess=true;
		}finally{
			mSQLiteDatabase.endTransaction();
		}
		return isClearDataSuccess;
	}
	
}
