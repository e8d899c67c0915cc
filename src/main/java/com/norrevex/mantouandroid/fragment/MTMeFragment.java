/*
 * Runs the personal profile page. It shows a profile header (avatar, name, company and title, a
 * profile-completion hint) and a tab bar. The tab bar switches a paged list between the user's
 * articles and the communities they joined. mCurrType holds the selected tab as the view id of the
 * tab button clicked, either in the list header or in its floating copy, and sendRequest, the
 * adapters, the click handler and most receivers branch on it. Each network request object reports
 * to its own Handler subclass, which reads that object's result field and updates the lists or
 * header labels. Broadcast receivers registered in initData patch the lists in place, mostly by
 * matching the row last clicked, and onDestroy unregisters them.
 */
package com.norrevex.mantouandroid.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.activity.MTPersonMoreActivity;
import com.norrevex.mantouandroid.activity.MTPersonalInfoActivity;
import com.norrevex.mantouandroid.activity.MTSettingActivity;
import com.norrevex.mantouandroid.activity.MTWXLoginActivity;
import com.norrevex.mantouandroid.bean.MTChildKind;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.bean.MTUserInfo;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTCountPageMeGet;
import com.norrevex.mantouandroid.net.MTKindsGetMy;
import com.norrevex.mantouandroid.net.MTLikeCountGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.net.MTSubjectsGet;
import com.norrevex.mantouandroid.net.MTUserInfoGet;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息页
 */
public class MTMeFragment extends MTBaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code for MTPersonalInfoActivity; when it returns RESULT_OK, onActivityResult takes
	 * the edited MTUserInfo from the result intent and redraws the header.
	 */
	public final int CODE_REQUEST_USER_INFO = 61;
	
	private TextView tvHeaderCommunityCount;
	private TextView tvHeaderArticleCount;
	private LinearLayout layoutHeaderCommunity;
	private LinearLayout layoutHeaderArticle;
	private ImageView ivHeaderMore;
	private ImageView ivHeaderSetting;
	private ImageView ivHeaderHeadImg;
	private TextView tvHeaderUserName;
	private TextView tvPosition;
	private TextView tvHintIntroduction;
	private LinearLayout layoutHeaderCommunity2;
	private LinearLayout layoutHeaderArticle2;
	private TextView tvHeaderCommunityCount2;
	private TextView tvHeaderArticleCount2;
	/**
	 * Backing list for MTMyArticlesAdapter. Only one of the two lists is on screen at a time,
	 * chosen by mCurrType, and clearResultList empties both.
	 */
	private List<MTSubject> mResultListArticles;
	/**
	 * Backing list for MTMyUnitsAdapter, filled page by page by MTUnitsGetHandler and patched by
	 * MTReceiverCommunityModify.
	 */
	private List<MTChildKind> mResultListUnits;
	private MTKindsGetMy mKindsGetMy;
	protected MTTopBarView mTopBarView;
	private LinearLayout mLayoutXuanfu;
	private View mLineXuanfu;
	private MTCountPageMeGet mCountPageMeGet;
	private Handler mUnitsHandler;
	private MTArticlesGetHandler mSubjectsHandler;
	private MTSubjectsGet mSubjectsGet;
	/**
	 * View id of the selected tab. layoutHeaderArticle and layoutHeaderArticle2 both mean the
	 * articles tab, and the two community ids mean the communities tab. Any other value falls to
	 * the articles branch in sendRequest and onItemClick.
	 */
	private int mCurrType;
	private MTUserInfoGet mUserInfoGet;
	private MTUserInfo mUserInfo;
	/**
	 * Last avatar URL handed to the image loader, so setViewUserData downloads again only when the
	 * server returns a different URL.
	 */
	private String mHeadImgUrl;
	/**
	 * Index into the current list of the row last clicked, or -1 when none. The subject receivers
	 * act only on broadcasts about this row.
	 */
	private int mCurrClickedPosition;
	private BroadcastReceiver mLoginStateReceiver;
	private BroadcastReceiver mReceiverCommunityJoin;
	private BroadcastReceiver mReceiverSubjectDelete;
	private BroadcastReceiver mReceiverSubjectModify;
	private BroadcastReceiver mReceiverSubjectCreate;
	private MTLikeCountGet mLikeCountGet;
	private BroadcastReceiver mReceiverLikeCount;
	/**
	 * Like-count line, created lazily by setLikeMeCount as an extra list header and removed and
	 * nulled by removeLikeMeCount when the communities tab is chosen.
	 */
	private TextView mLikeMeCountView;
	private View tvKindCommunity;
	private View tvKindArticle;
	private View lineHeaderCommunity;
	private View lineHeaderArticle;
	private View lineHeaderArticle2;
	private View lineHeaderCommunity2;
	private View tvKindCommunity2;
	private View tvKindArticle2;
	private BroadcastReceiver mReceiverReplyCount;
	/**
	 * Set to the createDate of the last article in each loaded page; onRefresh resets it to -1,
	 * and the login and community-join receivers reset it to 0.
	 */
	private long mTimeStamp;
	private final String TAG = MTMeFragment.class.getSimpleName();
	private BroadcastReceiver mReceiverCommunityModify;
	/**
	 * Guide overlay added straight to the window by setGuide; kept here so onDestroy can detach it
	 * if it is still showing.
	 */
	private View mViewGuide;
	
	/**
	 * Builds the views before initData and lazyLoad, because the first load calls setViewUserData,
	 * which writes to the header views. isFirst is set to true so that lazyLoad can fire the first
	 * load, but the load happens only once the base class reports the fragment visible.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		
		initView(view);
		initData();
		
		isFirst = true;
		lazyLoad();
		
		return view;
	}
	
	/**
	 * Handles only RESULT_OK. The profile editor returns the updated user, and the settings
	 * screen, opened with CODE_REQUEST_QUIT_LOGIN, signals a logout. Logout drops mUserInfo and
	 * resets the header.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MTLog.trace(TAG, "onActivityResult --- requestCode:" + requestCode + "; resultCode:" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CODE_REQUEST_USER_INFO:
				mUserInfo = (MTUserInfo) data.getSerializableExtra(MTPersonalInfoActivity.CODE_USER_INFO);
				
				setViewUserData();
				break;
				
			case MTNetConst.CODE_REQUEST_QUIT_LOGIN:
				mUserInfo = null;
				resetViewData();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 恢复UserInfo和count的界面数据
	 */
	private void resetViewData() {
		setViewUserData();
		
		tvHeaderArticleCount.setText("0");
		tvHeaderCommunityCount.setText("0");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Starts on the articles tab and creates each request object and handler once per view
	 * creation. It then registers the broadcast receivers that onDestroy unregisters.
	 */
	@Override
	protected void initData() {
		mCurrType = R.id.layoutHeaderArticle;
		
		mResultListArticles = new ArrayList<MTSubject>();
		mResultListUnits = new ArrayList<MTChildKind>();
		mKindsGetMy = new MTKindsGetMy();
		mUnitsHandler = new MTUnitsGetHandler();
		mSubjectsGet = new MTSubjectsGet();
		mSubjectsHandler = new MTArticlesGetHandler();	
		mUserInfoGet = new MTUserInfoGet();
		mCountPageMeGet = new MTCountPageMeGet();		
		mLikeCountGet = new MTLikeCountGet();
		
		registerLoginState();
		// Starts at -1 so that the subject receivers ignore broadcasts until a row has been
		// clicked.
		mCurrClickedPosition = -1;
		
		registerSubjectDelete();
		registerSubjectModify();
		registerCommunityJoin();
		registerSubjectCreate();
		registerLikeCount();
		registerReplyCount();
		registerCommunityModify();
	}

	/**
	 * The isFirst flag makes the full load run only once per isFirst reset, even if lazyLoad is
	 * called again while visible.
	 */
	@Override
	protected void lazyLoad() {
        if (isFirst && isVisible) {
            isFirst = false;
            
        	sendRequestAll();
        }
	}
	
	/**
	 * Shows a one-time overlay for the given tag. The MTConfig flag is cleared before the view is
	 * added, so the guide never appears twice for that tag. The overlay is as wide as the screen,
	 * as tall as the screen minus the status bar, and anchored bottom-left, so it sits just under
	 * the status bar. A tap anywhere on it removes it.
	 */
	public void setGuide(final Activity activity, int layoutId, String tag) {
		if (MTConfig.getActivityFirst(tag)) {
			MTConfig.setActivityFirst(tag, false);
			
			final WindowManager windowManager = activity.getWindowManager();
			final View viewGuide = mViewGuide = View.inflate(activity, layoutId, null);
			final View guideHintIntro = viewGuide.findViewById(R.id.guide_hint_intro);
			// Copies the visibility of the profile-completion hint, so the guide's pointer to the
			// hint appears only when the hint itself is shown.
			guideHintIntro.setVisibility(tvHintIntroduction.getVisibility());
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			params.format = PixelFormat.RGBA_8888;
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			params.width = MTApplication.getScreenWidth();
			params.height = MTApplication.getScreenHeight() - MTApplication.getStatusBarHeight();
			
			windowManager.addView(viewGuide, params);
			
			viewGuide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					windowManager.removeView(viewGuide);
				}
			});			
		}
	}

	/**
	 * Pull-to-refresh. sendRequest increments mStartPage before using it, so resetting to 0 makes
	 * the request ask for page 1.
	 */
	@Override
	public void onRefresh() {
		mStartPage = 0;
		mTimeStamp = -1;
		
		sendRequestAll();
	}
	
	/**
	 * 刷新内容列表 和 Count
	 */
	private void sendRequestAll() {
		sendRequest();
		if (MTConfig.getUserId() > 0) {
			sendRequestGetCount();
			sendRequestUserInfo();
		} else {
			MTLog.trace(TAG, "用户尚未登录,不发送请求");
			setViewUserData();
			MTActionUtils.goLogin(getActivity());
		}
	}
	

	/**
	 * 获取Count项的内容
	 */
	private void sendRequestGetCount() {
		mCountPageMeGet.sendRequest(new MTCountGetHandler(),
				MTConfig.getUserId());
	}
	
	/**
	 * 获取“获得点赞”项的数据
	 */
	private void sendRequestLikeMeCount() {
		if (MTConfig.getUserId() > 0) {
			mLikeCountGet.sendRequest(new MTLikeCountHandler(),
					MTLikeCountGet.TYPE_LIKE_ME_COUNT, 0, 0, MTConfig.getUserId());
		}
	}

	/**
	 * 获取个人信息
	 */
	private void sendRequestUserInfo() {
		mUserInfoGet.sendRequest(new MTUserInfoHandler(),
				MTConfig.getUserId());		
	}
	
	/**
	 * 设置/刷新"获得 count 个赞"项
	 */
	private void setLikeMeCount(int likeCount) {
		switch (mCurrType) {
		case R.id.layoutHeaderArticle2:
		case R.id.layoutHeaderArticle:
			if (mLikeMeCountView == null) {
				int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
				mLikeMeCountView = new TextView(getContext());
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelOffset(R.dimen.margin40));
				mLikeMeCountView.setLayoutParams(layoutParams);
				mLikeMeCountView.setGravity(Gravity.CENTER_VERTICAL);
				mLikeMeCountView.setPadding(margin, 0, margin, 0);
				mLikeMeCountView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_e));
				mLikeMeCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.color9));
				mLvListView.addHeaderView(mLikeMeCountView, null, false);
			}
			
			if (mLikeCountGet != null) {
				if (likeCount == 0) {
					mLikeMeCountView.setVisibility(View.GONE);
				} else {
					mLikeMeCountView.setVisibility(View.VISIBLE);
					mLikeMeCountView.setText(MTCommonUtils.getSpannable(
							String.format("获得%d个赞", likeCount)));
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 移除“点赞”项
	 */
	private void removeLikeMeCount() {
		if (mLikeMeCountView != null) {
			mLvListView.removeHeaderView(mLikeMeCountView);
			mLikeMeCountView = null;
		}
	}
	
	/**
	 * 设置个人信息的View
	 */
	private void setViewUserData() {
		if (mUserInfo != null) {
			if (!TextUtils.isEmpty(mUserInfo.avatar) && !mUserInfo.avatar.equals(mHeadImgUrl)) {
				mHeadImgUrl = mUserInfo.avatar;
				// The image view is tagged with the URL being loaded, the same pattern the list
				// rows use before calling imageDownload.
				ivHeaderHeadImg.setTag(mUserInfo.avatar);
				MTNetImageLoader.getInstance().imageDownload(mUserInfo.avatar, ivHeaderHeadImg, MTConsts.DIR_CACHE_IMAGE);
			}
			
			tvHeaderUserName.setText(mUserInfo.nickname);
			if (TextUtils.isEmpty(mUserInfo.company) && TextUtils.isEmpty(mUserInfo.getJobtitle())) {
				tvPosition.setVisibility(View.GONE);
			} else {
				tvPosition.setVisibility(View.VISIBLE);
				tvPosition.setText(mUserInfo.company + mUserInfo.getJobtitle());	
			}
			
			MTConfig.setUserName(mUserInfo.nickname);
			MTConfig.setJobTitle(mUserInfo.jobtitle);
			MTConfig.setCompany(mUserInfo.company);
			MTConfig.setHeadUrl(mUserInfo.avatar);
			
			int percent = mUserInfo.getPercent();
			if (percent == 100) {
				tvHintIntroduction.setVisibility(View.GONE);
			} else {
				tvHintIntroduction.setVisibility(View.VISIBLE);
				tvHintIntroduction.setOnClickListener(this);
				tvHintIntroduction.setText(String.format(getString(R.string.introduction_hint_format), percent));
			}
			
			// The guide is offered only while the page is visible and a user is signed in;
			// setGuide itself makes sure it appears once.
			if (isVisible && MTConfig.getUserId() > 0) {
				setGuide(getActivity(), R.layout.guide_me_fragment, TAG);
			}
		} else {
			// ivHeaderHeadImg
			ivHeaderHeadImg.setImageResource(R.drawable.default_head_photo);
			// tvHeaderUserName
			tvHeaderUserName.setText(R.string.click_head_img_login);
			// tvPosition
			tvPosition.setVisibility(View.GONE);
			
			MTConfig.setUserName("");
			MTConfig.setCompany("");
			MTConfig.setJobTitle("");
			MTConfig.setHeadUrl("");
			
			clearResultList();
			notifyRefresh();
		}
	}

	/**
	 * Uses id rather than position, because the adapters return the data index as the item id
	 * while position counts the header views. With the two headers, the first article row has
	 * position 2 and id 0; with the like-count header added it has position 3 and still id 0.
	 */
	@Override 
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 当前点击的position
		mCurrClickedPosition = (int) id;

		switch (mCurrType) {
		case R.id.layoutHeaderCommunity:
		case R.id.layoutHeaderCommunity2:
			MTActionUtils.goCommunityDetail(getContext(),
					mResultListUnits.get(mCurrClickedPosition).id);
			break;

		default:
			MTActionUtils.goTopicDetailForResult(getActivity(),
					mResultListArticles.get(mCurrClickedPosition).id);
			break;
		}
	}

	/**
	 * The list gets two non-selectable headers: first the profile block, then the tab bar. A
	 * floating copy of the tab bar lives in the fragment layout outside the list, and the scroll
	 * listener toggles it.
	 */
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		mTopBarView = (MTTopBarView) view.findViewById(R.id.vTopBar);
		mTopBarView.setTitle(R.string.personal_card);
		
		mLayoutXuanfu = (LinearLayout) view.findViewById(R.id.layoutXuanfu);
		mLineXuanfu = view.findViewById(R.id.lineXuanfu);
		MTCommonUtils.setTopViewPadding(mLayoutXuanfu);
		
		// header
		View headerView = View.inflate(getContext(), R.layout.header_my, null);
		mLvListView.addHeaderView(headerView, null, false);
		// header view 2
		View headerView2 = View.inflate(getContext(), R.layout.part_frament_me_header, null);
		mLvListView.addHeaderView(headerView2, null, false);
		
		initHeaderView(headerView);
		initHeaderView2(headerView2);
		initHeaderView3(view);// 当前页面view中的悬浮栏
		
		// ListView Item点击监听事件
		mLvListView.setOnItemClickListener(this);
		
		// ListView 滚动监听事件
		mLvListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// empty
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem 2 means both headers (indices 0 and 1) have scrolled off the
				// top, so the floating tab bar takes over from the in-list one. At 0 or 1 the
				// in-list bar is still on screen and the floating copy is hidden.
				if (firstVisibleItem >= 2) {
					mLayoutXuanfu.setVisibility(View.VISIBLE);
					mLineXuanfu.setVisibility(View.VISIBLE);
				} else {
					mLayoutXuanfu.setVisibility(View.GONE);
					mLineXuanfu.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Binds the profile header. The avatar, more and settings buttons all route to onClick; the
	 * completion hint gets its listener later in setViewUserData.
	 */
	private void initHeaderView(View view) {
		ivHeaderHeadImg = (ImageView) view.findViewById(R.id.ivHeaderHeadImg);
		ivHeaderHeadImg.setOnClickListener(this);
		ivHeaderMore = (ImageView) view.findViewById(R.id.ivHeaderMore);
		ivHeaderMore.setOnClickListener(this);
		ivHeaderSetting = (ImageView) view.findViewById(R.id.ivHeaderSetting);
		ivHeaderSetting.setOnClickListener(this);
		tvHeaderUserName = (TextView) view.findViewById(R.id.tvHeaderUserName);
		tvPosition = (TextView) view.findViewById(R.id.tvPosition);
		tvHintIntroduction = (TextView) view.findViewById(R.id.tvHintIntroduction);
	}
	
	/**
	 * 列表中的part_frament_me_header
	 */
	private void initHeaderView2(View view) {
		lineHeaderArticle = view.findViewById(R.id.lineHeaderArticle);
		lineHeaderCommunity = view.findViewById(R.id.lineHeaderCommunity);
		tvHeaderArticleCount = (TextView) view.findViewById(R.id.tvHeaderArticleCount);
		tvHeaderCommunityCount = (TextView) view.findViewById(R.id.tvHeaderCommunityCount);
		layoutHeaderArticle = (LinearLayout) view.findViewById(R.id.layoutHeaderArticle);
		layoutHeaderArticle.setOnClickListener(this);
		layoutHeaderCommunity = (LinearLayout) view.findViewById(R.id.layoutHeaderCommunity);
		layoutHeaderCommunity.setOnClickListener(this);
		tvKindCommunity = view.findViewById(R.id.tvKindCommunity);
		tvKindArticle = view.findViewById(R.id.tvKindArticle);
	}

	/**
	 * 页面中的悬浮栏
	 */
	private void initHeaderView3(View view) {
		lineHeaderArticle2 = view.findViewById(R.id.lineHeaderArticle2);
		lineHeaderCommunity2 = view.findViewById(R.id.lineHeaderCommunity2);
		tvHeaderArticleCount2 = (TextView) view.findViewById(R.id.tvHeaderArticleCount2);
		tvHeaderCommunityCount2 = (TextView) view.findViewById(R.id.tvHeaderCommunityCount2);
		layoutHeaderArticle2 = (LinearLayout)view.findViewById(R.id.layoutHeaderArticle2);
		layoutHeaderArticle2.setOnClickListener(this);
		layoutHeaderCommunity2 = (LinearLayout) view.findViewById(R.id.layoutHeaderCommunity2);
		layoutHeaderCommunity2.setOnClickListener(this);
		tvKindCommunity2 = view.findViewById(R.id.tvKindCommunity2);
		tvKindArticle2 = view.findViewById(R.id.tvKindArticle2);
	}

	/**
	 * Increments the page first, so callers that want page 1 set mStartPage to 0. The adapter is
	 * replaced only when the current one is the other kind, which keeps the same adapter across
	 * pages of one tab. Each request asks for 10 items. The articles branch also refreshes the
	 * like count with every page.
	 */
	@Override
	protected void sendRequest() {
		mStartPage++;
		
		switch (mCurrType) {
		case R.id.layoutHeaderCommunity:
		case R.id.layoutHeaderCommunity2:
			mIsTimeStamp = false;
			super.sendRequest();
			
			if (mAdapter == null || !(mAdapter instanceof MTMyUnitsAdapter)) {
				mAdapter = new MTMyUnitsAdapter();
				mLvListView.setAdapter(mAdapter);
			}
			
			if (MTConfig.getUserId() > 0) {
				mKindsGetMy.sendRequest(mUnitsHandler, MTKindsGetMy.TYPE_JOIN,
						MTConfig.getUserId(),
						0, mStartPage, 10);				
			}
			break;

		default:
			mIsTimeStamp = false;
			super.sendRequest();
			
			if (mAdapter == null || !(mAdapter instanceof MTMyArticlesAdapter)) {
				mAdapter = new MTMyArticlesAdapter();
				mLvListView.setAdapter(mAdapter);	
			}
			
			if (MTConfig.getUserId() > 0) {
				mSubjectsGet.sendRequest(mSubjectsHandler,
						MTSubjectsGet.TYPE_MY_ALL, MTConfig.getUserId(),
						mStartPage, 10);
				
				sendRequestLikeMeCount();
			}
			break;
		}
	}
	
	/**
	 * Also resets the clicked index, because indices into the emptied lists are no longer valid.
	 */
	@Override
	protected void clearResultList() {
		if (mResultListArticles != null) {
			mResultListArticles.clear();
		}
		if (mResultListUnits != null) {
			mResultListUnits.clear();
		}
		mCurrClickedPosition = -1;
	}

	/**
	 * The completion hint and the avatar share one action. With profile data loaded, it opens the
	 * editor for a result. If signed in but the profile has not loaded yet, it shows a toast and
	 * requests the profile again. When signed out, it opens the WeChat login screen. Tab buttons
	 * store the clicked id in mCurrType before switching, so either copy of the tab bar selects
	 * the tab.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.tvHintIntroduction:// 简介
		case R.id.ivHeaderHeadImg: // 头像
			MTLog.trace(TAG, "点击了头像按钮");
			MobclickAgent.onEvent(getContext(), MTConsts.EVENT_PROFILE_EDIT);
			if (MTConfig.getUserId() > 0) {
				if (mUserInfo == null) {
					showToast(R.string.get_personal_info_fail);
					sendRequestUserInfo();
				} else {
					Intent intent = new Intent(getContext(), MTPersonalInfoActivity.class);
					intent.putExtra(MTPersonalInfoActivity.CODE_USER_INFO, mUserInfo);
					startActivityForResult(intent, CODE_REQUEST_USER_INFO);
				}
			} else {
				Intent intent = new Intent(getContext(), MTWXLoginActivity.class);
				startActivity(intent);				
			}
			break;

		case R.id.ivHeaderMore: // 更多按钮
			Intent intent = new Intent(getContext(), MTPersonMoreActivity.class);
			startActivity(intent);
			break;
			
		case R.id.ivHeaderSetting: // 设置
			MobclickAgent.onEvent(getContext(), MTConsts.EVENT_PROFILE_SETTING);
			Intent settingIntent = new Intent(getContext(), MTSettingActivity.class);
			// Opened for a result with the quit-login code, so that a logout made in settings
			// resets this page through onActivityResult.
			startActivityForResult(settingIntent, MTNetConst.CODE_REQUEST_QUIT_LOGIN);
			break;
			
		case R.id.layoutHeaderArticle2:
		case R.id.layoutHeaderArticle: // 我的文章的按钮
			mCurrType = vId;
			switchTabArticle();
			break;
			
		case R.id.layoutHeaderCommunity2:
		case R.id.layoutHeaderCommunity: // 我的社区的按钮
			mCurrType = vId;
			switchTabUnits();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击"我的文章"按钮
	 */
	private void switchTabArticle() {
		clearList();
		
		tvKindArticle.setEnabled(false);
		tvKindArticle2.setEnabled(false);
		tvHeaderArticleCount.setEnabled(false);
		tvHeaderArticleCount2.setEnabled(false);
		
		tvKindCommunity.setEnabled(true);
		tvKindCommunity2.setEnabled(true);
		tvHeaderCommunityCount.setEnabled(true);
		tvHeaderCommunityCount2.setEnabled(true);
		
		layoutHeaderArticle.setEnabled(false);
		layoutHeaderArticle2.setEnabled(false);
		lineHeaderArticle.setVisibility(View.VISIBLE);
		lineHeaderArticle2.setVisibility(View.VISIBLE);
		
		layoutHeaderCommunity.setEnabled(true);
		layoutHeaderCommunity2.setEnabled(true);
		lineHeaderCommunity.setVisibility(View.INVISIBLE);
		lineHeaderCommunity2.setVisibility(View.INVISIBLE);
		
		mStartPage = 0;
		sendRequest();
	}

	/**
	 * 点击"我的社区"按钮
	 */
	private void switchTabUnits() {
		clearList();
		
		tvKindArticle.setEnabled(true);
		tvKindArticle2.setEnabled(true);
		tvHeaderArticleCount.setEnabled(true);
		tvHeaderArticleCount2.setEnabled(true);
		
		tvKindCommunity.setEnabled(false);
		tvKindCommunity2.setEnabled(false);
		tvHeaderCommunityCount.setEnabled(false);
		tvHeaderCommunityCount2.setEnabled(false);
		
		layoutHeaderArticle.setEnabled(true);
		layoutHeaderArticle2.setEnabled(true);
		lineHeaderArticle.setVisibility(View.INVISIBLE);
		lineHeaderArticle2.setVisibility(View.INVISIBLE);
		
		layoutHeaderCommunity.setEnabled(false);
		layoutHeaderCommunity2.setEnabled(false);
		lineHeaderCommunity.setVisibility(View.VISIBLE);
		lineHeaderCommunity2.setVisibility(View.VISIBLE);
		
		removeLikeMeCount();
		
		mStartPage = 0;
		sendRequest();
	}
	
	/**
	 * 清空内容列表
	 */
	private void clearList() {
		clearResultList();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 我的文章
	 */
	private class MTMyArticlesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultListArticles.size();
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
			MTSubject subject = mResultListArticles.get(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getContext(), R.layout.item_my_article, null);
				initItemView(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// For rows with a cover, the placeholder is set before the download, so a recycled row
			// does not keep showing the previous article's image. Rows without a cover hide the
			// image view.
			String coverImage = subject.coverImage;
			if (!TextUtils.isEmpty(coverImage)) {
				MTLog.trace(TAG, "position:" + position + "; coverImage:" + coverImage);
				
				holder.ivItemPhoto.setVisibility(View.VISIBLE);
				holder.ivItemPhoto.setImageResource(R.drawable.default_photo);
				holder.ivItemPhoto.setTag(coverImage);
				MTNetImageLoader.getInstance().imageDownload(coverImage,
						holder.ivItemPhoto, MTConsts.DIR_CACHE_IMAGE);
			} else {
				holder.ivItemPhoto.setVisibility(View.GONE);
			}

			// One stats line: read, like and review labels, each followed by its count, with three
			// spaces between groups.
			holder.tvItemCountShow.setText(getString(R.string.read) + " "
					+ subject.viewCount + "   " 
					+ getString(R.string.like) + " " 
					+ subject.likeCount + "   "
					+ getString(R.string.review) + " " 
					+ subject.childCount);
			
			holder.tvItemTitle.setText(subject.subject);
			holder.tvItemDateTime.setText(MTCommonUtils.ConvertLongDateToString(
					subject.createDate, MTConsts.DATE_FORMAT_YMDHM));
			
			// 私密文章，显示小锁图标
			if (subject.open == 0) {
				holder.ivItemPublicPrivate.setVisibility(View.GONE);
			} else {
				holder.ivItemPublicPrivate.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * 初始化item的控件父控件View
	 * @param view item的父控件
	 * @param holder    要得到item的控件
	 */
	private void initItemView(View view, ViewHolder holder) {
		holder.ivItemPhoto = (ImageView) view.findViewById(R.id.ivItemPhoto);
		holder.ivItemPublicPrivate = (ImageView) view.findViewById(R.id.ivItemPublicPrivate);
		holder.tvItemDateTime = (TextView) view.findViewById(R.id.tvItemDateTime);
		holder.tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);
		holder.tvItemCountShow = (TextView) view.findViewById(R.id.tvItemCountShow);
	}
	
	/**
	 * 初始化 item的控件 父控件view
	 * @param view  item的父控件
	 * @param holder    要得到item的控件
	 */
	private void initItemView(View view, ViewHolderUnits holder) {
		holder.ivItemImage = (ImageView) view.findViewById(R.id.ivItemImage);
		holder.tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);
		holder.tvItemLabel1 = (TextView) view.findViewById(R.id.tvItemLabel1);
	}

	
	/**
	 * 我的社区适配器
	 */
	private class MTMyUnitsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultListUnits.size();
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
			MTChildKind kind = mResultListUnits.get(position);
			
			ViewHolderUnits holder;
			if (convertView == null) {
				holder = new ViewHolderUnits();
				convertView = View.inflate(getContext(), R.layout.item_community, null);
				initItemView(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderUnits) convertView.getTag();
			}

			// The placeholder is set on every bind, so a recycled row shows it when the community
			// has no logo or while the logo downloads.
			holder.ivItemImage.setImageResource(R.drawable.default_photo);
			if (!TextUtils.isEmpty(kind.logo)) {
				holder.ivItemImage.setVisibility(View.VISIBLE);
				holder.ivItemImage.setTag(kind.logo);
				MTNetImageLoader.getInstance().imageDownload(kind.logo,
						holder.ivItemImage, MTConsts.DIR_CACHE_IMAGE);		
			}
			
			// String.valueOf turns a null name or introduction into the text "null" instead of
			// throwing.
			holder.tvItemTitle.setText(String.valueOf(kind.name));
			holder.tvItemLabel1.setText(String.valueOf(kind.introduction));
			
			return convertView;
		}
	}
	
	/**
	 * item显示样式类
	 */
	class ViewHolder {
		ImageView ivItemPhoto;
		ImageView ivItemPublicPrivate;
		TextView tvItemDateTime;
		TextView tvItemTitle;
		TextView tvItemCountShow;
	}
	
	/**
	 * 社区item布局
	 */
	class ViewHolderUnits {
		ImageView ivItemImage;
		TextView tvItemTitle;
		TextView tvItemLabel1;
	}
	
	/**
	 * On login, it resets paging and reloads the list, counts and profile. On logout, it hides the
	 * like-count line (only when on the articles tab, since setLikeMeCount ignores the other) and
	 * the completion hint.
	 */
	private class MTLoginStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MTLog.trace(TAG, "MTLoginStateReceiver onReceive");
			
			boolean isLogin = intent.getBooleanExtra(
					MTConsts.CODE_LOGIN_STATE, false);
			// 是否已经登录
			if (isLogin) {
				mTimeStamp = 0;
				mStartPage = 0;
				sendRequestAll();
			} else {
				setLikeMeCount(0);
				tvHintIntroduction.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 删除文章的广播
	 */
	private class MTReceiverSubjectDelete extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MTLog.trace(TAG, "MTReceiverSubjectDelete");
			
			switch (mCurrType) {
			case R.id.layoutHeaderArticle2:
			case R.id.layoutHeaderArticle:
				int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
				if (subjectId != 0 && mCurrClickedPosition != -1
						&& mResultListArticles.get(mCurrClickedPosition).id == subjectId) {
					mResultListArticles.remove(mCurrClickedPosition);
					mCurrClickedPosition = -1;
					notifyRefresh();
					sendRequestGetCount();
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 更新文章(编辑)的BroadcastReceiver
	 */
	private class MTReceiverSubjectModify extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MTLog.trace(TAG, "MTReceiverSubjectModify");
			
			switch (mCurrType) {
			case R.id.layoutHeaderArticle2:
			case R.id.layoutHeaderArticle:
				int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
				String subject = intent.getStringExtra(MTConsts.CODE_RESULT);
				// 根据subjectId确定是否刷新
				if (subjectId != 0 && !TextUtils.isEmpty(subject)
						&& mCurrClickedPosition != -1
						&& mResultListArticles.get(mCurrClickedPosition).id == subjectId) {
					mResultListArticles.get(mCurrClickedPosition).subject = subject;
					mResultListArticles.get(mCurrClickedPosition).coverImage = intent.getStringExtra(MTConsts.CODE_RESULT_THIRD);
					notifyRefresh();
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * 创建(发表)文章的BroadcastReceiver
	 */
	private class MTReceiverSubjectCreate extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MTLog.trace(TAG, "MTReceiverSubjectCreate ");
			
			switch (mCurrType) {
			case R.id.layoutHeaderArticle2:
			case R.id.layoutHeaderArticle:
				Serializable serializable = intent.getSerializableExtra(MTConsts.CODE_RESULT);
				if (serializable instanceof MTSubject) {
					MTSubject subject = (MTSubject)serializable;
					mResultListArticles.add(0, subject);
					notifyRefresh();
					
					sendRequestGetCount();
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 加入/离开社区的BroadcastReceiver
	 */
	private class MTReceiverCommunityJoin extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MTLog.trace(TAG, "MTReceiverCommunityJoin onReceive");
			
			switch (mCurrType) {
			case R.id.layoutHeaderCommunity2:
			case R.id.layoutHeaderCommunity:
				mStartPage = 0;
				mTimeStamp = 0;
				sendRequest();
				sendRequestGetCount();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 赞文章（subject）的BroadcastReceiver
	 */
	private class MTReceiverLikeCount extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (mCurrType) {
			case R.id.layoutHeaderArticle2:
			case R.id.layoutHeaderArticle:
				int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
				boolean isAdd = intent.getBooleanExtra(MTConsts.CODE_RESULT, false);
				MTLog.trace(TAG, "MTReceiverLikeCount subjectId:" + subjectId + "; isAdd:" + isAdd);
				if (subjectId != 0 && mCurrClickedPosition != -1
						&& mResultListArticles.get(mCurrClickedPosition).id == subjectId) {
					if (isAdd) {
						mResultListArticles.get(mCurrClickedPosition).likeCount++;
					} else {
						mResultListArticles.get(mCurrClickedPosition).likeCount--;
					}
					notifyRefresh();
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 评论subject数更新的BroadcastReceiver
	 */
	private class MTReceiverReplyCount extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (mCurrType) {
			case R.id.layoutHeaderArticle2:
			case R.id.layoutHeaderArticle:
				int subjectId = intent.getIntExtra(MTConsts.CODE_SUBJECT_ID, 0);
				boolean isAdd = intent.getBooleanExtra(MTConsts.CODE_RESULT, false);
				MTLog.trace(TAG, "MTReceiverReplyCount subjectId:" + subjectId + "; isAdd:" + isAdd);
				if (subjectId != 0 && mCurrClickedPosition != -1
						&& mResultListArticles.get(mCurrClickedPosition).id == subjectId) {
					if (isAdd) {
						mResultListArticles.get(mCurrClickedPosition).childCount++;
					} else {
						mResultListArticles.get(mCurrClickedPosition).childCount--;
					}
					notifyRefresh();
				}
				break;

			default:
				break;
			}
		}
	}
	
	
	/**
	 * 社区更新的Receiver
	 * 
	 */
	private class MTReceiverCommunityModify extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MTLog.trace(TAG, "MTReceiverCommunityModify");
			
			int communityId = intent.getIntExtra(MTConsts.CODE_ID_COMMUNITY, 0);
			if (mResultListUnits.size() > 0) {
				for (int i = 0; i < mResultListUnits.size(); i++) {
					if (mResultListUnits.get(i).id == communityId) {
						mResultListUnits.get(i).name = intent.getStringExtra(MTConsts.CODE_RESULT_SECOND);
						mResultListUnits.get(i).logo = intent.getStringExtra(MTConsts.CODE_RESULT);
						notifyRefresh();
					}
				}
			}
		}

	}
	
	/**
	 * 获取我的社区Handler
	 */
	private class MTUnitsGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissAndClear();

			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if (mKindsGetMy.mKindChildren.status == 1) {
					if (mKindsGetMy.mKindChildren.data.content.size() > 0) {
						mResultListUnits.addAll(mKindsGetMy.mKindChildren.data.content);
						notifyRefresh();	
					} else {
						hintNoMoreData(R.drawable.no_association,
								R.string.txt_no_association);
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

	/**
	 * 获取我的文章Hendler
	 */
	private class MTArticlesGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissAndClear();
			
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if (mSubjectsGet.mSubjects.status == 1) {
					List<MTSubject> results = mSubjectsGet.mSubjects.data.content;
				
					int size = results.size();
					if (size > 0) {
						mTimeStamp = results.get(size - 1).createDate;
						mResultListArticles.addAll(results);
						
						notifyRefresh();
					} else {
						hintNoMoreData(R.drawable.no_word, R.string.txt_no_word);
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
	
	/**
	 * 获取文章数和社区数Handler
	 */
	private class MTCountGetHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if (mCountPageMeGet.mPageMeCount.status == 1) {
					// 文章数
					int articleTotal = mCountPageMeGet.mPageMeCount.data.articleTotal;
					tvHeaderArticleCount.setText(String.valueOf(articleTotal));
					tvHeaderArticleCount2.setText(String.valueOf(articleTotal));
					// 社群数
					int communityTotal = mCountPageMeGet.mPageMeCount.data.communityTotal;
					tvHeaderCommunityCount.setText(String.valueOf(communityTotal));
					tvHeaderCommunityCount2.setText(String.valueOf(communityTotal));
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	private class MTUserInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if (mUserInfoGet.mResult != null) {
					if (mUserInfoGet.mResult.code == 1) {
						mUserInfo = mUserInfoGet.mResult.data;
						
						setViewUserData();
					} else if (mUserInfoGet.mResult.code == -1) {
						showToast(R.string.user_not_found);
					} else {
						showToast(R.string.server_busy);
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

	/**
	 * 获得点赞计数的Hendler
	 */
	private class MTLikeCountHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				setLikeMeCount(mLikeCountGet.mData);
				break;

			default:
				break;
			}
		}
	}


	/**
	 * Refetches the profile on every resume while signed in, so edits made on other screens
	 * appear. The analytics page start is paired with onPageEnd in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(TAG);
		
		if (MTConfig.getUserId() > 0) {
			sendRequestUserInfo();
		}
	}
	
	/**
	 * The null check matters because this hint can arrive before onCreateView, when initData has
	 * not yet created mUserInfoGet.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser && MTConfig.getUserId() > 0 && mUserInfoGet != null) {
			sendRequestUserInfo();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Unregisters each receiver from the same context it was registered with. The guide is removed
	 * only while it still has a parent, because a tap may already have detached it, and removing a
	 * detached view from the WindowManager would throw.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mLoginStateReceiver != null) {
			getContext().unregisterReceiver(mLoginStateReceiver);
		}
		
		if (mReceiverSubjectDelete != null) {
			getContext().unregisterReceiver(mReceiverSubjectDelete);
		}
		
		if (mReceiverSubjectModify != null) {
			getContext().unregisterReceiver(mReceiverSubjectModify);
		}

		if (mReceiverCommunityJoin != null) {
			getContext().unregisterReceiver(mReceiverCommunityJoin);
		}
		
		if (mReceiverSubjectCreate != null) {
			getContext().unregisterReceiver(mReceiverSubjectCreate);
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

		if (mViewGuide != null && mViewGuide.getParent() != null) {
			getActivity().getWindowManager().removeView(mViewGuide);
		}
	}
	
	/**
	 * 注册登录状态广播
	 */
	private void registerLoginState() {
		MTLog.trace(TAG, "registerLoginState");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_LOGIN_STATE);
		if (mLoginStateReceiver == null) {
			mLoginStateReceiver = new MTLoginStateReceiver();
		}
		getContext().registerReceiver(mLoginStateReceiver, filter);
	}
	
	/**
	 * 注册删除文章广播
	 */
	private void registerSubjectDelete() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_SUBJECT_DELETE);
		if (mReceiverSubjectDelete == null) {
			mReceiverSubjectDelete = new MTReceiverSubjectDelete();
		}
		getContext().registerReceiver(mReceiverSubjectDelete, filter);
	}
	
	/**
	 * 注册创建文章广播
	 */
	private void registerSubjectCreate() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_SUBJECT_CREATE);
		if (mReceiverSubjectCreate == null) {
			mReceiverSubjectCreate = new MTReceiverSubjectCreate();
		}
		getContext().registerReceiver(mReceiverSubjectCreate, filter);
	}
	
	/**
	 * 注册更新文章(编辑)广播
	 */
	private void registerSubjectModify() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_SUBJECT_MODIFY);
		if (mReceiverSubjectModify == null) {
			mReceiverSubjectModify = new MTReceiverSubjectModify();
		}
		getContext().registerReceiver(mReceiverSubjectModify, filter);
	}

	/**
	 * 注册加入/离开社区广播
	 */
	private void registerCommunityJoin() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_COMMUNITY_JOIN_QUIT);
		if (mReceiverCommunityJoin == null) {
			mReceiverCommunityJoin = new MTReceiverCommunityJoin();
		}
		getContext().registerReceiver(mReceiverCommunityJoin, filter);
	}
	
	/**
	 * 注册赞文章广播
	 */
	private void registerLikeCount() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_LIKE_COUNT);
		if (mReceiverLikeCount == null) {
			mReceiverLikeCount = new MTReceiverLikeCount();
		}
		getContext().registerReceiver(mReceiverLikeCount, filter);
	}
	
	/**
	 * 注册评论数更新（增加、删除）广播
	 */
	private void registerReplyCount() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_REPLY_COUNT);
		if (mReceiverReplyCount == null) {
			mReceiverReplyCount = new MTReceiverReplyCount();
		}
		getContext().registerReceiver(mReceiverReplyCount, filter);
	}
	
	/**
	 * 注册社区更新（创建/编辑）广播
	 */
	private void registerCommunityModify() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_COMMUNITY_MODIFY);
		if (mReceiverCommunityModify == null) {
			mReceiverCommunityModify = new MTReceiverCommunityModify();
		}
		getContext().registerReceiver(mReceiverCommunityModify, filter);
	}
}
