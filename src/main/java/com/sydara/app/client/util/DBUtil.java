/*
 * Gives read access to an area database that ships as a raw resource: on first use it is copied to
 * a folder on external storage, opened once and cached in a static field. The three list getters
 * each run the same parent_code query and map rows into BaiduArea objects, so each level is read
 * by passing a code from the level above. Each getter refills its own static list and returns that
 * same object, so a later call changes a list handed out earlier.
 */
package com.sydara.app.client.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.sydara.app.client.R;
import com.sydara.app.client.bean.BaiduArea;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {

    /**
     * Cached handle shared by all calls; once it is set, openDatabase returns it without checking
     * the file again.
     */
    private static SQLiteDatabase database;
    private static final String DATABASE_FILENAME = "base_baidu_area.db";
    private static final String PACKAGE_NAME = "com.sydara.app.client";
    /**
     * Built once at class load from the external storage root plus the package name; the database
     * file sits directly inside this folder.
     */
    private static final String DATABASE_PATH =
            Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + PACKAGE_NAME;
    /**
     * 数据库 路径
     */
    private static String databaseFilename = DATABASE_PATH + "/"
            + DATABASE_FILENAME;

    /**
     * 存储省份的List集合
     */
    private static List<BaiduArea> mListProvince;

    /**
     * 存储市的List集合
     */
    private static List<BaiduArea> mListCity;

    /**
     * 存储地区的List集合
     */
    private static List<BaiduArea> mListDistrict;


    /**
     * 打开数据库，首次使用时从 raw 资源复制数据库文件到外部存储
     */
    public static SQLiteDatabase openDatabase(Context context) {
        try {
            if (database != null) {
                return database;
            }
            File dir = new File(DATABASE_PATH);
            // mkdir creates only this last folder; if the folder is still missing, the
            // FileOutputStream below throws and the outer catch turns that into null.
            if (!dir.exists())
                dir.mkdir();
            if (!(new File(databaseFilename)).exists()) {
                // The resource is copied into a temporary file and renamed only after the copy
                // completes, so an interrupted copy never leaves a partial file under the final
                // name that the existence check would accept.
                File tmp = new File(databaseFilename + ".tmp");
                InputStream is = context.getResources().openRawResource(
                        R.raw.base_baidu_area);
                try {
                    FileOutputStream fos = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        // InputStream.read returns -1 at end of stream, which ends the loop; each
                        // chunk of up to 8192 bytes is written as soon as it is read.
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
                // If the rename fails, null is returned and nothing is cached, so the next call
                // tries the copy again.
                if (!tmp.renameTo(new File(databaseFilename)))
                    return null;
            }

            database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
            return database;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取省份的列表
     *
     * @param {@link Context} 上下文
     * @return {@link List<BaiduArea>} 返回省份的列表
     */
    public static List<BaiduArea> getProvinceList(Context context) {
        SQLiteDatabase db = openDatabase(context);

        if (db == null)
            return null;

        // Created once and reused; clearing it first keeps rows from the previous call out of this
        // result.
        if (mListProvince == null)
            mListProvince = new ArrayList<BaiduArea>();
        // 必须先清空下集合
        mListProvince.clear();
        // 执行数据库查询操作
        Cursor c = db.rawQuery("select * from base_baidu_area where parent_code=?",
                new String[]{"0"});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Columns are read by position from select *, so indexes 0 and 5 to 9 depend on the
            // table's column order; columns 1 to 4 are not read.
            int id = c.getInt(0);
            String code = c.getString(5);
            String area_name = c.getString(6);
            String area_code = c.getString(7);
            String parent_code = c.getString(8);
            String area_parent_code = c.getString(9);

            BaiduArea obj = new BaiduArea();
            obj.setId(id);
            obj.setCode(code);
            obj.setArea_name(area_name);
            obj.setArea_code(area_code);
            obj.setParent_code(parent_code);
            obj.setArea_parent_code(area_parent_code);

            mListProvince.add(obj);
            c.moveToNext();
        }
        c.close();
        return mListProvince;
    }

    /**
     * 获取省下面地区的列表
     *
     * @param {@link Context} 上下文
     * @return {@link List<BaiduArea>} 返回省下面地区的列表
     */
    public static List<BaiduArea> getCityList(Context context, String cityId) {
        // Returns the rows whose parent_code equals cityId, built the same way as in
        // getProvinceList.
        SQLiteDatabase db = openDatabase(context);

        if (db == null)
            return null;

        if (mListCity == null)
            mListCity = new ArrayList<BaiduArea>();
        // 先清空下原来的集合
        mListCity.clear();
        // 执行数据库查询操作
        Cursor c = db.rawQuery("select * from base_baidu_area where parent_code=?",
                new String[]{cityId});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(0);
            String code = c.getString(5);
            String area_name = c.getString(6);
            String area_code = c.getString(7);
            String parent_code = c.getString(8);
            String area_parent_code = c.getString(9);
            BaiduArea obj = new BaiduArea();
            obj.setId(id);
            obj.setCode(code);
            obj.setArea_name(area_name);
            obj.setArea_code(area_code);
            obj.setParent_code(parent_code);
            obj.setArea_parent_code(area_parent_code);

            mListCity.add(obj);
            c.moveToNext();
        }
        c.close();
        return mListCity;
    }

    /**
     * 获取城市下面地区的列表
     *
     * @param {@link Context} 上下文
     *
     * @return {@link List<BaiduArea>} 返回城市下面地区的列表
     */
    public static List<BaiduArea> getDistrictList(Context context,
                                                  String districtId) {
        // Same query with districtId as the parent code; the result lives in mListDistrict,
        // separate from the city and province lists.
        SQLiteDatabase db = openDatabase(context);

        if (db == null)
            return null;

        if (mListDistrict == null)
            mListDistrict = new ArrayList<BaiduArea>();
        // 先清空下原来的集合
        mListDistrict.clear();
        // 执行数据库查询操作
        Cursor c = db.rawQuery("select * from base_baidu_area where parent_code=?",
                new String[]{districtId});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(0);
            String code = c.getString(5);
            String area_name = c.getString(6);
            String area_code = c.getString(7);
            String parent_code = c.getString(8);
            String area_parent_code = c.getString(9);
            BaiduArea obj = new BaiduArea();
            obj.setId(id);
            obj.setCode(code);
            obj.setArea_name(area_name);
            obj.setArea_code(area_code);
            obj.setParent_code(parent_code);
            obj.setArea_parent_code(area_parent_code);

            mListDistrict.add(obj);

            c.moveToNext();
        }


        c.close();
        return mListDistrict;
    }


    /**
     * Like the getters, this returns early when the database cannot be opened, and reads no values
     * from the count row.
     */
    public static void getGuPiaoDaiMA(Context context) {
        // Its only lasting effect comes through openDatabase, which may copy and cache the
        // database file.
        SQLiteDatabase db = openDatabase(context);
        if (db == null)
            return;
        // 执行数据库查询操作
        Cursor c = db.rawQuery("select count(*) from base_baidu_area", null);
        c.moveToFirst();

        // Steps past the single count row without reading it.
        while (!c.isAfterLast()) {
            c.moveToNext();
        }
        c.close();
    }
}
