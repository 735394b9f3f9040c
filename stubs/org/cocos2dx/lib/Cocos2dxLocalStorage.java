// Stand-in for cocos2d-x: the engine's local storage, key-value pairs kept for real in a sqlite table (database in the app's databases dir), shared by the app's Java code and the engine.
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Cocos2dxLocalStorage {

	private static SQLiteDatabase sDatabase;
	private static String sDbName;
	private static String sTable;
	/** 打开数据库时的 Context（换了应用，例如测试之间，就重新打开） */
	private static Context sOpenedWith;

	/** 打开（需要时创建）dbName 数据库里的 table 表；在第一个 Cocos2dxActivity 创建之后才可用 */
	public static synchronized boolean init(String dbName, String table) {
		Context context = Cocos2dxActivity.getContext();
		if (context == null) {
			// This stub throws when no Activity has been created yet, unlike cocos2d-x, whose init
			// returns false in that case.
			throw new IllegalStateException("Cocos2dxLocalStorage.init before any Cocos2dxActivity");
		}
		if (sDatabase == null || !sDatabase.isOpen() || !dbName.equals(sDbName) || sOpenedWith != context) {
			if (sDatabase != null && sDatabase.isOpen()) {
				sDatabase.close();
			}
			sDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			sDbName = dbName;
			sOpenedWith = context;
		}
		sTable = "\"" + table.replace("\"", "\"\"") + "\"";
		sDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + sTable + " (key TEXT PRIMARY KEY, value TEXT)");
		return true;
	}

	public static synchronized void setItem(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		sDatabase.insertWithOnConflict(sTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 没有这个键时返回 null */
	public static synchronized String getItem(String key) {
		Cursor cursor = sDatabase.rawQuery("SELECT value FROM " + sTable + " WHERE key = ?", new String[] { key });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 关闭数据库（数据保留在文件里） */
	public static synchronized void destory() {
		if (sDatabase != null) {
			sDatabase.close();
			sDatabase = null;
		}
	}
}
