/*
 * Defines the SQLite schema of the local progress.db file through SQLiteOpenHelper, using three
 * tables: Z_PROFILE, Z_PROFILE_LEVEL and Z_PROFILE_ANSWER. onCreate builds them when the file is
 * first created. onUpgrade runs when the stored version is below VERSION; it drops all three
 * tables and rebuilds them, so saved progress does not survive an upgrade. Z_PROFILE_LEVEL rows
 * carry a Z_PROFILE integer and Z_PROFILE_ANSWER rows carry a Z_PROFILE_LEVEL integer, and no
 * foreign key constraints are declared.
 */
package com.mivano.quizengine.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProgressDatabase extends SQLiteOpenHelper {
	
	private static final String DB_FILE = "progress.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
	 * empties every table.
	 */
	private static final int VERSION = 2;
	
	public ProgressDatabase(Context context) {
		super(context, DB_FILE, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db.isReadOnly() ? getWritableDatabase() : db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Delete old tables
		deleteTables(db);
		// Create new tables
		createTables(db);
	}
	
	private void deleteTables(SQLiteDatabase db) {
		// IF EXISTS lets the drops succeed even when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS Z_PROFILE");
		db.execSQL("DROP TABLE IF EXISTS Z_PROFILE_ANSWER");
		db.execSQL("DROP TABLE IF EXISTS Z_PROFILE_LEVEL");
	}
	
	/**
	 * The creation order has no effect on SQLite here, since no table references another through a
	 * constraint.
	 */
	private void createTables(SQLiteDatabase db) {
		createTableProfile(db);
		createTableProfileLevel(db);
		createTableProfileAnswer(db);
	}
	
	private void createTableProfile(SQLiteDatabase db) {
		// With AUTOINCREMENT, SQLite does not reuse Z_PK values of deleted rows.
		db.execSQL("CREATE TABLE Z_PROFILE("
					+ "Z_PK integer PRIMARY KEY AUTOINCREMENT, "
					+ "Z_OPT Text NOT NULL, "					
					+ "ZTOTAL_ELAPSEDTIME real NOT NULL, "
					+ "ZHINTS_AVAILABLE integer NOT NULL, "
					+ "ZTOTAL_HITS integer NOT NULL, "
					+ "ZTOTAL_QUESTIONS integer NOT NULL, "
					+ "ZTOTAL_SCORE integer NOT NULL, "
					+ "ZTOTAL_STARS integer NOT NULL "
					+ ")");
	}
	
	private void createTableProfileLevel(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Z_PROFILE_LEVEL("
				+ "Z_PK integer PRIMARY KEY AUTOINCREMENT, "
				+ "Z_PROFILE integer NOT NULL, "
				+ "ZL_ID Text NOT NULL, "					
				+ "Z_LEVEL_ELAPSEDTIME real NOT NULL, "
				+ "Z_LEVEL_HITS integer NOT NULL, "
				+ "Z_LEVEL_SCORE integer NOT NULL, "
				+ "Z_LEVEL_STARS integer NOT NULL, "
				+ "Z_BLOCKED integer NOT NULL "
				+ ")");		
	}
	
	private void createTableProfileAnswer(SQLiteDatabase db) {
		// ZQ_ID, Z_PLAYER_ANSWER and Z_STATUS are text and NOT NULL, so every insert must supply
		// them.
		db.execSQL("CREATE TABLE Z_PROFILE_ANSWER("
				+ "Z_PK integer PRIMARY KEY AUTOINCREMENT, "
				+ "ZQ_ID Text NOT NULL, "
				+ "Z_PROFILE_LEVEL integer NOT NULL, "
				+ "Z_ALMOSTS integer NOT NULL, "
				+ "Z_ATTEMPTS integer NOT NULL, "
				+ "Z_SCORE integer NOT NULL, "
				+ "Z_USED_HINTS integer NOT NULL, "
				+ "Z_LEVEL integer NOT NULL, "
				+ "Z_ELAPSED_TIME integer NOT NULL, "
				+ "Z_PLAYER_ANSWER Text NOT NULL, "
				+ "Z_STATUS Text NOT NULL "
				+ ")");
	}
	

}
