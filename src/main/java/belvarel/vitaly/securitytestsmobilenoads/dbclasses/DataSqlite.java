/*
 * Installs the prebuilt database "ohrana.db" from the app assets into the app's database
 * directory. The constructor checks the installed file with checkDatabase, and the open inside
 * that check may fire onUpgrade and set needUpdate. If the file is missing, fails the marker check
 * or needs an update, the asset is copied over it. Two older database files are then deleted if
 * present.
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

public class DataSqlite extends SQLiteOpenHelper {
    private static final String DB_NAME = "ohrana.db";
    private static final Integer DB_VERSION = 1;
    private static final String CHECK_TABLE = "BLOCKS";
    private Context mContext;
    /**
     * Set by onUpgrade during the open in checkCorrect and read right after in the constructor, so
     * raising DB_VERSION above the stored version forces a fresh copy.
     */
    private boolean needUpdate = false;

    public DataSqlite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        this.mContext = context;
        boolean mDataBaseExist = checkDatabase();
        if (!mDataBaseExist || needUpdate) {
            try {
                // Opening first makes the helper create the database file and its directory, so
                // the copy has a path to write to. The connection is closed before the copy, so
                // the next open reads the copied file and not the cached old one.
                getReadableDatabase();
                close();
                File mDbFile = mContext.getDatabasePath(DB_NAME);
                copyDatabase(mDbFile);
            } catch (Exception mError) {
                Log.e("STM", "Ошибка копирования файла базы данных - " + DB_NAME, mError);
            } finally {
                // Cleared even when the copy throws, so a failed copy is only logged.
                if (needUpdate) {
                    needUpdate = false;
                }
            }
        }

        ArrayList<String> delDBs = new ArrayList<String>() {{
            add("data_security.db");
            add("data_security_a.db");
        }};
        // Each old file is deleted if it exists; a failed delete is logged and the loop goes on to
        // the next name.
        for (String s: delDBs) {
            boolean delDBExist = checkOldDatabase(s);
            if (delDBExist) {
                File mDbOldFile = mContext.getDatabasePath(s);
                if (!mDbOldFile.delete()) {
                    Log.e("STM", "Ошибка удаления старой базы данных - " + s);
                }
            }

        }
    }

    private boolean checkOldDatabase(String db) {
        File mDbOldFile = mContext.getDatabasePath(db);
        return mDbOldFile.exists();
    }

    private boolean checkDatabase() {
        File mDbFile = mContext.getDatabasePath(DB_NAME);
        return mDbFile.exists() && checkCorrect();
    }

    /**
     * True only when CHECK_DATA of row _ID = 1 in BLOCKS equals "SUCCESS"; a missing table or row,
     * or a null value that throws on equals, yields false.
     */
    private boolean checkCorrect() {
        boolean result = false;
        try {
            SQLiteDatabase mDB = getReadableDatabase();
            Cursor cursor = mDB.rawQuery("SELECT CHECK_DATA FROM " + CHECK_TABLE + " WHERE _ID = 1", new String[0]);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String checkData = cursor.getString(cursor.getColumnIndexOrThrow("CHECK_DATA"));
                result = checkData.equals("SUCCESS");
            }
            cursor.close();
            mDB.close();
        } catch (Exception mEx) {
            Log.e("PDD", "checkCorrect", mEx);
        }
        return result;
    }

    /**
     * Процесс копирования файла базы данных
     * @param mFile - файл для копирования
     * @throws IOException - ошибка доступа к файлу
     */
    private void copyDatabase(File mFile) throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(mFile);
        // Chunked copy until read returns -1: a 2500-byte asset is written as 1024, 1024 and 452
        // bytes over the truncated target.
        byte[] buffer = new byte[1024];
        int size;
        while ((size = mInput.read(buffer)) > 0) {
            mOutput.write(buffer, 0, size);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    @Override
    public void onCreate(SQLiteDatabase mSQL) { }

    @Override
    public void onUpgrade(SQLiteDatabase mSQL, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            needUpdate = true;
        }
    }
}
