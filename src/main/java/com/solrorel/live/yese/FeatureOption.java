/*
 * Holds build-wide constants: boolean switches, a log tag, paths and identifiers. DEBUG_SWITCH
 * follows BuildConfig.DEBUG, so it is false in this release build. The other switches are fixed
 * literals and change only when this class is edited.
 */
package com.solrorel.live.yese;

/**
 * 指明一些宏，例如分支控制
 * */
public class FeatureOption {

    // ------------------------------------------
    // - 日志相关

    /** 日志输出TAG*/
    public static final String LOG_TAG = "WeiShow";
    /** 是否能输出调试模式下的日志信息<br> 若没有设置，则使用 BuildConfig.DEBUG*/
    public static final boolean DEBUG_SWITCH = BuildConfig.DEBUG;
    /** 是否显示日志信息，是的，则输出日志，不是，则不输出日志*/
    public static final boolean LOG_SWITCH = true;



    // ------------------------------------------
    // - 功能相关

    /** 是否释放版本<br>
     *  true,
     *     是:不能使用小测版*/
    public static final boolean RELEASE_SWITCH = true;

    /**
     * Each switch is a static final boolean, so code guarded by an if on it is decided at compile
     * time. Of the switches from here down to BANNER_CLICK_SWITCH, that last one alone is true.
     */
    public static final boolean CHARGE_DEBUG_SWITCH = false;

    public static final boolean UPDATE_TEST_SWITCH = false;
    public static final boolean SERVERURL_TEST_SWITCH = false;
    public static final boolean PULL_DATA_FILES_SWITCH = false;

    public static final boolean ROSE_TEST_SWITCH = false;

    public static final boolean IM_DEBUG_SWITCH = false;

    public static final boolean NEW_IM_SWITCH = false;

    public static final boolean BANNER_CLICK_SWITCH = true;

    public static final String WEIXIN_PUBLIC_NAME = "sample_public";



    // ------------------------------------------
    // - 数据相关

    /** 礼物版本<br>
     * 取值：
     *  2, 表示新版本的礼物*/
    public static final int GIFT_VERSION = 2;

    /**
     * 图片缓存的路径
     */
    public static final String URL_IMAGE_CACHE_DIR = "VShow/ImageCache";

    /**
     * 监控所有Url请求流程的TAG
     */
    public static final Object PICASSO_TAG = new Object();


    /**
     * 评论敏感词-KWSeeker分类
     * */
    public static final String KW_SEEKER_WORDTYPE = "comment-sensitive-word";


    /**
     * The share URL ends with a question mark, so callers append query parameters directly.
     */
    public static final String SHARE_APP_URL = "http://www.share-host.example/video_list/list.html?";
}
