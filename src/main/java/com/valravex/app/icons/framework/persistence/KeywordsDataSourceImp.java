/*
 * Stores keywords in an SQLite table, one row per icon and language, keyed by the icon's local row
 * id. That is the column IconsDataSourceImp joins on. Each keyword is stored with its simplified
 * form, and prefix searches use LIKE on the simplified column. Saving and the per-icon read
 * synchronize on the instance.
 */
package com.valravex.app.icons.framework.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valravex.app.icons.framework.images.IconKeywordSimplifier;
import com.valravex.app.icons.framework.model.DbIcon;
import com.valravex.app.icons.framework.model.Language;
import com.valravex.app.managers.DbManager;
import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class KeywordsDataSourceImp implements KeywordsDataSource {
	public static final String TABLE_NAME = "KeywordsTable";
	/**
	 * ICON_ID holds the local row id of the icon table, not the server id, and LANGUAGE holds the
	 * numeric language code.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + Columns.ICON_ID + " INTEGER, " + Columns.LANGUAGE
			+ " VARCHAR," + Columns.KEYWORD + " VARCHAR, " + Columns.KEYWORD_SIMPLE + " VARCHAR)";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	private SQLiteDatabase db;
	private IconKeywordSimplifier keywordSimplifier;

	@Inject
	public KeywordsDataSourceImp() {
		this.db = DbManager.getDb();
		this.keywordSimplifier = new IconKeywordSimplifier();
	}

	@Override
	public void saveListKeywords(List<DbIcon> icons) {
		for (DbIcon dbIcon : icons) {
			saveKeywords(dbIcon);
		}
	}

	/**
	 * One transaction per icon. Because the exception is caught before endTransaction, it still
	 * runs without setTransactionSuccessful, which rolls back all rows for this icon. icon.getId()
	 * must already hold the local row id, which IconsDataSourceImp.save sets on newly inserted
	 * icons.
	 */
	private void saveKeywords(DbIcon icon) {
		synchronized (this) {
			Map<Language, String> keywords = icon.getKeywords();
			db.beginTransaction();
			try {
				for (Language l : keywords.keySet()) {
					saveKeyword(icon.getId(), l, keywords.get(l));
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogD.d(this.getClass().getName(), "ERROR GUARDANDO ICONS");
			}
			db.endTransaction();
		}
	}

	/**
	 * insertOrThrow throws on failure, which aborts the whole icon's transaction in saveKeywords.
	 */
	private void saveKeyword(long iconId, Language languange, String keyword) {
		ContentValues values = new ContentValues();
		values.put(Columns.ICON_ID, iconId);
		values.put(Columns.LANGUAGE, languange.getCode());
		values.put(Columns.KEYWORD, keyword);
		values.put(Columns.KEYWORD_SIMPLE, keywordSimplifier.simplify(keyword));

		db.insertOrThrow(TABLE_NAME, null, values);
	}

	/**
	 * Matches on the local row id. Rows read later for the same language overwrite earlier ones in
	 * the map.
	 */
	@Override
	public Map<Language, String> getKeywordsForIcon(DbIcon icon) {
		Map<Language, String> languages = new HashMap<Language, String>();

		synchronized (this) {
			Cursor c;
			try {
				c = db.query(TABLE_NAME, null, Columns.ICON_ID + "=?", new String[] { String.valueOf(icon.getId()) },
						null, null, null);
				while (c.moveToNext()) {
					addLanguageToMap(languages, c);
				}
				c.close();
			} catch (Exception e) {
				LogD.d(this.getClass().getName(), "ERROR OBTENIENDO KEYWORDS");
			}
		}

		return languages;
	}

	private void addLanguageToMap(Map<Language, String> languages, Cursor c) {
		int lanId = c.getInt(c.getColumnIndex(Columns.LANGUAGE));
		Language language = Language.get(lanId);
		String keyword = c.getString(c.getColumnIndex(Columns.KEYWORD));
		languages.put(language, keyword);
	}
	
	/**
	 * Prefix match through LIKE, which ignores ASCII case. Ids are returned as strings, once per
	 * matching row, and on error the rows collected so far are returned.
	 */
	@Override
	public List<String> getIconsIdByKey(String key) {
		List<String> result = new ArrayList<String>();
		Cursor c;
		try {
			c = db.query(TABLE_NAME, null, Columns.KEYWORD_SIMPLE + " like ?",
					new String[] {  key + "%" }, null, null,
					null);
			while (c.moveToNext()) {
				result.add(c.getString(c.getColumnIndex(Columns.ICON_ID)));
			}
			c.close();
		} catch (Exception e) {
			LogD.d(this.getClass().getName(), "ERROR OBTENIENDO KEYWORDS");
		}

		return result;
	}
	
	/**
	 * Same as the one-argument search, but limited to rows whose language equals the given code.
	 */
	@Override
	public List<String> getIconsIdByKey(int language,String key) {
		List<String> result = new ArrayList<String>();
		Cursor c;
		try {
			c = db.query(TABLE_NAME, null, Columns.LANGUAGE + "=? AND " + Columns.KEYWORD_SIMPLE + " like ?",
					new String[] { String.valueOf(language), key + "%" }, null, null,
					null);
			while (c.moveToNext()) {
				result.add(c.getString(c.getColumnIndex(Columns.ICON_ID)));
			}
			c.close();
		} catch (Exception e) {
			LogD.d(this.getClass().getName(), "ERROR OBTENIENDO KEYWORDS");
		}

		return result;

	}

	public interface Columns extends BaseColumns {
		String ICON_ID = "iconId";
		String LANGUAGE = "language";
		String KEYWORD = "keyword";
		String KEYWORD_SIMPLE = "keywordSimple";

	}
}
