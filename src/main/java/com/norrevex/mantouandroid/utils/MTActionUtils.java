/*
 * Static helpers that open the app's screens with explicit Intents, passing ids under extra keys
 * defined by each target activity. Helpers that take an Activity and call startActivityForResult
 * deliver the outcome to that Activity's onActivityResult under the given or fixed request code;
 * the rest expect no result. Two helpers read an id from a clicked View's tag and either navigate
 * or show an unknown-error toast.
 */
package com.norrevex.mantouandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.activity.MTCommentOneActivity;
import com.norrevex.mantouandroid.activity.MTCommunityDetailActivity;
import com.norrevex.mantouandroid.activity.MTCreateSubjectActivity;
import com.norrevex.mantouandroid.activity.MTImagesSelectActivity;
import com.norrevex.mantouandroid.activity.MTLocalWebActivity;
import com.norrevex.mantouandroid.activity.MTPersonOtherActivity;
import com.norrevex.mantouandroid.activity.MTTopicDetailActivity;
import com.norrevex.mantouandroid.activity.MTWXLoginActivity;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.photoselector.ui.PhotoSelectorActivity;

/**
 * <br>类描述: 存放来回跳转Activity
 */
public class MTActionUtils {

    /**
     * 微信登陆
     * @param activity
     */
    public static void goLogin(Activity activity, int requestCode){
        // The caller picks requestCode, so the same login screen can report back to different
        // branches of onActivityResult.
        Intent intent = new Intent(activity, MTWXLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 微信登陆
     * @param activity
     */
    public static void goLogin(Activity activity){
        // Variant without a result: the caller is not told when login finishes.
        Intent intent = new Intent(activity, MTWXLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转到论坛详情页面
     * @param context 当前的activity对象
     * @param community_id 论坛id
     */
    public static void goCommunityDetail(Context context, int community_id){

        Intent intent = new Intent(context, MTCommunityDetailActivity.class);
        // The target activity reads the id under its own TAG_ID_COMMUNITY key, so the key and the
        // int type must match what it expects.
        intent.putExtra(MTCommunityDetailActivity.TAG_ID_COMMUNITY,community_id);
        context.startActivity(intent);
    }

    /**
     * 跳转到帖子详情页面
     * @param context
     * @param id
     */
    public static void goTopicDetail(Context context,int id ){
        Intent intent = new Intent(context, MTTopicDetailActivity.class);
        intent.putExtra(MTTopicDetailActivity.TAG_ID_TOPIC, id);
        context.startActivity(intent);
    }


    public static void goTopicDetailForResult(Activity context,int id ){
        Intent intent = new Intent(context, MTTopicDetailActivity.class);
        intent.putExtra(MTTopicDetailActivity.TAG_ID_TOPIC, id);
        // The fixed request code CODE_REQUEST_TOPIC_DETAIL lets the caller tell this result apart
        // from others in onActivityResult.
        context.startActivityForResult(intent, MTNetConst.CODE_REQUEST_TOPIC_DETAIL);
    }

    /**
     * 跳转到帖子评论页面
     * @param context
     * @param id
     */
    public static void goTopicDetailOnlyReview(Context context,int id ){
        Intent intent = new Intent(context, MTCommentOneActivity.class);
        // Opens the comment screen rather than the topic screen, with the id under
        // MTCommentOneActivity.CODE_COMMENT_ID.
        intent.putExtra(MTCommentOneActivity.CODE_COMMENT_ID, id);
        context.startActivity(intent);
    }
    /**
     * 跳转到个人主页
     * @param context
     * @param id
     */
    public static void goPersonOther(Context context, int id) {
        Intent intent = new Intent(context, MTPersonOtherActivity.class);
        intent.putExtra(MTPersonOtherActivity.CODE_USER_ID, id);
        context.startActivity(intent);
    }

    /**
     * 跳转到个人主页,点击条目
     * @param TAG
     * @param v
     * @param context
     */
    public static void goPersonOtherFromHeadItem(String TAG,View v ,Context context) {
        MTLog.trace(TAG, "点击了头像,进入个人页面");
        // Looks first at the tag keyed by R.id.headPhotoClick, so a view can carry a user id there
        // while its plain tag holds something else; the plain tag is used only when the keyed one
        // is null.
        Object tag = v.getTag(R.id.headPhotoClick);
        if (tag == null) { //没有设置tag(对象为null)
            tag = v.getTag();
        }
        // Only an Integer tag navigates; null or any other type, such as the String "12", logs an
        // error and shows the unknown-error toast.
        if (tag instanceof Integer) {
            MTActionUtils.goPersonOther(context, (Integer) tag);
        } else {
            MTLog.error(TAG, "v.getTag is not int");
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转到帖子详情
     * @param TAG
     * @param v
     * @param context
     */
    public static void goTopicDetailFromItem(String TAG,View v ,Context context) {
        MTLog.trace(TAG, "点击了item,进入帖子详情页面");
        Object tag = v.getTag();
        // Only the plain tag is read here, and it must be an Integer topic id.
        if (tag instanceof Integer) {
            goTopicDetail(context, (Integer) tag);
        } else {
            MTLog.error(TAG, "v.getTag is not int");
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择图片
     * @param activity
     */
    public static void goImagesSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MTImagesSelectActivity.class);
        // The result returns to the Activity under the caller's requestCode.
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 进入app内置浏览器
     * @param context
     * @return 始终返回true
     */
    public static boolean goInnerBrowser(Activity context,String url){
        Intent intent = new Intent(context, MTLocalWebActivity.class);
        intent.putExtra(MTLocalWebActivity.WEB_URL, url);
        context.startActivity(intent);
        // Returns true unconditionally, so the return value carries no information.
        return true;
    }

    /**
     * 跳转到编辑帖子
     * @return
     */
    public static boolean goEditTopic(Activity activity,int topic_id){
        Intent intent = new Intent(activity, MTCreateSubjectActivity.class);
        intent.putExtra(MTCreateSubjectActivity.TAG_SUBJECT_ID, topic_id);
        // Marks the request with TYPE_EDIT_SUBJECT and asks for a result under
        // CODE_REQUEST_TOPIC_EDIT.
        intent.putExtra(MTCreateSubjectActivity.TAG_TYPE, MTCreateSubjectActivity.TYPE_EDIT_SUBJECT);

        activity.startActivityForResult(intent, MTNetConst.CODE_REQUEST_TOPIC_EDIT);
        return true;
    }

    /**
     * 去到一级评论的编辑界面
     * @return
     */
    public static boolean goEditComment(Activity activity,int comment_id, int parent_user_id, int community_id, int topic_id){
        Intent intent = new Intent(activity, MTCreateSubjectActivity.class);
        intent.putExtra(MTCreateSubjectActivity.TAG_SUBJECT_ID, topic_id);
        intent.putExtra(MTCreateSubjectActivity.TAG_COMMENT_ID, comment_id);
        // Same screen as goEditTopic but with TAG_TYPE 3 plus the comment, parent user and
        // community ids; it uses startActivity, so no result returns to the caller.
        intent.putExtra(MTCreateSubjectActivity.TAG_TYPE, 3);
        intent.putExtra(MTCreateSubjectActivity.TAG_PARENT_USER_ID, parent_user_id);
        intent.putExtra(MTCreateSubjectActivity.TAG_COMMUNITY_ID, community_id);
        activity.startActivity(intent);
        return true;
    }


    //进入草稿角
    public static void goMyDraft(Activity activity) {
        Intent intent = new Intent(activity, MTPersonOtherActivity.class);
        // Reuses the person page with the draft type and the user id stored in MTConfig.
        intent.putExtra(MTPersonOtherActivity.CODE_BIG_TYPE, MTPersonOtherActivity.TYPE_DRAFT);
        intent.putExtra(MTPersonOtherActivity.CODE_USER_ID, MTConfig.getUserId());

        activity.startActivity(intent);
    }

    //选择单张图片
    public static void goSelectOnePhoto(Activity activity) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        // "CODE_LIMIT_ONLY" is a literal key, so it must match the one PhotoSelectorActivity looks
        // up; the result arrives under MTConsts.TYPE_SELECT_ONE_PHOTO.
        intent.putExtra("CODE_LIMIT_ONLY", true);
        activity.startActivityForResult(intent, MTConsts.TYPE_SELECT_ONE_PHOTO);
    }

}
