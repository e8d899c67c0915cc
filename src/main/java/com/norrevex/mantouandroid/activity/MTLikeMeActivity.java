/*
 * Shows the likes the logged-in user has received, as a paged list fetched through MTLikesGet.
 * onCreate builds the views and adapter, then either requests the first page or opens login first.
 * Each reply reaches MTHandler, which appends that page to mResultList and refreshes the list, or
 * else shows an empty, busy, offline or error hint. MTAdapter draws rows from mResultList and
 * stores user and topic ids in view tags, so the click handlers can open the liker's profile or
 * the liked post. The page counter, adapter and list view are inherited from MTBaseListActivity,
 * which empties the rows through clearResultList.
 */
package com.norrevex.mantouandroid.activity;

import android.app.Activity;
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
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTLike;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTLikesGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 赞我的页面
 */
public class MTLikeMeActivity extends MTBaseListActivity implements MTTopBarView.OnTopBarClickListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = MTLikeMeActivity.class.getSimpleName();

	/**
	 * Rows drawn by MTAdapter; each successful non-empty reply appends one page, and
	 * clearResultList empties it.
	 */
	private List<MTLike> mResultList;
	private MTHandler mHandler;
	private MTLikesGet mLikesGet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_common);
		initView();
		initData();
		// Only a logged-in user (id > 0) can load the list. Otherwise login opens with request
		// code CODE_REQUEST_LOGIN_INIT, and onActivityResult retries the load.
		if (MTConfig.getUserId() > 0) {
			sendRequest();
		} else {
			Intent intent = new Intent(this, MTWXLoginActivity.class);
			startActivityForResult(intent, MTNetConst.CODE_REQUEST_LOGIN_INIT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a login that returns RESULT_OK retries the load; a cancelled login sends no
		// request.
		if (requestCode == MTNetConst.CODE_REQUEST_LOGIN_INIT && resultCode == Activity.RESULT_OK) {
			if (MTConfig.getUserId() > 0) {
				sendRequest();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Runs after initView and before any sendRequest, because the request posts its reply to
	 * mHandler and the handler reads mLikesGet.
	 */
	private void initData() {
		mResultList = new ArrayList<MTLike>();
		mAdapter = new MTAdapter();
		mLvListView.setAdapter(mAdapter);
		mLvListView.setOnItemClickListener(this);
		mHandler = new MTHandler();

		mLikesGet = new MTLikesGet();
	}

	@Override
	protected void sendRequest() {
		super.sendRequest();
		// mStartPage is advanced before every call, so each call asks for the next page; 10 is the
		// page size.
		mStartPage++;
		mLikesGet.sendRequest(mHandler, MTLikesGet.TYPE_LIKE_ME, MTConfig.getUserId(), mStartPage, 10);
	}

	@Override
	protected void initView() {
		super.initView();
		mTopBarView.setTitle(R.string.like_me_all);
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			MTLog.trace(TAG, "点击了返回按钮");
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void clearResultList() {
		mResultList.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivItemHeadPhoto:
		case R.id.tvItemUsername:
			MTActionUtils.goPersonOtherFromHeadItem(TAG, v, this);
			break;
		case R.id.tvItemContent:
			MTActionUtils.goTopicDetailFromItem(TAG, v, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemId returns the row's subjectId, so 0 means the row has no topic to open and the
		// click is ignored.
		if (id == 0) {
			return;
		}
		MTActionUtils.goTopicDetail(this, (int) id);
	}

	private class MTHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, success or failure, before deciding what to show.
			dismissAndClear();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				// A status other than 1 counts as a server failure; an OK reply with an empty
				// content list shows the no-likes hint and appends nothing.
				if (mLikesGet.mLikes.status == 1) {
					if (mLikesGet.mLikes.data.content.size() > 0) {
						mResultList.addAll(mLikesGet.mLikes.data.content);
						notifyRefresh();
					} else {
						hintNoMoreData(R.drawable.no_good, R.string.txt_no_good);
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

	private class MTAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mResultList; clicks get the topic id from getItemId
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return mResultList.get(position).subjectId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MTLike like = mResultList.get(position);
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view, and its child views are
			// cached in a ViewHolder kept as the row's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(MTLikeMeActivity.this, R.layout.item_like_me, null);
				initItemView(convertView, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The default photo is reset first because a recycled row still shows the previous
			// user's image, and the download only runs when avatar is non-empty. The
			// headPhotoClick tags carry the userId that onClick reads for both the photo and the
			// name.
			viewHolder.ivItemHeadPhoto.setImageResource(R.drawable.default_head_photo);
			viewHolder.ivItemHeadPhoto.setTag(R.id.headPhotoClick, like.userId);
			viewHolder.tvItemUsername.setTag(R.id.headPhotoClick, like.userId);
			// 头像
			if (!TextUtils.isEmpty(like.avatar)) {
				viewHolder.ivItemHeadPhoto.setTag(like.avatar);
				MTNetImageLoader.getInstance().imageDownload(like.avatar, viewHolder.ivItemHeadPhoto,
						MTConsts.DIR_CACHE_IMAGE);
			}
			// 用户名称
			viewHolder.tvItemUsername.setText(like.nickname);
			// 时间
			viewHolder.tvItemDateTime.setText(MTCommonUtils.getMeaningfulTime(like.createDate));
			viewHolder.tvItemContent.setOnClickListener(MTLikeMeActivity.this);
			// The content tag holds the id that onClick opens: subjectId, or objectId when
			// subjectId is 0, e.g. subjectId 0 and objectId 42 give tag 42.
			if (like.subjectId == 0) {
				viewHolder.tvItemContent.setTag(like.objectId);
			} else {
				viewHolder.tvItemContent.setTag(like.subjectId);
			}
			// 内容
			switch (like.objectType) {
			// objectType 1 labels the row as your article and shows the subject; type 2 labels it
			// as your review and shows the reply with HTML stripped.
			case 1:
				viewHolder.tvItemYourWhat.setText(R.string.your_article);
				viewHolder.tvItemContent.setText(like.subject);
				break;
			case 2:
				viewHolder.tvItemYourWhat.setText(R.string.your_review);
				viewHolder.tvItemContent.setText(MTCommonUtils.clearHtml(like.reply, false));
				break;
			}

			return convertView;
		}
	}

	/**
	 * Listeners are attached once, when the row is inflated, because the activity handles clicks
	 * for every row; per-row data reaches onClick through the tags set in getView.
	 */
	private void initItemView(View convertView, ViewHolder viewHolder) {
		viewHolder.ivItemHeadPhoto = (ImageView) convertView.findViewById(R.id.ivItemHeadPhoto);
		viewHolder.ivItemHeadPhoto.setOnClickListener(this);
		viewHolder.tvItemUsername = (TextView) convertView.findViewById(R.id.tvItemUsername);
		viewHolder.tvItemUsername.setOnClickListener(this);
		viewHolder.tvItemDateTime = (TextView) convertView.findViewById(R.id.tvItemDateTime);
		viewHolder.tvItemContent = (TextView) convertView.findViewById(R.id.tvItemContent);
		viewHolder.tvItemYourWhat = (TextView) convertView.findViewById(R.id.tvItemYourWhat);

	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView ivItemHeadPhoto;// 用户头像
		TextView tvItemUsername;// 帖子中用户的昵称
		TextView tvItemDateTime; // 帖子时间
		TextView tvItemContent;// 帖子内容
		TextView tvItemYourWhat;// 你的文章/你的评论
	}

}
