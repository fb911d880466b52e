/*
 * Reads an integer column by name from a cursor as a boolean, where any non-zero value, such as 2,
 * is true.
 */
package com.valravex.app.utils;

import android.database.Cursor;

/**
 * 主要用来处理从数据库的cursor中取出的数据
 */
public class DbUtils {
	
	/**
	 * Boolean型是0,1
	 */
	public static boolean getBoolean(Cursor cursor, String columnName){
		int ret = cursor.getInt(cursor.getColumnIndex(columnName));		
		return ret != 0;
	}

}
