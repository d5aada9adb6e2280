/*
 * Stores the logged-in member and pending payments in a local SQLite file, opened lazily on the
 * first get...Database call. The member table has no key, so every member update runs without a
 * where clause and relies on insertLogin leaving at most one row; with nobody logged in those
 * updates change nothing and return false. Payments are queued with insertTransaction, read back
 * in insertion order through getTransactions, and removed one by one with deleteTransaction.
 */
package com.pp.kumavatmatrimony.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Keeps the logged-in member (one row) and the payments not yet confirmed by the server.
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "member.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops both tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_MEMBER = "member";
    private static final String TABLE_TRANSACTIONS = "transactions";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MEMBER + " ("
                + "member_id TEXT, member_name TEXT, member_country_code TEXT, member_mobile TEXT, "
                + "member_email TEXT, member_gender TEXT, member_religion TEXT, member_caste TEXT, "
                + "member_dob TEXT, member_height TEXT, member_city TEXT, member_state TEXT, "
                + "member_country TEXT, member_profile_photos TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TRANSACTIONS + " ("
                + "transaction_id TEXT PRIMARY KEY, package_id TEXT, transaction_amount TEXT, "
                + "transaction_purpose TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping loses the stored login and every unsent payment; onCreate then rebuilds both
        // tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMBER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSACTIONS);
        onCreate(db);
    }

    // Replaces any stored member with this one.
    public boolean insertLogin(String memberId, String memberName, String memberCountryCode, String memberMobile,
                               String memberEmail, String memberGender, String memberReligion, String memberCaste,
                               String memberDob, String memberHeight, String memberCity, String memberState,
                               String memberCountry, String memberProfilePhotos) {
        ContentValues values = new ContentValues();
        values.put("member_id", memberId);
        values.put("member_name", memberName);
        values.put("member_country_code", memberCountryCode);
        values.put("member_mobile", memberMobile);
        values.put("member_email", memberEmail);
        values.put("member_gender", memberGender);
        values.put("member_religion", memberReligion);
        values.put("member_caste", memberCaste);
        values.put("member_dob", memberDob);
        values.put("member_height", memberHeight);
        values.put("member_city", memberCity);
        values.put("member_state", memberState);
        values.put("member_country", memberCountry);
        values.put("member_profile_photos", memberProfilePhotos);

        SQLiteDatabase db = getWritableDatabase();
        // Delete and insert run in one transaction: if the insert fails, the method returns
        // without marking success, endTransaction rolls back, and the previous member row
        // survives.
        db.beginTransaction();
        try {
            // Clearing first keeps the table to a single row, which the keyless updates and
            // getMemberValue depend on.
            db.delete(TABLE_MEMBER, null, null);
            long row = db.insert(TABLE_MEMBER, null, values);
            if (row == -1) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public boolean isLoggedIn() {
        // Counts rows instead of reading one, so any stored member, even with empty fields, counts
        // as logged in.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_MEMBER) > 0;
    }

    public void logout() {
        // Leaves the transactions table untouched, so unsent payments survive a logout.
        getWritableDatabase().delete(TABLE_MEMBER, null, null);
    }

    public Cursor getProfile() {
        // Returns every column of the member row in an open cursor; the caller must close it.
        return getReadableDatabase().query(TABLE_MEMBER, null, null, null, null, null, null);
    }

    public String getId() {
        return getMemberValue("member_id");
    }

    public String getMemberMobile() {
        return getMemberValue("member_mobile");
    }

    public String getMemberEmail() {
        return getMemberValue("member_email");
    }

    public String getMemberCountryCode() {
        return getMemberValue("member_country_code");
    }

    // The stored member's value of one column, or "" when nobody is logged in.
    private String getMemberValue(String column) {
        // The limit "1" reads a single row; a null column value is treated like a missing row and
        // also gives an empty string.
        Cursor cursor = getReadableDatabase().query(TABLE_MEMBER, new String[]{column}, null, null, null, null, null, "1");
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    public boolean updateContactDetails(String memberCountryCode, String memberMobile, String memberEmail) {
        ContentValues values = new ContentValues();
        values.put("member_country_code", memberCountryCode);
        values.put("member_mobile", memberMobile);
        values.put("member_email", memberEmail);
        // Returns false when no member row exists, since the update then changes zero rows; the
        // same holds for the two update methods below.
        return getWritableDatabase().update(TABLE_MEMBER, values, null, null) > 0;
    }

    public boolean updateMemberPhotos(String memberProfilePhotos) {
        ContentValues values = new ContentValues();
        values.put("member_profile_photos", memberProfilePhotos);
        return getWritableDatabase().update(TABLE_MEMBER, values, null, null) > 0;
    }

    public boolean updateProfile(String memberName) {
        ContentValues values = new ContentValues();
        values.put("member_name", memberName);
        return getWritableDatabase().update(TABLE_MEMBER, values, null, null) > 0;
    }

    // Keeps a payment until the server has recorded it; a row with the same id is replaced.
    public boolean insertTransaction(String transactionId, String packageId, String transactionAmount, String transactionPurpose) {
        ContentValues values = new ContentValues();
        values.put("transaction_id", transactionId);
        values.put("package_id", packageId);
        values.put("transaction_amount", transactionAmount);
        values.put("transaction_purpose", transactionPurpose);
        // CONFLICT_REPLACE deletes the old row with the same id and inserts a new one, which gets
        // a fresh rowid and so moves to the end of getTransactions' order.
        return getWritableDatabase().insertWithOnConflict(TABLE_TRANSACTIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean isTransactionPending() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_TRANSACTIONS) > 0;
    }

    // Oldest first.
    public Cursor getTransactions() {
        // Ordering by the implicit rowid gives insertion order; the caller must close the returned
        // cursor.
        return getReadableDatabase().query(TABLE_TRANSACTIONS, null, null, null, null, null, "rowid");
    }

    public boolean deleteTransaction(String transactionId) {
        // Returns false when no row has that id, for example when the same payment is deleted
        // twice.
        return getWritableDatabase().delete(TABLE_TRANSACTIONS, "transaction_id = ?", new String[]{transactionId}) > 0;
    }
}
