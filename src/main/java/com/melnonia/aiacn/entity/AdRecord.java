/*
 * Carries one ad event record (ad type, plan id, image address, opened link, response JSON, click,
 * product, model, app id and a numeric code) and maps it into ContentValues keyed by its public
 * column constants. Setters fill the fields first. toContentValues then reads each field through
 * its getter into a fresh ContentValues, so a field changed after that call does not appear in
 * values already returned. Every call builds a new ContentValues and stamps a new creation time.
 */
package com.melnonia.aiacn.entity;

import android.content.ContentValues;

import com.blankj.utilcode.utils.TimeUtils;

public class AdRecord {
    int _id;
    String adType;//广告类型
    String planId;//广告投放计划id
    String imageTJ;//广告图片TJ地址
    String url;//打开链接
    String result_json;//返回json
    String createTime;//创建时间

    /**
     * These four strings are written exactly as set; an unset one stays null and goes into its
     * column as null.
     */
    String click;
    String product;
    String model;
    String appId;
    /**
     * As a primitive, code can't be null: a record that never had setCode called is written with
     * code 0.
     */
    int code;

    public static final String ID = "id";
    public static final String APP_ID = "app_id";
    public static final String AD_TYPE = "ad_type";
    public static final String PLANID = "planid";
    public static final String IMAGETJ = "imageTJ";
    public static final String CODE = "code";
    public static final String URL = "url";
    public static final String CLICK = "click";
    public static final String RESULT_JSON = "result_json";
    public static final String CREATE_TIME = "create_time";
    public static final String PRODUCT = "product";
    public static final String MODEL = "model";

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getImageTJ() {
        return imageTJ;
    }

    public void setImageTJ(String imageTJ) {
        this.imageTJ = imageTJ;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult_json() {
        return result_json;
    }

    public void setResult_json(String result_json) {
        this.result_json = result_json;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The id column is left out. The createTime field is never written: create_time always comes
     * from TimeUtils.getCurTimeString() at the moment of conversion.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(APP_ID, getAppId());
        values.put(AD_TYPE, getAdType());
        values.put(PLANID, getPlanId());
        values.put(IMAGETJ, getImageTJ());
        // getCode returns an int, so the code column always gets a number, never null.
        values.put(CODE, getCode());
        values.put(URL, getUrl());
        values.put(CLICK, getClick());
        values.put(RESULT_JSON, getResult_json());
        // Unlike Ad, which stores epoch milliseconds as a long, this row gets the time as a
        // formatted string from TimeUtils, so the two time columns differ in type and format.
        values.put(CREATE_TIME, TimeUtils.getCurTimeString());
        values.put(PRODUCT, getProduct());
        values.put(MODEL, getModel());

        return values;
    }
}
