package com.bridevex.ringtones.api.response;

import com.google.gson.annotations.SerializedName;
import com.bridevex.ringtones.model.ExtractorConfig;

import java.util.ArrayList;

public class ConfigResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("type")
    public int type = 0;
    @SerializedName("proxy")
    public int proxy = 0;
    @SerializedName("blocked_channels")
    public ArrayList<String> blockedChannels;

    @SerializedName("blocked_videos")
    public ArrayList<String> blockedVideos;

    @SerializedName("img_base_url")
    public String imgBaseUrl;
    @SerializedName("api")
    public ThumbnailConfig api;

    @SerializedName("api2")
    public ApiUrls api2;

    @SerializedName("extractors")
    public Extractors extractors;

    @SerializedName("tbz")
    public AppVersion tbzConfig;

    @SerializedName("configuration")
    public AppConfiguration configuration;

    @SerializedName("ads")
    public Ads ads;
    @SerializedName("custom_ads")
    public CustomAds customAds;




    public static class AppConfiguration {
        @SerializedName("privacy_policy_url")
        public String privacyPolicyUrl = "";

        @SerializedName("are_buttons_enabled")
        public boolean buttonsEnabled = false;

        @SerializedName("is_watch_enabled")
        public boolean watchEnabled = false;

        @SerializedName("new_version_code")
        public int newVersionCode;

        @SerializedName("is_mp4_active")
        public boolean mp4Active;

        @SerializedName("new_version")
        public UpdateDialog newVersion;

        @SerializedName("external_player")
        public ExternalPlayer externalPlayer;

        @SerializedName("redirect")
        public RedirectDialog redirect;

        @SerializedName("lists")
        public ArrayList<ListEntry> lists;

        @SerializedName("popups")
        public ArrayList<Popup> popups;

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

        public static class Popup {

            @SerializedName("id")
            public int id;

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String btnPositive;

            @SerializedName("btn_negative")
            public String btnNegative;

            @SerializedName("trigger_type")
            public String triggerType;

            @SerializedName("trigger_source")
            public String triggerSource;

            @SerializedName("if_pkg_not_exists")
            public String ifPkgNotExists = null;

            @SerializedName("if_not_premium")
            public boolean ifNotPremium = false;

            @SerializedName("cancelable")
            public boolean cancelable;

            @SerializedName("view")
            public String view;

            @SerializedName("target")
            public PopupTarget target;

            public static class PopupTarget {
                @SerializedName("type")
                public String type;

                @SerializedName("than")
                public int than;
            }
        }

        public static class RedirectDialog {

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String btnPositive;

            @SerializedName("btn_negative")
            public String btnNegative;

            @SerializedName("package_name")
            public String packageName;

            @SerializedName("cancelable")
            public boolean cancelable;
        }

        public static class UpdateDialog {
            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String btnPositive;

            @SerializedName("btn_negative")
            public String btnNegative;

            @SerializedName("cancelable")
            public boolean cancelable;
        }

        public static class ExternalPlayer {
            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("btn_positive")
            public String btnPositive;

            @SerializedName("btn_negative")
            public String btnNegative;

            @SerializedName("package_name")
            public String packageName;
        }
    }

    public static class Ads {
        @SerializedName("id")
        public String id;

        @SerializedName("publisher_id")
        public String publisherId;

        @SerializedName("banner")
        public String banner;

        @SerializedName("banner_img")
        public String bannerImg;

        @SerializedName("banner_trigger_url")
        public String bannerTriggerUrl;

        @SerializedName("download_ad_type")
        public String downloadAdType;

        @SerializedName("download")
        public String download;

        @SerializedName("download_link")
        public String downloadLink;

        @SerializedName("download_interval")
        public int downloadInterval;

        @SerializedName("main")
        public String main;

        @SerializedName("search")
        public String search;

        @SerializedName("search_img")
        public String searchImg;

        @SerializedName("search_trigger_url")
        public String searchTriggerUrl;
    }

    public static class CustomAds {
        @SerializedName("interstitial_ads")
        public int interstitialAds = 0;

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

    public static class AppVersion {
        @SerializedName("url")
        public String url;
        @SerializedName("pass")
        public int pass;


        @SerializedName("package_name")
        public String packageName;
        @SerializedName("version_name")
        public String versionName;
    }

    public static class Extractors {
        @SerializedName("mp3")
        public ArrayList<ExtractorConfig> mp3;

        @SerializedName("mp4")
        public ArrayList<ExtractorConfig> mp4;
    }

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

}
