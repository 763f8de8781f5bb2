/*
 * Shows a radar screen that polls the server for waiting users and places each returned user as a
 * tappable icon on the radar, at a random spot on a ring chosen by distance. findUser posts
 * getSelWaitUserList with the current recID. The handler copies the reply from
 * myglobal.arrayUserInfoList1 into myglobal.arrayUserInfoList, and performFilter then adds one
 * icon per user, advances recID and asks recall_server to poll again 5 s later while server_f is
 * set and isStop is clear. The requests sent by findUser, serverStop and serverReStart share the
 * base class's thread flag, and the handler clears it on each reply it handles. Stop and restart
 * buttons, lifecycle callbacks, a cancel dialog and a local "PromiseSuccess" broadcast control the
 * session and when the screen closes.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.WaitUserInfoList;

import java.util.ArrayList;

public class radarActivity extends MyBaseActivity {
	
	RadarView mRadarView = null;
	/**
	 * Sent with every poll; performFilter replaces it with the recID of the last entry of each
	 * non-empty reply, so an empty reply leaves it unchanged.
	 */
	String recID="0";
	/**
	 * Grows across polls and is never cleared before onDestroy, so an icon's position tag stays a
	 * valid index into this list.
	 */
	ArrayList<WaitUserInfoList> arrayUserInfoList=new ArrayList<WaitUserInfoList>();
	Button btnStart;
	/**
	 * Set by onPause, radarStop and finishPromise; while true, recall_server schedules nothing.
	 */
	boolean isStop=false;
	
	/**
	 * Cleared on stop and after scheduling one retry for an error reply, so a second error in a
	 * row schedules nothing; an OK reply sets it again.
	 */
	boolean server_f=true;
	/**
	 * Only the cancelPromiseByUserID reply sets this; afterwards a stopPromise reply closes the
	 * screen.
	 */
	boolean promiseExit_f=false;
	MyBroadcastReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar);
		
		initView();
		// The animation and the first poll start before the receiver is registered; the receiver
		// is unregistered in onDestroy.
		mRadarView.startRadar();
		findUser();
		
		IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("com.star.teyue.action.PromiseSuccess"); 
        myReceiver = new MyBroadcastReceiver(); 
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
        
	}
	
	/**
	 * Closes the screen when another part of the app sends the PromiseSuccess action through
	 * LocalBroadcastManager.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver{ 
		@Override 
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction()!=null && intent.getAction().equals("com.star.teyue.action.PromiseSuccess")){
				finish();
			}
		}
	}
	
	private void findUser(){
		// If another request holds the thread flag, this poll is dropped; polling resumes only
		// when a later reply or radarStart calls recall_server.
		if (!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con=new MyHttpConnection();
			RequestParams params=new RequestParams();
			params.put("recID", recID);
			con.post(mContext, MyHttpConnection.getSelWaitUserList, params, handler);
		}
	}
	/**
	 * Called with "", which every string contains, so every user in the global list gets an icon;
	 * new users are appended, and each icon's position is its index in arrayUserInfoList.
	 */
	public void performFilter(CharSequence constraint) {
		for (int i=0;i<myglobal.arrayUserInfoList.size();i++){
			if (MyUtil.getStringN(myglobal.arrayUserInfoList.get(i).getdistance(), 2).contains(constraint)){
				arrayUserInfoList.add(myglobal.arrayUserInfoList.get(i));
				addImgView(arrayUserInfoList.get(arrayUserInfoList.size()-1),arrayUserInfoList.size()-1);
			}
			if (i==myglobal.arrayUserInfoList.size()-1){
				recID=String.valueOf(myglobal.arrayUserInfoList.get(i).getrecID());
			}
		}
		recall_server();
	}
	/**
	 * The Handler is created on the calling thread, so findUser runs there 5000 ms later; the
	 * server_f and isStop check is made only when scheduling.
	 */
	private void recall_server(){
		if (server_f && !isStop){
			new Handler().postDelayed(new Runnable() {
			     public void run() {
			    	 findUser();
			     }
			}, 5*1000);
		}
	}
	/**
	 * Picks the ring from distance bands, checked in order: for example, with radius 300, a
	 * distance of 2.55 matches the first band (<2.6) and gives 100, 5.05 gives 150, 7 gives 200,
	 * and 8 gives about 257.1. Zero or a negative distance falls to the else branch and gives 100.
	 */
	private double[] getPos(WaitUserInfoList item) {
		float radius = mRadarView.radarRadius;
		double posX=0,posY=0;
		float radiusLevel;
		Boolean isOld=true;
		float childW = MyUtil.convertDipToPixels(mContext, 30);
        float childH = MyUtil.convertDipToPixels(mContext, 42);
        // The difference between the frame's height and width; half of it is taken off every x
        // position.
        float delta=findViewById(R.id.f_radar).getHeight()-findViewById(R.id.f_radar).getWidth();
        
		if (item.getdistance()>0 && item.getdistance()<2.6){
			radiusLevel = radius / 3;
		}else if (item.getdistance()>2.5 && item.getdistance()<5.1){
			radiusLevel = radius / 2;
		}else if (item.getdistance()>5 && item.getdistance()<7.6){
			radiusLevel = (float) (radius / 1.5);
		}else if (item.getdistance()>7.5){
			radiusLevel = 6*(radius / 7);
		}else{
			radiusLevel = radius / 3;
		}
		// pick random angles until the child's rect overlaps none of the placed ones
		while (isOld){
			float angle = (float)( Math.random() * 360);
			// On the outer ring, angles within 30° of 180 and angles in (0,30) or (330,360) are
			// drawn again, which keeps those icons away from the horizontal axis; exactly 0 is
			// still accepted.
			if (item.getdistance()>7.5){
				if ((Math.abs(180 - angle) < 30) || (angle > 0 && angle < 30) || (angle > 330 && angle < 360)){
					continue;
				}
			}
			// The centre is at (radius, radius), and y is negated because screen y grows downward.
			// For example, angle 90, radiusLevel 100, radius 300 and childH 42 give posY = -100 +
			// 300 - 21 = 179.
			posX = (radiusLevel * Math.cos(Math.toRadians(angle)) + radius - delta/2-childW / 2);
			posY = (-1 * radiusLevel * Math.sin(Math.toRadians(angle)) + radius - childH / 2);
			RectF preRectF = new RectF((float) posX, (float) posY, (float) posX + childW, (float) posY + childH);
			Boolean isMatched = false;
			if (arrChildViews != null) {
				for (View v : arrChildViews) {
					// Each placed icon's tag is the RectF that addImgView stored for it.
					RectF tmpRect = (RectF)v.getTag();
					if (RectF.intersects(tmpRect, preRectF)){
						isMatched = true;
						break;
					}
				}
			}
			if (!isMatched) {
				isOld=false;
			}
		}
        double[] arr=new double[2];
        arr[0]=posX;
        arr[1]=posY;
        return arr;
	}
	
	/**
	 * Inflates one icon, positions it with margins from getPos and fills in price and photo. It
	 * also stores the icon's rect for later overlap tests and wires a tap to request that user's
	 * details.
	 */
	private void addImgView(WaitUserInfoList item,final int position ) {
		float childW = MyUtil.convertDipToPixels(mContext, 30);
        float childH = MyUtil.convertDipToPixels(mContext, 42);
		View buttonLayout = LayoutInflater.from(this).inflate(R.layout.item_rader, null);
    	FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
    	double[] pos=getPos(item);
    	params.setMargins((int)pos[0], (int)pos[1], 0, 0);
    	
    	//set item data
    	if (item!=null){
    		//money
    		if (MyUtil.getStringN(item.getprice(),2).equals("")){
    			((TextView)buttonLayout.findViewById(R.id.t_money)).setText("");
    		}else if (MyUtil.getStringN(item.getprice(),2).equals("0.00")){
    			((TextView)buttonLayout.findViewById(R.id.t_money)).setText("0元");
    		}else{
    			((TextView)buttonLayout.findViewById(R.id.t_money)).setText(MyUtil.getStringN(item.getprice(),2)+"元");
    		}
    		//photo
			String url="";
			// Both crop dimensions are the pixel size of 100dp, passed as a string.
			String size=MyUtil.convertDipToPixels(mContext, 100)+"";
			if (!item.getphoto().equals("")){
				// A photo without "://" is cropped with getCropPath and one with a scheme with
				// getCropPath1; an empty photo leaves url as "".
				if (item.getphoto().indexOf("://")<0){
					url=myglobal.getCropPath(item.getphoto(),size,size);
				}else{
					url=myglobal.getCropPath1(item.getphoto(),size,size);
				}
			}
			imageLoader.displayImage(url, (ImageView) buttonLayout.findViewById(R.id.iv_user), optionsIcon);
    	}
    	
    	// The rect uses the fixed 30x42dp size, the same size getPos tested, rather than the
    	// view's measured size.
    	RectF rectF=new RectF((float) pos[0], (float) pos[1], (float) pos[0] + childW, (float) pos[1] + childH);
    	(  (FrameLayout) findViewById(R.id.r_bb)).addView(buttonLayout,params);
    	// The tag must hold the rect before the next getPos call, because overlap tests read it
    	// from arrChildViews.
    	buttonLayout.setTag(rectF);
    	
    	arrChildViews.add(buttonLayout);
    	
    	// The index is stored as a string and parsed back in onClick to find the user in
    	// arrayUserInfoList.
    	buttonLayout.findViewById(R.id.secCamera).setTag(position+"");
    	buttonLayout.findViewById(R.id.secCamera).setOnClickListener(new View.OnClickListener() {
    		 @Override
		      public void onClick(View v){
    			 // Tapping a user stops polling and sends stopPromise before the details request.
    			 radarStop();
    			 int pos=MyUtil.getIntFromString(((String) v.getTag()));
    			 WaitUserInfoList item = arrayUserInfoList.get(pos);
    			 
    			 // page_f is global and blocks a second selection until the getOtherUserInfo reply
    			 // clears it.
    			 if(!myglobal.page_f){
					myglobal.page_f = true;
					
					//请求服务
					MyHttpConnection con=new MyHttpConnection();
					RequestParams params= new RequestParams();
					params.put("otherUserID", String.valueOf(item.getjoinerID()));//选择某个人Id
					con.post(mContext, MyHttpConnection.getOtherUserInfo, params, handler);
					
					prog=ProgressDialog.show(mContext, "", "请稍等!", true);
					prog.setCancelable(true);
					// These globals are set when the tap happens, before any reply arrives.
					myglobal.userId=String.valueOf(item.getjoinerID());
					myglobal.tempId=myglobal.readHistory("promiseID");
				 }
    		 }
	     });
    	
	}
	/**
	 * Every icon placed during this activity; overlap checks in getPos cover all of them until
	 * onDestroy clears the list.
	 */
	private ArrayList<View> arrChildViews = new ArrayList<View>();
	private void initView(){
		mRadarView = (RadarView) findViewById(R.id.radarView);
		btnStart = (Button)findViewById(R.id.btnStart);
		
		((TextView)findViewById(R.id.tvTitle)).setText("T E Y U E");
		((RelativeLayout)findViewById(R.id.r_Back)).setVisibility(View.INVISIBLE);
		
		ImageView iv_center=(ImageView)findViewById(R.id.iv_center);
		
		//设置控件大小
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRadarView.getLayoutParams();
        // The radar view is a square 1.2 times the screen width, and the centre image is 0.2 times
        // the screen width.
        lp.width = (int)(MyGlobal.SCR_WIDTH * 1.2) ;
        lp.height = (int)(MyGlobal.SCR_WIDTH * 1.2);
        mRadarView.setLayoutParams(lp);
        
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) iv_center.getLayoutParams();
        lp1.width = (int)(MyGlobal.SCR_WIDTH * 0.2);
        lp1.height = (int)(MyGlobal.SCR_WIDTH * 0.2);
        iv_center.setLayoutParams(lp1);
		
    	//头像
    	String size=MyUtil.convertDipToPixels(mContext, 100)+"";
    	// The user's own photo follows the same crop-path rule as the icons.
    	if (!myglobal.user.getphoto().equals("")){
    		String userPhoto="";
			if (myglobal.user.getphoto().indexOf("://")<0){
				userPhoto=myglobal.getCropPath(myglobal.user.getphoto(),size,size);
			}else{
				userPhoto=myglobal.getCropPath1(myglobal.user.getphoto(),size,size);
			}
    		imageLoader.displayImage(userPhoto, iv_center, optionsUserPhoto);
    	}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The same button pauses or resumes, depending on isStop.
	 */
	public void btnStart_clicked(View view) {
		if (isStop){
			radarStart();
		}else{
			radarStop();
		}
	}
	
	@Override  
    protected void onPause() {  
		// Pausing stops only locally and sends no stopPromise, unlike radarStop.
		isStop=true;
		server_f=false;
		mRadarView.stopRadar();
		btnStart.setText("再次发布");
        super.onPause();  
    }  
  
    @Override  
    public void onResume() {  
    	// isStop is true after any pause, so each resume after a pause sends restartPromise and
    	// resumes polling.
    	if (isStop){
			radarStart();
		}
        super.onResume();  
    }
    /**
     * serverReStart is skipped if a request holds the thread flag; the next poll comes 5 s later,
     * not at once.
     */
    private void radarStart(){
    	isStop=false;
    	server_f=true;
    	serverReStart();
		recall_server();
		mRadarView.startRadar();
		btnStart.setText("停止");
    }
    private void radarStop(){
    	isStop=true;
    	server_f=false;
    	serverStop();
		mRadarView.stopRadar();
		btnStart.setText("再次发布");
    }
  	/**
  	 * Skipped when another request holds the thread flag.
  	 */
  	private void serverStop() {
  		if (!getThread_flag()){
  			setThread_flag(true);
  			MyHttpConnection con=new MyHttpConnection();
  			RequestParams params=new RequestParams();
  			params.put("promiseID", myglobal.readHistory("promiseID"));
  			con.post(mContext, MyHttpConnection.stopPromise, params, handler);
  		}
  	}
  	private void serverReStart() {
  		if (!getThread_flag()){
  			setThread_flag(true);
  			MyHttpConnection con=new MyHttpConnection();
  			RequestParams params=new RequestParams();
  			params.put("promiseID", myglobal.readHistory("promiseID"));
  			con.post(mContext, MyHttpConnection.restartPromise, params, handler);
  		}
  	}
  	
  	public void btnCancel_clicked(View view) {
  		cancelPromition();
  	}
  	
  	/**
  	 * "Yes" posts cancelPromiseByUserID with no params and no handler, then calls finishPromise
  	 * 500 ms later; "No" does nothing.
  	 */
  	private void cancelPromition() {
  		String content = "您真的取消约会了吗？";
		MyUtil.showQuestionView(mContext, "提示", content, "是",
				"否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyHttpConnection con1=new MyHttpConnection();
						con1.post(mContext, MyHttpConnection.cancelPromiseByUserID, null, null);
						
						// finishPromise posts stopPromise and closes the screen 500 ms after the
						// cancelPromiseByUserID post.
						new Handler().postDelayed(new Runnable() {
						     public void run() {
						    	 finishPromise();
						     }
						}, 500);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
  	}
  	/**
  	 * Sends stopPromise without a handler and closes at once, without waiting for a reply.
  	 */
  	private void finishPromise(){
  		MyHttpConnection con1=new MyHttpConnection();
		RequestParams params=new RequestParams();
		params.put("promiseID", myglobal.readHistory("promiseID"));
		con1.post(mContext, MyHttpConnection.stopPromise, params, null);

		isStop=true;
		server_f=false;
		mRadarView.stopRadar();
		finish();
  	}
  	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back asks whether to cancel instead of leaving directly.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			cancelPromition();
			result=false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
  	
  	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler() { 
		@Override  
		public void handleMessage(Message msg) {   
			// Every reply carries its request type, a network state and a content string in the
			// message bundle.
			int type=msg.getData().getInt("type");
			int state=msg.getData().getInt("state");
			String content=msg.getData().getString("content");
			
			// When the global status is "-7", any reply type is handled the same way: the progress
			// dialog is dismissed, the thread flag is cleared and a Talogin broadcast is sent, and
			// the per-type handling is skipped.
			if (myglobal.status.equals("-7")){
				if (prog!=null){
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				Intent theIntent = new Intent ("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			}else{
				if (prog!=null){
					prog.dismiss();
					prog = null;
				}
				switch (type){
					case MyHttpConnection.getSelWaitUserList:
						setThread_flag(false);
						if (state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
							// One retry follows an error; server_f is cleared only after
							// scheduling it.
							if (server_f){
								recall_server();
								server_f=false;
							}
						}else if (state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
							Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
							if (server_f){
								recall_server();
								server_f=false;
							}
						}else if (state==MyHttpConnection.NET_RESULT_OK){
							server_f=true;
							if (content.equals("1")){ //成功
								// The global list is refilled from the staging list before
								// performFilter reads it, and the staging list is emptied after. A
								// non-"1" reply shows a toast and schedules no further poll.
								myglobal.arrayUserInfoList.clear();
								myglobal.arrayUserInfoList.addAll(myglobal.arrayUserInfoList1);
								performFilter("");
								myglobal.arrayUserInfoList1.clear();
							}else{
								Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case MyHttpConnection.cancelPromiseByUserID:
						setThread_flag(false);
						// This makes a later stopPromise reply close the activity.
						promiseExit_f=true;
						
						radarStop();
						
						if (state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
							finish();
						}else if (state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
							Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
							finish();
						}else if (state==MyHttpConnection.NET_RESULT_OK){
							Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
							finish();
						}
						break;
					case MyHttpConnection.stopPromise:
						setThread_flag(false);
						// The screen closes if a cancel came first; error toasts still show.
						if (promiseExit_f){
							finish();
						}
						if (state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
						}else if (state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
							Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
						}
						break;
					case MyHttpConnection.restartPromise:
						setThread_flag(false);
						if (state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
						}else if (state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
							Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
						}
						break;
					case MyHttpConnection.getOtherUserInfo:
						setThread_flag(false);
						// Cleared for every reply state, so another icon can be chosen even after
						// an error.
						myglobal.page_f=false;
						if (state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
							Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
						}else if (state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
							Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
						}else if (state==MyHttpConnection.NET_RESULT_OK){
							if (content.equals("1")){
								//success
								Intent it = new Intent(mContext,friendDetailActivity.class);
								it.putExtra("call_type", friendDetailActivity.TYPE_YUETA);
								startActivity(it);
							}else{
								Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
							}
						}
						break;
				}
			}
		  }
    };
    
    @Override
	protected void onDestroy() {
		// Clearing the global list as well keeps this session's users from carrying into the next
		// radar screen.
		arrChildViews.clear();
		myglobal.arrayUserInfoList.clear();
		arrayUserInfoList.clear();
		if (null != myReceiver) {
		    	LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}
}
