/*
 * Installs the prebuilt database "user_security.db" from the app assets into the app's database
 * directory when the installed file is missing or lacks a CONTENTS table. The constructor runs
 * checkDatabase and, when it fails, opens and closes the helper, then copies the asset over the
 * file. There is no update flag here, so an existing file that passes the check is not replaced by
 * this class.
 */
package belvarel.vitaly.securitytestsmobilenoads.dbclasses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UserSqlite extends SQLiteOpenHelper {
    private static final String DB_NAME = "user_security.db";
    private static final Integer DB_VERSION = 1;
    private static final String CHECK_TABLE = "CONTENTS";
    private Context mContext;

    public UserSqlite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        this.mContext = context;
        boolean mDataBaseExist = checkDatabase();
        // Copy failures are logged and swallowed, so construction still completes.
        if (!mDataBaseExist) {
            try {
                // Opening first creates the database file and directory that the copy writes into.
                // The connection is closed before the copy, so the next open reads the copied file.
                getReadableDatabase();
                close();
                File mDbFile = mContext.getDatabasePath(DB_NAME);
                copyDatabase(mDbFile);
            } catch (Exception mError) {
                Log.e("STM", "Ошибка копирования файла базы данных - " + DB_NAME, mError);
            }
        }
    }

    private boolean checkDatabase() {
        File mDbFile = mContext.getDatabasePath(DB_NAME);
        return mDbFile.exists() && checkCorrect();
    }

    /**
     * Collects every table name from sqlite_master and returns true only if CONTENTS is among
     * them; the match is case-sensitive, so "contents" would fail. Any exception yields false.
     */
    private boolean checkCorrect() {
        boolean result = false;
        try {
            SQLiteDatabase mDB = getReadableDatabase();
            Cursor cursor = mDB.rawQuery("SELECT * FROM sqlite_master where type='table'", new String[0]);
            ArrayList<String> tables = new ArrayList<>();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    tables.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            mDB.close();
            result = tables.contains(CHECK_TABLE);
        } catch (Exception mEx) {
            Log.e("PDD", "checkCorrect", mEx);
        }
        return result;
    }

    private void copyDatabase(File mFile) throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(mFile);
        byte[] buffer = new byte[1024];
        int size;
        // Copies in 1024-byte chunks until read returns -1, over the truncated target file.
        while ((size = mInput.read(buffer)) > 0) {
            mOutput.write(buffer, 0, size);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) { }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) { }
}
