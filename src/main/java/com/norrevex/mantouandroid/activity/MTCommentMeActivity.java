/*
 * Lists the comments addressed to the logged-in user and lets them reply to one. onResume fetches
 * a page when a user id is set, or opens login first; MTHandler appends each page to mResultList
 * and moves mTimeStamp to the last row's time, so the next request continues from there. A row's
 * reply button or the first option-menu choice stores the row in mCurrCommentAtMe, and the send
 * button posts a reply whose parent depends on that row's level. onActivityResult removes the row
 * at mCurrClickedPosition, set in onItemClick, when a result comes back OK for the topic-detail
 * request code.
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
import com.norrevex.mantouandroid.bean.MTComment;
import com.norrevex.mantouandroid.bean.MTCommentsAtMe;
import com.norrevex.mantouandroid.bean.MTCommentsAtMe.MTCommentAtMe;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTCommentCreate;
import com.norrevex.mantouandroid.net.MTCommentsGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.ArrayList;
import java.util.List;

public class MTCommentMeActivity extends MTBaseListReplyActivity implements
		MTTopBarView.OnTopBarClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Used as the log tag and passed to the MTActionUtils navigation helpers.
	 */
	private final String TAG = MTCommentMeActivity.class.getSimpleName();
	/**
	 * Backing list for MTAdapter; MTHandler appends pages to it and clearResultList empties it.
	 */
	private List<MTCommentAtMe> mResultList;
	/**
	 * Row the next reply goes to; stays null until a row's reply button or menu option 0 sets it,
	 * and send refuses to post while it is null.
	 */
	private MTCommentAtMe mCurrCommentAtMe;
	/**
	 * One request object reused for every page; MTHandler reads its mtCommentsAtMe field after
	 * each response.
	 */
	private MTCommentsGet mCommentsGet;
	private MTHandler mHandler;
	/**
	 * Row index from onItemClick, equal to the position because MTAdapter.getItemId returns the
	 * position; -1 until a row is clicked.
	 */
	private int mCurrClickedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with topic detail; initView hides its bottom button bar.
		setContentView(R.layout.activity_topic_detail);

		// Views come first because initData attaches the adapter and item listener to the list
		// view.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A user id above 0 counts as logged in.
		if (MTConfig.getUserId() > 0) {
			sendRequest();
		} else if (!isFinishing()) {
			// not logged in yet: ask for login first
			Intent intent = new Intent(this, MTWXLoginActivity.class);
			// The request code must match the case in onActivityResult that fetches the list
			// after login.
			startActivityForResult(intent, MTNetConst.CODE_REQUEST_LOGIN_INIT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MTNetConst.CODE_REQUEST_LOGIN_INIT:
				if (MTConfig.getUserId() > 0) {
					sendRequest();
				}
				break;
			// Drops the row last picked in onItemClick and redraws the list.
			case MTNetConst.CODE_REQUEST_TOPIC_DETAIL:
				mResultList.remove(mCurrClickedPosition);
				notifyRefresh();
				break;

			default:
				break;
			}
		} else if (requestCode == MTNetConst.CODE_REQUEST_LOGIN_INIT) {
			// Login was cancelled: the list needs a user, so the screen closes instead of asking
			// again on resume.
			finish();
		}
	}

	private void initData() {
		mResultList = new ArrayList<MTCommentsAtMe.MTCommentAtMe>();
		mAdapter = new MTAdapter();
		mLvListView.setAdapter(mAdapter);
		mLvListView.setOnItemClickListener(this);

		mHandler = new MTHandler();
		mCommentsGet = new MTCommentsGet();
		// -1 marks that no row has been clicked yet.
		mCurrClickedPosition = -1;
	}

	@Override
	protected void sendRequest() {
		super.sendRequest();

		// Pages are keyed by mTimeStamp, and each request asks for 10 TYPE_CALL_ME items for the
		// current user.
		mIsTimeStamp = true;
		mCommentsGet.sendRequestStamp(mHandler, MTCommentsGet.TYPE_CALL_ME,
				MTConfig.getUserId(), mTimeStamp, 10);
	}

	@Override
	protected void initView() {
		super.initView();

		mTopBarView.setTitle(R.string.review);
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);

		findViewById(R.id.layoutBtnsBottom).setVisibility(View.GONE);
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
		case R.id.btnSendBottom:

			MTLog.trace(TAG, "点击了发送按钮");
			// Text that is empty after trimming shows the no_data toast and sends nothing.
			String sendContent = mEtReplyBottom.getText().toString().trim();
			if (TextUtils.isEmpty(sendContent)) {
				showToast(R.string.no_data);
			} else if (mCurrCommentAtMe == null) {
				showToast(R.string.unknown_error);
			} else {
				// The parent comes from the row's reply at level 2 and from its comment at level
				// 3; e.g. a level-3 row whose comment has id 57 and userId 9 gives parentId 57 and
				// parentUserId 9. Any other level leaves both at 0, and the check below refuses to
				// send.
				int commentLevel = mCurrCommentAtMe.level;
				int parentId = 0;
				int parentUserId = 0;
				switch (commentLevel) {
				case 2:
					parentId = mCurrCommentAtMe.reply.id;
					parentUserId = mCurrCommentAtMe.reply.userId;
					break;
				case 3:
					parentId = mCurrCommentAtMe.comment.id;
					parentUserId = mCurrCommentAtMe.comment.userId;
					break;
				default:
					break;
				}
				if (parentId == 0 || parentUserId == 0) {
					showToast(R.string.unknown_error);
				} else {
					// Send stays disabled, with a progress dialog, until MTCommentCreateHandler
					// re-enables it, so one tap posts once.
					v.setEnabled(false);
					showProgressDialog(0);
					// A new request object per send, handed to its own handler so the handler
					// reads this request's status and message.
					MTCommentCreate commentCreate = new MTCommentCreate();
					MTComment comment = new MTComment(mCurrCommentAtMe.subject.communityId,
							mCurrCommentAtMe.subject.id, MTConfig.getUserId(), sendContent,
							commentLevel, parentId, parentUserId);
					commentCreate.sendRequest(
							new MTCommentCreateHandler(commentCreate), comment);
				}
			}
			break;
		case R.id.tvItemReply:
			// getView sets this tag only for rows that have a subject; a blank row's button has no
			// such tag and shows an error toast.
			if (v.getTag() instanceof MTCommentAtMe) {
				mCurrCommentAtMe = (MTCommentAtMe) v.getTag();
				showReplyPart();
			} else {
				showToast(R.string.unknown_error);
			}
			break;
		case R.id.layoutItemOrigin:
			MTActionUtils.goTopicDetailFromItem(TAG, v, this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MTLog.trace(TAG, "position:" + position + "; id:" + id);
		// id equals the list position because getItemId returns the position.
		mCurrClickedPosition = (int) id;
		// The three options map in order to cases 0, 1 and 2 of onOptionMenuClick, which receives
		// the row index as id.
		showOptionMenu(mCurrClickedPosition, "选项", 0, new String[] { "回复", "查看完整评论",
				"查看原帖" });
	}

	@Override
	protected void onOptionMenuClick(int id, int position, int requestCode) {
		// An id outside the list only gets logged, so a stale index cannot throw.
		if (id < mResultList.size() && id >= 0) {
			MTCommentAtMe commentAtMe = mResultList.get(id);
			switch (position) {
			case 0:
				mCurrCommentAtMe = commentAtMe;
				showReplyPart();
				break;
			case 1:
				// Option 1 opens the reply by its id; option 2 opens the original post by subject
				// id and waits for a result.
				MTActionUtils.goTopicDetailOnlyReview(this, commentAtMe.reply.id);
				break;
			case 2:
				MTActionUtils.goTopicDetailForResult(this, commentAtMe.subject.id);
				break;

			default:
				break;
			}
		} else {
			MTLog.error(TAG, "mResultList.size():" + mResultList.size() + "; position:" + position
					+ "; id:" + id + "; requestCode:" + requestCode);
		}
	}

	/**
	 * Reads mResultList directly; item ids are positions, which onItemClick and onOptionMenuClick
	 * use as list indexes.
	 */
	private class MTAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return mResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MTCommentAtMe commentAtMe = mResultList.get(position);

			ViewHolder holder;
			// Only rows with a subject reuse a recycled view, so a blank row never shows an
			// earlier row's data.
			if (convertView == null || commentAtMe.subject == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MTCommentMeActivity.this, R.layout.item_reiview_me,
						null);
				initItemView(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A row whose subject is null is returned blank, on the fresh view made above.
			if (commentAtMe.subject != null) {
				// The origin picture prefers the cover image, falls back to the subject avatar,
				// and hides the view when both are empty.
				if (!TextUtils.isEmpty(commentAtMe.subject.coverImage)) {
					holder.ivItemOriginPhoto.setVisibility(View.VISIBLE);
					holder.ivItemOriginPhoto.setImageResource(R.drawable.default_photo);
					holder.ivItemOriginPhoto.setTag(commentAtMe.subject.coverImage);
					MTNetImageLoader.getInstance().imageDownload(
							commentAtMe.subject.coverImage, holder.ivItemOriginPhoto,
							MTConsts.DIR_CACHE_IMAGE);
				} else if (!TextUtils.isEmpty(commentAtMe.subject.avatar)) {
					holder.ivItemOriginPhoto.setVisibility(View.VISIBLE);
					holder.ivItemOriginPhoto.setImageResource(R.drawable.default_head_photo);
					holder.ivItemOriginPhoto.setTag(commentAtMe.subject.avatar);
					MTNetImageLoader.getInstance().imageDownload(commentAtMe.subject.avatar,
							holder.ivItemOriginPhoto, MTConsts.DIR_CACHE_IMAGE);
				} else {
					holder.ivItemOriginPhoto.setVisibility(View.GONE);
				}
				holder.tvItemOriginCotent.setText(MTCommonUtils.clearHtml(
						commentAtMe.subject.subject, false));

				String headPhotoUrl = null;
				// The reply text is stripped of HTML; if the raw text contains "<img", the photo
				// label is appended to the stripped text.
				String commentContent = commentAtMe.reply == null ? null
						: MTCommonUtils.clearHtml(commentAtMe.reply.commentContent, false);
				if (commentAtMe.reply != null && commentAtMe.reply.commentContent.contains("<img")) {
					commentContent += getString(R.string.photo);
				}
				// Level 2 hides the middle line and shows the reply with its author; level 3 shows
				// the reply in the middle line and the comment with its author below it. Other
				// levels leave these views as they were.
				switch (commentAtMe.level) {
				case 2:
					holder.tvItemMiddleContent.setVisibility(View.GONE);
					if (commentAtMe.reply != null) {
						holder.tvItemLastContent.setText(commentContent);
						headPhotoUrl = commentAtMe.reply.avatar;
						// The user id goes under the R.id.headPhotoClick key, separate from the
						// URL tag set below, for the profile click in onClick.
						holder.ivItemHeadPhoto.setTag(R.id.headPhotoClick,
								commentAtMe.reply.userId);
						holder.tvItemUsername.setTag(R.id.headPhotoClick, commentAtMe.reply.userId);
						holder.tvItemUsername.setText(commentAtMe.reply.nickname);
						holder.tvItemDateTime.setText(MTCommonUtils
								.getMeaningfulTime(commentAtMe.reply.createDate));
					}

					break;
				case 3:
					holder.tvItemMiddleContent.setVisibility(View.VISIBLE);
					if (commentAtMe.reply != null && commentAtMe.comment != null) {
						holder.tvItemMiddleContent.setText(commentContent);
						headPhotoUrl = commentAtMe.comment.avatar;
						holder.ivItemHeadPhoto.setTag(R.id.headPhotoClick,
								commentAtMe.comment.userId);
						holder.tvItemUsername.setTag(R.id.headPhotoClick, commentAtMe.comment.userId);
						holder.tvItemUsername.setText(commentAtMe.comment.nickname);
						holder.tvItemDateTime.setText(MTCommonUtils
								.getMeaningfulTime(commentAtMe.comment.createDate));
						holder.tvItemLastContent.setText(commentAtMe.comment.commentContent);
					}
					break;

				default:
					break;
				}

				// Subject id for the layoutItemOrigin click in onClick.
				holder.layoutItemOrigin.setTag(commentAtMe.subject.id);

				// The placeholder is reset on every bind so a recycled view does not keep the last
				// row's photo while loading or when no URL is set.
				holder.ivItemHeadPhoto.setImageResource(R.drawable.default_head_photo);
				if (!TextUtils.isEmpty(headPhotoUrl)) {
					holder.ivItemHeadPhoto.setTag(headPhotoUrl);
					MTNetImageLoader.getInstance().imageDownload(headPhotoUrl,
							holder.ivItemHeadPhoto, MTConsts.DIR_CACHE_IMAGE);
				}

				// The reply button carries the whole row so onClick can set mCurrCommentAtMe.
				holder.tvItemReply.setTag(commentAtMe);
			}

			return convertView;
		}
	}

	/**
	 * Finds the row views and makes the activity the click listener for the head photo, username,
	 * reply button and origin block.
	 */
	private void initItemView(View convertView, ViewHolder holder) {
		holder.ivItemHeadPhoto = (ImageView) convertView.findViewById(R.id.ivItemHeadPhoto);
		holder.ivItemHeadPhoto.setOnClickListener(this);
		holder.ivItemOriginPhoto = (ImageView) convertView.findViewById(R.id.ivItemOriginPhoto);
		holder.tvItemUsername = (TextView) convertView.findViewById(R.id.tvItemUsername);
		holder.tvItemUsername.setOnClickListener(this);
		holder.tvItemDateTime = (TextView) convertView.findViewById(R.id.tvItemDateTime);
		holder.tvItemReply = (TextView) convertView.findViewById(R.id.tvItemReply);
		holder.tvItemReply.setOnClickListener(this);
		holder.tvItemLastContent = (TextView) convertView.findViewById(R.id.tvItemLastContent);
		holder.tvItemMiddleContent = (TextView) convertView.findViewById(R.id.tvItemMiddleContent);
		holder.tvItemOriginCotent = (TextView) convertView.findViewById(R.id.tvItemOriginCotent);
		holder.layoutItemReplyPart = (LinearLayout) convertView
				.findViewById(R.id.layoutItemReplyPart);
		holder.layoutItemOrigin = (LinearLayout) convertView.findViewById(R.id.layoutItemOrigin);
		holder.layoutItemOrigin.setOnClickListener(this);
	}

	class ViewHolder {
		ImageView ivItemHeadPhoto;
		ImageView ivItemOriginPhoto;
		TextView tvItemUsername;
		TextView tvItemDateTime;
		TextView tvItemReply;
		TextView tvItemLastContent;
		TextView tvItemMiddleContent;
		TextView tvItemOriginCotent;
		LinearLayout layoutItemReplyPart;
		LinearLayout layoutItemOrigin;
	}

	/**
	 * Handles each page response for mCommentsGet; dismissAndClear runs first on every outcome.
	 */
	private class MTHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissAndClear();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				// Only status 1 counts as success; any other status shows the server-busy hint.
				if (mCommentsGet.mtCommentsAtMe != null && mCommentsGet.mtCommentsAtMe.status == 1) {
					if (mCommentsGet.mtCommentsAtMe == null
							|| mCommentsGet.mtCommentsAtMe.data == null) {
						MTLog.error(TAG,
								"mCommentsGet.mtCommentsAtMe = null || mCommentsGet.mtCommentsAtMe.data == null");
						return;
					}

					List<MTCommentAtMe> results = mCommentsGet.mtCommentsAtMe.data.content;
					int size = results.size();
					if (size > 0) {
						// the next page starts after the last loaded item
						MTCommentAtMe lastObj = results.get(size - 1);
						// The next timestamp is the reply's createDate at level 2 and the
						// comment's createDate at level 3; any other level logs an error and
						// resets it to 0.
						switch (lastObj.level) {
						case 2:
							mTimeStamp = lastObj.reply.createDate;
							break;
						case 3:
							mTimeStamp = lastObj.comment.createDate;
							break;

						default:
							MTLog.error(TAG, "lastObj.level value error:" + lastObj.level);
							mTimeStamp = 0;
							break;
						}
						mResultList.addAll(results);
						notifyRefresh();
					} else {
						// An empty page shows the no-comment hint and leaves mTimeStamp unchanged.
						hintNoMoreData(R.drawable.no_comment, R.string.txt_no_comment);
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
		};
	}

	/**
	 * Handles the response of one reply post, tied to the MTCommentCreate passed in.
	 */
	private class MTCommentCreateHandler extends Handler {
		private MTCommentCreate mCommentCreate;

		public MTCommentCreateHandler(MTCommentCreate commentCreate) {
			this.mCommentCreate = commentCreate;
		}

		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			// Send is re-enabled on every outcome, undoing the disable in onClick.
			mBtnSendBottom.setEnabled(true);
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				// Status 1 hides the reply bar and clears the input; otherwise the server's
				// message and the server-busy text are both shown.
				if (mCommentCreate.mStatus == 1) {
					hideReplyPart();
					mEtReplyBottom.setText(null);
					showToast(R.string.send_success);
				} else {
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
		};
	}
}
