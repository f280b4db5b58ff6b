/*
 * Download progress callbacks keyed by file and app name. Start, update, pause and fail report
 * total and current bytes. Finish reports only the total, and install reports only the names.
 */
package com.minovik.common.admore.listener;

public interface CustomAdapterDownloadListener extends AMEventInterface {
    void onDownloadStart(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadUpdate(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPause(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinish(long totalBytes, String fileName, String appName);

    void onDownloadFail(long totalBytes, long currBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);

}
