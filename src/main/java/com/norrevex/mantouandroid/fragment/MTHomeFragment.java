/*
 * Shows a home feed: a banner carousel as the list header, above a paged list of subjects whose
 * rows show author, community, title, intro, cover and counters. MTSubjectsGet and MTHomeBannerGet
 * post their responses to Handler subclasses here, which append subjects to mResultList or fill
 * MTAutoPlayerView; the adapter renders mResultList. Tapping a row stores its list index in
 * mCurrClickedPosition, and broadcast receivers registered in initData later patch or remove that
 * one entry, while community renames patch every matching row. Receivers are unregistered in
 * onDestroy, and a one-time guide overlay is removed in onDestroyView.
 */
package com.norrevex.mantouandroid.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTAutoPlayerView;
import com.norrevex.mantouandroid.bean.MTHomeBanner;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTHomeBannerGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.net.MTSubjectsGet;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MTHomeFragment extends MTBaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = MTHomeFragment.class.getSimpleName();
    private MTSubjectsGetHandler mSubjectsGetHandler;
    private MTSubjectsGet mSubjectsGet;
    /**
     * Backing list for the adapter; it grows page by page as responses are appended and is emptied
     * only through clearResultList.
     */
    private ArrayList<MTSubject> mResultList;

    private View mViewHeaderHome;
    private MTAutoPlayerView mAutoPlayerView;
    /**
     * A single shared click listener, attached to the carousel only when real banners were loaded.
     */
    private MTBannerClickImage mBannerClickImage = new MTBannerClickImage();
    private MTHomeBannerHandler mHomeBannerHandler;
    private MTHomeBannerGet mHomeBannerGet;
    /**
     * Kept so onDestroyView can detach the guide overlay if it is still attached to the window.
     */
    private View mViewGuide;

    // 用于标识动作的位置
    private int mCurrClickedPosition;

    // 删除砖的广播接收器
    private BroadcastReceiver mReceiverSubjectDelete;
    // 修改砖的广播接收器
    private BroadcastReceiver mReceiverSubjectModify;
    // 喜欢砖的广播接收器
    private BroadcastReceiver mReceiverLikeCount;
    // 评论砖的广播接收器
    private BroadcastReceiver mReceiverReplyCount;
    // 修改社群的广播接收器
    private BroadcastReceiver mReceiverCommunityModify;

    /**
     * Caches the row's child views so getView runs findViewById only once per inflated row.
     */
    class ViewHolder {
        ImageView mIvHeadPhoto;
        LinearLayout layoutItemUser;
        ImageView mIvTopicPhoto;
        TextView mTvActionLike;
        TextView mTvActionReview;
        TextView mTvReadCount;
        TextView mTvUserName;
        TextView mTvGroupName;
        TextView mTvTopicTitle;
        TextView mTvTopicContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MTLog.error(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MTLog.error(TAG, "onCreateView");
        // The layout is inflated without attaching; the framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView runs before lazyLoad so the list view, its header and its listeners already
        // exist when loading starts.
        initView(view);
        isFirst = true;
        lazyLoad();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MTLog.error(TAG, "mResultList:" + mResultList);
    }

    @Override
    protected void initView(View view) {
        MTLog.error(TAG, "initView exec");
        super.initView(view);
        // This fragment handles row taps itself, and onItemClick relies on the header being added
        // below.
        mLvListView.setOnItemClickListener(this);
        mViewHeaderHome = View.inflate(getContext(), R.layout.header_home, null);
        mAutoPlayerView = (MTAutoPlayerView) mViewHeaderHome.findViewById(R.id.autoPlayerView);
        // The header is added as not selectable, so taps on the carousel area do not reach
        // onItemClick.
        mLvListView.addHeaderView(mViewHeaderHome, null, false);
    }

    @Override
    protected void initData() {
        MTLog.error(TAG, "initData exec");
        // Everything the responses and receivers touch is created here, before sendRequestOther
        // and the receiver registrations that can trigger them.
        mResultList = new ArrayList<MTSubject>();
        mAdapter = new MTHomeTopicAdapter();
        mLvListView.setAdapter(mAdapter);
        mSubjectsGet = new MTSubjectsGet();
        mSubjectsGetHandler = new MTSubjectsGetHandler();
        mHomeBannerGet = new MTHomeBannerGet();
        sendRequestOther();
        registerSubjectDelete();
        registerSubjectModify();
        registerLikeCount();
        registerReplyCount();
        registerCommunityModify();
        // -1 marks that no row has been opened yet; every receiver except the community one
        // ignores broadcasts while it is -1.
        mCurrClickedPosition = -1;
    }

    private void sendRequestOther() {
        // The handler is created once and reused, so a refresh sends another banner request
        // through the same instance.
        if (mHomeBannerHandler == null) {
            mHomeBannerHandler = new MTHomeBannerHandler();
        }
        mHomeBannerGet.sendRequest(mHomeBannerHandler);
    }

    @Override
    public void onRefresh() {
        // Besides whatever the base refresh does, the banners are also requested again.
        super.onRefresh();
        sendRequestOther();
    }

    @Override
    protected void sendRequest() {
        MTLog.error(TAG, "sendRequest exec");
        super.sendRequest();
        // mTimeStamp is the createDate of the last subject already shown (set in
        // MTSubjectsGetHandler), so each request continues after the rows already loaded.
        mIsTimeStamp = true;
        MTLog.error(TAG, "sendRequestStamp mTimeStamp : " + mTimeStamp);
        mSubjectsGet.sendRequestStamp(mSubjectsGetHandler, MTSubjectsGet.TYPE_HEAD_LINE, 1, mTimeStamp, 10);
    }

    @Override
    protected void clearResultList() {
        mResultList.clear();
        // The stored index points into the old list, so it is cleared with it; otherwise a later
        // broadcast could edit whatever row now sits at that index.
        mCurrClickedPosition = -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击了头像
            case R.id.layoutItemUser:
                // The tag was set to subject.userId in getView.
                MTLog.error(TAG, "点击了item 头像v.getTag" + v.getTag().toString());
                MobclickAgent.onEvent(getContext(), MTConsts.EVENT_HOME_PROFILE);
                // Tags are set from the subject's id fields, so a non-Integer tag means no usable
                // id and the user only gets an error toast.
                if (v.getTag() instanceof Integer) {
                    MTActionUtils.goPersonOther(getContext(), (Integer) v.getTag());
                } else {
                    showToast(R.string.unknown_error);
                }
                break;

            // 点击了群组名称
            case R.id.tvGroupName:
                MobclickAgent.onEvent(getContext(), MTConsts.EVENT_HOME_COMMUNITY);
                // The tag holds subject.communityId, set in getView each time the row is bound.
                if (v.getTag() instanceof Integer) {
                    MTActionUtils.goCommunityDetail(getContext(), (Integer) v.getTag());
                } else {
                    MTLog.error(TAG, "NumberFormatException v.getTag()");
                    showToast(R.string.unknown_error);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(getContext(), MTConsts.EVENT_HOME_SUBJECT);
        // The adapter is wrapped together with the header, so position counts the header while id
        // comes from getItemId, which is the index into mResultList; for the first subject,
        // position is 1 and id is 0.
        mCurrClickedPosition = (int)id;
        MTLog.error(TAG, "position:" + position + ";;;id" + id);
        MTActionUtils.goTopicDetail(getContext(), mResultList.get(mCurrClickedPosition).id);
    }

    private class MTHomeTopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Only subjects are counted here; the header row is added by the ListView wrapper.
            return mResultList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; callers read mResultList directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id equals the list index, which lets onItemClick index mResultList with it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MTSubject subject = mResultList.get(position);
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered; recycled rows carry their
            // ViewHolder in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_home_topic, null);
                initItemView(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The default avatar is set first so a recycled row does not keep the previous
            // subject's picture while the new one loads or when there is none.
            holder.mIvHeadPhoto.setImageResource(R.drawable.default_head_photo);
            if (!TextUtils.isEmpty(subject.avatar)) {
                // The tag records which URL this recycled view is now meant to show.
                holder.mIvHeadPhoto.setTag(subject.avatar);
                MTNetImageLoader.getInstance().imageDownload(subject.avatar, holder.mIvHeadPhoto,
                        MTConsts.DIR_CACHE_IMAGE);
            }

            MTLog.error(TAG, "subject.coverImage : " + subject.coverImage);
            // Rows with no cover image hide the image view entirely, so the text moves up; a
            // recycled row that had a cover is made visible again here.
            if (!TextUtils.isEmpty(subject.coverImage)) {
                holder.mIvTopicPhoto.setVisibility(View.VISIBLE);
                holder.mIvTopicPhoto.setImageResource(R.drawable.default_photo);
                MTNetImageLoader.getInstance().imageDownload(subject.coverImage, holder.mIvTopicPhoto,
                        MTConsts.DIR_CACHE_IMAGE);
            } else {
                holder.mIvTopicPhoto.setVisibility(View.GONE);
            }

            holder.mTvUserName.setText(MTCommonUtils.getNamePlusJob(subject.nickname, subject.company,
                    subject.getJobtitle()));
            holder.mTvGroupName.setText(subject.communityName);
            // Ids are stored on the clickable views so onClick can open the right community or
            // profile without knowing the row position.
            holder.mTvGroupName.setTag(subject.communityId);
            holder.layoutItemUser.setTag(subject.userId);
            holder.mTvTopicTitle.setText(subject.subject);
            holder.mTvTopicContent.setText(subject.sintro);
            holder.mTvReadCount.setText(getString(R.string.read) + " " + subject.viewCount);
            holder.mTvActionLike.setText(getString(R.string.action_like) + " " + subject.likeCount);
            holder.mTvActionReview.setText(getString(R.string.action_review) + " " + subject.childCount);
            // The guide is shown only for the first row and only once: the flag is cleared before
            // the message is posted, so later bindings skip this branch.
            if (position == 0 && MTConfig.getActivityFirst(TAG)) {
                MTConfig.setActivityFirst(TAG, false);
                // The 100 ms delay lets the freshly bound row be laid out and attached, so
                // getLocationOnScreen returns its real position and not zeros.
                new MyGuideHandler(holder.mTvGroupName).sendEmptyMessageDelayed(1, 100);
            }
            return convertView;
        }
    }

    // 首次进入时在群组名称上方显示引导浮层
    private class MyGuideHandler extends Handler {
        View view = null;
        public MyGuideHandler(View view) {
            super();
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int[] location = new int[2];
                    // Screen coordinates are needed because the overlay is a separate window, not
                    // a child of the list.
                    view.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    final WindowManager windowManager = getActivity().getWindowManager();
                    final View viewGuide = mViewGuide = View.inflate(getActivity(), R.layout.guide_home_fragment, null);
                    View guideImage = viewGuide.findViewById(R.id.ivGuideImage);
                    // The guide image is placed above the group name: its top is the label's top
                    // minus the guide height and a small gap, and its left matches the label's
                    // left.
                    int yPosition = y - getResources().getDimensionPixelOffset(R.dimen.guide_home_height)
                            - getResources().getDimensionPixelOffset(R.dimen.threedp);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(guideImage.getLayoutParams());
                    lp.setMargins(x, yPosition, 0, 0);
                    guideImage.setLayoutParams(lp);
                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    params.format = PixelFormat.RGBA_8888;
                    // With bottom gravity and a height of screen height minus the status bar, the
                    // window covers everything below the status bar, so the screen-based margins
                    // line up with the label.
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    params.width = MTApplication.getScreenWidth();
                    params.height = MTApplication.getScreenHeight() - MTApplication.getStatusBarHeight();
                    // The overlay takes the whole area, so any tap lands on viewGuide and removes
                    // it.
                    windowManager.addView(viewGuide, params);
                    viewGuide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            windowManager.removeView(viewGuide);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Both clickable children get this fragment as listener; onClick tells them apart by id and
     * reads the ids from their tags.
     */
    private void initItemView(View view, ViewHolder holder) {
        holder.mIvHeadPhoto = (ImageView) view.findViewById(R.id.ivHeadPhoto);
        holder.layoutItemUser = (LinearLayout) view.findViewById(R.id.layoutItemUser);
        holder.layoutItemUser.setOnClickListener(this);
        holder.mIvTopicPhoto = (ImageView) view.findViewById(R.id.ivTopicPhoto);
        holder.mTvActionLike = (TextView) view.findViewById(R.id.tvActionLike);
        holder.mTvActionReview = (TextView) view.findViewById(R.id.tvActionReview);
        holder.mTvReadCount = (TextView) view.findViewById(R.id.tvReadCount);
        holder.mTvUserName = (TextView) view.findViewById(R.id.tvUserName);
        holder.mTvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
        holder.mTvGroupName.setOnClickListener(this);
        holder.mTvTopicTitle = (TextView) view.findViewById(R.id.tvItemTopicTitle);
        holder.mTvTopicContent = (TextView) view.findViewById(R.id.tvItemTopicContent);
    }

    private class MTSubjectsGetHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The base class's dismissAndClear runs before any result is handled, whatever the
            // outcome.
            dismissAndClear();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mSubjectsGet != null && mSubjectsGet.mSubjects != null) {
                        MTLog.error(TAG, "MTSubjectsGetHandler exec");
                        // A status other than 1 is treated as a server-side failure and only shows
                        // the busy hint.
                        if (1 == mSubjectsGet.mSubjects.status) {
                            List<MTSubject> results = mSubjectsGet.mSubjects.data.content;
                            int size = results.size();
                            if (size > 0) {
                                // The last item's createDate becomes the cursor for the next page;
                                // for an empty page it stays unchanged.
                                mTimeStamp = results.get(size - 1).createDate;
                                MTLog.error(TAG, "mTimeStamp : " + mTimeStamp);
                                // New rows are appended, not replaced; the list is emptied only
                                // through clearResultList.
                                mResultList.addAll(results);
                                notifyRefresh();
                            } else {
                                // An empty page shows the no-subject hint and leaves mTimeStamp
                                // and the list as they were.
                                hintNoMoreData(R.drawable.no_subject, R.string.txt_no_subject);
                            }
                        } else {
                            hintServerBusy();
                        }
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

    private void registerSubjectDelete() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_SUBJECT_DELETE);
        // Each receiver is created once and reused, and onDestroy unregisters whichever ones
        // exist.
        if (mReceiverSubjectDelete == null) {
            mReceiverSubjectDelete = new MTReceiverSubjectDelete();
        }
        getContext().registerReceiver(mReceiverSubjectDelete, filter);
    }

    private void registerSubjectModify() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_SUBJECT_MODIFY);
        if (mReceiverSubjectModify == null) {
            mReceiverSubjectModify = new MTReceiverSubjectModify();
        }
        getContext().registerReceiver(mReceiverSubjectModify, filter);
    }

    private void registerLikeCount() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_LIKE_COUNT);
        if (mReceiverLikeCount == null) {
            mReceiverLikeCount = new MTReceiverLikeCount();
        }
        getContext().registerReceiver(mReceiverLikeCount, filter);
    }

    private void registerReplyCount() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_REPLY_COUNT);
        if (mReceiverReplyCount == null) {
            mReceiverReplyCount = new MTReceiverReplyCount();
        }
        getContext().registerReceiver(mReceiverReplyCount, filter);
    }
    private void registerCommunityModify() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MTConsts.ACTION_COMMUNITY_MODIFY);
        if (mReceiverCommunityModify == null) {
            mReceiverCommunityModify = new MTReceiverCommunityModify();
        }
        getContext().registerReceiver(mReceiverCommunityModify, filter);
    }

    /**
     * Removes the opened row when its subject is deleted; the last-clicked index and id must both
     * match, so broadcasts for other subjects are ignored.
     */
    private class MTReceiverSubjectDelete extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTReceiverSubjectDelete");
            // A missing id extra reads as 0 and is ignored.
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            if (subjectId != 0 && mCurrClickedPosition != -1
                    && mResultList.get(mCurrClickedPosition).id == subjectId) {
                mResultList.remove(mCurrClickedPosition);
                // The index is cleared because after removal it would point at the next subject.
                mCurrClickedPosition = -1;
                notifyRefresh();
            }
        }
    }
    /**
     * Applies an edited title, intro and cover to the opened row; an empty new title leaves the
     * row untouched.
     */
    private class MTReceiverSubjectModify extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTReceiverSubjectModify");
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            String subject = intent.getStringExtra(MTConsts.CODE_RESULT);
            String sintro = intent.getStringExtra(MTConsts.CODE_RESULT_SECOND);
            if (subjectId != 0 && !TextUtils.isEmpty(subject) && mCurrClickedPosition != -1
                    && mResultList.get(mCurrClickedPosition).id == subjectId) {
                mResultList.get(mCurrClickedPosition).subject = subject;
                mResultList.get(mCurrClickedPosition).sintro = sintro;
                // The cover is replaced even when the extra is absent; a null cover then makes
                // getView hide the image view.
                mResultList.get(mCurrClickedPosition).coverImage = intent.getStringExtra(MTConsts.CODE_RESULT_THIRD);
                notifyRefresh();
            }
        }
    }

    /**
     * Adjusts the opened row's like count by one per broadcast; a missing isAdd extra reads as
     * false and counts as a removal.
     */
    private class MTReceiverLikeCount extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            boolean isAdd = intent.getBooleanExtra(MTConsts.CODE_RESULT, false);
            MTLog.trace(TAG, "MTReceiverLikeCount subjectId:" + subjectId + "; isAdd:" + isAdd);
            if (subjectId != 0 && mCurrClickedPosition != -1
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

    /**
     * Same as the like receiver but for the reply count, which getView shows as the review
     * counter.
     */
    private class MTReceiverReplyCount extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
            boolean isAdd = intent.getBooleanExtra(MTConsts.CODE_RESULT, false);
            MTLog.trace(TAG, "MTReceiverReplyCount subjectId:" + subjectId + "; isAdd:" + isAdd);
            if (subjectId != 0 && mCurrClickedPosition != -1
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
    /**
     * Renames the community on every loaded row with that id, not just the opened one, since many
     * subjects can share one community.
     */
    private class MTReceiverCommunityModify extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTReceiverCommunityModify");
            int communityId = intent.getIntExtra(MTConsts.CODE_ID_COMMUNITY, 0);
            for (int i = 0; i < mResultList.size(); i++) {
                if (mResultList.get(i).communityId == communityId) {
                    mResultList.get(i).communityName = intent.getStringExtra(MTConsts.CODE_RESULT_SECOND);
                    // The list is refreshed once for each matching row.
                    notifyRefresh();
                }
            }
        }
    }
    //获取首页顶部广告列表
    private class MTHomeBannerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
            case MTNetConst.MSG_RESP_OK:
                if (mHomeBannerGet.mBanners != null && mHomeBannerGet.mBanners.data != null) {
                    MTLog.error(TAG, "MTHomeBannerHandler exec");
                    if (1 == mHomeBannerGet.mBanners.status) {
                        // Stored in the field so MTBannerClickImage can map a tapped index back to
                        // its banner; imgUrls is filled in the same order, so indices match.
                        mBannerResults = mHomeBannerGet.mBanners.data.content;
                        int size = mBannerResults.size();
                        ArrayList<String> imgUrls = new ArrayList<String>();
                        if (size > 0) {
                            mAutoPlayerView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < size; i++) {
                                imgUrls.add(mBannerResults.get(i).banner);
                            }
                            mAutoPlayerView.setValue(imgUrls);
                            mAutoPlayerView.setOnClickImage(mBannerClickImage);
                        } else {
                            resetBanner();
                        }
                    } else {
                        resetBanner();
                    }
                } else {
                    MTLog.error(TAG, "mHomeBannerGet.mBanners = null");
                    resetBanner();
                }
                break;
            default:
                resetBanner();
                break;
            }
        }

        private void resetBanner() {
            mAutoPlayerView.setValue(new int[] { R.drawable.banner_icon });
            // With the placeholder shown, the click listener is removed so taps cannot index
            // mBannerResults, which may be stale or empty.
            mAutoPlayerView.setOnClickImage(null);
        }
    }

    /**
     * Shared between the banner handler, which fills it, and the click listener, which reads it by
     * carousel index.
     */
    List<MTHomeBanner> mBannerResults;

    private class MTBannerClickImage implements MTAutoPlayerView.OnClickImage {
        @Override
        public void clickImage(int imgIndex) {
            // The event name takes a one-based suffix: tapping the first banner (index 0) logs the
            // base name plus 1.
            MobclickAgent.onEvent(getContext(), MTConsts.EVENT_BANNER_PART + (imgIndex+1));
            int bannerType = mBannerResults.get(imgIndex).bannerType;
            String bannerObject = mBannerResults.get(imgIndex).bannerObject;
            // A banner without a target object does nothing beyond logging.
            if (TextUtils.isEmpty(bannerObject)) {
                MTLog.trace(TAG, "bannerObject is empty.");
            } else {
                switch (bannerType) {
                // Types 1 and 2 carry a numeric id in bannerObject; a value that does not parse is
                // logged and the tap does nothing.
                case 1:
                    try {
                        int id = Integer.parseInt(bannerObject);
                        MTActionUtils.goCommunityDetail(getContext(), id);
                    } catch (NumberFormatException e) {
                        MTLog.printExceptionStackTrace(e);
                    }
                    break;
                case 2:
                    try {
                        int id = Integer.parseInt(bannerObject);
                        MTActionUtils.goTopicDetail(getContext(), id);
                    } catch (NumberFormatException e) {
                        MTLog.printExceptionStackTrace(e);
                    }
                    break;
                case 3:
                    // Type 3 carries a web address, opened only when it starts with http; any
                    // other value shows the busy hint. Types not listed are ignored.
                    if (bannerObject.startsWith("http")) {
                        MTActionUtils.goInnerBrowser(getActivity(), bannerObject);
                    } else {
                        hintServerBusy();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause form one tracked page visit per resume.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MTLog.error(TAG, "onDestroyView");
        // getParent is non-null only while the overlay is still in the window; if the user already
        // tapped it away, removing it again is skipped.
        if (mViewGuide != null && mViewGuide.getParent() != null) {
            getActivity().getWindowManager().removeView(mViewGuide);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistration is paired with the registrations in initData; a receiver that was never
        // created stays null and is skipped.
        super.onDestroy();
        MTLog.error(TAG, "onDestroy");
        if (mReceiverSubjectDelete != null) {
            getContext().unregisterReceiver(mReceiverSubjectDelete);
        }
        if (mReceiverSubjectModify != null) {
            getContext().unregisterReceiver(mReceiverSubjectModify);
        }
        if (mReceiverLikeCount != null) {
            getContext().unregisterReceiver(mReceiverLikeCount);
        }
        if (mReceiverReplyCount != null) {
            getContext().unregisterReceiver(mReceiverReplyCount);
        }
        if (mReceiverCommunityModify != null) {
            getContext().unregisterReceiver(mReceiverCommunityModify);
        }
    }
}
