/*
 * Checks CityDatabaseHelper.ensureDatabaseCopied: with no file it writes the full city database,
 * and with a file already present it keeps that file.
 */
package com.drarerio.myweatherfree;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;

public class CityDatabaseHelperTest extends AppTest {

	private static int cityCount(CityDatabaseHelper helper) {
		// Column 0 is read without a move, so this relies on query returning a cursor already on
		// its first row.
		Cursor cursor = helper.query("select count(*) from cities");
		return cursor.getInt(0);
	}

	@Test
	public void theDatabaseIsCopiedWhenMissingAndLeftAloneWhenPresent() {
		CityDatabaseHelper helper = new CityDatabaseHelper(app);
		helper.ensureDatabaseCopied();
		assertEquals(36, cityCount(helper));

		File file = new File(AppConstants.databasePath, "worldcities");
		// A one-row table tells the cases apart: a new copy would give 36 again, keeping the file
		// gives 1.
		file.delete();
		SQLiteDatabase present = SQLiteDatabase.openOrCreateDatabase(file, null);
		present.execSQL("create table cities(cityName text)");
		present.execSQL("insert into cities values(?)", new Object[] { "Testville" });
		present.close();
		helper.ensureDatabaseCopied();
		assertEquals(1, cityCount(helper));
	}
}
