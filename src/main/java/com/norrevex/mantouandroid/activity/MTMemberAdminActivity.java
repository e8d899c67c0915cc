/*
 * Shows a community's members as a paged list and lets an admin change a member's admin role or
 * remove the member. onCreate builds the views, then the list, adapter, request object and
 * handler, and then asks for the first page. Typing in the search box clears the list and switches
 * paging to search requests, and emptying the box goes back to the plain member list. Tapping a
 * row opens an option menu chosen by the row's role and the viewer's admin level. The chosen
 * action sends a role-change or removal request, whose handler reloads or trims the list that the
 * adapter, the handlers and the menu actions all share.
 */
package com.norrevex.mantouandroid.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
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
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTCommunityQuit;
import com.norrevex.mantouandroid.net.MTCommunityUserSearch;
import com.norrevex.mantouandroid.net.MTContactRoleModify;
import com.norrevex.mantouandroid.net.MTContactsGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.utils.MTActionUtils;

import java.util.ArrayList;

/**
 * 会员管理
 */
public class MTMemberAdminActivity extends MTBaseListActivity implements AdapterView.OnItemClickListener, MTTopBarView.OnTopBarClickListener, View.OnClickListener {

	/**
	 * Passed to MTActionUtils together with the clicked avatar view.
	 */
	private final String TAG = MTMemberAdminActivity.class.getSimpleName();
	
	/**
	 * Compared with MTNetConst.LEVEL_ADMIN_HIGH and LEVEL_ADMIN_LOW in onItemClick; a value
	 * matching neither opens no menu on a row tap.
	 */
	private int mMyAdminLevel;// 我管理员级别
	private int mCommunityId;// 社群 Id
	
	/**
	 * Rows behind the adapter; both response handlers append pages to it, and it is emptied when
	 * the search text changes or clearResultList runs.
	 */
	private ArrayList<MTContact> mResultList;// 结果
	private EditText etSearchMember;// 搜索成员
	private MTContactsGet mContactsGet;
	private MTContactsGetHandler mContactsGetHandler;
	private MTCommunityUserSearch userSearch; // 搜索用户请求类
	private MTUserSearchHandler userSearchHandler;// 搜索用户Handler
	
	// 每种角色第一次出现的位置，用于显示等级标签
	private SparseIntArray mPositions = new SparseIntArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_common);
		// The order matters: sendRequest reads etSearchMember, which initView sets, and
		// mContactsGet, which initData creates.
		initView();
		initData();
		sendRequest();
	}

	@Override
	protected void getIntentData() {
		// Both extras fall back to 0 when the intent lacks them.
		mCommunityId = getIntent().getIntExtra(MTConsts.CODE_ID_COMMUNITY, 0);
		mMyAdminLevel = getIntent().getIntExtra(MTNetConst.CODE_ADMIN_LEVEL, 0);
	}

	@Override
	protected void sendRequest() {
		super.sendRequest();
		String inputContent = etSearchMember.getText().toString().trim();// 输入框文本
		// An empty box pages through the plain member list, and anything typed pages through
		// search results. mStartPage is raised before each request, so each call asks for the next
		// page of 20.
		if (TextUtils.isEmpty(inputContent)) {
			mStartPage++;
			mContactsGet.sendRequest(mContactsGetHandler, mCommunityId,mStartPage, 20);
		}else {
			sendRequestSearch(inputContent);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTopBarView.setTitle(R.string.member_admin);
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);
		
		// Row taps go to onItemClick, which picks the option menu.
		mLvListView.setOnItemClickListener(this);
		
		etSearchMember = (EditText) findViewById(R.id.etSearchMember);// 搜索成员
		etSearchMember.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A text change restarts paging, so sendRequestSearch raises mStartPage to 1 for
				// the first page. An emptied box loads the member list again instead. A new search
				// request and handler are made, so replies to the searches before it are dropped.
				mStartPage = 0;
				mResultList.clear();
				notifyRefresh();
				userSearch = null;
				userSearchHandler = null;
				if (TextUtils.isEmpty(s.toString().trim())) {
					onRefresh();
				} else {
					sendRequestSearch(s.toString().trim());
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivItemImage:
			MTActionUtils.goPersonOtherFromHeadItem(TAG, v, this);
			break;

		default:
			break;
		}
	}
	
	/** 发送搜索 请求 */
	private void sendRequestSearch(String searchContent) {
		// Each call asks for the next page: after afterTextChanged resets mStartPage to 0, the
		// first search asks for page 1 and a later load-more call asks for page 2.
		mStartPage++;
		// The request and handler are reused across pages of one search and rebuilt only after
		// afterTextChanged sets them to null. That lets MTUserSearchHandler compare itself with
		// the current handler to spot replies from older searches.
		if(userSearch == null){
			userSearch = new MTCommunityUserSearch();
		}
		if(userSearchHandler == null){
			userSearchHandler = new MTUserSearchHandler();
		}
		userSearch.sendRequest(userSearchHandler,mCommunityId,searchContent, mStartPage, 20);
	}

	/** 加载数据 */
	private void initData() {
		mResultList = new ArrayList<MTContact>();
		mAdapter = new MTContactsAdapter();
		mLvListView.setAdapter(mAdapter);
		mContactsGet = new MTContactsGet();
		mContactsGetHandler = new MTContactsGetHandler();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemId returns the position, so the id is the row's index in mResultList.
		int index = (int) id;
		MTContact member = mResultList.get(index);
		// Role 0 is a member and 1 a second admin; role 2 (first admin) and any other value fall
		// to default, so no menu opens for them.
		switch (member.role) {
		case 0:// 社群成员
			if (mMyAdminLevel == MTNetConst.LEVEL_ADMIN_HIGH) {// 我一级管理员
				// The viewer's admin level doubles as the menu's request code, so
				// onOptionMenuClick reads the chosen position against the same option array built
				// here.
				showOptionMenu(index, getString(R.string.action), MTNetConst.LEVEL_ADMIN_HIGH,
						new String[] { getString(R.string.set_admin_second),getString(R.string.delete_memeber) });
			} else if (mMyAdminLevel == MTNetConst.LEVEL_ADMIN_LOW) {// 我二级管理员
				showOptionMenu(index, getString(R.string.action), MTNetConst.LEVEL_ADMIN_LOW,
						new String[] { getString(R.string.delete_memeber) });
			}
			break;
		case 1:// 二级管理员
			if (mMyAdminLevel == MTNetConst.LEVEL_ADMIN_HIGH) {// 我一级管理员
				showOptionMenu(index, getString(R.string.action), MTNetConst.LEVEL_ADMIN_HIGH,
						new String[] { getString(R.string.delete_admin_second),getString(R.string.delete_memeber) });
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onOptionMenuClick(int index, int position, int requestCode) {
		// position indexes the option array shown in onItemClick. In the low-level menu 0 deletes;
		// in the high-level menu 0 toggles the admin role and 1 deletes.
		switch (requestCode) {
		case MTNetConst.LEVEL_ADMIN_LOW:// 二级管理员菜单
			switch (position) {
			case 0:// 删除会员
				deleteMember(index);
				break;
			default:
				break;
			}
			break;
		case MTNetConst.LEVEL_ADMIN_HIGH:// 一级管理员菜单
			switch (position) {
			case 0:// 设置为二级管理员/删除管理员
				setAdminLevel(index);
				break;
			case 1:// 删除成员
				deleteMember(index);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/** 设置管理员等级 */
	private void setAdminLevel(final int index) {
		final MTContactRoleModify contactRoleModify = new MTContactRoleModify();
		final int currRole = mResultList.get(index).role;// 当前权限
		int newRole;// 新权限
		// Toggles between member (0) and second admin (1): a member becomes 1 and any other role
		// becomes 0. The menu only reaches here for rows with role 0 or 1.
		if (currRole == 0) {// 成员
			newRole = 1;
		} else {// 删除管理员
			newRole = 0;
		}
		MTContactRoleModify.MTRole role = new MTContactRoleModify.MTRole(mCommunityId,mResultList.get(index).userId, newRole);
		contactRoleModify.sendRequest(new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					// On status 1 the list is reloaded from the top so the row shows its new role
					// and label; any other status shows the server's own message.
					if(contactRoleModify.mStatus == 1){
						if (currRole == 0) {// 成员
							showToast(getString(R.string.set_admin_success));
							mLvListView.smoothScrollToPosition(0);
							onRefresh();
						} else {// 删除管理员
							showToast(getString(R.string.delete_admin_success));
							mLvListView.smoothScrollToPosition(0);
							onRefresh();
						}
					}else{
						showToast(contactRoleModify.mMessage);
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
		}, role);
	}

	/** 删除成员 */
	private void deleteMember(final int index) {
		final MTCommunityQuit communityQuit = new MTCommunityQuit();
		// The contact object is captured because the reply arrives later and must look the row up
		// again.
		final MTContact member = mResultList.get(index);
		communityQuit.sendRequest(new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					if(communityQuit.mStatus == 1){
						showToast(getString(R.string.delete_member_success));
						// The member's own row is removed; the list may have changed since the
						// request was sent.
						int removed = mResultList.indexOf(member);
						// If the row is gone, indexOf gave -1, remove returns false and no label
						// position is shifted.
						if (mResultList.remove(member)) {
							// Groups starting below it now start one row higher.
							for (int i = 0; i < mPositions.size(); i++) {
								// For example, take label starts first admin→0, second admin→1 and
								// member→3, and remove row 2. The member start moves to 2 and the
								// others stay. A start equal to the removed row is left as is, so
								// the row that moves into that spot takes the label.
								if (mPositions.valueAt(i) > removed) {
									mPositions.put(mPositions.keyAt(i), mPositions.valueAt(i) - 1);
								}
							}
						}
						notifyRefresh();
					}else{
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
		}, mCommunityId,member.userId);
	}

	
	private void setItemMemberLevel(int key,ViewHolder viewHolder,int position,int resId) {
		// -1 marks a role with no label row yet. The first row of that role that getView renders
		// records its position and shows the label, the same row shows it again when redrawn, and
		// every other row of that role hides it. For rows with roles 2, 1, 1, 0, rows 0, 1 and 3
		// show labels and row 2 does not.
		int value = mPositions.get(key, - 1);
		if (value == -1) {
			mPositions.put(key, position);
			viewHolder.tvMemeberLevel.setVisibility(View.VISIBLE);
			viewHolder.tvMemeberLevel.setText(resId);
		} else if(value == position){
			viewHolder.tvMemeberLevel.setVisibility(View.VISIBLE);
			viewHolder.tvMemeberLevel.setText(resId);
		}else{
			viewHolder.tvMemeberLevel.setVisibility(View.GONE);
		}
	}

	/** Item View 操作*/
	private void initItemView(View view, ViewHolder holder) {
		holder.tvMemeberLevel = (TextView) view.findViewById(R.id.tvMemeberLevel);// 管理员等级
		holder.tvItemName = (TextView) view.findViewById(R.id.tvItemName);// 人名
		holder.tvItemLabel = (TextView) view.findViewById(R.id.tvItemLabel);// 公司 职位
		holder.tvItemCity = (TextView) view.findViewById(R.id.tvItemCity);// 城市
		holder.layoutItemCityPart = view.findViewById(R.id.layoutItemCityPart);// 城市区域
		holder.ivItemImage = (MTCircleImageView) view.findViewById(R.id.ivItemImage);
		holder.ivItemImage.setOnClickListener(this);
	}
	
	@Override
	protected void clearResultList() {
		mResultList.clear();
		// Label positions are cleared along with the rows, so the next load records them afresh.
		mPositions.clear();
	}
	
	/**
	 * ListView Adapter 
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
			MTContact member = mResultList.get(position);
			// Views are inflated only when there is no recycled one, and the holder rides on the
			// view's tag so lookups happen once per view.
			if (convertView == null) {
				convertView = View.inflate(MTMemberAdminActivity.this, R.layout.item_member, null);
				viewHolder = new ViewHolder();
				initItemView(convertView,viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The user id is kept on the avatar view, which onClick hands to MTActionUtils.
			viewHolder.ivItemImage.setTag(R.id.headPhotoClick, member.userId);
			viewHolder.tvItemName.setText(member.nickname);
			switch (member.role) {
			case 0:// 0:群成员
				setItemMemberLevel(0,viewHolder, position, R.string.member);
				break;
			case 1:// 1:二级管理员
				setItemMemberLevel(1,viewHolder, position, R.string.admin_second);
				break;
			case 2:// 2:一级管理员
				setItemMemberLevel(2,viewHolder, position, R.string.admin_first);
				break;
			default:
				break;
			}
			
			String companyJobtitle;
			// With no company only the job title shows; otherwise company and title are joined by
			// three spaces.
			if(TextUtils.isEmpty(member.company)){
				companyJobtitle = member.getJobtitle();
			}else{
				companyJobtitle = member.company + "   " + member.getJobtitle();
			}
			
			viewHolder.tvItemLabel.setText(companyJobtitle);
			
			String imageUrl = member.avatar;
			// The default picture is set first so a reused row does not keep the previous member's
			// avatar while the new one loads or when this member has none.
			viewHolder.ivItemImage.setImageResource(R.drawable.default_head_photo);
			if (!TextUtils.isEmpty(imageUrl)) {
				viewHolder.ivItemImage.setTag(imageUrl);
				MTNetImageLoader.getInstance().imageDownload(imageUrl,viewHolder.ivItemImage,MTConsts.DIR_CACHE_IMAGE);
			}
			
			String itemCity = member.city;
			// The city area is hidden when the member has no city, so a reused row does not show
			// an old city.
			if(TextUtils.isEmpty(itemCity)){
				viewHolder.layoutItemCityPart.setVisibility(View.GONE);
			}else{
				viewHolder.layoutItemCityPart.setVisibility(View.VISIBLE);
				viewHolder.tvItemCity.setText(itemCity);
			}
			return convertView;
		}
	}
	
	/** Item 优化类 */
	class ViewHolder {
		TextView tvItemName;// 人名
		TextView tvItemLabel;// 公司 职位
		TextView tvItemCity;// 城市
		View layoutItemCityPart;// 城市区域
		MTCircleImageView ivItemImage;// 头像
		TextView tvMemeberLevel;//管理员等级
	}
	
	// ------------------------------ 网络 回调事件 ---------------------
	/** 发送通讯录列表请求 回调事件 */
	private class MTContactsGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissAndClear();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				// Status 1 means success. A successful but empty page shows the no-more-members
				// hint instead of adding rows.
				if (mContactsGet.mContacts.status == 1) {
					int contactsSize = mContactsGet.mContacts.data.content.size();
					if (contactsSize > 0) {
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
	
	/** 发送用户(搜索)列表请求 回调事件 */
	private class MTUserSearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A reply to a search that a newer one replaced is dropped.
			if (this != userSearchHandler) {
				return;
			}
			dismissAndClear();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				// Same handling as the member list, but an empty page shows the no-search-result
				// hint.
				if (userSearch.mContacts.status == 1) {
					int contactsSize = userSearch.mContacts.data.content.size();
					if (contactsSize > 0) {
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
	
}
