/*
 * Shows the join requests of one community, lets an admin agree to or reject each one, and lets
 * the list be filtered by a typed name. onCreate builds the views, then the adapter and request
 * objects, then asks for the first page of members and sends a separate audit refresh. Replies
 * arrive on Handler subclasses that append to the shared mResultList, which the adapter draws from
 * directly. Typing restarts paging and switches to a search request. Agree and Reject buttons
 * carry their row position, so a status change can find its contact.
 */
package com.norrevex.mantouandroid.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTCircleImageView;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTContact;
import com.norrevex.mantouandroid.bean.MTContactStatus;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTCommunityUserSearch;
import com.norrevex.mantouandroid.net.MTContactStatusModify;
import com.norrevex.mantouandroid.net.MTContactsGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.net.MTNetRefreshAudit;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;

import java.util.ArrayList;

/**
 * 类描述：会员界面>馒头管家>成员审核 
 */
public class MTMemberAuditActivity extends MTBaseListActivity  implements View.OnClickListener, AdapterView.OnItemClickListener, MTTopBarView.OnTopBarClickListener {
	private final String TAG = MTMemberAuditActivity.class.getSimpleName();
	private int mCommunityId;
	private int mMyAdminLevel;
	private MTContactsGet mContactsGet;
	private MTContactsGetHandler mContactsGetHandler;
	private ArrayList<MTContact> mResultList;
	private EditText etSearchMember;
	
	// 搜索
	private MTCommunityUserSearch userSearch;
	private MTUserSearchHandler userSearchHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_common);

		// initView must run before sendRequest because sendRequest reads etSearchMember, and
		// initData must run before it because sendRequest uses mContactsGet and its handler.
		initView();
		initData();
		sendRequest();
		sendRequestRefreshAudit();
	}
	
	private void sendRequestRefreshAudit() {
		// The reply goes to a plain Handler with no handleMessage, so its result is not read on
		// this screen.
		MTNetRefreshAudit netRefreshAudit = new MTNetRefreshAudit();
		netRefreshAudit.sendRequest(new Handler(), mCommunityId, MTConfig.getUserId());
	}
	
	@Override
	protected void getIntentData() {
		// Both extras fall back to 0 when the starting intent lacks them.
		mCommunityId = getIntent().getIntExtra(MTConsts.CODE_ID_COMMUNITY, 0);
		mMyAdminLevel = getIntent().getIntExtra(MTNetConst.CODE_ADMIN_LEVEL, 0);
	}

	@Override
	protected void sendRequest() {
		super.sendRequest();
		
		// One method serves both modes. With an empty box the page counter moves up by one and the
		// next 20 members are asked for, so after a reset to 0 the calls fetch pages 1, 2, 3 and
		// so on. With text, the search request is sent instead, and it moves the counter itself.
		String search = etSearchMember.getText().toString().trim();
		if (TextUtils.isEmpty(search)) {// 显示查询部分
			mStartPage++;
			mContactsGet.sendRequestNewest(mContactsGetHandler, mCommunityId, mStartPage, 20);
		} else {// 否则显示搜索界面
			sendRequestSearch(search);
		}
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		
		mTopBarView.setTitle(R.string.member_audit);
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);

		mLvListView.setOnItemClickListener(this);

		etSearchMember = (EditText) findViewById(R.id.etSearchMember);
		etSearchMember.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts again from page 0 with an empty list, and sendRequestSearch
				// then asks for page 1. The text is sent as typed; an emptied field (or only
				// spaces) loads the member list again instead. A new search request and handler
				// are made, so replies to the searches before it are dropped.
				mStartPage = 0;
				mResultList.clear();
				notifyRefresh();

				userSearch = null;
				userSearchHandler = null;
				if (TextUtils.isEmpty(s.toString().trim())) {
					onRefresh();
				} else {
					sendRequestSearch(s.toString());
				}
			}

		});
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
	
	private void sendRequestSearch(String name) {
		mStartPage++;// 查看更多时页码加一
		
		// The search request and its handler are created on first use and then reused until the
		// text changes. The handler reads results from this same userSearch instance.
		if (userSearch == null) {
			userSearch = new MTCommunityUserSearch();
		}

		if (userSearchHandler == null) {
			userSearchHandler = new MTUserSearchHandler();
		}

		// The same handler instance is passed on every page, so replies match the identity check
		// in MTUserSearchHandler until the text changes.
		userSearch.sendRequest(userSearchHandler, mCommunityId, name, mStartPage, 20);		
	}
	private void initData() {
		mResultList = new ArrayList<MTContact>();
		mAdapter = new MTContactsAdapter();
		mLvListView.setAdapter(mAdapter);

		mContactsGet = new MTContactsGet();
		mContactsGetHandler = new MTContactsGetHandler();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivItemImage:
			MTActionUtils.goPersonOtherFromHeadItem(TAG, v, this);
			break;
		case R.id.tvItemReject:
			// The tag is the row position set in getView and is used as the index into
			// mResultList. 3 is sent for reject and 1 for agree, the same codes the row's status
			// switch draws as refused and agreed.
			if (v.getTag() instanceof Integer) {
				setStatusValue((Integer)v.getTag(), 3);// 拒绝
			}
			break;
		case R.id.tvItemAgree:
			if (v.getTag() instanceof Integer) {
				setStatusValue((Integer)v.getTag(), 1);// 同意
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * The contact is taken at click time and kept by the reply handler, so the reply updates that
	 * object. Only a reply with mStatus 1 changes its status locally, and the row then shows the
	 * state text in place of the two buttons. Any other successful reply leaves the row unchanged
	 * and shows the server-busy hint.
	 */
	private void setStatusValue(int index, final int status) {
		final MTContactStatusModify statusModify = new MTContactStatusModify();
		final MTContact contact = mResultList.get(index);
		statusModify.sendRequest(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					if (statusModify.mStatus == 1) {
						contact.status = status;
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

		}, new MTContactStatus(mCommunityId, contact.userId, status, "cause", MTConfig.getUserId()));

	}
	
	/**
	 * Row taps do nothing; the actions are the avatar and the buttons inside each row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Draws rows straight from mResultList and uses the list index as the item id. The adapter
	 * holds no copy, so the rows follow the list whenever it redraws.
	 */
	private class MTContactsAdapter extends BaseAdapter {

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
			ViewHolder viewHolder;
			MTContact tContact = mResultList.get(position);// 获取当前item的实例
			if (convertView == null) {// 没有可复用的view时新建
				convertView = View.inflate(MTMemberAuditActivity.this, R.layout.item_member_audit, null);
				viewHolder = new ViewHolder();
				initItemView(convertView, viewHolder);// 初始化item布局控件
				convertView.setTag(viewHolder);// 将viewHolder作为tag设置给convertView，方便以后对其的获取
			} else {// 已经有可复用的viewHolder，直接将其取出即可
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvItemName.setText(tContact.nickname);
			
			// Company and job title are joined by three spaces, so company "X" and title "Y" give
			// "X   Y". With no company only the title shows, and with neither the label is hidden.
			String labelText;
			if (TextUtils.isEmpty(tContact.company)) {
				labelText = tContact.getJobtitle();
			} else {
				labelText = tContact.company +"   "+tContact.getJobtitle();
			}
			
			if (TextUtils.isEmpty(labelText)) {// 隐藏职位一栏
				viewHolder.tvItemLabel.setVisibility(View.GONE);
			} else {// 显示职位
				viewHolder.tvItemLabel.setVisibility(View.VISIBLE);
				viewHolder.tvItemLabel.setText(labelText);
			}
			 
			viewHolder.tvItemDateTime.setText(MTCommonUtils.getMeaningfulTime(tContact.createDate));

			String headUrl = tContact.avatar;
			// Rows are reused, so the default photo is set first. Without it, a reused row would
			// show the previous member's avatar until the download finishes. With no URL, a
			// download still pending for the previous member is cancelled.
			viewHolder.ivItemImage.setImageResource(R.drawable.default_head_photo);
			if (!TextUtils.isEmpty(headUrl)) {
				viewHolder.ivItemImage.setTag(headUrl);// 赋值予holder中的图片URL，以作为匹配标志使用，防止重复加载
				MTNetImageLoader.getInstance().imageDownload(headUrl, viewHolder.ivItemImage, MTConsts.DIR_CACHE_IMAGE);
			} else {
				MTNetImageLoader.getInstance().imageLoader.cancelDisplayTask(viewHolder.ivItemImage);
			}
			
			// 将成员id作为tag存于头像控件之上， 以在点击头像之后根据id查看详情
			viewHolder.ivItemImage.setTag(R.id.headPhotoClick, tContact.userId);// 用于头像跳转
			
			// All three status views are hidden first because the row may be reused from another
			// member. The switch then shows either both buttons for a pending request or one state
			// text, and an unknown status leaves all three hidden.
			viewHolder.tvItemAgree.setVisibility(View.GONE);
			viewHolder.tvItemReject.setVisibility(View.GONE);
			viewHolder.tvItemState.setVisibility(View.GONE);
			switch (tContact.status) {
			case 0:// 未拒绝未同意
				viewHolder.tvItemAgree.setVisibility(View.VISIBLE);
				viewHolder.tvItemAgree.setTag(position);// 用于点击事件中第几条被点击了的判断
				viewHolder.tvItemReject.setVisibility(View.VISIBLE);
				viewHolder.tvItemReject.setTag(position);
				break;
			case 1:// 同意
				viewHolder.tvItemState.setVisibility(View.VISIBLE);
				viewHolder.tvItemState.setText(R.string.has_agreed);
				break;
			case 2:// 删除
				viewHolder.tvItemState.setVisibility(View.VISIBLE);
				viewHolder.tvItemState.setText(R.string.has_deleted);
				break;
			case 3:// 拒绝
				viewHolder.tvItemState.setVisibility(View.VISIBLE);
				viewHolder.tvItemState.setText(R.string.has_refused);
				break;
			default:
				break;
			}
			return convertView;
		}

	}
	/**
	 * Handles member-list pages. A reply with status 1 and rows appends them to mResultList, while
	 * status 1 with no rows shows the empty hint instead. Results are read from mContactsGet, the
	 * same instance that sent the request.
	 */
	private class MTContactsGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			dismissAndClear();// 关闭等待对话框，清空已有数据
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if (mContactsGet.mContacts.status == 1) {
					if (mContactsGet.mContacts.data.content.size() > 0) {
						mResultList.addAll(mContactsGet.mContacts.data.content);
						notifyRefresh();
					} else {
						hintNoMoreData(R.drawable.msg_none, R.string.no_new_memeber_message);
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
	 * Reads results from the current userSearch, which a text change replaces together with this
	 * handler, so the two always belong to the same search.
	 */
	private class MTUserSearchHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// A reply to a search that a newer one replaced is dropped.
			if (this != userSearchHandler) {
				return;
			}
			dismissAndClear();// 关闭等待对话框，清空已有数据

			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if (userSearch.mContacts.status == 1) {
					if (userSearch.mContacts.data.content.size() > 0) {
						mResultList.addAll(userSearch.mContacts.data.content);
						notifyRefresh();
					} else {
						hintNoMoreData(R.drawable.msg_none, R.string.search_result_null);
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
	 * Caches one row's views so the lookups run once per inflated row, in initItemView, not on
	 * every getView call.
	 */
	class ViewHolder {
		MTCircleImageView ivItemImage;// 头像部分
		TextView tvItemName;// 姓名
		TextView tvItemLabel;// 信息部分
		TextView tvItemState;// 表示同意、拒绝状态
		TextView tvItemDateTime;// 日期时间
		TextView tvItemAgree;// 同意按钮
		TextView tvItemReject;// 拒绝按钮
	}
	private void initItemView(View convertView, ViewHolder holder) {
		holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
		holder.tvItemLabel = (TextView) convertView.findViewById(R.id.tvItemLabel);

		holder.ivItemImage = (MTCircleImageView) convertView.findViewById(R.id.ivItemImage);
		// The avatar, Agree and Reject views all report to this activity's onClick, which tells
		// them apart by view id.
		holder.ivItemImage.setOnClickListener(this);

		holder.tvItemState = (TextView) convertView.findViewById(R.id.tvItemState);
		holder.tvItemAgree = (TextView) convertView.findViewById(R.id.tvItemAgree);
		holder.tvItemDateTime = (TextView) convertView.findViewById(R.id.tvItemDateTime);
		holder.tvItemAgree.setOnClickListener(this);
		
		holder.tvItemReject = (TextView) convertView.findViewById(R.id.tvItemReject);
		holder.tvItemReject.setOnClickListener(this);	
		
	}

	/**
	 * Empties only the data list. Because the adapter reads mResultList directly, the rows
	 * disappear on its next redraw.
	 */
	@Override
	protected void clearResultList() {
		mResultList.clear();
	}

	
}
