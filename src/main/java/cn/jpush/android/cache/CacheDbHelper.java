/*
 * Keeps cached resource entries in a SQLite table, one row per pattern key, holding a URL, the
 * key, a body value and an etag, with all table, column and statement names taken from the string
 * table built in the static block. saveEntry writes a row for a key or updates the existing one.
 * consumeEntry finds the first row whose pattern is a suffix of a given key, deletes it and
 * returns its fields joined into one string. Both go through one lazily created shared helper. A
 * version change in either direction runs two statements and then onCreate.
 */
package cn.jpush.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.android.util.Logger;

public final class CacheDbHelper extends SQLiteOpenHelper {

    private static CacheDbHelper instance;
    public static final String[] columns;
    public static final String[] extraColumns;
    /**
     * Filled once at class load. Going by their use below, entry 8 names the database, entry 1 the
     * table, entry 3 the where clause, entries 0, 2, 4 and 5 the columns, and entries 6, 7, 11 and
     * 12 the schema statements.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode("")
        };
        extraColumns = new String[]{decode(""), strings[4], decode(""), decode(""), decode(""), decode("")};
        // Projection for both queries; it reuses entries 4, 5 and 0 of strings, so its names match
        // the keys written by saveEntry.
        columns = new String[]{decode(""), strings[4], strings[5], strings[0]};
    }

    // XORs every char with a key repeating every five positions; the first char is always processed
    private static String decode(String decodedString) {
        char[] chars = decodedString.toCharArray();
        int length = chars.length;
        int offset = 0;
        do {
            int magicNum;
            switch (offset % 5) {
                case 0:
                    magicNum = 82;
                    break;
                case 1:
                    magicNum = 58;
                    break;
                case 3:
                    magicNum = 126;
                    break;
                default:
                    magicNum = 91;
                    break;
            }
            chars[offset] = (char) (chars[offset] ^ magicNum);
            offset++;
        } while (offset < length);
        return new String(chars).intern();
    }

    private CacheDbHelper(Context context) {
        // Version 3 is passed to SQLiteOpenHelper, so opening a database stored under another
        // version calls onUpgrade or onDowngrade.
        super(context, strings[8], null, 3);
    }

    /**
     * Creates the helper on first use and returns that same object afterwards, so every caller
     * shares one helper.
     */
    private static CacheDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDbHelper(context);
        }
        return instance;
    }

    public static String consumeEntry(Context context, String key) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        String url = "";
        String urlPattern = "";
        String checksum = "";
        String etag = "";
        Cursor c = null;
        try {
            // Reads all rows unfiltered and scans them in cursor order; the first row whose
            // pattern is a suffix of key wins, e.g. key "a/b.js" matches pattern "b.js".
            c = db.query(strings[1], columns, null, null, null, null, null);
            while (true) {
                if (c != null && c.getCount() >= 0 && c.moveToNext()) {
                    String tmp_urlPattern = c.getString(c.getColumnIndex(strings[5]));
                    String tmp_url = c.getString(c.getColumnIndex(strings[4]));
                    String tmp_checksum = c.getString(c.getColumnIndex(strings[0]));
                    String tmp_etag = c.getString(c.getColumnIndex(strings[2]));
                    if (key.endsWith(tmp_urlPattern)) {
                        url = tmp_url;
                        urlPattern = tmp_urlPattern;
                        checksum = tmp_checksum;
                        etag = tmp_etag;
                        break;
                    }
                } else {
                    break;
                }
            }
            // removes the matched row; with no match the pattern stays empty
            db.delete(strings[1], strings[3], new String[]{urlPattern});
            // This is returned only after the delete has run, so a returned entry is no longer in
            // the table.
            String str = url + "" + checksum + "" + etag;
            return str;
        } catch (Exception ex) {
            // On any failure the URL found so far is returned, which is still empty if no row had
            // matched yet.
            return url;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Looks up the row by key through the where clause; if none is found, it inserts URL, key,
     * body and etag, otherwise it updates URL, body and etag in place and leaves the key column
     * unchanged.
     */
    public static void saveEntry(Context context, ResourceDownloader res, String key, String body) {
        String url = res.url;
        String etag = res.etag;
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        Cursor c = null;
        try {
            c = db.query(strings[1], columns, strings[3], new String[]{key}, null, null, null);
            if (c == null || c.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put(strings[4], url);
                values.put(strings[5], key);
                values.put(strings[0], body);
                values.put(strings[2], etag);
                db.insert(strings[1], null, values);
            } else {
                c.moveToFirst();
                ContentValues values = new ContentValues();
                values.put(strings[4], url);
                values.put(strings[0], body);
                values.put(strings[2], etag);
                db.update(strings[1], values, strings[3], new String[]{key});
            }
        } catch (Exception ex) {
            // storage failures are ignored
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Logger.log();
        db.execSQL(strings[6]);
        db.execSQL(strings[7]);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder(strings[9]).append(oldVersion).append(strings[10]).append(newVersion).toString();
        Logger.log();
        // Same steps as onUpgrade: the statements at entries 12 and 11, then onCreate, so both
        // directions end with the schema onCreate builds.
        db.execSQL(strings[12]);
        db.execSQL(strings[11]);
        onCreate(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder(strings[9]).append(oldVersion).append(strings[10]).append(newVersion).toString();
        Logger.log();

        // Runs entry 12 before entry 11, then rebuilds through onCreate, exactly as onDowngrade
        // does.
        db.execSQL(strings[12]);
        db.execSQL(strings[11]);

        onCreate(db);
    }
}
