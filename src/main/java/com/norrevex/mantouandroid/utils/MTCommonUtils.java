/*
 * Static helpers for text length, cleanup and colouring, relative and formatted times, soft
 * keyboard control, status bar padding, storage paths, writing and deleting files, and random
 * strings. The two shared colour spans are built when the class loads, so the first use of any
 * member here needs the application's resources to be available. Besides them, the static state is
 * a SecureRandom and a compiled digit pattern.
 */
package com.norrevex.mantouandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.activity.MTLocalWebActivity;
import com.norrevex.mantouandroid.config.MTConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public final class MTCommonUtils {

    private static final String TAG = MTCommonUtils.class.getSimpleName();

    /**
     * 评论中名字之后的文字变灰 (多个 Spannable 共用); 颜色取自 MTApplication.onCreate 中保存的资源
     */
    public static final ForegroundColorSpan sColorSpanGray =
            new ForegroundColorSpan(MTApplication.getMtResources().getColor(R.color.color9));
    /**
     * 主色, 用于"点击查看详情"等后缀
     */
    public static final ForegroundColorSpan sColorSpanMain =
            new ForegroundColorSpan(MTApplication.getMtResources().getColor(R.color.main_txt_color));

    /**
     * SecureRandom backs getRandomString, which also produces codes made only of digits.
     */
    private static final Random RANDOM = new SecureRandom();
    /**
     * Matches each longest run of digits; getSpannable uses it.
     */
    private static final Pattern PATTERN_NUMBER = Pattern.compile("\\d+");

    private MTCommonUtils() {
    }

    /**
     * 字数统计: 中文及其他非 ASCII 字符算 2 个, 其余算 1 个
     */
    public static int getWordCount(String s) {
        if (s == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each UTF-16 char above 0x7f counts 2, so "ab中" counts 4, and an emoji stored as a
            // surrogate pair also counts 4.
            count += s.charAt(i) > 0x7f ? 2 : 1;
        }
        return count;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputState(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies this window's token, so the keyboard
        // can be hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 为当前获得焦点的控件显示软键盘
     */
    public static void showInputState(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // With no focused view to target, the keyboard is toggled for the window instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * 获取状态栏高度: 状态栏透明时 (API >= 19), 顶部留出状态栏的高度
     */
    public static void setTopViewPadding(View view) {
        if (view == null || Build.VERSION.SDK_INT < MTConsts.VERSION_SDK_KIT) {
            return;
        }
        Context context = view.getContext();
        // A view's context may wrap the Activity, so wrappers are unwound until an Activity or a
        // context that is not a wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // When no Activity is found, the padding is still added.
        if (context instanceof Activity) {
            int flags = ((Activity) context).getWindow().getAttributes().flags;
            if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
                return;// 状态栏不透明, 不需要留白
            }
        }
        // Adds to the current top padding, so calling this twice on one view adds the height
        // twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + MTApplication.getStatusBarHeight(),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * 去掉 html 标签和转义符, 返回纯文本 (不会返回 null)
     *
     * @param keepLines true: 保留换行 (br, p, div); false: 合并为一行
     */
    public static String clearHtml(String html, boolean keepLines) {
        if (html == null) {
            return "";
        }
        // Script and style blocks are removed first, together with their contents; the flags make
        // the match case-insensitive and let . cross newlines.
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
        if (keepLines) {
            // Must run before all tags are stripped, or the line breaks would be lost with the
            // tags.
            text = text.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n");
        }
        text = text.replaceAll("<[^>]*>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'");
        // Decimal character references become their characters; values too large to parse or
        // outside Unicode are dropped.
        Matcher m = Pattern.compile("&#(\\d+);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int code;
            try {
                code = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                code = -1;
            }
            String rep = Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : "";
            // quoteReplacement stops a $ or backslash in the produced text from being read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        // &amp; is decoded last, so text such as "&amp;lt;" ends as "&lt;" and is not decoded a
        // second time to "<".
        text = sb.toString().replace("&amp;", "&");
        if (keepLines) {
            // When lines are kept, spaces and tabs before a newline are removed and runs of three
            // or more newlines become one blank line; otherwise every whitespace run, newlines
            // included, becomes a single space.
            text = text.replaceAll("[ \\t\\x0B\\f\\r]+\\n", "\n").replaceAll("\\n{3,}", "\n\n");
        } else {
            text = text.replaceAll("\\s+", " ");
        }
        return text.trim();
    }

    /**
     * 相对时间: 刚刚, N分钟前, N小时前, N天前, N月前, N年前
     */
    public static String getMeaningfulTime(long ms) {
        // Elapsed whole seconds; each bucket below uses integer division, so the number shown is
        // truncated.
        long seconds = (System.currentTimeMillis() - ms) / 1000;
        if (seconds < MTConsts.ONE_MINUTE) {
            return MTConsts.TIME_MEAN_JUST_NOW;
        }
        if (seconds < MTConsts.ONE_HOUR_SECONDS) {
            return seconds / MTConsts.ONE_MINUTE + MTConsts.TIME_MEAN_MINUTE_BEFORE;
        }
        if (seconds < MTConsts.ONE_DAY_SECONDS) {
            return seconds / MTConsts.ONE_HOUR_SECONDS + MTConsts.TIME_MEAN_HOUR_BEFORE;
        }
        long days = seconds / MTConsts.ONE_DAY_SECONDS;
        // The month length is derived from the two year constants, not stored directly.
        int daysOfMonth = MTConsts.DAYS_COUNT_ONE_YEAR / MTConsts.ONE_YEAR;// 30
        if (days < daysOfMonth) {
            return days + MTConsts.TIME_MEAN_DAY_BEFORE;
        }
        if (days < MTConsts.DAYS_COUNT_ONE_YEAR) {
            return days / daysOfMonth + MTConsts.TIME_MEAN_MONTH_BEFORE;
        }
        return days / MTConsts.DAYS_COUNT_ONE_YEAR + MTConsts.TIME_MEAN_YEAR_BEFORE;
    }

    /**
     * 昵称 + 公司 + 职位, 空值略去
     */
    public static String getNamePlusJob(String nickname, String company, String jobtitle) {
        // Example: nickname "A", company "C" and title "T" give "A  C   T", two spaces after the
        // name and three between company and title; blank or null parts are dropped with their
        // separator, and all blank gives "".
        StringBuilder sb = new StringBuilder(nickname == null ? "" : nickname.trim());
        String job = join(company, jobtitle);
        if (job.length() > 0) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(job);
        }
        return sb.toString();
    }

    private static String join(String company, String jobtitle) {
        String c = company == null ? "" : company.trim();
        String j = jobtitle == null ? "" : jobtitle.trim();
        if (c.length() > 0 && j.length() > 0) {
            return c + "   " + j;
        }
        return c + j;
    }

    public static String ConvertLongDateToString(long ms, String pattern) {
        // A new formatter is made for each call, in the default locale and time zone, so callers
        // never share a formatter instance.
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /**
     * SD卡下应用目录 <外部存储>/_ManTou/subDir, 目录不存在时创建;
     * 外部存储未挂载时 (Robolectric 即是如此) 放在应用自己的外部目录下. 创建失败时返回 null
     */
    public static String getAbsPath(String subDir) {
        // When external storage is not mounted, the app's own external files directory is used as
        // the base.
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory()
                : MTApplication.getMtContext().getExternalFilesDir(null);
        File dir = new File(base, MTConsts.DIR_ROOT + File.separator + subDir);
        // Succeeds for a directory that exists or is created now; a plain file at that path or a
        // failed mkdirs gives null.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * 把图片以 JPEG 格式保存到文件
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String absFile) {
        if (bitmap == null || absFile == null) {
            return false;
        }
        File file = new File(absFile);
        File parent = file.getParentFile();
        // Missing parent directories are created; if that fails, opening the stream throws and
        // false is returned.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 100 of 100; the return value is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            MTLog.error(TAG, "saveBitmap2file failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 随机字符串
     *
     * @param onlyDigit true: 只含数字 (验证码)
     */
    public static String getRandomString(int len, boolean onlyDigit) {
        String chars = onlyDigit ? "0123456789"
                : "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // len is also the builder's initial capacity, so it must not be negative; a len of 0 gives
        // "".
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Each character is drawn uniformly from the 10 digits or from the 62 letters and
            // digits.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 用内置浏览器打开网页
     */
    public static void openInnerWeb(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, MTLocalWebActivity.class);
        // MTLocalWebActivity reads these extras under its WEB_URL and WEB_TITLE keys.
        intent.putExtra(MTLocalWebActivity.WEB_URL, url);
        intent.putExtra(MTLocalWebActivity.WEB_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * 递归删除目录下的所有内容 (目录本身由调用者删除)
     */
    public static void deleteFile(File file) {
        // A null or a plain file is ignored; only the contents of a directory are removed.
        if (file == null || !file.isDirectory()) {
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Each child is emptied before its own delete because File.delete fails on a directory
            // that is not empty; failed deletes are ignored.
            deleteFile(child);
            child.delete();
        }
    }

    /**
     * 文字中的数字用主色显示, 如 "获得12个赞"
     */
    public static CharSequence getSpannable(String text) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        // Only the colour comes from sColorSpanMain; each match gets a new span because setting
        // the same span object again on the text moves it rather than adding it. Example: "a1b23"
        // colours "1" and "23".
        int color = sColorSpanMain.getForegroundColor();
        Matcher m = PATTERN_NUMBER.matcher(text);
        while (m.find()) {
            span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
