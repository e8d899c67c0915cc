/*
 * Holds the app's shared constants: debug switches, storage directory names, string keys,
 * broadcast actions, SimpleDateFormat patterns, relative-time suffixes, time values, analytics
 * event names and image codes. Every field is static final except TEST_TIMES, a mutable static
 * counter that starts at 0 and is shared by all code that touches it. DIR_CACHE_IMAGE joins
 * "Cache", File.separator and "Images", giving Cache/Images on Android, where the separator is
 * "/". MIN_SPACE of 300000 milliseconds is 5 minutes. SET_UPLOAD_IMG_SIZE evaluates to 1024 * 400
 * = 409600.
 */
package com.norrevex.mantouandroid.config;

import java.io.File;

/**
 * 相关的常量
 */
public final class MTConsts {

    /**
     * Only a line feed, with no carriage return, so joined text uses Unix line endings.
     */
    public static final String BR_NEW_LINE = "\n";

    /**
     * 是否为debug版本_true:调试_false:发布版本
     */
    public static final boolean DEBUG = false;

    /**
     * 本机DEBUG
     */
    public static final boolean DEBUG_MYSELF = false;

    /**
     * 调试模式点击次数
     */
    public static int TEST_TIMES = 0;


    /**
     * 编码集
     */
    public static final String ENCODING_UTF8 = "UTF-8";
    /**
     * HTML文本Mimetype
     */
    public static final String MIMETYPE_HTML = "text/html; charset=UTF-8";

    /**
     * ZIP日志名称
     */
    public static final String NAME_LOG_ZIP = "馒头app.zip";
    /**
     * 应用在SD卡的根目录
     */
    public static final String DIR_ROOT = "_ManTou";
    /**
     * SD卡下的缓存目录
     */
    public static final String DIR_CACHE = "Cache";
    /**
     * SD卡下的日志目录
     */
    public static final String DIR_LOG = "Log";
    /**
     * SD卡下的图片目录
     */
    public static final String DIR_IMAGE = "Images";
    /**
     * SD卡下的临时目录
     */
    public static final String DIR_TEMP = "Temp";
    /**
     * SD卡下的下载目录
     */
    public static final String DIR_DOWNLOAD = "Download";
    /**
     * SD卡下的相片缓存目录
     */
    public static final String DIR_CACHE_IMAGE = DIR_CACHE + File.separator + DIR_IMAGE;

    /**
     * Prefix for temporary image names. It contains the same "_" as MRK_SPLIT, so splitting a name
     * that starts with it on MRK_SPLIT yields "temp" and "img" as extra leading pieces.
     */
    public static final String TAG_CACHE_IMG = "temp_img_";

    /**
     * 图片上传显示的URL分隔值
     */
    public static final String MRK_SPLIT = "_";

    /**
     * 默认的sdk版本
     */
    public static final int VERSION_SDK_KIT_LOWER = 18;
    /**
     * The lower value 18 and the upper value 20 sit one step on either side of VERSION_SDK_KIT,
     * which is 19.
     */
    public static final int VERSION_SDK_KIT_UPPER = 20;
    /**
     * 当前sdk版本
     */
    public static final int VERSION_SDK_KIT = 19;
    public static final int VERSION_SDK16 = 16;
    /**
     * Repeats the value of VERSION_SDK_KIT; changing one does not change the other.
     */
    public static final int VERSION_SDK19 = 19;

    /**
     * 状态_网络异常
     */
    public static final int CODE_ERROR = -1;
    /**
     * 其他展示账号登录状态码
     */
    public static final String CODE_LOGIN_STATE = "CODE_LOGIN_STATE";
    /**
     * 选中账号的登录状态码
     */
    public static final String CODE_RESULT = "CODE_RESULT";
    /**
     * 账号的登录状态码
     */
    public static final String CODE_RESULT_SECOND = "CODE_RESULT_SECOND";

    /**
     * 跳转到相应的界面
     */
    public static final String CODE_OPEN_WHICH = "CODE_OPEN_WHICH";

    /**
     * 文章ID
     */
    public static final String CODE_SUBJECT_ID = "SUBJECT_ID";

    /**
     * All key strings in this class are distinct from one another, which any lookup by key relies
     * on; a new key must keep that true.
     */
    public static final String CODE_RESULT_THIRD= "CODE_RESULT_THIRD";
    public static final String CODE_RESULT_FOURTH = "CODE_RESULT_FOURTH";
    public static final String CODE_ID_COMMUNITY = "CODE_ID_COMMUNITY";
    public static final String CODE_COMMUNITY = "CODE_COMMUNITY";

    /**
     * Keys for a unit's name, logo URL and summary. Their texts differ from every CODE_ value
     * above.
     */
    public static final String CODE_UNIT_NAME="UNIT_NAME";
    public static final String CODE_UNIT_LOGO_URL="UNIT_LOGO_URL";
    public static final String CODE_UNIT_SUMMARY="UNIT_SUMMARY";

    /**
     * 每次检测定位的最小时间间隔（单位：毫秒）
     */
    public static final long MIN_SPACE = 300000;

    /**
     * 不同程序成功请求的广播标识
     */

    public static final String ACTION_LOGIN_STATE = "com.norrevex.mantouandroid.ACTION_LOGIN_STATE";
    /**
     * Every action string carries the full package-name prefix, as ACTION_LOGIN_STATE does, so a
     * receiver must register the exact full text.
     */
    public static final String ACTION_LIKE_COUNT = "com.norrevex.mantouandroid.ACTION_LIKE_COUNT";
    public static final String ACTION_REPLY_COUNT = "com.norrevex.mantouandroid.ACTION_REPLY_COUNT";

    /**
     * Each community or subject change has its own action, so a receiver can listen for one kind
     * without getting the others.
     */
    public static final String ACTION_COMMUNITY_JOIN_QUIT = "com.norrevex.mantouandroid.ACTION_COMMUNITY_JOIN_QUIT";
    public static final String ACTION_COMMUNITY_MODIFY = "com.norrevex.mantouandroid.ACTION_COMMUNITY_MODIFY";
    public static final String ACTION_SUBJECT_CREATE = "com.norrevex.mantouandroid.ACTION_SUBJECT_CREATE";
    public static final String ACTION_SUBJECT_MODIFY = "com.norrevex.mantouandroid.ACTION_SUBJECT_MODIFY";
    public static final String ACTION_SUBJECT_DELETE = "com.norrevex.mantouandroid.ACTION_SUBJECT_DELETE";

    // 日期格式 "yyyyMMdd_HHmmss"
    public static final String DATE_FORMAT_YMDHMS_SIMPLE = "yyyyMMdd_HHmmss";
    // 日期格式 "yyyy-MM-dd HH:mm:ss"
    public static final String DATE_FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
    // 日期格式 "yyyy-MM-dd"
    public static final String DATE_FORMAT_YMD = "yyyy-MM-dd";
    // 日期格式 "MM-dd"
    public static final String DATE_FORMAT_MD = "MM-dd";
    // 日期格式 "yyyyMM"
    public static final String DATE_FORMAT_YM = "yyyyMM";
    // 日期格式 "yyyy.MM.dd"
    public static final String DATE_FORMAT_YMD_POINT = "yyyy.MM.dd";
    // 日期格式 "MM.dd"
    public static final String DATE_FORMAT_MD_POINT = "MM.dd";
    // 时间格式 "HH:mm"
    public static final String DATE_FORMAT_HM = "HH:mm";
    // 时间格式 "HH"
    public static final String DATE_FORMAT_H="HH";
    // 日期格式 "yy-MM-dd HH:mm"
    public static final String DATE_FORMAT_YMDHM = "yy-MM-dd HH:mm";

    /**
     * Chinese relative-time suffixes running from years down to minutes. A count placed before one
     * forms the phrase, for example 3 followed by TIME_MEAN_DAY_BEFORE reads as three days ago.
     */
    public static final String TIME_MEAN_YEAR_BEFORE = "年前";
    public static final String TIME_MEAN_MONTH_BEFORE = "月前";
    public static final String TIME_MEAN_DAY_BEFORE = "天前";
    public static final String TIME_MEAN_HOUR_BEFORE = "小时前";
    public static final String TIME_MEAN_MINUTE_BEFORE = "分钟前";
    /**
     * A complete phrase meaning just now, which takes no count in front.
     */
    public static final String TIME_MEAN_JUST_NOW = "刚刚";

    /**
     * Divided by TIME_INTERVAL_PHONE_CODE of 1000, this gives 60 steps of one interval each.
     */
    public static final int TIME_RESEND_PHONE_CODE = 60000;
    public static final int TIME_INTERVAL_PHONE_CODE = 1000;

    /**
     * Both year lengths are 365. TOTAL_DAYS is a separate 280 and is not derived from them.
     */
    public static final int DAYS_COUNT_ONE_YEAR = 365;
    public static final int DAYS_COUNT_ONE_YEAR_CURVE = 365;
    public static final int TOTAL_DAYS = 280;

    /**
     * Counts of units: 12 months in a year and 7 days in a week.
     */
    public static final int ONE_YEAR = 12;
    public static final int ONE_WEEK = 7;
    /**
     * The same 86400 as ONE_DAY_SECONDS, which is 24 × 3600.
     */
    public static final int ONE_DAY = 86400;
    /**
     * Both this and ONE_MINUTE are 60, taken as minutes per hour and seconds per minute.
     */
    public static final int ONE_HOURS = 60;
    public static final int ONE_MINUTE = 60;
    public static final int ONE_DAY_SECONDS = 86400;
    /**
     * 3600 is 60 × 60. The two long values below are computed in int before widening:
     * ONE_DAY_MILLIS is 24 × 60 × 60 × 1000 = 86,400,000, and SET_TIME_DIFFER_UPDATE is 60 × 24 ×
     * 3 × 30 × 1000 = 129,600,000. Both stay below the int maximum of 2,147,483,647, so neither
     * overflows.
     */
    public static final int ONE_HOUR_SECONDS = 3600;

    // 毫秒数 24*60*60*1000
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    // 相差计算
    public static final long SET_TIME_DIFFER_UPDATE = 60 * 24 * 3 * 30 * 1000;

    //团队运营事件统计
    public static final String EVENT_HOME_SUBJECT = "home_subject";
    /**
     * EVENT_TABBAR_5 equals EVENT_TABBAR_PART plus "5", so a name built from that prefix and index
     * 5 matches this constant.
     */
    public static final String EVENT_HOME_COMMUNITY = "home_community";
    public static final String EVENT_HOME_PROFILE = "home_profile";
    public static final String EVENT_TABBAR_5 = "tabbar_5";

    //个人信息
    public static final String EVENT_MESSAGE_LIKE = "message_like";
    /**
     * Event names for the message and profile screens. Analytics groups by the exact string, so
     * renaming one starts a new series.
     */
    public static final String EVENT_MESSAGE_COMMENT = "message_comment";
    public static final String EVENT_PROFILE_DRAFT = "profile_draft";
    public static final String EVENT_PROFILE_EDIT = "profile_edit";
    public static final String EVENT_PROFILE_SETTING = "profile_setting";

    //分享
    public static final String EVENT_SHARE_SUBJECT = "share_subject";

    //文章
    public static final String EVENT_SUBJECT_PROFILE = "subject_profile";
    /**
     * Subject event names are case-sensitive, including the mixed-case subject_locateComment, and
     * must match exactly.
     */
    public static final String EVENT_SUBJECT_SETTING = "subject_setting";
    public static final String EVENT_SUBJECT_COMM = "subject_comm";
    public static final String EVENT_SUBJECT_COMMENT = "subject_comment";
    public static final String EVENT_SUBJECT_LOCATECOMMENT = "subject_locateComment";
    public static final String EVENT_SUBJECT_LIKE = "subject_like";
    public static final String EVENT_SUBJECT_REPLY_COMMENT = "subject_reply_comment";
    public static final String EVENT_SUBJECT_REPLY_LIKE = "subject_reply_like";

    //社区
    public static final String EVENT_COMM_MYCOMM = "comm_myComm";
    /**
     * Community event names all share the comm_ prefix; the detail variants add a _detail suffix.
     */
    public static final String EVENT_COMM_FOUNDCOMM = "comm_foundComm";
    public static final String EVENT_COMM_MYCOMM_DETAIL = "comm_myComm_detail";
    public static final String EVENT_COMM_FOUNDCOMM_DETAIL = "comm_foundComm_detail";

    /**
     * Event names for actions on the community detail screen, all sharing the commDetail_ prefix.
     */
    public static final String EVENT_COMMDETAIL_SUBJECT = "commDetail_subject";
    public static final String EVENT_COMMDETAIL_POST = "commDetail_post";
    public static final String EVENT_COMMDETAIL_SHARE = "commDetail_share";
    public static final String EVENT_COMMDETAIL_MEMCHECK = "commDetail_memCheck";
    public static final String EVENT_COMMDETAIL_MEMMANAGER = "commDetail_memManager";
    public static final String EVENT_COMMDETAIL_JOIN = "commDetail_join";

    //首页banner
    public static final String EVENT_BANNER_PART = "banner";
    //tabbar
    public static final String EVENT_TABBAR_PART = "tabbar_";

    // type list start ...

    // 获取图片的标识
    public static final int IMAGEPLUSID = 0;
    /**
     * The image source codes run consecutively from IMAGEPLUSID at 0 through 4. The other image
     * codes, 101, 102 and 114, fall outside that range, so none overlap.
     */
    public static final int TAKEPHOTOGRAPHID = 1;
    public static final int ALBUMSID = 2;
    public static final int CANCELADDPHOTO = 3;
    public static final int TAKEPHOTOFLAG = 4;

    /**
     * Codes for opening the album or the camera, one apart at 101 and 102.
     */
    public static final int TYPE_OPEN_ALBUM = 101;
    public static final int TYPE_OPEN_CAMERA = 102;

    //精制上传原图大小
    public static final int SET_UPLOAD_IMG_SIZE = 1024 * 400;

    /**
     * A cap of 9 images, separate from IMAGE_MAX_COUNT below, which is 6.
     */
    public static final int COUNT_IMAGES_LIMIT = 9;


    // type list end ...

    public static final int IMAGE_MAX_COUNT = 6;

    //社区
    public static final int TYPE_SELECT_ONE_PHOTO = 114;
}
