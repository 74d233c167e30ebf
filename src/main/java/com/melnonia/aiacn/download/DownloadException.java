/*
 * Throwable subclass whose text is held in the public message field set by its constructor.
 */
package com.melnonia.aiacn.download;

public class DownloadException extends Throwable {
    public String message;

    public DownloadException(String message) {
        this.message = message;
    }
}
