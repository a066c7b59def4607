/*
 * Gson shape read by RingtoneApi.pollStatus: type and status choose the progress stage, url and
 * timeout drive the next poll. success defaults to false, which ends polling.
 */
package com.bridevex.ringtones.api.response;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("success")
    public boolean success = false;

    @SerializedName("type")
    public String type;

    @SerializedName("source")
    public String source;

    @SerializedName("status")
    public String status;

    @SerializedName("url")
    public String url;

    @SerializedName("timeout")
    public int timeout;

    @SerializedName("message")
    public String message;

}
