/*
 * Lets the user write a reply to a subject, or edit an existing reply, with text and photos, and
 * sends it to the server. The TAG_TYPE extra chooses between creating and modifying. Photos are
 * picked in PhotoSelectorActivity and shown as thumbnails ahead of the add button in a flow
 * layout. On Send, newlines become <br/> tags and an img tag is appended for each local path. Each
 * photo is then uploaded separately, and once the success count reaches the number of photos, the
 * local paths in the text are swapped for the returned URLs and the comment is sent.
 * mTextAllContent, mHasUploadCount and mReplaceUrl carry state between these asynchronous steps.
 */
package com.norrevex.mantouandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTFlowLayout;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTComment;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTCommentCreate;
import com.norrevex.mantouandroid.net.MTCommentGet;
import com.norrevex.mantouandroid.net.MTCommentModify;
import com.norrevex.mantouandroid.net.MTImagesUpload;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTSubjectModify;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTImageLoader;
import com.norrevex.mantouandroid.utils.MTLog;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MTReplyActivity extends MTBaseActivity implements
		MTTopBarView.OnTopBarClickListener, View.OnClickListener {

	/**
	 * Values for the TAG_TYPE extra. With any other value, getIntentData reads no ids, initView
	 * sets no title and uploadAllTextContent sends nothing.
	 */
	public static final int TYPE_CREATE_COMMENT = 1;
	public static final int TYPE_EDIT_COMMENT = 3;
	public static final String TAG_TYPE = "TAG_TYPE";
	public static final String TAG_COMMUNITY_ID = "COMMUNITY_ID";
	public static final String TAG_SUBJECT_ID = "COMMON_ID";
	public static final String TAG_COMMENT_ID = "COMMENT_ID";
	public static final String TAG_PARENT_USER_ID = "PARENT_USER_ID";
	private final String TAG = MTReplyActivity.class.getSimpleName();

	private MTSubjectModify mSubjectModify;
	private MTCommentCreate mCommentCreate;
	private MTCommentGet mCommentGet;

	private EditText mEtContent;
	protected ImageView mIvAddPhoto;

	private MTCommentCreateHandler mCommentCreateHandler;
	private MTFlowLayout mImagesLayout;
	protected ViewGroup.MarginLayoutParams mLayoutParams;
	/**
	 * Local paths of the chosen photos, in the order they were picked. The same strings are the
	 * keys of mReplaceUrl and the text that gets replaced inside mTextAllContent.
	 */
	protected ArrayList<String> mListImgPath = new ArrayList<>();

	/**
	 * Counts successful image uploads in the current send. The posted runnable resets it to 0, and
	 * the upload handler compares it with mListImgPath's size.
	 */
	private int mHasUploadCount;
	/**
	 * Built by send, rewritten by the upload handler and read by uploadAllTextContent.
	 * onBackPressed also overwrites it with the trimmed raw text.
	 */
	private String mTextAllContent;
	private int mType;
	private int mCommunityId;
	private int mSubjectId;
	private int mCommentId;
	private int mParentUserId;
	/**
	 * Takes the URL of whichever upload succeeds first, because later results find it non-null and
	 * leave it alone.
	 */
	private String mCoverImage;

	/**
	 * Maps each local photo path to the URL the server returned for it.
	 */
	private HashMap<String, String> mReplaceUrl = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);

		initData();
		initView();
		// Only an edit has a comment to fetch; when creating, mCommentId is still 0 here.
		if (mType == TYPE_EDIT_COMMENT) {
			sendRequestGetEditComment();
		}
	}

	private void initData() {

	}

	/**
	 * Fetches the comment with mCommentId. Status 1 is success, any other status shows the
	 * server-busy hint, and network failures show their own hints.
	 */
	private void sendRequestGetEditComment() {
		mCommentGet = new MTCommentGet();
		mCommentGet.sendRequest(new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					if (mCommentGet.mResult.status == 1) {
						MTComment data = mCommentGet.mResult.data;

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

		}, mCommentId);
	}

	@Override
	protected void getIntentData() {
		// A missing type falls back to create. A missing community id gives -1, and every other
		// missing id gives 0.
		mType = getIntent().getIntExtra(TAG_TYPE, TYPE_CREATE_COMMENT);
		mCommunityId = getIntent().getIntExtra(TAG_COMMUNITY_ID, -1);

		switch (mType) {
		case TYPE_CREATE_COMMENT:
			mSubjectId = getIntent().getIntExtra(TAG_SUBJECT_ID, 0);
			mParentUserId = getIntent().getIntExtra(TAG_PARENT_USER_ID, 0);
			break;
		// Edit also reads the comment id, which the fetch uses and uploadAllTextContent sets on
		// the modified comment.
		case TYPE_EDIT_COMMENT:
			mSubjectId = getIntent().getIntExtra(TAG_SUBJECT_ID, 0);
			mCommentId = getIntent().getIntExtra(TAG_COMMENT_ID, 0);
			mParentUserId = getIntent().getIntExtra(TAG_PARENT_USER_ID, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mTopBarView.showBackBtn();
		mTopBarView.showRightBtnText(R.string.action_send);
		mTopBarView.setTopBarClickListener(this);

		mEtContent = (EditText) findViewById(R.id.etContent);
		mImagesLayout = (MTFlowLayout) findViewById(R.id.flFlowLayout);

		int itemMargin = getResources().getDimensionPixelOffset(
				R.dimen.threedp);
		// four thumbnails per row between the horizontal margins
		int imageSize = (MTApplication.getScreenWidth() - getResources()
				.getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2 - itemMargin* 3) / 4;
		// With a 1080 px screen, a 48 px side margin and a 9 px item margin, the size is (1080 -
		// 96 - 27) / 4 = 239 px after integer division. The add button and every thumbnail share
		// these params, including their right and bottom margins.
		mLayoutParams = new ViewGroup.MarginLayoutParams(imageSize, imageSize);
		mLayoutParams.rightMargin = itemMargin;
		mLayoutParams.bottomMargin = itemMargin;

		// The add button is the only child at this point, and updateLayout always inserts before
		// the last child, so the button stays at the end.
		mIvAddPhoto = new ImageView(this);
		mIvAddPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mIvAddPhoto.setImageResource(R.drawable.plus_image);
		mIvAddPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputAll();
				// At or above the limit, a click hides the button instead of opening the picker.
				// Otherwise the picker gets the current count as CODE_TRANS_COUNT, and request
				// code 0 matches the check in onActivityResult.
				if (mListImgPath.size() >= MTConsts.COUNT_IMAGES_LIMIT) {
					mIvAddPhoto.setVisibility(View.INVISIBLE);
				} else {
					Intent intent = new Intent(MTReplyActivity.this,
							PhotoSelectorActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("CODE_TRANS_COUNT", mListImgPath.size());
					startActivityForResult(intent, 0);
				}
			}
		});
		mImagesLayout.addView(mIvAddPhoto, mLayoutParams);

		switch (mType) {
		case TYPE_CREATE_COMMENT:
		case TYPE_EDIT_COMMENT:
			mTopBarView.setTitle(R.string.reply);
			break;

		default:
			break;
		}
	}

	protected void hideInputAll() {
		MTCommonUtils.hideInputState(this);
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			onBackPressed();
			break;
		case R.id.btn_topbar_btn1:
			MTCommonUtils.hideInputState(this);
			send();
			break;

		default:
			break;
		}
	}

	private void send() {

		// Send is disabled first. It is enabled again on empty input and in each handler's end
		// paths.
		mTopBarView.setBtnRight1Enable(false);
		mTextAllContent = mEtContent.getText().toString().trim();

		// Trimming happens first, so leading and trailing newlines are dropped. For example,
		// "a\nb" becomes "a<br/>b".
		mTextAllContent = mTextAllContent.replace("\n", "<br/>");
		final int imgSize = mListImgPath.size();
		// Either text or at least one photo is enough to send.
		if (mTextAllContent.isEmpty() && imgSize == 0) {
			mTopBarView.setBtnRight1Enable(true);
			showToast(R.string.hint_content_null);
		} else { 
			showProgressDialog(0);
			// The handler is created on the main thread, so the upload work runs there 100 ms
			// after the progress dialog is shown.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mHasUploadCount = 0;

					// 替换成网络图片地址
					StringBuilder content = new StringBuilder();
					// With paths /a.jpg and /b.jpg, the text gains <img src="/a.jpg" alt="" />
					// followed by the same tag for /b.jpg. The upload handler later swaps each
					// path for its URL.
					if (imgSize > 0) {
						for (int i = 0; i < imgSize; i++) {
							String imagePath = mListImgPath.get(i);
							content.append("<img src=\"");
							content.append(imagePath);
							content.append("\" alt=\"\" />");
						}
						mTextAllContent += content.toString();
					}
					if (imgSize > 0) {
						// Each photo gets its own MTImagesUpload and handler, and the handler
						// holds the local path. That way each result is tied to its path, whatever
						// order the responses come back in.
						for (int i = 0; i < imgSize; i++) {
							final String imagePath = mListImgPath.get(i);
							MTImagesUpload imagesUpload = new MTImagesUpload();
							imagesUpload.sendRequest(new MTImagesUploadHandler(
									imagesUpload, imagePath), imagePath);
						}
					} else {
						uploadAllTextContent();
					}
				}
			}, 100);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// updateLayout tagged the delete button with the photo path under textMark and with the
		// whole thumbnail view as the plain tag. ArrayList.remove(Object) drops only the first
		// equal path.
		case R.id.ivItemDelete:
			mListImgPath.remove(v.getTag(R.id.textMark).toString());
			mImagesLayout.removeView((View) v.getTag());
			if (mListImgPath.size() >= 8) {
				mIvAddPhoto.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	private class MTImagesUploadHandler extends Handler {
		private MTImagesUpload mImagesUpload;
		private String mLocalPath;

		public MTImagesUploadHandler(MTImagesUpload imagesUpload, String imagePath) {
			this.mImagesUpload = imagesUpload;
			this.mLocalPath = imagePath;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				// Status 1 marks success, and mResult then holds the uploaded image's URL.
				if (mImagesUpload.mStatus == 1) {

					if (null == mCoverImage) {
						mCoverImage = mImagesUpload.mResult;
					}
					mReplaceUrl.put(mLocalPath, mImagesUpload.mResult);
					mHasUploadCount++;
					// String.replace swaps every occurrence of each local path, including one the
					// user typed into the text. For example, "/a.jpg" becomes the server URL
					// everywhere in the content.
					if (mListImgPath.size() == mHasUploadCount) {
						// 替换所有的url
						showToast(getString(R.string.all_images_have_uploaded));
						Set<String> keys = mReplaceUrl.keySet();
						for (Iterator iter = keys.iterator(); iter.hasNext();) {
							String key = iter.next().toString();
							String val = mReplaceUrl.get(key).toString();
							MTLog.trace(TAG, "key" + key + ";;;val:" + val);
							mTextAllContent = mTextAllContent.replace(key, val);
						}
						uploadAllTextContent();
					}
				} else {
					// A failed upload closes the dialog and re-enables Send. The count never
					// reaches the photo total, so the text is not sent.
					dismissProgressDialog();
					mTopBarView.setBtnRight1Enable(true);
					MTLog.error(TAG, "图片上传失败！");
					showToast(R.string.server_busy);
				}
				break;
			case MTNetConst.MSG_NET_NO_OPEN:
				hintNetNoOpen();
				dismissProgressDialog();
				mTopBarView.setBtnRight1Enable(true);
				break;

			// MSG_UNKNOWN_ERR is shown to the user as an unsupported image format.
			case MTNetConst.MSG_UNKNOWN_ERR:
				hintNoSupportFormat();
				dismissProgressDialog();
				mTopBarView.setBtnRight1Enable(true);
				break;
			default:
				hintNetConnError();
				dismissProgressDialog();
				mTopBarView.setBtnRight1Enable(true);
				break;
			}
		}
	}

	/**
	 * 构建所有的文本内容成功 开始上传
	 */
	private void uploadAllTextContent() {
		MTLog.trace(TAG, "mTextAllContent : " + mTextAllContent);
		switch (mType) {
		case TYPE_CREATE_COMMENT:
			mCommentCreate = new MTCommentCreate();
			mCommentCreateHandler = new MTCommentCreateHandler();

			// The comment carries the community and subject ids, the logged-in user id, the built
			// content and the parent user id.
			MTComment comment = new MTComment(mCommunityId, mSubjectId,
					MTConfig.getUserId(), mTextAllContent, 1, mSubjectId,
					mParentUserId);
			mCommentCreate.sendRequest(mCommentCreateHandler, comment);

			break;

		case TYPE_EDIT_COMMENT:
			final MTCommentModify commentModify = new MTCommentModify();
			MTComment tComment = new MTComment(mCommunityId, mSubjectId,
					MTConfig.getUserId(), mTextAllContent, 1, mSubjectId,
					mParentUserId);
			// Setting the id tells the modify request which existing comment to change.
			tComment.id = mCommentId;
			commentModify.sendRequest(new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// As with a new comment, every outcome releases the dialog and Send.
					dismissProgressDialog();
					mTopBarView.setBtnRight1Enable(true);
					switch (msg.what) {
					case MTNetConst.MSG_RESP_OK:
						// On a non-1 status, the server's own message is shown and the screen
						// stays open.
						if (commentModify.mStatus == 1) {
							showToast(R.string.change_success);
							finish();
						} else {
							showToast(commentModify.mMessage);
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

			}, tComment);

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Only the text is checked, so a draft that holds only photos exits without asking. This
		// also overwrites mTextAllContent.
		mTextAllContent = mEtContent.getText().toString().trim();
		if (mTextAllContent.isEmpty()) {
			super.onBackPressed();
		} else {
			AlertDialog mAlertDialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您已编辑内容,确认退出吗?")
					.setPositiveButton("停留",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();

								}
							}).create();
			mAlertDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the add button's picker launch.
		if (requestCode == 0 && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			@SuppressWarnings("unchecked")
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
					.getSerializable("photos");
			if (photos != null && !photos.isEmpty()) {
				String path;
				int tSize = photos.size();
				for (int i = 0; i < tSize; i++) {
					path = photos.get(i).getOriginalPath();
					// Hitting a path that was already chosen shows a hint and returns. Photos
					// earlier in the same result stay added, and the ones after it are skipped.
					if (mListImgPath.contains(path)) {
						showToast(getResources().getString(
								R.string.hava_selected_photo));
						return;
					}
					mListImgPath.add(path);
					if (mListImgPath.size() >= MTConsts.COUNT_IMAGES_LIMIT) {
						mIvAddPhoto.setVisibility(View.INVISIBLE);
					}
					updateLayout(path);
				}
			}
		}
	}

	protected void updateLayout(String url) {
		// childCount includes the add button at the end. With the button and two thumbnails,
		// childCount is 3, the new view goes in at index 2 and the button moves to index 3.
		int childCount = mImagesLayout.getChildCount();
		View view = View.inflate(this, R.layout.item_img_delete,
				null);
		ImageView imgView = (ImageView) view.findViewById(R.id.ivItemPhoto);
		ImageView ivItemDelete = (ImageView) view
				.findViewById(R.id.ivItemDelete);
		ivItemDelete.setTag(view);
		ivItemDelete.setTag(R.id.textMark, url);
		ivItemDelete.setOnClickListener(this);
		imgView.setTag(url);
		setImage(url, imgView, mLayoutParams.width, mLayoutParams.height, childCount - 1);
		mImagesLayout.addView(view, childCount - 1, mLayoutParams);
	}

	/**
	 * The image is loaded at the layout-param size. Tapping the thumbnail only writes a trace log.
	 */
	protected void setImage(String url, ImageView imgView, int imgWidth,
			int imgHeight, int currIndex) {
		MTImageLoader.getInstance().loadImage(url, imgView, imgWidth, imgHeight);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTLog.trace(TAG, "点击了图片按钮 要浏览放大图片");
			}
		});
	}

	private class MTCommentCreateHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The dialog is closed and Send enabled before looking at the result, so every outcome
			// releases them.
			dismissProgressDialog();
			mTopBarView.setBtnRight1Enable(true);
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:

				// On success, the created comment's data goes back to the caller under CODE_RESULT
				// with RESULT_OK. On failure, the server message is shown, or the busy hint when
				// there is no message.
				if (mCommentCreate.mStatus == 1) {
					showToast(R.string.send_success);
					Intent intent = new Intent();
					intent.putExtra(MTConsts.CODE_RESULT,
							mCommentCreate.mResult.data);
					setResult(RESULT_OK, intent);
					
					finish(); 
				} else if (mCommentCreate.mMessage != null) {
					showToast(mCommentCreate.mMessage);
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
