/*
 * Gson shape of one extractor entry in ConfigResponse.Extractors' mp3 and mp4 lists: URL, type,
 * allowed list, script text, two flags and a long timeout. Missing keys leave objects null,
 * numbers 0 and booleans false.
 */
package com.bridevex.ringtones.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtractorConfig {
    @SerializedName("url")
    public String url;

    @SerializedName("type")
    public String type;

    @SerializedName("allowed")
    public ArrayList<String> allowed;

    @SerializedName("js")
    public String js;

    @SerializedName("opens")
    public String opens;

    @SerializedName("checkMimeType")
    public boolean checkMimeType;

    @SerializedName("timeout")
    public long timeout;

    @SerializedName("internalApiStatus")
    public int internalApiStatus;


}
