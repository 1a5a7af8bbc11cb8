/*
 * Wraps an SQLite database of flashcard sets and their cards, comments, examples and ratings, and
 * keeps card images and audio as files in a folder on external storage. Callers build it with a
 * Context, call open() before any query and close() when done. Every query stores its cursor in
 * one shared field, and each convertCursorTo... method reads rows into objects by column position
 * and then closes that cursor. Writes are upserts: an UPDATE keyed by id, then an INSERT when no
 * row matched. Deleting a set cascades through its cards, and deleting a card first removes its
 * comments, examples and ratings, can record a syncdelete row, and deletes its image and audio
 * files.
 */
package de.miletor.vokabelTrainer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Comment;
import de.miletor.vokabelTrainer.objects.Example;
import de.miletor.vokabelTrainer.objects.Rating;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.objects.SyncDelete;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DatabaseAdapter {

    /**
     * Only passed to DatabaseHelper in open(); it is not otherwise used here.
     */
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Stays null until open() runs, so calling any query or write method before open() fails on
     * this field.
     */
    private SQLiteDatabase db;
    /**
     * Holds the most recent cursor only: each query replaces it, and nested calls (such as
     * deleteSetById reading cards) overwrite the caller's value.
     */
    private Cursor cursor;

    public DatabaseAdapter(Context c) {
        context = c;
    }

    /**
     * Returns this so construction and opening can be chained; a writable database is requested
     * because the same handle serves both reads and writes.
     */
    public DatabaseAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Only the cursor from the last query is closed here; cursors that went through a
        // convertCursorTo... method or a count/max query were already closed there.
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();
    }

    public ArrayList<Set> getAllSets() {
        cursor = db.query("sets", null, null, null, null, null, null);
        return convertCursorToSets(cursor);
    }

    public Set getSetById(int id) {
        // columns, selection, selectionArgs, groupBy, having, orderBy
        cursor = db.query("sets", null, "_id = " + id, null, null, null, null);
        // Assumes the id exists: with no matching row the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        return convertCursorToSets(cursor).get(0);
    }

    public Set getCompleteSetById(int id) {
        // columns, selection, selectionArgs, groupBy, having, orderBy
        cursor = db.query("sets", null, "_id = " + id, null, null, null, null);

        Set s = convertCursorToSets(cursor).get(0);
        // The card list is loaded by a second query, which replaces the shared cursor; the first
        // one was already closed by convertCursorToSets.
        s.setCards(getAllCardsForSet(s.get_id()));

        return s;
    }

    /**
     * Upserts every column of the set, _id included. The result has two meanings: the number of
     * updated rows (1 for an existing _id) when the update hits, otherwise the row id from insert,
     * or -1 if the insert fails.
     */
    public long addSet(Set s) {
        ContentValues cv = new ContentValues();

        cv.put("_id", s.get_id());
        cv.put("title", s.getTitle());
        cv.put("lang1", s.getLang1());
        cv.put("lang2", s.getLang2());
        cv.put("lvl", s.getLvl());
        cv.put("desc", s.getDesc());
        cv.put("authorId", s.getAuthorId());
        cv.put("author", s.getAuthor());
        cv.put("copyright", s.getCopyright());
        cv.put("datasource", s.getDatasource());
        cv.put("version", s.getVersion());
        cv.put("mDate", s.getmDate());
        cv.put("dDate", s.getdDate());
        cv.put("cDate", s.getcDate());
        cv.put("pDublicate", s.getpDublicate());
        cv.put("pComments", s.getpComments());
        cv.put("pExamples", s.getpExamples());
        cv.put("pRatings", s.getpRatings());
        cv.put("pContribution", s.getpContribution());
        cv.put("groupMode", s.getGroupMode());
        cv.put("moderated", s.getModerated());
        cv.put("status", s.getStatus());
        cv.put("accessStatus", s.getAccessStatus());
        cv.put("lastSyncDate", s.getLastSyncDate());
        cv.put("creationFlag", s.getCreationFlag());
        cv.put("localUpdateDate", s.getLocalUpdateDate());
        cv.put("numC", s.getNumc());
        cv.put("langenc1", s.getLangenc1());
        cv.put("langenc2", s.getLangenc2());

        // The id is matched as a literal number in the WHERE clause, so the set's own _id decides
        // whether this updates or inserts.
        long update = db.update("sets", cv, "_id = " + s.get_id(), null);
        if (update == 0) {
            update = db.insert("sets", null, cv);
        }
        return update;
    }

    /**
     * Writes only the columns a locally created set has. On update the other columns keep their
     * stored values; on insert they take the table's defaults.
     */
    public long addCreatedSet(Set s) {
        ContentValues cv = new ContentValues();

        cv.put("_id", s.get_id());
        cv.put("title", s.getTitle());
        cv.put("lang1", s.getLang1());
        cv.put("lang2", s.getLang2());
        cv.put("langenc1", s.getLangenc1());
        cv.put("langenc2", s.getLangenc2());
        cv.put("lvl", s.getLvl());
        cv.put("desc", s.getDesc());
        cv.put("authorId", s.getAuthorId());
        cv.put("author", s.getAuthor());
        cv.put("cDate", s.getcDate());
        cv.put("accessStatus", s.getAccessStatus());

        long update = db.update("sets", cv, "_id = " + s.get_id(), null);
        if (update == 0) {
            update = db.insert("sets", null, cv);
        }
        return update;
    }

    public int getMaxRowIdForSet() {
        // On an empty table MAX yields a single row holding NULL, so the cursor still has a first
        // row to read.
        cursor = db.rawQuery("SELECT MAX(_id) FROM sets ", null);
        cursor.moveToFirst();
        int max = cursor.getInt(0);
        cursor.close();
        return max;
    }

    /**
     * Cards are deleted with sync false, so removing a whole set leaves no syncdelete rows for its
     * cards. The result covers only the set row, not the cards.
     */
    public boolean deleteSetById(int id) {
        ArrayList<Card> cardArray = getAllCardsForSet(id);
        for (int i = 0; i < cardArray.size(); i++) {
            deleteCardByIdFromSet(cardArray.get(i).get_id(), cardArray.get(i).getSetId(), false);
        }
        return db.delete("sets", "_id = " + id, null) > 0;
    }

    public void deleteAllSets() {
        // Loads all sets first, then deletes each through deleteSetById so their cards, comments,
        // examples, ratings and files go too.
        ArrayList<Set> sets = getAllSets();
        for (int i = 0; i < sets.size(); i++) {
            deleteSetById(sets.get(i).get_id());
        }
    }

    public ArrayList<Card> getAllCards() {
        cursor = db.query("cards", null, null, null, null, null, null);
        return convertCursorToCards(cursor);
    }

    public ArrayList<Card> getAllCardsForSet(int setId) {
        cursor = db.query("cards", null, "setId = " + setId, null, null,
                null, null);
        return convertCursorToCards(cursor);
    }

    /**
     * The comparison is strict: a card whose mDate equals lastSyncDate is not returned. mDate and
     * lastSyncDate must use the same time unit.
     */
    public ArrayList<Card> getAllCardsForSetPastSyncDate(int setId, long lastSyncDate) {
        cursor = db.query("cards", null, "setId = " + setId + " AND "
                + "mDate > " + lastSyncDate, null, null, null, null);
        return convertCursorToCards(cursor);
    }

    /**
     * Returns the deletion records that deleteCardByIdFromSet writes when called with sync true.
     */
    public ArrayList<SyncDelete> getAllDeletedCardsForSet(int setId) {
        cursor = db.query("syncdelete", null, "setId = " + setId, null, null,
                null, null);
        return convertCursorToSyncDelete(cursor);
    }

    public Card getCardByIdForSet(int id, int setId) {
        cursor = db.query("cards", null,
                "_id = " + id + " AND setId = " + setId, null, null,
                null, null);
        // Throws IndexOutOfBoundsException when no card matches both the id and the set.
        return convertCursorToCards(cursor).get(0);
    }

    /**
     * Builds one OR group from the boxes whose flag is true. Every key box1 to box5 and notSure
     * must be present, because each map.get result is unboxed to boolean and a missing key throws
     * NullPointerException. Example: only box2 and box3 true for set 7 gives "SELECT * FROM cards
     * WHERE setId = 7 AND (boxNum = 2 OR boxNum = 3)".
     */
    public ArrayList<Card> getCardsForBoxes(int setId, HashMap<String, Boolean> map) {
        String sql = "SELECT * FROM cards WHERE setId = "
                + setId;

        // True until the first selected box is written; that box opens the parenthesis with AND,
        // and every later one joins with OR.
        boolean first = true;

        if (map.get("box1") && first) {
            sql += " AND (boxNum = 1";
            first = false;
        } else if (map.get("box1")) {
            sql += " OR boxNum = 1";
        }

        if (map.get("box2") && first) {
            sql += " AND (boxNum = 2";
            first = false;
        } else if (map.get("box2")) {
            sql += " OR boxNum = 2";
        }

        if (map.get("box3") && first) {
            sql += " AND (boxNum = 3";
            first = false;
        } else if (map.get("box3")) {
            sql += " OR boxNum = 3";
        }

        if (map.get("box4") && first) {
            sql += " AND (boxNum = 4";
            first = false;
        } else if (map.get("box4")) {
            sql += " OR boxNum = 4";
        }

        if (map.get("box5") && first) {
            sql += " AND (boxNum = 5";
            first = false;
        } else if (map.get("box5")) {
            sql += " OR boxNum = 5";
        }

        if (map.get("notSure") && first) {
            sql += " AND (notSure = 1";
        } else if (map.get("notSure")) {
            sql += " OR notSure = 1";
        }
        // Closes the group opened by whichever flag came first.
        sql +=")";
        Log.i("SQL", sql);

        cursor = db.rawQuery(sql, null);
        return convertCursorToCards(cursor);
    }

    /**
     * Upserts a card keyed on _id alone, so a card with the same _id in another set is updated,
     * setId included.
     */
    public long addCardToSet(Card c) {
        ContentValues cv = new ContentValues();
        cv.put("_id", c.get_id());
        cv.put("setId", c.getSetId());
        cv.put("cExpression", c.getcExpression());
        cv.put("cInflection", c.getcInflection());
        cv.put("cDefinition", c.getcDefinition());
        cv.put("cDate", c.getcDate());
        cv.put("mDate", c.getmDate());
        cv.put("imgExt", c.getImgExt());
        cv.put("audioExt", c.getAudioExt());
        // A box number of 0 is treated as unset and stored as box 1; the passed Card is changed
        // too, so the caller sees the new value.
        if (c.getBoxNum() == 0) {
            c.setBoxNum(1);
        }
        cv.put("boxNum", c.getBoxNum());
        cv.put("notSure", c.getNotSure());
        cv.put("wordType", c.getWordType());
        cv.put("correctionStatus", c.getCorrectionStatus());
        cv.put("accessStatus", c.getAccessStatus());
        cv.put("learningStatus", c.getLearningStatus());
        cv.put("learningUpdate", c.getLearningUpdate());
        cv.put("imgId", c.getImgId());
        cv.put("audioId", c.getAudioId());
        cv.put("cardGroup", c.getCardGroup());
        cv.put("authorId", c.getAuthorId());
        cv.put("moderatorId", c.getModeratorId());
        cv.put("correctionDate", c.getCorrectionDate());
        cv.put("creationFlag", c.getCreationFlag());
        cv.put("localUpdateDate", c.getLocalUpdateDate());

        long update = db.update("cards", cv, "_id = " + c.get_id(), null);
        if (update == 0) {
            update = db.insert("cards", null, cv);
        }
        return update;

    }

    /**
     * Writes only the fields a locally created card carries; learning, correction and moderation
     * columns are left as stored or as table defaults.
     */
    public long addCreatedCardToSet(Card c) {
        ContentValues cv = new ContentValues();
        cv.put("_id", c.get_id());
        cv.put("setId", c.getSetId());
        cv.put("cExpression", c.getcExpression());
        cv.put("cInflection", c.getcInflection());
        cv.put("cDefinition", c.getcDefinition());
        cv.put("cDate", c.getcDate());
        cv.put("mDate", c.getmDate());
        cv.put("imgExt", c.getImgExt());
        cv.put("audioExt", c.getAudioExt());
        if (c.getBoxNum() == 0) {
            c.setBoxNum(1);
        }
        cv.put("boxNum", c.getBoxNum());
        cv.put("wordType", c.getWordType());
        cv.put("accessStatus", c.getAccessStatus());
        cv.put("imgId", c.getImgId());
        cv.put("audioId", c.getAudioId());
        cv.put("authorId", c.getAuthorId());
        cv.put("localUpdateDate", c.getLocalUpdateDate());

        long update = db.update("cards", cv, "_id = " + c.get_id(), null);
        if (update == 0) {
            update = db.insert("cards", null, cv);
        }
        return update;

    }

    public int getMaxRowIdForCard() {
        cursor = db.rawQuery("SELECT MAX(_id) FROM cards ",
                null);
        cursor.moveToFirst();
        int max = cursor.getInt(0);
        cursor.close();
        return max;
    }

    /**
     * Steps run in a fixed order. Child comments, examples and ratings go first. With sync true, a
     * syncdelete row with the current time in seconds is added. Then the card is read, because its
     * file extensions are needed before its row is deleted. Example: set 3, card 17, imgExt "jpg"
     * removes "card3_17.jpg" from the external folder.
     */
    public boolean deleteCardByIdFromSet(int cardId, int setId, boolean sync) {
        // Children are looked up by cardId alone, without setId.
        ArrayList<Comment> comArray = getAllCommentsForCard(cardId);
        ArrayList<Example> exArray = getAllExamplesForCard(cardId);
        ArrayList<Rating> ratArray = getAllRatingsForCard(cardId);
        int i = 0;
        for (i = 0; i < comArray.size(); i++) {
            deleteCommentByIdFromCard(comArray.get(i).get_id(), cardId);
        }

        for (i = 0; i < exArray.size(); i++) {
            deleteExampleByIdFromCard(exArray.get(i).get_id(), cardId);
        }

        for (i = 0; i < ratArray.size(); i++) {
            deleteRatingByIdFromCard(ratArray.get(i).get_id(), cardId);
        }

        if (sync) {
            ContentValues cv = new ContentValues();
            cv.put("_id", cardId);
            cv.put("setId", setId);
            cv.put("mDate", (new Date().getTime()) / 1000L);
            db.insert("syncdelete", null, cv);
        }
        // Must run before the delete below; if the card does not exist, get(0) throws and the card
        // row is not deleted.
        Card c = getCardByIdForSet(cardId, setId);
        String fileName = "card" + c.getSetId() + "_" + c.get_id() + ".";
        deleteImageFromSD(fileName + c.getImgExt());
        deleteAudioFromSD(fileName + c.getAudioExt());

        return db.delete("cards",
                "_id = " + cardId + " AND setId = " + setId, null) > 0;
    }

    /**
     * Matches the card id alone, so syncdelete records for that id in every set are removed.
     */
    public int deleteCardByIdFromSyncDelete(int cardId) {
        return db.delete("syncdelete", "_id = " + cardId, null);
    }

    /**
     * COUNT('_id') counts a non-null string literal, so it counts every matching row.
     */
    public int countCardsInBox(int setId, int boxNum) {
        cursor = db.rawQuery("SELECT COUNT('_id') FROM cards"
                + " WHERE setId = " + setId + " AND boxNum = "
                + boxNum, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int countCardsInNotSure(int setId) {
        cursor = db.rawQuery("SELECT COUNT('_id') FROM cards"
                + " WHERE setId = " + setId + " AND notSure = 1",
                null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int countCardsForSet(int setId) {
        cursor = db.rawQuery("SELECT COUNT('_id') FROM cards"
                + " WHERE setId = " + setId, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public ArrayList<Comment> getAllCommentsForCard(int cardId) {
        cursor = db.query("comments", null, "cardId = " + cardId, null, null,
                null, null);
        return convertCursorToComments(cursor);
    }

    public Comment getCommentByIdForCard(int commentId, int cardId) {
        cursor = db.query("comments", null,
                "_id = " + commentId + " AND cardId = " + cardId, null,
                null, null, null);
        return convertCursorToComments(cursor).get(0);
    }

    /**
     * Both dates are set to the current time in seconds on every call, so updating an existing
     * comment also resets its cDate.
     */
    public long addCommentToCard(int id, int cardId, String comment, int authorId, String author) {

        // 4242 requests a new id after the highest existing one
        if (id == 4242) {
            id = this.getMaxRowIdForComment() + 1;
        }

        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("cardId", cardId);
        cv.put("text", comment);
        cv.put("authorId", authorId);
        cv.put("author", author);
        cv.put("cDate", (new Date().getTime()) / 1000L);
        cv.put("mDate", (new Date().getTime()) / 1000L);
        Log.i("cardid", comment + "");

        // Upsert keyed on _id alone, so an existing comment with that id is moved to this cardId.
        long update = db.update("comments", cv, "_id = " + id, null);
        if (update == 0) {
            update = db.insert("comments", null, cv);
        }
        return update;
    }

    public boolean deleteCommentByIdFromCard(int commentId, int cardId) {
        return db.delete("comments",
                "_id = " + commentId + " AND cardId = " + cardId, null) > 0;
    }

    public int getMaxRowIdForComment() {
        cursor = db.rawQuery("SELECT MAX(_id) FROM comments ",
                null);
        cursor.moveToFirst();
        int max = cursor.getInt(0);
        cursor.close();
        return max;
    }

    public ArrayList<Example> getAllExamplesForCard(int cardId) {
        cursor = db.query("examples", null, "cardId = " + cardId, null, null, null,
                null);
        return convertCursorToExamples(cursor);
    }

    public Example getExampleByIdForCard(int exampleId, int cardId) {
        cursor = db.query("examples", null,
                "_id = " + exampleId + " AND cardId = " + cardId, null,
                null, null, null);
        return convertCursorToExamples(cursor).get(0);
    }

    /**
     * Same scheme as addCommentToCard: 4242 asks for MAX(_id) + 1, and both dates become the
     * current time in seconds.
     */
    public long addExampleToCard(int id, int cardId, String example, int authorId, String author) {

        // 4242 requests a new id after the highest existing one
        if (id == 4242) {
            id = this.getMaxRowIdForExample() + 1;
        }

        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("cardId", cardId);
        cv.put("text", example);
        cv.put("authorId", authorId);
        cv.put("author", author);
        cv.put("cDate", (new Date().getTime()) / 1000L);
        cv.put("mDate", (new Date().getTime()) / 1000L);

        long update = db.update("examples", cv, "_id = " + id, null);
        if (update == 0) {
            update = db.insert("examples", null, cv);
        }
        return update;
    }

    public boolean deleteExampleByIdFromCard(int exampleId, int cardId) {
        return db.delete("examples",
                "_id = " + exampleId + " AND cardId = " + cardId, null) > 0;
    }

    public int getMaxRowIdForExample() {
        cursor = db.rawQuery("SELECT MAX(_id) FROM examples ",
                null);
        cursor.moveToFirst();
        int max = cursor.getInt(0);
        cursor.close();
        return max;
    }

    public ArrayList<Rating> getAllRatingsForCard(int cardId) {
        cursor = db.query("ratings", null, "cardId = " + cardId, null, null, null,
                null);
        // only convert if there are rows
        ArrayList<Rating> r;
        // moveToFirst tells whether any row exists; with none, the cursor is closed here and an
        // empty list is returned instead of being converted.
        if (cursor.moveToFirst()) {
            r = convertCursorToRatings(cursor);
        } else {
            r = new ArrayList<Rating>();
            cursor.close();
        }
        return r;
    }

    public Rating getRatingByAuthorForCard(int cardId, int authorId) {
        cursor = db.query("ratings", null, "cardId = " + cardId + " AND "
                + "authorId = " + authorId, null, null, null, null);

        Rating r;
        if (cursor.moveToFirst()) {
            r = convertCursorToRatings(cursor).get(0);
        } else {
            // With no rating from this author, a placeholder Rating with zeros is returned rather
            // than null.
            r = new Rating(0, 0.0f, 0.0f);
            cursor.close();
        }
        return r;
    }

    /**
     * Plain mean of each rating's getRating() value. Example: ratings 4, 5 and 3 give 12 / 3 =
     * 4.0. With no ratings the counter stays 0 and the result is 0, so there is no division by
     * zero.
     */
    public float getOverallRatingForCard(int cardId) {
        float number = 0;
        int counter = 0;
        ArrayList<Rating> r = getAllRatingsForCard(cardId);
        if (r != null) {
            for (Rating rating : r) {
                number += rating.getRating();
                counter++;
            }
        }
        return counter > 0 ? number / counter : 0;
    }

    /**
     * Keeps one row per author and card: the update matches cardId and authorId, and only a miss
     * inserts. The same value is written to both rating and urating.
     */
    public long addRatingToCard(int cardId, int rating, int authorId, String author) {

        ContentValues cv = new ContentValues();
        cv.put("cardId", cardId);
        cv.put("rating", rating);
        cv.put("urating", rating);
        cv.put("authorId", authorId);
        cv.put("author", author);

        long update = db.update("ratings", cv, "cardId = " + cardId + " AND "
                + "authorId = " + authorId, null);
        if (update == 0) {
            update = db.insert("ratings", null, cv);
        }
        return update;
    }

    public boolean deleteRatingByIdFromCard(int ratingId, int cardId) {
        return db.delete("ratings",
                "_id = " + ratingId + " AND cardId = " + cardId, null) > 0;
    }

    /**
     * @param table
     *          The Sets table.
     * @return Set array with created Sets.
     */
    public ArrayList<Set> convertCursorToSets(Cursor table) {
        // Reads each row strictly by column index, so the sets table's column order must match
        // these positions. Columns 27 and 28 are passed as the fifth and sixth constructor
        // arguments, ahead of column 4.
        table.moveToFirst();
        ArrayList<Set> sets = new ArrayList<Set>();
        // Steps once per row with moveToNext; on an empty cursor the loop does not run and an
        // empty list is returned.
        for (int i = 0; i < table.getCount(); i++) {

            Set newSet = new Set(table.getInt(0),
                    table.getString(1),
                    table.getString(2),
                    table.getString(3),
                    table.getString(27),
                    table.getString(28),
                    table.getString(4),
                    table.getString(5),
                    table.getInt(6),
                    table.getString(7),
                    table.getString(8),
                    table.getInt(9),
                    table.getInt(10),
                    table.getLong(11),
                    table.getLong(12),
                    table.getLong(13),
                    table.getInt(14),
                    table.getInt(15),
                    table.getInt(16),
                    table.getInt(17),
                    table.getInt(18),
                    table.getInt(19),
                    table.getInt(20),
                    table.getInt(21),
                    table.getInt(22),
                    table.getLong(23),
                    table.getInt(24),
                    table.getLong(25),
                    table.getInt(26));

            sets.add(newSet);
            table.moveToNext();
        }
        table.close();
        return sets;
    }

    /**
     * Builds one Card per row from columns 0 to 24 by position, in the Card constructor's argument
     * order, then closes the cursor.
     */
    public ArrayList<Card> convertCursorToCards(Cursor table) {
        table.moveToFirst();
        ArrayList<Card> cards = new ArrayList<Card>();
        for (int i = 0; i < table.getCount(); i++) {
            Card newCard = new Card(table.getInt(0),
                    table.getInt(1),
                    table.getString(2),
                    table.getString(3),
                    table.getString(4),
                    table.getString(5),
                    table.getString(6),
                    table.getLong(7),
                    table.getLong(8),
                    table.getLong(9),
                    table.getInt(10),
                    table.getInt(11),
                    table.getInt(12),
                    table.getInt(13),
                    table.getInt(14),
                    table.getInt(15),
                    table.getLong(16),
                    table.getInt(17),
                    table.getInt(18),
                    table.getString(19),
                    table.getInt(20),
                    table.getInt(21),
                    table.getLong(22),
                    table.getInt(23),
                    table.getLong(24));
            cards.add(newCard);
            table.moveToNext();
        }
        table.close();
        return cards;
    }

    /**
     * Reads the three columns of a syncdelete row by position as int, int and long.
     */
    public ArrayList<SyncDelete> convertCursorToSyncDelete(Cursor table) {
        table.moveToFirst();
        ArrayList<SyncDelete> c = new ArrayList<SyncDelete>();
        for (int i = 0; i < table.getCount(); i++) {
            SyncDelete s = new SyncDelete(table.getInt(0),
                    table.getInt(1),
                    table.getLong(2));
            c.add(s);
            table.moveToNext();
        }
        table.close();
        return c;
    }

    /**
     * Comments and examples share one row layout: id, card id, text, two long dates, author id and
     * author name.
     */
    public ArrayList<Comment> convertCursorToComments(Cursor table) {
        table.moveToFirst();
        ArrayList<Comment> c = new ArrayList<Comment>();
        for (int i = 0; i < table.getCount(); i++) {
            Comment comment = new Comment(table.getInt(0),
                    table.getInt(1),
                    table.getString(2),
                    table.getLong(3),
                    table.getLong(4),
                    table.getInt(5),
                    table.getString(6));
            c.add(comment);
            table.moveToNext();
        }
        table.close();
        return c;
    }

    public ArrayList<Example> convertCursorToExamples(Cursor table) {
        table.moveToFirst();
        ArrayList<Example> c = new ArrayList<Example>();
        for (int i = 0; i < table.getCount(); i++) {
            Example example = new Example(table.getInt(0),
                    table.getInt(1),
                    table.getString(2),
                    table.getLong(3),
                    table.getLong(4),
                    table.getInt(5),
                    table.getString(6));
            c.add(example);
            table.moveToNext();
        }
        table.close();
        return c;
    }

    /**
     * The first four columns go to the constructor; author id and name at columns 4 and 5 are set
     * afterwards through setters.
     */
    public ArrayList<Rating> convertCursorToRatings(Cursor table) {
        table.moveToFirst();
        ArrayList<Rating> c = new ArrayList<Rating>();
        for (int i = 0; i < table.getCount(); i++) {
            Rating rating = new Rating(table.getInt(0),
                    table.getInt(1),
                    table.getFloat(2),
                    table.getFloat(3));
            rating.setAuthorId(table.getInt(4));
            rating.setAuthor(table.getString(5));
            c.add(rating);
            table.moveToNext();
        }
        table.close();
        return c;
    }

    // return 0 if saved, 4 if not enough space is available, 5 on error
    public int saveBitmapToSD(Bitmap image, String imageName) {
        // Starts as the error code, so it stays 5 when an exception is caught.
        int statusRes = 5;
        FileOutputStream outStream = null;
        File file;
        try {
            file = new File(getExternalFolder(), imageName);

            // The free-space check runs before the file is opened, so a too-large bitmap leaves no
            // new or truncated file.
            if (isMemorySpaceAvailable(image, file)) {
                outStream = new FileOutputStream(file);

                // The format comes from the name: any name containing ".png" or ".PNG" is written
                // as PNG, and every other name as JPEG at quality 100.
                if (imageName.contains(".png") || imageName.contains(".PNG")) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    statusRes = 0;
                } else {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    statusRes = 0;
                }

                outStream.flush();
                outStream.close();
                Log.i("StoreBitmapToSD", "OK, Image " + imageName + " saved at " + file.getAbsolutePath());
                return statusRes;
            } else {
                Log.i("StoreBitmapToSD", "FAIL, Image " + imageName + " has not enough space available on external SD card!");
                statusRes = 4;
                return statusRes;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Hub", "FileNotFoundException: " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Hub", "IOException: " + e.toString());
            // the stream of a failed write is closed as well
            try {
                outStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return statusRes;
    }

    /**
     * Returns null when the file is missing, and also when BitmapFactory cannot decode it.
     */
    public Bitmap getImageFromSD(String imageName) {
        Bitmap image = null;
        File file = new File(getExternalFolder(), imageName);

        if (file.exists()) {
            image = BitmapFactory.decodeFile(file.getPath());
        }
        return image;
    }

    /**
     * Same as getImageFromSD, except the path is used as given, not resolved against the app
     * folder.
     */
    public Bitmap getImageFromSDFullPath(String imagePath) {
        Bitmap image = null;
        File file = new File(imagePath);

        if (file.exists()) {
            image = BitmapFactory.decodeFile(file.getPath());
        }
        return image;
    }

    /**
     * The success message is logged whether or not a file was there to delete.
     */
    public void deleteImageFromSD(String imageName) {
        File file = new File(getExternalFolder(), imageName);
        if (file.exists()) {
            file.delete();
        }

        Log.i("DeleteImageFromSD", "OK, Image " + imageName + " deleted from SD");
    }

    /**
     * The name is resolved against getExternalFolder(), so calling this can also create that
     * folder.
     */
    public boolean checkIfFileExists(String fileName) {
        File file = new File(getExternalFolder(), fileName);
        return file.exists();
    }

    public void deleteAudioFromSD(String audioName) {
        File file = new File(getExternalFolder(), audioName);

        if (file.exists()) {
            file.delete();
        }

        Log.i("DeleteAudioFromSD", "OK, Image " + audioName + " deleted from SD");
    }

    /**
     * Get the app's folder "flashcardtrainer" on external storage, creating it
     * if needed.
     *
     * @return File
     */
    public static File getExternalFolder() {
        // Stays null if external storage is not mounted writable; the later fallbacks then still
        // produce a folder object.
        File folder = null;
        // try to find external SD card
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())
                && !"unmountable".equals(Environment.getExternalStorageState())) {
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "flashcardtrainer");

            if (folder != null) {
                folder.mkdirs();
            }
            // fall back to the fixed sdcard path if the folder could not be created
            if (folder == null || !folder.exists()) {
                folder = new File("/sdcard/flashcardtrainer/");
            }
        }

        // Runs whether or not the first branch was taken, so a folder chosen there gets one more
        // mkdirs attempt.
        if (folder != null) {
            folder.mkdirs();
        }

        // last fallback if the folder still does not exist
        if (folder == null || !folder.exists()) {
            folder = new File(Environment.getExternalStorageDirectory() + "/flashcardtrainer/");
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Returned even if mkdirs failed, so callers may get a path that does not exist.
        return folder;
    }

    /**
     * Compares the bitmap's in-memory size with the free space on the target file's volume, both
     * in KB. Example: 10000 free blocks of 4096 bytes give 40000 KB; a bitmap of 1000 rows at 4000
     * bytes each gives 4000000 / 1024 = 3906 KB with integer division, so it fits. Equal sizes
     * count as not enough.
     */
    public boolean isMemorySpaceAvailable(Bitmap bmp, File file) {
        StatFs stat = new StatFs(file.getParent());
        double availableKB = (double) stat.getAvailableBlocks() * stat.getBlockSize() / 1024;
        int bitmapKB = bmp.getRowBytes() * bmp.getHeight() / 1024;

        Log.i("CheckSpaceAvailable", "available in KB: " + availableKB + " bitmap size in KB: " + bitmapKB);

        if (bitmapKB < availableKB) {
            return true;
        } else
            return false;
    }

}
