/*
 * Lifecycle of a download task: a new task is NONE, startDownload sets DOWNLOADING, and the task
 * ends in one of the last three states.
 */
package com.talvetra.honeyapp.foundation.download;

public enum DownloadState {

    NONE, DOWNLOADING, SUCCESS, FAIL, CANCEL
}
