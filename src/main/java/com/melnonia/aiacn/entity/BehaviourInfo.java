/*
 * Records one user behaviour event. The constructor that takes a flag and a resource id stamps the
 * current time and stores flag, id and time as a JSON string in jsonContent. Field initialisers
 * capture device details (IMSI, Build.MANUFACTURER in mac, model, OS release, screen size, saved
 * username) whenever an instance is made, including through the no-argument constructor, so
 * AIAApplication.getInstance() must already be usable then. The BEHAV_ ints are the flag codes,
 * and the string constants hold key names.
 */
package com.melnonia.aiacn.entity;

import android.os.Build;

import com.blankj.utilcode.utils.PhoneUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.melnonia.aiacn.AIAApplication;

import org.json.JSONObject;

public class BehaviourInfo {
    public static final String UUID = "_id";
    public static final String ADD_TIME = "add_time";
    public static final String BEHAV_TYPE = "behav_type";
    public static final String JSON_CONTENT = "json_content";
    public static final String STATUS = "upload_status";
    public static final int BEHAV_PV = 1;
    public static final int BEHAV_RING = 2;
    public static final int BEHAV_PLAY = 3;
    public static final int BEHAV_DOWNLOAD = 4;
    public static final int BEHAV_AD = 5;
    public static final int BEHAV_APP_STATUS = 6;
    /**
     * 来电音量
     */
    public static final int BEHAV_COMING_VOLUME = 7;
    public static final int BEHAV_4G = 8;
    public static final int BEHAV_OUTCALL_VOLUME = 9;
    /**
     * 广告多少次
     */
    public static final int BEHAV_AD_VIEW = 10;
    /**
     * 通话完成后推荐页面展示
     */
    public static final int BEHAV_CALLEND_RECOMMEND = 14;
    /**
     * 推荐页面外链点击
     */
    public static final int BEHAV_SHARE_PAGE_CLICK = 12;
    /**
     * 推荐页面展示次数
     */
    public static final int BEHAV_SHARE_PAGE_VIEW = 11;
    /**
     * 通话完成后推荐页外链跳转展示
     */
    public static final int BEHAV_AD_JUMP = 13;

    /**
     * These initialisers run before either constructor body, so every new instance reads phone
     * state, resources and preferences at that point.
     */
    public String imsi = PhoneUtils.getIMSI(AIAApplication.getInstance());
    public String mac = Build.MANUFACTURER;
    public String ua = Build.MODEL;
    public String sys = Build.VERSION.RELEASE;
    /**
     * res is width, then "x", then height in pixels; a 1080 by 1920 display gives "1080x1920".
     */
    public String res = AIAApplication.getInstance().getResources().getDisplayMetrics().widthPixels
            + "x"
            + AIAApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    public String phone = SPUtils.getInstance().getString("username");

    public int uuid;
    public String resId;
    public int flag;
    public String add_time;
    public String jsonContent;

    /**
     * resId, flag and add_time must be assigned before toJsonString, which reads them. jsonContent
     * is computed once here: a later setFlag, setId or setAdd_time leaves it stale until
     * toJsonString is called again and its result is passed to setJsonContent.
     */
    public BehaviourInfo(int flag, String resId) {
        this.resId = resId;
        this.flag = flag;
        this.add_time = TimeUtils.getCurTimeString();
        this.jsonContent = toJsonString();
    }

    /**
     * Leaves flag and uuid at 0 and resId, add_time and jsonContent null until the setters fill
     * them; the device fields are still captured.
     */
    public BehaviourInfo(){

    }

    /**
     * Only uuid feeds the hash, so every instance not yet given a uuid hashes to 0. equals is not
     * overridden, so two instances are equal only when they are the same object.
     */
    @Override
    public int hashCode() {
        return uuid;
    }

    @Override
    public String toString() {
        return "id:" + resId + ",flag:" + flag;
    }

    /**
     * With flag 1 and resId "42" this yields {"flag":1,"id":"42","add_time":"<time>"}.
     * JSONObject.put with a null value removes the key, so a null resId drops "id". Any exception
     * is swallowed and null is returned.
     */
    public String toJsonString() {
        String json = null;
        try {
            JSONObject object = new JSONObject();
            object.put("flag", this.flag);
            object.put("id", this.resId);
            object.put("add_time", this.add_time);
            json = object.toString();
        } catch (Exception e) {
        }
        return json;
    }

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    /**
     * getId and setId work on resId, not on uuid.
     */
    public String getId() {
        return resId;
    }

    public void setId(String id) {
        this.resId = id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

}
