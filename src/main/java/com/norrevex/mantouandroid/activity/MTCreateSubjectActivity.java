/*
 * Lets a logged-in user write a new subject or edit a stored one: a title, rich text mixed with
 * images, a public or inside-only flag and a community. onCreate builds the views and then loads
 * data for the mode. In create mode it fetches the joined communities when none was passed in. In
 * edit mode it fetches the stored subject and fills the editor from its HTML body, or from its
 * segmented text when the body cannot be parsed. Sending checks the title and the community, turns
 * the editor blocks into one HTML string, uploads each local image, swaps local paths for the
 * returned URLs, then creates or modifies the subject. Every network result comes back through a
 * Handler subclass that reads and writes the activity's shared fields, so mode, community id, save
 * status and the built content must be set before those handlers run.
 */
package com.norrevex.mantouandroid.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTRichTextEditor;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTChildKind;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.bean.MTTextType;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTCommentCreate;
import com.norrevex.mantouandroid.net.MTImagesUpload;
import com.norrevex.mantouandroid.net.MTKindsGetMy;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTSubjectCreate;
import com.norrevex.mantouandroid.net.MTSubjectGet;
import com.norrevex.mantouandroid.net.MTSubjectModify;
import com.norrevex.mantouandroid.net.MTTextTypeGet;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.norrevex.mantouandroid.utils.MTViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for body views through onClick and for the top bar through
 * onTopBarClick, so both dispatch on view ids.
 */
public class MTCreateSubjectActivity extends MTBaseActivity implements View.OnClickListener, MTTopBarView.OnTopBarClickListener {
	/**
	 * Used for log tags and also passed to setGuide together with the guide layout.
	 */
	private final String TAG = MTCreateSubjectActivity.class.getSimpleName();
	
	public static final String TAG_TYPE = "TAG_TYPE";
	public static final String TAG_PARENT_USER_ID = "PARENT_USER_ID";
	public static final String TAG_COMMENT_ID = "COMMENT_ID";
	/**
	 * The key string differs from the constant's name; getIntentData reads it only in edit mode,
	 * and a missing extra leaves mSubjectId at 0.
	 */
	public static final String TAG_SUBJECT_ID = "COMMON_ID";
	public static final String TAG_COMMUNITY_ID = "COMMUNITY_ID";

	/**
	 * Only these two modes are tested anywhere in the class; any other TAG_TYPE value hides the
	 * title, skips the title check and makes uploadAllTextContent send nothing.
	 */
	public static final int TYPE_CREATE_SUBJECT = 0;
	public static final int TYPE_EDIT_SUBJECT = 2;
	/**
	 * Request codes that onActivityResult matches against to know which result it is handling.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1022;
	private static final int REQUEST_CODE_PICK_IMAGE = 1023;
	private View viewNull,layoutPublicPrivate,mBtnSelectImg, mBtnCamera,layoutBtnsBottom;
	private TextView tvPublicPrivate;
	private View tvPublishInPc;
	private MTRichTextEditor mRichEditor;
	private EditText mEtTitle;
	private MTKindsGetMy mKindsGetMy;
	private MTKindsGetHandler mKindsGetHandler;
	/**
	 * Holds MTChildKind entries at keys 0..size-1 as filled by MTKindsGetHandler; the option menu
	 * index is looked up with the same key.
	 */
	private SparseArray mCommunities = new SparseArray();
	private MTSubjectCreateHandler mSubjectCreateHandler;
	private MTCommentCreateHandler mCommentCreateHandler;
	private MTSubjectCreate mSubjectCreate;
	private MTCommentCreate mCommentCreate;
	/**
	 * mTypeSaveStatus is 1 when the send button is pressed and 2 when a draft is saved from the
	 * back dialog; it is written into the subject's status and selects the success branch in the
	 * create and modify handlers.
	 */
	private int mType,mTypeSaveStatus; // 编辑或者添加
	private MTTextTypeGet mTextTypeGet;
	/**
	 * mTopicOpen 1 shows the inside-only label, any other value shows the public label.
	 */
	private int mCommentId, mParentUserId,mSubjectId,mTopicOpen;
	private File PHOTO_DIR;
	private File mCurrentPhotoFile;
	private MTSubjectGetHandler mSubjectGetHandler;
	private MTSubjectGet mSubjectGet;
	private MTSubjectModify mSubjectModify;
	private MTSubject mSubjectOrigin,mSubjectNew;
	/**
	 * -1 means no community chosen yet; send refuses to submit while it holds -1.
	 */
	private int mCommunityId;// 圈子id
	/**
	 * Status of the loaded subject saved just before it is overwritten, so the modify handler can
	 * tell whether a subject with status 2 is being published.
	 */
	private int mSubjectOriginStatus;
	private String mTitle;
	/**
	 * Local paths still waiting for upload in the current send; cleared at the start of
	 * dealEditData and shrunk by one entry per successful upload.
	 */
	private ArrayList<String> mLocalImages = new ArrayList<String>();
	/**
	 * Set when the rich editor is tapped and cleared when the title gains focus or the keyboard
	 * closes; the global layout listener only reacts while it is true.
	 */
	private boolean isEditTouch;//判断EditText是否触摸过
	private View mRootView;
	private boolean isKeyBoardUp;
	/**
	 * URL of the first image upload to succeed; it is only assigned while null, so later sends
	 * from this screen keep the earlier value.
	 */
	public String mCoverImage;
	private String mTextAllContent;
	/**
	 * Local path to uploaded URL, filled on each successful upload and applied to mTextAllContent
	 * once no path is pending.
	 */
	private HashMap<String, String> mReplaceUrl = new HashMap<String, String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏键盘事件
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_create_subject);

		// initData must come first: initView calls setTopicOpen, which reads the mTopicOpen value
		// initData sets.
		initData();
		initView();

		// Data is loaded only for a logged-in user (id above 0); create mode calls sendRequest,
		// which fetches communities only when none was passed in, and edit mode loads the subject.
		if(MTConfig.getUserId() > 0){
			switch (mType) {
			case TYPE_CREATE_SUBJECT:
				sendRequest();
				break;

			case MTCreateSubjectActivity.TYPE_EDIT_SUBJECT:
				sendRequestGetOrigin();
				break;
			}
		}else{
			// onActivityResult checks this request code to fetch communities after a
			// successful login.
			MTActionUtils.goLogin(this, MTNetConst.CODE_REQUEST_LOGIN_INIT);
		}
		// Wired after initView so the toolbar images exist; each one acts on the editor's last
		// focused text field.
		setupBold();
		setupItalic();
		setupUnderline();
		setupStrikethrough();
		setupBullet();
		setupLink();
	}


	/**
	 * Non-cancelable dialog whose two buttons both finish the activity. The positive one also
	 * returns RESULT_OK with CODE_FIND_COMMUNITIED set to true.
	 */
	private void hintNoJoinCommunity() {
		if (this != null && !this.isFinishing()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.hint)
			.setMessage(R.string.after_joined_publish_topic)
			.setPositiveButton(R.string.find_new_community,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent();
							intent.putExtra(MTHomeActivity.CODE_FIND_COMMUNITIED, true);
							setResult(RESULT_OK, intent);
							finish();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.quit,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});
			AlertDialog alertDialog = alert.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}


	@Override
	public void onBackPressed() {
		// Only the two editing modes prompt before closing.
		if(mType != TYPE_CREATE_SUBJECT&&mType!=TYPE_EDIT_SUBJECT){
			super.onBackPressed();
			return;
		}
		// Only the title and the editor's first text field are checked, so when both are empty the
		// screen closes without a prompt even if later blocks hold content.
		mTitle = mEtTitle.getText().toString().trim();
		String contentPart = null;
		if(mRichEditor.mFirstEdit != null){
			contentPart = mRichEditor.mFirstEdit.getText().toString().trim();
		}
		if(TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(contentPart)){
			super.onBackPressed();
			return;
		}
		// 已有输入内容时，提示是否退出或保存为草稿箱

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		AlertDialog mAlertDialog;
		// When editing a subject that has not loaded or belongs to another user, only cancel and
		// quit are offered; creating, or editing one's own subject, also offers saving a draft.
		if(mType != TYPE_CREATE_SUBJECT && (mSubjectOrigin==null || MTConfig.getUserId() != mSubjectOrigin.userId)){
			mAlertDialog = alertBuilder.setTitle(R.string.hint)
					.setMessage(R.string.you_haved_edit_besure_quit)
					.setPositiveButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
							.setNegativeButton(R.string.quit,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();

										}
									}).create();
		}else{
			mAlertDialog = alertBuilder.setTitle(R.string.hint)
					.setMessage(R.string.you_haved_edit_besure_quit)
					.setPositiveButton(R.string.save_draft,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A draft goes through the same send path with status 2, so
									// the title and community checks in send still apply and a
									// failing check keeps the screen open.
									mTypeSaveStatus = 2;
									send();
								}
							})
							.setNegativeButton(R.string.quit,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();

										}
									}).create();
		}

		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();


	}


	/**
	 * Fetches the joined communities for TYPE_JOIN with the user id and the fixed arguments 0, 1
	 * and 100, but only when no community id is known; MTKindsGetHandler dismisses the progress
	 * dialog shown here.
	 */
	private void sendRequest() {
		if (mCommunityId == -1) {
			showProgressDialog(0);
			if (mKindsGetMy == null) {
				mKindsGetMy = new MTKindsGetMy();
			}
			if (mKindsGetHandler == null) {
				mKindsGetHandler = new MTKindsGetHandler();
			}
			mKindsGetMy.sendRequest(mKindsGetHandler, MTKindsGetMy.TYPE_JOIN,
					MTConfig.getUserId(), 0, 1, 100);
		}

	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onOptionMenuClick(int index, int id) {
		// The menu index equals the mCommunities key because showCommunitiesList builds the names
		// in key order. Choosing a community is what lets send move past the -1 check, and the
		// guide appears now since initView shows it only when a community was passed in.
		mCommunityId = ((MTChildKind) mCommunities.get(index)).id;
		//检测是否需要显示引导
		MTViewUtil.getInstance().setGuide(MTCreateSubjectActivity.this, R.layout.guide_create_subject,TAG);


	}




	// 解析此activity接收到的各种参数数据
	@Override
	protected void getIntentData() {
		// Missing extras give create mode and community -1.
		mType = getIntent().getIntExtra(TAG_TYPE, TYPE_CREATE_SUBJECT);
		mCommunityId = getIntent().getIntExtra(TAG_COMMUNITY_ID,-1);
		switch (mType) {
		case TYPE_EDIT_SUBJECT:
			mSubjectId = getIntent().getIntExtra(TAG_SUBJECT_ID, 0);
			break;
		}
	}


	@Override
	protected void initView() {
		super.initView();

		mTopBarView.showBackText(R.string.cancel);
		mTopBarView.setTopBarClickListener(this);

		layoutPublicPrivate = findViewById(R.id.layoutPublicPrivate);
		layoutPublicPrivate.setOnClickListener(this);

		mTopBarView.showRightBtnText(R.string.action_send);
		layoutBtnsBottom = findViewById(R.id.layoutBtnsBottom);
		tvPublicPrivate = (TextView) findViewById(R.id.tvPublicPrivate);

		mEtTitle = (EditText) findViewById(R.id.etTitle);
		mRichEditor = (MTRichTextEditor)findViewById(R.id.richEditor);
		// The title field and the visibility label are used only in the two editing modes.
		if (mType == TYPE_CREATE_SUBJECT|| mType == TYPE_EDIT_SUBJECT) {
			mEtTitle.setVisibility(View.VISIBLE);
			setTopicOpen();
		}else{
			mEtTitle.setVisibility(View.GONE);
		}
		mBtnSelectImg = findViewById(R.id.btnSelectImg);
		mBtnCamera = findViewById(R.id.btnCamera);
		mBtnSelectImg.setOnClickListener(this);
		mBtnCamera.setOnClickListener(this);

		// With a known community the guide is shown at once; otherwise it waits until a community
		// is picked.
		if(mCommunityId != -1){
			MTViewUtil.getInstance().setGuide(MTCreateSubjectActivity.this, R.layout.guide_create_subject,TAG);
		}

		viewNull = findViewById(R.id.viewNull);

		switch (mType) {

		case TYPE_CREATE_SUBJECT:
			mTopBarView.setTitle(R.string.create_subject);
			// In create mode viewNull stays visible and clickable; its tap handler hides it and
			// focuses the first text field. Edit mode hides it right away.
			viewNull.setOnClickListener(this);

			break;
		case TYPE_EDIT_SUBJECT:
			mTopBarView.setTitle(R.string.change);
			viewNull.setVisibility(View.GONE);
			break;
		}




		tvPublishInPc = findViewById(R.id.tvPublishInPc);
		tvPublishInPc.setOnClickListener(this);
		// A long press does the same as a click on this view: it copies the address.
		tvPublishInPc.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyUrlAddress();
				return true;
			}
		});

		// Focus on the title hides the formatting bar and clears isEditTouch so the layout
		// listener ignores height changes; a tap in the rich editor shows the bar and sets the
		// flag again.
		mEtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isEditTouch = false;
					layoutBtnsBottom.setVisibility(View.GONE);
				}
			}
		});
		mRichEditor.setLayoutClickListener(new MTRichTextEditor.LayoutClickListener() {

			@Override
			public void layoutClick() {
				isEditTouch = true;
				layoutBtnsBottom.setVisibility(View.VISIBLE);
			}
		});



		mRootView = findViewById(R.id.rootView);
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Window root height minus this layout's height; with ADJUST_RESIZE an
						// open keyboard shrinks the layout. For example, a root of 1920 and a
						// layout of 1100 give 820, which is above 500 and counts as keyboard up.
						int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();
						//处于编辑状态时
						if (isEditTouch) {
							//如果变化大于500,说明键盘在编辑的状态下已经弹出了.
							if (heightDiff > 500) {
								isKeyBoardUp = true;
								//进入编辑状态
								mRichEditor.setVisibility(View.VISIBLE);
							} else {
								//如果变化小于500,说明键盘已经收起了
								if (isKeyBoardUp) {
									// Only a change from up to down ends editing; a small
									// difference before the keyboard ever opened leaves
									// isEditTouch set.
									isKeyBoardUp = false;
									//处于非编辑状态
									isEditTouch = false;
								}
							}
						}
					}
				});
	}


	/**
	 * Puts the publish_in_pc_address string on the clipboard as plain text, replacing the current
	 * clip, and confirms with a toast.
	 */
	private void copyUrlAddress(){

		ClipboardManager myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		String address = getString(R.string.publish_in_pc_address);

		ClipData myClip = ClipData.newPlainText("text", address);
		myClipboard.setPrimaryClip(myClip);

		showToast("访问地址已拷贝到剪切板");

	}


	private void setTopicOpen() {
		if (mTopicOpen == 1) {
			tvPublicPrivate.setText(R.string.protected_to_inside);
		} else {
			tvPublicPrivate.setText(R.string.public_to_all);
		}
	}


	// 发送请求的结果调用方法
	private Handler mTextsHandler = new Handler() {
		// Receives the segmented content asked for by sendRequestGetEditSubject. On status 1 the
		// segments are inserted, otherwise the server message is shown. There is no progress
		// dialog to dismiss, because MTSubjectGetHandler dismissed it before this request was
		// made.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {
				if (mTextTypeGet.mResult.status == 1) {
					insertEditData2();
				} else {
					showToast(mTextTypeGet.mResult.message);
				}
				break;
			}
			case MTNetConst.MSG_NET_NO_OPEN:
				hintNetNoOpen();
				break;
			default:
				hintNetConnError();
				break;

			}
		}
	};

	/**
	 * 获取话题的分段内容
	 */
	private void sendRequestGetEditSubject() {
		// Created once and reused for any later fallback request.
		if (mTextTypeGet == null) {
			mTextTypeGet = new MTTextTypeGet();
		}
		mTextTypeGet.sendRequest(mTextsHandler, mSubjectId, MTTextTypeGet.TYPE_SUBJECT);
	}


	/**
	 * On status 1 with data it adopts the subject's community id, so send skips the community
	 * check, then fills the title, the visibility and the body. Status 0 or null data shows
	 * no_data and other statuses a busy hint. In those cases mSubjectOrigin stays null, so the
	 * next send loads it again.
	 */
	private class MTSubjectGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {
				if (mSubjectGet.mResult.status == 1) {

					mSubjectOrigin = mSubjectGet.mResult.data;
					if (mSubjectOrigin == null) {
						Toast.makeText(getApplicationContext(),
								R.string.no_data,
								Toast.LENGTH_SHORT).show();
					} else {
						mCommunityId = mSubjectOrigin.communityId;
						initEditData();
						insertEditData();
					}

				} else if(mSubjectGet.mResult.status == 0){
					Toast.makeText(getApplicationContext(),
							R.string.no_data,
							Toast.LENGTH_SHORT).show();
				}else {
					hintServerBusy();
				}
				break;
			}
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
	 * Reads keys 0..size-1 from mCommunities; callers pass the response size or
	 * mCommunities.size(), and these agree because the keys are appended from 0.
	 */
	private void showCommunitiesList(int size) {
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = ((MTChildKind) mCommunities.get(i)).name;
		}
		showOptionMenu(getString(R.string.select_kind), 0, names);

	}

	/**
	 * Every outcome other than no network, including a null or empty list, ends in the
	 * no-community dialog, which finishes the activity. On success the communities are stored and
	 * the picker opens.
	 */
	private class MTKindsGetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {
				if (mKindsGetMy.mKindChildren.status == 1) {
					if(mKindsGetMy.mKindChildren.data == null){
						hintNoJoinCommunity();
						return;
					}
					int size = mKindsGetMy.mKindChildren.data.content.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							mCommunities.append(i, mKindsGetMy.mKindChildren.data.content.get(i));
						}
						showCommunitiesList(size);
					} else {
						hintNoJoinCommunity();
					}

				} else {
					hintNoJoinCommunity();
				}
				break;
			}
			case MTNetConst.MSG_NET_NO_OPEN:
				hintNetNoOpen();
				break;
			default:
				hintNoJoinCommunity();
				break;

			}
		}
	}

	/**
	 * 获取话题需要编辑的内容
	 */
	private void sendRequestGetOrigin() {

		// Request and handler are created once; the progress dialog is dismissed by
		// MTSubjectGetHandler.
		if(mSubjectGet == null){
			mSubjectGet = new MTSubjectGet();
		}
		if(mSubjectGetHandler == null){
			mSubjectGetHandler = new MTSubjectGetHandler();
		}
		showProgressDialog(0);
		mSubjectGet.sendRequest(mSubjectGetHandler, mSubjectId);

	}

	/**
	 * 填充原数据
	 */
	private void insertEditData() {

		// Takes the text between the first <body> and the last </body>; the +6 skips the six
		// characters of the opening tag. For "<html><body><p>a</p></body></html>", start is 6+6=12
		// and end is 20, giving "<p>a</p>". If either tag is missing the segmented request is used
		// instead.
		int startBody = mSubjectOrigin.content.indexOf("<body>");
		if(startBody < 0){ // 无<body></body> 标签
			sendRequestGetEditSubject();

			return;
		}
		startBody += 6;
		int endBody = mSubjectOrigin.content.lastIndexOf("</body>");

		if(endBody < 0){
			sendRequestGetEditSubject();
			return;
		}
		String result  = mSubjectOrigin.content.substring(startBody,endBody).trim();
		if(result.contains("<img")){
			// Group 1 lazily captures the text before an <img tag and group 2 its double-quoted
			// src; for "hi<img src=\"u.jpg\"/>" they are "hi" and "u.jpg". Without DOTALL, a tag
			// broken across lines does not match.
			Pattern pattern = Pattern.compile("([\\s\\S]*?)<img.*?src=\"(.*?)\".*?>");
			Matcher matcher = pattern.matcher(result);
			boolean tBoolFind = false;
			while (matcher.find()) {
				tBoolFind = true;
				String tText = matcher.group(1).trim();
				MTLog.trace(TAG, "tText:" + tText);
				if(!TextUtils.isEmpty(tText)){
					mRichEditor.insertText(tText);
				}
				mRichEditor.insertImageByURL(matcher.group(2).trim());

			}

			// A body that contains "<img" but has no tag matching the pattern inserts nothing here
			// and falls back to the segmented content.
			if (!tBoolFind) {
				// 未匹配到图片，改为获取话题的分段内容
				sendRequestGetEditSubject();
			} else {
				// 插入最后一张图片之后的文本
				int imgLastIndex = result.lastIndexOf("<img");
				// The text after the last image starts after the first '>' of the last tag: for
				// "<img src=\"a\"/>tail" that '>' is at 13, so 14 is used and "tail" is inserted.
				// A value of 0 means no '>' was found, and a value equal to the length means
				// nothing follows.
				String end = result.substring(imgLastIndex);
				int lastIndexLt = end.indexOf(">") + 1;
				if (lastIndexLt < end.length() && lastIndexLt != 0) {

					String tText = end.substring(lastIndexLt).trim();
					if(!TextUtils.isEmpty(tText)){
						mRichEditor.insertText(tText);
					}
				}

			}
		}else{
			// An empty body leaves the editor empty.
			if(TextUtils.isEmpty(result)){
				return;
			}
			mRichEditor.insertText(result);

		}

	}

	/**
	 * 按分段内容填充原数据
	 */
	private void insertEditData2() {

		// Segments are inserted in server order: type 0 as text, type 1 as an image URL, and any
		// other type is skipped.
		ArrayList<MTTextType> subjectTexts = mTextTypeGet.mResult.data;
		if (subjectTexts != null) {
			int size = subjectTexts.size();
			for (int i = 0; i < size; i++) {
				MTTextType subjectText = subjectTexts.get(i);
				switch (subjectText.type) {
				case 0:
					mRichEditor.insertText(subjectText.text);
					break;
				case 1:
					mRichEditor.insertImageByURL(subjectText.text);
					break;
				}
			}

		}

	}


	/**
	 * 填充EditText原数据
	 */
	private void initEditData() {
		// Only title and visibility come from here; the body is filled by insertEditData.
		if (mSubjectOrigin != null) {
			mTitle = mSubjectOrigin.subject;
			mEtTitle.setText(mTitle);// 设置标题


			mTopicOpen = mSubjectOrigin.open;
			setTopicOpen();
		}

	}

	private void initData() {


		// Directory for camera photos, created on demand in openCamera; mTopicOpen starts as
		// public before any stored subject overrides it.
		PHOTO_DIR = new File(MTCommonUtils.getAbsPath(MTConsts.DIR_CACHE_IMAGE));
		mTopicOpen = 0;

		//Universal ImageLoader配置
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// Configures the shared ImageLoader instance with its defaults for this context.
		ImageLoader.getInstance().init(configuration);


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.viewNull:
			viewNull.setVisibility(View.GONE);
			if (mType == TYPE_CREATE_SUBJECT && mRichEditor.mFirstEdit != null) {
				// 请求EditText获取焦点，显示光标
				mRichEditor.mFirstEdit.requestFocus();
				layoutBtnsBottom.setVisibility(View.VISIBLE);
				MTCommonUtils.showInputState(MTCreateSubjectActivity.this);
			}

			break;
		case R.id.layoutPublicPrivate:
			// Flips 0 to 1; any nonzero value, including one loaded from the server, becomes 0.
			mTopicOpen = mTopicOpen == 0 ? 1 : 0;
			setTopicOpen();
			break;
		case R.id.tvPublishInPc:

			copyUrlAddress();

			break;
		case R.id.btnSelectImg:
			// The keyboard is hidden before leaving for the picker or the camera.
			mRichEditor.hideKeyBoard();
			// onActivityResult reads a picked path from CODE_RESULT under the
			// TYPE_SELECT_ONE_PHOTO request code.
			MTActionUtils.goSelectOnePhoto(MTCreateSubjectActivity.this);
			break;
		case R.id.btnCamera:
			mRichEditor.hideKeyBoard();
			openCamera();
			break;

		default:
			break;
		}
	}


	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		// Both back controls go through the same unsaved-input prompt.
		case R.id.btn_topbar_back:
		case R.id.tv_back_title:
			onBackPressed();
			break;

		case R.id.btn_topbar_btn1:
			MTLog.trace(TAG, "点击了发送按钮");
			// The send button always publishes with status 1.
			mTypeSaveStatus = 1;
			send();
			break;

		default:
			break;
		}

	}


	private void send() {
		// Order matters: the title is checked, then the loaded data and community, and only then
		// is anything submitted.
		mRichEditor.hideKeyBoard();

		if(mType == TYPE_CREATE_SUBJECT||mType == TYPE_EDIT_SUBJECT){//发布话题和修改话题
			mTitle = mEtTitle.getText().toString().trim();
			// After trimming, the title must hold 1 to 50 UTF-16 units; 51 characters are rejected
			// with the length hint.
			if (TextUtils.isEmpty(mTitle)) {
				showToast(R.string.hint_content_null); // 标题不允许没填写
				return ;
			}else if(mTitle.length() > 50){
				showToast(getString(R.string.limit_title_length_hint));
				return ;
			}
		}

		// -1 means no community chosen. The list is shown, or fetched again, and the user has to
		// press send again after choosing. An edited subject that has not loaded is fetched again
		// first.
		if (mType == TYPE_EDIT_SUBJECT && mSubjectOrigin == null) {
			sendRequestGetOrigin();
		} else if(mCommunityId == -1){
			int size = mCommunities.size();
			if (size > 0){
				showCommunitiesList(size);
			}else{

				showToast(getString(R.string.is_get_joined_community));

				sendRequest();
			}
		} else{
			// Disabled to block duplicate submissions; a failed image upload and the create and
			// modify handlers enable it again.
			mTopBarView.setBtnRight1Enable(false);
			showProgressDialog(0);

			// The editor blocks are read once here; later edits during the upload do not change
			// what is sent.
			List<MTRichTextEditor.EditData> editList = mRichEditor.buildEditData();
			dealEditData(editList);
		}

	}

	/**
	 * 获取所有的文本内容，并且提交到服务器上
	 *
	 * @param editList 编辑器中的文本和图片
	 */
	protected void dealEditData(List<MTRichTextEditor.EditData> editList) {
		// Text blocks become <p>…</p>, and the two-character sequence backslash-n (not a real
		// newline) splits them into paragraphs. Empty paragraphs are then removed, and each run of
		// real newlines becomes two <br/>, so "a\n\nb" turns into <p>a<br/><br/>b</p>.
		StringBuilder content = new StringBuilder();
		content.append("<!Doctype html><html><head><body>");
		mLocalImages.clear();
		for (MTRichTextEditor.EditData itemData : editList) {
			if (itemData.inputStr != null) {
				Log.d("RichEditor", "commit inputStr=" + itemData.inputStr);
				content.append("<p>");
				content.append(itemData.inputStr.replace("\\n", "</p><p>"));
				content.append("</p>");
			} else if (itemData.imagePath != null) {
				// Paths starting with the HTTP prefix are already remote and are written as they
				// are. Other paths produce the same tag but are also queued for upload, so their
				// local path in the src is replaced later.
				if (itemData.imagePath.startsWith(MTNetConst.HTTP_START)) {
					// <img/> 标签 的值 判断是否为 http[s]开头
					content.append("<img src=\"");
					content.append(itemData.imagePath);
					content.append("\" alt=\"\" />");
				} else {
					Log.d("RichEditor", "commit imgePath="+itemData.imagePath);
					content.append("<img src=\"");
					content.append(itemData.imagePath);
					content.append("\" alt=\"\" />");
					mLocalImages.add(itemData.imagePath);
				}

			}
		}
		content.append("</body></html>");
		mTextAllContent = content.toString();
		// Drops paragraphs left empty by blank text blocks or by a separator at the very start or
		// end.
		mTextAllContent = mTextAllContent.replace("<p></p>", "");
		mTextAllContent = mTextAllContent.replaceAll("\n+", "<br/><br/>");
		int imgSize = mLocalImages.size();
		// One MTImagesUpload per local image, all started together; each handler carries its own
		// path so results can arrive in any order. A path listed twice needs two successful
		// uploads, because each success removes one occurrence.
		if(imgSize > 0){
			for (int i = 0; i < imgSize; i++) {
				MTImagesUpload imagesUpload = new MTImagesUpload();
				imagesUpload.sendRequest(new MTImagesUploadHandler(imagesUpload, mLocalImages.get(i)),mLocalImages.get(i));
			}
		}else{//不提交图片，也要发出请求的。
			// Without local images the text is submitted at once.
			uploadAllTextContent();
		}
	}


	/**
	 * Create mode builds a new MTSubject from the collected fields with status set to
	 * mTypeSaveStatus. Edit mode overwrites the loaded subject in place, after saving its previous
	 * status for the modify handler. Any other mode sends nothing.
	 */
	private void uploadAllTextContent() {
		MTLog.trace(TAG, "mTextAllContent : "+mTextAllContent);
		switch (mType) {
		case TYPE_CREATE_SUBJECT:
			mSubjectCreate = new MTSubjectCreate();// 新建一个话题
			mSubjectCreateHandler = new MTSubjectCreateHandler();
			mSubjectNew = new MTSubject(mCommunityId, MTConfig.getUserId(), mTitle, mCoverImage, mTextAllContent, 0, mTopicOpen, 0,0);
			mSubjectNew.status = mTypeSaveStatus;
			mSubjectCreate.sendRequest(mSubjectCreateHandler, mSubjectNew); // 提交话题


			break;
		case TYPE_EDIT_SUBJECT:
			mSubjectModify = new MTSubjectModify();
			mSubjectOriginStatus = mSubjectOrigin.status;
			mSubjectOrigin.status = mTypeSaveStatus;
			mSubjectOrigin.open = mTopicOpen;

			mSubjectOrigin.content = mTextAllContent;
			mSubjectOrigin.coverImage = mCoverImage;
			mSubjectOrigin.subject = mTitle;
			mSubjectOrigin.communityId = mCommunityId;
			mSubjectModify.sendRequest(new MTSubjectModifyHandler(), mSubjectOrigin);
			break;
		}
	}




	/**
	 * Tracks one image upload. The subject is submitted only after every local path has left
	 * mLocalImages, which happens only on success; a failed upload shows a toast, leaves its
	 * path in the list and releases the dialog and the send button so that the user can retry.
	 */
	private class MTImagesUploadHandler extends Handler{
		/**
		 * The request whose result fields this handler reads, and the local path it uploaded.
		 */
		private MTImagesUpload mImagesUpload;
		private String mLocalPath;

		public MTImagesUploadHandler(MTImagesUpload imagesUpload,
				String imagePath) {
			this.mImagesUpload = imagesUpload;
			this.mLocalPath = imagePath;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MTNetConst.MSG_RESP_OK || mImagesUpload.mStatus != 1) {
				dismissProgressDialog();
				mTopBarView.setBtnRight1Enable(true);
			}
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if(mImagesUpload.mStatus == 1){
					// The cover is whichever upload succeeds first, which depends on completion
					// order rather than on the image's position in the text.
					if(mCoverImage == null){
						mCoverImage = mImagesUpload.mResult;
					}
					mReplaceUrl.put(mLocalPath,mImagesUpload.mResult);

					mLocalImages.remove(mLocalPath);
					// Submission starts when the last pending path is removed; with three images,
					// the third successful response triggers it, whichever image that is.
					if(mLocalImages.size() == 0){
						// 所有图片上传完成后，将本地路径替换为服务器地址
						Iterator iter = mReplaceUrl.keySet().iterator(); 
						while (iter.hasNext()) { 
							String key = iter.next().toString();
							String val = mReplaceUrl.get(key).toString();
							MTLog.trace(TAG, "key"+key+";;;val:"+val);
							// Every occurrence of the local path string in the built HTML is
							// replaced with its uploaded URL.
							mTextAllContent = mTextAllContent.replace(key, val);
						}
						uploadAllTextContent();
					}
				}else{
					showToast(R.string.server_busy);
				}
				break;
			// This result is reported as an unsupported image format.
			case MTNetConst.MSG_UNKNOWN_ERR:
				hintNoSupportFormat();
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
	 * Always releases the dialog and the send button first. On status 1, publishing opens the new
	 * subject's detail when an id came back and broadcasts it, while a draft opens the drafts list
	 * when an id came back; both then finish. Any other status shows the server message and a busy
	 * toast and keeps the editor open.
	 */
	private class MTSubjectCreateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mTopBarView.setBtnRight1Enable(true);
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if(mSubjectCreate.mStatus == 1){

					switch (mTypeSaveStatus) {
					case 1:
						showToast(R.string.send_success);
						if (mSubjectCreate.mSubjectId != 0) {
							MTActionUtils.goTopicDetail(MTCreateSubjectActivity.this, mSubjectCreate.mSubjectId);
						}

						// 返回广播

						mSubjectNew.id = mSubjectCreate.mSubjectId;
						mSubjectNew.createDate = mSubjectCreate.mCreateTime;
						mSubjectNew.avatar = MTConfig.getHeadUrl();
						mSubjectNew.nickname = MTConfig.getUserName();
						mSubjectNew.jobtitle = MTConfig.getJobTitle();
						mSubjectNew.company = MTConfig.getCompany();
						sendBroadcastSubjectCreate(mSubjectNew);
						break;
					case 2:

						showToast(R.string.save_draft_success);
						if (mSubjectCreate.mSubjectId != 0) {
							MTActionUtils.goMyDraft(MTCreateSubjectActivity.this);
						}
						break;
					}
					finish();
				}else{
					showToast(mSubjectCreate.mMessage);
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

	/**
	 * On status 1 it returns RESULT_OK with an empty intent and finishes; otherwise it shows the
	 * server message and a busy hint. The result is read from mCommentCreate.
	 */
	private class MTCommentCreateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mTopBarView.setBtnRight1Enable(true);
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if(mCommentCreate.mStatus == 1){
					showToast(R.string.send_success);
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();



				}else{
					showToast(mCommentCreate.mMessage);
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
	 * Publishing a subject whose saved status was 2 also broadcasts it, while re-publishing an
	 * already published subject does not. Both publish and draft then return the title to the
	 * caller and finish.
	 */
	private class MTSubjectModifyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mTopBarView.setBtnRight1Enable(true);
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:

				if(mSubjectModify.mStatus == 1){
					switch (mTypeSaveStatus) {
					case 1:
						if (mSubjectOriginStatus == 2) {
							// 草稿发布后发送广播
							sendBroadcastSubjectCreate(mSubjectOrigin);
						}
						showToast(R.string.send_success);
						break;
					case 2:

						showToast(R.string.save_draft_success);
						break;

					}
					// 返回结果
					returnResult();
				}else{
					showToast(mSubjectModify.mMessage);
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
	 * Sends the subject as an extra under CODE_RESULT with the ACTION_SUBJECT_CREATE action.
	 */
	private void sendBroadcastSubjectCreate(MTSubject subjectOrigin) {

		Intent intent = new Intent(MTConsts.ACTION_SUBJECT_CREATE);
		intent.putExtra(MTConsts.CODE_RESULT, subjectOrigin);
		sendBroadcast(intent);
	}


	/**
	 * Returns the trimmed title under CODE_RESULT with RESULT_OK and closes the screen.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra(MTConsts.CODE_RESULT, mTitle);
		setResult(RESULT_OK, intent);
		finish();

	}






	/**
	 * The photo is named from the current time in milliseconds and its file is kept in
	 * mCurrentPhotoFile, because the camera writes to EXTRA_OUTPUT and onActivityResult inserts
	 * from that field. Without a camera app the start throws ActivityNotFoundException and a toast
	 * is shown.
	 */
	protected void openCamera() {
		try {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			mCurrentPhotoFile = new File(PHOTO_DIR, "MTCamera_"+ System.currentTimeMillis() + ".jpg");
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.sc_crop_no_app);
		}
	}




	public static Intent getTakePickIntent(File f) {
		// Asks the capture app to write the full image to the given file through EXTRA_OUTPUT.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if(resultCode == RESULT_OK ){
			switch (requestCode) {
			// Return from the login started in onCreate: load what onCreate would have loaded.
			case MTNetConst.CODE_REQUEST_LOGIN_INIT:

				// Repeats the loading onCreate skipped: edit mode loads the subject and every
				// other mode fetches communities.
				if (MTConfig.getUserId() > 0) {
					if (mType == TYPE_EDIT_SUBJECT) {
						sendRequestGetOrigin();
					} else {
						sendRequest();
					}
				}

				break;
			case REQUEST_CODE_CAPTURE_CAMEIA:
				// The camera result carries no path, so the file chosen in openCamera is inserted.
				mRichEditor.insertImage(mCurrentPhotoFile.getAbsolutePath());
				break;
			case REQUEST_CODE_PICK_IMAGE:
				// The picked content URI is turned into a file path before insertion;
				// getRealFilePath may return null.
				Uri uri = data.getData();
				mRichEditor.insertImage(getRealFilePath(uri));
				break;
			case MTConsts.TYPE_SELECT_ONE_PHOTO:

				if (resultCode == RESULT_OK && data != null) {
					mRichEditor.insertImage(data.getStringExtra(MTConsts.CODE_RESULT));
				}

				break;
			}
		}

	}


	public String getRealFilePath(Uri uri){
		String data = null;
		if (null != uri) {
			String scheme = uri.getScheme();
			if (null == scheme) {
				data = uri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				data = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { ImageColumns.DATA }, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(ImageColumns.DATA);
						if (index > -1) {
							data = cursor.getString(index);
						}
					}
					cursor.close();
				}
			}
		}
		return data;
	}




	// 加粗
	private void setupBold() {
		ImageView bold = (ImageView) findViewById(R.id.bold);
		bold.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The negation of contains(1) is passed, so each click flips this style on the
				// last focused field; the other buttons pass 2 to 5 in the same way.
				mRichEditor.lastFocusEdit.bold(!mRichEditor.lastFocusEdit.contains(1));
			}
		});
		bold.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View view) {
				// A long press only shows a toast naming the button and changes nothing.
				Toast.makeText(getApplicationContext(), R.string.toast_bold, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	// 斜体
	private void setupItalic() {
		ImageView italic = (ImageView) findViewById(R.id.italic);
		italic.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				mRichEditor.lastFocusEdit.italic(!mRichEditor.lastFocusEdit.contains(2));
			}
		});
		italic.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(getApplicationContext(), R.string.toast_italic, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	// 下划线
	private void setupUnderline() {
		ImageView underline = (ImageView) findViewById(R.id.underline);
		underline.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				mRichEditor.lastFocusEdit.underline(!mRichEditor.lastFocusEdit.contains(3));
			}
		});
		underline.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(getApplicationContext(), R.string.toast_underline, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	// 删除符
	private void setupStrikethrough() {
		ImageView strikethrough = (ImageView) findViewById(R.id.strikethrough);
		strikethrough.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				mRichEditor.lastFocusEdit.strikethrough(!mRichEditor.lastFocusEdit.contains(4));
			}
		});
		strikethrough.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(getApplicationContext(), R.string.toast_strikethrough, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	// 点符
	private void setupBullet() {
		ImageView bullet = (ImageView) findViewById(R.id.bullet);
		bullet.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				mRichEditor.lastFocusEdit.bullet(!mRichEditor.lastFocusEdit.contains(5));
			}
		});
		bullet.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(getApplicationContext(), R.string.toast_bullet, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	// 链接
	private void setupLink() {
		ImageView link = (ImageView) findViewById(R.id.link);
		link.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				showLinkDialog();
			}
		});
		link.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(getApplicationContext(), R.string.toast_insert_link, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	// 显示Link对话框
	private void showLinkDialog() {
		// The selection is read before the dialog opens, so the link applies to the range selected
		// at that moment; with only a cursor, start equals end.
		final int start = mRichEditor.lastFocusEdit.getSelectionStart();
		final int end = mRichEditor.lastFocusEdit.getSelectionEnd();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		View view = getLayoutInflater().inflate(R.layout.dialog_link, null, false);
		final EditText editText = (EditText) view.findViewById(R.id.edit);
		// Places the cursor after any text the dialog layout already contains.
		editText.setSelection(editText.getText().length());
		builder.setView(view);

		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String link = editText.getText().toString().trim();

				if (!TextUtils.isEmpty(link)) {
					// Only links starting with the http_start string are applied; otherwise a hint
					// is shown, an empty entry does nothing, and the dialog closes in every case.
					if (!link.startsWith(getString(R.string.http_start))) {
						showToast(R.string.http_support_hint);
					}else{
						mRichEditor.lastFocusEdit.link(link, start, end);
					}
				}


			}
		});
		// Cancel closes the dialog and changes nothing.
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}


}
