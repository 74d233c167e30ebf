/*
 * Holds one ad row (ad type, plan id, image address, update time) and turns it into ContentValues
 * keyed by the public column-name constants; the id and the updateTime field are not among the
 * written values.
 */
package com.melnonia.aiacn.entity;

import android.content.ContentValues;

public class Ad {
    int _id;
    String adType;//广告类型
    String planId;//广告投放计划id
    String imageTJ;//广告图片TJ地址
    String updateTime;//更新时间

    public static final String ID = "id";
    public static final String AD_TYPE = "ad_type";
    public static final String PLANID = "planid";
    public static final String IMAGETJ = "imageTJ";
    public static final String UPDATE_TIME = "update_time";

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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


    /**
     * ID is not written here, so any row key has to be assigned by whatever stores these values.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(AD_TYPE, getAdType());
        values.put(PLANID, getPlanId());
        values.put(IMAGETJ, getImageTJ());
        // update_time is stamped with the current epoch milliseconds as a long at the moment of
        // conversion, so a string given to setUpdateTime never reaches the returned values.
        values.put(UPDATE_TIME, System.currentTimeMillis());

        return values;
    }
}
