/*
 * Serves as the app's static data layer over two databases. Question content (blocks, categories,
 * themes, questions, answers, test logics and learning stages) is read through DataSqlite, and
 * user data (statistics, learning progress, favourites, marathon setup and check type) is read and
 * written through UserSqlite. Each database method opens its own connection, builds its SQL by
 * string concatenation, walks the cursor, and closes cursors and connection in a finally block, so
 * no handle outlives a call. Failures are caught, logged under the tag STM, and turned into null,
 * 0, false or a text placeholder depending on the method. Shared state lives in the private
 * SharedPref preferences: BLOCK_PREF picks the block, falling back to the block flagged ACTUALITY
 * = 1, and the shuffle and list-type flags shape the tests built here.
 */
package belvarel.vitaly.securitytestsmobilenoads.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.AnswerClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.CategoryClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.MarathonClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.QuestionClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.StageClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.StatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.dbclasses.DataSqlite;
import belvarel.vitaly.securitytestsmobilenoads.dbclasses.UserSqlite;
import belvarel.vitaly.securitytestsmobilenoads.oldstatistic.OldCategoryClass;
import belvarel.vitaly.securitytestsmobilenoads.oldstatistic.OldStatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.oldstatistic.OldThemeClass;
import belvarel.vitaly.securitytestsmobilenoads.oldstatistic.OldThemeEnum;

public class ServiceClass {
    /**
     * Reads the legacy statistics JSON kept under the SAVE_SETTINGS preference and turns it into
     * an OldStatisticClass with Gson. Returns null when the key is absent or holds an empty
     * string, which is how saveOldStatistic tells that there is nothing left to merge. Malformed
     * JSON makes Gson throw, and nothing in this method catches it.
     */
    private static OldStatisticClass getJsonStatisticClass(Context context) {

        String settings = ServiceClass.getSharedPrefString(context.getString(R.string.SAVE_SETTINGS), context);
        OldStatisticClass osc = null;

        if (settings != null) {
            if (!settings.equals("")) {
                Gson gson = new GsonBuilder().create();

                osc = gson.fromJson(settings, OldStatisticClass.class);
            }
        }

        return osc;

    }

    /**
     * Merges the legacy statistics into the database tables, then removes the legacy JSON so later
     * calls find nothing to merge. The block is the one named by BLOCK_PREF, or the block flagged
     * ACTUALITY = 1 when that preference is blank. Each category of that block gets its totals
     * added to its STATISTICS row, and categories whose text equals one of three literals also get
     * per-theme totals through saveOldThemeStatistic. If no block or no category list comes back,
     * the JSON stays and the next call tries again.
     */
    public static void saveOldStatistic(Context context) {
        // This call sits outside the try below, so a Gson parse exception leaves the method
        // without reaching the catch that clears the setting.
        OldStatisticClass oldStatisticClass = getJsonStatisticClass(context);
        StatisticClass statisticClass;
        ArrayList<UniversalClass> categories;
        BlockClass blockClass;
        try {
            if (oldStatisticClass != null) {
                String block_guid = getSharedPrefString(context.getString(R.string.BLOCK_PREF), context);
                // A blank preference means no block was chosen, so the block flagged actual is
                // used instead. getAllCategories and getTypeExist apply the same rule.
                if (block_guid == null || block_guid.equals("")) {
                    blockClass = getActualBlock(context);
                } else {
                    blockClass = getBlockByGuid(context, block_guid);
                }

                // getBlockByGuid and getActualBlock return null only when their query throws. A
                // GUID that matches no row still yields a non-null block whose fields no row
                // filled in, and the category lookup then runs with whatever id that object holds.
                if (blockClass != null) {
                    categories = getCategoriesByBlockId(context, blockClass.getId());
                    // The loop runs, and the legacy JSON is removed afterwards, only when a
                    // category list came back. SharedPreferences treats a null string as removing
                    // the key, so the next getJsonStatisticClass call returns null and the merge
                    // is not repeated.
                    if (categories != null) {
                        // Every category of the block is saved at the end of its pass, matched or
                        // not. A category with no STATISTICS row therefore gets one inserted,
                        // holding the counts the object carries.
                        for (UniversalClass category : categories) {
                            //Ищем статистику для такой категори
                            statisticClass = getStatisticsByCategoryGuid(context, category.getGuid());
                            // getStatisticsByCategoryGuid returns an object with the stored
                            // counts, or one with no counts set when there is no row. Null comes
                            // back only on a query error, and then a new object keyed by the
                            // category GUID takes its place, so the legacy totals are added to
                            // nothing.
                            if (statisticClass == null) {
                                statisticClass = new StatisticClass();
                                statisticClass.setCategoryGuid(category.getGuid());
                            }
                            //обновляем данные
                            OldCategoryClass oldCategoryClass;
                            // Only category texts equal to one of the three literals receive
                            // legacy data. Any other category falls through and is saved back with
                            // its counts unchanged. Example: stored 10 tests and 7 accepted, with
                            // legacy finishCount 4 and falseCount 1, gives 14 tests and 7 + 4 - 1
                            // = 10 accepted.
                            switch (category.getText()) {
                                case "6-й разряд":
                                    oldCategoryClass = oldStatisticClass.getSixClass();
                                    statisticClass.setTestCount(statisticClass.getTestCount() + oldCategoryClass.getFinishCount());
                                    statisticClass.setAcceptCount(statisticClass.getAcceptCount() + oldCategoryClass.getFinishCount() - oldCategoryClass.getFalseCount());

                                    // Theme totals are merged per category, but the theme list
                                    // comes from the whole block, so saveOldThemeStatistic fetches
                                    // it again for each matched category.
                                    saveOldThemeStatistic(oldCategoryClass, category, blockClass, context);

                                    break;
                                case "5-й разряд":
                                    oldCategoryClass = oldStatisticClass.getFiveClass();
                                    statisticClass.setTestCount(statisticClass.getTestCount() + oldCategoryClass.getFinishCount());
                                    statisticClass.setAcceptCount(statisticClass.getAcceptCount() + oldCategoryClass.getFinishCount() - oldCategoryClass.getFalseCount());

                                    saveOldThemeStatistic(oldCategoryClass, category, blockClass, context);

                                    break;
                                case "4-й разряд":
                                    oldCategoryClass = oldStatisticClass.getFourClass();
                                    statisticClass.setTestCount(statisticClass.getTestCount() + oldCategoryClass.getFinishCount());
                                    statisticClass.setAcceptCount(statisticClass.getAcceptCount() + oldCategoryClass.getFinishCount() - oldCategoryClass.getFalseCount());

                                    saveOldThemeStatistic(oldCategoryClass, category, blockClass, context);

                                    break;
                            }
                            //Сохраняем историю
                            ServiceClass.saveGlobalStatisticByCategoryGuid(context, statisticClass, category.getGuid());
                        }
                        //убираем всё из настроек
                        ServiceClass.setSharedPrefString(context.getString(R.string.SAVE_SETTINGS), null, context);
                    }
                }
            }
        } catch (Exception err) {
            Log.e("STM", "Ошибка сохранения старой статистики", err);
            // Clearing here as well means a merge that failed partway is not retried. Totals
            // already written before the exception stay in the tables.
            ServiceClass.setSharedPrefString(context.getString(R.string.SAVE_SETTINGS), null, context);
        }
    }

    /**
     * Adds one legacy category's per-theme counts to THEME_STATISTICS rows keyed by theme GUID and
     * category GUID. Each theme of the block is matched by its exact text to one OldThemeEnum
     * value, and each legacy theme entry with that value is folded in. Example: a stored row with
     * QUESTION_COUNT 20 and ACCEPT_COUNT 15, plus a legacy entry with 6 trues and 2 errors,
     * becomes 28 and 21. Themes whose text matches none of the six literals are left untouched.
     */
    private static void saveOldThemeStatistic(OldCategoryClass oldCategoryClass, UniversalClass category, BlockClass blockClass, Context context) {
        ArrayList<UniversalClass> themes = ServiceClass.getThemesByBlockId(context, blockClass.getId());
        List<OldThemeClass> oldThemes = oldCategoryClass.getThemeClasses();
        if (themes != null) {
            for (UniversalClass theme : themes) {
                // The six branches differ only in the enum value they look for. Their bodies read,
                // add and save in the same way.
                switch (theme.getText()) {
                    case "Медицинская подготовка":
                        for (OldThemeClass oldTheme : oldThemes) {
                            if (oldTheme.getThemeEnum() == OldThemeEnum.medicine) {
                                // Counts are read again for each legacy entry, so two entries with
                                // the same enum add up: the second read sees the row the first one
                                // saved. A theme with no row starts from 0 and 0, and
                                // saveThemeStatistic then inserts it.
                                int accept_count = getThemeStatisticAccept(context, theme.getGuid(), category.getGuid());
                                int total_count = getThemeStatisticCount(context, theme.getGuid(), category.getGuid());

                                accept_count += oldTheme.getTrues();
                                // The total counts answered questions, right plus wrong, while the
                                // accepted count adds only the right ones.
                                total_count += (oldTheme.getErrors() + oldTheme.getTrues());

                                saveThemeStatistic(context, theme.getGuid(), category.getGuid(), total_count, accept_count);
                            }
                        }
                        break;
                    case "Тактико-специальная подготовка":
                        for (OldThemeClass oldTheme : oldThemes) {
                            if (oldTheme.getThemeEnum() == OldThemeEnum.taktiko_spec) {
                                int accept_count = getThemeStatisticAccept(context, theme.getGuid(), category.getGuid());
                                int total_count = getThemeStatisticCount(context, theme.getGuid(), category.getGuid());

                                accept_count += oldTheme.getTrues();
                                total_count += (oldTheme.getErrors() + oldTheme.getTrues());

                                saveThemeStatistic(context, theme.getGuid(), category.getGuid(), total_count, accept_count);
                            }
                        }
                        break;
                    case "Огневая подготовка":
                        for (OldThemeClass oldTheme : oldThemes) {
                            if (oldTheme.getThemeEnum() == OldThemeEnum.guns) {
                                int accept_count = getThemeStatisticAccept(context, theme.getGuid(), category.getGuid());
                                int total_count = getThemeStatisticCount(context, theme.getGuid(), category.getGuid());

                                accept_count += oldTheme.getTrues();
                                total_count += (oldTheme.getErrors() + oldTheme.getTrues());

                                saveThemeStatistic(context, theme.getGuid(), category.getGuid(), total_count, accept_count);
                            }                        }
                        break;
                    case "Правовая подготовка":
                        for (OldThemeClass oldTheme : oldThemes) {
                            if (oldTheme.getThemeEnum() == OldThemeEnum.pravovaya) {
                                int accept_count = getThemeStatisticAccept(context, theme.getGuid(), category.getGuid());
                                int total_count = getThemeStatisticCount(context, theme.getGuid(), category.getGuid());

                                accept_count += oldTheme.getTrues();
                                total_count += (oldTheme.getErrors() + oldTheme.getTrues());

                                saveThemeStatistic(context, theme.getGuid(), category.getGuid(), total_count, accept_count);
                            }
                        }
                        break;
                    case "Изучение специальных средств":
                        for (OldThemeClass oldTheme : oldThemes) {
                            if (oldTheme.getThemeEnum() == OldThemeEnum.specsredstva) {
                                int accept_count = getThemeStatisticAccept(context, theme.getGuid(), category.getGuid());
                                int total_count = getThemeStatisticCount(context, theme.getGuid(), category.getGuid());

                                accept_count += oldTheme.getTrues();
                                total_count += (oldTheme.getErrors() + oldTheme.getTrues());

                                saveThemeStatistic(context, theme.getGuid(), category.getGuid(), total_count, accept_count);
                            }                        }
                        break;
                    case "Техническая подготовка":
                        for (OldThemeClass oldTheme : oldThemes) {
                            if (oldTheme.getThemeEnum() == OldThemeEnum.tehnik) {
                                int accept_count = getThemeStatisticAccept(context, theme.getGuid(), category.getGuid());
                                int total_count = getThemeStatisticCount(context, theme.getGuid(), category.getGuid());

                                accept_count += oldTheme.getTrues();
                                total_count += (oldTheme.getErrors() + oldTheme.getTrues());

                                saveThemeStatistic(context, theme.getGuid(), category.getGuid(), total_count, accept_count);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds an SQL string literal. The value is trimmed, each single quote is doubled and the
     * result is wrapped in quotes. Null becomes the bare keyword null, so it can be spliced into a
     * statement as an SQL NULL. Example: " it's " becomes 'it''s'.
     */
    static String convertStringForSQLite(String _value) {
        return (_value == null) ? "null" : "'" + _value.trim().replace("'", "''") + "'";
    }

    /**
     * Same trimming and quote doubling as convertStringForSQLite, without the enclosing quotes. A
     * null value still returns the four letters null, which inside quotes supplied by a caller
     * would be stored as that text rather than as an SQL NULL.
     */
    static String convertStringForSQLiteWithoutQuote(String _value) {
        return (_value == null) ? "null" : _value.trim().replace("'", "''");
    }

    /**
     * Formats a date as a quoted yyyy-MM-dd HH:mm:ss literal, using 24-hour time and the device's
     * default time zone. Null gives the bare keyword null. getDateFromSQLite parses the same
     * pattern back.
     */
    static String convertDateForSQLite(Date _date) {
        String text;
        if (_date == null) {
            text = "null";
        } else {
            // A new SimpleDateFormat is made on each call. The class keeps mutable state and is
            // not thread-safe, so one shared instance would need locking.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            text = "'" + dateFormat.format(_date) + "'";
        }
        return text;
    }

    /**
     * Unquoted variant of convertDateForSQLite. A null date still yields the four letters null.
     */
    static String convertDateForSQLiteWithoutQuote(Date _date) {
        String text;
        if (_date == null) {
            text = "null";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            text = dateFormat.format(_date);
        }
        return text;
    }

    /**
     * Keeps only the calendar day and appends midnight, giving the quoted first second of that
     * day. Together with convertDateForSQLiteWithLastHour it yields the first and last second of
     * the same day. Because the format is fixed-width and runs from year down to second, such
     * strings compare as text in date order.
     */
    static String convertDateForSQLiteWithZero(Date _date) {
        String text;
        if (_date == null) {
            text = "null";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            text = "'" + dateFormat.format(_date) + " 00:00:00'";
        }
        return text;
    }

    /**
     * Same day-only formatting, with 23:59:59 appended so the literal names the last whole second
     * of that day.
     */
    static String convertDateForSQLiteWithLastHour(Date _date) {
        String text;
        if (_date == null) {
            text = "null";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            text = "'" + dateFormat.format(_date) + " 23:59:59'";
        }
        return text;
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss column value back into a Date in the default time zone. Null or
     * blank input gives null. The ParsePosition overload returns null instead of throwing when the
     * text does not match, so an unreadable value also becomes null. Text left over after a valid
     * prefix is ignored.
     */
    private static Date getDateFromSQLite(String _value) {
        Date date;
        if ((_value == null) || (_value.trim().equals(""))) {
            date = null;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = dateFormat.parse(_value, new ParsePosition(0));
        }
        return date;
    }

    /**
     * Every preference helper here uses the private file named SharedPref. The int default of -1
     * marks a key that was never written, and getTypeExist relies on that marker.
     */
    public static int getSharedPrefInt(String _tag, Context _context) {
        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        return sPref.getInt(_tag, -1);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getSharedPrefBoolean(String _tag, Context _context) {

        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        return sPref.getBoolean(_tag, false);

    }

    /**
     * Same lookup as getSharedPrefBoolean, but a missing key reads as true, so a flag never
     * written counts as on.
     */
    public static boolean getSharedPrefBooleanInvertDefault(String _tag, Context _context) {

        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        return sPref.getBoolean(_tag, true);

    }

    /**
     * Returns null for a missing key. Callers in this class treat null and an empty string alike.
     */
    public static String getSharedPrefString(String _tag, Context _context) {

        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        return sPref.getString(_tag, null);

    }

    /**
     * A missing key reads as 0, which isAdsTime takes as a timestamp at the epoch, far in the
     * past.
     */
    public static long getSharedPrefLong(String _tag, Context _context) {

        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        return sPref.getLong(_tag, 0L);

    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background. A read
     * right after this call therefore sees the new value even before the write finishes.
     */
    public static void setSharedPrefLong(String _tag, long _value, Context _context) {

        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sPref.edit();
        ed.putLong(_tag, _value);
        ed.apply();

    }

    /**
     * Same apply()-based write as setSharedPrefLong, for an int value.
     */
    public static void setSharedPrefInt(String _tag, int _value, Context _context) {

        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sPref.edit();
        ed.putInt(_tag, _value);
        ed.apply();

    }

    /**
     * Same apply()-based write as setSharedPrefLong, for a boolean value.
     */
    public static void setSharedPrefBoolean(String _tag, boolean _value, Context _context) {

        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sPref.edit();
        ed.putBoolean(_tag, _value);
        ed.apply();

    }

    /**
     * Passing null removes the key instead of storing a value. saveOldStatistic uses this to drop
     * the legacy JSON.
     */
    public static void setSharedPrefString(String _tag, String _value, Context _context) {

        SharedPreferences sPref = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sPref.edit();
        ed.putString(_tag, _value);
        ed.apply();

    }

    /**
     * Closes a database handle and only logs a failure. Because the finally blocks in this class
     * call it last, a failing close cannot replace a method's return value with an exception.
     */
    private static void perfectCloseDb(SQLiteDatabase db) {
        try {
            db.close();
        } catch (Exception err) {
            Log.e("STM", "Ошибка закрытия базы данных", err);
        }
    }

    /**
     * Shows the text as a short Toast on the given context.
     */
    public static void viewMessage(String value, View forSnack, Context context) {

        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();

    }

    // получение всех категорий
    public static ArrayList<CategoryClass> getAllCategories(Context applicationContext) {
        // Builds the list shown for picking a test: a header, one entry per category of the chosen
        // block ordered by NUM, a second header, then a learning entry and a marathon entry. The
        // block is the one in BLOCK_PREF or, when that is blank, the one flagged ACTUALITY = 1. If
        // no block is found, the thrown exception is logged and the list holds only the first
        // header.
        SQLiteDatabase db = new DataSqlite(applicationContext).getReadableDatabase();
        ArrayList<CategoryClass> categoryClasses = new ArrayList<>();
        CategoryClass categoryClass = new CategoryClass();
        categoryClass.setName(applicationContext.getString(R.string.choose_category_text));
        categoryClass.setHeader(true);
        categoryClasses.add(categoryClass);
        String block_guid = ServiceClass.getSharedPrefString(applicationContext.getString(R.string.BLOCK_PREF), applicationContext);
        Cursor cursor = null;
        int blockId = 0;
        String small_text = null;
        boolean is_actual = false;

        try {
            // если блока нет, тогда делаем выборку активного блока
            if (block_guid == null || block_guid.trim().equals("")) {
                // If several blocks are flagged actual, the loop below keeps the last row
                // returned, so only one block's categories appear.
                cursor = db.rawQuery("SELECT _ID, ACTUALITY, NAME FROM BLOCKS WHERE ACTUALITY = 1", new String[]{});
            } else {
                // LIKE without wildcards must match the whole GUID but ignores ASCII letter case,
                // so a GUID stored in a different case still matches.
                cursor = db.rawQuery("SELECT _ID, ACTUALITY, NAME FROM BLOCKS WHERE GUID LIKE '" + block_guid + "'", new String[]{});
            }

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    blockId = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
                    small_text = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                    int actuality = cursor.getInt(cursor.getColumnIndexOrThrow("ACTUALITY"));
                    is_actual = actuality != 0;
                } while (cursor.moveToNext());
            }

            //если мы не нашли блок, уходим
            if (blockId == 0) {
                // blockId stays 0 when no row matched, and a row whose _ID is 0 would be treated
                // the same way. Jumping to the catch skips both the category rows and the extra
                // entries.
                throw new Exception("Ошибка загрузки блока вопросов");
            }

            //выборка категорий
            cursor.close();
            // The block cursor is closed before the variable is reused, so only the category
            // cursor is left for the finally block.
            cursor = db.rawQuery("SELECT * FROM CATEGORIES WHERE fk_BLOCKS_ID = " + blockId + " ORDER BY NUM", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    categoryClass = new CategoryClass();
                    categoryClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    categoryClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    categoryClass.setBlockId(blockId);
                    categoryClass.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    categoryClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    categoryClass.setHeader(false);
                    categoryClass.setActual(is_actual);
                    // The subtitle joins the block name with a suffix chosen by the block's
                    // actuality. The same text goes on each category row and on the two extra
                    // entries below.
                    categoryClass.setSmallText(small_text + ((is_actual) ? ", актуальный" : ", устаревший"));
                    categoryClass.setEducateCategory(false);
                    categoryClass.setMarathon(false);
                    categoryClasses.add(categoryClass);
                } while (cursor.moveToNext());
            }

            //добавляем вспомогательные категории
            categoryClass = new CategoryClass();
            // No id, GUID or block id is set on the synthetic entries. The educate and marathon
            // flags are what tell them apart from real categories.
            categoryClass.setName(applicationContext.getString(R.string.choose_advanced_text));
            categoryClass.setHeader(true);
            categoryClasses.add(categoryClass);

            categoryClass = new CategoryClass();
            categoryClass.setName(applicationContext.getString(R.string.draw_educate_text));
            categoryClass.setHeader(false); // категоии не заголовок
            categoryClass.setActual(is_actual);
            categoryClass.setSmallText(small_text + ((is_actual) ? ", актуальный" : ", устаревший"));
            categoryClass.setEducateCategory(true); // тут признак обучения
            categoryClass.setMarathon(false);
            categoryClasses.add(categoryClass);

            categoryClass = new CategoryClass();
            categoryClass.setName(applicationContext.getString(R.string.marathon_text));
            categoryClass.setHeader(false); // категоии не заголовок
            categoryClass.setActual(is_actual);
            categoryClass.setSmallText(small_text + ((is_actual) ? ", актуальный" : ", устаревший"));
            categoryClass.setEducateCategory(false);
            categoryClass.setMarathon(true); // тут признак марафона
            categoryClasses.add(categoryClass);


        } catch (Exception ex) {
            // On any failure the partly built list is returned as it stands, never null.
            Log.e("STM", "Ошибка выборки категорий из базы данных", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return categoryClasses;
    }

    //получение блока по ID
    public static BlockClass getBlockById(Context context, int id) {
        // Looks up a block by the ID column and reads its fields from the row. The result has
        // three states: a filled block, a block no row filled when nothing matched, and null when
        // the query threw.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        BlockClass blockClass = new BlockClass();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM BLOCKS WHERE ID = " + id, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    blockClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    blockClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    blockClass.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    blockClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    // DATE_CREATE is text in the yyyy-MM-dd HH:mm:ss form. An unreadable value
                    // becomes a null date rather than an error.
                    blockClass.setDateCreate(getDateFromSQLite(cursor.getString(cursor.getColumnIndexOrThrow("DATE_CREATE"))));

                    int actuality = cursor.getInt(cursor.getColumnIndexOrThrow("ACTUALITY"));
                    blockClass.setActual(actuality != 0);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки блока по _ID из базы данных", ex);
            blockClass = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return blockClass;
    }

    //получение блока по GUID
    public static BlockClass getBlockByGuid(Context context, String guid) {
        // Same three-state result as getBlockById, with the block matched by GUID through LIKE. If
        // several rows match, the fields of the last one returned win.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        BlockClass blockClass = new BlockClass();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM BLOCKS WHERE GUID LIKE '" + guid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    blockClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    blockClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    blockClass.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    blockClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    blockClass.setDateCreate(getDateFromSQLite(cursor.getString(cursor.getColumnIndexOrThrow("DATE_CREATE"))));

                    int actuality = cursor.getInt(cursor.getColumnIndexOrThrow("ACTUALITY"));
                    blockClass.setActual(actuality != 0);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки блока по GUID из базы данных", ex);
            blockClass = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return blockClass;
    }

    //получение активного блока
    public static BlockClass getActualBlock(Context context) {
        // Returns the block flagged ACTUALITY = 1. With several flagged, the fields of the last
        // row returned win. With none flagged, the block comes back unfilled but not null.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        BlockClass blockClass = new BlockClass();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM BLOCKS WHERE ACTUALITY = 1", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    blockClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    blockClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    blockClass.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    blockClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    blockClass.setDateCreate(getDateFromSQLite(cursor.getString(cursor.getColumnIndexOrThrow("DATE_CREATE"))));

                    int actuality = cursor.getInt(cursor.getColumnIndexOrThrow("ACTUALITY"));
                    blockClass.setActual(actuality != 0);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки блока по ACTUALITY = 1 из базы данных", ex);
            blockClass = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return blockClass;
    }

    // обновление типа проверки
    public static boolean updateCategoryType(Context applicationContext, String guid, boolean isKE) {

        // Stores the chosen check type for a GUID as the text KE or PP in the CONTENTS table under
        // the USER_TYPE tag. The row is updated if one exists and inserted otherwise. Returns
        // false only when a statement throws.
        SQLiteDatabase db = new UserSqlite(applicationContext).getWritableDatabase();
        Cursor cursor = null;

        try {
            // Rows in CONTENTS are told apart by TYPE plus GUID. The same table also holds
            // favourites, learning progress and the marathon setup under other TYPE values.
            cursor = db.rawQuery("SELECT DATA FROM CONTENTS WHERE TYPE LIKE '" + applicationContext.getString(R.string.USER_TYPE) + "' AND GUID LIKE '" + guid + "'", new String[]{});

            if ((cursor != null) && (cursor.getCount() > 0)) { //обновление
                // The update uses the same TYPE and GUID filter as the lookup, so every matching
                // row gets the new value.
                db.execSQL("UPDATE CONTENTS SET DATA = '" + ((isKE) ? "KE" : "PP") + "' WHERE TYPE LIKE '" + applicationContext.getString(R.string.USER_TYPE) + "' AND GUID LIKE '" + guid + "'");
            } else { //создание
                db.execSQL("INSERT INTO CONTENTS (TYPE, GUID, DATA) VALUES ('" + applicationContext.getString(R.string.USER_TYPE) + "','" + guid + "','" + ((isKE) ? "KE" : "PP") + "')");
            }
        } catch (Exception ex) {
            Log.e("STM", "Ошибка обновления значения типа проверки (бд)", ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return true;
    }

    // получение верхней категории у блока
    public static UniversalClass getTopCategoryFromBlock(Context context, int id) {
        // Returns the block's category with the lowest NUM, with the same three-state result as
        // the other single-row lookups.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        UniversalClass universalClass = new UniversalClass();
        Cursor cursor = null;

        try {
            // LIMIT 1 after ORDER BY NUM keeps only the lowest-numbered category. Ties on NUM
            // leave the choice to SQLite.
            cursor = db.rawQuery("SELECT * FROM CATEGORIES WHERE fk_BLOCKS_ID = " + id + " ORDER BY NUM LIMIT 1", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки верхней категории блока из базы данных", ex);
            universalClass = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return universalClass;
    }

    // получение вопросов по теме и категории
    public static ArrayList<UniversalClass> getQuestions(Context context, int categoryId, int themeId) {
        // Returns one flat list for display: each question as a header entry followed by its
        // answers ordered by NUM, with the questions themselves ordered by NUM. Example: two
        // questions with three and two answers give Q1, a, a, a, Q2, a, a. A themeId of 0 means
        // every theme of the category. Returns null if any query throws.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        UniversalClass universalClass;
        ArrayList<UniversalClass> universalClasses = new ArrayList<>();
        Cursor cursor = null;
        Cursor answer_cursor = null;
        String adv;

        try {

            // аддитивная переменная для сборки
            adv = "";
            //получаем признак - будем использовать наши данные или данные особого блока
            switch (getTypeExist(context)) {
                // getTypeExist returns -1 when the selected block is not the special one. Both 0
                // and 1 reach the default branch, where the list-type preference alone decides the
                // filter.
                case -1:
                    //тогда функция добавки не используется

                    break;
                default:
                    //получаем признак ПП или КЕ
                    boolean is_pp;
                    is_pp = getSharedPrefBoolean(context.getString(R.string.LIST_TYPE_PREF), context);

                    //в режиме ПП берём только отмеченные вопросы
                    if (is_pp) {
                        // The spaces on both sides let this fragment sit between the category
                        // condition and the rest of the statement without running words together.
                        adv = " AND IS_SHUFFLE_LAST = 1 ";
                    }
                    break;
            }


            //делаем выборку вопросов
            if (themeId == 0) { //если выбоорка всех тем
                // The adv fragment lands inside the WHERE clause, before ORDER BY, and is empty
                // when no filter applies.
                cursor = db.rawQuery("SELECT * FROM QUESTIONS WHERE fk_CATEGORIES_ID = " + categoryId + adv + " ORDER BY NUM", new String[]{});
            } else { //иначе только определённые
                cursor = db.rawQuery("SELECT * FROM QUESTIONS WHERE fk_CATEGORIES_ID = " + categoryId + adv + " AND fk_THEMES_ID = " + themeId + " ORDER BY NUM", new String[]{});
            }

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    universalClass = new UniversalClass();
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    // The question entry is added before its answers, so each answer in the flat
                    // list follows its own question.
                    universalClass.setHeader(true); // это вопрос, а значит заголовок
                    universalClasses.add(universalClass);

                    // The answer cursor is closed at the end of each question. The finally block
                    // covers the case where an exception leaves one open.
                    answer_cursor = db.rawQuery("SELECT * FROM ANSWERS WHERE fk_QUESTIONS_ID = " + universalClass.getId() + " ORDER BY NUM", new String[]{});

                    //цикл выборки
                    if ((answer_cursor != null) && (answer_cursor.getCount() > 0)) {
                        answer_cursor.moveToFirst();
                        do {
                            universalClass = new UniversalClass();
                            universalClass.setId(answer_cursor.getInt(answer_cursor.getColumnIndexOrThrow("_ID")));
                            universalClass.setText(answer_cursor.getString(answer_cursor.getColumnIndexOrThrow("NAME")));
                            universalClass.setNum(answer_cursor.getInt(answer_cursor.getColumnIndexOrThrow("NUM")));
                            boolean isTrue = answer_cursor.getInt(answer_cursor.getColumnIndexOrThrow("IS_TRUE")) != 0;
                            universalClass.setTrueResult(isTrue);
                            universalClass.setHeader(false); // это ответ, а значит просто список
                            universalClasses.add(universalClass);
                        } while (answer_cursor.moveToNext());
                    }
                    answer_cursor.close();
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки вопросов из базы данных", ex);
            universalClasses = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (answer_cursor != null) {
                answer_cursor.close();
            }
            perfectCloseDb(db);
        }

        return universalClasses;

    }

    //получение всех категорий по ID
    public static ArrayList<UniversalClass> getCategoriesByBlockId(Context context, int id) {
        // Lists a block's categories by NUM with id, GUID, text and number. The list is empty when
        // the block has none and null when the query throws.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        ArrayList<UniversalClass> universalClasses = new ArrayList<>();
        UniversalClass universalClass;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM CATEGORIES WHERE fk_BLOCKS_ID = " + id + " ORDER BY NUM", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    universalClass = new UniversalClass();
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    universalClasses.add(universalClass);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки всех категорий блока из базы данных", ex);
            universalClasses = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return universalClasses;
    }

    //получение всех тем по ID блока
    public static ArrayList<UniversalClass> getThemesByBlockId(Context context, int id) {

        //сначала составляем список категрий блока
        ArrayList<UniversalClass> categories = ServiceClass.getCategoriesByBlockId(context, id);
        // Collects the distinct themes used by questions of any category in the block. First the
        // category ids are joined into a comma list for the IN clause; for example, ids 3, 5 and 8
        // give 3,5,8 once the trailing comma is cut. With no categories the list stays empty, and
        // SQLite accepts IN () as matching nothing, so the result is then empty.
        String inString = "";
        if (categories != null) {
            for (UniversalClass u : categories) {
                inString += u.getId() + ",";
            }
        }
        if (inString.length() > 0) {
            inString = inString.substring(0, inString.length() - 1);
        }

        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        ArrayList<UniversalClass> universalClasses = new ArrayList<>();
        ArrayList<UniversalClass> result = new ArrayList<>();
        UniversalClass universalClass;
        Cursor cursor = null;

        try {
            // DISTINCT yields each theme id once. Without ORDER BY, the themes come in whatever
            // order SQLite returns, not by NUM.
            cursor = db.rawQuery("SELECT DISTINCT(fk_THEMES_ID) as _ID FROM QUESTIONS WHERE fk_CATEGORIES_ID IN (" + inString + ")", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    universalClass = new UniversalClass();
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClasses.add(universalClass);
                } while (cursor.moveToNext());
            }

            //сборка результатов
            for (UniversalClass u : universalClasses) {
                // Closes the previous cursor before each reuse. On the first pass that is the
                // DISTINCT cursor, whose ids were already copied into universalClasses.
                cursor.close();
                cursor = db.rawQuery("SELECT * FROM THEMES WHERE _ID = " + u.getId(), new String[]{});

                //цикл выборки
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    do {
                        universalClass = new UniversalClass();
                        universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                        universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                        universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                        universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                        result.add(universalClass);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки всех тем блока из базы данных", ex);
            // Null means a query failed, while a block with no themes gives an empty list.
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    //получение категории по ID
    public static UniversalClass getCategoryById(Context context, int id) {
        // Three-state lookup like getBlockById: a filled category, an unfilled one when no row
        // matches, and null on error.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        UniversalClass universalClass = new UniversalClass();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM CATEGORIES WHERE _ID = " + id, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки категории по _ID из базы данных", ex);
            universalClass = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return universalClass;
    }

    //получение категории по GUID
    public static UniversalClass getCategoryByGuid(Context context, String guid) {
        // The GUID is matched with LIKE, so letter case is ignored. Several methods below turn a
        // null result here into a fallback id such as -1 or 0.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        UniversalClass universalClass = new UniversalClass();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM CATEGORIES WHERE GUID LIKE '" + guid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки категории по GUID из базы данных", ex);
            universalClass = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return universalClass;
    }

    //получение темы по ID
    public static UniversalClass getThemeById(Context context, int id) {
        UniversalClass universalClass = new UniversalClass();
        Cursor cursor;

        //отдельно для всех тем
        if (id == 0) {
            // Id 0 is the all-themes choice. It is answered with a fixed label and no database
            // access, matching getQuestions, where themeId 0 drops the theme filter.
            universalClass.setId(0);
            universalClass.setText("Все темы");
        } else { //не все темы

            // The database is opened only in this branch, so the finally that closes it sits
            // inside the branch too.
            SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();

            cursor = null;

            try {
                cursor = db.rawQuery("SELECT * FROM THEMES WHERE _ID = " + id, new String[]{});

                //цикл выборки
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    do {
                        universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                        universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                        universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                        universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    } while (cursor.moveToNext());
                }

            } catch (Exception ex) {
                Log.e("STM", "Ошибка выборки темы по _ID из базы данных", ex);
                universalClass = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                perfectCloseDb(db);
            }

        }

        return universalClass;
    }

    //получение _ID Logic по ID категории
    public static int getLogicByCategoryId(Context context, int id) {
        // Finds the LOGICS row that defines a test for a category: NUM 1 normally, NUM 2 when
        // getTypeExist returns 1. Returns that row's _ID, or 0 when no row exists or a query
        // fails; lookups by id 0 then find nothing.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        int result = 0;
        Cursor cursor = null;


        try {

            int num = 1;
            // Only a result of 1 changes the row; both 0 and -1 keep NUM 1.
            switch (getTypeExist(context)) {
                case 1:
                    num = 2;
                    break;
            }

            cursor = db.rawQuery("SELECT * FROM LOGICS WHERE fk_CATEGORIES_ID = " + id + " AND NUM = " + num, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки _ID LOGIC из базы данных", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    //получение ошибок по Logic ID
    public static int getErrorCountByLogicId(Context context, int id) {
        // Reads the ERRORS value of one LOGICS row. It is 0 when the row is missing or the query
        // fails, so callers cannot tell a stored zero from a miss.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        int result = 0;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM LOGICS WHERE _ID = " + id, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("ERRORS"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки ERRORS LOGIC из базы данных", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    //получение количества вопросов по Logic ID
    public static int getQuestionsCountByLogicId(Context context, int logic_id) {
        // Total number of questions a test built from this logic asks for, the sum of
        // QUESTION_COUNT over its LOGIC_LINKS rows. Example: links asking for 10, 5 and 5 give 20.
        // With no links, SUM yields a single row holding NULL rather than no row. The test built
        // by getTestQuestions can be shorter when a theme has fewer questions than asked.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        int result = 0;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT SUM(QUESTION_COUNT) as RESULT FROM LOGIC_LINKS WHERE fk_LOGICS_ID = " + logic_id, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("RESULT"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки SUM(QUESTION_COUNT) LOGIC из базы данных", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    //получение статистики по GUID категории
    public static StatisticClass getStatisticsByCategoryGuid(Context context, String guid) {
        // Reads a category's totals from STATISTICS. With no row, the returned object has no GUID
        // or counts set, since only the loop sets them. Null means the query failed.
        StatisticClass result = new StatisticClass();
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        Cursor cursor = null;


        try {
            cursor = db.rawQuery("SELECT * FROM STATISTICS WHERE CATEGORY_GUID LIKE '" + guid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result.setCategoryGuid(guid);
                    // With more than one row for the GUID, the last row's counts win.
                    result.setTestCount(cursor.getInt(cursor.getColumnIndexOrThrow("TEST_COUNT")));
                    result.setAcceptCount(cursor.getInt(cursor.getColumnIndexOrThrow("ACCEPT_COUNT")));
                } while (cursor.moveToNext());
            }


        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки статистики категории из базы данных", ex);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;

    }

    //получение сумм статистик вопросов по GUID категории
    public static StatisticClass getThemeStatisticsByCategoryGuid(Context context, String guid) {
        // Sums the per-theme rows of a category into one StatisticClass, with QUESTION_COUNT going
        // to the test count and ACCEPT_COUNT to the accept count. The aggregate always returns one
        // row, so the GUID is set even when no theme rows exist.
        StatisticClass result = new StatisticClass();
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        Cursor cursor = null;


        try {
            cursor = db.rawQuery("SELECT SUM (QUESTION_COUNT) as Q_CNT, SUM (ACCEPT_COUNT) as A_CNT FROM THEME_STATISTICS WHERE CATEGORY_GUID LIKE '" + guid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result.setCategoryGuid(guid);
                    // With no matching rows both sums are NULL in that one row, not a missing row.
                    result.setTestCount(cursor.getInt(cursor.getColumnIndexOrThrow("Q_CNT")));
                    result.setAcceptCount(cursor.getInt(cursor.getColumnIndexOrThrow("A_CNT")));
                } while (cursor.moveToNext());
            }


        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки статистики вопросов категории из базы данных", ex);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;

    }

    // получить тему по ID
    public static String getThemeNameById(Context context, int id) {
        // Null when the theme is missing or the query fails.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        String result = null;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT NAME FROM THEMES WHERE _ID = " + id, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки наименования темы из базы данных", ex);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }
        return result;
    }

    //получение вопросов теста по logic ID
    public static ArrayList<QuestionClass> getTestQuestions(Context context, int logic_id, int category_id) {
        // Builds a test from the LOGIC_LINKS rows of a logic. For each row it takes up to
        // QUESTION_COUNT random questions of that theme in the given category and loads their
        // answers by NUM. Questions are numbered across all themes. Example: links (theme 4, 3)
        // then (theme 7, 2) give questions 1 to 3 from theme 4 and 4 to 5 from theme 7. A theme
        // with fewer questions than asked contributes fewer. Null on any query error.
        ArrayList<QuestionClass> questionClasses = new ArrayList<>();
        QuestionClass questionClass;
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor = null;
        Cursor cursor_question = null;
        Cursor cursor_answer = null;
        String adv;
        // Display number for the next question, shared by all link rows.
        int qNum = 1;

        try {
            cursor = db.rawQuery("SELECT * FROM LOGIC_LINKS WHERE fk_LOGICS_ID = " + logic_id, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    int theme_id = cursor.getInt(cursor.getColumnIndexOrThrow("fk_THEMES_ID"));
                    int q_count = cursor.getInt(cursor.getColumnIndexOrThrow("QUESTION_COUNT"));
                    adv = "";

                    // Evaluated again for each link row, and each call opens the databases through
                    // the block lookup. Only type 1 restricts to IS_SHUFFLE_LAST = 1 here, unlike
                    // getQuestions, which also filters for type 0 when the list-type preference is
                    // set.
                    switch (getTypeExist(context)) {
                        case 1:
                            adv = " AND IS_SHUFFLE_LAST = 1 ";
                            break;
                    }

                    // ORDER BY RANDOM() with LIMIT picks a fresh random subset on each call, so
                    // two tests from the same logic usually differ.
                    cursor_question = db.rawQuery("SELECT * FROM QUESTIONS WHERE fk_CATEGORIES_ID = " + category_id + " AND fk_THEMES_ID = " + theme_id + adv + " ORDER BY RANDOM() LIMIT " + q_count, new String[]{});

                    //цикл выборки вопросов
                    if ((cursor_question != null) && (cursor_question.getCount() > 0)) {
                        cursor_question.moveToFirst();
                        do {
                            questionClass = new QuestionClass();
                            questionClass.setId(cursor_question.getInt(cursor_question.getColumnIndexOrThrow("_ID")));
                            questionClass.setGuid(cursor_question.getString(cursor_question.getColumnIndexOrThrow("GUID")));
                            questionClass.setNum(qNum);
                            questionClass.setName(cursor_question.getString(cursor_question.getColumnIndexOrThrow("NAME")));
                            questionClass.setThemeId(theme_id);
                            // A fresh list is attached before the answer query, so a question with
                            // no answers still carries an empty list, not null.
                            questionClass.setAnswers(new ArrayList<AnswerClass>());

                            cursor_answer = db.rawQuery("SELECT * FROM ANSWERS WHERE fk_QUESTIONS_ID = " + questionClass.getId() + " ORDER BY NUM", new String[]{});

                            if ((cursor_answer != null) && (cursor_answer.getCount() > 0)) {
                                cursor_answer.moveToFirst();
                                do {
                                    AnswerClass answerClass = new AnswerClass();
                                    answerClass.setId(cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("_ID")));
                                    answerClass.setName(cursor_answer.getString(cursor_answer.getColumnIndexOrThrow("NAME")));
                                    answerClass.setNum(cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("NUM")));
                                    answerClass.setUserChoose(false);
                                    // IS_TRUE is stored as an integer, and any nonzero value marks
                                    // a correct answer. The selection flag set just above starts
                                    // cleared.
                                    boolean isTrue = cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("IS_TRUE")) != 0;
                                    answerClass.setTrue(isTrue);

                                    // добавляем ответ в вопрос
                                    questionClass.getAnswers().add(answerClass);

                                } while (cursor_answer.moveToNext());
                            }
                            cursor_answer.close();

                            //проверяем нужно ли перемешивать
                            boolean shuffleMode = getSharedPrefBoolean(context.getString(R.string.SHUFFLE_PREF), context);
                            // When answers are shuffled, their NUM values are rewritten to 1..n in
                            // the new order, so NUM reflects display position rather than stored
                            // order. Example: stored answers 1, 2, 3 shuffled to third, first,
                            // second get NUM 1, 2, 3 in that order.
                            if (shuffleMode) {
                                Collections.shuffle(questionClass.getAnswers());
                                int a_count = 1;
                                for (AnswerClass answerClass : questionClass.getAnswers()) {
                                    answerClass.setNum(a_count);
                                    a_count++;
                                }
                            }

                            //добавляем вопрос в тест
                            questionClasses.add(questionClass);
                            // qNum keeps counting across link rows, so numbers are unique across
                            // the whole test.
                            qNum++;
                        } while (cursor_question.moveToNext());
                    }
                    cursor_question.close();
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки теста по LOGIC_ID из базы данных", ex);
            questionClasses = null;
        } finally {
            if (cursor_answer != null) {
                cursor_answer.close();
            }
            if (cursor_question != null) {
                cursor_question.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return questionClasses;
    }

    //получение всех сборников по разрядам
    public static ArrayList<BlockClass> getAllBlocks(Context context) {
        // Lists every block by ascending NUM with its parsed creation date and actuality flag.
        // Null on error.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        ArrayList<BlockClass> blockClasses = new ArrayList<>();
        BlockClass blockClass;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM BLOCKS ORDER BY NUM", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    blockClass = new BlockClass();
                    blockClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    blockClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    blockClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    blockClass.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    blockClass.setDateCreate(getDateFromSQLite(cursor.getString(cursor.getColumnIndexOrThrow("DATE_CREATE"))));
                    int actuality = cursor.getInt(cursor.getColumnIndexOrThrow("ACTUALITY"));
                    blockClass.setActual(actuality != 0);
                    blockClasses.add(blockClass);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки всех сборников вопросов из базы данных", ex);
            blockClasses = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return blockClasses;
    }

    //получение имен всех сборников
    public static ArrayList<String> getAllBlocksName(Context context) {
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = null;

        try {
            // getAllBlocksName and getAllBlocksGuid both sort by NUM DESC, so position i in one
            // list belongs to the same block as position i in the other, provided NUM values are
            // distinct.
            cursor = db.rawQuery("SELECT NAME, ACTUALITY FROM BLOCKS ORDER BY NUM DESC", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    String blockName = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                    // Each entry is the block name plus a suffix chosen by its ACTUALITY flag, the
                    // same suffix getAllCategories puts on category subtitles.
                    String data = blockName + ", " + ((cursor.getInt(cursor.getColumnIndexOrThrow("ACTUALITY")) != 0) ? "актуальный" : "устаревший");
                    names.add(data);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки всех имен сборников вопросов из базы данных", ex);
            names = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return names;
    }

    /**
     * Same descending order as getAllBlocksName, so the two lists line up by index. Null on error.
     */
    public static ArrayList<String> getAllBlocksGuid(Context context) {
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        ArrayList<String> guids = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT GUID FROM BLOCKS ORDER BY NUM DESC", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    String guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    guids.add(guid);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки всех GUID сборников вопросов из базы данных", ex);
            guids = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return guids;
    }

    //сохранение статистики по GUID категории
    public static boolean saveGlobalStatisticByCategoryGuid(Context context, StatisticClass statisticClass, String guid) {
        // Writes the given totals for a category, replacing the stored ones rather than adding to
        // them, so callers must pass values that are already summed, as saveOldStatistic does.
        // Inserts the row when none matches. Returns false on error.
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM STATISTICS WHERE CATEGORY_GUID LIKE '" + guid + "'", new String[]{});

            // The SELECT only decides between UPDATE and INSERT; its rows are never read.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                //обновление
                db.execSQL("UPDATE STATISTICS SET TEST_COUNT = " + statisticClass.getTestCount() + ", ACCEPT_COUNT = " + statisticClass.getAcceptCount() + " WHERE CATEGORY_GUID LIKE '" + guid + "'");
            } else {
                //добавление
                db.execSQL("INSERT INTO STATISTICS (CATEGORY_GUID, TEST_COUNT, ACCEPT_COUNT) VALUES ('" + guid + "'," + statisticClass.getTestCount() + "," + statisticClass.getAcceptCount() + ")");
            }
        } catch (Exception ex) {
            Log.e("STM", "Ошибка обновления статистики категории (бд)", ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return true;
    }

    //сохранение статистики по GUID категории по темам
    public static boolean saveThemeStatistic(Context context, String themeGuid, String categoryGuid, int q_count, int accept_count) {
        // Same replace-or-insert as saveGlobalStatisticByCategoryGuid, keyed by category GUID and
        // theme GUID together. Example: q_count 28 and accept_count 21 overwrite whatever the row
        // held.
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM THEME_STATISTICS WHERE CATEGORY_GUID LIKE '" + categoryGuid + "' AND THEME_GUID LIKE'" + themeGuid + "'", new String[]{});

            // The existence check uses the same pair of GUIDs as the update, so the update touches
            // exactly the rows the check found.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                //обновление
                db.execSQL("UPDATE THEME_STATISTICS SET QUESTION_COUNT = " + q_count + ", ACCEPT_COUNT = " + accept_count + " WHERE CATEGORY_GUID LIKE '" + categoryGuid + "' AND THEME_GUID LIKE '" + themeGuid + "'");
            } else {
                //добавление
                db.execSQL("INSERT INTO THEME_STATISTICS (CATEGORY_GUID, THEME_GUID, QUESTION_COUNT, ACCEPT_COUNT) VALUES ('" + categoryGuid + "','" + themeGuid + "'," + q_count + "," + accept_count + ")");
            }
        } catch (Exception ex) {
            Log.e("STM", "Ошибка обновления статистики категории по темам (бд)", ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return true;
    }

    //выбираем QUESTION_COUNT для темыи категории
    public static int getThemeStatisticCount(Context context, String themeGuid, String categoryGuid) {
        // Stored QUESTION_COUNT for one theme within one category. It is 0 for a missing row or an
        // error, which lets callers add to it and save with no special case.
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        int result = 0;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT QUESTION_COUNT FROM THEME_STATISTICS WHERE CATEGORY_GUID LIKE '" + categoryGuid + "' AND THEME_GUID LIKE '" + themeGuid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("QUESTION_COUNT"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки QUESTION_COUNT из THEME_STATISTICS (бд)", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    //выбираем ACCEPT_COUNT для темы и категории
    public static int getThemeStatisticAccept(Context context, String themeGuid, String categoryGuid) {
        // ACCEPT_COUNT counterpart of getThemeStatisticCount, with the same 0 default.
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        int result = 0;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT ACCEPT_COUNT FROM THEME_STATISTICS WHERE CATEGORY_GUID LIKE '" + categoryGuid + "' AND THEME_GUID LIKE '" + themeGuid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("ACCEPT_COUNT"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки ACCEPT_COUNT из THEME_STATISTICS (бд)", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    //получение всех тем по ID категории
    public static ArrayList<UniversalClass> getThemesByCategoryId(Context context, int id) {
        // Distinct themes used by one category's questions, loaded one by one from THEMES. Same
        // two-step pattern as getThemesByBlockId, with a single id in the IN list. Null on error.
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        ArrayList<UniversalClass> universalClasses = new ArrayList<>();
        ArrayList<UniversalClass> result = new ArrayList<>();
        UniversalClass universalClass;
        Cursor cursor = null;

        try {
            // An IN list holding one id behaves like an equality test.
            cursor = db.rawQuery("SELECT DISTINCT(fk_THEMES_ID) as _ID FROM QUESTIONS WHERE fk_CATEGORIES_ID IN (" + id + ")", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    universalClass = new UniversalClass();
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClasses.add(universalClass);
                } while (cursor.moveToNext());
            }

            //сборка результатов
            for (UniversalClass u : universalClasses) {
                cursor.close();
                cursor = db.rawQuery("SELECT * FROM THEMES WHERE _ID = " + u.getId(), new String[]{});

                //цикл выборки
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    do {
                        universalClass = new UniversalClass();
                        universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                        universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                        universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                        universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                        result.add(universalClass);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки всех тем блока из базы данных", ex);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    /**
     * Same as getThemesByCategoryId, but the category is resolved by GUID in a subquery. Since
     * LIKE is used, each category whose GUID matches contributes its themes.
     */
    public static ArrayList<UniversalClass> getThemesByCategoryGuid(Context context, String guid) {
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        ArrayList<UniversalClass> universalClasses = new ArrayList<>();
        ArrayList<UniversalClass> result = new ArrayList<>();
        UniversalClass universalClass;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT DISTINCT(fk_THEMES_ID) as _ID FROM QUESTIONS WHERE fk_CATEGORIES_ID IN (SELECT _ID FROM CATEGORIES WHERE GUID LIKE '" + guid + "')", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    universalClass = new UniversalClass();
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClasses.add(universalClass);
                } while (cursor.moveToNext());
            }

            //сборка результатов
            for (UniversalClass u : universalClasses) {
                cursor.close();
                cursor = db.rawQuery("SELECT * FROM THEMES WHERE _ID = " + u.getId(), new String[]{});

                //цикл выборки
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    do {
                        universalClass = new UniversalClass();
                        universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                        universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                        universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                        universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                        result.add(universalClass);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки всех тем блока из базы данных", ex);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    // проверка текущего этапа обучения
    public static int getCurrentStageByCategoryGuid(Context context, String chooseCategoryGuid) {
        // Reads the learning stage saved for a category. DATA is stored as text and read as a
        // number. 0 means no stage is recorded yet, which getAllStages treats as only stage 1
        // being open.
        int result = 0;
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT DATA as NUM FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.CURRENT_STAGE_TYPE) + "' AND GUID LIKE '" + chooseCategoryGuid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("NUM"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки текущего этапа обучения", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    // получить строку тем по номеру этапа обучения
    public static String getThemesForEducateStage(Context context, String chooseCategoryGuid, int stageNum) {
        // Describes one learning stage as text: each EDUCATE row of the category and stage becomes
        // the theme name followed by its question count in parentheses, and the pieces are joined
        // with commas. Example: two rows give Name A (5), Name B (3). An unknown category becomes
        // id -1, which matches no rows, so the result is an empty string. A failed query gives -.
        UniversalClass categoryClass = getCategoryByGuid(context, chooseCategoryGuid);
        int category_id;
        if (categoryClass == null) {
            category_id = -1;
        } else {
            category_id = categoryClass.getId();
        }
        ArrayList<String> themesArray = new ArrayList<>();
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor = null;
        Cursor themeCursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM EDUCATE WHERE fk_CATEGORIES_ID = " + category_id + " AND STAGE = " + stageNum, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    int themeId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_THEMES_ID"));

                    themeCursor = db.rawQuery("SELECT NAME FROM THEMES WHERE _ID = " + themeId, new String[]{});

                    // A theme id missing from THEMES leaves the name empty, so the piece is just
                    // the count in parentheses.
                    String resultTheme = "";

                    //цикл выборки
                    if ((themeCursor != null) && (themeCursor.getCount() > 0)) {
                        themeCursor.moveToFirst();
                        do {
                            resultTheme += themeCursor.getString(themeCursor.getColumnIndexOrThrow("NAME"));
                        } while (themeCursor.moveToNext());
                    }
                    themeCursor.close();

                    int questionCount = cursor.getInt(cursor.getColumnIndexOrThrow("QUESTION_COUNT"));
                    resultTheme += " (" + questionCount + ")";
                    themesArray.add(resultTheme);

                } while (cursor.moveToNext());
            }

            // Returning from inside try still runs the finally block, so both cursors and the
            // database are closed.
            return TextUtils.join(", ", themesArray.toArray());

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки тем для указанного этапа", ex);
            return "-";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (themeCursor != null) {
                themeCursor.close();
            }
            perfectCloseDb(db);
        }

    }

    // проверка текущего лучшего процента обучения
    public static String getPercentCategoryEducateAsString(Context context, String chooseCategoryGuid, int stage_num) {
        // Best learning percent saved for a category and stage, as text with a percent sign.
        // DATA_BLOB holds the stage number as text, and LIKE with no wildcard needs the whole
        // value to match, so stage 1 does not pick up the row for stage 10. With no row the result
        // is -%, the same text given on error.
        String result = "-";
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT DATA as PERCENT FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.CURRENT_CATEGORY_PERCENT_TYPE) + "' AND GUID LIKE '" + chooseCategoryGuid + "' AND DATA_BLOB LIKE '" + stage_num + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getString(cursor.getColumnIndexOrThrow("PERCENT"));
                } while (cursor.moveToNext());
            }

            // The sign is appended on both the found and not-found paths; this is how the default
            // - becomes -%.
            result += "%";

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки текущего лучшего процента обучения по категории", ex);
            result = "-%";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    /**
     * Numeric twin of getPercentCategoryEducateAsString. A non-numeric DATA value makes parseInt
     * throw, which is caught and gives 0, the same as no row.
     */
    public static int getPercentCategoryEducateAsInteger(Context context, String chooseCategoryGuid, int stage_num) {
        int result = 0;
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT DATA as PERCENT FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.CURRENT_CATEGORY_PERCENT_TYPE) + "' AND GUID LIKE '" + chooseCategoryGuid + "' AND DATA_BLOB LIKE '" + stage_num + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("PERCENT")));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки текущего лучшего процента обучения по категории", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    // максимальный номер стадии обучения для категории
    public static int getMaxStageByCategoryGuid(Context context, String chooseCategoryGuid) {
        // Highest STAGE in EDUCATE for the category; getAllStages uses it as the upper bound of
        // its stage loop. A missing category maps to id -1 and so to no rows. MAX over no rows
        // still returns one row, holding NULL. 0 on error.
        int result = 0;
        UniversalClass categoryClass = getCategoryByGuid(context, chooseCategoryGuid);
        int category_id;
        if (categoryClass == null) {
            category_id = -1;
        } else {
            category_id = categoryClass.getId();
        }
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT MAX(STAGE) as RESULT FROM EDUCATE WHERE fk_CATEGORIES_ID = " + category_id, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("RESULT"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки максимального этапа обучения для категории", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    // проверка окончания процесса обучения
    public static boolean isEducateFinishByCategoryGuid(Context context, String chooseCategoryGuid) {
        // True once saveCurrentEducateStage has stored the finish flag for the category. Any
        // nonzero number counts, and a missing row or an error reads as false.
        boolean result = false;
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT DATA as RESULT FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.CATEGORY_FINISH_TYPE) + "' AND GUID LIKE '" + chooseCategoryGuid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    // DATA is text, read here as an integer.
                    int resultInt = cursor.getInt(cursor.getColumnIndexOrThrow("RESULT"));
                    result = (resultInt != 0);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка проверки окончания обучения", ex);
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }


    // выборка Блока по категории
    public static int getBlockIdByCategoryGuid(Context context, String categoryGuid) {
        // fk_BLOCKS_ID of the category with that GUID. It is 0 when none matches or on error. If
        // LIKE matches several rows, the last one returned wins.
        int result = 0;
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT fk_BLOCKS_ID FROM CATEGORIES WHERE GUID LIKE '" + categoryGuid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("fk_BLOCKS_ID"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки _ID блока по category GUID", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    // очистка прогресса обучения
    public static boolean clearEducate(Context context) {
        // Deletes the current stage, finish flag and best percents of every category at once.
        // Favourites, the marathon row and the check type, kept in the same table, are left as
        // they are.
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        try {
            db.execSQL("DELETE FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.CURRENT_STAGE_TYPE) + "' OR TYPE LIKE '" + context.getString(R.string.CATEGORY_FINISH_TYPE) + "' OR TYPE LIKE '" + context.getString(R.string.CURRENT_CATEGORY_PERCENT_TYPE) + "'");
        } catch (Exception ex) {
            Log.e("STM", "Ошибка очистки прогресса обучения", ex);
            return false;
        } finally {
            perfectCloseDb(db);
        }
        return true;
    }

    // получение стадий обучения
    public static ArrayList<StageClass> getAllStages(Context context, String categoryGuid) {
        // Builds one StageClass per stage, from 1 to the category's highest stage, each with its
        // theme text, lock state and best percent. An unknown category uses id 0. With no EDUCATE
        // rows, max_stage is 0 and the list is empty. Null on error.
        ArrayList<StageClass> stageClasses = new ArrayList<>();
        UniversalClass category = ServiceClass.getCategoryByGuid(context, categoryGuid);
        int id;
        if (category == null) {
            id = 0;
        } else {
            id = category.getId();
        }
        int max_stage = getMaxStageByCategoryGuid(context, categoryGuid);
        int current_stage = getCurrentStageByCategoryGuid(context, categoryGuid);

        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor = null;
        Cursor cursor_theme = null;

        try {

            // The stage count and the current stage are read before this database is opened, each
            // through its own short-lived connection.
            for (int i = 1; i <= max_stage; i++) {

                StageClass stageClass = new StageClass();
                stageClass.setChooseGuid(categoryGuid);
                stageClass.setNum(i);

                cursor = db.rawQuery("SELECT * FROM EDUCATE WHERE fk_CATEGORIES_ID = " + id + " AND STAGE = " + i + " ORDER BY STAGE", new String[]{});

                ArrayList<String> themes = new ArrayList<>();
                String themeText;

                //цикл выборки
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    do {
                        int themeId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_THEMES_ID"));
                        int count = cursor.getInt(cursor.getColumnIndexOrThrow("QUESTION_COUNT"));

                        cursor_theme = db.rawQuery("SELECT NAME FROM THEMES WHERE _ID = " + themeId, new String[]{});

                        themeText = "";

                        //цикл выборки
                        if ((cursor_theme != null) && (cursor_theme.getCount() > 0)) {
                            cursor_theme.moveToFirst();
                            do {
                                themeText = cursor_theme.getString(cursor_theme.getColumnIndexOrThrow("NAME"));
                            } while (cursor_theme.moveToNext());
                        }
                        // Closed per EDUCATE row, so only one theme cursor is open at a time.
                        cursor_theme.close();
                        themes.add(themeText + " (" + count + ")");

                    } while (cursor.moveToNext());
                }
                cursor.close();

                // The pieces have the same Name (n) form, joined with commas, that
                // getThemesForEducateStage builds.
                stageClass.setThemesText(StringUtils.join(themes.toArray(), ", "));

                //  locks
                if (i == 1) {
                    // Stage 1 is always open. Later stages open only up to the saved current
                    // stage: with current stage 3 and five stages, stages 1 to 3 are open and 4
                    // and 5 are locked. With no saved stage (0), each stage after 1 is locked.
                    stageClass.setLock(false);
                } else {
                    if (current_stage == 0) {
                        stageClass.setLock(true);
                    } else //проверяем какой верхний
                    {
                        // Example: with current stage 3, stage 4 is locked because 4 > 3, and
                        // stage 3 stays open.
                        if (i > current_stage) {
                            stageClass.setLock(true);
                        } else {
                            stageClass.setLock(false);
                        }
                    }
                }
                // Each percent lookup opens the user database again, two lookups per stage.
                int percent = ServiceClass.getPercentCategoryEducateAsInteger(context, categoryGuid, i);
                String percentText = ServiceClass.getPercentCategoryEducateAsString(context, categoryGuid, i);
                stageClass.setPercent(percent);
                stageClass.setPercentText(percentText);

                stageClasses.add(stageClass);

            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки всех стадий обучения из базы данных", ex);
            stageClasses = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor_theme != null) {
                cursor_theme.close();
            }
            perfectCloseDb(db);
        }

        return stageClasses;
    }

    // получение вопросов для обучения
    public static ArrayList<QuestionClass> getEducateQuestions(Context context, String chooseCategoryGuid, int stage_num) {
        // Returns the fixed questions of one learning stage. For each EDUCATE row of the stage, it
        // takes QUESTION_COUNT questions of that theme in NUM order, starting right after those
        // the earlier stages already used, so stages walk through a theme without overlap. Answers
        // follow NUM unless shuffling is on, and question numbers run 1, 2, 3 across themes. An
        // unknown category uses id 0. Null on error.
        ArrayList<QuestionClass> questionClasses = new ArrayList<>();
        UniversalClass universalClass = ServiceClass.getCategoryByGuid(context, chooseCategoryGuid);
        int id;
        if (universalClass == null) {
            id = 0;
        } else {
            id = universalClass.getId();
        }

        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor = null;
        Cursor cursor_question = null;
        Cursor cursor_answer = null;
        Cursor cursor_query = null;
        int qNum = 1;

        try {

            cursor = db.rawQuery("SELECT * FROM EDUCATE WHERE fk_CATEGORIES_ID = " + id + " AND STAGE = " + stage_num, new String[]{});

            //цикл выборки тем
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {

                    int theme_id = cursor.getInt(cursor.getColumnIndexOrThrow("fk_THEMES_ID"));
                    int q_count = cursor.getInt(cursor.getColumnIndexOrThrow("QUESTION_COUNT"));
                    int min_num = 0;
                    int from_num = 0;

                    // The lowest NUM of the theme within the category is where stage 1 starts.
                    cursor_query = db.rawQuery("SELECT MIN(NUM) as NUM FROM QUESTIONS WHERE fk_THEMES_ID = " + theme_id + " AND fk_CATEGORIES_ID = " + id, new String[]{});

                    //цикл выборки нимимальный номер вопроса темы
                    if ((cursor_query != null) && (cursor_query.getCount() > 0)) {
                        cursor_query.moveToFirst();
                        do {
                            min_num = cursor_query.getInt(cursor_query.getColumnIndexOrThrow("NUM"));
                        } while (cursor_query.moveToNext());
                    }
                    cursor_query.close();

                    // Counts the questions of this theme handed out by earlier stages. For stage 1
                    // no earlier rows exist and the sum is NULL.
                    cursor_query = db.rawQuery("SELECT SUM(QUESTION_COUNT) as NUM FROM EDUCATE WHERE fk_THEMES_ID = " + theme_id + " AND fk_CATEGORIES_ID = " + id + " AND STAGE < " + stage_num, new String[]{});

                    //количество вопросов темы на предыдущих этапах
                    if ((cursor_query != null) && (cursor_query.getCount() > 0)) {
                        cursor_query.moveToFirst();
                        do {
                            from_num = cursor_query.getInt(cursor_query.getColumnIndexOrThrow("NUM"));
                        } while (cursor_query.moveToNext());
                    }
                    cursor_query.close();

                    // Example: a theme whose NUM values start at 101, with earlier stages taking
                    // 10 and 15 questions, starts at 126, and a stage count of 10 then selects NUM
                    // 126 to 135. The slicing relies on consecutive NUM values within the theme.
                    // With a gap, a stage can start on a question an earlier stage already used.
                    from_num += min_num;

                    cursor_question = db.rawQuery("SELECT * FROM QUESTIONS WHERE fk_CATEGORIES_ID = " + id + " AND fk_THEMES_ID = " + theme_id + " AND NUM >= " + from_num + " ORDER BY NUM LIMIT " + q_count, new String[]{});

                    //цикл выборки вопросов по темам
                    if ((cursor_question != null) && (cursor_question.getCount() > 0)) {
                        cursor_question.moveToFirst();
                        do {
                            QuestionClass questionClass = new QuestionClass();
                            questionClass.setId(cursor_question.getInt(cursor_question.getColumnIndexOrThrow("_ID")));
                            questionClass.setGuid(cursor_question.getString(cursor_question.getColumnIndexOrThrow("GUID")));
                            questionClass.setNum(qNum);
                            questionClass.setName(cursor_question.getString(cursor_question.getColumnIndexOrThrow("NAME")));
                            questionClass.setThemeId(theme_id);
                            questionClass.setAnswers(new ArrayList<AnswerClass>());

                            //цикл выборки ответов по вопросу
                            cursor_answer = db.rawQuery("SELECT * FROM ANSWERS WHERE fk_QUESTIONS_ID = " + questionClass.getId() + " ORDER BY NUM", new String[]{});

                            if ((cursor_answer != null) && (cursor_answer.getCount() > 0)) {
                                cursor_answer.moveToFirst();

                                //цикл выборки ответов по вопросу
                                do {
                                    AnswerClass answerClass = new AnswerClass();
                                    answerClass.setId(cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("_ID")));
                                    answerClass.setName(cursor_answer.getString(cursor_answer.getColumnIndexOrThrow("NAME")));
                                    answerClass.setNum(cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("NUM")));
                                    answerClass.setUserChoose(false);
                                    boolean isTrue = cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("IS_TRUE")) != 0;
                                    answerClass.setTrue(isTrue);

                                    //добавляем ответ к вопросу
                                    questionClass.getAnswers().add(answerClass);

                                } while (cursor_answer.moveToNext());
                            }
                            cursor_answer.close();

                            //проверяем нужно ли перемешивать
                            boolean shuffleMode = getSharedPrefBoolean(context.getString(R.string.SHUFFLE_PREF), context);
                            // Same shuffle and renumbering as in getTestQuestions. The stage picks
                            // fixed questions, but their answers can still change order.
                            if (shuffleMode) {
                                Collections.shuffle(questionClass.getAnswers());
                                int a_count = 1;
                                for (AnswerClass answerClass : questionClass.getAnswers()) {
                                    answerClass.setNum(a_count);
                                    a_count++;
                                }
                            }

                            //добавляем вопрос в тест
                            questionClasses.add(questionClass);
                            qNum++;
                        } while (cursor_question.moveToNext());
                    }
                    cursor_question.close();

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки теста для режима обучения из базы данных", ex);
            questionClasses = null;
        } finally {
            if (cursor_query != null) {
                cursor_query.close();
            }
            if (cursor_answer != null) {
                cursor_answer.close();
            }
            if (cursor_question != null) {
                cursor_question.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return questionClasses;
    }

    // сохранение % обучения по категории
    public static boolean savePercentByCategoryGuid(Context context, String chooseCategoryGuid, int currentStage, int bestPercent, double educatePercentError) {
        // Records a stage score as the whole percent of right answers, 100 minus the error
        // percent, cut toward zero. Example: an error of 12.5 gives 87. An existing row is
        // overwritten only when the new score beats bestPercent, which the caller supplies rather
        // than this method reading it. With no row the score is inserted whatever it is. The stage
        // number goes into DATA_BLOB as text.
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM CONTENTS WHERE GUID LIKE '" + chooseCategoryGuid + "' AND TYPE LIKE'" + context.getString(R.string.CURRENT_CATEGORY_PERCENT_TYPE) + "' AND DATA_BLOB LIKE '" + currentStage + "'", new String[]{});

            if ((cursor != null) && (cursor.getCount() > 0)) {
                //обновление
                if (((int) (100 - educatePercentError)) > bestPercent) {
                    db.execSQL("UPDATE CONTENTS SET DATA = '" + ((int) (100 - educatePercentError)) + "' WHERE GUID LIKE '" + chooseCategoryGuid + "' AND TYPE LIKE'" + context.getString(R.string.CURRENT_CATEGORY_PERCENT_TYPE) + "' AND DATA_BLOB LIKE '" + currentStage + "'");
                }
            } else {
                //добавление
                db.execSQL("INSERT INTO CONTENTS (DATA, DATA_BLOB, GUID, TYPE) VALUES ('" + ((int) (100 - educatePercentError)) + "','" + currentStage + "','" + chooseCategoryGuid + "','" + context.getString(R.string.CURRENT_CATEGORY_PERCENT_TYPE) + "')");
            }
        } catch (Exception ex) {
            Log.e("STM", "Ошибка обновления процента обучения по этапу", ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return true;
    }

    // сохранение текущего этапа обучения
    public static boolean saveCurrentEducateStage(Context context, String chooseCategoryGuid, int currentStage, boolean isLast, boolean isFinish) {

        // Updates learning progress for a category in two independent steps. When isLast is true,
        // the finish flag '1' is written; when isFinish is false, currentStage is written as the
        // saved stage. Both steps can run in one call, and with isLast false and isFinish true
        // nothing is written. Each step updates the row for its TYPE and GUID, or inserts one.
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        Cursor cursor = null;

        try {

            //сначала проверяем флаг финиша

            if (isLast) {
                cursor = db.rawQuery("SELECT * FROM CONTENTS WHERE GUID LIKE '" + chooseCategoryGuid + "' AND TYPE LIKE'" + context.getString(R.string.CATEGORY_FINISH_TYPE) + "'", new String[]{});

                if ((cursor != null) && (cursor.getCount() > 0)) {
                    //обновление
                    db.execSQL("UPDATE CONTENTS SET DATA = '1' WHERE GUID LIKE '" + chooseCategoryGuid + "' AND TYPE LIKE'" + context.getString(R.string.CATEGORY_FINISH_TYPE) + "'");
                } else {
                    //добавление
                    db.execSQL("INSERT INTO CONTENTS (DATA, GUID, TYPE) VALUES ('1','" + chooseCategoryGuid + "','" + context.getString(R.string.CATEGORY_FINISH_TYPE) + "')");
                }
            }

            //если обучение не закончено
            if (!isFinish) {
                // The cursor from the finish check is closed before the variable is reused, so the
                // finally block only has the last one to close.
                if (cursor != null)
                    cursor.close();
                cursor = db.rawQuery("SELECT * FROM CONTENTS WHERE GUID LIKE '" + chooseCategoryGuid + "' AND TYPE LIKE'" + context.getString(R.string.CURRENT_STAGE_TYPE) + "'", new String[]{});

                if ((cursor != null) && (cursor.getCount() > 0)) {
                    //обновление
                    db.execSQL("UPDATE CONTENTS SET DATA = '" + currentStage + "' WHERE GUID LIKE '" + chooseCategoryGuid + "' AND TYPE LIKE'" + context.getString(R.string.CURRENT_STAGE_TYPE) + "'");
                } else {
                    //добавление
                    db.execSQL("INSERT INTO CONTENTS (DATA, GUID, TYPE) VALUES ('" + currentStage + "','" + chooseCategoryGuid + "','" + context.getString(R.string.CURRENT_STAGE_TYPE) + "')");
                }
            }
        } catch (Exception ex) {
            Log.e("STM", "Ошибка обновления данных обучения", ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return true;

    }

    // очистка прогресса обучения для разряда
    public static boolean clearCurrentEducate(Context context, String chooseCategoryGuid) {
        // Deletes only the given category's stage, finish flag and percents. The parentheses keep
        // the OR list under the GUID condition; without them those types would be deleted for
        // every category.
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        try {
            db.execSQL("DELETE FROM CONTENTS WHERE GUID LIKE '" + chooseCategoryGuid + "' AND (TYPE LIKE '" + context.getString(R.string.CURRENT_STAGE_TYPE) + "' OR TYPE LIKE '" + context.getString(R.string.CATEGORY_FINISH_TYPE) + "' OR TYPE LIKE '" + context.getString(R.string.CURRENT_CATEGORY_PERCENT_TYPE) + "')");
        } catch (Exception ex) {
            Log.e("STM", "Ошибка очистки прогресса обучения для разряда", ex);
            return false;
        } finally {
            perfectCloseDb(db);
        }
        return true;
    }

    // достаем данные для марафона
    public static MarathonClass getMarathonClass(Context context) {
        // Reads the saved marathon setup: the GUID and the theme string kept in DATA. Null means
        // none is saved or the query failed.
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        Cursor cursor = null;
        MarathonClass result = null;

        try {
            cursor = db.rawQuery("SELECT * FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.MARATHON_TYPE) + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                // Only the first row is read, so if several marathon rows exist the others are
                // ignored.
                result = new MarathonClass();
                result.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                result.setThemeString(cursor.getString(cursor.getColumnIndexOrThrow("DATA")));
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки информации о марафоне из базы данных", ex);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    // получаем информацию по количеству вопросов в тему
    public static int getThemeQuestionCount(int categoryClassId, int themeId, Context context) {
        // Counts questions of one theme in one category. COUNT always returns a row, so 0 here
        // covers both an empty theme and a failure.
        int result = 0;
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) AS CNT FROM QUESTIONS WHERE fk_CATEGORIES_ID = " + categoryClassId + " AND fk_THEMES_ID = " + themeId, new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("CNT"));
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки количества вопросов по теме и категории", ex);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    // сохранение данных для марафона
    public static boolean saveMarathon(MarathonClass marathon, Context context) {
        // Keeps a single marathon row. The lookup and the update key only on TYPE, so a new setup
        // overwrites the GUID and theme string of the old one instead of adding a second row. The
        // theme string is stored as given.
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.MARATHON_TYPE) + "'", new String[]{});

            // An existing row is updated whatever GUID it held before.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                //обновление
                db.execSQL("UPDATE CONTENTS SET GUID = '" + marathon.getGuid() + "', DATA = '" + marathon.getThemeString() + "' WHERE TYPE LIKE '" + context.getString(R.string.MARATHON_TYPE) + "'");
            } else {
                //добавление
                db.execSQL("INSERT INTO CONTENTS (GUID, DATA, TYPE) VALUES ('" + marathon.getGuid() + "','" + marathon.getThemeString() + "','" + context.getString(R.string.MARATHON_TYPE) + "')");
            }
        } catch (Exception ex) {
            Log.e("STM", "Ошибка обновления данных марафона", ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return true;
    }

    // получаем тест для марафона
    public static ArrayList<QuestionClass> getTestMarathonQuestions(Context context, int category_id, ArrayList<Integer> themes) {
        // Builds a marathon test from all questions of each listed theme in the category, with no
        // limit. Themes come in list order, and questions are in random order within each theme.
        // Example: themes [2, 5] with 30 and 20 questions give 50 questions, numbered 1 to 30 for
        // theme 2 and 31 to 50 for theme 5. Null on error.
        ArrayList<QuestionClass> questionClasses = new ArrayList<>();
        QuestionClass questionClass;
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor_question = null;
        Cursor cursor_answer = null;
        int qNum = 1;

        try {

            // цикл по темам
            for (Integer themeId : themes) {

                // No LIMIT here: each question of the theme in the category is taken.
                cursor_question = db.rawQuery("SELECT * FROM QUESTIONS WHERE fk_CATEGORIES_ID = " + category_id + " AND fk_THEMES_ID = " + themeId + " ORDER BY RANDOM()", new String[]{});

                //цикл выборки вопросов по теме
                if ((cursor_question != null) && (cursor_question.getCount() > 0)) {
                    cursor_question.moveToFirst();
                    do {

                        questionClass = new QuestionClass();
                        questionClass.setId(cursor_question.getInt(cursor_question.getColumnIndexOrThrow("_ID")));
                        questionClass.setGuid(cursor_question.getString(cursor_question.getColumnIndexOrThrow("GUID")));
                        questionClass.setNum(qNum);
                        questionClass.setName(cursor_question.getString(cursor_question.getColumnIndexOrThrow("NAME")));
                        // themeId is the boxed Integer from the list, unboxed here. A null entry
                        // in themes would throw, and the build would end with null.
                        questionClass.setThemeId(themeId);
                        questionClass.setAnswers(new ArrayList<AnswerClass>());

                        cursor_answer = db.rawQuery("SELECT * FROM ANSWERS WHERE fk_QUESTIONS_ID = " + questionClass.getId() + " ORDER BY NUM", new String[]{});

                        if ((cursor_answer != null) && (cursor_answer.getCount() > 0)) {
                            cursor_answer.moveToFirst();
                            do {
                                AnswerClass answerClass = new AnswerClass();
                                answerClass.setId(cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("_ID")));
                                answerClass.setName(cursor_answer.getString(cursor_answer.getColumnIndexOrThrow("NAME")));
                                answerClass.setNum(cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("NUM")));
                                answerClass.setUserChoose(false);
                                boolean isTrue = cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("IS_TRUE")) != 0;
                                answerClass.setTrue(isTrue);
                                questionClass.getAnswers().add(answerClass);
                            } while (cursor_answer.moveToNext());
                        }
                        cursor_answer.close();

                        //проверяем надо ли перемешивать
                        boolean shuffleMode = getSharedPrefBoolean(context.getString(R.string.SHUFFLE_PREF), context);
                        // Same shuffle and renumbering as the other test builders, with the
                        // preference read again for each question.
                        if (shuffleMode) {
                            Collections.shuffle(questionClass.getAnswers());
                            int a_count = 1;
                            for (AnswerClass answerClass : questionClass.getAnswers()) {
                                answerClass.setNum(a_count);
                                a_count++;
                            }
                        }

                        //добавляем вопрос в тест
                        questionClasses.add(questionClass);
                        qNum++;
                    } while (cursor_question.moveToNext());
                }
                cursor_question.close();
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки теста марафона из базы данных", ex);
            questionClasses = null;
        } finally {
            if (cursor_answer != null) {
                cursor_answer.close();
            }
            if (cursor_question != null) {
                cursor_question.close();
            }
            perfectCloseDb(db);
        }

        return questionClasses;
    }

    // получаем тест из избранного
    public static ArrayList<QuestionClass> getTestFavoriteQuestions(Context context, int category_id, ArrayList<UniversalClass> classes, int qCount) {
        // Builds a test of up to qCount random questions of the category whose GUIDs belong to
        // header entries in classes. Headers mark questions and non-headers mark answers, the
        // shape getFavoriteQuestions produces. Null on error.
        ArrayList<QuestionClass> questionClasses = new ArrayList<>();
        QuestionClass questionClass;
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        Cursor cursor_question = null;
        Cursor cursor_answer = null;
        int qNum = 1;

        try {

            // Each header GUID is appended quoted, with a leading comma, and substring(1) then
            // drops the first comma. Example: g1 and g2 give 'g1','g2'. With no header entries the
            // string is empty, substring(1) throws, and the method returns null.
            String guids = "";
            for (UniversalClass u : classes) {
                if (u.isHeader()) {
                    guids += ",'" + u.getGuid() + "'";
                }
            }
            guids = guids.substring(1);

            // With random order and LIMIT qCount, more favourites than qCount yield a random
            // subset; with fewer, all of them come back in random order.
            cursor_question = db.rawQuery("SELECT * FROM QUESTIONS WHERE fk_CATEGORIES_ID = " + category_id + " AND GUID IN (" + guids + ") ORDER BY RANDOM() LIMIT " + qCount, new String[]{});

            //цикл выборки вопросов
            if ((cursor_question != null) && (cursor_question.getCount() > 0)) {
                cursor_question.moveToFirst();
                do {

                    questionClass = new QuestionClass();
                    questionClass.setId(cursor_question.getInt(cursor_question.getColumnIndexOrThrow("_ID")));
                    questionClass.setGuid(cursor_question.getString(cursor_question.getColumnIndexOrThrow("GUID")));
                    questionClass.setNum(qNum);
                    questionClass.setName(cursor_question.getString(cursor_question.getColumnIndexOrThrow("NAME")));
                    // The theme comes from the question row itself, since the chosen questions can
                    // span themes.
                    questionClass.setThemeId(cursor_question.getInt(cursor_question.getColumnIndexOrThrow("fk_THEMES_ID")));
                    questionClass.setAnswers(new ArrayList<AnswerClass>());

                    cursor_answer = db.rawQuery("SELECT * FROM ANSWERS WHERE fk_QUESTIONS_ID = " + questionClass.getId() + " ORDER BY NUM", new String[]{});

                    if ((cursor_answer != null) && (cursor_answer.getCount() > 0)) {
                        cursor_answer.moveToFirst();

                        do {
                            AnswerClass answerClass = new AnswerClass();
                            answerClass.setId(cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("_ID")));
                            answerClass.setName(cursor_answer.getString(cursor_answer.getColumnIndexOrThrow("NAME")));
                            answerClass.setNum(cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("NUM")));
                            answerClass.setUserChoose(false);
                            boolean isTrue = cursor_answer.getInt(cursor_answer.getColumnIndexOrThrow("IS_TRUE")) != 0;
                            answerClass.setTrue(isTrue);
                            questionClass.getAnswers().add(answerClass);
                        } while (cursor_answer.moveToNext());
                    }
                    cursor_answer.close();

                    //проверяем надо ли перемешивать
                    boolean shuffleMode = getSharedPrefBoolean(context.getString(R.string.SHUFFLE_PREF), context);
                    // Same shuffle and renumbering as in getTestQuestions.
                    if (shuffleMode) {
                        Collections.shuffle(questionClass.getAnswers());
                        int a_count = 1;
                        for (AnswerClass answerClass : questionClass.getAnswers()) {
                            answerClass.setNum(a_count);
                            a_count++;
                        }
                    }


                    //добавляем вопрос в тест
                    questionClasses.add(questionClass);
                    qNum++;
                } while (cursor_question.moveToNext());
            }


        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки теста избранного из базы данных", ex);
            questionClasses = null;
        } finally {
            if (cursor_answer != null) {
                cursor_answer.close();
            }
            if (cursor_question != null) {
                cursor_question.close();
            }
            perfectCloseDb(db);
        }

        return questionClasses;
    }

    /**
     * Empties both statistics tables; learning progress and favourites in CONTENTS are not
     * touched. If the first delete succeeds and the second throws, the first stays done and false
     * is returned.
     */
    public static boolean clearAllStatistic(Context context) {
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        try {
            db.execSQL("DELETE FROM STATISTICS");
            db.execSQL("DELETE FROM THEME_STATISTICS");
        } catch (Exception ex) {
            Log.e("STM", "Ошибка очищения статистики", ex);
            return false;
        } finally {
            perfectCloseDb(db);
        }
        return true;
    }

    /**
     * Returns true when more than 60 whole seconds have passed since the last true answer, and
     * records the current time on each true answer. A stored 0 (never set) makes the gap huge, so
     * the first call returns true. Example: last true 30 s ago gives false; 61 s ago gives true
     * and resets the stamp; exactly 60 s gives false. A gap under one second rounds to 0 and also
     * returns true. If the clock moved back, the gap is negative and the answer is false.
     */
    public static boolean isAdsTime(Context context) {

        long last_date = getSharedPrefLong(context.getString(R.string.SAVE_ADS_INTERVAL), context);
        long current_time = (new Date()).getTime();
        long interval = current_time - last_date;
        long interval_in_second = TimeUnit.MILLISECONDS.toSeconds(interval);
        boolean result;

        if ((interval_in_second == 0) || (interval_in_second > 60)) {
            result = true;
            setSharedPrefLong(context.getString(R.string.SAVE_ADS_INTERVAL), current_time, context);
        } else {
            result = false;
        }
        return result;

    }

    /**
     * True when at least one favourite row exists for the GUID. COUNT always gives one row, so the
     * loop runs once.
     */
    public static boolean isQuestInFavorite(Context context, String guid) {
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        Cursor cursor = null;
        boolean result = false;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) as CNT FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.FAVORITE_TYPE) + "' AND GUID LIKE '" + guid + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    int count = cursor.getInt(cursor.getColumnIndexOrThrow("CNT"));
                    result = count != 0;
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка проверки избранного", ex);
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return result;
    }

    /**
     * Deletes each favourite row with the GUID, so duplicates left by repeated addToFavorite calls
     * go in one call.
     */
    public static boolean removeFromFavorite(Context context, String guid) {
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        try {
            db.execSQL("DELETE FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.FAVORITE_TYPE) + "' AND GUID LIKE '" + guid + "'");
        } catch (Exception ex) {
            Log.e("STM", "Ошибка удаления избранного", ex);
            return false;
        } finally {
            perfectCloseDb(db);
        }
        return true;
    }

    /**
     * Inserts a favourite row without checking for an existing one, so calling it twice stores the
     * GUID twice. isQuestInFavorite still answers true, and removeFromFavorite clears both rows.
     */
    public static boolean addToFavorite(Context context, String guid) {
        SQLiteDatabase db = new UserSqlite(context).getWritableDatabase();
        try {
            db.execSQL("INSERT INTO CONTENTS (TYPE,GUID) VALUES ('" + context.getString(R.string.FAVORITE_TYPE) + "','" + guid + "')", new String[]{});
        } catch (Exception ex) {
            Log.e("STM", "Ошибка удаления избранного", ex);
            return false;
        } finally {
            perfectCloseDb(db);
        }
        return true;
    }

    /**
     * Returns the category's favourite questions in the same flat header-then-answers shape as
     * getQuestions, sorted by question text. Each question's NUM is replaced with its position
     * among the favourites, while answers keep their stored NUM. Membership is tested by exact,
     * case-sensitive string equality against guids, unlike the LIKE lookups elsewhere. Null on
     * error.
     */
    public static ArrayList<UniversalClass> getFavoriteQuestions(Context context, ArrayList<String> guids, int categoryId) {
        SQLiteDatabase db = new DataSqlite(context).getReadableDatabase();
        ArrayList<UniversalClass> universalClasses = new ArrayList<>();
        UniversalClass universalClass;
        Cursor cursor = null;
        Cursor answer_cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM QUESTIONS WHERE fk_CATEGORIES_ID = " + categoryId + " ORDER BY NAME", new String[]{});

            int questionNum = 1;

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {

                    universalClass = new UniversalClass();
                    universalClass.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                    universalClass.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("GUID")));
                    universalClass.setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
                    universalClass.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("NUM")));
                    universalClass.setHeader(true); // это вопрос, а значит заголовок

                    boolean isFavorite = false;

                    // A linear scan for each question, so the cost grows with the number of
                    // questions times the number of favourites.
                    for (String s : guids) {
                        if (s.equals(universalClass.getGuid())) {
                            isFavorite = true;
                            break;
                        }
                    }

                    if (isFavorite) {

                        // The NUM read from the row above is overwritten with the favourite's
                        // running position: 1 for the first favourite in name order, 2 for the
                        // next, and so on.
                        universalClass.setNum(questionNum);
                        questionNum++;
                        universalClasses.add(universalClass);

                        answer_cursor = db.rawQuery("SELECT * FROM ANSWERS WHERE fk_QUESTIONS_ID = " + universalClass.getId() + " ORDER BY NUM", new String[]{});

                        //цикл выборки
                        if ((answer_cursor != null) && (answer_cursor.getCount() > 0)) {
                            answer_cursor.moveToFirst();
                            do {
                                universalClass = new UniversalClass();
                                universalClass.setId(answer_cursor.getInt(answer_cursor.getColumnIndexOrThrow("_ID")));
                                universalClass.setText(answer_cursor.getString(answer_cursor.getColumnIndexOrThrow("NAME")));
                                universalClass.setNum(answer_cursor.getInt(answer_cursor.getColumnIndexOrThrow("NUM")));
                                boolean isTrue = answer_cursor.getInt(answer_cursor.getColumnIndexOrThrow("IS_TRUE")) != 0;
                                universalClass.setTrueResult(isTrue);
                                universalClass.setHeader(false); // это ответ, а значит просто список
                                universalClasses.add(universalClass);
                            } while (answer_cursor.moveToNext());
                        }
                        answer_cursor.close();

                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки вопросов из базы данных", ex);
            universalClasses = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (answer_cursor != null) {
                answer_cursor.close();
            }
            perfectCloseDb(db);
        }

        return universalClasses;

    }

    /**
     * Unlike most list lookups here, an error yields an empty list rather than null, so callers
     * can iterate the result directly.
     */
    public static ArrayList<String> getAllFavoriteGuids(Context context) {
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        ArrayList<String> list = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT GUID FROM CONTENTS WHERE TYPE LIKE '" + context.getString(R.string.FAVORITE_TYPE) + "'", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    String guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                    list.add(guid);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "Ошибка выборки GUID", ex);
            list = new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return list;
    }

    // дали контекст и сказали, что нам можно и что делать с вопросами
    public static int getTypeExist(Context mContext) {
        // Returns -1 when the selected block is not the special one, and otherwise 1 or 0 from the
        // TEST_TYPE_PREF preference. getQuestions, getLogicByCategoryId and getTestQuestions
        // branch on this value. The block choice follows the same BLOCK_PREF-or-actual rule as
        // getAllCategories, and each call opens the content database for that lookup.
        int result = 0;

        // если это не особый блок, то тогда используем нашу базу
        BlockClass selectedBlock;
        String block_guid = ServiceClass.getSharedPrefString(mContext.getString(R.string.BLOCK_PREF), mContext);
        if ((block_guid == null) || (block_guid.equals(""))) {
            selectedBlock = ServiceClass.getActualBlock(mContext);
        } else {
            selectedBlock = ServiceClass.getBlockByGuid(mContext, block_guid);
        }

        // The comparison is exact and case-sensitive, unlike the LIKE lookups used for GUIDs
        // elsewhere in this class. An empty block, found by no row, has a null guid and is not
        // the special one.
        if ((selectedBlock != null) && ("E4896E93-9A3B-4AA1-B29C-D4E202D8FE42".equals(selectedBlock.getGuid()))) {

            // иначе смотрим по признаку
            int test_type = ServiceClass.getSharedPrefInt(mContext.getString(R.string.TEST_TYPE_PREF), mContext);
            // A preference never written reads as -1. It is stored as 0 the first time, so later
            // calls and other readers see 0 instead of the missing marker.
            if (test_type == -1) {
                ServiceClass.setSharedPrefInt(mContext.getString(R.string.TEST_TYPE_PREF), 0, mContext);
                test_type = 0;
            }
            // Any nonzero stored value, not only 1, maps to 1.
            if (test_type != 0) {
                result = 1;
            }
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Lists the table names recorded in the user database's sqlite_master, which can include
     * tables that SQLite or Android create themselves. Empty list on error.
     */
    public static ArrayList<String> getAllTables(Context context) {
        SQLiteDatabase db = new UserSqlite(context).getReadableDatabase();
        ArrayList<String> list = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT NAME FROM sqlite_master WHERE type='table';", new String[]{});

            //цикл выборки
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                do {
                    String tableName = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                    list.add(tableName);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Log.e("STM", "getAllTables", ex);
            list = new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            perfectCloseDb(db);
        }

        return list;
    }

    /**
     * Appends a log entry to a fixed text file in an STM folder at the top of external storage: a
     * line with the device's current time, the text, and a dashed separator, each followed by a
     * newline. I/O errors print a stack trace and are not passed on.
     */
    public static void makeFile(String text) {
        String sFileName = "log_test_ohrana.txt";
        File root = new File(Environment.getExternalStorageDirectory(), "STM");

        if (!root.exists()) {
            // mkdirs also creates any missing parent folders. If the folder cannot be made, the
            // FileWriter below fails and the catch prints the error.
            root.mkdirs();
        }

        File logFile = new File(root, sFileName);

        FileWriter writer = null;
        try {
            // The second argument selects append mode, so earlier entries stay in the file.
            writer = new FileWriter(logFile, true);
            writer.append(Calendar.getInstance().getTime().toString());
            writer.append("\n");
            writer.append(text);
            writer.append("\n");
            writer.append("------------------------------");
            writer.append("\n");
            // flush pushes the buffered text out before close, which would also flush it.
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the file whether or not the writes succeeded.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
