/*
 * Renders a QR code for the URL passed in, next to the unit's name, summary and logo, and shares
 * an image of that screen region to a chat platform. onCreate builds the views and then encodes
 * the URL into a bitmap. A share tap snapshots the whole window, crops out the QR card by
 * computing its bounds from dimension resources and the status bar height, and hands the crop to
 * shareQrcode with the chosen platform.
 */
package com.norrevex.mantouandroid.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Field;

/**
 * 二维码
 */
public class MTQRCodeActivity extends MTBaseActivity implements View.OnClickListener, MTTopBarView.OnTopBarClickListener {

	private final String TAG = MTQRCodeActivity.class.getSimpleName();
	
	public static final String CODE_URL = "CODE_URL";
	/**二维码链接*/ 
	private String mUrl;
	private String mUnitLogoUrl;
	private String mUnitName;
	private String mUnitSummary;
	/**二维码图片*/
	private ImageView ivQrcodeImage;
	
	private View ivShareWeixin;
	private View ivShareCircle;
	
	/**
	 * Holds the most recent crop; each share tap overwrites it before it is used.
	 */
	private Bitmap mBitmapResult;
	
	private ImageView ivUnitLogo;
	private ImageView ivUnitLogoSmall;
	private TextView tvUnitName;
	private TextView tvUnitSummary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		initView();
		initData();
	}
	
	@Override
	protected void getIntentData() {
		mUrl = getIntent().getStringExtra(CODE_URL);
		mUnitLogoUrl = getIntent().getStringExtra(MTConsts.CODE_UNIT_LOGO_URL);
		mUnitName = getIntent().getStringExtra(MTConsts.CODE_UNIT_NAME);
		mUnitSummary = getIntent().getStringExtra(MTConsts.CODE_UNIT_SUMMARY);
	}
	
	private void initData() {
		
		try {
			int imgSize = getResources().getDimensionPixelOffset(R.dimen.qrcode_main_img_size);
			// If encoding throws, the exception is only printed and the QR image view stays empty.
			Bitmap bitmap = Create2DCode(mUrl, imgSize);
			ivQrcodeImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**该方法根据指定的内容生成一幅二维码图片*/
	public Bitmap Create2DCode(String content, int imgSize) throws WriterException {  
		// The matrix size is read back below rather than assumed to equal imgSize.
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, imgSize, imgSize);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for( int y = 0; y < height; y++ ){
			for( int x = 0; x < width; x++ ){
				if (matrix.get(x, y)) {
					// Pixels are stored row by row: with width 200, module (x=3, y=2) goes to
					// index 403. Unset modules stay 0, which in ARGB_8888 is fully transparent.
					pixels[y * width + x] = 0xff99eebb;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		ivShareWeixin = findViewById(R.id.ivShareWeixin);
		ivShareWeixin.setOnClickListener(this);
		ivShareCircle = findViewById(R.id.ivShareCircle);
		ivShareCircle.setOnClickListener(this);
		
		ivQrcodeImage = (ImageView) findViewById(R.id.ivQrcodeImage);
		
		mTopBarView.setTitle(R.string.share_unit_qrcode);
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);
		
		tvUnitName = (TextView) findViewById(R.id.tvUnitName);
		tvUnitSummary = (TextView) findViewById(R.id.tvUnitSummary);
		ivUnitLogo = (ImageView) findViewById(R.id.ivUnitLogo);
		ivUnitLogoSmall = (ImageView) findViewById(R.id.ivUnitLogoSmall);
		
		tvUnitName.setText(mUnitName);
		tvUnitSummary.setText(mUnitSummary);
		// The same logo URL is loaded into both the large and the small logo views.
		MTNetImageLoader.getInstance().imageDownload(mUnitLogoUrl, ivUnitLogo);
		MTNetImageLoader.getInstance().imageDownload(mUnitLogoUrl, ivUnitLogoSmall);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivShareWeixin:
			// Sharing happens only if the crop produced a bitmap.
			if (generateBitmap()) {
				shareQrcode(mBitmapResult, SHARE_MEDIA.WEIXIN);
			}
			break;
			
		case R.id.ivShareCircle:
			if (generateBitmap()) {
				shareQrcode(mBitmapResult, SHARE_MEDIA.WEIXIN_CIRCLE);
			}
			break;
		}
	}
	
	/**块状文字居中生成一个bitmap*/
	private boolean generateBitmap() {
		View view = getWindow().getDecorView();
		// Snapshots the full window through the drawing cache; the crop below is taken from this
		// snapshot.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap decorBitmap = view.getDrawingCache();
		
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// When the visible frame reports no top inset, the status bar height is read from the
		// platform's internal dimen resource by reflection; if that fails too, it stays 0 and the
		// crop shifts up.
		if (statusBarHeight == 0) {
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int resId = Integer.parseInt(field.get(dimen).toString());
				statusBarHeight = getResources().getDimensionPixelSize(resId);
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}
		
		int leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin12);
		int topMargin = getResources().getDimensionPixelOffset(R.dimen.margin12);
		
		// The crop is the QR card's size from resources plus margins: the width gains margin12 on
		// the left and margin8 on the right, and the height gains margin12 on top.
		int width = getResources().getDimensionPixelOffset(R.dimen.qrcode_all_width) + leftMargin + getResources().getDimensionPixelOffset(R.dimen.margin8);
		int height = getResources().getDimensionPixelOffset(R.dimen.qrcode_all_height) + topMargin;
		
		mBitmapResult = Bitmap.createBitmap(
					decorBitmap, 
					(MTApplication.getScreenWidth() - width)/2 - leftMargin,
					statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.top_bar_height) + getResources().getDimensionPixelOffset(R.dimen.qrcode_margin_top) - topMargin,
					width,
					height
				);
		// The cache is released once the crop has been taken from it.
		view.destroyDrawingCache(); 
		return mBitmapResult != null;
	}
	
	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			finish();
			break;
		}
	}
}
