/*
 * Gson shape of a search reply: success flag, query string and a list of SearchHelper.MediaItem
 * that is null when items is absent.
 */
package com.bridevex.ringtones.api.response;

import com.google.gson.annotations.SerializedName;
import com.bridevex.ringtones.util.SearchHelper;

import java.util.ArrayList;

public class SearchResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("query")
    public String query;

    @SerializedName("items")
    public ArrayList<SearchHelper.MediaItem> items;

}
