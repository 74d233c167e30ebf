/*
 * Callback interface that hands a listener the VideoInfo of an updated download.
 */
package com.melnonia.aiacn.download;

import com.melnonia.aiacn.entity.VideoInfo;

public interface DownloadListener2 {
    void onDownloadUpdate(VideoInfo videoInfo);
}
