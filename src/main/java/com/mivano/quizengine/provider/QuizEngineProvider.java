/*
 * Exposes the quiz SQLite tables through Android's content provider interface, mapping each
 * content URI to a table and, for the single-row forms, to one row. onCreate must run first: it
 * sets the authority in ProviderContract from the package name, builds the shared static
 * UriMatcher from that authority and creates the database helper that every other method opens.
 * query, insert, update, delete and getType each match the URI to an integer code and switch on
 * it, and an unmatched code throws UnsupportedOperationException. Only the three profile tables
 * accept update and delete, and Z_PRIMARYKEY can only be queried.
 */
package com.mivano.quizengine.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class QuizEngineProvider extends ContentProvider {

	/**
	 * Static, so it is shared by every instance of the provider; it stays null until onCreate
	 * builds it, and every other method dereferences it.
	 */
	private static UriMatcher mUriMatcher = null;
	/**
	 * Created in onCreate; each call asks it for a readable or writable database instead of
	 * holding one open here.
	 */
	private QuizEngineDatabase mOpenHelper;
	
	/**
	 * Codes returned by the matcher: each table has a base in hundreds for its collection URI and
	 * that base plus one for a single-row URI, and the question table also has a group code ending
	 * in 2.
	 */
	private static final int TYPE_GAMEDATA = 500;
	private static final int TYPE_GAMEDATA_BY_ID = 501;
	private static final int TYPE_HINT = 600;
	private static final int TYPE_HINT_BY_ID = 601;
	private static final int TYPE_IMAGE = 700;
	private static final int TYPE_IMAGE_BY_ID = 701;
	private static final int TYPE_LEVEL = 800;
	private static final int TYPE_LEVEL_BY_ID = 801;
	private static final int TYPE_QUESTION = 900;
	private static final int TYPE_QUESTION_BY_ID = 901;
	private static final int TYPE_QUESTION_BY_GROUP = 902;
	
	private static final int TYPE_PROFILE = 1000;
	private static final int TYPE_PROFILE_BY_ID = 1001;
	private static final int TYPE_PROFILE_LEVEL = 1100;
	private static final int TYPE_PROFILE_LEVEL_BY_ID = 1101;
	private static final int TYPE_PROFILE_ANSWER = 1200;
	private static final int TYPE_PROFILE_ANSWER_BY_ID = 1201;
	
	private static final int TYPE_PRIMARYKEY = 1300;
	private static final int TYPE_PRIMARYKEY_BY_ID = 1301;
	
	/**
	 * Reads ProviderContract.CONTENT_AUTHORITY at call time, so it must run after onCreate has set
	 * that field. The '*' wildcard matches any one path segment, so 'level/12' yields
	 * TYPE_LEVEL_BY_ID with '12' as segment 1.
	 */
	private static UriMatcher buildUriMatcher() {
		final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		final String authority = ProviderContract.CONTENT_AUTHORITY;
		
		// static data
		uriMatcher.addURI(authority, "gamedata", TYPE_GAMEDATA);
		uriMatcher.addURI(authority, "gamedata/*", TYPE_GAMEDATA_BY_ID);
		uriMatcher.addURI(authority, "hint", TYPE_HINT);
		uriMatcher.addURI(authority, "hint/*", TYPE_HINT_BY_ID);
		uriMatcher.addURI(authority, "image", TYPE_IMAGE);
		uriMatcher.addURI(authority, "image/*", TYPE_IMAGE_BY_ID);
		uriMatcher.addURI(authority, "level", TYPE_LEVEL);
		uriMatcher.addURI(authority, "level/*", TYPE_LEVEL_BY_ID);
		uriMatcher.addURI(authority, "question", TYPE_QUESTION);
		uriMatcher.addURI(authority, "question/*", TYPE_QUESTION_BY_ID);
		uriMatcher.addURI(authority, "questiongroup/*", TYPE_QUESTION_BY_GROUP);
		uriMatcher.addURI(authority, "primarykey", TYPE_PRIMARYKEY);
		uriMatcher.addURI(authority, "primarykey/*", TYPE_PRIMARYKEY_BY_ID);
		
		// user data
		uriMatcher.addURI(authority, "profile", TYPE_PROFILE);
		uriMatcher.addURI(authority, "profile/*", TYPE_PROFILE_BY_ID);
		uriMatcher.addURI(authority, "profile_level", TYPE_PROFILE_LEVEL);
		uriMatcher.addURI(authority, "profile_level/*", TYPE_PROFILE_LEVEL_BY_ID);
		uriMatcher.addURI(authority, "profile_answer", TYPE_PROFILE_ANSWER);
		uriMatcher.addURI(authority, "profile_answer/*", TYPE_PROFILE_ANSWER_BY_ID);
		return uriMatcher;
	}
	
	@Override
	public boolean onCreate() {
		Context ctx = getContext();
		
		// Assigned before the matcher is built because buildUriMatcher reads it, which makes the
		// authority equal to the application package name.
		ProviderContract.CONTENT_AUTHORITY = ctx.getPackageName();
		ProviderContract.BASE_CONTENT_URI = Uri.parse("content://" + ProviderContract.CONTENT_AUTHORITY);
		
		mUriMatcher = buildUriMatcher();
		mOpenHelper = new QuizEngineDatabase(ctx);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes map to a 'dir' MIME type and single-row codes to 'item'.
		final int match = mUriMatcher.match(uri);
		
		switch (match) {
		case TYPE_GAMEDATA: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.gamedata";
		case TYPE_GAMEDATA_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.gamedata";
		
		case TYPE_HINT: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.hint";
		case TYPE_HINT_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.hint";
		
		case TYPE_IMAGE: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.image";
		case TYPE_IMAGE_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.image";
		
		case TYPE_LEVEL: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.level";
		case TYPE_LEVEL_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.level";
		
		case TYPE_QUESTION: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.question";
		case TYPE_QUESTION_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.question";
		// The group URI maps to a 'dir' type because it returns up to 20 rows, not one.
		case TYPE_QUESTION_BY_GROUP: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.question";
		
		case TYPE_PROFILE: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.profile";
		case TYPE_PROFILE_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.profile";
		
		case TYPE_PROFILE_LEVEL: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.profilelevel";
		case TYPE_PROFILE_LEVEL_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.profilelevel";
		case TYPE_PROFILE_ANSWER: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.profileanswer";
		case TYPE_PROFILE_ANSWER_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.profileanswer";
		
		case TYPE_PRIMARYKEY: return "vnd.android.cursor.dir/com.loremsolutions.logosquiz.primarykey";
		case TYPE_PRIMARYKEY_BY_ID: return "vnd.android.cursor.item/com.loremsolutions.logosquiz.primarykey";
		
		default: throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only collection URIs are accepted here, and Z_PRIMARYKEY cannot be inserted into.
		// insertOrThrow raises SQLException on a failed insert instead of returning -1, so a
		// returned URI carries the new row id.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = mUriMatcher.match(uri);
        long _id;

        switch (match) {
			case TYPE_GAMEDATA: {
                _id = db.insertOrThrow("ZGAMEDATA", null, values);
                return ProviderContract.GameData.getGameDataUri(_id);
			}
			case TYPE_HINT: {
                _id = db.insertOrThrow("ZHINT", null, values);
                return ProviderContract.Hint.getHintUri(_id);
			}
			case TYPE_IMAGE: {
                _id = db.insertOrThrow("ZIMAGE", null, values);
                return ProviderContract.Image.getImageUri(_id);
			}
			case TYPE_LEVEL: {
                _id = db.insertOrThrow("ZLEVEL", null, values);
                return ProviderContract.Level.getLevelUri(_id);
			}
			case TYPE_QUESTION: {
                _id = db.insertOrThrow("ZQUESTION", null, values);
                return ProviderContract.Question.getQuestionUri(_id);
			}
			case TYPE_PROFILE: {
				_id = db.insertOrThrow("Z_PROFILE", null, values);
                return ProviderContract.Profile.getProfileUri(_id);
			}
			case TYPE_PROFILE_LEVEL: {
				_id = db.insertOrThrow("Z_PROFILE_LEVEL", null, values);
                return ProviderContract.ProfileLevel.getProfileLevelUri(_id);
			}
			case TYPE_PROFILE_ANSWER: {
				_id = db.insertOrThrow("Z_PROFILE_ANSWER", null, values);
                return ProviderContract.ProfileAnswer.getProfileAnswerUri(_id);
			}
			default: throw new UnsupportedOperationException("unsupported uri: " + uri);
        }
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The selection goes to SQLite unchanged, so a null selection removes every row of the
		// matched table; the returned count is the number of rows removed.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = mUriMatcher.match(uri);
        int result;
        
        switch (match) {
        case TYPE_PROFILE: {
        	result = db.delete("Z_PROFILE", selection, selectionArgs);
        	break;
        }
        
        case TYPE_PROFILE_LEVEL: {
        	result = db.delete("Z_PROFILE_LEVEL", selection, selectionArgs);
        	break;
        }
        
        case TYPE_PROFILE_ANSWER: {
        	result = db.delete("Z_PROFILE_ANSWER", selection, selectionArgs);
        	break;
        }
        
        default: throw new UnsupportedOperationException("unsupported uri: " + uri);
        }
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		final int match = mUriMatcher.match(uri);
		Cursor mCursor;
		
		// the *_BY_ID cases add their id filter and fall through to the table setup
		switch(match) {
		case TYPE_GAMEDATA_BY_ID:
			// Segment 0 is the table name and segment 1 the id. appendWhereEscapeString quotes the
			// id as a string literal, so 'gamedata/7' gives the clause Z_PK = '7', which
			// SQLiteQueryBuilder ANDs with the caller's selection.
			sqlBuilder.appendWhere("Z_PK = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_GAMEDATA: {
			sqlBuilder.setTables("ZGAMEDATA");
			break;
		}
		case TYPE_LEVEL_BY_ID:
			sqlBuilder.appendWhere("Z_PK = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_LEVEL: {
			sqlBuilder.setTables("ZLEVEL");
			break;
		}
		case TYPE_HINT_BY_ID:
			sqlBuilder.appendWhere("Z_PK = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_HINT: {
			sqlBuilder.setTables("ZHINT");
			break;
		}
		case TYPE_IMAGE_BY_ID:
			sqlBuilder.appendWhere("Z_PK = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_IMAGE: {
			sqlBuilder.setTables("ZIMAGE");
			break;
		}
		case TYPE_QUESTION_BY_ID:
			sqlBuilder.appendWhere("Z_PK = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_QUESTION: {
			sqlBuilder.setTables("ZQUESTION");
			break;
		}
		case TYPE_QUESTION_BY_GROUP: {
			// groups of 20 questions, the segment is the group index
			int limit_inf = Integer.parseInt(uri.getPathSegments().get(1)) * 20;
			int limit_sup = 20;
			
			sqlBuilder.setTables("ZQUESTION");
			// Returns directly, bypassing the common query at the end, and uses
			// QuestionQuery.PROJECTION in place of the caller's projection.
			mCursor = sqlBuilder.query(db, ProviderContract.QuestionQuery.PROJECTION, selection, selectionArgs, null, null, sortOrder, Integer.toString(limit_inf) + "," + Integer.toString(limit_sup));
			return mCursor;
		}
		case TYPE_PROFILE_BY_ID:
			sqlBuilder.appendWhere("Z_PK = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_PROFILE: {
			sqlBuilder.setTables("Z_PROFILE");
			break;
		}
		case TYPE_PROFILE_LEVEL_BY_ID:
			sqlBuilder.appendWhere("Z_PK = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_PROFILE_LEVEL: {
			sqlBuilder.setTables("Z_PROFILE_LEVEL");
			break;
		}
		case TYPE_PROFILE_ANSWER_BY_ID:
			sqlBuilder.appendWhere("Z_PK = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_PROFILE_ANSWER: {
			sqlBuilder.setTables("Z_PROFILE_ANSWER");
			break;
		}
		case TYPE_PRIMARYKEY_BY_ID:
			// This table is filtered on Z_ENT rather than Z_PK, so the segment is compared with
			// the entity column.
			sqlBuilder.appendWhere("Z_ENT = ");
			sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		case TYPE_PRIMARYKEY: {
			sqlBuilder.setTables("Z_PRIMARYKEY");
			break;
		}
		default:
			throw new UnsupportedOperationException("unsupported uri: " + uri);
		}
		
		// Reached by every case that breaks; by this point the builder's table and any id filter
		// are already set.
		mCursor = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		return mCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Only the three profile tables accept updates, and the result is the number of rows
		// changed.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = mUriMatcher.match(uri);
        int result;
        
        // the *_BY_ID cases narrow the selection to the id and fall through to the update
        switch (match) {
        case TYPE_PROFILE_BY_ID: {
        	final String segmenProfile = uri.getPathSegments().get(1);
        	// The id is quoted by sqlEscapeString and any caller selection is kept in parentheses,
        	// so id 5 with selection 'A = ?' becomes Z_PK='5' AND (A = ?). The block has no break,
        	// so control falls into the Z_PROFILE update with the narrowed selection.
        	selection = "Z_PK=" + DatabaseUtils.sqlEscapeString(segmenProfile) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
        }
        
        case TYPE_PROFILE: {
        	result = db.update("Z_PROFILE", values, selection, selectionArgs);
			break;
		}
		case TYPE_PROFILE_LEVEL_BY_ID: {
        	final String segmenProfileLevel = uri.getPathSegments().get(1);
        	// Same narrowing as the profile case; with an empty selection the clause is just
        	// Z_PK='<id>', so at most the row with that key changes.
        	selection = "Z_PK=" + DatabaseUtils.sqlEscapeString(segmenProfileLevel) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
        }
			
		case TYPE_PROFILE_LEVEL: {
			result = db.update("Z_PROFILE_LEVEL", values, selection, selectionArgs);
			break;
		}
		case TYPE_PROFILE_ANSWER_BY_ID: {
        	final String segmenAnswer = uri.getPathSegments().get(1);
        	// Builds the selection the same way before falling into the Z_PROFILE_ANSWER update.
        	selection = "Z_PK=" + DatabaseUtils.sqlEscapeString(segmenAnswer) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
        }
			
		case TYPE_PROFILE_ANSWER: {
			result = db.update("Z_PROFILE_ANSWER", values, selection, selectionArgs);
			break;
		}
		default: throw new UnsupportedOperationException("unsupported uri: " + uri);
		}
		return result;
	}
}
