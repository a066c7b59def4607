/*
 * Gson shape of a rating prompt setup: a success flag and a configuration holding an enabled
 * switch, two general texts and one message per star level, read from rating_message_1 to
 * rating_message_5. Missing keys leave strings null and booleans false.
 */
package com.bridevex.ringtones.api.response;

import com.google.gson.annotations.SerializedName;

public class RatingResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("configuration")
    public RatingConfig configuration;

    public static class RatingConfig {
        @SerializedName("rating_enabled")
        public boolean enabled;

        @SerializedName("rating_text_all")
        public String firstMessage;

        @SerializedName("rating_text_again_low")
        public String repeatMessage;

        @SerializedName("rating_message_1")
        public String oneStarMessage;

        @SerializedName("rating_message_2")
        public String twoStarMessage;

        @SerializedName("rating_message_3")
        public String threeStarMessage;

        @SerializedName("rating_message_4")
        public String fourStarMessage;

        @SerializedName("rating_message_5")
        public String fiveStarMessage;

    }

}
