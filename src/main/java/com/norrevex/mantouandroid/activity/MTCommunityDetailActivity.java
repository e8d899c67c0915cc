/*
 * Shows one community: a header with its logo, name, counts, introduction and admins, a join
 * button, and a paged feed of its subjects under two tabs, all subjects and quality subjects. On
 * create it fires the community-info, admin-list and join-state requests; a logged-out user's feed
 * request follows at once, while a logged-in user's waits for the join-state reply, because
 * membership picks the members' or the public feed. Handler callbacks fill the shared state
 * (membership state, the user's admin level, the loaded subject list), which the adapter, the
 * option menus and the buttons then read. Seven broadcast receivers are registered in initData and
 * unregistered in onDestroy; they patch the list and header when subjects, likes, replies, the
 * community, membership or login change elsewhere in the app.
 */
package com.norrevex.mantouandroid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTCircleImageView;
import com.norrevex.mantouandroid.View.MTFlowLayout;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTAdmin;
import com.norrevex.mantouandroid.bean.MTChildKind;
import com.norrevex.mantouandroid.bean.MTField;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTAdminsGet;
import com.norrevex.mantouandroid.net.MTCommunityQuit;
import com.norrevex.mantouandroid.net.MTGetIsJoined;
import com.norrevex.mantouandroid.net.MTGetKindInfo;
import com.norrevex.mantouandroid.net.MTJoinKind;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.net.MTSubjectDelete;
import com.norrevex.mantouandroid.net.MTSubjectSet;
import com.norrevex.mantouandroid.net.MTSubjectsGet;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.norrevex.mantouandroid.utils.MTValidator;
import com.norrevex.mantouandroid.utils.MTViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子详情界面
 */
public class MTCommunityDetailActivity extends MTBaseListActivity
        implements MTTopBarView.OnTopBarClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Simple class name, used in log lines, as the prefix of the guide keys built in notJoined and
     * hasJoined, and passed to goPersonOtherFromHeadItem.
     */
    private final String TAG = MTCommunityDetailActivity.class.getSimpleName();
    /**
     * Intent extra key for the community id read in getIntentData; when the extra is missing or 0,
     * the id is taken from the launching URI instead.
     */
    public static final String TAG_ID_COMMUNITY = "ID_COMMUNITY";
    /**
     * 退群
     */
    private final int REQUEST_CODE_QUIT_UNIT = 0x75;
    /**
     * 未加入圈子状态
     */
    public static final int STATE_NOT_JOIN = 0;
    /**
     * 加入圈子状态
     */
    public static final int STATE_JOINED = 2;
    /**
     * 加入中状态
     */
    public static final int STATE_JOINING = 1;

    /**
     * Arrow that expands or collapses the admin rows and introduction; hasJoined and joining show
     * it, notJoined hides it because non-members always see the section expanded.
     */
    private ImageView ivOpenUnitInfo;
    private TextView mTvUnitData;

    private ImageView mIvPublish;
    private MTGetKindInfo mKindInfoGet;
    private MTKindInfoGetHandler mKindInfoGetHandler;
    private MTSubjectsGet mSubjectsGet;
    private MTSubjectsGetHandler mSubjectsGetHandler;
    /**
     * True while the admin rows and introduction are expanded; showUnitInfo and hideUnitInfo are
     * the only methods that change it, and the arrow click reads it to pick the opposite.
     */
    private boolean mCurrUnitInfoVisible;
    /**
     * Set to true by MTAdminsGetHandler when a role 2 admin is found; showUnitInfo shows the
     * first-admin row only when this is set, so an empty row stays hidden even when expanded.
     */
    private boolean mShowLayoutAdminFirst;
    /**
     * Set to true by MTAdminsGetHandler when a role 1 admin is added to the flow layout; gates
     * that layout in showUnitInfo the same way. Nothing in this class sets either flag back to
     * false.
     */
    private boolean mShowLayoutAdmins;
    /**
     * Current user's admin level: -1 while unknown (set in initData and on login change), 0 once a
     * non-empty admin list has loaded without the user in it, otherwise an MTNetConst level. The
     * settings button and the quit menu need it to differ from -1; row menus compare it against
     * LEVEL_ADMIN_LOW.
     */
    private int mIAmAdmin;

    /**
     * Each receiver is created lazily in its register method, registered once from initData, and
     * unregistered in onDestroy only if it is non-null.
     */
    private BroadcastReceiver mReceiverSubjectModify;
    private BroadcastReceiver mReceiverLikeCount;
    private BroadcastReceiver mReceiverSubjectCreate;
    private BroadcastReceiver mReceiverReplyCount;
    private BroadcastReceiver mReceiverCommunityModify;
    private BroadcastReceiver mReceiverCommunityJoin;
    private BroadcastReceiver mLoginStateReceiver;

    /**
     * Backing list of MTAdapter. Pages of up to 10 are appended in MTSubjectsGetHandler; menus,
     * activity results and receivers edit entries in place; tab switches clear it. Adapter
     * positions index it directly, with the header views excluded.
     */
    private ArrayList<MTSubject> mResultList;

    private MTJoinedStateGetHandler mJoinedStateGetHandler;
    private MTGetIsJoined mJoinedStateGet;
    private MTJoinKind mJoinKind;
    private MTJoinKindHandler mJoinKindHandler;

    /**
     * Tab labels in the second list header; the floating copies below always get the same styling
     * from switchTagTrends and switchTagQuality.
     */
    private TextView mTvLabelTrends;
    private TextView mTvLabelQuality;

    /**
     * Copies of the tabs inside mLayoutXuanfu, shown while the header tabs are scrolled out of
     * view.
     */
    private TextView mTvLabelTrends2;
    private TextView mTvLabelQuality2;

    private View lineLabelTrends;
    private View lineLabelQuality;

    private View lineLabelTrends2;
    private View lineLabelQuality2;

    /**
     * View id of the last tab clicked, from either tab bar. sendRequest sends both quality ids to
     * the quality feed and every other value, including the initial tvLabelTrends, to the full
     * feed.
     */
    private int mCurrDataType;
    /**
     * Index in mResultList of the subject last opened for detail or edit, -1 before any. Activity
     * results and the modify, like and reply receivers use it to find the row to patch; the
     * receivers also check the range and the subject id first.
     */
    private int mCurrClickedPosition;
    /**
     * One of the STATE_ constants, 0 (STATE_NOT_JOIN) until a state method runs. It picks the
     * members' or public feed, decides what the join button does, and is passed to the settings
     * screen.
     */
    private int mCurrJoinState;

    private MTAdminsGet mAdminsGet;

    private TextView mTvJoinUnit;
    private TextView mTvCommunityInfo;
    private ImageView mIvUnitPhoto;
    private TextView mTvUnitName;
    private MTCircleImageView mIvHeaderAdminHeadImg;
    private TextView mTvAdminFirst;
    private MTFlowLayout mLayoutAdmins;
    private View mLayoutAdminFirst;
    /**
     * Community id from getIntentData; it stays 0 when neither the extra nor a numeric URI
     * parameter is present, and is still sent as-is in every request.
     */
    private int mCommunityId;
    private int mAdminsCount;
    private MTSubjectDelete mSubjectDelete;
    /**
     * Introduction text from the info request; showUnitInfo only reveals the introduction view
     * when this is non-empty.
     */
    private String mUnitIntro;
    /**
     * 悬浮标签栏
     */
    private View mLayoutXuanfu;

    /**
     * initView must run before initData, which sets the adapter on the list view; sendRequestAll
     * needs the request objects that initData creates. initSuperAdmin comes last because initData
     * resets mIAmAdmin to -1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community_detail);
        initView();
        initData();
        sendRequestAll();

        // With no logged-in user, the page starts in the not-joined look: join button, no publish
        // icon, info expanded.
        if (MTConfig.getUserId() <= 0) {
            notJoined();
        }

        initSuperAdmin();
    }

    /**
     * Gives the super-admin user id the highest row level, whatever the admin list says.
     * MTAdminsGetHandler only overwrites mIAmAdmin when the user is in the list, and otherwise
     * only turns -1 into 0, so this level is kept in all other cases.
     */
    private void initSuperAdmin() {
        if (MTConfig.getUserId() == MTNetConst.ID_USER_SUPER_ADMIN) {
            mIAmAdmin = MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF;
        }
    }

    /**
     * Creates the request objects and their handlers and binds the adapter. It also registers the
     * seven receivers; because onCreate is its only caller here, each receiver is registered once,
     * matching the single unregister in onDestroy.
     */
    private void initData() {
        mIAmAdmin = -1;

        mResultList = new ArrayList<>();
        mAdapter = new MTAdapter();
        mLvListView.setAdapter(mAdapter);
        mKindInfoGet = new MTGetKindInfo();
        mKindInfoGetHandler = new MTKindInfoGetHandler();

        mSubjectsGet = new MTSubjectsGet();
        mSubjectsGetHandler = new MTSubjectsGetHandler();

        mJoinedStateGet = new MTGetIsJoined();
        mJoinedStateGetHandler = new MTJoinedStateGetHandler();

        mJoinKind = new MTJoinKind();
        mJoinKindHandler = new MTJoinKindHandler();

        mAdminsGet = new MTAdminsGet();

        // Opens on the full-feed tab with no subject opened yet.
        mCurrDataType = R.id.tvLabelTrends;
        mCurrClickedPosition = -1;

        registerSubjectModify();
        registerSubjectCreate();
        registerLikeCount();
        registerReplyCount();
        registerCommunityModify();
        registerCommunityJoin();

        registerLoginState();
    }

    /**
     * Reuses an existing receiver instance, so the object unregistered in onDestroy is the one
     * registered here.
     */
    private void registerSubjectCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_SUBJECT_CREATE);
        if (mReceiverSubjectCreate == null) {
            mReceiverSubjectCreate = new MTReceiverSubjectCreate();
        }
        registerReceiver(mReceiverSubjectCreate, filter);
    }

    /**
     * Opens the subject creator in create mode for this community without waiting for a result;
     * the new subject reaches this list only through the ACTION_SUBJECT_CREATE receiver.
     */
    public void goCreateSubject() {
        Intent intent = new Intent(this, MTCreateSubjectActivity.class);
        intent.putExtra(MTCreateSubjectActivity.TAG_TYPE, MTCreateSubjectActivity.TYPE_CREATE_SUBJECT);
        intent.putExtra(MTCreateSubjectActivity.TAG_COMMUNITY_ID, mCommunityId);
        startActivity(intent);
    }

    /**
     * The info, admin and state requests run independently, and their handlers may answer in any
     * order, so none of them may rely on another having finished.
     */
    private void sendRequestAll() {
        mKindInfoGet.sendRequest(mKindInfoGetHandler, mCommunityId);
        sendRequestGetAdmins();
        sendRequestGetState();
        // A logged-in user's feed (members' or everyone's) waits for the join state: its handler asks.
        if (MTConfig.getUserId() <= 0) {
            sendRequest();
        }
    }

    /**
     * 获取管理员信息
     */
    private void sendRequestGetAdmins() {
        // A fresh handler per call; it reads the shared mAdminsGet result, so repeated loads
        // rebuild the admin views from the latest reply.
        mAdminsGet.sendRequest(new MTAdminsGetHandler(), mCommunityId);
    }

    /**
     * Logged in: asks the server, and MTJoinedStateGetHandler maps the reply and may also start
     * the feed. Logged out: applies the not-joined state locally with no request.
     */
    private void sendRequestGetState() {
        if (MTConfig.getUserId() > 0) {
            MTLog.trace(TAG, "mId" + mCommunityId + ", 是否是圈子ID?");
            mJoinedStateGet.sendRequest(mJoinedStateGetHandler, mCommunityId, MTConfig.getUserId());
        } else {
            notJoined();
        }
    }

    @Override
    protected void refreshWhenLoginStateChange() {
        // Redraws rows so the per-row menu icons match the current user id, and shows the publish
        // icon only while someone is logged in.
        notifyRefresh();
        if (MTConfig.getUserId() > 0) {
            mIvPublish.setVisibility(View.VISIBLE);
        } else {
            mIvPublish.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Resets the paging cursor to -1 and reloads header, admins and state. A logged-out user
        // gets the feed from sendRequestAll; for a logged-in user the join-state handler sees
        // mTimeStamp <= 0 and requests it.
        mStartPage = 0;
        mTimeStamp = -1L;
        sendRequestAll();
    }

    @Override
    protected void sendRequest() {
        // Feed pages use a timestamp cursor with a page size of 10. mTimeStamp is the createDate
        // of the last loaded subject and is reset to 0 or -1 before a fresh load. Only
        // STATE_JOINED users get the member feeds; not-joined and pending users get the PUBLIC
        // variants. Example: quality tab while pending gives TYPE_FIRST_QUALITY_PUBLIC.
        super.sendRequest();
        mIsTimeStamp = true;
        switch (mCurrDataType) {
            case R.id.tvLabelQuality:
            case R.id.tvLabelQuality2:
                if (mCurrJoinState == STATE_JOINED) {
                    mSubjectsGet.sendRequestStamp(mSubjectsGetHandler, MTSubjectsGet.TYPE_FIRST_QUALITY, mCommunityId, mTimeStamp, 10);
                } else {
                    mSubjectsGet.sendRequestStamp(mSubjectsGetHandler, MTSubjectsGet.TYPE_FIRST_QUALITY_PUBLIC, mCommunityId, mTimeStamp, 10);
                }
                break;
            default:
                if (mCurrJoinState == STATE_JOINED) {
                    mSubjectsGet.sendRequestStamp(mSubjectsGetHandler, MTSubjectsGet.TYPE_FIRST_ALL, mCommunityId, mTimeStamp, 10);
                } else {
                    mSubjectsGet.sendRequestStamp(mSubjectsGetHandler, MTSubjectsGet.TYPE_FIRST_PUBLIC, mCommunityId, mTimeStamp, 10);
                }
                break;
        }
    }

    @Override
    protected void getIntentData() {
        // The extra wins when it is non-zero. Otherwise a URI such as one with query
        // communityid=123 gives 123; a missing or non-numeric parameter leaves the id at 0.
        mCommunityId = getIntent().getIntExtra(TAG_ID_COMMUNITY, 0);
        if (mCommunityId == 0) {
            Uri uridata = getIntent().getData();
            if (uridata != null) {
                String mydata = uridata.getQueryParameter("communityid");

                MTLog.trace(TAG, "从html5页面接收到社群ID，mydata --- " + mydata);
                // The numeric check guards Integer.parseInt, which would throw on text.
                if (MTValidator.isNumeric(mydata)) {
                    mCommunityId = Integer.parseInt(mydata);
                }
            }
        } else {
            MTLog.trace(TAG, "接收到社群ID:" + mCommunityId);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mTopBarView.setTopBarClickListener(this);
        mTopBarView.showBackBtn();
        mTopBarView.setTitle(R.string.community);
        // The right button raises btn_topbar_btn1, which opens community settings once the admin
        // level is known.
        mTopBarView.showRightBtns(R.drawable.icon_ellipsis, 0);

        mIvPublish = (ImageView) findViewById(R.id.ivPublish);
        mIvPublish.setOnClickListener(this);

        mLayoutXuanfu = findViewById(R.id.layoutXuanfu);

        mTvLabelTrends2 = (TextView) findViewById(R.id.tvLabelTrends2);
        mTvLabelTrends2.setOnClickListener(this);
        mTvLabelQuality2 = (TextView) findViewById(R.id.tvLabelQuality2);
        mTvLabelQuality2.setOnClickListener(this);
        lineLabelTrends2 = findViewById(R.id.lineLabelTrends2);
        lineLabelQuality2 = findViewById(R.id.lineLabelQuality2);

        // Two headers sit above the subjects: the community header, then the tab bar. Passing
        // false makes them non-selectable, so taps on them do not reach onItemClick.
        View headerView = View.inflate(this, R.layout.header_community_detail, null);
        initHeaderView(headerView);
        mLvListView.addHeaderView(headerView, null, false);

        View headerView2 = View.inflate(this, R.layout.part_fragment_unit_header, null);
        initHeaderView2(headerView2);
        mLvListView.addHeaderView(headerView2, null, false);

        mLvListView.setOnItemClickListener(this);
        // Once the first visible position is 2 or more, past the two headers added above, the
        // floating tab bar is shown so the tabs stay reachable; scrolling back up hides it.
        mLvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 2) {
                    mLayoutXuanfu.setVisibility(View.VISIBLE);
                } else {
                    mLayoutXuanfu.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化头部视图
     */
    private void initHeaderView(View view) {
        // Binds the community header; the join button and the expand arrow send their clicks to
        // onClick.
        mIvUnitPhoto = (ImageView) view.findViewById(R.id.ivUnitPhoto);
        mTvUnitName = (TextView) view.findViewById(R.id.tvUnitName);
        mTvUnitData = (TextView) view.findViewById(R.id.tvUnitData);
        mTvJoinUnit = (TextView) view.findViewById(R.id.tvJoinUnit);
        mTvJoinUnit.setOnClickListener(this);
        mTvCommunityInfo = (TextView) view.findViewById(R.id.tvCommunityInfo);

        mIvHeaderAdminHeadImg = (MTCircleImageView) view.findViewById(R.id.ivHeaderAdminHeadImg);

        mTvAdminFirst = (TextView) view.findViewById(R.id.tvAdminFirst);
        mLayoutAdmins = (MTFlowLayout) view.findViewById(R.id.layoutAdmins);

        ivOpenUnitInfo = (ImageView) view.findViewById(R.id.ivOpenUnitInfo);
        ivOpenUnitInfo.setOnClickListener(this);

        mLayoutAdminFirst = view.findViewById(R.id.layoutAdminFirst);
    }


    /**
     * 初始化头部视图-2
     */
    private void initHeaderView2(View view) {
        // Binds the in-list tab bar; both labels send their clicks to onClick, which records the
        // clicked id in mCurrDataType.
        mTvLabelTrends = (TextView) view.findViewById(R.id.tvLabelTrends);
        mTvLabelTrends.setOnClickListener(this);
        mTvLabelQuality = (TextView) view.findViewById(R.id.tvLabelQuality);
        mTvLabelQuality.setOnClickListener(this);

        lineLabelTrends = view.findViewById(R.id.lineLabelTrends);
        lineLabelQuality = view.findViewById(R.id.lineLabelQuality);
    }

    /**
     * Restyles both tab bars the same way: the active tab gets its underline and color3, the other
     * tab loses its underline and gets color9. Then it reloads through switchTag.
     */
    private void switchTagQuality() {
        lineLabelTrends.setVisibility(View.INVISIBLE);
        lineLabelQuality.setVisibility(View.VISIBLE);

        mTvLabelTrends.setTextColor(ContextCompat.getColor(this, R.color.color9));
        mTvLabelQuality.setTextColor(ContextCompat.getColor(this, R.color.color3));

        lineLabelTrends2.setVisibility(View.INVISIBLE);
        lineLabelQuality2.setVisibility(View.VISIBLE);

        mTvLabelTrends2.setTextColor(ContextCompat.getColor(this, R.color.color9));
        mTvLabelQuality2.setTextColor(ContextCompat.getColor(this, R.color.color3));

        switchTag();
    }

    /**
     * Mirror of switchTagQuality with the full-feed tab active.
     */
    private void switchTagTrends() {
        lineLabelTrends.setVisibility(View.VISIBLE);
        lineLabelQuality.setVisibility(View.INVISIBLE);

        mTvLabelTrends.setTextColor(ContextCompat.getColor(this, R.color.color3));
        mTvLabelQuality.setTextColor(ContextCompat.getColor(this, R.color.color9));

        lineLabelTrends2.setVisibility(View.VISIBLE);
        lineLabelQuality2.setVisibility(View.INVISIBLE);

        mTvLabelTrends2.setTextColor(ContextCompat.getColor(this, R.color.color3));
        mTvLabelQuality2.setTextColor(ContextCompat.getColor(this, R.color.color9));

        switchTag();
    }

    /**
     * Resets the cursor to 0 and clears and redraws the list before requesting, so the new tab's
     * first page does not land after the old tab's rows.
     */
    private void switchTag() {
        mTimeStamp = 0L;
        clearResultList();
        notifyRefresh();
        sendRequest();
    }

    @Override
    public void onTopBarClick(int resId) {
        switch (resId) {
            case R.id.btn_topbar_back:
                MTLog.trace(TAG, "点击了返回按钮");
                finish();
                break;
            case R.id.btn_topbar_btn1:
                // While mIAmAdmin is -1 the admin list has not loaded, so the tap is ignored;
                // otherwise settings gets the id, the level and the current join state.
                if (mIAmAdmin != -1) {
                    Intent intent = new Intent(this, MTCommunitySettingActivity.class);
                    intent.putExtra(MTConsts.CODE_ID_COMMUNITY, mCommunityId);
                    intent.putExtra(MTNetConst.CODE_ADMIN_LEVEL, mIAmAdmin);
                    intent.putExtra(MTNetConst.CODE_JOIN_STATE, mCurrJoinState);

                    startActivity(intent);
                }
                break;
        }
    }

    private void quitUnit() {
        // Held in a final local so the anonymous handler can read its mStatus after the reply. On
        // success the join/quit broadcast also reaches this activity's own
        // MTReceiverCommunityJoin, which re-fetches the state, while notJoined updates the UI at
        // once.
        final MTCommunityQuit communityQuit = new MTCommunityQuit();
        communityQuit.sendRequest(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MTNetConst.MSG_RESP_OK:
                        if (communityQuit.mStatus == 1) {
                            showToast(getString(R.string.quit_unit_success));
                            sendBroadcastUnitJoinQuit();
                            notJoined();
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
        }, mCommunityId, MTConfig.getUserId());
    }

    @Override
    protected void clearResultList() {
        // Empties the backing list only; callers redraw with notifyRefresh.
        mResultList.clear();
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for header buttons, tabs, admin avatars and names, and per-row sub-views;
        // row views carry their data in tags set by getView.
        switch (v.getId()) {

            // Admin avatars and names are given the textViewItem id in MTAdminsGetHandler, with
            // the admin's user id stored under the same key.
            case R.id.textViewItem:
                MTActionUtils.goPersonOther(this, (Integer) v.getTag(R.id.textViewItem));
                break;
            case R.id.ivPublish:
                MobclickAgent.onEvent(this, MTConsts.EVENT_COMMDETAIL_POST);
                goCreateSubject();
                break;
            case R.id.tvLabelTrends2:
            case R.id.tvLabelTrends:
                // Either copy of a tab gives the same result; the id is kept so sendRequest picks
                // the matching feed.
                mCurrDataType = v.getId();
                switchTagTrends();
                break;

            case R.id.tvLabelQuality2:
            case R.id.tvLabelQuality:
                mCurrDataType = v.getId();
                switchTagQuality();
                break;

            case R.id.tvJoinUnit:
                MTLog.trace(TAG, "点击了加入圈子按钮;圈子id" + mCommunityId + "; userid:" + MTConfig.getUserId());
                if (MTConfig.getUserId() > 0) {
                    // Not joined: the button is disabled until MTJoinKindHandler re-enables it,
                    // which blocks repeat join requests. Joined: the quit menu appears only once
                    // the admin level is known and is not LEVEL_ADMIN_HIGH. Pending: the click
                    // does nothing. Logged out: login starts for a result, and onActivityResult
                    // then continues with the join.
                    if (mCurrJoinState == STATE_NOT_JOIN) {
                        MobclickAgent.onEvent(this, MTConsts.EVENT_COMMDETAIL_JOIN);
                        v.setEnabled(false);
                        sendRequestJoin();
                    } else if (mCurrJoinState == STATE_JOINED) {
                        if (mIAmAdmin != -1) {
                            if (mIAmAdmin != MTNetConst.LEVEL_ADMIN_HIGH) {
                                showOptionMenu(getString(R.string.hint), REQUEST_CODE_QUIT_UNIT,
                                        new String[]{"退群"});
                            }
                        }
                    }
                } else {
                    MTActionUtils.goLogin(this, MTNetConst.CODE_REQUEST_LOGIN_INIT);
                }
                break;
            case R.id.ivOpenUnitInfo:
                if (mCurrUnitInfoVisible) {
                    hideUnitInfo();
                } else {
                    showUnitInfo();
                }

                break;
            case R.id.layoutItemAuthor:
                MTLog.trace(TAG, "点击了item中的头像");
                MTActionUtils.goPersonOtherFromHeadItem(TAG, v, this);
                break;

            case R.id.ivItemTopicSet:
                // getView stores the list position under R.id.index and the row's permission level
                // as the plain tag. The menu item order here must match the positions handled in
                // onOptionMenuClick(index, position, requestCode).
                int index = (Integer) v.getTag(R.id.index);
                String[] items;
                switch ((Integer) v.getTag()) {
                    case MTNetConst.LEVEL_SELF:
                        items = new String[]{getString(R.string.change), getString(R.string.action_delete)};
                        showOptionMenu(index, getString(R.string.action), MTNetConst.LEVEL_SELF, items);
                        break;
                    case MTNetConst.LEVEL_ADMIN_HIGH:
                        items = new String[3];
                        // Each slot's label follows the current flag, so the same slot either sets
                        // or cancels: recommend 0 shows the pin action, anything else the cancel
                        // action.
                        if (mResultList.get(index).recommend == 0) {
                            items[0] = getString(R.string.action_top);
                        } else {
                            items[0] = getString(R.string.action_top_cancel);
                        }

                        if (mResultList.get(index).quality == 0) {
                            items[1] = getString(R.string.action_quality);
                        } else {
                            items[1] = getString(R.string.action_quality_cancel);
                        }

                        items[2] = getString(R.string.action_delete);

                        showOptionMenu(index, getString(R.string.action), MTNetConst.LEVEL_ADMIN_HIGH, items);
                        break;
                    // Same first three entries as LEVEL_ADMIN_HIGH, plus edit in slot 3 for an
                    // admin who may also edit.
                    case MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF:
                        items = new String[4];
                        if (mResultList.get(index).recommend == 0) {
                            items[0] = getString(R.string.action_top);
                        } else {
                            items[0] = getString(R.string.action_top_cancel);
                        }

                        if (mResultList.get(index).quality == 0) {
                            items[1] = getString(R.string.action_quality);
                        } else {
                            items[1] = getString(R.string.action_quality_cancel);
                        }
                        items[2] = getString(R.string.action_delete);
                        items[3] = getString(R.string.change);

                        showOptionMenu(index, getString(R.string.action), MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF, items);
                        break;
                }
                break;
        }
    }

    /**
     * 隐藏圈子详情
     */
    private void hideUnitInfo() {
        // Collapses the admin rows and introduction and switches the arrow to its expand icon.
        mCurrUnitInfoVisible = false;
        mLayoutAdminFirst.setVisibility(View.GONE);
        mLayoutAdmins.setVisibility(View.GONE);
        mTvCommunityInfo.setVisibility(View.GONE);
        ivOpenUnitInfo.setImageResource(R.drawable.open);
    }

    /**
     * 显示圈子详情
     */
    private void showUnitInfo() {
        // Reveals only the sections that have content, by the two admin flags and a non-empty
        // introduction, and switches the arrow to its collapse icon.
        mCurrUnitInfoVisible = true;
        if (mShowLayoutAdminFirst) {
            mLayoutAdminFirst.setVisibility(View.VISIBLE);
        }
        if (mShowLayoutAdmins) {
            mLayoutAdmins.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUnitIntro)) {
            mTvCommunityInfo.setVisibility(View.VISIBLE);
        }
        ivOpenUnitInfo.setImageResource(R.drawable.stop);
    }

    @Override
    protected void onOptionMenuClick(int position, int requestCode) {
        // Handles menus opened without a row index; the quit menu is the only one.
        MTLog.trace(TAG, "onOptionMenuClick(int position, int requestCode)");
        switch (requestCode) {
            case REQUEST_CODE_QUIT_UNIT:
                quitUnit();
                break;
        }
    }

    @Override
    protected void onOptionMenuClick(int index, int position, int requestCode) {
        // requestCode is the level passed to showOptionMenu, which decides the menu layout: for
        // LEVEL_SELF, 0 is edit and 1 is delete; for both admin levels, 0 pin, 1 quality, 2
        // delete, 3 edit. index is the row's position in mResultList.
        MTLog.trace(TAG, "onOptionMenuClick(int index, int position, int requestCode)");
        switch (requestCode) {
            case MTNetConst.LEVEL_SELF:
                switch (position) {
                    case 0:
                        editTopic(index);
                        break;
                    case 1:
                        deleteTopic(index);
                        break;
                }
                break;
            case MTNetConst.LEVEL_ADMIN_HIGH:
            case MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF:
                switch (position) {
                    case 0:
                        setTopicTop(index);
                        break;
                    case 1:
                        setTopicQuality(index);
                        break;

                    case 2:
                        deleteTopic(index);
                        break;
                    case 3:
                        editTopic(index);
                        break;
                }
                break;
        }
    }

    /**
     * The request type follows the current flag, e.g. recommend 0 sends TYPE_RECOMMEND_SET, and on
     * success the handler flips the local flag to 1 instead of reloading. Each request gets its
     * own MTSubjectSet, which its handler reads.
     */
    private void setTopicTop(int index) {
        MTSubjectSet subjectSet = new MTSubjectSet();
        if (mResultList.get(index).recommend == 0) {
            subjectSet.sendRequest(new MTSetTopicTopHandler(index, subjectSet), MTSubjectSet.TYPE_RECOMMEND_SET, mResultList.get(index).id);
        } else {
            subjectSet.sendRequest(new MTSetTopicTopHandler(index, subjectSet), MTSubjectSet.TYPE_RECOMMEND_CANCEL, mResultList.get(index).id);
        }
    }

    /**
     * Same pattern as setTopicTop for the quality flag: quality 0 sends TYPE_QUALITY_SET, anything
     * else TYPE_QUALITY_CANCEL.
     */
    private void setTopicQuality(int index) {
        MTSubjectSet subjectSet = new MTSubjectSet();
        if (mResultList.get(index).quality == 0) {
            subjectSet.sendRequest(new MTSetTopicQualityHandler(index, subjectSet), MTSubjectSet.TYPE_QUALITY_SET, mResultList.get(index).id);
        } else {
            subjectSet.sendRequest(new MTSetTopicQualityHandler(index, subjectSet), MTSubjectSet.TYPE_QUALITY_CANCEL, mResultList.get(index).id);
        }
    }

    /**
     * Records the row so a CODE_REQUEST_TOPIC_EDIT result or a modify broadcast can update that
     * entry.
     */
    private void editTopic(int index) {
        mCurrClickedPosition = index;
        MTActionUtils.goEditTopic(this, mResultList.get(index).id);
    }

    /**
     * Shows a progress dialog that MTDeleteTopicHandler dismisses. The single MTSubjectDelete is
     * created on first use and reused, and the handler reads its status.
     */
    private void deleteTopic(int index) {
        showProgressDialog(0);
        if (mSubjectDelete == null) {
            mSubjectDelete = new MTSubjectDelete();
        }
        mSubjectDelete.sendRequest(new MTDeleteTopicHandler(index), mResultList.get(index).id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MTLog.trace(TAG, "onActivityResult  requestCode:" + requestCode);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MTNetConst.CODE_REQUEST_LOGIN_INIT:
                    // Continues the join the user asked for before logging in, as long as the
                    // login actually produced a user.
                    if (MTConfig.getUserId() > 0) {
                        sendRequestJoin();
                    }
                    break;
                case MTNetConst.CODE_REQUEST_TOPIC_EDIT:
                    if (data != null) {
                        String title = data.getStringExtra(MTConsts.CODE_RESULT);
                        // Renames the row only if a row was recorded and the returned title is
                        // non-empty.
                        if (mCurrClickedPosition != -1 && !TextUtils.isEmpty(title)) {
                            mResultList.get(mCurrClickedPosition).subject = title;
                            notifyRefresh();
                        }
                    }

                    break;
                // An OK result from the subject detail removes the row that was opened from the
                // list.
                case MTNetConst.CODE_REQUEST_TOPIC_DETAIL:
                    mResultList.remove(mCurrClickedPosition);
                    notifyRefresh();
                    break;
            }
        }
    }

    /**
     * Sends the community id and the current user id; MTJoinKindHandler reads the reply from
     * mJoinKind.
     */
    private void sendRequestJoin() {
        mJoinKind.sendRequest(mJoinKindHandler, new MTJoinKind.MTUseridKind(mCommunityId, MTConfig.getUserId()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(this, MTConsts.EVENT_COMMDETAIL_SUBJECT);
        mCurrClickedPosition = (int) id;
        MTActionUtils.goTopicDetailForResult(this, mResultList.get(mCurrClickedPosition).id);
    }

    @Override
    protected void hintNoDetailData() {
        showToast(R.string.community_no_exist);
    }

    /**
     * 更换加入圈子按钮状态为"加入"，未加入圈子
     */
    private void notJoined() {
        // Non-members cannot publish and always see the info expanded, so the arrow is hidden. The
        // guide key joins TAG and the state, e.g. "MTCommunityDetailActivity0", which differs from
        // the key ending in 2 used by hasJoined.
        mCurrJoinState = STATE_NOT_JOIN;
        mTvJoinUnit.setVisibility(View.VISIBLE);
        mTvJoinUnit.setTextColor(ContextCompat.getColor(this, R.color.white));
        mTvJoinUnit.setText(R.string.join);
        mTvJoinUnit.setBackgroundResource(R.drawable.bg_btn_not_joined);

        mIvPublish.setVisibility(View.GONE);
        ivOpenUnitInfo.setVisibility(View.GONE);
        showUnitInfo();
        MTViewUtil.getInstance().setGuide(this, R.layout.guide_community, TAG + mCurrJoinState);
    }

    /**
     * 更换加入圈子按钮状态为"已加入"已加入圈子
     */
    private void hasJoined() {
        // Members can publish; the info starts collapsed with the arrow available to expand it.
        mCurrJoinState = STATE_JOINED;
        mTvJoinUnit.setVisibility(View.VISIBLE);
        mTvJoinUnit.setTextColor(ContextCompat.getColor(this, R.color.color_c));
        mTvJoinUnit.setText(R.string.joined);
        mTvJoinUnit.setBackgroundResource(R.drawable.bg_btn_joined);

        mIvPublish.setVisibility(View.VISIBLE);
        ivOpenUnitInfo.setVisibility(View.VISIBLE);
        hideUnitInfo();
        MTViewUtil.getInstance().setGuide(this, R.layout.guide_community_bottom, TAG + mCurrJoinState);
    }

    /**
     * 更换加入圈子按钮状态为"审核中"加入中
     */
    private void joining() {
        // Pending members see the joined-style button with different text, no publish icon, and
        // collapsed info; no guide is set for this state.
        mCurrJoinState = STATE_JOINING;
        mTvJoinUnit.setVisibility(View.VISIBLE);
        mTvJoinUnit.setTextColor(ContextCompat.getColor(this, R.color.color_c));
        mTvJoinUnit.setText(R.string.joining);
        mTvJoinUnit.setBackgroundResource(R.drawable.bg_btn_joined);

        mIvPublish.setVisibility(View.GONE);
        ivOpenUnitInfo.setVisibility(View.VISIBLE);
        hideUnitInfo();
    }

    /**
     * 广播发送加入或退群消息
     */
    private void sendBroadcastUnitJoinQuit() {
        // The intent carries no extras, so a receiver reading CODE_RESULT gets its default. This
        // activity's own MTReceiverCommunityJoin listens for the same action and re-fetches the
        // join state when it arrives.
        MTLog.trace(TAG, "sendBroadcastUnitJoinQuit");
        Intent intent = new Intent(MTConsts.ACTION_COMMUNITY_JOIN_QUIT);
        sendBroadcast(intent);
    }

    /**
     * 广播接收器,用于社群加入或退出广播接收
     */
    private class MTReceiverCommunityJoin extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTReceiverCommunityJoin onReceive");

            // CODE_RESULT defaults to true, so the admin level drops to 0 only when a sender
            // explicitly puts false; intents from sendBroadcastUnitJoinQuit leave it unchanged.
            if (!intent.getBooleanExtra(MTConsts.CODE_RESULT, true)) {
                mIAmAdmin = 0;
            }
            sendRequestGetState();
        }

    }

    /**
     * 广播接收器,用于登录状态变化广播接收
     */
    private class MTLoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTLoginStateReceiver onReceive");
            // 管理员级别属于之前登录的用户，为新用户重新获取
            mIAmAdmin = -1;
            // Re-grants the super-admin level after the reset above, before the state and admin
            // requests refill the rest; the state handler requests the feed only if none has been
            // loaded.
            initSuperAdmin();
            sendRequestGetState();
            sendRequestGetAdmins();
        }
    }

    /**
     * Same lazy create-then-register pattern as the other register methods, for the join/quit
     * action.
     */
    private void registerCommunityJoin() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_COMMUNITY_JOIN_QUIT);
        if (mReceiverCommunityJoin == null) {
            mReceiverCommunityJoin = new MTReceiverCommunityJoin();
        }
        registerReceiver(mReceiverCommunityJoin, filter);
    }

    /**
     * Holder for the compact layout of pinned rows in the top block (view type 1).
     */
    class ViewHolderTop {
        TextView tvItemTitle;
        ImageView ivItemTopicSet;
        ImageView ivTagImageQuality;
        LinearLayout layoutTopItem;
        View lineTopTopicTop;
        View lineTopTopicBottom;
    }

    /**
     * Holder for the full subject row (view type 0).
     */
    class ViewHolder {
        ImageView ivItemHeadPhoto;
        ImageView ivItemPublicPrivate;
        ImageView ivItemTopicSet;
        ImageView ivItemPhoto;
        ImageView ivTagImageTop;
        ImageView ivTagImageQuality;
        TextView tvItemUsername;
        TextView tvItemUnitData;
        TextView tvItemTitle;
        TextView tvItemDateTime;
        LinearLayout layoutItemAuthor;
    }

    /**
     * Draws rows straight from mResultList with two layouts, a compact one for pinned rows near
     * the top and a full one for all other rows.
     */
    private class MTAdapter extends BaseAdapter {

        /**
         * Only the first 6 positions may use the compact pinned layout.
         */
        private final int LIMIT_TOP_COUNT = 6;

        @Override
        public int getCount() {
            return mResultList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; click handling goes through the id from getItemId and indexes
            // mResultList instead.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // A pinned subject at position 2 gets type 1; a pinned subject at position 7 gets type
            // 0 and is drawn as a full row showing its pin tag.
            if (position < LIMIT_TOP_COUNT) {
                return (mResultList.get(position).recommend == 1) ? 1 : 0;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;// 这里的2表示2种类型，0和1，所以是2
        }

        @Override
        public long getItemId(int position) {
            // The id equals the list index, which onItemClick relies on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MTSubject subject = mResultList.get(position);

            ViewHolder holder = null;
            ViewHolderTop holderTop = null;

            // The ListView recycles views by type, so a convertView handed back here always
            // carries the holder class that matches this type.
            int type = getItemViewType(position);

            if (convertView == null) {
                if (type == 0) {
                    holder = new ViewHolder();
                    convertView = View.inflate(MTCommunityDetailActivity.this, R.layout.item_community_detail, null);
                    initItemView(convertView, holder);
                    convertView.setTag(holder);
                } else {
                    holderTop = new ViewHolderTop();
                    convertView = View.inflate(MTCommunityDetailActivity.this, R.layout.item_top_topic, null);
                    initItemTop(convertView, holderTop);
                    convertView.setTag(holderTop);
                }
            } else {
                if (type == 0) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holderTop = (ViewHolderTop) convertView.getTag();
                }
            }

            if (type == 0) {
                // Reset to the default first, so a recycled row does not keep the previous
                // subject's avatar while the new one downloads or when the URL is empty.
                holder.ivItemHeadPhoto.setImageResource(R.drawable.default_head_photo);
                if (!TextUtils.isEmpty(subject.avatar)) {
                    holder.ivItemHeadPhoto.setTag(subject.avatar);
                    MTNetImageLoader.getInstance().imageDownload(subject.avatar, holder.ivItemHeadPhoto, MTConsts.DIR_CACHE_IMAGE);
                }
                if (!TextUtils.isEmpty(subject.coverImage)) {
                    holder.ivItemPhoto.setVisibility(View.VISIBLE);
                    holder.ivItemPhoto.setImageResource(R.drawable.default_photo);
                    holder.ivItemPhoto.setTag(subject.coverImage);
                    // An OutOfMemoryError from the cover download is caught and logged, and the
                    // row keeps the default photo.
                    try {
                        MTNetImageLoader.getInstance().imageDownload(subject.coverImage, holder.ivItemPhoto, MTConsts.DIR_CACHE_IMAGE);
                    } catch (OutOfMemoryError error) {
                        MTLog.trace(TAG, "OutOfMemoryError:" + error.getMessage());
                    }
                } else {
                    holder.ivItemPhoto.setVisibility(View.GONE);
                }

                // The author's user id is tagged under headPhotoClick for the author click
                // handler.
                holder.layoutItemAuthor.setTag(R.id.headPhotoClick, subject.userId);

                // Any user with mIAmAdmin >= LEVEL_ADMIN_LOW, author or not, gets the four-entry
                // admin menu; a non-admin author gets edit and delete. In other rows the icon is
                // invisible, so it takes no clicks and the level 0 tag is never read. Example:
                // mIAmAdmin 0 on my own subject gives LEVEL_SELF.
                int level = 0;
                if ((mIAmAdmin >= MTNetConst.LEVEL_ADMIN_LOW) && (subject.userId == MTConfig.getUserId())) {
                    holder.ivItemTopicSet.setVisibility(View.VISIBLE);
                    level = MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF;
                } else if (mIAmAdmin >= MTNetConst.LEVEL_ADMIN_LOW) {  //有权限使用管理员功能
                    holder.ivItemTopicSet.setVisibility(View.VISIBLE);
                    level = MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF;
                } else if (subject.userId == MTConfig.getUserId()) {  //作者本人可修改、删除
                    holder.ivItemTopicSet.setVisibility(View.VISIBLE);
                    level = MTNetConst.LEVEL_SELF;
                } else {
                    holder.ivItemTopicSet.setVisibility(View.INVISIBLE);
                }

                // onClick reads these two tags back to build the row menu and find the subject.
                holder.ivItemTopicSet.setTag(level);
                holder.ivItemTopicSet.setTag(R.id.index, position);
                holder.tvItemUsername.setText(MTCommonUtils.getNamePlusJob(subject.nickname, subject.company, subject.getJobtitle()));
                holder.tvItemTitle.setText(subject.subject);
                holder.tvItemDateTime.setText(MTCommonUtils.getMeaningfulTime(subject.createDate));
                holder.tvItemUnitData.setText("阅读 " + subject.viewCount + "   赞 " + subject.likeCount + "   评论 " + subject.childCount);

                // open 0 hides the icon; any other value shows it.
                if (subject.open == 0) {
                    holder.ivItemPublicPrivate.setVisibility(View.GONE);
                } else {
                    holder.ivItemPublicPrivate.setVisibility(View.VISIBLE);
                }

                if (subject.quality == 0) {
                    holder.ivTagImageQuality.setVisibility(View.GONE);
                } else {
                    holder.ivTagImageQuality.setVisibility(View.VISIBLE);
                }

                if (subject.recommend == 0) {
                    holder.ivTagImageTop.setVisibility(View.GONE);
                } else {
                    holder.ivTagImageTop.setVisibility(View.VISIBLE);
                }
            } else {
                holderTop.tvItemTitle.setText(subject.subject);
                // The top divider is drawn only above a pinned subject at position 0, the head of
                // the pinned block.
                if (position == 0 && subject.recommend == 1) {
                    holderTop.lineTopTopicTop.setVisibility(View.VISIBLE);
                } else {
                    holderTop.lineTopTopicTop.setVisibility(View.GONE);
                }

                // The bottom divider closes the pinned block. Example: recommend flags [1,1,0]:
                // position 0's next row is pinned, so its line is hidden; position 1's next row is
                // not, so its line is shown.
                if (position + 1 < mResultList.size()) {
                    MTSubject tSubjectNext = mResultList.get(position + 1);
                    if (tSubjectNext != null && tSubjectNext.recommend == 0) {
                        holderTop.lineTopTopicBottom.setVisibility(View.VISIBLE);
                    } else {
                        holderTop.lineTopTopicBottom.setVisibility(View.GONE);
                    }
                }

                if (subject.quality == 0) {
                    holderTop.ivTagImageQuality.setVisibility(View.GONE);
                } else {
                    holderTop.ivTagImageQuality.setVisibility(View.VISIBLE);
                }

                int level = 0;
                if ((mIAmAdmin >= MTNetConst.LEVEL_ADMIN_LOW) && (subject.userId == MTConfig.getUserId())) {
                    holderTop.ivItemTopicSet.setVisibility(View.VISIBLE);
                    level = MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF;
                } else if (mIAmAdmin >= MTNetConst.LEVEL_ADMIN_LOW) {  //有权限使用管理员功能
                    holderTop.ivItemTopicSet.setVisibility(View.VISIBLE);
                    level = MTNetConst.LEVEL_ADMIN_HIGH_AND_SELF;
                } else if (subject.userId == MTConfig.getUserId()) {  //作者本人可修改、删除
                    holderTop.ivItemTopicSet.setVisibility(View.VISIBLE);
                    level = MTNetConst.LEVEL_SELF;
                } else {
                    holderTop.ivItemTopicSet.setVisibility(View.INVISIBLE);
                }

                holderTop.ivItemTopicSet.setTag(level);
                holderTop.ivItemTopicSet.setTag(R.id.index, position);
            }
            return convertView;
        }
    }

    /**
     * Only the menu icon gets a click listener; the row itself is handled by onItemClick.
     */
    private void initItemTop(View view, ViewHolderTop holder) {
        holder.ivTagImageQuality = (ImageView) view.findViewById(R.id.ivTagImageQuality);
        holder.tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);

        holder.layoutTopItem = (LinearLayout) view.findViewById(R.id.layoutTopItem);

        holder.lineTopTopicBottom = view.findViewById(R.id.lineTopTopicBottom);
        holder.lineTopTopicTop = view.findViewById(R.id.lineTopTopicTop);
        holder.ivItemTopicSet = (ImageView) view.findViewById(R.id.ivItemTopicSet);
        holder.ivItemTopicSet.setOnClickListener(this);
    }

    /**
     * The menu icon and author area send their clicks to onClick; other views just display data.
     */
    private void initItemView(View view, ViewHolder holder) {
        holder.ivItemHeadPhoto = (ImageView) view.findViewById(R.id.ivItemHeadPhoto);
        holder.ivItemPublicPrivate = (ImageView) view.findViewById(R.id.ivItemPublicPrivate);
        holder.ivItemTopicSet = (ImageView) view.findViewById(R.id.ivItemTopicSet);
        holder.ivItemTopicSet.setOnClickListener(this);
        holder.ivItemPhoto = (ImageView) view.findViewById(R.id.ivItemPhoto);
        holder.ivTagImageTop = (ImageView) view.findViewById(R.id.ivTagImageTop);
        holder.ivTagImageQuality = (ImageView) view.findViewById(R.id.ivTagImageQuality);
        holder.tvItemUsername = (TextView) view.findViewById(R.id.tvItemUsername);
        holder.tvItemUnitData = (TextView) view.findViewById(R.id.tvItemUnitData);
        holder.tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);
        holder.tvItemDateTime = (TextView) view.findViewById(R.id.tvItemDateTime);

        holder.layoutItemAuthor = (LinearLayout) view.findViewById(R.id.layoutItemAuthor);
        holder.layoutItemAuthor.setOnClickListener(this);
    }

    private class MTSubjectsGetHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            dismissAndClear();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    // A non-empty page is appended and the cursor moves to its last subject's
                    // createDate; e.g. a page ending at createDate 1500 makes the next call
                    // continue from 1500. An empty page shows the no-subject hint and leaves the
                    // cursor unchanged.
                    if (mSubjectsGet.mSubjects.status == 1) {
                        List<MTSubject> results = mSubjectsGet.mSubjects.data.content;
                        int size = results.size();
                        if (size > 0) {
                            mTimeStamp = results.get(size - 1).createDate;
                            mResultList.addAll(results);
                            notifyRefresh();
                        } else {
                            hintNoMoreData(R.drawable.no_subject, R.string.txt_no_subject);
                        }
                    } else {
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    hintNetNoOpen();
                    break;
                default:
                    MTLog.error(TAG, "MTSubjectsGetHandler --- 数据请求错误!");
                    hintNetConnError();
                    break;
            }
        }
    }

    private class MTJoinedStateGetHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    MTLog.trace(TAG, "mJoinedStateGet.mStatus:" + mJoinedStateGet.mStatus);
                    // Server codes differ from the local STATE_ values: 0, 3 and 4 mean not
                    // joined, 1 joined, 2 pending. Example: data 2 calls joining(), which stores
                    // STATE_JOINING (1). An unknown code, a status other than 0 or 1, or a failed
                    // request hides the join button.
                    if (mJoinedStateGet.mStatus == 1) {
                        MTLog.trace(TAG, "mJoinedStateGet.mData:" + mJoinedStateGet.mData);
                        switch (mJoinedStateGet.mData) {
                            case 0:
                            case 3:
                            case 4:
                                notJoined();
                                break;
                            case 1:
                                hasJoined();
                                break;
                            case 2:
                                joining();
                                break;
                            default:
                                mTvJoinUnit.setVisibility(View.INVISIBLE);
                                break;
                        }
                    } else if (mJoinedStateGet.mStatus == 0) {
                        notJoined();
                    } else {
                        mTvJoinUnit.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    mTvJoinUnit.setVisibility(View.INVISIBLE);
                    break;
                default:
                    MTLog.error(TAG, "获取是否加入 --- 数据请求错误!");
                    mTvJoinUnit.setVisibility(View.INVISIBLE);
                    break;
            }
            // No page of the feed yet (sendRequestAll left it for now): ask with the known state.
            if (mTimeStamp <= 0) {
                sendRequest();
            }
        }
    }

    private class MTJoinKindHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Re-enabled on every reply, since the click handler disabled it before sending.
            mTvJoinUnit.setEnabled(true);
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    MTLog.trace(TAG, "mJoinKind.mResult.status :" + mJoinKind.mResult.status);
                    // Status 0 with data: a custom field list opens the conditions screen,
                    // otherwise payment shows a toast, otherwise auto_audit marks the user joined,
                    // otherwise the request is pending. Status 1: the join state is re-fetched
                    // from the server.
                    switch (mJoinKind.mResult.status) {
                        case 0:
                            if (mJoinKind.mResult.data != null) {
                                // The join/quit broadcast is sent before any branching, so other
                                // screens and this activity's own receiver refresh their state.
                                sendBroadcastUnitJoinQuit();

                                ArrayList<MTField> dataFields = mJoinKind.mResult.data.custom_data_fields;
                                if (dataFields.size() > 0) { // 有附加条件,跳转到社群附加条件页面
                                    Intent intent = new Intent(MTCommunityDetailActivity.this, MTJoinKindConditonsActivity.class);
                                    intent.putExtra(MTJoinKindConditonsActivity.CODE_DATA_FIELD, dataFields);
                                    startActivity(intent);
                                } else if (mJoinKind.mResult.data.pay) {
                                    showToast("需要支付,请升级为最新版本");
                                } else if (mJoinKind.mResult.data.auto_audit) {
                                    MTLog.trace(TAG, "mJoinKind.mResult.data.auto_audit = true");
                                    hasJoined();
                                } else {
                                    joining();
                                }
                            }
                            break;
                        case 1:
                            sendRequestGetState();
                            sendBroadcastUnitJoinQuit();
                            break;
                        default:
                            hintServerBusy();
                            break;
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

    private class MTKindInfoGetHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    MTChildKind kind = mKindInfoGet.mKindInfo.data;
                    // The header is filled only when data is present with status 1; any message
                    // other than MSG_RESP_OK shows the network failure toast.
                    if (kind != null && kind.status == 1) {

                        mIvUnitPhoto.setImageResource(R.drawable.default_photo);
                        String logo = kind.logo;
                        if (!TextUtils.isEmpty(logo)) {
                            mIvUnitPhoto.setTag(logo);
                            MTNetImageLoader.getInstance().imageDownload(logo, mIvUnitPhoto, MTConsts.DIR_CACHE_IMAGE);
                        }
                        mTvUnitName.setText(kind.name);
                        // The format string receives the subject total first and the member total
                        // second.
                        mTvUnitData.setText(String.format(getString(R.string.item_unit_data_statistics), kind.subjectTotal, kind.memberTotal));

                        mUnitIntro = kind.introduction;
                        // An empty introduction hides the text view; a non-empty one only sets the
                        // text, and showUnitInfo or hideUnitInfo decide whether it is visible.
                        if (TextUtils.isEmpty(mUnitIntro)) {
                            mTvCommunityInfo.setVisibility(View.GONE);
                        } else {
                            mTvCommunityInfo.setText(mUnitIntro);
                        }

                    } else {
                        hintNoDetailData();
                    }
                    break;
                default:
                    showToast(R.string.network_conn_fail);
                    break;
            }
        }
    }

    private class MTAdminsGetHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mAdminsGet.mResult.status == 1) {
                        mAdminsCount = mAdminsGet.mResult.data.content.size();
                        // An empty list hides both admin sections and leaves mIAmAdmin untouched,
                        // so it stays -1 unless the super-admin check set it.
                        if (mAdminsCount == 0) {
                            mLayoutAdmins.setVisibility(View.GONE);
                            mLayoutAdminFirst.setVisibility(View.GONE);
                        } else {
                            int margin15 = getResources().getDimensionPixelSize(R.dimen.margin15);
                            int margin5 = getResources().getDimensionPixelSize(R.dimen.margin5);
                            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.rightMargin = margin15;
                            layoutParams.bottomMargin = margin5;

                            // Child 0 of mLayoutAdmins stays; later children from an earlier load
                            // are removed so a reload does not duplicate them. Example: 4 children
                            // gives removeViews(1, 3).
                            int childViewCount = mLayoutAdmins.getChildCount();
                            if(childViewCount > 1){
                                mLayoutAdmins.removeViews(1, childViewCount - 1);
                            }

                            for (int i = 0; i < mAdminsCount; i++) {
                                MTAdmin admin = mAdminsGet.mResult.data.content.get(i);
                                // Role 2 fills the single first-admin row and role 1 adds an entry
                                // to the flow layout; other roles are skipped. If an entry is the
                                // current user, the level becomes HIGH for role 2 or LOW for role
                                // 1.
                                if (admin.role == 2) {
                                    mShowLayoutAdminFirst = true;
                                    mTvAdminFirst.setText(admin.nickname);
                                    mTvAdminFirst.setOnClickListener(MTCommunityDetailActivity.this);
                                    // Taking the textViewItem id routes the click to onClick's
                                    // goPersonOther branch, with the user id stored under the same
                                    // key.
                                    mTvAdminFirst.setId(R.id.textViewItem);
                                    mTvAdminFirst.setTag(R.id.textViewItem, admin.userId);
                                    if (admin.userId == MTConfig.getUserId()) {
                                        mIAmAdmin = MTNetConst.LEVEL_ADMIN_HIGH;
                                    }

                                    mIvHeaderAdminHeadImg.setTag(admin.avatar);
                                    MTNetImageLoader.getInstance().imageDownload(admin.avatar, mIvHeaderAdminHeadImg, MTConsts.DIR_CACHE_IMAGE);

                                    // With a single role 2 admin there is nothing for the flow
                                    // layout to show.
                                    if (mAdminsCount == 1) {
                                        mLayoutAdmins.setVisibility(View.GONE);
                                    }

                                } else if (admin.role == 1) {
                                    mShowLayoutAdmins = true;
                                    View view = View.inflate(MTCommunityDetailActivity.this, R.layout.item_head_name, null);

                                    MTCircleImageView circleImageView = (MTCircleImageView) view.findViewById(R.id.ivHeaderAdminHead);
                                    circleImageView.setOnClickListener(MTCommunityDetailActivity.this);
                                    circleImageView.setId(R.id.textViewItem);
                                    circleImageView.setTag(R.id.textViewItem, admin.userId);
                                    circleImageView.setImageResource(R.drawable.default_head_photo);
                                    circleImageView.setTag(admin.avatar);
                                    MTNetImageLoader.getInstance().imageDownload(admin.avatar, circleImageView, MTConsts.DIR_CACHE_IMAGE);

                                    TextView textView = (TextView) view.findViewById(R.id.tvHeaderAdminName);
                                    textView.setText(admin.nickname);
                                    textView.setOnClickListener(MTCommunityDetailActivity.this);
                                    textView.setId(R.id.textViewItem);
                                    textView.setTag(R.id.textViewItem, admin.userId);

                                    if (admin.userId == MTConfig.getUserId()) {
                                        mIAmAdmin = MTNetConst.LEVEL_ADMIN_LOW;
                                    }
                                    mLayoutAdmins.addView(view, layoutParams);

                                    // With a single role 1 admin the first-admin row has nothing
                                    // to show.
                                    if (mAdminsCount == 1) {
                                        mLayoutAdminFirst.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // The list has loaded and the user is not in it, so the level becomes
                            // 0, which unlocks the settings button and the quit menu.
                            if (mIAmAdmin == -1) {
                                mIAmAdmin = 0;
                            }

                            // Non-members keep the info expanded, so it is shown again now that
                            // the admin flags may have changed.
                            if (mCurrJoinState == STATE_NOT_JOIN) {
                                showUnitInfo();
                            }
                            // Row menus depend on the admin level, so visible rows are redrawn.
                            notifyRefresh();
                        }
                    } else if (mAdminsGet.mResult.status == 0) {

                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN:
                    break;
                default:
                    MTLog.error(TAG, "获取社群管理员信息 --- 数据请求错误!");
                    break;
            }
        }
    }

    /**
     * Each pin or unpin request gets its own handler holding the row index and the MTSubjectSet it
     * reads the reply from.
     */
    private class MTSetTopicTopHandler extends Handler {
        private MTSubjectSet mSubjectSet;
        private int mIndex;

        public MTSetTopicTopHandler(int index, MTSubjectSet subjectSet) {
            mIndex = index;
            mSubjectSet = subjectSet;
        }

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mSubjectSet.mStatus == 1) {
                        showToast(mSubjectSet.mMessage);
                        // On success the local flag flips without a reload; on success or failure
                        // the server's message is shown.
                        int tOrigin = mResultList.get(mIndex).recommend;
                        if (tOrigin == 0) {
                            mResultList.get(mIndex).recommend = 1;
                        } else {
                            mResultList.get(mIndex).recommend = 0;
                        }
                        notifyRefresh();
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
     * Same as MTSetTopicTopHandler but flips the quality flag.
     */
    private class MTSetTopicQualityHandler extends Handler {
        private MTSubjectSet mSubjectSet;
        private int mIndex;

        public MTSetTopicQualityHandler(int index, MTSubjectSet subjectSet) {
            mIndex = index;
            mSubjectSet = subjectSet;
        }

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mSubjectSet.mStatus == 1) {
                        showToast(mSubjectSet.mMessage);
                        int tOrigin = mResultList.get(mIndex).quality;
                        if (tOrigin == 0) {
                            mResultList.get(mIndex).quality = 1;
                        } else {
                            mResultList.get(mIndex).quality = 0;
                        }
                        notifyRefresh();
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
     * Keeps the row index captured when the delete was sent and removes that entry once the server
     * confirms the delete.
     */
    private class MTDeleteTopicHandler extends Handler {
        private int mIndex;

        public MTDeleteTopicHandler(int index) {
            mIndex = index;
        }

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mSubjectDelete.mStatus == 1) {
                        showToast(getString(R.string.delete_success));
                        mResultList.remove(mIndex);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiverSubjectModify != null) {
            unregisterReceiver(mReceiverSubjectModify);
        }
        if (mReceiverSubjectCreate != null) {
            unregisterReceiver(mReceiverSubjectCreate);
        }
        if (mReceiverLikeCount != null) {
            unregisterReceiver(mReceiverLikeCount);
        }
        if (mReceiverReplyCount != null) {
            unregisterReceiver(mReceiverReplyCount);
        }
        if (mReceiverCommunityModify != null) {
            unregisterReceiver(mReceiverCommunityModify);
        }
        if (mReceiverCommunityJoin != null) {
            unregisterReceiver(mReceiverCommunityJoin);
        }
        if (mLoginStateReceiver != null) {
            unregisterReceiver(mLoginStateReceiver);
        }
    }

    /**
     * 用于获取话题信息修改广播通知
     */
    private class MTReceiverSubjectModify extends BroadcastReceiver {
        /**
         * Patches only the row last opened, and only when its id matches the broadcast subject id.
         * The cover image is replaced too; a missing cover leaves it null, and getView then hides
         * the photo.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            String subject = intent.getStringExtra(MTConsts.CODE_RESULT);

            if (subjectId != 0 && !TextUtils.isEmpty(subject)) {
                if (mCurrClickedPosition != -1 && mCurrClickedPosition < mResultList.size()
                        && mResultList.get(mCurrClickedPosition).id == subjectId) {
                    mResultList.get(mCurrClickedPosition).subject = subject;
                    mResultList.get(mCurrClickedPosition).coverImage = intent.getStringExtra(MTConsts.CODE_RESULT_THIRD);
                    notifyRefresh();
                }
            }
        }
    }

    /**
     * Listens for subject edits made on other screens.
     */
    private void registerSubjectModify() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_SUBJECT_MODIFY);
        if (mReceiverSubjectModify == null) {
            mReceiverSubjectModify = new MTReceiverSubjectModify();
        }
        registerReceiver(mReceiverSubjectModify, filter);
    }

    /**
     * Listens for like changes made on other screens.
     */
    private void registerLikeCount() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_LIKE_COUNT);
        if (mReceiverLikeCount == null) {
            mReceiverLikeCount = new MTReceiverLikeCount();
        }
        registerReceiver(mReceiverLikeCount, filter);
    }

    /**
     * Listens for reply count changes made on other screens.
     */
    private void registerReplyCount() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_REPLY_COUNT);
        if (mReceiverReplyCount == null) {
            mReceiverReplyCount = new MTReceiverReplyCount();
        }
        registerReceiver(mReceiverReplyCount, filter);
    }

    /**
     * Listens for community profile edits, such as those made from the settings screen.
     */
    private void registerCommunityModify() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_COMMUNITY_MODIFY);
        if (mReceiverCommunityModify == null) {
            mReceiverCommunityModify = new MTReceiverCommunityModify();
        }
        registerReceiver(mReceiverCommunityModify, filter);
    }

    /**
     * Listens for login and logout so the admin level and join state can be rebuilt for the new
     * user.
     */
    private void registerLoginState() {
        MTLog.trace(TAG, "registerLoginState");
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_LOGIN_STATE);
        if (mLoginStateReceiver == null) {
            mLoginStateReceiver = new MTLoginStateReceiver();
        }
        registerReceiver(mLoginStateReceiver, filter);
    }

    /**
     * 用于获取话题创建广播通知
     */
    private class MTReceiverSubjectCreate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTReceiverSubjectCreate ");
            // Only MTSubject payloads belonging to this community are inserted.
            Serializable serializable = intent.getSerializableExtra(MTConsts.CODE_RESULT);
            if (serializable instanceof MTSubject) {
                MTSubject subject = (MTSubject) serializable;
                if (subject.communityId == mCommunityId) {
                    int size = mResultList.size();
                    // Inserts after the pinned block, at the first non-pinned position. Example:
                    // recommend flags [1,1,0,0] give index 2; an empty or all-pinned list appends
                    // at the end.
                    int tIndex = size;
                    for (int i = 0; i < size; i++) {
                        if (mResultList.get(i).recommend == 0) {
                            tIndex = i;
                            break;
                        }
                    }
                    mResultList.add(tIndex, subject);
                    notifyRefresh();
                }
            }
        }
    }

    /**
     * 用于获取圈子信息修改广播通知
     */
    private class MTReceiverCommunityModify extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTReceiverCommunityModify");
            // The intro comes from CODE_RESULT_THIRD, the name from CODE_RESULT_SECOND and the
            // logo from CODE_RESULT; an empty logo keeps the current image.
            int communityId = intent.getIntExtra(MTConsts.CODE_ID_COMMUNITY, 0);
            if (communityId == mCommunityId) {
                mTvCommunityInfo.setText(intent.getStringExtra(MTConsts.CODE_RESULT_THIRD));
                mTvUnitName.setText(intent.getStringExtra(MTConsts.CODE_RESULT_SECOND));
                String logo = intent.getStringExtra(MTConsts.CODE_RESULT);
                if (!TextUtils.isEmpty(logo)) {
                    mIvUnitPhoto.setTag(logo);
                    MTNetImageLoader.getInstance().imageDownload(logo, mIvUnitPhoto, MTConsts.DIR_CACHE_IMAGE);
                }
            }
        }
    }

    /**
     * 获取点赞广播
     */
    private class MTReceiverLikeCount extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Changes the like count by one on the last opened row if its id matches; e.g. isAdd
            // true takes 5 likes to 6, and a missing flag counts as a decrement.
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            boolean isAdd = intent.getBooleanExtra(MTConsts.CODE_RESULT, false);
            MTLog.trace(TAG, "MTReceiverLikeCount subjectId:" + subjectId + "; isAdd:" + isAdd);

            if (subjectId != 0) {
                if (mCurrClickedPosition != -1 && mCurrClickedPosition < mResultList.size()
                        && mResultList.get(mCurrClickedPosition).id == subjectId) {
                    if (isAdd) {
                        mResultList.get(mCurrClickedPosition).likeCount++;
                    } else {
                        mResultList.get(mCurrClickedPosition).likeCount--;
                    }
                    notifyRefresh();
                }
            }
        }
    }

    /**
     * 获取评论数量广播
     */
    private class MTReceiverReplyCount extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same rule as the like receiver, applied to the reply count (childCount) of the last
            // opened row.
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            boolean isAdd = intent.getBooleanExtra(MTConsts.CODE_RESULT, false);
            MTLog.trace(TAG, "MTReceiverReplyCount subjectId:" + subjectId + "; isAdd:" + isAdd);

            if (subjectId != 0) {
                if (mCurrClickedPosition != -1 && mCurrClickedPosition < mResultList.size()
                        && mResultList.get(mCurrClickedPosition).id == subjectId) {
                    if (isAdd) {
                        mResultList.get(mCurrClickedPosition).childCount++;
                    } else {
                        mResultList.get(mCurrClickedPosition).childCount--;
                    }
                    notifyRefresh();
                }
            }
        }
    }

}
