package com.mivano.quizengine.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mivano.quizengine.R;
import com.mivano.quizengine.utils.FileHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Open helper that replaces the device database file with the quizgame.db shipped in assets.
 * onCreate and onUpgrade only set flags, and initializeDataBase does the copy after
 * getWritableDatabase returns.
 */
public class QuizEngineDatabase extends SQLiteOpenHelper {

	private static String DB_DIR;    
	private static String DB_NAME = "quizgame.db";
	private static String DB_PATH = DB_DIR + DB_NAME;

	private final Context myContext;
	private boolean createDatabase = false;
	private boolean upgradeDatabase = false;
	private boolean succesOnInit = true;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 */
	public QuizEngineDatabase(Context context) {

		// The version comes from resources. Raising it triggers onUpgrade, which here overwrites
		// the whole file with the asset copy, so locally written rows are replaced.
		super(context, DB_NAME, null, context.getResources().getInteger(
				R.string.databaseVersion));
		myContext = context;
		DB_DIR = "/data/data/" + myContext.getPackageName() + "/databases/";
		// This path is the one copyDataBase writes to and checkDataBase opens. It overrides the
		// value built from DB_DIR.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getAbsolutePath();
	}

	/**
	 * Returns false only when a copy was needed and failed with an IOException. A finished copy
	 * and an existing file already at the current version both return true.
	 */
	public boolean initializeDataBase() {

		boolean initialized = false;

		// Triggers onCreate / onUpgrade when needed
		getWritableDatabase();

		if (createDatabase) {
			try {
				// Copy db
				copyDataBase();
				succesOnInit = true;
			} catch (IOException e) {
				return initialized;
			}
		} else if (upgradeDatabase) {
			// database schema has changed
			try {
				Log.d("upgradeDataBase", "init");
				copyDataBase();
				succesOnInit = true;
			} catch (IOException e) {
				return initialized;
			}
		}
		return succesOnInit;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring byteStream.
	 */
	private void copyDataBase() throws IOException {

		// Close SQLiteOpenHelper, so we don't leak it.
		close();

	    // Open your local db as the input stream
	    InputStream myInput = myContext.getAssets().open(DB_NAME);
	    // Path to the just created empty db
	    // Open the empty db as the output stream
	    OutputStream myOutput = new FileOutputStream(DB_PATH);

	    FileHelper.copyFile(myInput, myOutput);

	    // Close the SQLiteOpenHelper so it will commit the created empty
	    // database to internal storage.
	    getWritableDatabase().close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No schema is built here, because the file is replaced by the asset copy afterwards.
		createDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		upgradeDatabase = true;
		Log.d("upgradeDataBase", "onUpgrade");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Returns true if the file at DB_PATH opens read-only. Any SQLiteException counts as absent,
	 * so an unreadable or corrupt file also yields false. The probe handle is always closed before
	 * returning.
	 */
	public boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB == null ? false: true;
	}
	
	public void Delete(Context context, String name){
		context.deleteFile(name);		
	}
	
	public void CopyTable(String Table, SQLiteDatabase old_db, SQLiteDatabase new_db){
		
	}	
}
