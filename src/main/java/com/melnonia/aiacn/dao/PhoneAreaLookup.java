/*
 * Looks up the region and carrier of a mobile number in a SQLite database bundled in the app's
 * assets. copyDatabase places that file in the app's database directory if it is not already
 * there. Both lookups return fixed defaults when the file is absent. getLocation and lookupDetail
 * each clean the number and turn its first seven digits into an integer key for table Dm_Mobile.
 * They open and close the database within the call through the shared database field, which is
 * reset to null afterwards.
 */
package com.melnonia.aiacn.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.utils.StringUtils;
import com.melnonia.aiacn.AIAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class PhoneAreaLookup {

    private int version = 1;
    /**
     * Created lazily on the first getInstance call and shared by every caller after that.
     */
    private static PhoneAreaLookup instance;
    private SQLiteOpenHelper helper = null;
    private SQLiteDatabase database = null;
    private String dbName = "Dm_Mobile.sqlite";

    public static PhoneAreaLookup getInstance() {
        if (instance == null) {
            instance = new PhoneAreaLookup();
        }
        return instance;
    }

    // Copies the bundled number database from the assets unless it is already present.
    public void copyDatabase(Context context) {
        String dbPath = context.getDatabasePath(dbName).getPath();
        String dbDirPath = new File(dbPath).getParent();
        File dbFile = new File(dbPath);
        if (dbFile.exists() == false) {
            try {
                // The parent directory is created so that FileOutputStream can create the file; a
                // directory that already exists is left as is.
                File dbDir = new File(dbDirPath);
                if (dbDir.mkdir()) {
                }
                InputStream is = context.getResources().getAssets().open(dbName);
                OutputStream os = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];

                while (true) {
                    int length = is.read(buffer, 0, 1024);
                    if (length > 0) {
                        os.write(buffer, 0, length);
                    }
                    if (is.available() <= 0) break;
                }
                is.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A part copy would pass the exists() check above on every later start.
                dbFile.delete();
            }
        }
    }

    public String getLocation(String phoneNumber) {
        String result = "未知归属地";
        if (StringUtils.isEmpty(phoneNumber)) {
            return result;
        }
        // Strips a +86 prefix, spaces and dashes. "+86 139-1234-5678" becomes "13912345678", which
        // passes the length check, gives the prefix "1391234" and is queried as the integer
        // 1391234.
        phoneNumber = phoneNumber.replace("+86", "").trim().replace(" ", "").replace("-", "");
        // Anything not exactly 11 characters long after cleaning returns the default, for example
        // a 10-digit string.
        if (phoneNumber.length() != 11) {
            return result;
        }
        String dbPath = AIAApplication.getInstance().getDatabasePath(dbName).getPath();
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            return result;
        }
        String prefix = phoneNumber.substring(0, 7);
        try {
            // A first seven that isn't a number throws here and gives the unknown result.
            String sql = "select MobileArea,MobileType from Dm_Mobile where MobileNumber="
                    + Integer.valueOf(prefix).intValue()
                    + " limit 1";
            // The database is opened for this one query and closed in finally, whichever path the
            // method leaves by.
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String city = extractCity(cursor.getString(0));
                    String operator = extractOperator(cursor.getString(1));
                    result = (city + " " + operator);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            return result;
        } finally {
            if (database != null) {
                database.close();
                database = null;
            }
        }
        return result;
    }

    /**
     * Splits the area on spaces and keeps the second token when there are two or more, otherwise
     * the first. It then deletes each occurrence of the character passed to replace. An area with
     * no tokens throws on res[0], and getLocation then returns its default.
     */
    private String extractCity(String str) {
        String res[] = splitTokens(str, " ");
        str = res.length > 1 ? res[1] : res[0];
        str = str.replace("市", "");
        return str;
    }

    /**
     * StringTokenizer merges runs of the delimiter and skips any at the ends, so the array holds
     * only non-empty tokens and its length equals countTokens.
     */
    private String[] splitTokens(String str, String delimiter) {
        StringTokenizer tokenizer = new StringTokenizer(str, delimiter);
        int index = 0;
        String[] res = new String[tokenizer.countTokens()];
        while (tokenizer.hasMoreTokens()) {
            res[index] = new String();
            res[index] = tokenizer.nextToken();
            index++;
        }
        return res;
    }

    /**
     * Checks the three carrier words in a fixed order and returns the first one found in the type
     * text; text with none of them gives a fixed fallback word.
     */
    private String extractOperator(String str) {
        if (str.contains("移动")) {
            return "移动";
        } else if (str.contains("电信")) {
            return "电信";
        } else if (str.contains("联通")) {
            return "联通";
        } else {
            return "未知";
        }
    }

    /**
     * Returns three strings: the raw area, the raw type, and the same shortened "city operator"
     * text that getLocation builds. Each slot keeps its default when the number is rejected, the
     * file is missing or no row matches.
     */
    public String[] lookupDetail(String phoneNumber) {
        String result[] = {"未知归属地", "未知运营商", "未知归属地"};
        if (StringUtils.isEmpty(phoneNumber)) {
            return result;
        }
        phoneNumber = phoneNumber.replace("+86", "").trim().replace(" ", "").replace("-", "");
        if (phoneNumber.length() != 11) {
            return result;
        }
        String dbPath = AIAApplication.getInstance().getDatabasePath(dbName).getPath();
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            return result;
        }

        String prefix = phoneNumber.substring(0, 7);
        try {
            // A first seven that isn't a number throws here and gives the unknown result.
            String sql = "select MobileArea,MobileType from Dm_Mobile where MobileNumber="
                    + Integer.valueOf(prefix).intValue()
                    + " limit 1";
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result[0] = cursor.getString(0);
                    result[1] = cursor.getString(1);
                    // The third slot is built the same way as getLocation's result, so both
                    // methods give the same short text for a number.
                    result[2] = extractCity(cursor.getString(0)) + " " + extractOperator(cursor.getString(1));
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            return result;
        } finally {
            if (database != null) {
                database.close();
                database = null;
            }
        }
        return result;
    }
}
