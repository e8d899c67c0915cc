/*
 * Shows a community's name, introduction and logo and lets the user edit each one, saving every
 * change to the server. The info either arrives as an intent extra or is fetched by community id
 * with MTGetKindInfo. Tapping a row opens MTEditActivity or MTImageCropActivity for a result.
 * onActivityResult writes the result into the shared mUnitInfo, and uploadUnitInfo then sends the
 * whole object through MTModifyKind. A new logo is first uploaded as an image, and its returned
 * URL is then saved the same way. Each network reply is handled in a Handler, and onDestroy
 * broadcasts the final values if any save succeeded.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTCircleImageView;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTKind;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTGetKindInfo;
import com.norrevex.mantouandroid.net.MTHeadImgUpload;
import com.norrevex.mantouandroid.net.MTImagesUpload;
import com.norrevex.mantouandroid.net.MTModifyKind;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTCommunityEditActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener {

    private final String TAG = MTCommunityEditActivity.class.getSimpleName();
    /**
     * Intent extra key for the community id; getIntentData reads it and falls back to 0 when it is
     * absent.
     */
    public static String CODE_ID_COMMUNITY = "CODE_ID_COMMUNITY";
    /**
     * Request codes shared by startActivityForResult and showOptionMenu. Each is a final int with
     * a constant initializer, so it can serve as a case label in onActivityResult and
     * onOptionMenuClick.
     */
    private final int mRequestName = 12, mRequestSummary = 13, mRequestPhoto = 14;

    /**
     * 社群信息
     */
    private MTKind mUnitInfo;
    /**
     * Used as the id for the fetch and sent in the modify broadcast; 0 when the intent carried no
     * id.
     */
    private int mCommunityId;
    private TextView tvUnitSummary;
    private TextView tvUnitName;
    private MTCircleImageView ivUnitLogo;
    /**
     * Set only when the server confirms a save; onDestroy uses it to decide whether to broadcast.
     */
    private boolean mIsHasChanged;

    /**
     * 社群set接口
     */
    private MTModifyKind mModifyKind;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_edit);
        // The views are looked up before either branch runs, because both branches end in
        // initNetData, which writes to them.
        initView();
        // With no info passed in, the info is fetched by id; otherwise the passed object is shown
        // at once and no request is made.
        if (mUnitInfo == null) {
            sendRequest();
        } else  {
            initNetData();
        }
    }

    @Override
    protected void getIntentData() {
        // Stays null if the extra is missing, which sends onCreate down the fetch path.
        mUnitInfo = (MTKind) getIntent().getSerializableExtra(MTConsts.CODE_COMMUNITY);
        mCommunityId = getIntent().getIntExtra(CODE_ID_COMMUNITY, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        mTopBarView.setTitle(R.string.edit_unit_info);
        mTopBarView.showBackBtn();
        mTopBarView.setTopBarClickListener(this);

        tvUnitSummary = (TextView) findViewById(R.id.tvUnitSummary);
        tvUnitName = (TextView) findViewById(R.id.tvUnitName);
        ivUnitLogo = (MTCircleImageView) findViewById(R.id.ivUnitLogo);
    }

    @Override
    public void onTopBarClick(int resId) {
        // Only the back button is handled; any other top bar id is ignored.
        switch (resId) {
            case R.id.btn_topbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 发送获取社团信息请求
     */
    private void sendRequest() {
        final MTGetKindInfo getKindInfo = new MTGetKindInfo();
        // Any reply code other than success or no network is only logged. mUnitInfo then stays
        // null, so the next tap in onClickView tries the fetch again.
        getKindInfo.sendRequest(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MTNetConst.MSG_RESP_OK:
                        // getKindInfo is final so this callback can read the parsed result from
                        // it; the fetched object replaces any local copy, including unsaved edits.
                        mUnitInfo = getKindInfo.mKindInfo.data;
                        initNetData();
                        break;
                    case MTNetConst.MSG_NET_NO_OPEN:
                        hintNetNoOpen();
                        break;
                    default:
                        MTLog.error(TAG, "获取社群信息错误");
                        break;
                }
            }
        }, mCommunityId);
    }
    /**
     * 获取到社群信息，初始化本页面信息
     */
    private void initNetData() {
        // The fetched data can be null, in which case the screen is left unchanged.
        if (mUnitInfo != null) {
            setUnitSummary(mUnitInfo.introduction);
            setUnitName(mUnitInfo.name);
            if (!TextUtils.isEmpty(mUnitInfo.logo)) {
                ivUnitLogo.setTag(mUnitInfo.logo);
                MTNetImageLoader.getInstance().imageDownload(mUnitInfo.logo, ivUnitLogo, MTConsts.DIR_CACHE_IMAGE);
            }
        }
    }

    /**
     * 设置社群名， 限制显示10个字
     */
    private void setUnitName(String unitName) {
        // unitName must not be null, since length() is called on it. A 12-character name shows its
        // first 10 characters plus "...", which is 13 in all; a name of exactly 10 characters is
        // shown whole.
        if (unitName.length() > 10) {
            tvUnitName.setText(unitName.substring(0, 10) + "...");
        }else {
            tvUnitName.setText(unitName);
        }

    }

    /**
     * 设置单位简介， 限制显示15个字
     */
    private void setUnitSummary(String unitSummary) {
        // The same rule with a limit of 15: a 20-character introduction shows 15 characters
        // followed by "...". The value must not be null.
        if (unitSummary.length() > 15) {
            tvUnitSummary.setText(unitSummary.substring(0, 15) + "...");
        } else {
            tvUnitSummary.setText(unitSummary);
        }
    }

    /**
     * 点击事件
     */
    public void onClickView(View view) {
        // Any tap made before the info has loaded shows a hint and fetches again instead of
        // opening an editor.
        if (mUnitInfo == null) {
            showToast(getString(R.string.is_get_community_info));
            sendRequest();
        } else {
            switch (view.getId()) {
                case R.id.layoutUnitName: // 社群名
                    // The name editor allows 15 characters and no empty result, while the label
                    // shows at most 10 before cutting it short.
                    goEditActivity(null, mUnitInfo.name, mRequestName, 15,
                            false, getString(R.string.edit_unit_name));
                    break;
                case R.id.layoutUnitSummary: // 简介
                    // The introduction may be empty and may run to 300 characters, while only the
                    // first 15 are displayed.
                    goEditActivity(null, mUnitInfo.introduction, mRequestSummary, 300,
                            true, getString(R.string.edit_introduction));
                    break;
                case R.id.layoutUnitLogo: // 头像
                    // The chosen index comes back through onOptionMenuClick with mRequestPhoto as
                    // its request code.
                    showOptionMenu(getString(R.string.select_form),
                            mRequestPhoto, new String[]{getString(R.string.take_photo),
                                    getString(R.string.pick_photo_from_album)});
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 前往编辑页
     *
     * @param hint        编辑框的 Hint 提示
     * @param originText  编辑框原始文字
     * @param requestCode 请求码
     * @param limitCount  文字数量限制
     * @param isAllowNull 是否允许为空
     * @param title       界面标题
     */
    private void goEditActivity(String hint, String originText, int requestCode,
                                int limitCount, boolean isAllowNull, String title) {
        // Both callers pass a null hint, so that extra is always put as null.
        Intent intent = new Intent(this, MTEditActivity.class);
        intent.putExtra(MTEditActivity.CODE_HINT_TEXT, hint);
        intent.putExtra(MTEditActivity.CODE_ORIGIN_TEXT, originText);
        intent.putExtra(MTEditActivity.CODE_LIMIT_COUNT, limitCount);
        intent.putExtra(MTEditActivity.CODE_ALLOW_NULL, isAllowNull);
        intent.putExtra(MTEditActivity.CODE_TITLE, title);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored while mUnitInfo is still null, so an
        // editor that returns before the info has loaded changes nothing.
        if (RESULT_OK == resultCode && mUnitInfo != null) {
            // With RESULT_OK, data is taken to be non-null; the editor's text comes back under
            // MTEditActivity.CODE_RESULT.
            switch (requestCode) {
                case mRequestName:
                    mUnitInfo.name = data.getStringExtra(MTEditActivity.CODE_RESULT);
                    uploadUnitInfo();
                    // The label is redrawn right away. On success, initNetData redraws it again
                    // from mUnitInfo; on a failed save the stored info is fetched back.
                    setUnitName(mUnitInfo.name);
                    break;
                case mRequestSummary:
                    mUnitInfo.introduction = data.getStringExtra(MTEditActivity.CODE_RESULT);
                    uploadUnitInfo();
                    setUnitSummary(mUnitInfo.introduction);
                    break;
                case mRequestPhoto:
                    MTLog.trace(TAG, "onActivityResult 更改用户头像");
                    // The crop screen returns its file path under MTConsts.CODE_RESULT rather than
                    // the editor's key.
                    String resultPath = data.getStringExtra(MTConsts.CODE_RESULT);
                    // The dialog opened here is closed in MTImagesUploadHandler.handleMessage,
                    // whatever the reply.
                    showProgressDialog(0);
                    MTImagesUpload imagesUpload = new MTImagesUpload();
                    imagesUpload.sendRequest(new MTImagesUploadHandler(imagesUpload), resultPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传社群信息
     */
    private void uploadUnitInfo() {
        showProgressDialog(0);
        // The current user id is written into the object before each save, as well as being passed
        // as a separate argument.
        mUnitInfo.handleUserId = MTConfig.getUserId();
        // A new request object is made for each save and kept in the field, so the callback reads
        // the status and message of the request started last.
        mModifyKind = new MTModifyKind();
        mModifyKind.sendRequest(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                switch (msg.what) {
                    case MTNetConst.MSG_RESP_OK:
                        // what 0 only means the request finished. mStatus 1 is the server's
                        // success; any other status shows the server's own message and fetches
                        // the stored info again, so the unsaved edit is not kept.
                        if (mModifyKind.mStatus == 1) {
                            mIsHasChanged = true;
                            showToast(R.string.change_success);
                            initNetData();
                        } else {
                            showToast(mModifyKind.mMessage);
                            sendRequest();
                        }
                        break;
                    case MTNetConst.MSG_NET_NO_OPEN:
                        hintNetNoOpen();
                        break;
                    // Any other failure shows a connection error and fetches the stored info
                    // again, which discards the local edit.
                    default:
                        hintNetConnError();
                        sendRequest();
                        break;
                }
            }
        }, mUnitInfo, MTConfig.getUserId());
    }

    /**
     * 当信息发生修改，发送广播，更新我管理的社群信息
     */
    @Override
    protected void onDestroy() {
        // Broadcast only when at least one save succeeded, and before super.onDestroy runs.
        if (mIsHasChanged) {
            sendBroadcastSubjectModify();
        }
        super.onDestroy();
    }
    private void sendBroadcastSubjectModify() {
        // Carries the community id and the final logo, name and introduction, so listeners need
        // not fetch them again.
        Intent intent = new Intent(MTConsts.ACTION_COMMUNITY_MODIFY);
        intent.putExtra(MTConsts.CODE_ID_COMMUNITY, mCommunityId);
        intent.putExtra(MTConsts.CODE_RESULT, mUnitInfo.logo);
        intent.putExtra(MTConsts.CODE_RESULT_SECOND, mUnitInfo.name);
        intent.putExtra(MTConsts.CODE_RESULT_THIRD, mUnitInfo.introduction);
        sendBroadcast(intent);
    }

    @Override
    protected void onOptionMenuClick(int position, int requestCode) {
        switch (requestCode){
            case mRequestPhoto:
                // Position 0 opens the camera and 1 the album. Both start the crop screen with
                // mRequestPhoto, so either result reaches the photo branch of onActivityResult;
                // other positions do nothing.
                switch (position) {
                    case 0:
                        MTLog.trace(TAG, "点击了菜单第一项：打开照相机");
                        Intent intent = new Intent(this, MTImageCropActivity.class);
                        intent.putExtra(MTConsts.CODE_OPEN_WHICH, MTConsts.TYPE_OPEN_CAMERA);
                        startActivityForResult(intent, mRequestPhoto);
                        break;
                    case 1:
                        MTLog.trace(TAG, "点击了菜单第二项：打开相册");
                        Intent albumIntent = new Intent(this, MTImageCropActivity.class);
                        albumIntent.putExtra(MTConsts.CODE_OPEN_WHICH, MTConsts.TYPE_OPEN_ALBUM);
                        startActivityForResult(albumIntent, mRequestPhoto);
                        break;
                }
                break;
        }
    }

    /**
     * 上传单张图片处理器
     */
    private class MTImagesUploadHandler extends Handler {

        /**
         * Held so the status and result fields can be read after the reply message arrives.
         */
        private MTImagesUpload mImagesUpload;

        public MTImagesUploadHandler(MTImagesUpload imagesUpload) {
            mImagesUpload = imagesUpload;
        }

        @Override
        public void handleMessage(Message msg) {
            // Closes the dialog opened in onActivityResult before any branch runs.
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mImagesUpload.mStatus == 1) {
                        // mResultRect is used when the server returned it; otherwise the plain
                        // mResult URL becomes the logo.
                        if (mImagesUpload.mResultRect == null) {
                            mUnitInfo.logo = mImagesUpload.mResult;
                        } else {
                            mUnitInfo.logo = mImagesUpload.mResultRect;
                        }
                        MTLog.trace(TAG, "mUnitInfo.logo：" + mUnitInfo.logo);
                        // The new logo URL is saved by sending the whole info object. If the
                        // upload status is not 1, the old logo stays in mUnitInfo.
                        uploadUnitInfo();
                    } else {
                        showToast(R.string.server_busy);
                    }
                    break;
                // An unknown error from the image upload is reported as an unsupported image
                // format.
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
     * 上传头像处理器
     */
    private class MTHeadImgUploadHandler extends Handler {

        private MTHeadImgUpload mLogoUpload;
        private String mImgPath;

        /**
         * Stores the request and the local image path so the reply can show the picked file
         * directly.
         */
        private MTHeadImgUploadHandler(MTHeadImgUpload logoUpload, String imgPath) {
            mLogoUpload = logoUpload;
            mImgPath = imgPath;
        }

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mLogoUpload.mStatus == 1) {
                        showToast(R.string.head_img_upload_success);
                        // On success, the local file is drawn at once and the returned URL is
                        // stored in mUnitInfo.logo. This handler makes no call to uploadUnitInfo,
                        // so nothing here sends the new logo to the community record.
                        ivUnitLogo.setImageDrawable(Drawable.createFromPath(mImgPath));
                        mUnitInfo.logo = mLogoUpload.mResult;
                        MTLog.trace(TAG, "mLogoUpload.mResult : " + mLogoUpload.mResult);
                    } else {
                        showToast(getString(R.string.head_img_upload_fail));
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
