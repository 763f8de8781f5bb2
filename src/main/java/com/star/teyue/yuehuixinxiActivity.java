/*
 * Shows a two-tab screen in which a ViewPager, driven by a PagerSlidingTabStrip, holds a
 * yuehuixinxiFragment and a chattingMainFrage, and a header option opens DongtaiActivity. The
 * "tab" intent extra picks the starting page. From onCreate until onDestroy, a local broadcast
 * receiver switches two indicator images on or off, or closes the screen when it gets the ChatFrom
 * action.
 */
package com.star.teyue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.teyue.fragments.chattingMainFrage;
import com.star.teyue.fragments.yuehuixinxiFragment;
import com.star.teyue.friend.DongtaiActivity;
import com.selrivo.base.MyBaseFragmentActivity;

import org.selrivo.pager.PagerSlidingTabStrip;

public class yuehuixinxiActivity extends MyBaseFragmentActivity implements View.OnClickListener {
	/**
	 * Both images start hidden in onCreate. ivOption6 is shown by FriendSpace_Red and hidden by
	 * Not_Red or by a tap on the option. ivOption06 is shown by Chatting_Red and hidden by
	 * Chatting_NoRed or Not_Red.
	 */
	ImageView ivOption6,ivOption06;

	private ViewPager pager;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	int current_page = 0;
	MyBroadcastReceiver myReceiver;
	/**
	 * Indexed by page position in getPageTitle, so it needs at least getCount() entries, which is
	 * two.
	 */
	String[] tabTitle={"约会信息","我的好友"};
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	  	    setContentView(R.layout.activity_yuehuixinxi6);
	  	  TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		   tvTitle.setText("约会信息");
			RelativeLayout viewOption = (RelativeLayout) findViewById(R.id.r_Back);
			viewOption.setOnClickListener(this);
			
			TextView tvOption = (TextView) findViewById(R.id.btnOption);
			tvOption.setText("朋友圈");
			tvOption.setVisibility(View.VISIBLE);
			viewOption = (RelativeLayout) findViewById(R.id.loOption);
			viewOption.setOnClickListener(this);
			ivOption6 = (ImageView) findViewById(R.id.ivOption6);
			ivOption6.setVisibility(View.GONE);
			ivOption06 = (ImageView) findViewById(R.id.ivOption06);
			ivOption06.setVisibility(View.GONE);
			
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	        pager = (ViewPager) findViewById(R.id.pager);
	        adapter = new MyPagerAdapter(getSupportFragmentManager());  
	        pager.setAdapter(adapter);

	        // Converts 4 dp to pixels for the current screen density and truncates to int; at
	        // density 2.0 this gives 8 px between pages.
	        final int pageMargin = (int) TypedValue.applyDimension(
	                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
	                        .getDisplayMetrics());
	        pager.setPageMargin(pageMargin);

	        // The adapter is set first, so the strip can read the page count and titles from it
	        // when it is bound.
	        tabs.setViewPager(pager);
	        
	        Intent intent = getIntent();
	       // Any non-zero value selects the second page, not just 1. Passing false jumps to the
	       // page without the scroll animation.
	       int  sel_tab = intent.getIntExtra("tab", 0);//置默认值为0
	   	   if(sel_tab==0)
	   		pager.setCurrentItem(0,false);
	   	   else
	   		pager.setCurrentItem(1,false);
			
	   	   
	   	   //注册广播
			IntentFilter myIntentFilter = new IntentFilter(); 				 
			myIntentFilter.addAction("com.star.teyue.action.ChatFrom");
			myIntentFilter.addAction("com.star.teyue.action.comment.Not_Red");
			myIntentFilter.addAction("com.star.teyue.action.comment.FriendSpace_Red");
			myIntentFilter.addAction("com.star.teyue.action.comment.Chatting_Red");
			myIntentFilter.addAction("com.star.teyue.action.comment.Chatting_NoRed");
			myReceiver= new MyBroadcastReceiver();
			// The receiver is registered with LocalBroadcastManager, so only intents sent through
			// that manager in this app reach it. The unregister call in onDestroy must stay paired
			// with this registration.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter); 			    	   
	 } 
	 @Override
	 public void onClick(View view){
		 Intent it;
		 	switch(view.getId()){
			case R.id.r_Back:
				finish();
				break;
			case R.id.loOption:
				it=new Intent(mContext,DongtaiActivity.class);  		
				startActivity(it);	
				
				// Tapping the option clears the friend-space indicator at once, without waiting
				// for a Not_Red broadcast.
				ivOption6.setVisibility(View.GONE);
				break;			
			default:
				break;
			}	 	
	 }
	
	 
    
     /**
      * A non-static inner class, so getPageTitle can read the activity's tabTitle array.
      */
     public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
        	// Positions other than 0 and 1 would return null, but getCount keeps the pager within
        	// those two. FragmentPagerAdapter calls this only when the manager does not already
        	// hold a fragment for the position.
        	Fragment frag = null;
         	if(position==0)
        		frag=yuehuixinxiFragment.newInstance(position);
         	else if(position==1)
         		frag=chattingMainFrage.newInstance(position);     		
         	
        	return frag;
        }

    }
     public class MyBroadcastReceiver extends BroadcastReceiver{
       	@Override 		     
    		public void onReceive(Context context, Intent intent) {
            // Intents with no action are dropped before the string comparisons, so equals is never
            // called on null.
            if(intent == null || intent.getAction()==null )
            	return;
            // The branches are exclusive, and only the first matching action takes effect.
            if(intent.getAction().equals("com.star.teyue.action.ChatFrom")){
        		finish();
            } else  	              
    				if(intent.getAction().equals("com.star.teyue.action.comment.Not_Red")){
    				ivOption6.setVisibility(View.GONE);		
    				ivOption06.setVisibility(View.GONE);
    			} else 
    				if(intent.getAction().equals("com.star.teyue.action.comment.FriendSpace_Red")){
    				ivOption6.setVisibility(View.VISIBLE);		   
    			} else  
    				if(intent.getAction().equals("com.star.teyue.action.comment.Chatting_Red")){
    				ivOption06.setVisibility(View.VISIBLE);		   
    			} else    				 
    				if(intent.getAction().equals("com.star.teyue.action.comment.Chatting_NoRed")){
    				ivOption06.setVisibility(View.GONE);		   
    			} 
         	}   	              		
    } 
     
    	@Override    
    	protected void onDestroy() { 
    	       // The receiver may not exist if onCreate did not reach the registration, so this is
    	       // checked before unregistering.
    	       if(myReceiver!=null)
    	    	   LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);    
    		super.onDestroy();    
    	}    
    	@Override    
    	protected void onResume() {   
    		 
    		super.onResume();    
    	}    
    	@Override    
    	protected void onSaveInstanceState(Bundle outState) {    
    		super.onSaveInstanceState(outState);    
    	}    
    	@Override    
    	protected void onRestoreInstanceState(Bundle savedInstanceState) {    
    		super.onRestoreInstanceState(savedInstanceState);    
    	}    
}
