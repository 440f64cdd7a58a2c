package com.obdero.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The local database of trains and stations. It is built on first use from the SQL asset
 * railway.sql (schema and rows); the train table's column 4 reads "NAME - NUMBER".
 */
public class DataAdapter {
    private static final String DB_NAME = "railway.db";
    private static final String DB_ASSET = "railway.sql";

    private final Context mContext;
    private final DataBaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public DataAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(context);
    }

    /**
     * Builds the database from the asset if it does not exist yet.
     */
    public DataAdapter createDatabase() throws SQLException {
        mDbHelper.getWritableDatabase();
        return this;
    }

    public DataAdapter open() throws SQLException {
        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * All trains by name, the cursor already on its first row; null when there is none.
     */
    public Cursor getTrainname() {
        Cursor cursor = mDb.rawQuery("SELECT _id, number, name, source, title FROM train ORDER BY name", null);
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    /**
     * The station's name, or the code itself when the code is unknown.
     */
    public String getStationnameByCode(String code) {
        Cursor cursor = mDb.rawQuery("SELECT name FROM station WHERE code = ?", new String[]{code});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : code;
        } finally {
            cursor.close();
        }
    }

    private class DataBaseHelper extends SQLiteOpenHelper {
        DataBaseHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                InputStream is = mContext.getAssets().open(DB_ASSET);
                Scanner statements = new Scanner(is, "UTF-8").useDelimiter(";\\s*");
                while (statements.hasNext()) {
                    db.execSQL(statements.next());
                }
                is.close();
            } catch (IOException e) {
                throw new SQLException("Cannot read " + DB_ASSET, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
