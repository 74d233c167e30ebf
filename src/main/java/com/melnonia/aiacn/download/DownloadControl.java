package com.melnonia.aiacn.download;

/**
 * Lets callers pause or resume a download and read its status code.
 */
public interface DownloadControl {
    void setPaused(boolean pause);
    boolean isPaused();
    int getStatus();
}
