/*
 * Base activity for the app's screens, shared for its setup and helper code. onCreate requests
 * portrait orientation through setSetting and then calls the empty getIntentData hook. initView is
 * not called from onCreate, so a subclass calls it after setting its layout so the top bar can be
 * found. One progress dialog and its inflated view are created lazily, reused on later calls and
 * dismissed in onStop. onResume and onPause forward the lifecycle to MobclickAgent, Bugtags and
 * JPush, and onResume also calls refreshWhenLoginStateChange when the MTConfig quit-login flag is
 * set. The share helpers report results through a single shared listener, and the option-menu
 * dialog reports taps through the onOptionMenuClick hooks.
 */
package com.norrevex.mantouandroid.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bugtags.library.Bugtags;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *所有页面的基类，用于代码复用
 */
public class MTBaseActivity extends FragmentActivity {
	//标题栏对象
	public MTTopBarView mTopBarView;
	
	//记录连续触发网络请求时间戳
	protected long mTimeStamp;
	
	//进度对话框和提示文字
	protected ProgressDialog mProgressDialog;	
	/**
	 * Both views are inflated on the first showProgressDialog call and kept, so mProgressText
	 * stays null until a dialog has been shown once.
	 */
	protected View mProgressView;
	protected TextView mProgressText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//进行设置
		setSetting();
		
		//获得传递的数据
		getIntentData();
	}
	
	//获得传递的数据，留给子类重写
	protected void getIntentData()
	{
		
	}
	
	//初始化，子类没有特殊布局通常不要调用此方法，子类一般来说不用重写此方法
	protected void initView()
	{
		// If the layout has no R.id.vTopBar view, findViewById returns null and mTopBarView stays
		// null.
		initBasicView();		
	}
	
	protected void initBasicView()
	{
		//查找标题栏
		mTopBarView = (MTTopBarView) findViewById(R.id.vTopBar);
	}
		
	//进行设置
	protected void setSetting()
	{
		// A subclass that overrides setSetting without calling super loses this portrait lock.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	//显示短Toast信息
	protected void showToast(final String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	//显示短Toast信息
	protected void showToast(int resourceid) {
		Toast.makeText(this, resourceid,
				Toast.LENGTH_SHORT).show();
	}

	//显示长Toast信息
	protected void showToastLong(int resourceid) {
		Toast.makeText(this, resourceid,
				Toast.LENGTH_LONG).show();
	}

	//显示长Toast信息
	protected void showToastLong(String msg) {
		Toast.makeText(this, msg,
				Toast.LENGTH_LONG).show();
	}

	//显示等待对话框
	protected void showProgressDialog(int hintcontentid)
	{
		// Lazy creation means every later call reuses the same inflated view and only its text and
		// visibility change.
		if(mProgressView == null)
		{
			mProgressView = LayoutInflater.from(this).inflate(R.layout.dialog_progressbar, null);
			mProgressText = (TextView) mProgressView.findViewById(R.id.tvLoadingText);			
		}
		//设置文本提示内容
		if(hintcontentid == 0)
		{
			//不显示底部提示文字
			mProgressText.setVisibility(View.GONE);
		}else {
			//显示底部提示文字
			mProgressText.setVisibility(View.VISIBLE);
			// Any nonzero value is read as a string resource id, so showProgressDialog(R.string.x)
			// shows that text under the spinner, while 0 hides the text line.
			mProgressText.setText(hintcontentid);
		}
		
		
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this,
					R.style.DialogCommon);
		}		
		// ProgressDialog builds its own layout when it is first shown, so the custom view is set
		// after show() to replace that layout.
		mProgressDialog.show();
		mProgressDialog.setContentView(mProgressView);
	}
	
	//取消等待对话框
	protected void dismissProgressDialog()
	{
		// The guard lets callers dismiss freely, even when no dialog was ever created or it is
		// already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}	
	}

	@Override
	protected void onStop() {
		//Activity停止时，提示框消失
		if (mProgressDialog != null && mProgressDialog.isShowing() )
		{
			 // A dialog left showing would outlive the visible screen; the dialog object itself is
			 // kept for reuse on the next show.
			 mProgressDialog.dismiss();
		} 
		
		super.onStop();
	}
	
	//提示没有查询到列表数据
	protected void hintNoListData() {
		showToast(R.string.no_data);
	}
	
	//提示没有查询到详情数据
	protected void hintNoDetailData() {
		showToast(R.string.no_data);
	}
	
	//未开启网络
	protected void hintNetNoOpen() {
		Toast.makeText(getApplicationContext(),
				R.string.hint_no_network, Toast.LENGTH_LONG).show();
	}
	
	//网络连接失败
	protected void hintNetConnError() {
		Toast.makeText(getApplicationContext(),
				R.string.network_conn_fail, Toast.LENGTH_LONG).show();
	}
	
	//服务器繁忙
	protected void hintServerBusy() {
		Toast.makeText(getApplicationContext(),
				R.string.server_busy, Toast.LENGTH_SHORT).show();
	}

	//提示上拉加载到了底部
	protected void hintNoMoreDataToast() {
		Toast.makeText(getApplicationContext(),
				R.string.no_more_data, Toast.LENGTH_SHORT).show();
	}

	protected void hintNoSupportFormat(){
		showToast(getString(R.string.not_support_img_format));
	}

	/**
	 * 分享
	 * @param title
     */
	protected void share(String title, String description, String url){
		// The launcher icon is always attached as the image; a title or description is added only
		// when it is non-empty, so null or "" leaves it unset.
		UMImage image = new UMImage(this, R.mipmap.ic_launcher);
		ShareAction shareAction = new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(umShareListener).withTargetUrl(url)
				.withMedia(image);
		if (!TextUtils.isEmpty(title)){
			shareAction = shareAction.withTitle(title);
		}
		if (!TextUtils.isEmpty(description)){
			shareAction = shareAction.withText(description);
		}
		// open() shows a picker limited to the two WEIXIN targets, and the outcome arrives in
		// umShareListener.
		shareAction.open();
	}

	protected void shareQrcode(Bitmap bitmap, SHARE_MEDIA shareMedia) {
		UMImage image = new UMImage(this, bitmap);
		// Unlike share, this skips the picker and sends the bitmap straight to the given platform.
		new ShareAction(this)
				.setPlatform(shareMedia).setCallback(umShareListener)
				.withMedia(image)
				.share();
	}

	//友盟授权结果和分享结果回调
	private UMShareListener umShareListener = new UMShareListener() {
		// The name is shared by all three callbacks and assigned only for WEIXIN and
		// WEIXIN_CIRCLE, so any other platform leaves the earlier value in place.
		private String mPlatform;
		private void initPlatform(SHARE_MEDIA platform){
			switch (platform){
				case WEIXIN:
					mPlatform = getString(R.string.weixin);
					break;
				case WEIXIN_CIRCLE:
					mPlatform = getString(R.string.weixin_circle);
					break;
			}
		}
		@Override
		public void onResult(SHARE_MEDIA platform) {
			initPlatform(platform);
			// The toast text is the platform name followed by the result string, for example the
			// WEIXIN name plus the success message.
			Toast.makeText(MTBaseActivity.this, mPlatform + getString(R.string.share_state_success), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			initPlatform(platform);
			Toast.makeText(MTBaseActivity.this, mPlatform + getString(R.string.share_state_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			initPlatform(platform);
			Toast.makeText(MTBaseActivity.this, mPlatform + getString(R.string.share_state_cancel), Toast.LENGTH_SHORT).show();
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// These three calls pair with the matching ones in onPause, so overrides must keep calling
		// super.
		MobclickAgent.onResume(this);
		Bugtags.onResume(this);
		JPushInterface.onResume(this);
		// 退出登录回来后立即回调
		if (MTConfig.getQuitLoginState()) {
			// The flag is only read here and not cleared, so each resume while it stays true calls
			// the hook again; MTBaseLoginActivity sets it to true on login.
			refreshWhenLoginStateChange();
		}
	}

	//登录状态发生变化时的刷新操作，留待子类重写
	protected void refreshWhenLoginStateChange()
	{

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Bugtags.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event is passed to Bugtags first, and normal dispatch then runs with its
		// return value unchanged.
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 显示选项菜单对话框
	 * @param title
     */
	protected void showOptionMenu(String title, final int requestCode, String... context) {
		// -1 marks "no id", which routes the later item tap to the two-argument onOptionMenuClick.
		showOptionMenu(-1, title, requestCode, context);
	}

	protected void showOptionMenu(final int id, String title, final int requestCode, String... context) {
		//创建选项菜单布局
		LinearLayout linearLayoutMain = new LinearLayout(this);
		linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(this);
		//装载列表数据
		List<Map<String, String>> nameList = new ArrayList<>();
		// Each string becomes a one-entry map under the key "name", which the adapter binds to
		// tvItemText; an empty argument list gives an empty menu.
		int size = context.length;
		for (int i = 0; i < size; i++){
			Map<String, String> nameMap = new HashMap<>();
			nameMap.put("name", context[i]);
			nameList.add(nameMap);
		}
		// 创建Adapter对象
		// 第一个参数表示上下文，第二个参数表示数据源是一个List集合，第三个参数表示列表的每一行的布局文件。
		// 第四个参数表示往每一个行布局文件中添加数据时的Key值，第五个参数表示与第四个参数对应的每一个界面控件的ID
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				nameList, R.layout.item_common_textview,
				new String[]{"name"}, new int[]{R.id.tvItemText});
		listView.setAdapter(adapter);

		linearLayoutMain.addView(listView);

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(linearLayoutMain)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
		// Touches outside are ignored, so the dialog closes only through the cancel button or an
		// item tap.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// 为列表添加的itme添加点击事件监听
		// 参数1：Item即表示每一行布局的控件的父布局
		// 参数2：表示点击的Item条目界面的View对象
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击列表项时回调，arg2为点击的Item的下标
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// arg2 is the tapped row's index. For example, tapping "B" in showOptionMenu("T",
				// 5, "A", "B") calls onOptionMenuClick(1, 5), and the dialog is then cancelled
				// after the hook returns.
				if (id == -1){
					onOptionMenuClick(arg2, requestCode);
				}else{
					onOptionMenuClick(id, arg2, requestCode);
				}
				dialog.cancel();
			}
		});
	}

	/**
	 * OptionMenu点击监听
	 */
	protected void onOptionMenuClick(int position, int requestCode) {

	}

	protected void onOptionMenuClick(int id, int position, int requestCode){

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// displayedImages is static, so destroying any screen built on this class empties it for
		// the whole app.
		MTNetImageLoader.AnimateFirstDisplayListener.displayedImages.clear();
	}

}
