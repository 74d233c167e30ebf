package com.melnonia.aiacn.data;

/**
 * Reply of "appupdate". detail is Base64 text.
 */
public class AppUpdate {
    public int errorcode;
    public int needupdate;
    public String updateurl;
    public String detail;
    public String new_version;
}
