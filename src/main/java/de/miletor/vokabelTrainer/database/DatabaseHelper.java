/*
 * Opens the app's SQLite file through SQLiteOpenHelper, which calls onCreate only when the file
 * does not exist yet, and there builds six tables. Cards, comments, examples and ratings refer to
 * their set or card through plain setId or cardId columns that have no foreign key constraints.
 */
package de.miletor.vokabelTrainer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables of the app. The columns stand in the order in which the
 * convertCursorTo* methods of DatabaseAdapter read them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "vokabeltrainer.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file. Since
	 * onUpgrade is empty, such a file would keep its old tables and columns.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An _id INTEGER PRIMARY KEY column aliases the SQLite rowid, so an insert without an id
		// gets one assigned. The name _id is also what Android's CursorAdapter classes expect.
		db.execSQL("CREATE TABLE sets (_id INTEGER PRIMARY KEY, title TEXT, lang1 TEXT, lang2 TEXT, lvl TEXT, "
				+ "desc TEXT, authorId INTEGER, author TEXT, copyright TEXT, datasource INTEGER, version INTEGER, "
				+ "mDate INTEGER, dDate INTEGER, cDate INTEGER, pDublicate INTEGER, pComments INTEGER, "
				+ "pExamples INTEGER, pRatings INTEGER, pContribution INTEGER, groupMode INTEGER, "
				+ "moderated INTEGER, status INTEGER, accessStatus INTEGER, lastSyncDate INTEGER, "
				+ "creationFlag INTEGER, localUpdateDate INTEGER, numC INTEGER, langenc1 TEXT, langenc2 TEXT)");
		db.execSQL("CREATE TABLE cards (_id INTEGER PRIMARY KEY, setId INTEGER, cExpression TEXT, "
				+ "cInflection TEXT, cDefinition TEXT, imgExt TEXT, audioExt TEXT, cDate INTEGER, mDate INTEGER, "
				+ "dDate INTEGER, wordType INTEGER, boxNum INTEGER, notSure INTEGER, correctionStatus INTEGER, "
				+ "accessStatus INTEGER, learningStatus INTEGER, learningUpdate INTEGER, imgId INTEGER, "
				+ "audioId INTEGER, cardGroup TEXT, authorId INTEGER, moderatorId INTEGER, "
				+ "correctionDate INTEGER, creationFlag INTEGER, localUpdateDate INTEGER)");
		db.execSQL("CREATE TABLE syncdelete (_id INTEGER PRIMARY KEY, setId INTEGER, mDate INTEGER)");
		db.execSQL("CREATE TABLE comments (_id INTEGER PRIMARY KEY, cardId INTEGER, text TEXT, cDate INTEGER, "
				+ "mDate INTEGER, authorId INTEGER, author TEXT)");
		db.execSQL("CREATE TABLE examples (_id INTEGER PRIMARY KEY, cardId INTEGER, text TEXT, cDate INTEGER, "
				+ "mDate INTEGER, authorId INTEGER, author TEXT)");
		// Only ratings uses AUTOINCREMENT, so its ids are never reused after deletes. In the other
		// tables, an insert may reuse the largest id once that row has been deleted.
		db.execSQL("CREATE TABLE ratings (_id INTEGER PRIMARY KEY AUTOINCREMENT, cardId INTEGER, rating REAL, "
				+ "urating REAL, authorId INTEGER, author TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
