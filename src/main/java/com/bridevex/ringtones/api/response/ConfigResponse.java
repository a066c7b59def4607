/*
 * Gson data classes for the app's remote configuration: a top-level object with a success flag,
 * mode integers, block lists and nested sections for URLs, extractors, app version, dialogs, ads,
 * features, server and promo. Gson fills each field from the key in its SerializedName annotation.
 * A key absent from the JSON leaves the field at its initializer or the Java default of false, 0
 * or null. The classes carry only data; any checks on these values are left to their readers.
 */
package com.bridevex.ringtones.api.response;

import com.google.gson.annotations.SerializedName;
import com.bridevex.ringtones.model.ExtractorConfig;

import java.util.ArrayList;

public class ConfigResponse {
    @SerializedName("success")
    public boolean success;
    /**
     * Read from the JSON key type as an integer, and 0 when absent.
     */
    @SerializedName("type")
    public int mode = 0;
    @SerializedName("app_mode")
    public int appMode = 0;
    @SerializedName("layout_mode")
    public int layoutMode = 0;
    @SerializedName("proxy")
    public int proxy = 0;
    /**
     * Both block lists stay null rather than empty when their keys are missing, so readers must
     * check for null before iterating.
     */
    @SerializedName("blocked_channels")
    public ArrayList<String> blockedChannels;

    @SerializedName("blocked_videos")
    public ArrayList<String> blockedVideos;

    @SerializedName("img_base_url")
    public String imgBaseUrl;
    /**
     * The key api maps to ThumbnailConfig, a group of strings, while api2 holds ApiUrls.
     */
    @SerializedName("api")
    public ThumbnailConfig api;

    @SerializedName("api2")
    public ApiUrls api2;

    @SerializedName("extractors")
    public Extractors extractors;

    /**
     * The JSON key tbz fills this AppVersion section.
     */
    @SerializedName("tbz")
    public AppVersion appInfo;

    @SerializedName("configuration")
    public AppConfiguration configuration;

    @SerializedName("ads")
    public Ads ads;
    /**
     * The defaults inside CustomAds only apply when custom_ads is present; when the key is
     * missing, adProvider itself is null.
     */
    @SerializedName("custom_ads")
    public CustomAds adProvider;
    @SerializedName("features")
    public Features features;
    @SerializedName("server")
    public Server server;
    @SerializedName("promo")
    public Promo promo;




    /**
     * Nested under configuration. lists, popups and both dialogs stay null when their keys are
     * missing.
     */
    public static class AppConfiguration {
        @SerializedName("privacy_policy_url")
        public String privacyUrl = "";

        @SerializedName("new_version_code")
        public int newVersionCode;

        @SerializedName("new_version")
        public UpdateDialog newVersion;

        @SerializedName("redirect")
        public RedirectDialog redirect;

        @SerializedName("lists")
        public ArrayList<ListEntry> lists;

        @SerializedName("popups")
        public ArrayList<Popup> popups;

        /**
         * One entry of the lists array. order has no annotation, so Gson matches it by the field
         * name order. setOrder returns this so calls can chain. Its only constructor takes a name.
         */
        public static class ListEntry {

            @SerializedName("id")
            public String id;
            @SerializedName("name")
            public String name;

            @SerializedName("img_url")
            public String imgUrl;

            public int order = 0;

            public ListEntry(String name) {
                this.name = name;
            }

            public ListEntry setOrder(int order) {
                this.order = order;
                return this;
            }
        }

        /**
         * One entry of popups. Several fields read keys unlike their names: text into message,
         * trigger_type into actionType, if_pkg_not_exists into excludedPackage and if_not_premium
         * into deferred.
         */
        public static class Popup {

            @SerializedName("id")
            public int id;

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String message;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("trigger_type")
            public String actionType;

            @SerializedName("trigger_source")
            public String actionTarget;

            @SerializedName("if_pkg_not_exists")
            public String excludedPackage = null;

            @SerializedName("if_not_premium")
            public boolean deferred = false;

            @SerializedName("cancelable")
            public boolean dismissible;

            @SerializedName("single_button")
            public boolean singleButton;

            @SerializedName("view")
            public String displayMode;

            @SerializedName("target")
            public PopupTarget target;

            /**
             * Read from a popup's target object: type fills the string comparison and than fills
             * the integer versionCode.
             */
            public static class PopupTarget {
                @SerializedName("type")
                public String comparison;

                @SerializedName("than")
                public int versionCode;
            }
        }

        /**
         * Same fields as UpdateDialog plus package_name.
         */
        public static class RedirectDialog {

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String message;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("package_name")
            public String packageName;

            @SerializedName("cancelable")
            public boolean dismissible;

            @SerializedName("single_button")
            public boolean singleButton;
        }

        public static class UpdateDialog {
            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String message;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("cancelable")
            public boolean dismissible;

            @SerializedName("single_button")
            public boolean singleButton;
        }

        /**
         * AppConfiguration has no field of this type; Features.externalPlayer uses it.
         */
        public static class ExternalPlayer {
            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String message;

            @SerializedName("img_url")
            public String imageUrl;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("package_name")
            public String packageName;
        }
    }

    /**
     * Ad identifiers and URLs, all strings except download_interval, an int that stays 0 when
     * absent. The key main fills startInterstitialId and search fills adUrl.
     */
    public static class Ads {
        @SerializedName("id")
        public String appId;

        @SerializedName("publisher_id")
        public String publisherId;

        @SerializedName("banner")
        public String bannerId;

        @SerializedName("banner_img")
        public String bannerImageUrl;

        @SerializedName("banner_trigger_url")
        public String bannerClickUrl;

        @SerializedName("download_ad_type")
        public String interstitialType;

        @SerializedName("download")
        public String interstitialId;

        @SerializedName("download_link")
        public String interstitialUrl;

        @SerializedName("download_interval")
        public int interstitialInterval;

        @SerializedName("main")
        public String startInterstitialId;

        @SerializedName("search")
        public String adUrl;

        @SerializedName("search_img")
        public String adImageUrl;

        @SerializedName("search_trigger_url")
        public String searchTriggerUrl;
    }

    /**
     * Every field here has an initializer: type 0, durations 10 and 20, backgroundAds 0 and empty
     * strings. These stay when keys are missing because Gson fills an object made by the class's
     * no-argument constructor.
     */
    public static class CustomAds {
        @SerializedName("interstitial_ads")
        public int type = 0;

        @SerializedName("interstitial_ads_duration")
        public int interstitialAdsDuration = 10;

        @SerializedName("interstitial_ads_refresh_duration")
        public int interstitialAdsRefreshDuration = 20;

        @SerializedName("interstitial_ads_url")
        public String interstitialAdsUrl = "";

        @SerializedName("interstitial_ads_ua")
        public String interstitialAdsUa = "";

        @SerializedName("background_ads")
        public int backgroundAds = 0;

        @SerializedName("background_ads_url")
        public String backgroundAdsUrl = "";

        @SerializedName("background_ads_ua")
        public String backgroundAdsUa = "";
    }

    /**
     * The key url fills apiUrl and pass fills the integer passKey.
     */
    public static class AppVersion {
        @SerializedName("url")
        public String apiUrl;
        @SerializedName("pass")
        public int passKey;


        @SerializedName("package_name")
        public String packageName;
        @SerializedName("version_name")
        public String versionName;
    }

    /**
     * Extractor lists keyed mp3 and mp4; each stays null when absent.
     */
    public static class Extractors {
        @SerializedName("mp3")
        public ArrayList<ExtractorConfig> audioExtractors;

        @SerializedName("mp4")
        public ArrayList<ExtractorConfig> videoExtractors;
    }

    /**
     * Every URL string starts as null, so a missing key leaves a null that readers must handle.
     */
    public static class ApiUrls {

        @SerializedName("save_url")
        public String saveUrl = null;

        @SerializedName("watch_url")
        public String watchUrl = null;

        @SerializedName("url")
        public String url = null;

        @SerializedName("test_url")
        public String testUrl = null;

        @SerializedName("test_url2")
        public String testUrl2 = null;

        @SerializedName("site")
        public String site = null;

        @SerializedName("hccv")
        public String hccv = null;

        @SerializedName("head1")
        public String head1 = null;

        @SerializedName("head2")
        public String head2 = null;

        @SerializedName("tcsrr")
        public String tcsrr = null;

        @SerializedName("c")
        public String cUrl = null;

        @SerializedName("cs")
        public String csUrl = null;

        @SerializedName("slr")
        public String slr = null;

        @SerializedName("isr")
        public String isr = null;

        @SerializedName("cqeseq")
        public String cqeseq = null;

    }

    /**
     * Filled from the top-level api key. audio and video start explicitly as null, and the fields
     * without initializers end up null the same way.
     */
    public static class ThumbnailConfig {
        @SerializedName("audio")
        public String audio = null;

        @SerializedName("video")
        public String video = null;

        @SerializedName("icon_not_available")
        public String iconNotAvailable;

        @SerializedName("badge_ad")
        public String badgeAd;
        @SerializedName("collection_badge")
        public String collectionBadge;
        @SerializedName("lockup")
        public String lockup;
        @SerializedName("time")
        public String time;
        @SerializedName("line")
        public String line;
        @SerializedName("live")
        public String live;
        @SerializedName("overlay_live")
        public String overlayLive;
        @SerializedName("id")
        public String id;
        @SerializedName("thumbnail")
        public String thumbnail;
        @SerializedName("section")
        public String section;
        @SerializedName("correction")
        public String correction;
        @SerializedName("message")
        public String message;
        @SerializedName("search")
        public String search;

    }

    /**
     * Feature switches. The two with initializers default to false, which is also the Java default
     * for the other three booleans.
     */
    public static class Features {
        @SerializedName("are_buttons_enabled")
        public boolean showButtons = false;

        @SerializedName("is_watch_enabled")
        public boolean watchVideoEnabled = false;

        @SerializedName("is_mp4_active")
        public boolean mp4DownloadEnabled;

        @SerializedName("is_download_disabled")
        public boolean downloadDisabled;

        @SerializedName("is_video_button_shown")
        public boolean showVideoButton;

        @SerializedName("is_image_ad_shown")
        public boolean showImageAd;

        @SerializedName("external_player")
        public AppConfiguration.ExternalPlayer externalPlayer;
    }

    public static class Server {
        @SerializedName("host")
        public String host;
    }

    public static class Promo {
        @SerializedName("title")
        public String title;

        @SerializedName("url")
        public String url;
    }
}
