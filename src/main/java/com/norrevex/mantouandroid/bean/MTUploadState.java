/*
 * The three states of an upload: in progress, succeeded and failed.
 */
package com.norrevex.mantouandroid.bean;

public enum MTUploadState {
    uploading,
    uploadSuccess,
    uploadFail
}
