/*
 * Shows one discussion topic with its threaded comments, and lets a signed-in user like, reply and
 * delete, and, with enough rights, moderate the topic. In full mode a topic request fills a list
 * header with the author, the HTML body in a web view, tags and liker avatars. Its handler then
 * asks for the first page of comments and the community's admin list. In review-only mode only
 * comments are fetched. Each network call reports to a Handler subclass that reads the request
 * object's result fields, updates shared state such as the counts, the like flag and mResultList,
 * and redraws the adapter; reply targets travel through mFirstIndex and mSecondIndex, and
 * broadcasts and two receivers keep other screens and this one in step.
 */
package com.norrevex.mantouandroid.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.BadgeView;
import com.norrevex.mantouandroid.View.MTBadgeView;
import com.norrevex.mantouandroid.View.MTCircleImageView;
import com.norrevex.mantouandroid.View.MTFlowLayout;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.View.VideoEnabledWebChromeClient;
import com.norrevex.mantouandroid.View.VideoEnabledWebView;
import com.norrevex.mantouandroid.bean.MTAdmin;
import com.norrevex.mantouandroid.bean.MTComment;
import com.norrevex.mantouandroid.bean.MTComments;
import com.norrevex.mantouandroid.bean.MTLike;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTAdminsGet;
import com.norrevex.mantouandroid.net.MTCommentCreate;
import com.norrevex.mantouandroid.net.MTCommentDelete;
import com.norrevex.mantouandroid.net.MTCommentsGet;
import com.norrevex.mantouandroid.net.MTLikeCreate;
import com.norrevex.mantouandroid.net.MTLikeDelete;
import com.norrevex.mantouandroid.net.MTLikeStateGet;
import com.norrevex.mantouandroid.net.MTLikesGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.net.MTSubjectDelete;
import com.norrevex.mantouandroid.net.MTSubjectGet;
import com.norrevex.mantouandroid.net.MTSubjectSet;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.norrevex.mantouandroid.utils.MTValidator;
import com.norrevex.mantouandroid.utils.MTViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子详情界面
 */
@SuppressLint("JavascriptInterface")
public class MTTopicDetailActivity extends MTBaseListReplyActivity
        implements MTTopBarView.OnTopBarClickListener, View.OnClickListener {
    /**
     * Intent extra key for the topic id. A missing or 0 value makes getIntentData fall back to the
     * launching link's query parameter.
     */
    public static final String TAG_ID_TOPIC = "ID_TOPIC";
    /**
     * Intent extra key for a boolean. When true, the screen skips the topic header and the bottom
     * bars and lists only comments.
     */
    public static final String CODE_REVIEW_ONLY = "CODE_REVIEW_ONLY";
    private final String TAG = MTTopicDetailActivity.class.getSimpleName();
    /**
     * Key for the second guide overlay. It is also passed to MTConfig.getActivityFirst, so the
     * delayed guide is scheduled only when that reports a first visit.
     */
    private final String TAG2 = TAG + "2";
    private TextView mTvViewCount;
    private TextView mTvTopicTitle;
    private VideoEnabledWebView mWvTopicContent;
    private ImageView mIvLikeIcon;

    /**
     * Upper bound on the liker avatars drawn in the header, although the likes request asks for up
     * to 10 entries.
     */
    public final int COUNT_HEADS_LIKE = 6;
    private TextView mTvLikeData;
    private LinearLayout mLayoutLikeHeads;
    private MTBadgeView mBvLikeData;
    private MTBadgeView mBvCommentCount;
    /**
     * Topic id used by every topic, like and comment request. It stays 0 when neither the extra
     * nor the link supplies a number.
     */
    private int mId;
    /**
     * Author of the topic, taken from the topic response. It is compared with the current user id
     * to grant self-edit rights and to open the author's profile.
     */
    private int mUserId;
    private MTSubjectGet mSubjectGet;
    /**
     * 喜欢的，点赞的，用户头像
     */
    private MTLikesGet mLikesObjGet;
    private MTLikeStateGet mLikeStateGet;
    /**
     * Like, comment and view counters are copied from the topic response and then adjusted locally
     * by the like and comment handlers, so badges update without refetching the topic.
     */
    private int mLikeCount;
    private int mCommentCount;
    private int mViewCount;
    /**
     * Whether the current user likes the topic. A tap on the like icon sends a delete when true
     * and a create when false.
     */
    private boolean mIsLiked;
    private TextView mTvCommunityName;
    /**
     * Minimum number of loaded replies under a comment before its expand button may show.
     */
    public final int COUNT_CHILD_REVIEW = 4;
    /**
     * Backing list for the adapter. Each entry holds a top-level comment in parent and its loaded
     * replies in child, and positions in this list are the indices stored in row view tags.
     */
    private ArrayList<MTComments.MTCommentsData> mResultList;
    private MTCommentsGet mCommentsGet;
    private MTCommentsGetHandler mCommentsGetHandler;
    /**
     * Request of the most recent expand tap. MTCommentsLoadHandler copies this field when it is
     * constructed, so the field must be assigned before that handler is created.
     */
    private MTCommentsGet mCommentsLoadMore;
    private MTSubjectDelete mSubjectDelete;
    private ImageView mIvHeadPhoto;
    private TextView mTvUsername;
    private TextView mTvDateTime;
    private BroadcastReceiver mReceiverSubjectDelete;
    private View mTvSaySayIdea;
    private MTAdminsGet mAdminsGet;
    /**
     * Permission level set by MTAdminsGetHandler. It picks the menu that ivHeaderActions opens
     * and, when it equals LEVEL_ADMIN_HIGH_AND_SELF, shows the action button on every comment row;
     * until the admin response arrives it keeps its default of 0.
     */
    private int mAdminLevel;
    /**
     * Quality flag from the topic; 1 shows the quality tag. It is flipped locally after a
     * successful set request so the menu text and the tag follow.
     */
    private int mQuality;
    /**
     * Recommend (top) flag from the topic, handled the same way as mQuality with the top tag.
     */
    private int mRecommend;
    private View mIvTagQuality;
    private View mIvTagTop;
    private LinearLayout mLayoutAll;
    private View mIvHeaderActions;
    private BroadcastReceiver mReceiverSubjectModify;
    private MTSubjectGetHandler mSubjectGetHandler;
    private int mCommunityId;
    private boolean mIAmAdmin;
    /**
     * Home-page flag from the topic's headline field. It chooses the set or cancel label and
     * request for the super-admin's fifth menu item.
     */
    private int mHomePage;
    private ImageView mIvCommentBottom;
    /**
     * Last view the user acted on; it is cleared in onResume.
     */
    private View mCurrClickedView;
    private ImageView mIvGoUnitDetail;
    private View mLayoutGoCommunity;
    private boolean mIsOnlyReview;
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Row in mResultList of the comment being replied to, or of the reply being deleted.
     */
    private int mFirstIndex;
    /**
     * Index inside that row's child list, or -1 when the target is the top-level comment.
     * btnSendBottom sends a level 2 comment for -1 and a level 3 comment otherwise.
     */
    private int mSecondIndex;
    private int mItemPadding;
    private int mItemColor;
    private int mMinImgHeight;
    /**
     * Limits for a lone comment image: mImgNormal360 (a quarter of the screen height) caps the
     * long side, and mImgNormal140 (a quarter of the screen width) caps the short side of very
     * skewed images.
     */
    private int mImgNormal360;
    private int mImgNormal140;
    private int mPublicPrivate;
    /**
     * Shared square cell used for each image when a comment has several, sized so three fit per
     * row.
     */
    protected ViewGroup.MarginLayoutParams mLayoutParams;
    /**
     * Maps a list position to the createDate of the last reply shown under it. That value is sent
     * as the time cursor when more replies are expanded.
     */
    private SparseArray<Object> mLoadNums = new SparseArray<>();

    /**
     * 获取上一个activity传来的值
     */
    @Override
    protected void getIntentData() {
        // An explicit extra wins; the link is read only when the extra is absent or 0.
        mId = getIntent().getIntExtra(TAG_ID_TOPIC, 0);
        if (mId == 0) {
            Uri uridata = getIntent().getData();
            if (uridata != null) {
                String mydata = uridata.getQueryParameter("topicid");
                MTLog.trace(TAG, "从html5页面接收到topicID，mydata --- " + mydata);
                // The value is parsed only when MTValidator.isNumeric accepts it; otherwise mId
                // stays 0.
                if (MTValidator.isNumeric(mydata))
                    mId = Integer.parseInt(mydata);
            }
        } else {
            MTLog.trace(TAG, "接收到帖子id:" + mId);
        }

        // Defaults to false, which gives the full topic screen.
        mIsOnlyReview = getIntent().getBooleanExtra(CODE_REVIEW_ONLY, false);
    }

    @Override
    protected void initView() {
        super.initView();

        mTopBarView.setTopBarClickListener(this);
        // 设置返回按钮
        mTopBarView.showBackBtn();
        // The title tells the two modes apart: topic detail or all reviews.
        if (!mIsOnlyReview) {
            // 设置标题
            mTopBarView.setTitle(R.string.topic_detail);
        } else {
            mTopBarView.setTitle(R.string.topic_all_reviews);
        }

        mIvLikeIcon = (ImageView) findViewById(R.id.ivLikeIcon);
        mIvLikeIcon.setOnClickListener(this);

        mIvCommentBottom = (ImageView) findViewById(R.id.ivCommentBottom);
        mIvCommentBottom.setOnClickListener(this);

        // The header with the topic body, tags and like row exists only in full mode, and
        // addHeaderView with false makes it unselectable. Every header field stays null in
        // review-only mode, so later code null-checks mTvViewCount and mIvHeaderActions.
        if (!mIsOnlyReview) {
            View headerView = View.inflate(this,
                    R.layout.header_topic_detail, null);
            mLvListView.addHeaderView(headerView, null, false);
            initHeaderView(headerView);
        } else {
            // Review-only mode has no reply input and no like or comment buttons.
            findViewById(R.id.layoutReplyBottom).setVisibility(View.GONE);
            findViewById(R.id.layoutBtnsBottom).setVisibility(View.GONE);
        }



        mTvSaySayIdea = findViewById(R.id.tvSaySayIdea);
        mTvSaySayIdea.setOnClickListener(this);

        mLayoutAll = (LinearLayout) findViewById(R.id.layoutAll);
    }

    /**
     * 设置赞的计数
     */
    private void setLikeCountText() {
        // The badge is created on first use and attached to the like icon; later calls only change
        // its number.
        if (mBvLikeData == null) {
            mBvLikeData = new MTBadgeView(this);
            mBvLikeData.setTargetView(mIvLikeIcon);
        }
        mBvLikeData.setBadgeCount(mLikeCount);
        // With no likes the avatar row is hidden instead of showing a zero count.
        if (mLikeCount == 0) {
            mLayoutLikeHeads.setVisibility(View.GONE);
        } else {
            mLayoutLikeHeads.setVisibility(View.VISIBLE);
            mTvLikeData.setText(mLikeCount + "个赞");
        }
    }

    /**
     * 设置回复计数
     */
    private void setCommentCountText() {
        // Same lazy badge setup as setLikeCountText, attached to the comment button.
        if (mBvCommentCount == null) {
            mBvCommentCount = new MTBadgeView(this);
            mBvCommentCount.setTargetView(mIvCommentBottom);
        }
        mBvCommentCount.setBadgeCount(mCommentCount);
        // 只看评论时没有头部视图
        if (mTvViewCount != null) {
            mTvViewCount.setText("阅读 " + mViewCount + "  共有 " + mCommentCount + " 个回复");
        }
    }

    @Override
    protected void refreshWhenLoginStateChange() {
        // Redrawing is enough here, because getView compares each comment's author with
        // MTConfig.getUserId() on every call and so updates the delete targets and action buttons.
        notifyRefresh();
    }

    /**
     * Shows the second guide. onCreate posts it with a delay and onPause removes it, so it cannot
     * fire after the screen is left.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            MTViewUtil.getInstance().setGuide(MTTopicDetailActivity.this, R.layout.guide_topic_detail2, TAG2);
        }
    };

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, because initView looks up views by id.
        setContentView(R.layout.activity_topic_detail);
        // 基础数据
        initView();
        // initData must run before sendRequestAll, because it creates the request and handler
        // objects that call uses.
        initData();
        showProgressDialog(0);
        // 请求所有网络数据
        sendRequestAll();
        // The first guide appears after 3000 ms. The second is posted 200 ms after that, and only
        // on the first visit recorded for TAG2.
        MTViewUtil.getInstance().setGuide(this, R.layout.guide_topic_detail, TAG, 3000L);
        if (MTConfig.getActivityFirst(TAG2)) {
            mHandler.postDelayed(myRunnable, 3200L);
        }
    }

    private void initData() {
        // -1 makes a send before any reply target was chosen address the top-level comment at
        // mFirstIndex (0 by default).
        mSecondIndex = -1;
        mResultList = new ArrayList<>();
        mAdapter = new MTAdapter();
        mLvListView.setAdapter(mAdapter);

        // These stay null in review-only mode, so code that uses them must not run in that mode.
        if (!mIsOnlyReview) {
            // 初始化获取帖子类
            mSubjectGet = new MTSubjectGet();
            mSubjectGetHandler = new MTSubjectGetHandler();
            mLikesObjGet = new MTLikesGet();
        }

        // Comment request and handler are needed in both modes.
        mCommentsGet = new MTCommentsGet();
        mCommentsGetHandler = new MTCommentsGetHandler();

        mItemPadding = getResources().getDimensionPixelOffset(
                R.dimen.threedp);
        mItemColor = ContextCompat.getColor(this, R.color.color9);
        // 注册广播接收器
        registerSubjectDelete();
        registerSubjectModify();

        mMinImgHeight = getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
        // For example, a 1080 x 1920 screen gives 480 px for the long-side limit and 270 px for
        // the short-side limit.
        mImgNormal360 = MTApplication.getScreenHeight() / 4;
        mImgNormal140 = MTApplication.getScreenWidth() / 4;

        int itemMargin = getResources().getDimensionPixelOffset(R.dimen.threedp);
        // Width of one of three image cells per row: the screen width minus both side margins and
        // two gaps, divided by 3. For example, (1080 - 2*48 - 2*9) / 3 = 322 px squares.
        int imageSize = (MTApplication.getScreenWidth()
                - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2
                - itemMargin * 2) / 3;
        mLayoutParams = new ViewGroup.MarginLayoutParams(imageSize, imageSize);
        // The right and bottom margins form the gaps between cells and between rows.
        mLayoutParams.rightMargin = itemMargin;
        mLayoutParams.bottomMargin = itemMargin;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrClickedView = null;
        // The web view is paused and resumed with the screen so its page and media follow the
        // activity lifecycle.
        if (mWvTopicContent != null)
            mWvTopicContent.onResume();
    }

    /**
     * 发送所有请求，可以在需要重新刷新界面的时候调用
     */
    private void sendRequestAll() {
        // In full mode the comments are requested later, by MTSubjectGetHandler, once the topic
        // has loaded.
        if (!mIsOnlyReview) {
            mSubjectGet.sendRequest(mSubjectGetHandler, mId);
            sendRequestGetLikesHead();
        } else {
            // Without the topic, whose handler asks for the comments, they are asked for here.
            sendRequest();
        }
        sendWhenLogined();
    }

    @Override
    public void onRefresh() {
        // Resetting the page and the time cursor makes the next comment request start from the
        // first page again.
        mStartPage = 0;
        mTimeStamp = 0;
        sendRequestAll();
    }

    /**
     * 请求点赞的头像
     */
    private void sendRequestGetLikesHead() {
        if (!mIsOnlyReview) {
            // It is called again after each successful like or unlike, so the avatar row follows
            // the change.
            mLikesObjGet.sendRequest(new MTLikesObjGetHandler(), MTLikesGet.TYPE_LIKE_OBJECT, 1, mId, 1, 10);
        }
    }

    private void sendWhenLogined() {// 先获取当前视图的状态
        // Signed-in users get their like state refreshed. Signed-out users lose the header actions
        // button, even if an earlier admin response showed it.
        if (MTConfig.getUserId() > 0) {
            if (!mIsOnlyReview) {
                mLikeStateGet = new MTLikeStateGet();
                mLikeStateGet.sendRequest(new MTLikeStateGetHandler(), 1, mId,
                        MTConfig.getUserId());
            }
        } else if (mIvHeaderActions != null) {
           // INVISIBLE rather than GONE keeps the header layout from shifting.
           mIvHeaderActions.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MTLog.trace(TAG, "onActivityResult  requestCode:" + requestCode);
        // Cancelled results are ignored entirely.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // After a login started by a like or reply tap, the like state and per-row
                // permissions are refreshed; the tapped action itself is not repeated.
                case MTNetConst.CODE_REQUEST_LOGIN_ACTION:
                    sendWhenLogined();
                    notifyRefresh();
                    break;
                case MTNetConst.CODE_REQUEST_REFRESH_COMMENT:
                    // A top-level comment returned by the reply screen is wrapped and inserted at
                    // position 0, so every other row shifts down by one. The redraw then rewrites
                    // the position tags.
                    MTComments.MTCommentsData commentsData = new MTComments.MTCommentsData();
                    commentsData.parent = (MTComment) data.getSerializableExtra(MTConsts.CODE_RESULT);
                    mResultList.add(0, commentsData);
                    notifyRefresh();
                    mCommentCount++;
                    setCommentCountText();
                    // Listeners of ACTION_REPLY_COUNT receive the topic id and true for an
                    // increment.
                    sendBroadcastReplyCount(true);
                    break;
            }
    }

    /**
     * 发送回复数量变化的广播
     *
     * @param isAdd 是否为增加数量
     */
    private void sendBroadcastReplyCount(boolean isAdd) {
        // The broadcast carries the direction of the change and the topic id, so receivers can
        // adjust their own copy of the count.
        Intent intent = new Intent(MTConsts.ACTION_REPLY_COUNT);
        intent.putExtra(MTConsts.CODE_RESULT, isAdd);
        intent.putExtra(MTConsts.CODE_SUBJECT_ID, mId);
        sendBroadcast(intent);
    }

    /**
     * 发送点赞数量变化的广播
     *
     * @param isAdd 是否为增加数量
     */
    private void sendBroadcastLikeCount(boolean isAdd) {
        Intent intent = new Intent(MTConsts.ACTION_LIKE_COUNT);
        intent.putExtra(MTConsts.CODE_RESULT, isAdd);
        intent.putExtra(MTConsts.CODE_SUBJECT_ID, mId);
        sendBroadcast(intent);
    }

    @Override
    protected void sendRequest() {
        // mTimeStamp is the createDate of the last loaded top-level comment, or 0 for the first
        // page. Each call asks for 10 more comments from that point.
        mIsTimeStamp = true;
        mCommentsGet.sendRequestStamp(mCommentsGetHandler, MTCommentsGet.TYPE_ALL_PLUS_LIKES, mId, mTimeStamp, 10);
    }

    /**
     * Turns a view tag into the reply target. An Integer tag (the reply icon) addresses a
     * top-level comment. A string tag "row_child" from a reply line, such as "3_1", addresses
     * child 1 of row 3. Returns the nickname for the input hint, or null when the tag has another
     * shape.
     */
    private String clickItemReview(View v) {
        mCurrClickedView = v;
        String hintText = null;
        if (v.getTag() instanceof Integer) {
            int index = (Integer) v.getTag();
            mFirstIndex = index;
            mSecondIndex = -1;
            hintText = mResultList.get(mFirstIndex).parent.nickname;
        } else {
            String text = v.getTag().toString();
            // "3_1" splits into ["3","1"]. Any other part count leaves both indices as they were.
            String[] splits = text.trim().split("_");
            if (splits.length == 2) {
                try {
                    mFirstIndex = Integer.parseInt(splits[0]);
                    mSecondIndex = Integer.parseInt(splits[1]);
                    hintText = mResultList.get(mFirstIndex).child.get(mSecondIndex).nickname;
                } catch (NumberFormatException e) {
                    MTLog.error(TAG, "点击了item中评论按钮, mFirstIndex" + mFirstIndex + "; mSecondIndex" + mSecondIndex);
                    // If a part is not a number, the target falls back to the top-level comment of
                    // row 0.
                    mFirstIndex = 0;
                    mSecondIndex = -1;
                }
            }
        }
        return hintText;
    }

    private void registerSubjectModify() {
        // 创建IntentFilter对象
        IntentFilter filter = new IntentFilter();
        // 给filter添加要过滤的Action
        filter.addAction(MTConsts.ACTION_SUBJECT_MODIFY);
        // The receiver object is reused if it already exists.
        if (mReceiverSubjectModify == null)
            mReceiverSubjectModify = new MTReceiverSubjectModify();
        // 注册receiver
        registerReceiver(mReceiverSubjectModify, filter);
    }

    private void registerSubjectDelete() {
        // 创建IntentFilter对象
        IntentFilter filter = new IntentFilter();
        // 给filter添加要过滤的Action
        filter.addAction(MTConsts.ACTION_SUBJECT_DELETE);
        if (mReceiverSubjectDelete == null)
            mReceiverSubjectDelete = new MTReceiverSubjectDelete();
        // 注册receiver
        registerReceiver(mReceiverSubjectDelete, filter);
    }

    /**
     * 用于初始化webview的头部，避免findViewbyid的重复调用
     */
    private void initHeaderView(View view) {
        // Each header field is looked up once here, and only in full mode; the rest of the class
        // reads these fields instead of searching the header again.
        mTvCommunityName = (TextView) view.findViewById(R.id.tvCommunityName);
        mIvGoUnitDetail = (ImageView) view.findViewById(R.id.ivGoUnitDetail);
        mIvHeadPhoto = (ImageView) view.findViewById(R.id.ivHeadPhoto);
        mIvHeadPhoto.setOnClickListener(this);
        mTvUsername = (TextView) view.findViewById(R.id.tvUserName);
        mTvUsername.setOnClickListener(this);
        mTvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
        mTvTopicTitle = (TextView) view.findViewById(R.id.tvTopicTitle);
        mTvViewCount = (TextView) view.findViewById(R.id.tvViewCount);
        mWvTopicContent = (VideoEnabledWebView) view
                .findViewById(R.id.wvTopicContent);
        mTvLikeData = (TextView) view.findViewById(R.id.tvLikeData);
        mLayoutLikeHeads = (LinearLayout) view
                .findViewById(R.id.layoutLikeHeads);

        mLayoutGoCommunity = view.findViewById(R.id.layoutGoCommunity);
        mLayoutGoCommunity.setOnClickListener(this);

        mIvTagQuality = view.findViewById(R.id.ivTagImageQuality);
        mIvTagTop = view.findViewById(R.id.ivTagImageTop);

        mIvHeaderActions = view.findViewById(R.id.ivHeaderActions);
        mIvHeaderActions.setOnClickListener(this);
    }

    @Override
    protected void clearResultList() {
        // Hook override that drops every loaded comment, together with its replies.
        mResultList.clear();
    }

    private void sendRequestGetAdmins() {
        // Only signed-in users ask, since the result only affects that user's rights. The request
        // object is created once and reused.
        if (MTConfig.getUserId() > 0) {
            if (mAdminsGet == null)
                mAdminsGet = new MTAdminsGet();
            mAdminsGet.sendRequest(new MTAdminsGetHandler(), mCommunityId);
        }
    }

    private class MTAdminsGetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    // A non-1 status leaves the header button and mAdminLevel as they were.
                    if (mAdminsGet.mResult.status == 1) {
                        int size = mAdminsGet.mResult.data.content.size();
                        for (int i = 0; i < size; i++) {
                            MTAdmin admin = mAdminsGet.mResult.data.content.get(i);
                            // Roles 1 and 2 count as admin here. The loop stops at the first entry
                            // that matches the current user.
                            if ((admin.role == 2 || admin.role == 1)
                                    && admin.userId == MTConfig.getUserId()) {
                                mIAmAdmin = true;
                                break;
                            }
                        }

                        // An admin, or the super-admin user id, gets LEVEL_ADMIN_HIGH_AND_SELF and
                        // the full menu. The topic's author alone gets LEVEL_SELF with edit and
                        // delete. Anyone else sees no actions button.
                        if (mIAmAdmin && MTConfig.getUserId() == mUserId || MTConfig.getUserId() == MTNetConst.ID_USER_SUPER_ADMIN) {
                            mIvHeaderActions.setVisibility(View.VISIBLE);
                            mAdminLevel = MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF;
                        } else if (mIAmAdmin) {
                            mIvHeaderActions.setVisibility(View.VISIBLE);
                            mAdminLevel = MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF;
                        } else if (MTConfig.getUserId() == mUserId) {

                            mIvHeaderActions.setVisibility(View.VISIBLE);
                            mAdminLevel = MTNetConst.LEVEL_SELF;
                        } else {
                            mIvHeaderActions.setVisibility(View.INVISIBLE);
                        }
                        mIvHeaderActions.setOnClickListener(MTTopicDetailActivity.this);
                    }
                    break;
                default:
                    MTLog.error(TAG, "获取社群管理员信息 --- 数据请求错误!");
                    break;
            }
        }
    }

    private class MTSubjectGetHandler extends Handler {
        @Override
        @SuppressLint("JavascriptInterface")
        public void handleMessage(Message msg) {
            // The progress dialog is cleared before any branch, so failure paths do not leave it
            // showing.
            dismissAndClear();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mSubjectGet.mResult.status == 1) {
                        MTSubject subject = mSubjectGet.mResult.data;
                        // An OK status with no topic body is treated as no data, and nothing after
                        // this runs, including the comment request.
                        if (subject == null) {
                            Toast.makeText(getApplicationContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 获取社群的id
                        mCommunityId = subject.communityId;
                        mUserId = subject.userId;

                        mQuality = subject.quality;
                        if (mQuality == 1) {
                            mIvTagQuality.setVisibility(View.VISIBLE);
                        }

                        mHomePage = subject.headline;

                        mRecommend = subject.recommend;
                        if (mRecommend == 1) {
                            mIvTagTop.setVisibility(View.VISIBLE);
                        }

                        // The share button appears only after the topic has loaded; onTopBarClick
                        // still checks for data before sharing.
                        mTopBarView.showRightBtns(R.drawable.share, 0);
                        // 请求社群的管理员信息
                        sendRequestGetAdmins();

                        mLikeCount = subject.likeCount;
                        mCommentCount = subject.childCount;
                        mViewCount = subject.viewCount;

                        // A default photo is set first so a recycled or failed download never
                        // shows someone else's face. The URL goes into the tag as with the other
                        // image loads in this class.
                        mIvHeadPhoto.setImageResource(R.drawable.default_head_photo);
                        if (!TextUtils.isEmpty(subject.avatar)) {
                            mIvHeadPhoto.setTag(subject.avatar);
                            MTNetImageLoader.getInstance().imageDownload(
                                    subject.avatar, mIvHeadPhoto,
                                    MTConsts.DIR_CACHE_IMAGE);
                        }
                        mTvUsername.setText(MTCommonUtils.getNamePlusJob(subject.nickname,
                                subject.company, subject.getJobtitle()));
                        mTvDateTime.setText(MTCommonUtils.ConvertLongDateToString(subject.createDate, MTConsts.DATE_FORMAT_YMDHM));

                        // video the web chrome client
                        final View nonVideoLayout = findViewById(R.id.nonVideoLayout);
                        final ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
                        // The chrome client is given both layouts and the web view for fullscreen
                        // video. Its progress callback is left empty.
                        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, mWvTopicContent) {
                            @Override
                            public void onProgressChanged(WebView view, int progress) {
                            }
                        };
                        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                            @Override
                            public void toggledFullscreen(boolean fullscreen) {
                                MTLog.trace(TAG, "setOnToggledFullscreen fullscreen:" + fullscreen);
                                // Entering fullscreen forces landscape, hides the status bar,
                                // keeps the screen on and dims the system bars on API 14 and up.
                                // Leaving only clears those flags; portrait is restored in
                                // onBackPressed.
                                if (fullscreen) {
                                    // Fullscreen
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                    getWindow().setAttributes(attrs);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                        //noinspection all
                                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                    }
                                } else {
                                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                    getWindow().setAttributes(attrs);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                        //noinspection all
                                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                    }
                                }
                            }
                        });
                        mWvTopicContent.setWebChromeClient(webChromeClient);

                        mWvTopicContent.setWebViewClient(new InsideWebViewClient());
                        // Before 4.2 the page's scripts could reach any Java method of a bridge by reflection,
                        // so the bridges are added only where just the annotated methods are exposed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // "imagelistner" is the name the script from addImageClickListener
                            // calls, and "local_obj" the name the script from
                            // BrowserJsInject.fullScreenByJs calls. Below API 17 neither bridge
                            // exists.
                            mWvTopicContent.addJavascriptInterface(new JavascriptInterface(MTTopicDetailActivity.this), "imagelistner");
                            mWvTopicContent.addJavascriptInterface(new Object() {
                                @android.webkit.JavascriptInterface
                                public void playing() {
                                    // Rotate the screen
                                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                }
                            }, "local_obj");
                        }

                        // From KitKat the HTML is loaded with an explicit UTF-8 encoding and no
                        // base URL. Older versions use loadData with no encoding.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mWvTopicContent.loadDataWithBaseURL(null,
                                    subject.content, MTConsts.MIMETYPE_HTML,
                                    MTConsts.ENCODING_UTF8, null);
                        } else {
                            mWvTopicContent.loadData(subject.content,
                                    MTConsts.MIMETYPE_HTML, null);
                        }

                        mTvTopicTitle.setText(subject.subject);

                        mTvCommunityName.setText(subject.communityName);

                        // The liked flag in the topic gives the first icon state.
                        // MTLikeStateGetHandler may update it later for signed-in users.
                        if (subject.liked) {
                            hasLiked();
                        } else {
                            notLiked();
                        }
                        setLikeCountText();
                        setCommentCountText();
                        // Comments are requested only after a successful topic load, so a failed
                        // topic request leaves the list empty.
                        sendRequest();
                        if (!mIsOnlyReview) {
                            // The like and comment bar appears only once there is a topic to act
                            // on.
                            findViewById(R.id.layoutBtnsBottom).setVisibility(View.VISIBLE);
                        }
                    } else if (mSubjectGet.mResult.status == 0) {
                        Toast.makeText(getApplicationContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
                    } else {
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }

    }

    /**
     * 点赞图标，赞过的样式处理
     */
    private void hasLiked() {
        // Re-enables the icon that a tap disabled, then switches to the pressed drawable.
        mIsLiked = true;
        mIvLikeIcon.setEnabled(true);
        new BadgeView(this);
        mIvLikeIcon.setImageResource(R.drawable.tight_icon_press);
    }

    /**
     * 点赞图标，没有赞过的样式处理
     */
    private void notLiked() {
        // Counterpart of hasLiked, with the normal drawable.
        mIsLiked = false;
        mIvLikeIcon.setEnabled(true);
        mIvLikeIcon.setImageResource(R.drawable.tight_icon);
    }

    /**
     * Fills the avatar row with the newest likers; request failures leave the row unchanged.
     */
    private class MTLikesObjGetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mLikesObjGet.mLikes.status == 1
                            && mLikesObjGet.mLikes.data != null) {
                        List<MTLike> likes = mLikesObjGet.mLikes.data.content;
                        int size = likes.size();
                        // For example, 10 returned likers give 6 avatars.
                        if (size > COUNT_HEADS_LIKE) {
                            size = COUNT_HEADS_LIKE;
                        }
                        // The first child is kept and every avatar from an earlier call is
                        // removed, so repeated calls replace the row instead of appending to it.
                        int originViewCount = mLayoutLikeHeads.getChildCount();
                        if (originViewCount > 1) {
                            mLayoutLikeHeads.removeViews(1, originViewCount - 1);
                        }
                        int margin = getResources().getDimensionPixelSize(R.dimen.margin8);
                        int headSize = getResources().getDimensionPixelSize(R.dimen.margin30);
                        // One LayoutParams object is shared by all avatars, since every avatar has
                        // the same size and margins.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(headSize, headSize);
                        for (int i = 0; i < size; i++) {
                            lp.setMargins(margin, 0, margin, 0);
                            MTLike like = likes.get(i);
                            MTCircleImageView imageView = new MTCircleImageView(MTTopicDetailActivity.this);
                            imageView.setLayoutParams(lp);
                            imageView.setImageResource(R.drawable.default_head_photo);
                            imageView.setOnClickListener(MTTopicDetailActivity.this);
                            // The headPhotoClick id sends taps to the profile case in onClick,
                            // with the liker's user id in the keyed tag.
                            imageView.setId(R.id.headPhotoClick);
                            imageView.setTag(R.id.headPhotoClick, like.userId);
                            if (!TextUtils.isEmpty(like.avatar)) {
                                imageView.setTag(like.avatar);
                                MTNetImageLoader.getInstance().imageDownload(like.avatar,
                                        imageView, MTConsts.DIR_CACHE_IMAGE);
                            }

                            mLayoutLikeHeads.addView(imageView);
                        }
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    break;
                default:
                    break;
            }
        }
    }

    private class MTCommentsGetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Clears the progress dialog on every outcome, including the first page shown by
            // onCreate.
            dismissAndClear();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mCommentsGet.mComments.status == 1) {
                        int size = mCommentsGet.mComments.data.size();
                        if (size > 0) {
                            // The cursor becomes the createDate of the page's last comment, so the
                            // next sendRequest continues after it.
                            MTComment tComment = mCommentsGet.mComments.data.get(size - 1).parent;
                            if (tComment != null)
                                mTimeStamp = tComment.createDate;
                            // Pages are appended, so they accumulate until a refresh resets the
                            // cursor.
                            mResultList.addAll(mCommentsGet.mComments.data);
                            notifyRefresh();
                        } else {
                            // An empty page, first or later, shows the no-comment hint.
                            hintNoMoreData(R.drawable.no_comment,
                                    R.string.txt_no_comment);
                        }
                    } else {
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending second guide so it cannot appear over another screen.
        mHandler.removeCallbacks(myRunnable);
        if (mWvTopicContent != null)
            mWvTopicContent.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both receivers are registered in initData, so each non-null one is unregistered here.
        if (mReceiverSubjectDelete != null)
            this.unregisterReceiver(mReceiverSubjectDelete);

        if (mReceiverSubjectModify != null)
            this.unregisterReceiver(mReceiverSubjectModify);
    }

    @Override
    public void onTopBarClick(int resId) {
        switch (resId) {
            case R.id.btn_topbar_back:
                MTLog.trace(TAG, "点击了返回按钮");
                finish();
                break;
            case R.id.btn_topbar_btn1:
                // Sharing needs a loaded topic and a real id; otherwise the tap does nothing.
                if (mSubjectGet.mResult != null && mSubjectGet.mResult.data != null
                        && mId != 0) {
                    MobclickAgent.onEvent(this, MTConsts.EVENT_SHARE_SUBJECT);
                    String sintro = mSubjectGet.mResult.data.sintro;
                    // An empty summary is replaced with a fixed string, so the share text is never
                    // blank.
                    if (TextUtils.isEmpty(sintro)) {
                        sintro = getString(R.string.photo);
                    }
                    share(mSubjectGet.mResult.data.subject, sintro, "http://app.topics.example/subject/" + mId);
                }
                break;
        }
    }

    /**
     * Builds one row per entry of mResultList. getItem returns null, so callers read mResultList
     * directly by position.
     */
    private class MTAdapter extends BaseAdapter {
        /**
         * These patterns read the pixel size written into small-image URLs. The width is the
         * digits between "xt1/" and "_", and the height the digits between "_" and "/uploadv2/".
         * For example "xt1/1200_600/uploadv2/" gives 1200 and 600.
         */
        private final String REGEX_IMG_XT_WIDTH = "xt1/(\\d+)_";
        private final String REGEX_IMG_XT_HEIGHT = "_(\\d+)/uploadv2/";
        /**
         * Aspect-ratio limits for a lone image: wider than 5:1 or taller than 1:5 counts as
         * extreme and is clamped on both sides.
         */
        private final float scale_small = 0.2F;
        private final float scale_big = 5.0F;

        @Override
        public int getCount() {
            return mResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MTComments.MTCommentsData comment = mResultList.get(position);
            // 复用convertView，减少创建对象
            ViewHolder holder;
            // Rows are inflated only when there is no view to recycle. Every field below is then
            // set or reset, so nothing from the row this view showed before remains.
            if (convertView == null) {// 如果没有convertView那么创建对象
                holder = new ViewHolder();
                convertView = View.inflate(MTTopicDetailActivity.this,
                        R.layout.item_topic_detail,
                        null);
                initItemView(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ivItemHeadPhoto.setImageResource(R.drawable.default_head_photo);
            // The user id in the keyed tag is read by profile navigation when the photo or the
            // name is tapped.
            holder.ivItemHeadPhoto.setTag(R.id.headPhotoClick, comment.parent.userId);
            holder.tvItemUsername.setTag(R.id.headPhotoClick, comment.parent.userId);
            if (!TextUtils.isEmpty(comment.parent.avatar)) {
                holder.ivItemHeadPhoto.setTag(comment.parent.avatar);
                MTNetImageLoader.getInstance().imageDownload(comment.parent.avatar, holder.ivItemHeadPhoto, MTConsts.DIR_CACHE_IMAGE);
            }
            holder.tvItemUsername.setText(MTCommonUtils.getNamePlusJob(comment.parent.nickname, comment.parent.company, comment.parent.getJobtitle()));
            holder.tvItemDateTime
                    .setText(MTCommonUtils.getMeaningfulTime(comment.parent.createDate));
            // HTML is stripped for the text view. A comment with only images hides the text view.
            String parentComment = MTCommonUtils.clearHtml(comment.parent.commentContent, true);
            if (parentComment.isEmpty()) {
                holder.wvItemContent.setVisibility(View.GONE);
            } else {
                holder.wvItemContent.setVisibility(View.VISIBLE);
                holder.wvItemContent.setText(parentComment);
            }

            // The list is null when the content has no "<img", which is why the null check comes
            // before the size check.
            ArrayList<String> imgsList = pickImagesUrl(comment.parent.commentContent);
            if (imgsList != null) {
                int imgsNum = imgsList.size();
                if (imgsNum > 0) {
                    holder.layoutItemFlow.setVisibility(View.VISIBLE);
                    holder.layoutItemFlow.removeAllViews();
                    // A single image keeps its own aspect ratio; two or more use square cells.
                    if (imgsNum == 1) {
                        String url = imgsList.get(0);
                        ViewGroup.MarginLayoutParams layoutParams;
                        int width = 0;
                        int height = 0;
                        // Only small-upload URLs carry their size. Other URLs are switched to the
                        // rect variant and shown at wrap_content.
                        if (url.contains(MTNetConst.TAG_UPLOAD_IMG_SMALL)) {
                            // 获取图片的实际宽度
                            Pattern p = Pattern.compile(this.REGEX_IMG_XT_WIDTH);
                            Matcher m = p.matcher(url);
                            MTLog.trace(TAG, "URL:" + url);
                            if (m.find()) {
                                width = Integer.parseInt(m.group(1));
                            }// 获取图片的实际高度
                            p = Pattern.compile(this.REGEX_IMG_XT_HEIGHT);
                            m = p.matcher(url);
                            if (m.find()) {
                                height = Integer.parseInt(m.group(1));
                            }
                        } else {
                            url = url.replace(MTNetConst.CODE_UPLOAD_IMG_ORIGIN, MTNetConst.CODE_UPLOAD_IMG_RECT);
                        }
                        // 根据图片的比例来确定图片的显示大小
                        if (width != 0 && height != 0) {
                            float scale = (float) width / height;
                            if (width > mImgNormal360 && scale > this.scale_big) {
                                width = mImgNormal360;
                                if (height > mImgNormal140) {
                                    height = mImgNormal140;
                                }
                            } else if (width > mImgNormal360 && scale >= 1) {
                                // The image is scaled down by width/limit; for 1200 wide that is
                                // 2.5, so a height of 600 becomes 240.
                                height = (int) (height / ((float) width / mImgNormal360));
                                width = mImgNormal360;
                            } else if (height > mImgNormal360 && scale < this.scale_small) {
                                height = mImgNormal360;
                                if (width > mImgNormal140) {
                                    width = mImgNormal140;
                                }
                            } else if (height > mImgNormal360 && scale <= 1) {
                                width = (int) (width / ((float) height / mImgNormal360));
                                height = mImgNormal360;
                            }
                            MTLog.trace(TAG, "width:" + width + "; height:" + height);
                            layoutParams = new ViewGroup.MarginLayoutParams(width, height);
                        } else {
                            layoutParams = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        MTLog.trace(TAG, "url:" + url + "; imgsNum = 1");
                        ImageView imageView = new ImageView(MTTopicDetailActivity.this);
                        imageView.setLayoutParams(layoutParams);
                        // The tags carry the shown URL, the full list of large URLs and index 0,
                        // which the itemPhoto case in onClick passes to the image viewer.
                        imageView.setTag(url);
                        imageView.setId(R.id.itemPhoto);
                        imageView.setTag(R.id.itemPhoto, pickBigImagesUrl(imgsList));
                        imageView.setTag(R.id.index, 0);
                        imageView.setOnClickListener(MTTopicDetailActivity.this);
                        MTNetImageLoader.getInstance().imageDownload(url,
                                imageView, MTConsts.DIR_CACHE_IMAGE);
                        holder.layoutItemFlow.addView(imageView);
                    } else {
                        for (int i = 0; i < imgsNum; i++) {
                            // Both the original and the small form are mapped to the square
                            // variant that fits the cells.
                            String url = imgsList.get(i).replace(MTNetConst.CODE_UPLOAD_IMG_ORIGIN, MTNetConst.CODE_UPLOAD_IMG_SQUARE)
                                    .replaceAll(MTNetConst.CODE_UPLOAD_IMG_SMALL_REGEX, MTNetConst.CODE_UPLOAD_IMG_SQUARE);
                            MTLog.trace(TAG, "url:" + url + "; imgsNum = " + imgsNum);
                            if (!TextUtils.isEmpty(url)) {
                                ImageView imageView = new ImageView(MTTopicDetailActivity.this);
                                imageView.setLayoutParams(mLayoutParams);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setImageResource(R.drawable.default_photo);
                                imageView.setTag(url);
                                imageView.setId(R.id.itemPhoto);
                                imageView.setTag(R.id.itemPhoto, pickBigImagesUrl(imgsList));
                                // The index tag lets the viewer open at the tapped image within
                                // the list of large URLs.
                                imageView.setTag(R.id.index, i);
                                imageView.setOnClickListener(MTTopicDetailActivity.this);
                                MTNetImageLoader.getInstance().imageDownload(url,
                                        imageView, MTConsts.DIR_CACHE_IMAGE);
                                holder.layoutItemFlow.addView(imageView);
                                // With four images, an empty cell after the second one fills the
                                // third slot of the first row, so the last two images start the
                                // next row and the grid reads two by two.
                                if (imgsNum == 4 && i == 1) {
                                    ImageView placeholder = new ImageView(MTTopicDetailActivity.this);
                                    placeholder.setLayoutParams(mLayoutParams);
                                    holder.layoutItemFlow.addView(placeholder);
                                }
                            }
                        }
                    }
                } else {
                    holder.layoutItemFlow.setVisibility(View.GONE);
                }
            } else {
                holder.layoutItemFlow.setVisibility(View.GONE);
            }

            // The reply lines are rebuilt from scratch each time, so the container is emptied
            // first.
            int childSize = comment.child.size();
            holder.layoutReviews.removeAllViews();
            if (childSize > 0) {
                holder.layoutSpreadReviews.setVisibility(View.VISIBLE);
            } else {
                holder.layoutSpreadReviews.setVisibility(View.GONE);
            }
            for (int i = 0; i < childSize; i++) {
                MTComment childComment = comment.child.get(i);
                TextView textView = new TextView(MTTopicDetailActivity.this);
                textView.setPadding(0, mItemPadding, 0, mItemPadding);
                textView.setTextSize(13);
                textView.setLineSpacing(getResources().getDimension(R.dimen.margin17), 0);
                textView.setTextColor(mItemColor);
                // Type 2 renders "Ann : hi" with the name linked. Type 3 renders "Ann <reply> Bob
                // : hi" with both names linked. Other types leave the line empty. For nickname
                // "Ann", namePlus "Ann :" has length 5, so the name span covers 0-5.
                switch (childComment.commentType) {
                    case 2:
                        String namePlus = childComment.nickname + " :";
                        textView.setText(getSpanNameText(namePlus + " " + childComment.commentContent, 0, namePlus.length()));
                        break;
                    case 3:
                        String namePlusReply = childComment.nickname + " " + getString(R.string.reply) + " ";
                        String names = namePlusReply + childComment.parentUser + " : ";
                        textView.setText(getSpanNamesText(names + childComment.commentContent,
                                0, childComment.nickname.length(), namePlusReply.length(), names.length()));
                        break;
                }
                // The "row_child" string that clickItemReview parses to find the reply target.
                textView.setTag(position + "_" + i);
                textView.setTag(R.id.itemUserId, childComment.userId);
                textView.setTag(R.id.itemParentUserId, childComment.parentUserId);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                avoidBackgroundColor(textView);
                // Your own replies get textViewDelete, so a tap opens the delete dialog. Other
                // people's replies get textViewItem, so a tap starts a reply to them.
                if (childComment.userId != MTConfig.getUserId()) {
                    textView.setId(R.id.textViewItem);
                } else {
                    textView.setId(R.id.textViewDelete);
                }
                holder.layoutReviews.addView(textView);
                // The last reply drawn becomes the expand cursor for this row.
                if (i == (childSize - 1)) {
                    mLoadNums.put(position, childComment.createDate);
                }
            }

            // Re-enables a like area that a pending tap disabled. The like handlers redraw the
            // list, so this runs again once a response arrives.
            holder.layoutItemLike.setEnabled(true);
            if (comment.parent.liked) {
                holder.layoutItemLike.setTag(position);
                holder.ivItemLikeIcon.setBackgroundResource(R.drawable.like_comment_press);
            } else {
                holder.layoutItemLike.setTag(position);
                holder.ivItemLikeIcon.setBackgroundResource(R.drawable.like_comment);
            }
            holder.tvItemLikeCount.setText(String.valueOf(comment.parent.likeCount));
            holder.tvItemReplyCount.setText(String.valueOf(comment.parent.commentCount));
            holder.ivItemReply.setTag(position);
            // The expand button needs the row's flag set and at least COUNT_CHILD_REVIEW loaded
            // replies.
            if (comment.parent.isShowSpread && comment.child != null && childSize >= COUNT_CHILD_REVIEW) {
                holder.tvItemActionSpread.setTag(position);
                holder.tvItemActionSpread.setVisibility(View.VISIBLE);
                holder.tvItemActionSpread.setEnabled(true);
            } else {
                holder.tvItemActionSpread.setVisibility(View.GONE);
            }
            // The comment's author, or a user at LEVEL_ADMIN_HIGH_AND_SELF, gets the per-row
            // delete menu.
            if (MTConfig.getUserId() == comment.parent.userId
                    || mAdminLevel == MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF) {
                holder.ivItemActions.setVisibility(View.VISIBLE);
                holder.ivItemActions.setTag(position);
                holder.ivItemActions.setOnClickListener(MTTopicDetailActivity.this);
            } else {
                holder.ivItemActions.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * One span object is shared by every reply line. onClick reads the user id from the tag of the
     * clicked view, so the same instance serves all rows.
     */
    private ClickableSpan nameClickableSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(MTTopicDetailActivity.this, R.color.main_txt_color));
        }

        @Override
        public void onClick(View widget) {
            MTActionUtils.goPersonOther(MTTopicDetailActivity.this, (int) widget.getTag(R.id.itemUserId));
        }
    };

    /**
     * Same as nameClickableSpan, but it opens the profile of the user being replied to.
     */
    private ClickableSpan parentNameClickableSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(MTTopicDetailActivity.this, R.color.main_txt_color));
        }

        @Override
        public void onClick(View widget) {
            MTActionUtils.goPersonOther(MTTopicDetailActivity.this, (int) widget.getTag(R.id.itemParentUserId));
        }
    };
    /**
     * Span over the reply body. A tap goes through onClick, which branches on the TextView's id,
     * so it starts a reply or asks to delete.
     */
    private MTTextClickableSpan textClickableSpan = new MTTextClickableSpan();

    private class MTTextClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(MTTopicDetailActivity.this, R.color.main_txt_color));
        }

        @Override
        public void onClick(View view) {
            onClickView(view);
        }
    }

    /**
     * Public entry point the body span uses to reach the activity's click dispatch.
     */
    public void onClickView(View v) {
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Row views carry their list position or user id in tags set in
        // getView.
        switch (v.getId()) {
            case R.id.headPhotoClick:
            case R.id.ivItemHeadPhoto:
            case R.id.tvItemUsername:
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_PROFILE);
                // Photo and name taps, in the header like row and in comment rows, open the tapped
                // user's profile through the keyed user-id tag.
                MTActionUtils.goPersonOtherFromHeadItem(TAG, v, this);
                break;
            case R.id.itemPhoto: {
                @SuppressWarnings("unchecked")
                ArrayList<String> paths = (ArrayList<String>) v.getTag(R.id.itemPhoto);
                // The index tag was set together with the URL list, so the viewer opens at the
                // tapped image.
                int index = (int) v.getTag(R.id.index);
                Intent intent = new Intent(this, HKNetImgViewActivity.class);
                intent.putStringArrayListExtra(HKNetImgViewActivity.CODE_URLS_IMG, paths);
                intent.putExtra(HKNetImgViewActivity.CODE_URLS_INDEX, index);
                startActivity(intent);
                break;
            }
            case R.id.textViewDelete: {
                AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.is_be_sure_delete)
                        .setPositiveButton(R.string.be_sure_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Order matters: clickItemReview sets the indices, then
                                // mCommentDelete is assigned, and only then is
                                // MTDeleteReviewHandler built, because it copies all three when it
                                // is constructed.
                                clickItemReview(v);
                                mCommentDelete = new MTCommentDelete();
                                mCommentDelete.sendRequest(new MTDeleteReviewHandler(), mResultList.get(mFirstIndex).child.get(mSecondIndex).id);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.create().show();
                break;
            }
            case R.id.textViewItem:
            case R.id.ivItemReply: {
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_REPLY_COMMENT);
                // Sets the reply target from the tag, then opens the input with a hint naming the
                // person being answered.
                String hintText = clickItemReview(v);
                MTLog.trace(TAG, "点击了item中评论按钮, mFirstIndex" + mFirstIndex + "; mSecondIndex" + mSecondIndex);
                showReplyPart("回复" + hintText + ":");
                break;
            }
            case R.id.ivItemActions: {
                Object object = v.getTag();
                if (object instanceof Integer) {
                    int index = (int) object;// 这两个位置对应相应的itemdata中的位置
                    // Request code 128 is matched by the three-argument onOptionMenuClick, which
                    // receives this row index as its id.
                    showOptionMenu(index, getString(R.string.action), 128, new String[]{getString(R.string.action_delete)});
                } else {
                    MTLog.error(TAG, "object NOT instanceof Integer");
                }
                break;
            }
            case R.id.layoutItemLike:
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_REPLY_LIKE);
                mCurrClickedView = v;
                if (v.getTag() instanceof Integer) {// 这里表示是喜欢评论的点赞数量,item点赞按钮
                    int index = (int) v.getTag();// 这两个位置对应相应的itemdata中的位置
                    MTLog.trace(TAG, "点击了item中点赞按钮, index" + index);
                    if (MTConfig.getUserId() > 0) {
                        // The area stays disabled until a like handler redraws the list, which
                        // blocks double taps.
                        v.setEnabled(false);
                        // The row's liked flag chooses between removing and adding the like. Type
                        // 2 is used for comments, while the topic icon below uses type 1.
                        if (!mResultList.get(index).parent.liked) {
                            MTLikeCreate likeCreate = new MTLikeCreate();
                            likeCreate.sendRequest(new MTCreateLikeHandler(
                                            likeCreate, index),
                                    new MTLike(2,
                                            mResultList.get(index).parent.id,
                                            mResultList.get(index).parent.communityId,
                                            MTConfig.getUserId(),
                                            mResultList.get(index).parent.userId));
                        } else {
                            MTLikeDelete likeDelete = new MTLikeDelete();
                            likeDelete
                                    .sendRequest(
                                            new MTDeleteLikeHandler(likeDelete,
                                                    index), 2,
                                            mResultList.get(index).parent.id,
                                            MTConfig.getUserId()
                                    );
                        }
                    } else {
                        // Signed-out users go to login first; the result comes back through
                        // onActivityResult with CODE_REQUEST_LOGIN_ACTION.
                        Intent intent = new Intent(this, MTWXLoginActivity.class);
                        startActivityForResult(intent, MTNetConst.CODE_REQUEST_LOGIN_ACTION);
                    }
                } else {
                    MTLog.error(TAG, "v.getTag is not int");
                }
                break;
            case R.id.btnSendBottom: {
                MTLog.trace(TAG, "点击了发送按钮");
                String replyText = mEtReplyBottom.getText().toString().trim();
                // Blank or whitespace-only text is rejected before any network call.
                if (TextUtils.isEmpty(replyText)) {
                    showToast(R.string.no_data);
                    return;
                }
                MTComment tCommented;
                int level;
                mCurrClickedView = v;
                // The target comes from the last clickItemReview. For example, after tapping a
                // reply tagged "3_1", the new comment goes under row 3 at level 3 and names that
                // reply's author as its parent user.
                if (mSecondIndex < 0) {
                    tCommented = mResultList.get(mFirstIndex).parent;
                    level = 2;
                } else {
                    tCommented = mResultList.get(mFirstIndex).child.get(mSecondIndex);
                    level = 3;
                }
                if (tCommented != null) {
                    if (MTConfig.getUserId() > 0) {
                        showProgressDialog(0);
                        MTCommentCreate commentCreate = new MTCommentCreate();
                        MTComment comment = new MTComment(mSubjectGet.mResult.data.communityId,
                                mSubjectGet.mResult.data.id,
                                MTConfig.getUserId(),
                                replyText,
                                level,
                                tCommented.id,
                                tCommented.userId
                        );

                        // The handler keeps mFirstIndex as it is now, so the new reply is appended
                        // to this row even if the shared index changes before the response.
                        commentCreate.sendRequest(new MTCommentCreateHandler(commentCreate, mFirstIndex), comment);
                    } else {
                        Intent intent = new Intent(this, MTWXLoginActivity.class);
                        startActivityForResult(intent, MTNetConst.CODE_REQUEST_LOGIN_ACTION);
                    }
                }
                break;
            }
            case R.id.ivHeadPhoto:
            case R.id.tvUserName:
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_PROFILE);
                MTActionUtils.goPersonOther(this, mUserId);
                break;
            case R.id.tvSaySayIdea:
                MTLog.error(TAG, "点击了回复按钮");
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_COMMENT);
                mCurrClickedView = v;
                // Signed-out users are sent to login. Signed-in users open the reply screen, whose
                // result arrives as CODE_REQUEST_REFRESH_COMMENT.
                if (MTConfig.getUserId() < 1) {
                    MTActionUtils.goLogin(this, MTNetConst.CODE_REQUEST_LOGIN_ACTION);
                } else if (MTConfig.getUserId() > 0) {
                    Intent intent = new Intent(this, MTReplyActivity.class);
                    intent.putExtra(MTReplyActivity.TAG_TYPE, MTReplyActivity.TYPE_CREATE_COMMENT);
                    intent.putExtra(MTReplyActivity.TAG_COMMUNITY_ID, mSubjectGet.mResult.data.communityId);
                    intent.putExtra(MTReplyActivity.TAG_PARENT_USER_ID, mSubjectGet.mResult.data.userId);
                    intent.putExtra(MTReplyActivity.TAG_SUBJECT_ID, mSubjectGet.mResult.data.id);
                    startActivityForResult(intent, MTNetConst.CODE_REQUEST_REFRESH_COMMENT);
                }
                break;
            case R.id.ivCommentBottom:
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_LOCATECOMMENT);
                if (mResultList.size() > 0) {
                    mLvListView.setSelection(mLvListView.getBottom());
                    mLvListView.setSelection(2);
                } else {
                    mLvListView.setSelection(mLvListView.getBottom());
                }
                break;
            case R.id.ivLikeIcon:
                MTLog.error(TAG, "点击了赞按钮");
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_LIKE);
                mCurrClickedView = v;
                if (MTConfig.getUserId() > 0) {
                    // The icon stays disabled until the like handler with index -1 re-enables it.
                    v.setEnabled(false);
                    // Index -1 marks the topic itself, rather than a comment row, for the shared
                    // like handlers.
                    if (mIsLiked) {
                        MTLikeDelete likeDelete = new MTLikeDelete();
                        likeDelete
                                .sendRequest(new MTDeleteLikeHandler(likeDelete,
                                        -1), 1, mId,
                                        MTConfig.getUserId());
                    } else {
                        MTLikeCreate likeCreate = new MTLikeCreate();
                        likeCreate.sendRequest(new MTCreateLikeHandler(
                                        likeCreate, -1),
                                new MTLike(1,
                                        mSubjectGet.mResult.data.id,
                                        mSubjectGet.mResult.data.communityId,
                                        MTConfig.getUserId(),
                                        mSubjectGet.mResult.data.userId));
                    }
                } else {
                    Intent intent = new Intent(this, MTWXLoginActivity.class);
                    startActivityForResult(intent, MTNetConst.CODE_REQUEST_LOGIN_ACTION);
                }
                break;
            case R.id.layoutGoCommunity:
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_COMM);
                MTActionUtils.goCommunityDetail(this, mCommunityId);
                break;
            case R.id.ivHeaderActions:
                MTLog.trace(TAG, "点击了右上角Actions按钮");
                MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_SETTING);
                // The order of the menu items must match the position cases in onOptionMenuClick:
                // 0 top, 1 quality, 2 delete, 3 edit, 4 home page; for LEVEL_SELF, 0 edit and 1
                // delete.
                switch (mAdminLevel) {
                    case MTNetConst.LEVEL_SELF: {
                        String[] items = new String[]{getString(R.string.change),
                                getString(R.string.action_delete)};
                        showOptionMenu(getString(R.string.action), MTNetConst.LEVEL_SELF, items);
                        break;
                    }
                    case MTNetConst.LEVEL_ADMIN_HIGH: {
                        String[] items = new String[3];
                        // Each label follows the current flag, so an already-recommended topic
                        // offers to cancel.
                        items[0] = mRecommend == 0 ? getString(R.string.action_top) : getString(R.string.action_top_cancel);
                        items[1] = mQuality == 0 ? getString(R.string.action_quality) : getString(R.string.action_quality_cancel);
                        items[2] = getString(R.string.action_delete);
                        showOptionMenu(getString(R.string.action), MTNetConst.LEVEL_ADMIN_HIGH, items);
                        break;
                    }
                    case MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF: {
                        // 该账号还可以设置首页帖子
                        if (MTConfig.getUserId() == MTNetConst.ID_USER_SUPER_ADMIN) {
                            // The super-admin account gets a fifth item, placed last so positions
                            // 0-3 keep the same meaning.
                            String[] items1 = new String[5];
                            items1[0] = mRecommend == 0 ? getString(R.string.action_top) : getString(R.string.action_top_cancel);
                            items1[1] = mQuality == 0 ? getString(R.string.action_quality) : getString(R.string.action_quality_cancel);
                            items1[2] = getString(R.string.action_delete);
                            items1[3] = getString(R.string.change);
                            items1[4] = mHomePage == 0 ? getString(R.string.set_home_page_topic) : getString(R.string.cancel_home_page_topic);
                            showOptionMenu(getString(R.string.action), MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF, items1);
                        } else {
                            String[] items = new String[4];
                            items[0] = mRecommend == 0 ? getString(R.string.action_top) : getString(R.string.action_top_cancel);
                            items[1] = mQuality == 0 ? getString(R.string.action_quality) : getString(R.string.action_quality_cancel);
                            items[2] = getString(R.string.action_delete);
                            items[3] = getString(R.string.change);
                            showOptionMenu(getString(R.string.action), MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF, items);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case R.id.tvItemActionSpread:// 展开评论
                MTLog.trace(TAG, "点击了展开评论按钮");
                if (v.getTag() instanceof Integer) {
                    int index = (int) v.getTag();
                    // Disabled until MTCommentsLoadHandler redraws the row.
                    v.setEnabled(false);
                    mCommentsLoadMore = new MTCommentsGet();
                    // The handler is built after mCommentsLoadMore is assigned, because it copies
                    // that field when it is constructed.
                    MTCommentsLoadHandler handler = new MTCommentsLoadHandler(index);
                    long timeStamp;
                    try {
                        // The cursor comes from mLoadNums. A missing or unparsable value falls
                        // back to 0.
                        Object tObject = mLoadNums.get(index);
                        if (tObject == null) {
                            timeStamp = 0;
                        } else {
                            timeStamp = Long.parseLong(tObject.toString());
                        }
                    } catch (NumberFormatException e) {
                        MTLog.printExceptionStackTrace(e);
                        timeStamp = 0;
                    }
                    mIsTimeStamp = true;
                    mCommentsLoadMore.sendRequestStamp(handler, MTCommentsGet.TYPE_SECOND, mResultList.get(index).parent.id, timeStamp, 10);
                }
                break;
        }
    }

    @Override
    protected void onOptionMenuClick(int position, int requestCode) {
        MTLog.trace(TAG, "onOptionMenuClick(int index, int position, int requestCode)");
        // requestCode is the level passed to showOptionMenu, and position the tapped item; both
        // levels above share one ordering.
        switch (requestCode) {
            case MTNetConst.LEVEL_SELF:
                switch (position) {
                    case 0:
                        editTopic();
                        break;
                    case 1:
                        deleteTopic();
                        break;
                }
                break;
            case MTNetConst.LEVEL_ADMIN_HIGH:
            case MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF:
                switch (position) {
                    case 0:
                        setTopicTop();
                        break;
                    case 1:
                        setTopicQuality();
                        break;
                    case 2:
                        deleteTopic();
                        break;
                    case 3:
                        editTopic();
                        break;
                    case 4:
                        setTopicHomePage();
                        break;
                }

                break;
        }
    }

    /**
     * Handles per-comment menus. id is the row index passed in with request code 128.
     */
    @Override
    protected void onOptionMenuClick(int id, int position, int requestCode) {
        MTLog.trace(TAG, "onOptionMenuClick(int id, int index, int position, int requestCode)");
        switch (requestCode) {
            case 128:
                switch (position) {
                    case 0:
                        deleteComment(id);
                        break;
                }
                break;
        }
    }

    /**
     * 删除评论
     */
    private void deleteComment(final int position) {
        // Deletes the top-level comment at position together with its thread. The anonymous
        // handler keeps position and the request through final captures.
        final MTCommentDelete commentDelete = new MTCommentDelete();
        commentDelete.sendRequest(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MTNetConst.MSG_RESP_OK:
                        if (commentDelete.mStatus == 1) {
                            showToast(getString(R.string.delete_success));
                            // On success the row is removed and the count lowered locally, and
                            // others are told by broadcast.
                            mResultList.remove(position);
                            notifyRefresh();
                            mCommentCount--;
                            setCommentCountText();
                            sendBroadcastReplyCount(false);
                        } else {
                            hintServerBusy();
                        }
                        break;
                    case MTNetConst.MSG_NET_NO_OPEN:
                        hintNetNoOpen();
                        break;
                    default:
                        hintNetConnError();
                        break;
                }
            }
        }, mResultList.get(position).parent.id);
    }

    /**
     * Sends set or cancel depending on the current flag. The handler flips the flag only when the
     * server reports status 1.
     */
    private void setTopicTop() {
        MTSubjectSet mSubjectSet = new MTSubjectSet();
        if (mRecommend == 0) {
            mSubjectSet.sendRequest(new MTSetTopicTopHandler(mSubjectSet), MTSubjectSet.TYPE_RECOMMEND_SET, mId);
        } else {
            mSubjectSet.sendRequest(new MTSetTopicTopHandler(mSubjectSet), MTSubjectSet.TYPE_RECOMMEND_CANCEL, mId);
        }
    }

    private class MTSetTopicTopHandler extends Handler {
        private MTSubjectSet mSubjectSet;

        public MTSetTopicTopHandler(MTSubjectSet subjectSet) {
            mSubjectSet = subjectSet;
        }

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    // The server message is shown on both success and refusal.
                    if (mSubjectSet.mStatus == 1) {
                        showToast(mSubjectSet.mMessage);
                        if (mRecommend == 0) {
                            mRecommend = 1;
                            mIvTagTop.setVisibility(View.VISIBLE);
                        } else {
                            mRecommend = 0;
                            mIvTagTop.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(mSubjectSet.mMessage);
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    /**
     * Same pattern as setTopicTop, for the quality flag and its tag.
     */
    private void setTopicQuality() {
        MTSubjectSet mSubjectSet = new MTSubjectSet();
        if (mQuality == 0) {
            mSubjectSet.sendRequest(new MTSetTopicQualityHandler(mSubjectSet), MTSubjectSet.TYPE_QUALITY_SET, mId);
        } else {
            mSubjectSet.sendRequest(new MTSetTopicQualityHandler(mSubjectSet), MTSubjectSet.TYPE_QUALITY_CANCEL, mId);
        }
    }

    private class MTSetTopicQualityHandler extends Handler {
        private MTSubjectSet mSubjectSet;

        public MTSetTopicQualityHandler(MTSubjectSet subjectSet) {
            mSubjectSet = subjectSet;
        }

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mSubjectSet.mStatus == 1) {
                        showToast(mSubjectSet.mMessage);
                        if (mQuality == 0) {
                            mQuality = 1;
                            mIvTagQuality.setVisibility(View.VISIBLE);
                        } else {
                            mQuality = 0;
                            mIvTagQuality.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(mSubjectSet.mMessage);
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    /**
     * Same pattern, for the home-page flag; no tag in the header shows this flag.
     */
    private void setTopicHomePage() {
        MTSubjectSet mSubjectSet = new MTSubjectSet();
        if (mHomePage == 0) {
            mSubjectSet.sendRequest(new MTSetTopicHomePageHandler(mSubjectSet), MTSubjectSet.TYPE_FIRST_SET, mId);
        } else {
            mSubjectSet.sendRequest(new MTSetTopicHomePageHandler(mSubjectSet), MTSubjectSet.TYPE_FIRST_CANCEL, mId);
        }
    }

    private class MTSetTopicHomePageHandler extends Handler {
        private MTSubjectSet mSubjectSet;

        public MTSetTopicHomePageHandler(MTSubjectSet subjectSet) {
            mSubjectSet = subjectSet;
        }

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mSubjectSet.mStatus == 1) {
                        showToast(mSubjectSet.mMessage);
                        if (mHomePage == 0) {
                            mHomePage = 1;
                        } else {
                            mHomePage = 0;
                        }
                    } else {
                        showToast(mSubjectSet.mMessage);
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    private void editTopic() {
        MTActionUtils.goEditTopic(this, mId);
    }

    /**
     * Asks for confirmation. The dialog cannot be dismissed by back or by an outside tap, only by
     * its buttons.
     */
    private void deleteTopic() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.be_sure_delete)
                .setPositiveButton(R.string.besure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(0);
                        if (mSubjectDelete == null)
                            mSubjectDelete = new MTSubjectDelete();
                        // The request lives in a field because MTDeleteTopicHandler reads its
                        // status from mSubjectDelete.
                        mSubjectDelete.sendRequest(new MTDeleteTopicHandler(), mId);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private class MTDeleteTopicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mSubjectDelete.mStatus == 1) {
                        showToast(getString(R.string.delete_success));
                        // The caller receives CODE_REQUEST_TOPIC_DETAIL in the result extra, and
                        // this screen closes.
                        returnResult(MTNetConst.CODE_REQUEST_TOPIC_DETAIL);
                    } else {
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    private void returnResult(int resultCode) {
        Intent intent = new Intent();
        // The activity result itself is always RESULT_OK; the meaning travels in the CODE_RESULT
        // extra.
        intent.putExtra(MTConsts.CODE_RESULT, resultCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles an unlike. mIndex -1 means the topic icon; 0 or more means a comment row in
     * mResultList.
     */
    private class MTDeleteLikeHandler extends Handler {
        private MTLikeDelete mLikeDelete;
        private int mIndex;

        public MTDeleteLikeHandler(MTLikeDelete likeDelete, int index) {
            mLikeDelete = likeDelete;
            mIndex = index;
        }

        @Override
        public void handleMessage(Message msg) {
            // 无论结果如何，重新启用被点击的点赞图标或条目
            if (mIndex < 0) {
                mIvLikeIcon.setEnabled(true);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mLikeDelete.mStatus == 1) {
                        if (mIndex >= 0) {
                            // Counts and flags change locally instead of being refetched; the
                            // redraw then shows them.
                            mResultList.get(mIndex).parent.likeCount--;
                            mResultList.get(mIndex).parent.liked = false;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mLikeCount--;
                            setLikeCountText();
                            notLiked();
                            sendRequestGetLikesHead();
                            sendBroadcastLikeCount(false);
                        }
                    } else if (mLikeDelete.mStatus == 0) {
                        showToast(mLikeDelete.mMessage);
                    } else {
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    /**
     * Mirror of MTDeleteLikeHandler for a new like, with the same -1 rule for the topic.
     */
    private class MTCreateLikeHandler extends Handler {
        private MTLikeCreate mLikeCreate;
        private int mIndex;

        public MTCreateLikeHandler(MTLikeCreate likeCreate, int index) {
            mLikeCreate = likeCreate;
            mIndex = index;
        }

        @Override
        public void handleMessage(Message msg) {
            // 无论结果如何，重新启用被点击的点赞图标或条目
            if (mIndex < 0) {
                mIvLikeIcon.setEnabled(true);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mLikeCreate.mStatus == 1) {
                        if (mIndex >= 0) {
                            mResultList.get(mIndex).parent.likeCount++;
                            mResultList.get(mIndex).parent.liked = true;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mLikeCount++;
                            setLikeCountText();
                            hasLiked();
                            sendRequestGetLikesHead();
                            sendBroadcastLikeCount(true);
                        }
                    } else if (mLikeCreate.mStatus == 0) {
                        showToast(mLikeCreate.mMessage);
                    } else {
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    /**
     * Appends more replies to one row after an expand tap.
     */
    private class MTCommentsLoadHandler extends Handler {
        private int mIndex;
        // 本次展开的请求，之后的展开会替换共享字段
        private final MTCommentsGet mCommentsLoad = mCommentsLoadMore;

        public MTCommentsLoadHandler(int index) {
            mIndex = index;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mCommentsLoad.mCommentsSecond.status == 1) {
                        if (mCommentsLoad.mCommentsSecond.data == null) {
                            MTLog.error(TAG, "mCommentsLoad.mCommentsSecond.data = null");
                            break;
                        }
                        List<MTComment> results = mCommentsLoad.mCommentsSecond.data.content;
                        int size = results.size();
                        if (size > 0) {
                            // The cursor moves to the last returned reply, so a further tap
                            // continues after it.
                            mLoadNums.put(mIndex, results.get(size - 1).createDate);
                            mResultList.get(mIndex).child.addAll(mCommentsLoad.mCommentsSecond.data.content);
                            mResultList.get(mIndex).parent.isShowSpread = true;
                            notifyRefresh();
                        } else {
                            // An empty result hides the expand button for this row.
                            mResultList.get(mIndex).parent.isShowSpread = false;
                            notifyRefresh();
                            hintNoMoreDataToast();
                        }
                    } else {
                        // After a failure the flag is set back on and the row is redrawn, which
                        // re-enables the button for a retry.
                        mResultList.get(mIndex).parent.isShowSpread = true;
                        notifyRefresh();
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    mResultList.get(mIndex).parent.isShowSpread = true;
                    notifyRefresh();
                    hintNetNoOpen();
                    break;
                default:
                    mResultList.get(mIndex).parent.isShowSpread = true;
                    notifyRefresh();
                    hintNetConnError();
                    break;
            }
        }
    }

    private class MTLikeStateGetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Status 1 marks liked, status 0 marks not liked. Any other result leaves the icon as
            // the topic response set it.
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mLikeStateGet.mStatus == 1) {
                        hasLiked();
                    } else if (mLikeStateGet.mStatus == 0) {
                        notLiked();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Request of the latest reply delete, copied by MTDeleteReviewHandler when it is built.
     */
    private MTCommentDelete mCommentDelete;

    /**
     * Removes one reply after a successful delete, using the indices copied when the request was
     * sent.
     */
    private class MTDeleteReviewHandler extends Handler {
        // 发送删除时的回复位置和请求，之后的点击会改变共享字段
        private final int mFirst = mFirstIndex, mSecond = mSecondIndex;
        private final MTCommentDelete mDelete = mCommentDelete;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mDelete.mStatus == 1) {
                        mResultList.get(mFirst).child.remove(mSecond);
                        // The row's reply count drops along with the removed reply.
                        mResultList.get(mFirst).parent.commentCount--;
                        notifyRefresh();
                    } else {
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    /**
     * Adds a newly created reply to the row it was sent from.
     */
    private class MTCommentCreateHandler extends Handler {
        private MTCommentCreate mCommentCreate;
        private int mPosition;

        public MTCommentCreateHandler(MTCommentCreate commentCreate, int position) {
            mCommentCreate = commentCreate;
            mPosition = position;
        }

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mCommentCreate.mStatus == 1) {
                        // On success the input is hidden and emptied before the reply is added, so
                        // it can't be sent again.
                        hideReplyPart();
                        mEtReplyBottom.setText("");
                        showToast(R.string.send_success);
                        MTComment comment = mCommentCreate.mResult.data;
                        // The server's copy of the new reply is appended to the row's replies, and
                        // the row's count is raised.
                        mResultList.get(mPosition).child.add(comment);
                        mResultList.get(mPosition).parent.commentCount++;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A refusal shows the server message followed by the generic busy hint.
                        showToast(mCommentCreate.mMessage);
                        showToast(R.string.server_busy);
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, which is fullscreen video here, back returns to portrait and closes the
        // custom view instead of leaving the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            webChromeClient.onHideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 此广播用于删除帖子时，此界面finish
     */
    private class MTReceiverSubjectDelete extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTLoginStateReceiver onReceive");
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            // A broadcast without a topic id is ignored.
            if (subjectId == 0)
                return;
            if (mId == subjectId) {
                finish();
            }
        }
    }

    /**
     * 此广播用于修改帖子时，刷新或关闭此界面
     */
    private class MTReceiverSubjectModify extends BroadcastReceiver {
        /**
         * When this topic is modified elsewhere, status 2 closes the screen; any other status
         * resets the cursors and reloads everything.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            int status = intent.getIntExtra(MTConsts.CODE_RESULT_FOURTH, 0);
            if (subjectId == 0)
                return;
            if (mId == subjectId) {
                if (status == 2) {
                    finish();
                }else{
                    mTimeStamp = 0;
                    mStartPage = 0;
                    sendRequestAll();
                }
            }
        }
    }

    /**
     * Cached child views of one comment row, filled once by initItemView and reused when the row
     * is recycled.
     */
    class ViewHolder {
        ImageView ivItemHeadPhoto;
        TextView tvItemUsername;
        TextView tvItemDateTime;
        ImageView ivItemActions;
        TextView wvItemContent;
        TextView tvItemLikeCount;
        TextView tvItemReplyCount;
        LinearLayout layoutReviews;
        LinearLayout layoutSpreadReviews;
        TextView tvItemActionSpread;
        LinearLayout layoutItemLike;
        LinearLayout layoutItemReply;
        ImageView ivItemLikeIcon;
        ImageView ivItemReply;
        MTFlowLayout layoutItemFlow;
    }

    /**
     * Builds a script that hooks the fullscreen button of some embedded video players and calls
     * the local_obj bridge when it is tapped.
     */
    public static class BrowserJsInject {

        public static String fullScreenByJs(String url) {
            String refer = referParser(url);
            if (refer != null) {
                // The script takes the first element with the matched class name and, on click,
                // calls local_obj.playing() to rotate the screen. An unknown page gets the empty
                // "javascript:" script, which does nothing.
                return "javascript:document.getElementsByClassName('" + referParser(url) + "')[0].addEventListener('click',function(){local_obj.playing();return false;});";
            }
            return "javascript:";
        }

        /**
         * Picks a button class name by a substring of the URL; the checks run in order, so the
         * first match wins. Returns null for other URLs.
         */
        public static String referParser(String url) {
            if (url.contains("letv")) {
                return "hv_ico_screen";
            } else if (url.contains("youku")) {
                return "x-zoomin";
            } else if (url.contains("bilibili")) {
                return "icon-widescreen";
            } else if (url.contains("qq")) {
                return "tvp_fullscreen_button";
            }
            return null;
        }
    }

    /**
     * Keeps link clicks inside the topic web view and adds the script hooks after each page loads.
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写此方法返回true表明点击网页里面的链接可以继续在当前webview中打开
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After every page load the fullscreen hook is injected, then the image click hook, so
            // navigated pages get them too.
            view.loadUrl(BrowserJsInject.fullScreenByJs(url));
            super.onPageFinished(view, url);
            addImageClickListener();
        }
    }

    /**
     * Bridge exposed to page scripts as "imagelistner"; only openImage is callable from the page.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            // Reuses the topic HTML to list every src value, then opens the viewer at the tapped
            // image. For example, tapping the third image gives index 2; an image that is not
            // found opens at 0.
            String content = mSubjectGet.mResult.data.content;
            ArrayList<String> urls = pickImagesUrl(content);
            int index = 0;
            int size = urls.size();
            for (int i = 0; i < size; i++) {
                if (img.equals(urls.get(i))) {
                    index = i;
                    break;
                }
            }
            Intent intent = new Intent(context, HKNetImgViewActivity.class);
            intent.putExtra(HKNetImgViewActivity.CODE_URLS_IMG, urls);
            intent.putExtra(HKNetImgViewActivity.CODE_URLS_INDEX, index);
            context.startActivity(intent);
        }
    }

    // 注入js函数监听
    private void addImageClickListener() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去

        mWvTopicContent.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    /**
     * Maps each URL to its large form by replacing the small-image pattern with the origin marker.
     * A null input gives a null result.
     */
    private ArrayList<String> pickBigImagesUrl(ArrayList<String> imgsUrl) {
        ArrayList<String> results = null;
        // 转换为大图地址
        if (imgsUrl != null) {
            int size = imgsUrl.size();
            results = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                results.add(imgsUrl.get(i).replaceAll(MTNetConst.CODE_UPLOAD_IMG_SMALL_REGEX, MTNetConst.CODE_UPLOAD_IMG_ORIGIN));
            }
        }
        return results;
    }

    private ArrayList<String> pickImagesUrl(String result) {

        // Returns null when the text has no "<img". Otherwise it returns every src="..." value in
        // document order. The non-greedy group stops each match at the next quote. The input must
        // not be null.
        ArrayList<String> imgs = null;
        if (result.contains("<img")) {
            imgs = new ArrayList<>();
            Pattern pattern = Pattern.compile("src=\"(.*?)\"");
            Matcher matcher = pattern.matcher(result);
            while (matcher.find()) {
                imgs.add(matcher.group(1));
            }
        }
        return imgs;
    }

    /**
     * For "Ann : hi" with end 5: the name span covers 0-5 and links to the author, the body span
     * covers 5 to the end, and grey starts one character later, at 6.
     */
    private SpannableString getSpanNameText(String text, int start, int end) {
        SpannableString spanableInfo = new SpannableString(text);
        spanableInfo.setSpan(nameClickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(textClickableSpan, end, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(MTCommonUtils.sColorSpanGray, end + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * For names "Ann <reply> Bob : " the first span covers the nickname only, the second covers
     * "Bob : " from start2 to end2, and the body from end2 is both clickable and grey.
     */
    private SpannableString getSpanNamesText(String text, int start, int end, int start2, int end2) {
        SpannableString spanableInfo = new SpannableString(text);
        spanableInfo.setSpan(nameClickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(parentNameClickableSpan, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(textClickableSpan, end2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(MTCommonUtils.sColorSpanGray, end2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * A transparent highlight keeps a tapped span from painting a coloured background.
     */
    private void avoidBackgroundColor(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    /**
     * Looks up each row child once, when the row is inflated, and points its clicks at the
     * activity, whose onClick branches on each view's id.
     */
    private void initItemView(View view, ViewHolder holder) {
        holder.ivItemHeadPhoto = (ImageView) view.findViewById(R.id.ivItemHeadPhoto);
        holder.tvItemUsername = (TextView) view.findViewById(R.id.tvItemUsername);
        holder.ivItemHeadPhoto.setOnClickListener(this);
        holder.tvItemUsername.setOnClickListener(this);

        holder.tvItemDateTime = (TextView) view.findViewById(R.id.tvItemDateTime);
        holder.ivItemActions = (ImageView) view.findViewById(R.id.ivItemActions);
        holder.wvItemContent = (TextView) view.findViewById(R.id.wvItemContent);

        holder.tvItemLikeCount = (TextView) view.findViewById(R.id.tvItemLikeCount);
        holder.tvItemReplyCount = (TextView) view.findViewById(R.id.tvItemReplyCount);
        holder.layoutReviews = (LinearLayout) view.findViewById(R.id.layoutReviews);
        holder.layoutSpreadReviews = (LinearLayout) view.findViewById(R.id.layoutSpreadReviews);
        holder.tvItemActionSpread = (TextView) view.findViewById(R.id.tvItemActionSpread);
        holder.tvItemActionSpread.setOnClickListener(this);
        holder.layoutItemLike = (LinearLayout) view.findViewById(R.id.layoutItemLike);
        holder.layoutItemReply = (LinearLayout) view.findViewById(R.id.layoutItemReply);
        holder.ivItemLikeIcon = (ImageView) view.findViewById(R.id.ivItemLikeIcon);
        holder.layoutItemLike.setOnClickListener(this);
        holder.ivItemReply = (ImageView) view.findViewById(R.id.ivItemReply);
        holder.ivItemReply.setOnClickListener(this);
        holder.layoutItemFlow = (MTFlowLayout) view.findViewById(R.id.flItemFlowLayout);
    }
}
