/*
 * Defines the names a content provider and its clients share for the quiz data: URI path segments,
 * column names for each table, MIME types, SQL table names and one projection for questions. Each
 * nested entity class combines a column interface with BaseColumns. It builds a collection URI, or
 * an item URI, by adding its path segment and an optional numeric id to BASE_CONTENT_URI.
 * BASE_CONTENT_URI and CONTENT_AUTHORITY are mutable statics that are never set here, so they must
 * be assigned before any URI builder runs. QuestionQuery joins Tables and QuestionColumns into
 * table-qualified select columns.
 */
package com.mivano.quizengine.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderContract {
    /**
     * Not final and not initialized, so it stays null until the code that sets up the provider
     * assigns it; nothing in this class reads it.
     */
    public static String CONTENT_AUTHORITY;
    /**
     * Every getXxxUri method calls buildUpon() on this field, so it must be assigned first; while
     * it is null, each of those calls throws NullPointerException.
     */
    static Uri BASE_CONTENT_URI;

    /**
     * The PATH_ constants are single URI segments placed right after the base URI; the matcher
     * that routes these URIs must use the same strings.
     */
    static final String PATH_QUESTION = "question";
	static final String PATH_PRIMARYKEY = "primarykey";
	static final String PATH_PROFILE = "profile";
	static final String PATH_PROFILE_ANSWER= "profile_answer";
	static final String PATH_PROFILE_LEVEL = "profile_level";
	static final String PATH_LEVEL = "level";
	static final String PATH_IMAGE = "image";
	static final String PATH_HINT = "hint";
	static final String PATH_GAMEDATA = "gamedata";

    /**
     * Public and empty, so this contract class can be instantiated even though all of its useful
     * members are static.
     */
    public ProviderContract() {
    }

    /**
     * The column interfaces hold bare column names; the table prefix comes only from the Tables
     * constants. Most of them repeat Z_PK, Z_ENT and Z_OPT, so every copy must keep the same
     * spelling.
     */
    public interface ImageColumns {
        String Z_PK = "Z_PK";
        String Z_ENT = "Z_ENT";
        String Z_OPT = "Z_OPT";		
        String ZIMAGE = "ZIMAGE";
        String ZIMAGECOMPLETE = "ZIMAGECOMPLETE";
        String ZQUESTION = "ZQUESTION";		
        String ZQUESTIONCOMPLETE = "ZQUESTIONCOMPLETE";	
    }
    
    public interface HintColumns {
        String Z_PK = "Z_PK";
        String Z_ENT = "Z_ENT";
        String Z_OPT = "Z_OPT";		
        String ZIS_GIVEN = "ZIS_GIVEN";
        String ZQUESTION = "ZQUESTION";
        String ZTEXT = "ZTEXT";
        String ZTEXT_EN = "ZTEXT_EN";
        String ZTEXT_ES = "ZTEXT_ES";
        String ZTEXT_FR = "ZTEXT_FR";
        String ZTEXT_ZHHANS = "ZTEXT_ZHHANS";		
    }         
    
    public interface LevelColumns {
        String Z_PK = "Z_PK";
        String Z_ENT = "Z_ENT";
        String Z_OPT = "Z_OPT";		
        String ZELAPSEDTIME = "ZELAPSEDTIME";
        String ZHITS = "ZHITS";
        String ZHITS_NEEDED_TO_UNLOCK = "ZHITS_NEEDED_TO_UNLOCK";
        String ZL_ID = "ZL_ID";
        String ZLEVEL_SCORE = "ZLEVEL_SCORE";
        String ZLEVEL_STARS = "ZLEVEL_STARS";		
        String ZPRIMARY_COLOR = "ZPRIMARY_COLOR";		
        String ZSECONDARY_COLOR = "ZSECONDARY_COLOR";
        String ZTITLE = "ZTITLE";		
    }          
	
    public interface GameDataColumns {
        String Z_PK = "Z_PK";
        String Z_ENT = "Z_ENT";
        String Z_OPT = "Z_OPT";		
        String ZELAPSEDTIME = "ZELAPSEDTIME";
        String ZHINTS_AVAILABLE = "ZHINTS_AVAILABLE";
        String ZTOTAL_HITS = "ZTOTAL_HITS";
        String ZTOTAL_QUESTIONS = "ZTOTAL_QUESTIONS";
        String ZTOTAL_SCORE = "ZTOTAL_SCORE";
        String ZTOTAL_STARS = "ZTOTAL_STARS";		
        String ZPRIMARY_COLOR = "ZPRIMARY_COLOR";		
        String ZSECONDARY_COLOR = "ZSECONDARY_COLOR";	
        String ZFULL_VERSION = "ZFULL_VERSION";	
        String ZVERSION_HISTORY = "ZVERSION_HISTORY";	
    }          
    
    /**
     * The only column interface here without Z_PK; its rows are listed by Z_ENT and Z_NAME, with
     * Z_MAX beside them.
     */
    public interface PrimaryKeyColumns {
        String Z_ENT = "Z_ENT";
        String Z_NAME = "Z_NAME";
        String Z_SUPER = "Z_SUPER";
        String Z_MAX = "Z_MAX";		
    }	
    
    /**
     * Uses Z_-prefixed names such as Z_ATTEMPTS, while QuestionColumns uses ZATTEMPTS for a
     * similarly named value, so the constants from these two interfaces cannot be swapped for each
     * other.
     */
    public interface ProfileAnswerColumns {
        String Z_PK = "Z_PK";
        String Z_ENT = "Z_ENT";
        String Z_OPT = "Z_OPT";
        String Z_ALMOSTS = "Z_ALMOSTS";
        String Z_ATTEMPTS = "Z_ATTEMPTS";
        String Z_ELAPSED_TIME = "Z_ELAPSED_TIME";
        String Z_LEVEL = "Z_LEVEL";
        String Z_PLAYER_ANSWER = "Z_PLAYER_ANSWER";		
        String Z_PROFILE_LEVEL = "Z_PROFILE_LEVEL";		
        String ZQ_ID = "ZQ_ID";
        String Z_SCORE = "Z_SCORE";		
        String Z_STATUS = "Z_STATUS";
        String Z_USED_HINTS = "Z_USED_HINTS";		
    }		
	
    public interface ProfileColumns {
        String Z_PK = "Z_PK";
        String Z_ENT = "Z_ENT";
        String Z_OPT = "Z_OPT";
        String Z_PROFILE_NAME = "Z_PROFILE_NAME";
        String ZHINTS_AVAILABLE = "ZHINTS_AVAILABLE";
        String ZTOTAL_ELAPSEDTIME = "ZTOTAL_ELAPSEDTIME";
        String ZTOTAL_HITS = "ZTOTAL_HITS";
        String ZTOTAL_QUESTIONS = "ZTOTAL_QUESTIONS";
        String ZTOTAL_SCORE = "ZTOTAL_SCORE";
        String ZTOTAL_STARS = "ZTOTAL_STARS";	
    }		

	
    /**
     * ZL_ID has the same spelling as in LevelColumns, and Z_PROFILE has the same value as
     * Tables.PROFILE.
     */
    public interface ProfileLevelColumns {
        String Z_PK = "Z_PK";
        String Z_ENT = "Z_ENT";
        String Z_OPT = "Z_OPT";		
        String ZL_ID = "ZL_ID";
        String Z_LEVEL_HITS = "Z_LEVEL_HITS";
        String Z_LEVEL_SCORE = "Z_LEVEL_SCORE";	
        String Z_LEVEL_STARS = "Z_LEVEL_STARS";		
        String Z_LEVEL_ELAPSEDTIME = "Z_LEVEL_ELAPSEDTIME";	
        String Z_PROFILE = "Z_PROFILE";	
        String Z_BLOCKED = "Z_BLOCKED";	
    }	
      
    public interface QuestionColumns {
        String Z_PK = "Z_PK";
        String Z_ENT = "Z_ENT";
        String Z_OPT = "Z_OPT";		
        String ZALMOSTS = "ZALMOSTS";
        String ZATTEMPTS = "ZATTEMPTS";
        String ZCORRECT_ANSWER = "ZCORRECT_ANSWER";
        String ZELAPSED_TIME = "ZELAPSED_TIME";	
        String ZPLAYER_ANSWER = "ZPLAYER_ANSWER";	
        String ZIMAGE = "ZIMAGE";	
        String ZIMAGE_COMPLETE = "ZIMAGE_COMPLETE";
        String ZLEVEL = "ZLEVEL";	
        String ZQ_ID = "ZQ_ID";	
        String ZSCORE = "ZSCORE";
        String ZSTATUS = "ZSTATUS";
        String ZUSED_HINTS = "ZUSED_HINTS";	
    }	
    
    /**
     * Implementing both interfaces puts the ZIMAGE-style column names and BaseColumns._ID on one
     * type; the private constructor below means it is used only through its static members.
     */
    public static class Image implements ImageColumns, BaseColumns {
        /**
         * CURSOR_DIR_BASE_TYPE marks a MIME type for a set of rows, and the item form below marks
         * a single row; a provider's getType would pick one depending on whether the URI ends in
         * an id.
         */
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.image";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.image";

        private Image() {
        }
        /**
         * Collection URI: the base URI plus the "image" segment, with no id.
         */
        public static Uri getImageUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGE).build();
        }

        /**
         * The id is turned into a decimal string through questionId+"" and added as one more
         * segment, so an id of 42 gives the base URI followed by /image/42. A negative id keeps
         * its minus sign in that segment.
         */
        public static Uri getImageUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGE).appendPath(questionId+"").build();
        }
    }    
    
    /**
     * Built the same way as Image, but with the "hint" segment and the hint MIME suffix.
     */
    public static class Hint implements HintColumns, BaseColumns {
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.hint";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.hint";

        private Hint() {
        }
        public static Uri getHintUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_HINT).build();
        }

        public static Uri getHintUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_HINT).appendPath(questionId+"").build();
        }
    }         
    
    public static class Level implements LevelColumns, BaseColumns {
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.level";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.level";

        private Level() {
        }
        public static Uri getLevelUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_LEVEL).build();
        }

        /**
         * The parameter is named questionId, but the value is simply added after the "level"
         * segment; the same holds for each entity below.
         */
        public static Uri getLevelUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_LEVEL).appendPath(questionId+"").build();
        }
    }          
    
    /**
     * Follows the Image pattern with the "gamedata" segment; its columns come from
     * GameDataColumns.
     */
    public static class GameData implements GameDataColumns, BaseColumns {
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.gamedata";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.gamedata";

        private GameData() {
        }
        public static Uri getGameDataUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_GAMEDATA).build();
        }

        public static Uri getGameDataUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_GAMEDATA).appendPath(questionId+"").build();
        }
    }          

    /**
     * Builds URIs under "primarykey"; because it also implements BaseColumns it exposes _ID, even
     * though PrimaryKeyColumns has no Z_PK.
     */
    public static class PrimaryKey implements PrimaryKeyColumns, BaseColumns {
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.primarykey";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.primarykey";

        private PrimaryKey() {
        }

        public static Uri getPrimaryKeyUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRIMARYKEY).build();
        }

        public static Uri getPrimaryKeyUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRIMARYKEY).appendPath(questionId+"").build();
        }
        
    }	

    /**
     * The path segment is "profile_answer" with an underscore, while the MIME suffix is
     * "profileanswer" without one; any code matching either value has to use its own exact
     * spelling.
     */
    public static class ProfileAnswer implements ProfileAnswerColumns, BaseColumns {
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.profileanswer";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.profileanswer";

        private ProfileAnswer() {
        }
        public static Uri getProfileAnswerUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILE_ANSWER).build();
        }

        public static Uri getProfileAnswerUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILE_ANSWER).appendPath(questionId+"").build();
        }
    }	    
    
    /**
     * Same split as ProfileAnswer: the path is "profile_level" and the MIME suffix is
     * "profilelevel".
     */
    public static class ProfileLevel implements ProfileLevelColumns, BaseColumns {
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.profilelevel";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.profilelevel";

        private ProfileLevel() {
        }
        public static Uri getProfileLevelUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILE_LEVEL).build();
        }

        public static Uri getProfileLevelUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILE_LEVEL).appendPath(questionId+"").build();
        }
    }	    

    public static class Profile implements ProfileColumns, BaseColumns {
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.profile";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.profile";

        private Profile() {
        }
        public static Uri getProfileUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILE).build();
        }

        public static Uri getProfileUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROFILE).appendPath(questionId+"").build();
        }
    }	
    
    /**
     * Alone among the entities, it also offers a group URI that uses a second path segment.
     */
    public static class Question implements QuestionColumns, BaseColumns {
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.loremsolutions.logosquiz.question";
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.loremsolutions.logosquiz.question";

        private Question() {
        }
        public static Uri getQuestionUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTION).build();
        }

        public static Uri getQuestionUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTION).appendPath(questionId+"").build();
        }

        /**
         * Uses PATH_QUESTION_GROUP, which is declared further down; Java allows this because the
         * reference is inside a method body. For an id of 7 the result is the base URI followed by
         * /questiongroup/7.
         */
        public static Uri getQuestionGroupUri(long questionId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTION_GROUP).appendPath(questionId+"").build();
        }
        
    }	 

    /**
     * SQL table names, which the projection below uses to qualify columns. IMAGE, LEVEL and
     * QUESTION have the same strings as some column constants, such as QuestionColumns.ZIMAGE, so
     * a column that is not qualified can be read as either one.
     */
    public interface Tables {
        String IMAGE = "ZIMAGE";
        String HINT = "ZHINT";
        String LEVEL = "ZLEVEL";
        String GAMEDATA = "ZGAMEDATA";
        String PRIMARYKEY = "Z_PRIMARYKEY";
        String PROFILE = "Z_PROFILE";
        String PROFILE_ANSWER = "Z_PROFILE_ANSWER";		
        String PROFILE_LEVEL = "Z_PROFILE_LEVEL";		
        String QUESTION = "ZQUESTION";        
    }
    
    /**
     * Its value is known at compile time, so getQuestionGroupUri reads it even though it is
     * declared after that method.
     */
    static final String PATH_QUESTION_GROUP = "questiongroup";
    
	/**
	 * Keeps the select list for question queries apart from the URI classes, so callers can pass
	 * PROJECTION straight to a query.
	 */
	public interface QuestionQuery {

        /**
         * Each entry is written as table.column, which keeps the names clear when other tables are
         * joined. Z_PK is renamed _id because Android cursor adapters look up a column with that
         * name. Cursor indexes follow this order: 0 _id, 1 ZIMAGE, 2 ZCORRECT_ANSWER, 3 ZLEVEL, 4
         * ZQ_ID. Adding or reordering entries therefore changes the index any caller reads by
         * position.
         */
        String[] PROJECTION = {
                Tables.QUESTION+"."+QuestionColumns.Z_PK+" AS _id",
				Tables.QUESTION+"."+QuestionColumns.ZIMAGE,
				Tables.QUESTION+"."+QuestionColumns.ZCORRECT_ANSWER,
				Tables.QUESTION+"."+QuestionColumns.ZLEVEL,
				Tables.QUESTION+"."+QuestionColumns.ZQ_ID,
        };

		
    }    
}
