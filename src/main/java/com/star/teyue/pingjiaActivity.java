/*
 * Lets the user rate another user from one to five stars and write a review. The target user's id
 * comes from the "taIdx" extra. Star taps go through onClick to setRating, which updates both the
 * rating field and the five star images. btnPingjia_clicked checks that the text is not empty and
 * posts targetUserID, content and mark under addComment, then shows a progress dialog. The handler
 * closes the dialog and, on success, broadcasts PingjiaSuccess and finishes.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ta.utdid2.android.utils.StringUtils;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;

public class pingjiaActivity extends MyBaseActivity {
	
	/**
	 * rating1 to rating5 are the stars in order. setRating lights the first n of them.
	 */
	ImageView ivSex,rating1,rating2,rating3,rating4,rating5;
	EditText etContent;
	
	/**
	 * Starts at five; onCreate also calls setRating(5) so the images match this value.
	 */
	int rating=5;
	
	/**
	 * Filled from the "taIdx" extra in onCreate and sent as targetUserID.
	 */
	String taIdx="";
		
	/**
	 * Receives the addComment result on the main thread, as type, state and content in the message
	 * Bundle.
	 */
	public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
    		int type = msg.getData().getInt("type");
    		int state = msg.getData().getInt("state");
    		String content = msg.getData().getString("content");

    		// Status "-7" skips the result: the dialog is closed, the busy flag is cleared and
    		// Talogin is broadcast.
    		if(myglobal.status.equals("-7")) {
    			if(prog != null){
    				prog.dismiss();
    				prog=null;
    			}
    			setThread_flag(false);
        		Intent theIntent= new Intent("com.star.teyue.action.Talogin");
        		LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);    				
    		}
    		else {
    			// 关闭进度条
    			if(prog != null){
    				prog.dismiss();
    				prog=null;
    			}
    			// 处理网络返回的结果
    			switch(type) {
    			// addComment matches the request code used in btnPingjia_clicked.
    			case MyHttpConnection.addComment:
    				setThread_flag(false);
    				// Errors show a toast and keep the screen open. The flag is already cleared,
    				// so the user can submit again.
    				if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER) {
    					Toast.makeText(mContext, "网络错误请检查网络设置。", 
							Toast.LENGTH_SHORT).show();
					}
    				else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
    					Toast.makeText(mContext, myglobal.strMsg, 
								Toast.LENGTH_SHORT).show();						
    				}
    				else if(state==MyHttpConnection.NET_RESULT_OK) {
    					// Success requires content "1". The toast of myglobal.strMsg after this
    					// block is shown for every NET_RESULT_OK result, including success.
    					if(content.equals("1")) {
					        Intent intent = new Intent("com.star.teyue.action.PingjiaSuccess");
					        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);    							        
					    	finish();
    					}
					    Toast.makeText(mContext, myglobal.strMsg, 
					    		Toast.LENGTH_SHORT).show();						
    				}
    				break;
    			} 
    		}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia);
        TextView v = (TextView) findViewById(R.id.tvTitle);  
        v.setText("评价");
        
        RelativeLayout rTemp = (RelativeLayout) findViewById(R.id.r_Back);
        rTemp.setOnClickListener(this);
        
        rating1=(ImageView) findViewById(R.id.rating1);
        rating2=(ImageView) findViewById(R.id.rating2);
        rating3=(ImageView) findViewById(R.id.rating3);
        rating4=(ImageView) findViewById(R.id.rating4);
        rating5=(ImageView) findViewById(R.id.rating5);
        
        etContent = (EditText) findViewById(R.id.etContent);
        
        rating1.setOnClickListener(this);
        rating2.setOnClickListener(this);
        rating3.setOnClickListener(this);
        rating4.setOnClickListener(this);
        rating5.setOnClickListener(this);
        
        // The extra must be present; the id is read before the stars are drawn.
        taIdx = getIntent().getStringExtra("taIdx").toString();
        // Draws all five stars as selected so the display matches the default rating of 5.
        setRating(5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_Back:
			finish();
			break;
		case R.id.rating1:
			setRating(1);
			break;			
		case R.id.rating2:
			setRating(2);
			break;			
		case R.id.rating3:
			setRating(3);
			break;			
		case R.id.rating4:
			setRating(4);
			break;			
		case R.id.rating5:
			setRating(5);
			break;			
		default:
			break;
		}			
	}
	
    /**
     * Sets the field, then lights every star whose position is at most star. For example,
     * setRating(3) selects rating1 to rating3 and shows rating4 and rating5 as plain. onClick only
     * passes 1 to 5.
     */
    void setRating(int star) {
    	rating=star;
		if(star>=1)
			rating1.setImageResource(R.drawable.rating_star_sel);
		else
			rating1.setImageResource(R.drawable.rating_star);				
		if(star>=2)
			rating2.setImageResource(R.drawable.rating_star_sel);
		else
			rating2.setImageResource(R.drawable.rating_star);				
		if(star>=3)
			rating3.setImageResource(R.drawable.rating_star_sel);
		else
			rating3.setImageResource(R.drawable.rating_star);				
		if(star>=4)
			rating4.setImageResource(R.drawable.rating_star_sel);
		else
			rating4.setImageResource(R.drawable.rating_star);				
		if(star>=5)
			rating5.setImageResource(R.drawable.rating_star_sel);
		else
			rating5.setImageResource(R.drawable.rating_star);				
    }

	public void btnPingjia_clicked(View view) {
		// The trimmed text must not be empty, so whitespace alone shows the prompt and sends
		// nothing.
		if(StringUtils.isEmpty(etContent.getText().toString().trim())) {
			Toast.makeText(mContext, "请输入评价内容！", Toast.LENGTH_SHORT).show();
		}
		else {
			// The busy flag blocks a second comment until the handler clears it.
			if(!getThread_flag()) {
				setThread_flag(true);
		    	MyHttpConnection con=new MyHttpConnection();
		    	RequestParams params = new RequestParams();
		    	params.put("targetUserID", taIdx);
		    	params.put("content", etContent.getText().toString().trim());
		    	// The rating is sent as a string "1" to "5".
		    	params.put("mark", String.valueOf(rating));
		    	
		    	con.post(mContext, MyHttpConnection.addComment, params, handler);
		    	// The dialog is shown after posting and closed and nulled by the handler. Because
		    	// it is cancelable, the user can dismiss it, but the busy flag stays set until the
		    	// result arrives.
		    	prog = ProgressDialog.show(mContext, "", "请稍等!", true);
	        	prog.setCancelable(true);
			}
		}
	}
}
