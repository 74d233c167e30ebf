/*
 * Describes one video both as a Parcelable value and as a database row. Three paths carry its
 * data: the Parcel constructor paired with writeToParcel; build, which reads the columns named by
 * the string constants from a cursor row; and toContentValues, which first fills in derived fields
 * (id and status for local videos, path and file name for remote ones) and then writes the row.
 * The two paths cover different fields: desc, cp, fancy, singer and downloadfilesize travel in a
 * Parcel but are not stored in the row, and addTime is read from the row but not parcelled.
 * Equality and hashing depend on id alone.
 */
package com.melnonia.aiacn.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.blankj.utilcode.utils.EmptyUtils;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.data.Constant;

import java.util.Random;

public class VideoInfo implements Parcelable {
    private int type;
    private String id;// ID
    private String name;// 名字
    private String cp;// 内容提供商
    private String icon; // 图标地址
    private String desc; // 描述
    /**
     * thumb lives only in memory: writeToParcel, the Parcel constructor, build and toContentValues
     * never touch it, so it is null on any copy made by those paths.
     */
    private Bitmap thumb;
    private String timelong;// 时长
    private String category;// 类别
    private String downNum;// 下载数
    private String praiseNum;// 点赞数
    private String fancy;// 喜欢人数
    private String banner;// banner图
    private String singer;

    private long progress;// 进度
    /**
     * Kept as text. getFilesize parses it to a long, and setFilesize has both a long and a String
     * overload.
     */
    private String filesize;// 文件大小(bytes)
    private String downloadfilesize;// 已下载的视频大小
    private String voiceUrl;// 播放链接

    /**
     * Filled only by build or setAddTime; toContentValues writes its own fresh time instead of
     * this field.
     */
    private long addTime;// 添加到数据库的时间

    private int videoStatus;// 状态标志

    private int isComing;// 是来电视频
    private int isOutCall;// 是去电视频

    private int playNum;  // 总播放量
    private int comingPlayNum; // 来电播放量
    private int outcallPlayNum; // 去电播放量
    private int needPlayNum;

    private int isDefaultVideo; // 是否是系统默认视频
    private int isLocalVideo; // 是否是本地视频
    private String localPath;  // 本地视频视频地址
    private String fileName; // 视频名字
    /**
     * Held as a string with default "0"; the Parcel and the row both carry it as text.
     */
    private String is_halfsize = "0";//缩放模式

    public VideoInfo() {

    }

    /**
     * Reads fields in exactly the order and with the same types (String, int, long) that
     * writeToParcel writes them. Any field added or moved has to change in both places, or every
     * later read picks up the wrong value.
     */
    public VideoInfo(Parcel in) {
        id = in.readString();
        type = in.readInt();
        name = in.readString();
        cp = in.readString();
        voiceUrl = in.readString();
        localPath = in.readString();
        fileName = in.readString();
        icon = in.readString();
        desc = in.readString();
        timelong = in.readString();
        progress = in.readLong();
        filesize = in.readString();
        downloadfilesize = in.readString();
        downNum = in.readString();
        praiseNum = in.readString();
        category = in.readString();
        fancy = in.readString();
        singer = in.readString();
        banner = in.readString();
        videoStatus = in.readInt();
        is_halfsize = in.readString();
        isComing = in.readInt();
        isOutCall = in.readInt();
        playNum = in.readInt();
        comingPlayNum = in.readInt();
        outcallPlayNum = in.readInt();
        isDefaultVideo = in.readInt();
        isLocalVideo = in.readInt();
        needPlayNum = in.readInt();
    }

    /**
     * Lets Android rebuild a VideoInfo from a Parcel through the Parcel constructor, and size
     * arrays of them.
     */
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTimelong() {
        return timelong;
    }

    public void setTimelong(String timelong) {
        this.timelong = timelong;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * Returns 0 unless filesize is non-empty, not null, not the text "null" and made only of
     * digits. The "".equals check is null-safe, and the null check comes before isDigitsOnly.
     * "2048" gives 2048, while "-5" and "12.5" give 0 because '-' and '.' are not digits. A digit
     * string larger than Long.MAX_VALUE makes Long.valueOf throw NumberFormatException.
     */
    public long getFilesize() {
        return (!"".equals(filesize) && filesize != null && !"null".equals(filesize)
                && TextUtils.isDigitsOnly(filesize)) ? Long
                .valueOf(filesize) : 0;
    }

    /**
     * Stores the decimal text so that getFilesize can parse it back; 2048 is stored as "2048".
     */
    public void setFilesize(long filesize) {
        this.filesize = Long.toString(filesize);
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }


    public String getDownNum() {
        return downNum;
    }

    public void setDownNum(String downNum) {
        this.downNum = downNum;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFancy() {
        return fancy;
    }

    public void setFancy(String fancy) {
        this.fancy = fancy;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }


    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }


    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int status) {
        this.videoStatus = status;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public int getIsOutCall() {
        return isOutCall;
    }

    public void setIsOutCall(int isOutCall) {
        this.isOutCall = isOutCall;
    }

    public int getComingPlayNum() {
        return comingPlayNum;
    }

    public void setComingPlayNum(int comingPlayNum) {
        this.comingPlayNum = comingPlayNum;
    }

    public int getOutcallPlayNum() {
        return outcallPlayNum;
    }

    public void setOutcallPlayNum(int outcallPlayNum) {
        this.outcallPlayNum = outcallPlayNum;
    }

    public int getIsDefaultVideo() {
        return isDefaultVideo;
    }

    public void setIsDefaultVideo(int isDefaultVideo) {
        this.isDefaultVideo = isDefaultVideo;
    }

    public int getIsLocalVideo() {
        return isLocalVideo;
    }

    public void setIsLocalVideo(int isLocalVideo) {
        this.isLocalVideo = isLocalVideo;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadfilesize() {
        return downloadfilesize;
    }

    public void setDownloadfilesize(String downloadfilesize) {
        this.downloadfilesize = downloadfilesize;
    }

    /**
     * Static, and returns the column name constant "_id", not this video's id; getId is the one
     * for the id.
     */
    public static String getID() {
        return ID;
    }

    public int getNeedPlayNum() {
        return needPlayNum;
    }

    public void setNeedPlayNum(int needPlayNum) {
        this.needPlayNum = needPlayNum;
    }

    public String getIs_halfsize() {
        return is_halfsize;
    }

    public void setIs_halfsize(String is_halfsize) {
        this.is_halfsize = is_halfsize;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * Stores the text unchecked; getFilesize turns anything it cannot parse into 0.
     */
    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }


    @Override
    public String toString() {
        return "id:" + id + ",name:" + name + "    isLocalvideo:" + isLocalVideo + ",is_halfsize:" + is_halfsize + ",Localpath:" + localPath + ",url:" + voiceUrl;
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    /**
     * The order here is the contract the Parcel constructor reads back. thumb and addTime are not
     * written, so unparcelled copies lose them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(cp);
        dest.writeString(voiceUrl);
        dest.writeString(localPath);
        dest.writeString(fileName);
        dest.writeString(icon);
        dest.writeString(desc);
        dest.writeString(timelong);
        dest.writeLong(progress);
        dest.writeString(filesize);
        dest.writeString(downloadfilesize);
        dest.writeString(downNum);
        dest.writeString(praiseNum);
        dest.writeString(category);
        dest.writeString(fancy);
        dest.writeString(singer);
        dest.writeString(banner);
        dest.writeInt(videoStatus);
        dest.writeString(is_halfsize);
        dest.writeInt(isComing);
        dest.writeInt(isOutCall);
        dest.writeInt(playNum);
        dest.writeInt(comingPlayNum);
        dest.writeInt(outcallPlayNum);
        dest.writeInt(isDefaultVideo);
        dest.writeInt(isLocalVideo);
        dest.writeInt(needPlayNum);
    }

    /**
     * Column names shared by build and toContentValues; a rename must match the table both use.
     */
    public static final String ID = "_id";
    public static final String CATEGORY = "category";
    public static final String NAME = "name";
    public static final String IS_COMING = "is_coming";
    public static final String IS_OUTCALL = "is_outcall";
    public static final String IS_DEFAULT_VIDEO = "is_default_video";
    public static final String IS_LOCAL_VIDEO = "is_local_video";
    public static final String IS_CHANGE_SIZE = "is_halfsize";
    public static final String VIDEO_URL = "video_url";
    public static final String LOCAL_PATH = "local_path";
    public static final String FILE_NAME = "file_name";
    public static final String ICON = "icon";
    public static final String BANNER = "banner";
    public static final String PROGRESS = "progress";
    public static final String TYPE = "type";
    public static final String TIME_LONG = "time_long";
    public static final String TOTAL_SIZE = "total_size";
    public static final String DOWN_NUM = "down_num";
    public static final String PRAISE_NUM = "praise_num";
    public static final String NEED_PLAY_NUM = "need_play_num";
    public static final String PLAY_NUM = "play_num";
    public static final String COMING_PLAY_NUM = "coming_play_num";
    public static final String OUTCALL_PLAY_NUM = "outcall_play_num";
    public static final String VIDEO_STATUS = "video_status";
    public static final String ADD_TIME = "add_time";
    /**
     * Download states stored in video_status. toContentValues forces VIDEO_STAUTS_COMPLETE on
     * local videos.
     */
    public static final int VIDEO_STAUTS_UNKNOW = 0;// 未知
    public static final int VIDEO_STAUTS_DOWNLOAD = 1;// 下载中
    public static final int VIDEO_STAUTS_COMPLETE = 2;// 下载完成
    public static final int VIDEO_STAUTS_PAUSE = 3;// 暂停
    public static final int VIDEO_STAUTS_ERROR = 4;// 下载出错

    /**
     * Reads the row the cursor is on, so the caller must position the cursor first. Every named
     * column has to be in the result, since getColumnIndex gives -1 for a missing one. desc, cp,
     * fancy, singer and downloadfilesize are not read and stay null.
     */
    public static VideoInfo build(Cursor cursor) {
        VideoInfo info = new VideoInfo();

        info.setId(cursor.getString(cursor.getColumnIndex(VideoInfo.ID)));
        info.setType(cursor.getInt(cursor.getColumnIndex(VideoInfo.TYPE)));
        info.setName(cursor.getString(cursor.getColumnIndex(VideoInfo.NAME)));
        info.setVoiceUrl(cursor.getString(cursor.getColumnIndex(VideoInfo.VIDEO_URL)));
        info.setLocalPath(cursor.getString(cursor.getColumnIndex(VideoInfo.LOCAL_PATH)));
        info.setFileName(cursor.getString(cursor.getColumnIndex(VideoInfo.FILE_NAME)));
        info.setIcon(cursor.getString(cursor.getColumnIndex(VideoInfo.ICON)));
        info.setTimelong(cursor.getString(cursor.getColumnIndex(VideoInfo.TIME_LONG)));
        info.setProgress(cursor.getLong(cursor.getColumnIndex(VideoInfo.PROGRESS)));
        // The column is read as a long and goes through the long overload, which turns it back
        // into decimal text.
        info.setFilesize(cursor.getLong(cursor.getColumnIndex(VideoInfo.TOTAL_SIZE)));
        info.setPlayNum(cursor.getInt(cursor.getColumnIndex(VideoInfo.PLAY_NUM)));
        info.setDownNum(cursor.getString(cursor.getColumnIndex(VideoInfo.DOWN_NUM)));
        info.setPraiseNum(cursor.getString(cursor.getColumnIndex(VideoInfo.PRAISE_NUM)));
        info.setCategory(cursor.getString(cursor.getColumnIndex(VideoInfo.CATEGORY)));
        info.setBanner(cursor.getString(cursor.getColumnIndex(VideoInfo.BANNER)));
        info.setVideoStatus(cursor.getInt(cursor.getColumnIndex(VideoInfo.VIDEO_STATUS)));
        info.setIsComing(cursor.getInt(cursor.getColumnIndex(VideoInfo.IS_COMING)));
        info.setIsOutCall(cursor.getInt(cursor.getColumnIndex(VideoInfo.IS_OUTCALL)));
        info.setComingPlayNum(cursor.getInt(cursor.getColumnIndex(VideoInfo.COMING_PLAY_NUM)));
        info.setOutcallPlayNum(cursor.getInt(cursor.getColumnIndex(VideoInfo.OUTCALL_PLAY_NUM)));
        info.setNeedPlayNum(cursor.getInt(cursor.getColumnIndex(VideoInfo.NEED_PLAY_NUM)));
        info.setIsLocalVideo(cursor.getInt(cursor.getColumnIndex(VideoInfo.IS_LOCAL_VIDEO)));
        info.setIsDefaultVideo(cursor.getInt(cursor.getColumnIndex(VideoInfo.IS_DEFAULT_VIDEO)));
        info.setIs_halfsize(cursor.getString(cursor.getColumnIndex(VideoInfo.IS_CHANGE_SIZE)));
        info.setAddTime(cursor.getLong(cursor.getColumnIndex(VideoInfo.ADD_TIME)));
        return info;
    }

    /**
     * Changes this object before building the values. When isLocalVideo is 1, id becomes the
     * decimal name.hashCode() and the status becomes complete, so name must not be null. For
     * example, the name "ring" gives the id "3500592". Otherwise localPath and fileName are
     * rebuilt from the url hash and isLocalVideo is reset to 0. Because id may change, equals and
     * hashCode results can differ after this call.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (getIsLocalVideo() == 1) {
            setId(getName().hashCode() + "");
            setVideoStatus(VIDEO_STAUTS_COMPLETE);
        } else {
            // The url's hash string is the stem of both names; a hash of "abc" gives fileName
            // "abc.aia" and localPath Constant.getVideoPath() + "abc.aia".
            String urlHash = ButtonAnimator.hashUrl(getVoiceUrl());
            setLocalPath(Constant.getVideoPath() + urlHash + ".aia");
            setFileName(urlHash + ".aia");
            setIsLocalVideo(0);
        }
        values.put(ID, getId());
        values.put(NAME, getName());
        values.put(ID, getId());
        values.put(TYPE, getType());
        values.put(CATEGORY, getCategory());
        values.put(NAME, getName());
        values.put(VIDEO_URL, getVoiceUrl());
        values.put(LOCAL_PATH, getLocalPath());
        values.put(FILE_NAME, getFileName());
        values.put(ICON, getIcon());
        values.put(BANNER, getBanner());
        values.put(PROGRESS, getProgress());
        values.put(TIME_LONG, getTimelong());
        // getFilesize goes through the parse rules, so text that can't be parsed is stored as 0.
        values.put(TOTAL_SIZE, getFilesize());
        values.put(DOWN_NUM, getDownNum());
        values.put(PLAY_NUM, getPlayNum());
        values.put(PRAISE_NUM, getPraiseNum());
        values.put(VIDEO_STATUS, getVideoStatus());
        values.put(IS_COMING, getIsComing());
        values.put(IS_OUTCALL, getIsOutCall());
        values.put(COMING_PLAY_NUM, getComingPlayNum());
        values.put(OUTCALL_PLAY_NUM, getOutcallPlayNum());
        values.put(NEED_PLAY_NUM, getNeedPlayNum());
        // Written as 0 whatever isDefaultVideo holds.
        values.put(IS_DEFAULT_VIDEO, 0);
        values.put(IS_LOCAL_VIDEO, getIsLocalVideo());
        values.put(IS_CHANGE_SIZE, getIs_halfsize());
        // Current milliseconds plus a random 0 to 9999 offset: 1000 plus a draw of 37 stores 1037.
        // Two rows written in the same millisecond usually get different values, and the stored
        // time can run up to 9999 ms ahead.
        values.put(ADD_TIME, System.currentTimeMillis() + new Random().nextInt(10000));
        return values;
    }

    /**
     * Name "a", progress 50, filesize "200" and status 1 give "<<<a>>>+progress:(50/200,state:1".
     */
    public String toDownloadInfo() {
        return "<<<" + getName() + ">>>+progress:("
                + getProgress() + "/" + getFilesize()
                + ",state:" + getVideoStatus();
    }

    /**
     * Two entries are equal only when the EmptyUtils.isNotEmpty guard passes for both objects and both ids, and the
     * ids match. Every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof VideoInfo)) {
            return false;
        }
        VideoInfo other = (VideoInfo) o;
        if (!(EmptyUtils.isNotEmpty(other) && EmptyUtils.isNotEmpty(this)
                && EmptyUtils.isNotEmpty(other.getId())
                && EmptyUtils.isNotEmpty(getId()))) {
            return false;
        }
        return other.getId().equals(getId());
    }

    /**
     * Taken from the id alone, as equals compares only the id.
     */
    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }
}
