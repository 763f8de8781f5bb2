/*
 * Shows a paged list of payment records in a pull-to-refresh list. The first rows are taken from
 * the shared myglobal.arrayPayInfoList, which is moved into arrItems and then cleared. Pulling
 * down calls RefreshData to request page 0, and pulling up requests the next page when isMore is
 * set and no request is running. Each reply comes back through handler, which replaces the list on
 * a reload or appends to it on a load-more, and undoes the page increment on failure. The base
 * activity's thread flag stops requests from overlapping.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.PayInfoList;

import java.util.ArrayList;

public class zhanghaoxiangqingActivity extends MyBaseActivity{

	PullToRefreshListView lvList;
	ListView actualListView;
	/**
	 * Index of the last page requested. It is incremented before a load-more request and
	 * decremented again if that request fails.
	 */
	int page_no = 0;
	/**
	 * True while a page-0 reload is pending, so handler knows to replace the rows instead of
	 * appending to them.
	 */
	boolean refresh_start = false;
	/**
	 * Copied from myglobal.isMore on each successful reply, and checked before any pull-up
	 * request.
	 */
	boolean isMore = false;
	
	/**
	 * The adapter holds this same list object, so it is changed in place with clear and addAll and
	 * never reassigned.
	 */
	public ArrayList<PayInfoList> arrItems = new ArrayList<PayInfoList>();
	
	MyListAdapter adapter=null;

	public Handler handler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			int state = bundle.getInt("state");
			String content = bundle.getString("content");
			// The shared status "-7" is checked before type and state. It releases the dialog, the
			// thread flag and the refresh animation, then broadcasts the login action.
			if (myglobal.status.equals("-7")){
		        if (prog != null){
		        	prog.dismiss();
		        	prog = null;
		        }
				setThread_flag(false);
				refresh_start = false;
				lvList.onRefreshComplete();
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			} else
			{
		        if (prog != null){
		        	prog.dismiss();
		        	prog = null;
		        }
				switch (type) {
	        		case MyHttpConnection.getPayInfoList:
	        		{
	        			lvList.onRefreshComplete();
	        			setThread_flag(false);
	        			if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
	        				Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	        				// Only a load-more rolls back. For example, page_no goes from 1 to 2
	        				// on pull-up, a failed reply puts it back to 1, and the next pull-up
	        				// asks for page 2 again.
	        				if (!refresh_start) page_no--;
	        				refresh_start = false;
	        			}
	        			else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
	        				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	        				if (!refresh_start) page_no--;
	        				refresh_start = false;
	        			}
	        			else if (state == MyHttpConnection.NET_RESULT_OK)
	        			{
						    // Only content "1" is taken as data. Any other content shows the
						    // server message and is handled like a failure.
						    if (content.equals("1")){
						    	isMore = myglobal.isMore;
						    	if (refresh_start){
						    		// On a reload the rows are replaced and page_no returns to 0.
						    		// The global list is cleared after copying so the next reply
						    		// does not add these entries a second time.
						    		arrItems.clear();
						    		arrItems.addAll(myglobal.arrayPayInfoList);
						    		myglobal.arrayPayInfoList.clear();
						    		refresh_start = false;
						    		page_no = 0;
						    	} else{
						    		arrItems.addAll(myglobal.arrayPayInfoList);
						    		myglobal.arrayPayInfoList.clear();
						    	}
						    	// Needed because the adapter reads arrItems directly and does not
						    	// see changes otherwise.
						    	adapter.notifyDataSetChanged();
		        			}
		        			else
		        			{
		        				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
		        				if (!refresh_start) page_no--;
		        				refresh_start = false;
		        			}
		        		}
	        		}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhanghaoxiangqing);  
		
		TextView tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText("账户详情");
		RelativeLayout r_Back = (RelativeLayout)this.findViewById(R.id.r_Back);		
        r_Back.setOnClickListener(this);
        
        
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);	
		actualListView = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		// BOTH turns on pull-down to reload and pull-up to load the next page.
		lvList.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Only a fresh start takes the preloaded global items. After recreation arrItems stays
		// empty, and onResume then reloads.
		if(savedInstanceState ==null){
			arrItems.clear();
			arrItems.addAll(myglobal.arrayPayInfoList);
			myglobal.arrayPayInfoList.clear();
		}
		
		adapter = new MyListAdapter(mContext, arrItems);
		actualListView.setAdapter(adapter);  

		
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				RefreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// If there are no more pages or a request is already running, the indicator is
				// still ended so the footer does not keep spinning.
				if (isMore && !getThread_flag()){	
					setThread_flag(true);
					page_no++;
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					con.bRefresh = false;
					params.put("page", Integer.toString(page_no));					
					con.post(mContext,MyHttpConnection.getPayInfoList,params,handler);	
				} else{
					MyUtil.postRefreshComplete(lvList);
				}
				
			}
		});
		
		
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
                // List positions are shifted down by one before they are compared with arrItems.
                int nPosition = position-1;
                if (nPosition >=0 && nPosition >= arrItems.size()) return;
            }
        });

	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.r_Back:
				finish();
				break;
		}
	}

	/**
	 * On key-down, Back finishes the activity and returns false without calling the superclass.
	 * Other keys go to the base handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bExit = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
	        	case KeyEvent.KEYCODE_BACK:
	        	{
	        		bExit = true;
	        		finish();
	        		break;	        		
	        	}
			}
		}
		if (bExit)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
    }
	
	@Override  
    protected void onResume() { 		  
       	// Reloads page 0 whenever nothing is shown, for example when no items were preloaded or
       	// after recreation.
       	if (arrItems ==null || arrItems.size() ==0) RefreshData();
        super.onResume();  
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}		
		
    /**
     * While a request is running this only ends the pull indicator. Otherwise it marks a reload,
     * takes the thread flag, posts page 0 and shows a cancelable progress dialog that handler
     * dismisses.
     */
    void RefreshData(){
		if (getThread_flag()){
			MyUtil.postRefreshComplete(lvList);	
		} else {
			refresh_start = true;
			setThread_flag(true);	
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			con.bRefresh = true;
			params.put("page", "0");
			con.post(mContext,MyHttpConnection.getPayInfoList,params,handler);	
			prog = ProgressDialog.show(mContext, "", "请稍等!", true);
			prog.setCancelable(true);	
		}
    }
    
    /**
     * Ends the refresh on lvList 500 ms later through a new Handler, so the call returns before
     * the indicator stops.
     */
    public void postRefreshComplete(final PullToRefreshListView lvList)
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvList.onRefreshComplete();
            }
        }, 500);  
    }
	
    /**
     * Caches a row's TextViews and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {	
	   	TextView tvItemType = null;
    	TextView tvItemDate = null;
       	TextView tvItemRemain = null;
       	TextView tvItemCost = null;    	
    	
    }
       
	/**
	 * Adapter over the shared arrItems list; getItemId returns the position itself.
	 */
	public class MyListAdapter extends BaseAdapter  
	{
	    private  ArrayList<PayInfoList> items;
	       
	    public MyListAdapter(Context context, ArrayList<PayInfoList> objects) 
	    {
	    	items = objects;
	    }
	       
	    @Override
	    public int getCount() {
	        return items.size();
	    }
	
	    @Override
	    public PayInfoList getItem(int position) {
	        return items.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	
	        View v = convertView;
	        ViewHolder viewHolder ;
	        // A row layout is inflated only when no recycled view is passed in; otherwise its
	        // holder comes from the tag.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.list_item_zhanghaoxiangqing, null);
	            viewHolder = new ViewHolder();	            
            	viewHolder.tvItemType = (TextView)v.findViewById(R.id.tvItemType);	     
            	viewHolder.tvItemDate = (TextView)v.findViewById(R.id.tvItemDate);
            	viewHolder.tvItemRemain = (TextView)v.findViewById(R.id.tvItemRemain);
            	viewHolder.tvItemCost = (TextView)v.findViewById(R.id.tvItemCost);
            	v.setTag(viewHolder);
	        } else{
	        	viewHolder = (ViewHolder)v.getTag();
	        }
	        
	        // Reads arrItems, the same list object the adapter was given as items.
	        PayInfoList item = arrItems.get(position);	
	        if (item !=null){
            	viewHolder.tvItemType.setText(item.getkindStr());	   
            	// An empty makeTime shows as empty text; any other value is shown as given.
            	if (item.getmakeTime().equals("")){
                	viewHolder.tvItemDate.setText("");	
            	}else{
                	viewHolder.tvItemDate.setText(item.getmakeTime() + "");	            		
            	}
            	// The amount is formatted by MyUtil.getStringN with an argument of 3 and suffixed
            	// with "元".
            	viewHolder.tvItemCost.setText(MyUtil.getStringN(item.getpayAmount(),3) + "元");
            	
	        }
	        
			return v;
	    }
					
	};
}
