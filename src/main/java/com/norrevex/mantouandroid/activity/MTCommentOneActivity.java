/*
 * Shows one comment with its replies, and lets the user reply, like, delete and open its images.
 * onCreate sizes things and binds views, then sendRequest fetches the comment into mCommentsGet.
 * MTCommentsOneGetHandler rebuilds the header, image area and reply rows from
 * mCommentsGet.mCommentsOne.data. Taps, including those from clickable spans inside reply rows,
 * end in onClick, which dispatches on the view id and reads indexes and user ids from view tags
 * set during rendering. mSecondIndex is shared state: clickItemReview sets it from the tapped
 * view, and the send and delete paths read it. Like results patch the loaded data in place, while
 * new or deleted replies trigger another sendRequest.
 */
package com.norrevex.mantouandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTFlowLayout;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTComment;
import com.norrevex.mantouandroid.bean.MTCommentsOne;
import com.norrevex.mantouandroid.bean.MTLike;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTCommentCreate;
import com.norrevex.mantouandroid.net.MTCommentDelete;
import com.norrevex.mantouandroid.net.MTCommentsGet;
import com.norrevex.mantouandroid.net.MTLikeCreate;
import com.norrevex.mantouandroid.net.MTLikeDelete;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单回复Activity
 * ClassName: MTCommentOneActivity
 */
public class MTCommentOneActivity extends MTBaseListReplyActivity 
		implements MTTopBarView.OnTopBarClickListener, View.OnClickListener {
    /**
     * Used for trace logs and passed to goPersonOtherFromHeadItem.
     */
    private final String TAG = MTCommentOneActivity.class.getSimpleName();
    /**
     * Replaced on every sendRequest. All handlers read this field rather than a captured instance,
     * so they see whichever request object was created last.
     */
    private MTCommentsGet mCommentsGet;
    /**
     * Id of the comment shown. It is also the id deleted by deleteComment and the id handed to the
     * option menu.
     */
    private int mCommentId;
	/**
	 * Group 1 captures the digits between "xt1/" and the next underscore, used as the width of a
	 * single image; ".../xt1/800_100/uploadv2/..." gives 800.
	 */
	private final String REGEX_IMG_XT_WIDTH = "xt1/(\\d+)_";	// 正则表达式规则
	/**
	 * Group 1 captures the digits just before "/uploadv2/"; the same example URL gives a height of
	 * 100.
	 */
	private final String REGEX_IMG_XT_HEIGHT = "_(\\d+)/uploadv2/";
    /**
     * Intent extra key read by getIntentData.
     */
    public final static String CODE_COMMENT_ID = "CODE_COMMENT_ID";
    /**
     * The value -1 means the main comment, and 0 or more is an index into data.content. It holds
     * the int default 0 until clickItemReview sets it.
     */
    private int mSecondIndex;							// 二级回复的索引
	/**
	 * One span instance is shared by every reply row. It opens the page of the user in the tapped
	 * TextView's itemUserId tag.
	 */
	private ClickableSpan nameClickableSpan = new ClickableSpan() {					// 点击名字效果
		@Override
		public void onClick(View widget) {
			MTActionUtils.goPersonOther(MTCommentOneActivity.this, (Integer) widget.getTag(R.id.itemUserId));
		}
		// Overriding without calling super drops ClickableSpan's default link colour and
		// underline, so names keep only this colour.
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ContextCompat.getColor(MTCommentOneActivity.this, R.color.main_txt_color));
		}
	};
	/**
	 * Shared across rows in the same way. It reads itemParentUserId, the user being answered in a
	 * type 3 reply.
	 */
	private ClickableSpan parentNameClickableSpan = new ClickableSpan() {				// 点击被回复人名字效果
		@Override
		public void onClick(View widget) {
			MTActionUtils.goPersonOther(MTCommentOneActivity.this, (Integer) widget.getTag(R.id.itemParentUserId));
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ContextCompat.getColor(MTCommentOneActivity.this, R.color.main_txt_color));
		}
	};
	/**
	 * Set to a quarter of the screen width, not a fixed size. It caps the short side of a too-wide
	 * or too-thin single image.
	 */
	private int mImgNormal140;	// 图片适宽
	/**
	 * Set to a quarter of the screen height. It caps the long side of a single image.
	 */
	private int mImgNormal360;	// 图片标准尺寸
	private int mItemPadding;
	private int mItemColor;
	private int mMinImgHeight;
	/**
	 * In single-image sizing, a width/height ratio below this counts as too thin and one above
	 * scale_big counts as too wide.
	 */
	private final float scale_small = 0.2f;		// 过瘦比例
	private final float scale_big = 5f;			// 过胖比例
    /**
     * Set only when deleting one of the user's own replies; MTDeleteReviewHandler reads its status
     * from this field.
     */
    private MTCommentDelete mCommentDelete;
    /**
     * Covers the text after the name or names in each reply row, so tapping it routes the row view
     * to onClick.
     */
    private MTTextClickableSpan textClickableSpan = new MTTextClickableSpan();
    /* 将要用的控件 */
    ImageView  ivItemHeadPhoto;				// 主评论
    TextView tvItemUsername;
    TextView tvItemDateTime;
    ImageView ivItemActions;
    TextView wvItemContent;					// 主评论
    TextView tvItemLikeCount;
    TextView tvItemReplyCount;
	MTFlowLayout layoutItemFlow;			// 图片
	LinearLayout layoutReviews;				// 二级回复
	LinearLayout layoutSpreadReviews;		// 评论栏
	LinearLayout layoutItemLike;			// 点赞
	LinearLayout layoutItemReply;			// 回复
    ImageView ivItemLikeIcon;
    ImageView ivItemReply;
    /**
     * One instance is reused by every thumbnail in a multi-image post.
     */
    protected ViewGroup.MarginLayoutParams mLayoutParams;	// 多图时的图片布局参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_one);

        initData();
		// initView must run before sendRequest, because sendRequest disables layoutItemLike right
		// away.
		initView();
		sendRequest();
	}

	/**
	 * 初始化数据元素
	 */
	private void initData() {
		mMinImgHeight = getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
		mImgNormal360 = MTApplication.getScreenHeight() / 4;
		mImgNormal140 = MTApplication.getScreenWidth() / 4;
        int itemMargin = getResources().getDimensionPixelOffset(R.dimen.threedp);
		// Fits three thumbnails per row: screen width minus both horizontal margins and two gaps,
		// divided by 3. With a 1080 px screen, 48 px margins and 9 px gaps this is (1080 - 96 -
		// 18) / 3 = 322.
		int imageSize = (MTApplication.getScreenWidth() -
                getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2 -
                itemMargin * 2) / 3;
		mLayoutParams = new ViewGroup.MarginLayoutParams(imageSize, imageSize);
		// The right and bottom margins form the gaps between grid cells.
		mLayoutParams.rightMargin = itemMargin;
		mLayoutParams.bottomMargin = itemMargin;

		mItemPadding = getResources().getDimensionPixelOffset(R.dimen.threedp);
		mItemColor = ContextCompat.getColor(this, R.color.color9);
	}

	@Override
	protected void getIntentData() {
		// Falls back to 0 when the extra is absent.
		mCommentId = getIntent().getIntExtra(CODE_COMMENT_ID, 0);
	}

	@Override
	protected void sendRequest() {
		// The like reads the loaded comment, so it waits for each load or reload to come back.
		layoutItemLike.setEnabled(false);
		mCommentsGet = new MTCommentsGet();
		// The response lands in mCommentsGet.mCommentsOne and is handled by
		// MTCommentsOneGetHandler.
		mCommentsGet.sendRequest(new MTCommentsOneGetHandler(), MTCommentsGet.TYPE_COMMENT_ONE, mCommentId, 1, 100);
	}

	@Override
	protected void initView() {
		mTopBarView = (MTTopBarView)findViewById(R.id.vTopBar);
		mTopBarView.setTopBarClickListener(this);
		mTopBarView.showBackBtn();
		mTopBarView.setTitle(R.string.review);

        mLayoutReplyBottom = (LinearLayout)findViewById(R.id.layoutReplyBottom);
		mBtnSendBottom = (Button)findViewById(R.id.btnSendBottom);
        // The send button goes through the btnSendBottom case of onClick.
        mBtnSendBottom.setOnClickListener(this);
    	mEtReplyBottom = (EditText)findViewById(R.id.etReplyBottom);

		ivItemHeadPhoto = (ImageView)findViewById(R.id.ivItemHeadPhoto);
        tvItemUsername = (TextView)findViewById(R.id.tvItemUsername);
        // Both the head photo and the name open the author's page, using the headPhotoClick tags
        // set when data loads.
        ivItemHeadPhoto.setOnClickListener(this);
        tvItemUsername.setOnClickListener(this);
        tvItemDateTime = (TextView)findViewById(R.id.tvItemDateTime);
        ivItemActions = (ImageView)findViewById(R.id.ivItemActions);
        wvItemContent = (TextView)findViewById(R.id.wvItemContent);
        tvItemLikeCount = (TextView)findViewById(R.id.tvItemLikeCount);
        tvItemReplyCount = (TextView)findViewById(R.id.tvItemReplyCount);
        layoutReviews = (LinearLayout)findViewById(R.id.layoutReviews);
        layoutSpreadReviews = (LinearLayout)findViewById(R.id.layoutSpreadReviews);
        layoutItemLike = (LinearLayout)findViewById(R.id.layoutItemLike);
        layoutItemReply = (LinearLayout)findViewById(R.id.layoutItemReply);
        ivItemLikeIcon = (ImageView)findViewById(R.id.ivItemLikeIcon);
        // Registered once here. Its enabled state is toggled by sendRequest, the load handler and
        // the like handlers.
        layoutItemLike.setOnClickListener(this);
        ivItemReply = (ImageView)findViewById(R.id.ivItemReply);
        // After each load this view is tagged -1, which makes clickItemReview target the main
        // comment.
        ivItemReply.setOnClickListener(this);
        layoutItemFlow = (MTFlowLayout)findViewById(R.id.flItemFlowLayout);
	}

    /**
     * Text taps go through onClickView, so the row TextView, with its id and index tag, takes the
     * same dispatch as any other click.
     */
    private class MTTextClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {			// 评论文字点击事件=回复

            onClickView(view);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(MTCommentOneActivity.this, R.color.main_txt_color));
        }
    }

	/**
	 * Left empty. MTCommentsOneGetHandler clears and refills layoutReviews itself on every load.
	 */
	@Override
	protected void clearResultList() {

	}

	/**
	 * 监听事件回调
	 */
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

	/**
	 * 长按弹窗事件回调
	 */
	@Override
	protected void onOptionMenuClick(int id, int position, int requestCode) {
		MTLog.trace(TAG, "onOptionMenuClick(int id, int index, int position, int requestCode)");

		// 128 is the request code the ivItemActions case passes to showOptionMenu. The menu has
		// one item, so position 0 is delete.
		switch (requestCode) {
			case 128:			// 回复一级长按
				switch (position) {
					case 0:										// 点击删除	
						deleteComment();

						break;
					default:
						break;
				}
				break;
			
			default:
				break;
		}

	}

	/**
	 * 删除回复
	 */
	private void deleteComment() {
        // A local request, separate from mCommentDelete: it removes the main comment itself, by
        // mCommentId.
        MTCommentDelete commentDelete = new MTCommentDelete();
		commentDelete.sendRequest(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					// commentDelete is captured by the anonymous handler so the handler can read
					// the response status.
					if (commentDelete.mStatus == 1) {
						showToast(getString(R.string.delete_success));
						// The comment shown no longer exists, so the screen closes instead of
						// reloading.
						finish();			// 删除成功后返回上一页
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
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.headPhotoClick:			// 点击头像或名字进入他人页
		case R.id.ivItemHeadPhoto:
		case R.id.tvItemUsername:
			MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_PROFILE);
        	// The user id comes from the headPhotoClick tag set in MTCommentsOneGetHandler.
        	MTActionUtils.goPersonOtherFromHeadItem(TAG, v, this);

			break;
		case R.id.itemPhoto:				// 点击图片查看大图
            // Each rendered image carries two tags: the full list of original-size URLs and its
            // own position in that list.
            ArrayList<String> paths = (ArrayList<String>)v.getTag(R.id.itemPhoto);
            int index = (Integer) v.getTag(R.id.index);
            Intent intent = new Intent(this, HKNetImgViewActivity.class);
            intent.putStringArrayListExtra(HKNetImgViewActivity.CODE_URLS_IMG, paths);	// 所有图片路径
            intent.putExtra(HKNetImgViewActivity.CODE_URLS_INDEX, index);	// 图片位置信息
            startActivity(intent);
			break;
        // Only rows for the user's own replies get this id. Their plain Integer tag is the reply's
        // index.
        case R.id.textViewDelete:			// 点击自己的二级评论，确认删除
	        {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.hint).setMessage(R.string.is_be_sure_delete).setPositiveButton(R.string.be_sure_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 确认后删除该二级评论
						MTCommentOneActivity.this.clickItemReview(v);
						// clickItemReview has to run first, because it sets mSecondIndex from the
						// row's tag and the id sent below is read through that index.
						MTCommentOneActivity.this.mCommentDelete = new MTCommentDelete();
						MTCommentOneActivity.this.mCommentDelete.sendRequest(new MTDeleteReviewHandler(), mCommentsGet.mCommentsOne.data.content.get(mSecondIndex).id);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				break;
	        }
		// Rows of other users' replies and the main comment's reply icon share this path.
		case R.id.textViewItem:				// 点击回复
		case R.id.ivItemReply:
	        {
	        	MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_REPLY_COMMENT);

	            // Sets mSecondIndex (-1 for the main comment) and returns the nickname, so the
	            // hint reads like "回复Li:".
	            String hintText = clickItemReview(v);
	            showReplyPart("回复" + hintText + ":");
	            break;
	        }
		case R.id.ivItemActions:			// 主评论操作菜单
	        {
	        	// A single menu item, so onOptionMenuClick only acts on position 0.
	        	String[] items = new String[1];
	        	items[0] = getString(R.string.action_delete);
	        	showOptionMenu(mCommentId, getString(R.string.action), 128, items);
	        	break;
	        }
		case R.id.layoutItemLike:			// 点赞或取消点赞
	        {
	        	MobclickAgent.onEvent(this, MTConsts.EVENT_SUBJECT_REPLY_LIKE);
	        	// A user id of 0 or less is treated as not logged in.
	        	if (MTConfig.getUserId() > 0) {
	        		// The like button stays disabled until the like handler gets its answer.
	        		v.setEnabled(false);
	        		// The liked flag decides between create and delete. The like handlers update
	        		// likeCount, liked and the icon on success.
	        		if (!mCommentsGet.mCommentsOne.data.parent.liked) {
	        			// The request object goes to the handler so the handler can read mStatus
	        			// and mMessage afterwards.
	        			MTLikeCreate likeCreate = new MTLikeCreate();
	        			likeCreate.sendRequest(new MTCreateLikeHandler(likeCreate),
	        					new MTLike(2, mCommentsGet.mCommentsOne.data.parent.id,
	        					mCommentsGet.mCommentsOne.data.parent.communityId, MTConfig.getUserId(),
	        					mCommentsGet.mCommentsOne.data.parent.userId));
	        		} else {
	        			MTLikeDelete likeDelete = new MTLikeDelete();
	        			likeDelete.sendRequest(new MTDeleteLikeHandler(likeDelete), 2,
	        					mCommentsGet.mCommentsOne.data.parent.id, MTConfig.getUserId());
	        		}
	        	} else {							// 未登录时先登录
	        		// No like is sent on this path; only the login screen opens.
	        		Intent loginIntent = new Intent(this, MTWXLoginActivity.class);
	        		// The login screen's request code is shared by the like and send paths.
	        		startActivityForResult(loginIntent, MTNetConst.CODE_REQUEST_LOGIN_ACTION);
	        	}
	        	break;
	        }
		case R.id.btnSendBottom:			// 发送回复
	        {
	        	MTLog.trace(TAG, "点击了发送按钮");
	        	// Trimmed, so input made only of whitespace counts as empty and is refused.
	        	String replyText = mEtReplyBottom.getText().toString().trim();
	        	if (TextUtils.isEmpty(replyText)) {
	        		showToast(R.string.no_data);
	        		break;
	        	}
	        	MTComment tCommented;
	        	int level;
	        	// Level 2 answers the main comment and level 3 answers a reply. These are the same
	        	// values the row rendering switches on as commentType.
	        	if (mSecondIndex < 0) {				// 回复主评论
	        		tCommented = mCommentsGet.mCommentsOne.data.parent;
	        		level = 2;
	        	} else {							// 回复二级评论
	        		tCommented = mCommentsGet.mCommentsOne.data.content.get(mSecondIndex);
	        		level = 3;
	        	}
	        	if (tCommented != null) {
	        		if (MTConfig.getUserId() > 0) {
	        			// MTCommentCreateHandler dismisses this dialog on every outcome.
	        			showProgressDialog(0);
	        			MTCommentCreate commentCreate = new MTCommentCreate();
	        			// Community and subject always come from the main comment. The answered id
	        			// and user come from the chosen target.
	        			MTComment comment = new MTComment(mCommentsGet.mCommentsOne.data.parent.communityId,
	        					mCommentsGet.mCommentsOne.data.parent.subjectId, MTConfig.getUserId(), replyText,
	        					level, tCommented.id, tCommented.userId);
	        			commentCreate.sendRequest(new MTCommentCreateHandler(commentCreate), comment);
	        		} else {
	        			Intent loginIntent = new Intent(this, MTWXLoginActivity.class);
	        			startActivityForResult(loginIntent, MTNetConst.CODE_REQUEST_LOGIN_ACTION);
	        		}
	        	}
	        	break;
	        }
		default:
			break;
		}
	}

  
	/**
	 * 二级评论点击
	 * @param v
	 * @return
	 */
	private String clickItemReview(View v) {
		String hintText = null;							// 软键盘提示信息
		// Only views with an Integer tag (ivItemReply and reply rows) change mSecondIndex. Any
		// other view leaves the index as it was and gets null back.
		if (v.getTag() instanceof Integer) {
			mSecondIndex = (Integer)v.getTag();

        	if (mSecondIndex == -1) {				// 主评论
            	hintText = mCommentsGet.mCommentsOne.data.parent.nickname;
        	} else {											// 子评论评论
        		hintText = mCommentsGet.mCommentsOne.data.content.get(mSecondIndex).nickname;
        	}
		}
		return hintText;
	}

  
	/**
	 * 去掉点击时的背景高亮
	 */
    private void avoidBackgroundColor(View view) {
        // LinkMovementMethod highlights a tapped span; a transparent highlight colour hides that
        // highlight.
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(ContextCompat.getColor(this,android.R.color.transparent));
        }
    }


  
	/**
	 * 截取图片地址
	 */
	private ArrayList<String> pickImagesUrl(String result) {
		// Returns null, not an empty list, when there is no "<img"; callers check for null.
		ArrayList<String> imgs = null;
		if (result.contains("<img")) {
			imgs = new ArrayList<String>();
			// Non-greedy, so each match ends at the first closing quote. `<img src="a.jpg"><img
			// src="b.jpg">` yields [a.jpg, b.jpg]. Any src attribute in the text is collected.
			Pattern pattern = Pattern.compile("src=\"(.*?)\"");
			Matcher matcher = pattern.matcher(result);
			while (matcher.find()) {
				imgs.add(matcher.group(1));
			}
		}
		return imgs;
	}

  
	/**
	 * 将xt1缩略图路径换为原图路径
	 */
	private ArrayList<String> pickBigImagesUrl(ArrayList<String> imgsUrl) {
		// Keeps the input's order and length, so positions stay aligned with the thumbnails. A
		// null input gives null back.
		ArrayList<String> results = null;
		if (imgsUrl != null) {
			int size = imgsUrl.size();
			results = new ArrayList<String>();
			for (int i=0; i<size; i++) {
				results.add(imgsUrl.get(i).replaceAll(MTNetConst.CODE_UPLOAD_IMG_SMALL_REGEX, MTNetConst.CODE_UPLOAD_IMG_ORIGIN));
			}
		}
		return results;
	}
  
	/**
	 * 设置点赞数量
	 */
	private void setLikeCount() {
        // Shows the in-memory count that the like handlers change.
        tvItemLikeCount.setText(String.valueOf(mCommentsGet.mCommentsOne.data.parent.likeCount));
	}

  
	/**
	 * 名字可点击，其后的评论文字变灰
	 * @param text：整段字
	 * @param start：名字开始位置
	 * @param end：名字结束位置
	 * @return：返回SpanableString
	 */
	private SpannableString getSpanNameText(String text, int start, int end) {
		SpannableString spanableInfo = new SpannableString(text);
		// Example: "Li :" plus " hello" gives "Li : hello", and this span covers 0–4 ("Li :").
		spanableInfo.setSpan(nameClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The click span runs from 4 to 10, so tapping anywhere after the name, including the
		// space, counts as a row tap.
		spanableInfo.setSpan(textClickableSpan, end, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		// 点击事件
		// Starts at end + 1 to skip the single space added after the colon, so only "hello" turns
		// gray.
		spanableInfo.setSpan(MTCommonUtils.sColorSpanGray, end + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * 两个名字可点击，其后的评论文字变灰
	 * @param text：整段字
	 * @param start：第一段开始
	 * @return：返回SpanableString
	 */
	private SpannableString getSpanNamesText(String text, int start, int end, int start2, int end2) {
		SpannableString spanableInfo = new SpannableString(text);
		// Example with nickname "Li", parentUser "Wu" and a reply word of length r: this span
		// covers 0–2, and the next one covers r+4 to r+9, which is "Wu : ".
		spanableInfo.setSpan(nameClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		// 点击事件
		spanableInfo.setSpan(parentNameClickableSpan, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		// 点击事件
		// The click span and the gray span both start right after "Wu : " and run to the end of
		// the text.
		spanableInfo.setSpan(textClickableSpan, end2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		// 点击事件
		spanableInfo.setSpan(MTCommonUtils.sColorSpanGray, end2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		// 文字变灰
		return spanableInfo;
	}

	/**
	 * 转交给点击事件处理
	 */
	public void onClickView(View v){
        // Dispatches on the view's id exactly as a direct tap would.
        onClick(v);
	}
	
	
	/*********************************自己封装的Handler**************************************/
    private class MTCommentCreateHandler extends Handler {
        /**
         * Kept so mStatus and mMessage can be read once the response arrives.
         */
        private MTCommentCreate mCommentCreate;
        public MTCommentCreateHandler(MTCommentCreate commentCreate) {
        	mCommentCreate = commentCreate;
        }
        
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the result is checked, so no branch leaves the send dialog open.
			dismissProgressDialog();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:							// 回复评论
				if (mCommentCreate.mStatus == 1) {
					hideReplyPart();
					mEtReplyBottom.setText("");
					showToast(R.string.send_success);
					// Reloads, so the new reply shows in the list and the counts refresh.
					sendRequest();
				} else {
					// On a status other than 1, the server's message is shown, followed by the
					// busy hint.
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
		}
    	
    }

    /**
     * Runs for every load and reload. On status 1 it rebuilds the header, images, reply rows and
     * like state from scratch.
     */
    private class MTCommentsOneGetHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	dismissProgressDialog();
        	switch (msg.what) {
        	case MTNetConst.MSG_RESP_OK:
            	if (mCommentsGet.mCommentsOne.status == 1) {	// 网络请求成功
	            	// With -1 as the tag, a tap on the reply icon targets the main comment in
	            	// clickItemReview.
	            	ivItemReply.setTag(-1);
        			MTCommentsOne.MTCommentsData comment = mCommentsGet.mCommentsOne.data;
        			// The default head stays in place unless the avatar download replaces it.
        			ivItemHeadPhoto.setImageResource(R.drawable.default_head_photo);
        			ivItemHeadPhoto.setTag(R.id.headPhotoClick, comment.parent.userId);			// 点击头像进入他人页
        			tvItemUsername.setTag(R.id.headPhotoClick, comment.parent.userId);			// 点击头像进入他人页
        			if (!TextUtils.isEmpty(comment.parent.avatar)) {
    	            	// The view is tagged with the URL it is about to load before the download
    	            	// starts.
    	            	ivItemHeadPhoto.setTag(comment.parent.avatar);
                		MTNetImageLoader.getInstance().imageDownload(comment.parent.avatar, ivItemHeadPhoto, MTConsts.DIR_CACHE_IMAGE);	// 异步加载图像
        			}

    	            tvItemUsername.setText(MTCommonUtils.getNamePlusJob(comment.parent.nickname, comment.parent.company, comment.parent.getJobtitle()));
    	            tvItemDateTime.setText(MTCommonUtils.getMeaningfulTime(comment.parent.createDate));
    	            // clearHtml removes markup for display. The images are read separately from
    	            // the raw content below.
    	            String parentComment = MTCommonUtils.clearHtml(comment.parent.commentContent, true);
                    if (parentComment.isEmpty()) {			// 若评论内容为空
            			wvItemContent.setVisibility(View.GONE);
            		} else {
            			wvItemContent.setVisibility(View.VISIBLE);
    	            	wvItemContent.setText(parentComment);
            		}
                	ArrayList<String> imgsList = pickImagesUrl(comment.parent.commentContent);			// 获取图片原地址
                	if (imgsList != null) {
                		int imgsNum = imgsList.size();
                		if (imgsNum > 0) {
    						layoutItemFlow.setVisibility(View.VISIBLE);			// 设置有图像
    	            		// Cleared on each load, so a reload does not add a second set of
    	            		// images.
    	            		layoutItemFlow.removeAllViews();

    						if (imgsNum == 1) {								// 1张图片时客户端自动放大显示
		                    	String url = imgsList.get(0);		// 当前图片
		            			ViewGroup.MarginLayoutParams layoutParams = null;
						        int width = 0;		// 用于图片特大特宽时的比例调整
						        int height = 0;
	                        	// Only thumbnail URLs carry size digits. Any other URL leaves
	                        	// width and height at 0 and gets WRAP_CONTENT.
	                        	if (url.contains(MTNetConst.TAG_UPLOAD_IMG_SMALL)) {	// 如果包含小图部分的路径
			            			Pattern widthPattern = Pattern.compile(REGEX_IMG_XT_WIDTH);
			            			Matcher widthMatcher = widthPattern.matcher(url);
			            			MTLog.trace(TAG, "URL:" + url);
			        				if (widthMatcher.find()) {												// 标准路径下只匹配一次便已成功
			        					width = Integer.parseInt(widthMatcher.group(1));
			        				}
			
			            			Pattern heightPattern = Pattern.compile(REGEX_IMG_XT_HEIGHT);				// 获取高
			            			Matcher heightMatcher = heightPattern.matcher(url);
			        				if (heightMatcher.find()) {												// 标准路径下只匹配一次便已成功
			        					height = Integer.parseInt(heightMatcher.group(1));
			        				}
                        		} else {
                        			// Other URLs are switched from the original form to the rect
                        			// variant before loading.
                        			url = url.replace(MTNetConst.CODE_UPLOAD_IMG_ORIGIN, MTNetConst.CODE_UPLOAD_IMG_RECT);	// 用缓存尽量少用原图
                        		}

        						// Example on a 1080x1920 screen, where the caps are 480
        						// (mImgNormal360) and 270 (mImgNormal140). 800x100 has ratio 8 >
        						// 5, so the width becomes 480 and the height stays 100. 1000x800
        						// scales to 480 by about 384. 300x2000 has ratio 0.15 < 0.2, so it
        						// becomes 270x480. Images within the caps keep their size.
        						if (width != 0 && height != 0) {
		                			float scale = width * 1.0f / height;		// 图像等比比例
					                // The extreme-ratio branches come before the proportional
					                // ones, so very wide or very thin images are clamped instead
					                // of scaled.
					                if (width > mImgNormal360 && scale > scale_big) {	// 标准图片范围，过胖
		            					width = mImgNormal360;
		            					if (height > mImgNormal140) {
	                						height = mImgNormal140;
	                					}
	                				} else if (width > mImgNormal360 && scale >= 1) {	// 当图片宽高大于标准时改变宽高,这里是宽
			                            // Keeps the aspect ratio: the height shrinks by the same
			                            // factor that brings the width down to the cap.
			                            height = (int) (height / (width * 1.0f / mImgNormal360));
	                					width = mImgNormal360;
	                				} else if (height > mImgNormal360 && scale < scale_small) {	// 标准图片范围，过瘦
		            					height = mImgNormal360;
		            					if (width > mImgNormal140) {
	                						width = mImgNormal140;
	                					}
						            } else if (height > mImgNormal360 && scale <= 1) {	// 当图片宽高大于标准时改变宽高,这里是高
						            	// The same proportional shrink, with height as the side
						            	// brought to the cap.
						            	width = (int) (width / (height * 1.0f / mImgNormal360));
	                					height = mImgNormal360;
						            }
					                MTLog.trace(TAG, "width:" + width + "; height:" + height);
	            				layoutParams = new ViewGroup.MarginLayoutParams(width, height);
				        	} else {													// 原地址
	            				layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		        			}
						    MTLog.trace(TAG, "url:" + url + "; imgsNum = 1");
		        			ImageView imageView = new ImageView(MTCommentOneActivity.this);
		        			imageView.setLayoutParams(layoutParams);
		        			imageView.setTag(url);
		        			imageView.setId(R.id.itemPhoto);											// 图片点击
	            			// Each image gets the whole list, so the viewer can page through all
	            			// images starting at this index.
	            			imageView.setTag(R.id.itemPhoto, pickBigImagesUrl(imgsList));		// 传所有图片	
	            			imageView.setTag(R.id.index, 0);		// 图片索引
	            			imageView.setOnClickListener(MTCommentOneActivity.this);
		            		MTNetImageLoader.getInstance().imageDownload(url, imageView, MTConsts.DIR_CACHE_IMAGE);	// 异步加载图像
		            		layoutItemFlow.addView(imageView);
    					} else {
    						for (int i = 0; i < imgsNum; i++) {
    		                    // Both the original form and the thumbnail form are mapped to the
    		                    // square variant, matching the square grid cells.
    		                    String url = imgsList.get(i).replace(MTNetConst.CODE_UPLOAD_IMG_ORIGIN, MTNetConst.CODE_UPLOAD_IMG_SQUARE);				// 当前图片取小图
    	                    	url = url.replaceAll(MTNetConst.CODE_UPLOAD_IMG_SMALL_REGEX, MTNetConst.CODE_UPLOAD_IMG_SQUARE);
    						    MTLog.trace(TAG, "url:" + url + "; imgsNum = " + imgsNum);

    							if (! TextUtils.isEmpty(url)) {
		                			ImageView imageView = new ImageView(MTCommentOneActivity.this);
		                			imageView.setLayoutParams(mLayoutParams);
		                			// Center crop fills the fixed square cell whatever the image's
		                			// proportions.
		                			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);		// 防止网络加载慢，不兼容布局累赘
                    				imageView.setImageResource(R.drawable.default_photo);
                					imageView.setTag(url);
                        			imageView.setId(R.id.itemPhoto);											// 图片点击
    	            				imageView.setTag(R.id.itemPhoto, pickBigImagesUrl(imgsList));		// 传所有图片	
    	            				imageView.setTag(R.id.index, i);		// 图片索引
                					imageView.setOnClickListener(MTCommentOneActivity.this);
    		                		MTNetImageLoader.getInstance().imageDownload(url, imageView, MTConsts.DIR_CACHE_IMAGE);	// 异步加载图像
                					layoutItemFlow.addView(imageView);

                					// With exactly 4 images, a blank cell after the second one
                					// gives a 2x2 look in the three-column grid: img0, img1,
                					// blank, then img2, img3. The blank has no id or listener, and
                					// the index tags keep the real positions.
                					if (imgsNum == 4 && i == 1) {				// 如果有图片且只有4张，则第二位后插入空占位
                						ImageView placeholder = new ImageView(MTCommentOneActivity.this);
		                				placeholder.setLayoutParams(mLayoutParams);
		                				layoutItemFlow.addView(placeholder);
                					}
		                		}
    						}
    					}
                		} else {
    						layoutItemFlow.setVisibility(View.GONE);			// 设置无图像
                		}
                	} else {
						layoutItemFlow.setVisibility(View.GONE);			// 设置无图像
                	}

                	int childSize = comment.content.size();

                	// Cleared first, so a reload after a send or delete does not duplicate rows.
                	layoutReviews.removeAllViews();		// 清空二级评论
                	if (childSize > 0) {
                		layoutSpreadReviews.setVisibility(View.VISIBLE);		// 显示评论栏
                	} else {
                		layoutSpreadReviews.setVisibility(View.GONE);
                	}

        	        for (int i=0; i<childSize; i++) {
        	        	MTComment childComment = comment.content.get(i);
        	        	TextView textView = new TextView(MTCommentOneActivity.this);
        	        	textView.setPadding(0, mItemPadding, 0, mItemPadding);
        	        	textView.setTextSize(13f);
        	        	textView.setLineSpacing(getResources().getDimension(R.dimen.margin17), 0);
        	        	textView.setTextColor(mItemColor);

		        	        // Types other than 2 and 3 set no text, but those rows are still
		        	        // tagged and added.
		        	        switch (childComment.commentType) {
		        	        case 2:				// 评论的用户昵称：评论内容；							
		        	        	{
		        	        		String namePlus = childComment.nickname + " :";
			        	        	textView.setText(getSpanNameText(namePlus 
			        							+ " " + childComment.commentContent, 0, namePlus.length()));

			        				break;
		        	        	}
		
		        	        case 3:				// 回复他人的评论
	        	        		// The name span covers only the nickname, while the second span
	        	        		// starts at the replied user's name.
	        	        		String namePlusReply = childComment.nickname + " " + getString(R.string.reply) + " ";
	        	        		String names = namePlusReply + childComment.parentUser + " : ";
			        	        textView.setText(getSpanNamesText(names 
			        	        		+ childComment.commentContent, 0, childComment.nickname.length(), namePlusReply.length(), names.length()));
        	
		        	        	break;
		        		    default:	break;
		        	        }
	    					// The Integer tag is the row's index in data.content; clickItemReview
	    					// reads it.
	    					textView.setTag(i);
	                    	// The shared name spans read these two tags from the tapped TextView.
	                    	textView.setTag(R.id.itemUserId, childComment.userId);
	                    	textView.setTag(R.id.itemParentUserId, childComment.parentUserId);
				            // Without LinkMovementMethod, taps on the ClickableSpans would not
				            // fire.
				            textView.setMovementMethod(LinkMovementMethod.getInstance());	// 设置点击效果
	        	         	avoidBackgroundColor(textView);
        	         	
	        	         	// The row's id decides the tap action: other users' replies open the
	        	         	// reply box, and the user's own replies ask to delete.
	        	         	if (childComment.userId != MTConfig.getUserId()) {	// 如果不是自己的评论，点击回复
	    	        	      	textView.setId(R.id.textViewItem);
	        	         	} else {							// 为自己的回复，点击删除
	    	        	      	textView.setId(R.id.textViewDelete);
	        				}
        	         	
    					layoutReviews.addView(textView);
        	        }
					// Re-enabled only here, after a successful load, because the like path reads
					// parent.liked and parent.id from this data.
					layoutItemLike.setEnabled(true);
					if (comment.parent.liked) {
						ivItemLikeIcon.setBackgroundResource(R.drawable.like_comment_press);
					} else {
						ivItemLikeIcon.setBackgroundResource(R.drawable.like_comment);
					}
					tvItemLikeCount.setText(String.valueOf(comment.parent.likeCount));
		            tvItemReplyCount.setText(String.valueOf(comment.parent.commentCount));

	        	    // The listener is attached only for the author's own comment. INVISIBLE keeps
	        	    // the button's space in the layout.
	        	    if (MTConfig.getUserId() == comment.parent.userId) {	// 若为自己的评论则显示操作按钮
	        	    	ivItemActions.setVisibility(View.VISIBLE);
	        	    	ivItemActions.setOnClickListener(MTCommentOneActivity.this);
	        	    } else {												
	        	    	ivItemActions.setVisibility(View.INVISIBLE);
	        	    }
            	} else {
            		hintServerBusy();				// 返回数据错误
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
     * 点赞
     */
    private class MTCreateLikeHandler extends Handler {
    	private MTLikeCreate mLikeCreate;
    	public MTCreateLikeHandler(MTLikeCreate likeCreate) {
    		mLikeCreate = likeCreate;
    	}

        @Override
        public void handleMessage(Message msg) {
        	// Re-enabled before the result is checked, so the button works again after any
        	// outcome.
        	layoutItemLike.setEnabled(true);
        	switch (msg.what) {
            case MTNetConst.MSG_RESP_OK:			// 点赞
    			// Status 1 updates the count, flag and icon in memory. Status 0 shows the server's
    			// message, and any other status shows the busy hint.
    			if (mLikeCreate.mStatus == 1) {
            		// 更新点赞数量
    				mCommentsGet.mCommentsOne.data.parent.likeCount++;
    				mCommentsGet.mCommentsOne.data.parent.liked = true;
    				ivItemLikeIcon.setBackgroundResource(R.drawable.like_comment_press);
		            setLikeCount();
            	} else if (mLikeCreate.mStatus == 0) {
            		showToast(mLikeCreate.mMessage);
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
     * 取消点赞
     */
    private class MTDeleteLikeHandler extends Handler {
    	private MTLikeDelete mLikeDelete;
    	public MTDeleteLikeHandler(MTLikeDelete likeDelete) {
    		mLikeDelete = likeDelete;
    	}

        @Override
        public void handleMessage(Message msg) {
        	layoutItemLike.setEnabled(true);
        	switch (msg.what) {
            case MTNetConst.MSG_RESP_OK:			// 取消点赞
    			// The same three-way status split as in MTCreateLikeHandler, applied in reverse.
    			if (mLikeDelete.mStatus == 1) {
    				// Mirrors the local update in MTCreateLikeHandler; no reload follows.
    				mCommentsGet.mCommentsOne.data.parent.likeCount--;
    				mCommentsGet.mCommentsOne.data.parent.liked = false;
    				ivItemLikeIcon.setBackgroundResource(R.drawable.like_comment);
		            setLikeCount();
            	} else if (mLikeDelete.mStatus == 0) {
            		showToast(mLikeDelete.mMessage);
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
     * Reads the outer mCommentDelete field that the delete confirmation assigns.
     */
    private class MTDeleteReviewHandler extends Handler {
    	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:							// 删除评论
				if (mCommentDelete.mStatus == 1) {
					// The reload rebuilds the rows, so row indexes, and lookups through
					// mSecondIndex, follow the new list.
					sendRequest();			// 删除回复后刷新评论栏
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
