/*
 * Edits a post as an ordered column of text and image blocks inside one scrolling LinearLayout,
 * where child order is document order. The insert methods add or split blocks around the focused
 * text block. A shared focus listener records which text block was focused last, and buildEditData
 * walks the children, turning text blocks into HTML through toHtml. The nested RichEditText
 * applies and queries inline and list formatting as spans on its own text, and toHtml later reads
 * those spans back.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norrevex.mantouandroid.net.MTNetImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图文混排编辑器：纵向排列的文字块（RichEditText）和图片块（本地路径或网络地址）。
 * 图片块后面总跟着一个文字块；第一个文字块为mFirstEdit，最后获得焦点的文字块为lastFocusEdit，
 * 格式按钮（粗体、斜体、下划线、删除线、列表、链接）作用于lastFocusEdit的选区。
 * buildEditData按顺序返回各块：文字块为带行内格式的HTML（换行保留为\n），图片块为路径。
 */
public class MTRichTextEditor extends ScrollView {

    /**
     * Fired from both dispatchTouchEvent and performClick.
     */
    public interface LayoutClickListener {
        void layoutClick();
    }

    /**
     * 一个块：inputStr（文字块的HTML）与imagePath（图片路径或http地址）只有一个非空
     */
    public static class EditData {
        /**
         * Filled from toHtml after trimming, while imagePath comes from the image block's tag.
         */
        public String inputStr;
        public String imagePath;
    }

    /** 第一个文字块 */
    public EditText mFirstEdit;
    /** 最后获得焦点的文字块 */
    public RichEditText lastFocusEdit;

    /**
     * The ScrollView's only child; every block is a direct child of it, and indexes into it are
     * used to place new blocks.
     */
    private final LinearLayout mAllLayout;
    private LayoutClickListener mLayoutClickListener;
    /**
     * Attached by createEdit to every text block, which is why the cast to RichEditText holds.
     */
    private final OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                lastFocusEdit = (RichEditText) v;
            }
        }
    };

    public MTRichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the block column stretch to the viewport height when the content is short.
        setFillViewport(true);
        mAllLayout = new LinearLayout(context);
        mAllLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(10);
        mAllLayout.setPadding(pad, pad, pad, pad);
        addView(mAllLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RichEditText first = createEdit("");
        first.setHint("请输入正文");
        mAllLayout.addView(first);
        mFirstEdit = first;
        // Both references start at the first block, so formatting and insertImage have a target
        // before anything has been focused.
        lastFocusEdit = first;
    }

    public void setLayoutClickListener(LayoutClickListener listener) {
        mLayoutClickListener = listener;
    }

    /**
     * 触摸编辑区域时通知调用者（显示格式工具栏）
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on each touch-down before children see the event, so taps on any block reach the
        // listener; the event is then dispatched normally.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mLayoutClickListener != null) {
            mLayoutClickListener.layoutClick();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        if (mLayoutClickListener != null) {
            mLayoutClickListener.layoutClick();
        }
        return super.performClick();
    }

    /**
     * 在末尾追加文字（HTML片段，如编辑已有话题时的&lt;p&gt;…&lt;/p&gt;）
     */
    public void insertText(String html) {
        if (TextUtils.isEmpty(html)) {
            return;
        }
        // The fromHtml result is trimmed of trailing whitespace and leading newlines, such as the
        // blank lines a closing paragraph tag leaves at the end.
        CharSequence text = trimNewlines(Html.fromHtml(html));
        View last = mAllLayout.getChildAt(mAllLayout.getChildCount() - 1);
        if (last instanceof RichEditText) {
            Editable editable = ((RichEditText) last).getText();
            // A separating newline is added only when the block already has text, so an empty
            // block does not start with a blank line.
            if (editable.length() > 0) {
                editable.append("\n");
            }
            editable.append(text);
        } else {
            // When the last child is not a text block, the text goes into a new block instead.
            mAllLayout.addView(createEdit(text));
        }
    }

    /**
     * 在末尾追加网络图片
     */
    public void insertImageByURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int count = mAllLayout.getChildCount();
        View last = mAllLayout.getChildAt(count - 1);
        // Reusing a trailing empty text block keeps every image followed by a text block without
        // adding a second empty one; the first block is excluded so an image never goes ahead of
        // it. For example, [first] becomes [first, image, new text], and a second URL then gives
        // [first, image, image2, text].
        if (last instanceof RichEditText && last != mFirstEdit && ((RichEditText) last).length() == 0) {
            // 末尾是空的文字块：图片放在它前面
            mAllLayout.addView(createImageBlock(url, true), count - 1);
        } else {
            mAllLayout.addView(createImageBlock(url, true));
            mAllLayout.addView(createEdit(""));
        }
    }

    /**
     * 在光标处插入本地图片，光标后的文字移到图片后面的新文字块；路径为空或文件不存在时忽略
     */
    public void insertImage(String localPath) {
        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
            return;
        }
        RichEditText edit = lastFocusEdit;
        // Falls back to the last text block when nothing was focused or the focused block is no
        // longer in the column.
        if (edit == null || edit.getParent() != mAllLayout) {
            edit = lastEdit();
        }
        int index = mAllLayout.indexOfChild(edit);
        Editable text = edit.getText();
        int length = text.length();
        int cursor = edit.getSelectionStart();
        // A missing selection (negative index) or an out-of-range cursor means insertion at the
        // end of the block.
        if (cursor < 0 || cursor > length) {
            cursor = length;
        }
        // The text after the cursor is copied with its spans before it is cut, so its formatting
        // moves into the following block. Example: "ab", a newline and "cd" with the cursor at 3
        // leaves "ab" here, because the trailing newline is dropped below, and carries "cd".
        SpannableStringBuilder after = new SpannableStringBuilder(text, cursor, length);
        text.delete(cursor, length);
        // 去掉分割处的换行
        if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
        if (after.length() > 0 && after.charAt(0) == '\n') {
            after.delete(0, 1);
        }

        mAllLayout.addView(createImageBlock(localPath, false), index + 1);
        View next = mAllLayout.getChildAt(index + 2);
        RichEditText nextEdit;
        // An existing following text block is reused only when there is nothing to carry;
        // otherwise a new block holding the carried text goes right after the image.
        if (after.length() == 0 && next instanceof RichEditText) {
            nextEdit = (RichEditText) next;
        } else {
            nextEdit = createEdit(after);
            mAllLayout.addView(nextEdit, index + 2);
        }
        // Set here as well as by the focus listener, so it points at nextEdit even if requestFocus
        // does not move focus.
        lastFocusEdit = nextEdit;
        nextEdit.requestFocus();
        nextEdit.setSelection(0);
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token of this view's window is used, so no particular block needs to be passed.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * 按顺序取出所有非空的文字块和图片块
     */
    public List<EditData> buildEditData() {
        List<EditData> list = new ArrayList<EditData>();
        int count = mAllLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mAllLayout.getChildAt(i);
            if (child instanceof RichEditText) {
                Editable text = ((RichEditText) child).getText();
                // Whitespace-only text blocks are dropped, so empty separators between images
                // produce no entries.
                if (text.toString().trim().length() > 0) {
                    EditData data = new EditData();
                    data.inputStr = toHtml(text).trim();
                    list.add(data);
                }
            } else if (child.getTag() instanceof String) {
                EditData data = new EditData();
                data.imagePath = (String) child.getTag();
                list.add(data);
            }
        }
        return list;
    }

    // ///////////////////
    // 块的创建
    // ///////////////////

    @SuppressWarnings("deprecation")
    private RichEditText createEdit(CharSequence text) {
        RichEditText edit = new RichEditText(getContext());
        edit.setBackgroundDrawable(null);
        edit.setGravity(Gravity.TOP | Gravity.LEFT);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edit.setPadding(0, dp(6), 0, dp(6));
        edit.setText(text);
        // Every new block gets the shared listener, which is how lastFocusEdit follows the user
        // across blocks.
        edit.setOnFocusChangeListener(mFocusListener);
        edit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /**
     * 图片块：tag为图片路径
     */
    private View createImageBlock(String path, boolean remote) {
        FrameLayout block = new FrameLayout(getContext());
        // The tag carries the path or URL that buildEditData reads back.
        block.setTag(path);
        block.setPadding(0, dp(5), 0, dp(5));
        block.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        block.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (remote) {
            MTNetImageLoader.getInstance().imageDownload(path, image);
        } else {
            // A local file that fails to decode leaves the image empty, but the block and its path
            // still appear in buildEditData.
            Bitmap bitmap = decodeScaled(path);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
        return block;
    }

    private RichEditText lastEdit() {
        // Scans from the end for the last text block; mFirstEdit is the fallback if none is found.
        for (int i = mAllLayout.getChildCount() - 1; i >= 0; i--) {
            if (mAllLayout.getChildAt(i) instanceof RichEditText) {
                return (RichEditText) mAllLayout.getChildAt(i);
            }
        }
        return (RichEditText) mFirstEdit;
    }

    /**
     * 按屏幕宽度缩小解码本地图片
     */
    private Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqWidth = getResources().getDisplayMetrics().widthPixels;
        int sample = 1;
        // Doubles the sample size while the halved width still reaches the screen width. Example:
        // a 4000 px wide image on a 1080 px screen stops at 2, since 4000 / 4 = 1000 < 1080, and
        // decodes 2000 px wide. The reqWidth > 0 test keeps the loop finite, because any
        // non-negative quotient is >= 0.
        while (reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static CharSequence trimNewlines(CharSequence text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // Trailing whitespace of any kind is removed, but at the start only newlines, so text
        // beginning with a space and then a newline keeps both.
        while (sb.length() > 0 && Character.isWhitespace(sb.charAt(sb.length() - 1))) {
            sb.delete(sb.length() - 1, sb.length());
        }
        while (sb.length() > 0 && sb.charAt(0) == '\n') {
            sb.delete(0, 1);
        }
        return sb;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ///////////////////
    // 文字块转HTML
    // ///////////////////

    /**
     * 行内格式转为b/i/u/strike/a标签，行之间保留\n；以列表符开头的行转为ul/li
     */
    static String toHtml(Spanned text) {
        // Walks the text one line at a time. A line is a list item when it is non-empty and a
        // bullet span starts at its first character; consecutive items share one ul, and an empty
        // or plain line closes it. Plain lines keep their separating newline but list items do
        // not. Example: plain "a" followed by bulleted "b" and "c" gives a, a newline, then
        // <ul><li>b</li><li>c</li></ul>.
        StringBuilder out = new StringBuilder();
        int length = text.length();
        boolean inList = false;
        int start = 0;
        while (true) {
            int end = TextUtils.indexOf(text, '\n', start);
            if (end < 0) {
                end = length;
            }
            boolean bullet = end > start && RichEditText.bulletAt(text, start);
            if (bullet && !inList) {
                out.append("<ul>");
                inList = true;
            } else if (!bullet && inList) {
                out.append("</ul>");
                inList = false;
            }
            if (bullet) {
                out.append("<li>");
                withinLine(out, text, start, end);
                out.append("</li>");
            } else {
                withinLine(out, text, start, end);
                if (end < length) {
                    out.append('\n');
                }
            }
            // Empty text yields one empty line and an empty result; text ending in a newline ends
            // with an empty line, so that newline stays in the output.
            if (end >= length) {
                break;
            }
            start = end + 1;
        }
        if (inList) {
            out.append("</ul>");
        }
        return out.toString();
    }

    private static void withinLine(StringBuilder out, Spanned text, int start, int end) {
        int next;
        // Splits the line wherever a character style starts or ends. Each run opens the tags of
        // the exportable spans covering it, writes escaped text and closes the tags in reverse, so
        // overlapping spans become properly nested per run. Example: bold on "bc" in "abc" gives
        // a<b>bc</b>.
        for (int i = start; i < end; i = next) {
            next = text.nextSpanTransition(i, end, CharacterStyle.class);
            List<CharacterStyle> styles = new ArrayList<CharacterStyle>();
            for (CharacterStyle style : text.getSpans(i, next, CharacterStyle.class)) {
                // Spans that only touch the run at an edge, spans the keyboard marks as composing,
                // and styles with no HTML tag are left out.
                if (text.getSpanStart(style) < next && text.getSpanEnd(style) > i
                        && (text.getSpanFlags(style) & Spanned.SPAN_COMPOSING) == 0 && tag(style, true) != null) {
                    styles.add(style);
                }
            }
            for (CharacterStyle style : styles) {
                out.append(tag(style, true));
            }
            for (int j = i; j < next; j++) {
                char c = text.charAt(j);
                if (c == '<') {
                    out.append("&lt;");
                } else if (c == '>') {
                    out.append("&gt;");
                } else if (c == '&') {
                    out.append("&amp;");
                } else if (c == '"') {
                    out.append("&quot;");
                } else if (c == ' ' && j > start && text.charAt(j - 1) == ' ') {
                    out.append("&nbsp;");
                } else {
                    out.append(c);
                }
            }
            for (int k = styles.size() - 1; k >= 0; k--) {
                out.append(tag(styles.get(k), false));
            }
        }
    }

    private static String tag(CharacterStyle style, boolean open) {
        String name;
        if (style instanceof StyleSpan) {
            // Only plain bold and plain italic map to tags; bold-italic and other styles return
            // null and are not exported.
            int s = ((StyleSpan) style).getStyle();
            name = s == Typeface.BOLD ? "b" : s == Typeface.ITALIC ? "i" : null;
        } else if (style instanceof URLSpan) {
            if (open) {
                // Quotes in the URL are escaped so the href attribute stays closed.
                return "<a href=\"" + ((URLSpan) style).getURL().replace("\"", "&quot;") + "\">";
            }
            name = "a";
        } else if (style.getClass() == UnderlineSpan.class) {
            name = "u";
        } else if (style instanceof StrikethroughSpan) {
            name = "strike";
        } else {
            name = null;
        }
        if (name == null) {
            return null;
        }
        return open ? "<" + name + ">" : "</" + name + ">";
    }

    // ///////////////////
    // 带格式的文字块
    // ///////////////////

    /**
     * 支持选区格式切换的EditText。format：1粗体 2斜体 3下划线 4删除线 5列表。
     * 没有选区时，格式作用于光标处接下来输入的文字。
     */
    public static class RichEditText extends EditText {

        public RichEditText(Context context) {
            super(context);
        }

        public void bold(boolean valid) {
            format(1, valid);
        }

        public void italic(boolean valid) {
            format(2, valid);
        }

        public void underline(boolean valid) {
            format(3, valid);
        }

        public void strikethrough(boolean valid) {
            format(4, valid);
        }

        public void bullet(boolean valid) {
            format(5, valid);
        }

        /**
         * 选区（或光标处将输入的文字）是否已有该格式
         */
        public boolean contains(int format) {
            Editable text = getText();
            int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
            int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
            // For the list format every paragraph from the one holding start through the one
            // holding end must begin with a bullet span.
            if (format == 5) {
                int ps = paragraphStart(text, start);
                do {
                    if (!bulletAt(text, ps)) {
                        return false;
                    }
                    ps = paragraphEnd(text, ps) + 1;
                } while (ps <= end && ps <= text.length());
                return true;
            }
            List<Object> spans = spans(text, format, start, end);
            // With a collapsed cursor a span counts when it surrounds the cursor, is an empty span
            // sitting on it like the one format() places, or meets it at one edge where the masked
            // flag bits match.
            if (start == end) {
                for (Object span : spans) {
                    int ss = text.getSpanStart(span);
                    int se = text.getSpanEnd(span);
                    int flags = text.getSpanFlags(span);
                    if ((ss < start && se > start) || (ss == start && se == start)
                            || (se == start && (flags & 0x03) == 0x02)
                            || (ss == start && (flags & 0x30) == 0x10)) {
                        return true;
                    }
                }
                return false;
            }
            // With a selection every non-newline character must lie inside a matching span, and a
            // selection of only newlines gives false. Example: bold on [2, 5) with selection [2,
            // 6) fails at index 5.
            boolean any = false;
            for (int i = start; i < end; i++) {
                if (text.charAt(i) == '\n') {
                    continue;
                }
                any = true;
                boolean covered = false;
                for (Object span : spans) {
                    if (text.getSpanStart(span) <= i && text.getSpanEnd(span) > i) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) {
                    return false;
                }
            }
            return any;
        }

        /**
         * 给[start, end)加链接；没有选区时插入链接地址本身
         */
        public void link(String url, int start, int end) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Editable text = getText();
            // Bounds are ordered and clamped to the text, so a reversed or overlong range is
            // accepted.
            int s = Math.max(0, Math.min(Math.min(start, end), text.length()));
            int e = Math.max(0, Math.min(Math.max(start, end), text.length()));
            if (s == e) {
                text.insert(s, url);
                e = s + url.length();
            }
            // Links overlapping the range are removed first so the new URL is the only link there.
            for (URLSpan span : text.getSpans(s, e, URLSpan.class)) {
                text.removeSpan(span);
            }
            // Exclusive at both ends, so text typed right before or after the link is not linked.
            text.setSpan(new URLSpan(url), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        private void format(int format, boolean valid) {
            Editable text = getText();
            // start and end are the ordered selection bounds, raised to 0 when there is no
            // selection.
            int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
            int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
            if (format == 5) {
                formatBullet(text, start, end, valid);
                return;
            }
            if (valid) {
                if (start == end) {
                    // 空选区：零长度的包含型span，接下来输入的文字带上该格式
                    if (!contains(format)) {
                        // The zero-length inclusive span grows over text typed at the cursor; the
                        // contains() check keeps a second one from stacking.
                        text.setSpan(newSpan(format), start, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    return;
                }
                int ns = start;
                int ne = end;
                // Matching spans overlapping the selection are merged into one covering their
                // union: bold on [2, 5) with selection [4, 8) becomes one span [2, 8), which grows
                // when typing at its end.
                for (Object span : spans(text, format, start, end)) {
                    ns = Math.min(ns, text.getSpanStart(span));
                    ne = Math.max(ne, text.getSpanEnd(span));
                    text.removeSpan(span);
                }
                text.setSpan(newSpan(format), ns, ne, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                // 去掉选区内的格式，选区外的部分保留
                for (Object span : spans(text, format, start, end)) {
                    int ss = text.getSpanStart(span);
                    int se = text.getSpanEnd(span);
                    // With a selection, spans that only touch it are left alone. Parts outside the
                    // selection are re-added: a span [2, 10) with selection [4, 6) becomes [2, 4)
                    // and [6, 10), and with a bare cursor at 5 it splits into [2, 5) and [5, 10).
                    if (start != end && (se <= start || ss >= end)) {
                        continue;
                    }
                    text.removeSpan(span);
                    if (ss < start) {
                        text.setSpan(newSpan(format), ss, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (se > end) {
                        text.setSpan(newSpan(format), end, se, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }

        private void formatBullet(Editable text, int start, int end, boolean valid) {
            // Visits each paragraph from the one holding start through the one holding end,
            // removing bullet spans that begin inside it and, when valid, adding one over the
            // whole paragraph. Example: "ab", a newline, "cd" with selection [1, 4) handles [0,
            // 2), then [3, 5), then stops at 6. Empty text still gets a zero-length bullet at 0.
            int ps = paragraphStart(text, start);
            do {
                int pe = paragraphEnd(text, ps);
                for (BulletSpan span : text.getSpans(ps, pe, BulletSpan.class)) {
                    if (text.getSpanStart(span) >= ps) {
                        text.removeSpan(span);
                    }
                }
                if (valid) {
                    // 16 is BulletSpan's gap width in pixels.
                    text.setSpan(new BulletSpan(16), ps, pe, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                ps = pe + 1;
            } while (ps <= end && ps <= text.length());
        }

        /**
         * 该段落是否以列表符开头（列表span起点即段落起点）
         */
        static boolean bulletAt(Spanned text, int paragraphStart) {
            // Only a span starting exactly at the paragraph start counts; one that merely covers
            // it does not.
            for (BulletSpan span : text.getSpans(paragraphStart, paragraphStart, BulletSpan.class)) {
                if (text.getSpanStart(span) == paragraphStart) {
                    return true;
                }
            }
            return false;
        }

        private static int paragraphStart(CharSequence text, int index) {
            // Searches for a newline before index; at index 0 the search starts at -1 and finds
            // none, giving 0.
            int i = TextUtils.lastIndexOf(text, '\n', index - 1);
            return i < 0 ? 0 : i + 1;
        }

        /**
         * Returns the newline's index, so paragraph ranges exclude it, or the text length for the
         * last paragraph.
         */
        private static int paragraphEnd(CharSequence text, int index) {
            int i = TextUtils.indexOf(text, '\n', index);
            return i < 0 ? text.length() : i;
        }

        private static List<Object> spans(Spanned text, int format, int start, int end) {
            List<Object> list = new ArrayList<Object>();
            // Composing spans are skipped; format 5 and unknown codes match nothing, so list state
            // is read through bulletAt instead.
            for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
                if ((text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                    continue;
                }
                boolean match;
                switch (format) {
                    case 1:
                        match = span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD;
                        break;
                    case 2:
                        match = span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.ITALIC;
                        break;
                    case 3:
                        match = span.getClass() == UnderlineSpan.class;
                        break;
                    case 4:
                        match = span instanceof StrikethroughSpan;
                        break;
                    default:
                        match = false;
                        break;
                }
                if (match) {
                    list.add(span);
                }
            }
            return list;
        }

        /**
         * Any code other than 1 to 3 yields strikethrough; the only caller passes 1 to 4.
         */
        private static Object newSpan(int format) {
            switch (format) {
                case 1:
                    return new StyleSpan(Typeface.BOLD);
                case 2:
                    return new StyleSpan(Typeface.ITALIC);
                case 3:
                    return new UnderlineSpan();
                default:
                    return new StrikethroughSpan();
            }
        }
    }
}
