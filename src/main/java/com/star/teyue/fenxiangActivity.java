/*
 * Shows a share screen over a tall background image, with a slide-out panel of share targets.
 * Tapping share posts task 203 to the handler, which expands the panel. Each target button calls
 * call_share with a code from 1 to 5 and then collapses the panel; when that animation ends, task
 * 202 is posted. call_share builds the item for the chosen platform and passes shareLst, which
 * shows the result toasts. initImagePath prepares a local JPEG in the cache for the code-3 share.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareSdkItem;
import cn.sharesdk.onekeyshare.ShareSdkItem1;
import cn.sharesdk.onekeyshare.ShareSdkUtil;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.ExpandAnimation;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class fenxiangActivity extends MyBaseActivity {
	LinearLayout weiboLayout = null;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenxiang);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("分享");

		RelativeLayout r_Back = (RelativeLayout) findViewById(R.id.r_Back);
		r_Back.setOnClickListener(this);

		ImageView ivBackground = (ImageView) findViewById(R.id.ibackg);
		int kd = MyGlobal.SCR_WIDTH;
		// The background is six screen widths tall; for example, a width of 1080 gives a height of
		// 6480.
		int hg = kd * 6;
		
		RelativeLayout.LayoutParams btlo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btlo.width = kd;
		btlo.height = hg;
		ivBackground.setLayoutParams(btlo);	
		
		// The image is loaded from the server's image path into the resized view, using the shared
		// gallery display options.
		imageLoader.displayImage(com.selrivo.controll.MyHttpConnection.server_img + "resources/images/sharebg.jpg", ivBackground,optiongallery);
		
		weiboLayout = (LinearLayout) findViewById(R.id.weiboLayout);
		
		// 取消
		Button btn1 = (Button) findViewById(R.id.btnCancel);
		btn1.setOnClickListener(this);
		Button btn11 = (Button) findViewById(R.id.btnWeixin);
		btn11.setOnClickListener(this);
		Button btn12 = (Button) findViewById(R.id.btnWeixintuan);
		btn12.setOnClickListener(this);
		Button btn13 = (Button) findViewById(R.id.btnSina);
		btn13.setOnClickListener(this);
		Button btn14 = (Button) findViewById(R.id.btnKongjian);
		btn14.setOnClickListener(this);		
		Button btn15 = (Button) findViewById(R.id.btnqq);
		btn15.setOnClickListener(this);	
		
		// Runs on each creation, so testImage is set before any code-3 share.
		initImagePath();
	}
	
	private static final String FILE_NAME = "pic_lovely_cats.jpg";
	private String testImage;
	/** 初始化图片 */
	private void initImagePath() {
		// Joins cachePath with the fixed file name. Only when that file does not yet exist, it
		// writes the launcher icon there as a JPEG at quality 100; an existing file is reused as
		// is.
		try {
			String cachePath =com.mob.tools.utils.R.getCachePath(this, null);
			testImage = cachePath + FILE_NAME;
			File file = new File(testImage);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			// Any failure here sets testImage to null, and the code-3 share then gets a null image
			// path and file path.
			t.printStackTrace();
			testImage = null;
		}
	}
	
	public void btnShare_clicked(View view) {
		// The panel opens 10 ms after the tap, through message 203 to the handler rather than
		// directly.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			gotoHandler(203);	
			}
		}, 10);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.r_Back:
			this.finish();
			break;
		case R.id.btnCancel:
			close_panel();
			break;
			
		// Each target button starts its share and then collapses the panel; the codes 1 to 5 pick
		// the branch in call_share.
		case R.id.btnWeixin://微信
		call_share(1);
		close_panel();
			break;
			
		case R.id.btnWeixintuan://微信群
			call_share(2);
			close_panel();
				break;	
				
		case R.id.btnSina://新浪微博
			call_share(3);
		close_panel();
			break;
			
		case R.id.btnqq://qq
			call_share(5);
		close_panel();
			break;
			
		case R.id.btnKongjian://空间
			call_share(4);
		close_panel();
			break;
			
		default:
			break;

		}

	}
	
	/**
	 * Error and cancel toasts are skipped while sina_f is set, which happens only after a code-3
	 * share; a completion toast is always shown.
	 */
	PlatformActionListener shareLst = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			if(!sina_f) MyUtil.showToast("分享失败！",mContext);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) {
			MyUtil.showToast("分享成功！",mContext);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			if(!sina_f)	MyUtil.showToast("分享取消！", mContext);
		}
	};
	
	/**
	 * Passed as the click callback to every share item, and it does nothing.
	 */
	View.OnClickListener huichangquanLst = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * Reset on every call_share call, so it reflects the most recent target chosen.
	 */
	boolean sina_f=false;
	private void call_share(int val) {
		String target = com.selrivo.controll.MyHttpConnection.server_sharepay;
		String stitle="特约";
		String sContent="约会4.0! 全新一代约会神器,100%的成功率,不服来战!";
		String shareImg=com.selrivo.controll.MyHttpConnection.server_sharelogo;
		
		if(val==3)sina_f=true;
		else sina_f=false;
		// Only code 4 uses this second logo; the other codes use shareImg.
		String shareImg1=com.selrivo.controll.MyHttpConnection.server_sharelogo1;
		
		// Codes 1, 4 and 5 send the plain title. Code 2 sends the bracketed title followed by the
		// content as its title. Code 3 uses the other item type with the local image file and the
		// same prefixed text plus a trailing space. Any other code shares nothing.
		if(val==1){
		//分享事件从此处启动
		ShareSdkUtil.showShare(this, ShareSdkItem.getInstance().setTitle(stitle).setContent(sContent).setImgUrl(shareImg).setLinkUrl(target).setPlatform(Wechat.NAME).setClickCallBack(huichangquanLst).setCallBack(shareLst));

		}else if(val==2){
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance().setTitle("【" + stitle +"】  "+ sContent).setContent(sContent).setImgUrl(shareImg).setLinkUrl(target).setPlatform(WechatMoments.NAME).setClickCallBack(huichangquanLst).setCallBack(shareLst));
		}else if(val==3){
			ShareSdkUtil.showShare1(this, ShareSdkItem1.getInstance().setTitle(stitle)
            .setComment("【" + stitle +"】  "+ sContent+ " ").setText("【" + stitle +"】  "+ sContent+ " ").setImagePath(testImage).setFilePath(testImage)
            .setImgUrl(shareImg).setUrl(target).setPlatform(SinaWeibo.NAME).setSiteUrl(target).setClickCallBack(huichangquanLst).setCallBack(shareLst));
		}else if(val==4){
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance().setTitle(stitle).setContent(sContent).setImgUrl(shareImg1).setLinkUrl(target).setPlatform(QZone.NAME).setClickCallBack(huichangquanLst).setCallBack(shareLst));
		}else if(val==5){
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance().setTitle(stitle).setContent(sContent).setImgUrl(shareImg).setLinkUrl(target).setPlatform(QQ.NAME).setClickCallBack(huichangquanLst).setCallBack(shareLst));
		}
	}
	
	private void gotoHandler(int taskID) {
		// Only the type key is set, so in the handler state reads as 0 and content as null.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", taskID);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	private void close_panel() {
		// Runs the expand animation on the panel again with argument 300; when it ends, message
		// 202 goes to the handler.
		ExpandAnimation expandAni = new ExpandAnimation(weiboLayout, 300);
		expandAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				gotoHandler(202);
			}
		});
		weiboLayout.startAnimation(expandAni);
	}
	
	/** 处理主线程消息 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Every message first dismisses any progress dialog; only 203 runs further code, so 202
		// and other ids stop there.
		public void handleMessage(Message msg) {
			int taskID = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String result = msg.getData().getString("content");

			if (prog != null) {
				prog.dismiss();
				prog = null;
			}

			switch (taskID) {
			case 203:
				ExpandAnimation expandAni = new ExpandAnimation(weiboLayout, 300);
				weiboLayout.startAnimation(expandAni);
				break;

			default:
				break;
			}


		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 421 with RESULT_OK is handled, and a missing selected extra reads as
		// 0.
		if (requestCode == 421 && resultCode == RESULT_OK) {			
			int selected= data.getIntExtra("selected", 0);
			
			// A selection of 2000 opens a share with no platform set. It uses the same title, logo
			// and link as the code-1 share, and its content lacks one space.
			if(selected==2000){
				String target = com.selrivo.controll.MyHttpConnection.server_sharepay;
				ShareSdkUtil.showShare(this, ShareSdkItem.getInstance().setTitle("特约").setContent("约会4.0!全新一代约会神器,100%的成功率,不服来战!").setImgUrl(com.selrivo.controll.MyHttpConnection.server_sharelogo).setLinkUrl(target).setPlatform(null).setClickCallBack(huichangquanLst).setCallBack(shareLst));
			}
			
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
