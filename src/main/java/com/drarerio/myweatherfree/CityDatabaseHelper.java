/*
 * Gives the app read access to a prepackaged SQLite city database. ensureDatabaseCopied copies the
 * "worldcities" asset into AppConstants.databasePath when no openable database is there, and query
 * then runs raw SQL against that copy. query opens the file itself with
 * SQLiteDatabase.openDatabase instead of through the helper's getters, so ensureDatabaseCopied
 * must run first.
 */
package com.drarerio.myweatherfree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDatabaseHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	private final Context context;
	private SQLiteDatabase queryDatabase;

	public CityDatabaseHelper(Context context) {
		// The name is "worldcities" and the version is 1. Because onCreate and onUpgrade are
		// empty, the helper itself never creates or migrates tables.
		super(context, "worldcities", null, 1);
		this.context = context;
	}

	private void copyDatabaseFromAssets() {

		try {
			InputStream inputStream = context.getAssets().open("worldcities");

			File f = new File(AppConstants.databasePath, "worldcities");
			// Parent folders are made first because FileOutputStream cannot create missing
			// directories. FileOutputStream then truncates any existing file before writing.
			f.getParentFile().mkdirs();

			f.createNewFile();
			if (inputStream == null) {
				throw new RuntimeException("stream is null");
			} else {

				FileOutputStream outputStream = new FileOutputStream(f);
				byte buffer[] = new byte[128];
				int length = 0;
				// read returns -1 at end of stream, which ends the loop, so bytes are copied in
				// chunks of at most 128.
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}

				// Close the streams
				inputStream.close();
				outputStream.close();
			}

		} catch (IOException e) {
			// A missing asset or an unwritable target comes out of ensureDatabaseCopied as an
			// unchecked RuntimeException.
			throw new RuntimeException(e);
		}

	}

	private boolean databaseExists() {
		SQLiteDatabase sqLiteDatabase = null;
		try {

			// This names the same file as the copy target only when databasePath ends with a
			// separator.
			String myPath =  AppConstants.databasePath +"worldcities";
			sqLiteDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException sqLiteException) {
		}
		if (sqLiteDatabase != null) {
			sqLiteDatabase.close();
		}
		// Any SQLiteException while opening, such as a missing or unreadable file, counts as
		// absent.
		return sqLiteDatabase == null ? false : true;
	}

	public Cursor query(String sqlQuery) {
		String myPath = AppConstants.databasePath +"worldcities";
		queryDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		Cursor cursor = queryDatabase.rawQuery(sqlQuery, null);

		// This places the cursor on the first row so callers can read it directly. On an empty
		// result it returns false, which is ignored here.
		cursor.moveToFirst();
		queryDatabase.close();

		return cursor;
	}

	public void ensureDatabaseCopied() {

		// The copy runs only when opening fails, so an existing file is kept even if the asset
		// changes.
		if (!databaseExists()) {
			copyDatabaseFromAssets();
		}
	}

	@Override
	public synchronized void close() {

		if (database != null) {
			database.close();
		}

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
