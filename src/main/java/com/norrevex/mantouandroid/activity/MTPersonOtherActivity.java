/*
 * Shows a given user's profile card or, when started with the draft type, that user's drafts, as a
 * paged list that can have header views above it. The intent supplies the user ID and the mode.
 * onCreate picks the layout, builds the views, creates the request objects and sends every
 * request. Tab clicks in the second header store the clicked view id in mCurrType, clear the lists
 * and restart paging, and sendRequest reads that id to choose both the adapter and the request.
 * Each response handler appends its page to the shared result list, and item clicks map a row back
 * into that list through getItemId.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTChildKind;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTCountPageMeGet;
import com.norrevex.mantouandroid.net.MTKindsGetMy;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.net.MTSubjectsGet;
import com.norrevex.mantouandroid.net.MTUserInfoGet;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for list rows, for header tab and avatar clicks, and for the top bar.
 */
public class MTPersonOtherActivity extends MTBaseListActivity implements AdapterView.OnItemClickListener, View.OnClickListener, MTTopBarView.OnTopBarClickListener {
	private final String TAG = MTPersonOtherActivity.class.getSimpleName();

	private TextView tvKindArticle;// 专栏,我写的
	private View tvKindCommunity;// 社群,我创建的,我加入的
	private TextView tvPosition;// 职务
	private TextView tvHeaderUserName;// 用户昵称
	private ImageView ivHeaderHeadImg;// 用户头像
	private ImageView ivHeaderMore;
	private ImageView ivBack;
	private ImageView ivHeaderSetting;

	private TextView tvHeaderArticleCount;
	private TextView tvHeaderCommunityCount;
	private LinearLayout layoutHeaderArticle;// 专栏布局
	private LinearLayout layoutHeaderCommunity;// 社群布局
	private View lineHeaderArticle;// Tap划线
	private View lineHeaderCommunity;

	private List<MTSubject> mResultListArticles;// 专栏知识资源
	private List<MTChildKind> mResultListUnits;
	/**
	 * Stays -1 until a row is clicked; after that it holds the adapter row id, so it indexes the
	 * result lists directly and not ListView rows, which include the headers.
	 */
	private int mCurrClickedPosition;// 当前列表项点击位置
	/**
	 * Holds the view id of the last clicked header tab. Until a tab is clicked it matches no case
	 * label, so sendRequest and onItemClick take their default article branch.
	 */
	private int mCurrType;// 当前选中的标签
	private long mTimeStamp;

	private MTCountPageMeGet mCountPageMeGet;// 获取各种数字
	private MTSubjectsGet mSubjectsGet;
	private MTKindsGetMy mKindsGetMy;
	private Handler mUnitsHandler;
	private MTArticlesGetHandler mSubjectsHandler;
	private MTUserInfoGet mUserInfoGet;// 用户信息

	/**
	 * Falls back to 0 when the extra is missing. sendRequestAll then skips the count and user info
	 * requests, though the list request still sends the ID.
	 */
	private int mUserId;// 需要获取用户数据的用户ID,,
	private int mBigType;

	public static final String CODE_USER_ID = "USER_ID";
	public static final String CODE_BIG_TYPE = "CODE_TYPE";
	/**
	 * When CODE_BIG_TYPE equals this value, the screen runs in draft mode: draft layout, no header
	 * views, the draft request, and rows that open the editor instead of the detail page.
	 */
	public static final int TYPE_DRAFT = 2;

	private String mHeadPhotoUrl;// 头像图片
	private String mNickName; // 昵称
	private String mPosition;// 职称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout choice reads mBigType, so getIntentData must already have run at this point
		// for a draft screen to get the draft layout.
		if (mBigType == TYPE_DRAFT) { // 草稿
			setContentView(R.layout.activity_my_draft);
		} else {// 名片
			setContentView(R.layout.activity_person_other);
		}
		initView();
		initData();

		// Has to come after initData, because the requests use the lists, request objects and
		// handlers created there.
		sendRequestAll(); // 发送所有请求
	}

	@Override
	protected void getIntentData() {
		mUserId = getIntent().getIntExtra(CODE_USER_ID, 0);
		mBigType = getIntent().getIntExtra(CODE_BIG_TYPE, 0);
	}

	protected void initData() {
		mResultListArticles = new ArrayList<MTSubject>();
		mResultListUnits = new ArrayList<MTChildKind>();
		mKindsGetMy = new MTKindsGetMy();
		mUnitsHandler = new MTUnitsGetHandler();
		mSubjectsGet = new MTSubjectsGet();
		mSubjectsHandler = new MTArticlesGetHandler();
		mCountPageMeGet = new MTCountPageMeGet();
		mCurrClickedPosition = -1;
	}

	@Override
	public void onRefresh() {
		// sendRequest increments the page before it sends, so resetting to 0 here makes a refresh
		// reload page 1.
		mStartPage = 0;
		mTimeStamp = -1;
		sendRequestAll(); // 发送所有请求
	}

	/**
	 * 发送所有请求
	 */
	private void sendRequestAll() {
		// 发送当前选中数据请求
		sendRequest();
		// 个人数据标签
		if (mUserId != 0 && mBigType != TYPE_DRAFT) { // 非草稿
			// Counts and user info feed only the card headers, so they are fetched only outside
			// draft mode and only for a nonzero user ID.
			mCountPageMeGet.sendRequest(new MTCountGetHandler(), mUserId);
			sendRequestUserInfo();// 获取用户信息
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses id rather than position. With two header views, tapping the first data row gives
		// position 2, but the header-wrapping adapter returns this adapter's getItemId for that
		// row, which is 0.
		mCurrClickedPosition = (int) id;
		switch (mCurrType) {
		case R.id.layoutHeaderCommunity:
			MTActionUtils.goCommunityDetail(this, mResultListUnits.get(mCurrClickedPosition).id);
			break;
		default:
			if (mBigType == TYPE_DRAFT) {// 草稿可编辑修改
				MTActionUtils.goEditTopic(this, mResultListArticles.get(mCurrClickedPosition).id);
			} else {
				MTActionUtils.goTopicDetail(this, mResultListArticles.get(mCurrClickedPosition).id);
			}
			break;
		}
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MTLog.trace(TAG, "onActivityResult  requestCode:" + requestCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MTNetConst.CODE_REQUEST_TOPIC_EDIT:// 编辑
				String title = data.getStringExtra(MTConsts.CODE_RESULT); // 话题名字
				if (!TextUtils.isEmpty(title)) {
					// mCurrClickedPosition still points at the row that was opened for editing, so
					// the returned title replaces that row's subject in place, and the list is
					// then redrawn.
					mResultListArticles.get(mCurrClickedPosition).subject = title;
					notifyRefresh();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mLvListView.setOnItemClickListener(this);

		if (mBigType == TYPE_DRAFT) { // 草稿
			if (mTopBarView != null) {
				mTopBarView.setTitle(R.string.my_draft);
			}
		} else {
			View headerView = View.inflate(this, R.layout.header_my, null);
			// Both headers are added before sendRequest sets an adapter. Passing false as the
			// selectable flag keeps header taps from reaching onItemClick.
			mLvListView.addHeaderView(headerView, null, false);
			initHeaderView(headerView);
			View headerView2 = View.inflate(this, R.layout.part_frament_me_header, null);
			mLvListView.addHeaderView(headerView2, null, false);
			initHeaderView2(headerView2);

			if (mTopBarView != null) {
				mTopBarView.setTitle(R.string.personal_card);
			}
		}

		if (mTopBarView != null) {
			mTopBarView.setTopBarClickListener(this);
			mTopBarView.showBackBtn();
		}
	}

	private void initHeaderView(View view) {
		ivHeaderHeadImg = (ImageView) view.findViewById(R.id.ivHeaderHeadImg);
		ivHeaderHeadImg.setOnClickListener(this);

		ivHeaderMore = (ImageView) view.findViewById(R.id.ivHeaderMore);
		// The more and setting buttons are hidden on this card, and neither gets a click listener
		// here.
		ivHeaderMore.setVisibility(View.GONE);

		ivHeaderSetting = (ImageView) view.findViewById(R.id.ivHeaderSetting);
		ivHeaderSetting.setVisibility(View.GONE);

		tvHeaderUserName = (TextView) view.findViewById(R.id.tvHeaderUserName);

		tvPosition = (TextView) view.findViewById(R.id.tvPosition);
	}

	private void initHeaderView2(View view) {
		tvHeaderArticleCount = (TextView) view.findViewById(R.id.tvHeaderArticleCount);
		tvHeaderCommunityCount = (TextView) view.findViewById(R.id.tvHeaderCommunityCount);

		layoutHeaderArticle = (LinearLayout) view.findViewById(R.id.layoutHeaderArticle);
		layoutHeaderArticle.setOnClickListener(this);

		layoutHeaderCommunity = (LinearLayout) view.findViewById(R.id.layoutHeaderCommunity);
		layoutHeaderCommunity.setOnClickListener(this);

		lineHeaderArticle = view.findViewById(R.id.lineHeaderArticle);
		lineHeaderCommunity = view.findViewById(R.id.lineHeaderCommunity);

		tvKindCommunity = view.findViewById(R.id.tvKindCommunity);
		tvKindArticle = (TextView) view.findViewById(R.id.tvKindArticle);
	}

	@Override
	protected void sendRequest() {
		// Pre-increments the page: after a reset to 0 the first call requests page 1, and each
		// following call moves to the next page.
		mStartPage++;
		switch (mCurrType) {

		case R.id.layoutHeaderCommunity:
			mIsTimeStamp = false;
			super.sendRequest();
			// The adapter is replaced only when the current one is of the other type. Later pages
			// of the same tab therefore keep the adapter and its accumulated rows.
			if (mAdapter == null || !(mAdapter instanceof MTMyUnitsAdapter)) {
				mAdapter = new MTMyUnitsAdapter();
				mLvListView.setAdapter(mAdapter);
			}
			// Requests joined communities for the user, 10 per page.
			mKindsGetMy.sendRequest(mUnitsHandler, MTKindsGetMy.TYPE_JOIN, mUserId, 0, mStartPage, 10);
			break;

		default:
			mIsTimeStamp = false;
			super.sendRequest();
			if (mAdapter == null || !(mAdapter instanceof MTMyArticlesAdapter)) {
				mAdapter = new MTMyArticlesAdapter();
				mLvListView.setAdapter(mAdapter);
			}
			// Draft mode asks for draft subjects and card mode asks for all subjects. Both use the
			// same handler and the same article list.
			if (mBigType == TYPE_DRAFT) {
				// 我的草稿
				mSubjectsGet.sendRequest(mSubjectsHandler, MTSubjectsGet.TYPE_MY_DRAFT, mUserId, mStartPage, 10);
			} else {
				mSubjectsGet.sendRequest(mSubjectsHandler, MTSubjectsGet.TYPE_MY_ALL, mUserId, mStartPage, 10);
			}

			break;
		}
	}

	@Override
	protected void clearResultList() {
		// Checks for null because the lists exist only after initData has run.
		if (mResultListArticles != null) {
			mResultListArticles.clear();
		}
		if (mResultListUnits != null) {
			mResultListUnits.clear();
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.btn_topbar_back:// 返回
			finish();
			break;
		case R.id.ivHeaderHeadImg:// 头像
			MTLog.trace(TAG, "点击了头像按钮");
			break;
		case R.id.ivHeaderSetting:// 设置按钮
			Intent intent = new Intent(this, MTSettingActivity.class);
			startActivityForResult(intent, MTNetConst.CODE_REQUEST_QUIT_LOGIN);
			break;

		case R.id.layoutHeaderArticle: // 专栏布局
			// mCurrType must be set before the switch method runs, because that method calls
			// sendRequest, which branches on mCurrType.
			mCurrType = vId;
			switchTabArticle();
			break;
		case R.id.layoutHeaderCommunity: // 社群布局
			mCurrType = vId;
			switchTabUnits();
			break;

		default:
			break;
		}

	}

	/**
	 * 切换专栏列表
	 */
	private void switchTabArticle() {
		clearList();
		// The selected tab is disabled and the other tab enabled. A disabled view does not fire
		// its click listener, so tapping the active tab again does not reload it.
		tvKindArticle.setEnabled(false);
		tvHeaderArticleCount.setEnabled(false);

		tvKindCommunity.setEnabled(true);
		tvHeaderCommunityCount.setEnabled(true);

		layoutHeaderArticle.setEnabled(false);
		lineHeaderArticle.setVisibility(View.VISIBLE);

		layoutHeaderCommunity.setEnabled(true);
		lineHeaderCommunity.setVisibility(View.INVISIBLE);
		// Resets paging so the new tab starts again from page 1.
		mStartPage = 0;
		sendRequest();
	}

	/**
	 * 切换社群
	 */
	private void switchTabUnits() {
		clearList();
		tvKindArticle.setEnabled(true);
		tvHeaderArticleCount.setEnabled(true);

		tvKindCommunity.setEnabled(false);
		tvHeaderCommunityCount.setEnabled(false);

		layoutHeaderArticle.setEnabled(true);
		lineHeaderArticle.setVisibility(View.INVISIBLE);

		layoutHeaderCommunity.setEnabled(false);
		lineHeaderCommunity.setVisibility(View.VISIBLE);
		mStartPage = 0;
		sendRequest();
	}

	/**
	 * 清空列表
	 */
	private void clearList() {
		clearResultList();
		if (mAdapter != null) {
			// Tells the adapter right away, so the emptied list shows no stale rows before the
			// response arrives.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setViewUserData() {
		tvHeaderUserName.setText(mNickName);
		if (!TextUtils.isEmpty(mHeadPhotoUrl)) {
			ivHeaderHeadImg.setTag(mHeadPhotoUrl);
			MTNetImageLoader.getInstance().imageDownload(mHeadPhotoUrl, ivHeaderHeadImg, MTConsts.DIR_CACHE_IMAGE);
		}
		// mPosition is built as company, a space, then job title, so trimming removes a lone
		// separator. For example, empty company and job title give " ", which trims to "" and
		// hides the view.
		String position = mPosition.trim();// 公司职位
		if (!TextUtils.isEmpty(position)) {
			tvPosition.setVisibility(View.VISIBLE);
			tvPosition.setText(position);
		} else {
			tvPosition.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取用户信息
	 */
	private void sendRequestUserInfo() {
		if (mUserInfoGet == null) {
			mUserInfoGet = new MTUserInfoGet();
		}
		mUserInfoGet.sendRequest(new MTUserInfoHandler(), mUserId);
	}

	/**
	 * 初始化列表项
	 */
	private void initItemView(View convertView, ViewHolder holder) {
		holder.ivItemPhoto = (ImageView) convertView.findViewById(R.id.ivItemPhoto);
		holder.ivItemPublicPrivate = (ImageView) convertView.findViewById(R.id.ivItemPublicPrivate);
		holder.tvItemDateTime = (TextView) convertView.findViewById(R.id.tvItemDateTime);
		holder.tvItemTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
		holder.tvItemCountShow = (TextView) convertView.findViewById(R.id.tvItemCountShow);

	}

	class ViewHolder {
		ImageView ivItemPhoto;
		ImageView ivItemPublicPrivate;
		TextView tvItemDateTime;
		TextView tvItemTitle;
		TextView tvItemCountShow;
	}

	/**
	 * 初始化社群
	 */
	private void initItemView(View convertView, ViewHolderUnits holder) {
		holder.ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
		holder.tvItemTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
		holder.tvItemLabel1 = (TextView) convertView.findViewById(R.id.tvItemLabel1);
	}

	class ViewHolderUnits {
		ImageView ivItemImage;
		TextView tvItemTitle;
		TextView tvItemLabel1;
	}

	/**
	 * 获取用户信息 handler
	 */
	private class MTUserInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: // 成功
				// Only the success message is handled. On code 1 the header is filled, on -1 a
				// user-not-found toast appears, any other code shows server busy, and other
				// message types change nothing.
				if (mUserInfoGet.mResult != null) {
					if (mUserInfoGet.mResult.code == 1) { // 成功
						mHeadPhotoUrl = mUserInfoGet.mResult.data.avatar;
						mNickName = mUserInfoGet.mResult.data.nickname;
						mPosition = mUserInfoGet.mResult.data.company + " " + mUserInfoGet.mResult.data.getJobtitle();
						setViewUserData();
					} else if (mUserInfoGet.mResult.code == -1) {
						showToast(R.string.user_not_found);// 抱歉,未找到该用户
					} else {
						showToast(R.string.server_busy);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 用户各个数量获取
	 */
	private class MTCountGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {// 获取成功
				// The counts are written only when status is 1. Otherwise the header keeps
				// whatever it showed before.
				if (mCountPageMeGet.mPageMeCount.status == 1) {
					int articleTotal = mCountPageMeGet.mPageMeCount.data.articleTotal;// 专栏数量
					tvHeaderArticleCount.setText(String.valueOf(articleTotal));

					int communityTotal = mCountPageMeGet.mPageMeCount.data.communityTotal;// 社群数量
					tvHeaderCommunityCount.setText(String.valueOf(communityTotal));
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 获取知识资源处理类
	 */
	private class MTArticlesGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// dismissAndClear runs for every message type, before the outcome is checked.
			dismissAndClear();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {// 获取成功
				if (mSubjectsGet.mSubjects.status == 1) { // 成功
					List<MTSubject> results = mSubjectsGet.mSubjects.data.content;
					int size = results.size();
					if (size > 0) {
						// Records the createDate of the last item in this page. Pages are
						// appended, so the list grows across requests until clearList or a refresh
						// empties it.
						mTimeStamp = results.get(size - 1).createDate;// 记录时间戳
						mResultListArticles.addAll(results);
						notifyRefresh();
					} else {
						// An empty page shows the no-content hint, whether it is the first page or
						// a later one.
						hintNoMoreData(R.drawable.no_word, R.string.txt_no_word);
					}
				} else {
					hintServerBusy();
				}

				break;
			}
			case MTNetConst.MSG_NET_NO_OPEN: // 无网络
			{
				hintNetNoOpen();
			}
				break;

			default: // 失败
			{
				hintNetConnError();
			}
				break;

			}

		}
	}

	/**
	 * 获取社群列表
	 */
	private class MTUnitsGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// As with articles, dismissAndClear runs first for every message, and a successful
			// page is appended to mResultListUnits.
			dismissAndClear();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {// 获取成功
				if (mKindsGetMy.mKindChildren.status == 1) { // 成功
					if (mKindsGetMy.mKindChildren.data.content.size() > 0) {
						mResultListUnits.addAll(mKindsGetMy.mKindChildren.data.content);
						notifyRefresh();
					} else {
						hintNoMoreData(R.drawable.no_association, R.string.txt_no_association);
					}
				} else {
					hintServerBusy();
				}

				break;
			}
			case MTNetConst.MSG_NET_NO_OPEN: // 无网络
			{
				hintNetNoOpen();
			}
				break;
			default: {
				hintNetConnError();
			}
				break;
			}

		}

	}

	/**
	 * 列表适配器--我的专栏
	 */
	private class MTMyArticlesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultListArticles.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is returned. Row data is read straight from mResultListArticles by
			// index.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Returns the position, which onItemClick then uses as the index into
			// mResultListArticles.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MTSubject subject = mResultListArticles.get(position);
			ViewHolder holder;
			// Inflates a row and its holder only when there is no recycled view. Otherwise it
			// reuses the holder stored in the recycled view's tag.
			if (convertView == null) { // 加载或刷新
				holder = new ViewHolder();
				convertView = View.inflate(MTPersonOtherActivity.this, R.layout.item_my_article, null);
				initItemView(convertView, holder);
				convertView.setTag(holder);
			} else { // 缓存
				holder = (ViewHolder) convertView.getTag();
			}
			// 显示title头图
			if (!TextUtils.isEmpty(subject.coverImage)) {
				holder.ivItemPhoto.setVisibility(View.VISIBLE);
				// Sets the placeholder before the download starts, so a recycled row does not keep
				// the previous subject's cover.
				holder.ivItemPhoto.setImageResource(R.drawable.default_photo);
				holder.ivItemPhoto.setTag(subject.coverImage);
				MTNetImageLoader.getInstance().imageDownload(subject.coverImage, holder.ivItemPhoto, MTConsts.DIR_CACHE_IMAGE);
			} else {
				holder.ivItemPhoto.setVisibility(View.GONE);
			}
			// 显示阅读、点赞、评论数
			holder.tvItemCountShow.setText(getString(R.string.read) + " " + subject.viewCount + "   " + getString(R.string.like) + " " + subject.likeCount + "   "
					+ getString(R.string.review) + " " + subject.childCount);

			holder.tvItemTitle.setText(subject.subject); // 文章标题
			holder.tvItemDateTime.setText(MTCommonUtils.ConvertLongDateToString(subject.createDate, MTConsts.DATE_FORMAT_YMDHM));
			// An open value of 0 hides the indicator icon, and any other value shows it.
			if (subject.open == 0) {
				holder.ivItemPublicPrivate.setVisibility(View.GONE);
			} else {
				holder.ivItemPublicPrivate.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * 列表适配器--我的社群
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
			// Returns the position, which onItemClick then uses as the index into
			// mResultListUnits.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MTChildKind kind = mResultListUnits.get(position);
			ViewHolderUnits holder;
			if (convertView == null) { // 加载或刷新
				holder = new ViewHolderUnits();
				convertView = View.inflate(MTPersonOtherActivity.this, R.layout.item_community, null);
				initItemView(convertView, holder);
				convertView.setTag(holder);
			} else { // 缓存
				holder = (ViewHolderUnits) convertView.getTag();
			}
			// The placeholder is reset on every bind, but this image is never set to GONE, so a
			// row without a logo keeps showing the placeholder.
			holder.ivItemImage.setImageResource(R.drawable.default_photo);
			if (!TextUtils.isEmpty(kind.logo)) { // 图片
				holder.ivItemImage.setVisibility(View.VISIBLE);
				holder.ivItemImage.setTag(kind.logo);
				MTNetImageLoader.getInstance().imageDownload(kind.logo, holder.ivItemImage, MTConsts.DIR_CACHE_IMAGE);
			}
			holder.tvItemTitle.setText(String.valueOf(kind.name)); // 名称
			holder.tvItemLabel1.setText(String.valueOf(kind.introduction)); // 简介
			return convertView;
		}

	}

}
