package com.melnonia.aiacn.download;

/**
 * Lets a list's rows ask whether the list is in edit mode, have it reloaded (true) or redrawn
 * (false), and read which list it shows.
 */
public interface DownloadControl {
    void refresh(boolean reload);
    boolean isEditMode();
    int getListType();
}
