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
        String DB_FULL_PATH = context.getDatabasePath(dbName).getPath();
        String DB_PATH = new File(DB_FULL_PATH).getParent();
        File obj = new File(DB_FULL_PATH);
        if (obj.exists() == false) {
            try {
                File obj2 = new File(DB_PATH);
                if (obj2.mkdir()) {
                }
                InputStream is = context.getResources().getAssets().open(dbName);
                OutputStream os = new FileOutputStream(obj);
                byte[] bffr = new byte[1024];

                while (true) {
                    int length = is.read(bffr, 0, 1024);
                    if (length > 0) {
                        os.write(bffr, 0, length);
                    }
                    if (is.available() <= 0) break;
                }
                is.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A part copy would pass the exists() check above on every later start.
                obj.delete();
            }
        }
    }

    public String getLocation(String phoneNumber) {
        String result = "未知归属地";
        if (StringUtils.isEmpty((CharSequence) phoneNumber)) {
            return result;
        }
        phoneNumber = phoneNumber.replace("+86", "").trim().replace(" ", "").replace("-", "");
        if (phoneNumber.length() != 11) {
            return result;
        }
        String DB_FULL_PATH = AIAApplication.getInstance().getDatabasePath(dbName).getPath();
        File obj = new File(DB_FULL_PATH);
        if (!obj.exists()) {
            return result;
        }
        String firstrow = phoneNumber.substring(0, 7);
        try {
            // A first seven that isn't a number throws here and gives the unknown result.
            String sql = "select MobileArea,MobileType from Dm_Mobile where MobileNumber="
                    + Integer.valueOf(firstrow).intValue()
                    + " limit 1";
            database = SQLiteDatabase.openOrCreateDatabase(obj, null);
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String city = extractCity(cursor.getString(0));
                    String sp = extractOperator(cursor.getString(1));
                    result = (city + " " + sp);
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

    private String extractCity(String str) {
        String res[] = splitTokens(str, " ");
        str = res.length > 1 ? res[1] : res[0];
        str = str.replace("市", "");
        return str;
    }

    private String[] splitTokens(String str, String symbol) {
        StringTokenizer stra = new StringTokenizer(str, symbol);
        int index = 0;
        String[] res = new String[stra.countTokens()];
        while (stra.hasMoreTokens()) {
            res[index] = new String();
            res[index] = stra.nextToken();
            index++;
        }
        return res;
    }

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

    public String[] lookupDetail(String phoneNumber) {
        String area_number_result[] = {"未知归属地", "未知运营商", "未知归属地"};
        if (StringUtils.isEmpty((CharSequence) phoneNumber)) {
            return area_number_result;
        }
        phoneNumber = phoneNumber.replace("+86", "").trim().replace(" ", "").replace("-", "");
        if (phoneNumber.length() != 11) {
            return area_number_result;
        }
        String DB_FULL_PATH = AIAApplication.getInstance().getDatabasePath(dbName).getPath();
        File obj = new File(DB_FULL_PATH);
        if (!obj.exists()) {
            return area_number_result;
        }

        String firstrow = phoneNumber.substring(0, 7);
        try {
            // A first seven that isn't a number throws here and gives the unknown result.
            String sql = "select MobileArea,MobileType from Dm_Mobile where MobileNumber="
                    + Integer.valueOf(firstrow).intValue()
                    + " limit 1";
            database = SQLiteDatabase.openOrCreateDatabase(obj, null);
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    area_number_result[0] = cursor.getString(0);
                    area_number_result[1] = cursor.getString(1);
                    area_number_result[2] = extractCity(cursor.getString(0)) + " " + extractOperator(cursor.getString(1));
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            return area_number_result;
        } finally {
            if (database != null) {
                database.close();
                database = null;
            }
        }
        return area_number_result;
    }
}
