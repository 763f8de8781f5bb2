/*
 * Shows a paged, pull-to-refresh list of PromiseList rows fetched with getAroundPromiseList, and
 * lets the user join a row, open its maker's profile, or go to paySuccess2Activity from a state-2
 * row. Every request goes through MyHttpConnection.post with the shared handler, whose switch on
 * the reply type updates arrItems, page_no and the in-flight flag. A reload asks for page 0 and
 * replaces the list, while a pull-up appends the next page. The list, join and chat requests all
 * share one in-flight flag from the base class, so only one of them runs at a time. Local
 * broadcasts either trigger a reload or show and hide the banner.
 */
package com.star.teyue.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.teyue.R;
import com.star.teyue.friendDetailActivity;
import com.star.teyue.paySuccess2Activity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.PromiseList;

import java.util.ArrayList;

public class yuehuixinxiFragment extends MyBaseFragment {
	public static final String ARG_POSITION = "position";
	
	/**
	 * Banner row that the NewPromise broadcast shows and that the Ignore and View buttons or the
	 * Not_Red broadcast hide.
	 */
	LinearLayout llNotify;
	TextView tvNotify;
	MyBroadcastReceiver myReceiver;
    
    /**
     * Set only from the ARG_POSITION argument in onCreate.
     */
    private int page_index;

    PullToRefreshListView lvList;
	/**
	 * Index of the last page requested by a pull-up. It is reset to 0 after a successful reload
	 * and stepped back by one when a pull-up request fails.
	 */
	int page_no = 0;
	ListView actualListView;
	
	/**
	 * Copied from the row whose icon was tapped; gotoFriendDetail reads it later to pick the
	 * call_type extra.
	 */
	int promiseState = 0;
	
	/**
	 * True while the pending getAroundPromiseList request is a reload from page 0. The handler
	 * uses it to decide between replacing and appending rows, and whether to undo the page_no
	 * increment.
	 */
	boolean refresh_start = false;
	/**
	 * Taken from myglobal.isMore3 after each successful list reply. It is false until the first
	 * reply, so a pull-up before then only ends the indicator.
	 */
	boolean isMore = false;

	/**
	 * Backing list for the adapter; the handler changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	public ArrayList<PromiseList> arrItems = new ArrayList<PromiseList>();
	
	MyListAdapter adapter = null;
	
	/**
	 * Opened by the icon tap; handleMessage dismisses it and sets it to null on the next reply of
	 * any type.
	 */
	private ProgressDialog prog = null;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions optionsUserPhoto = null;
	
	/**
	 * userIdx, userName and promiseId are captured from the row whose status3 button was tapped
	 * and are passed as extras by gotoPaySuccess.
	 */
	long userIdx = 0;
	String userName = "";
	String promiseId = "";
	/**
	 * Row whose join request is pending; the setPromiseJoin case sets its state to 1 on success.
	 */
	PromiseList joinItem = null;
    
    	
    /**
     * Use this factory: onCreate reads getArguments(), which is null for a fragment built with the
     * bare constructor, so onCreate would throw.
     */
    public static yuehuixinxiFragment newInstance(int position) {
    	yuehuixinxiFragment f = new yuehuixinxiFragment();

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        page_index = getArguments().getInt(ARG_POSITION);       
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
    	recoverVariables();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);
        
        // Built once per fragment instance and kept across view recreation. The same placeholder
        // drawable is used while loading, for empty URIs and on failure, and images are cached in
        // memory and on disk.
        if (optionsUserPhoto == null) {
        	optionsUserPhoto = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_logo2)
			.showImageForEmptyUri(R.drawable.icon_logo2)
			.showImageOnFail(R.drawable.icon_logo2)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
        }
        
    	View view = inflater.inflate(R.layout.fragment_ptrlist_info, container, false);
    	
    	llNotify = (LinearLayout) view.findViewById(R.id.llNotify);
    	// The banner starts hidden each time the view is created.
    	llNotify.setVisibility(View.GONE);
    	tvNotify = (TextView) view.findViewById(R.id.tvNotify);
    	
    	TextView btnIgnore = (TextView) view.findViewById(R.id.btnIgnore);
    	btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Dismissing the banner also clears the in-flight flag, which lets the next
            	// refresh or pull-up start even if a request is still outstanding.
            	setThread_flag(false);
            	llNotify.setVisibility(View.GONE);
            }
        });
    	
    	TextView btnView = (TextView) view.findViewById(R.id.btnView);
    	btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	llNotify.setVisibility(View.GONE);
            	setThread_flag(false);
        		
            	// The flag was cleared just before, so this tap always sends a fresh page-0
            	// request instead of being turned away as busy.
            	RefreshData();
            }
        });

    	lvList = (PullToRefreshListView) view.findViewById(R.id.lvList);
        actualListView = lvList.getRefreshableView();
        
        lvList.setScrollingWhileRefreshingEnabled(true);
    	
        // Set Mode entering, pushing up and pulling down
        lvList.setMode(PullToRefreshBase.Mode.BOTH);
        
        // The adapter holds the same ArrayList object as arrItems, so in-place changes made by the
        // handler are what getCount and getView see.
        adapter = new MyListAdapter(mContext, arrItems);
        actualListView.setAdapter(adapter);
        
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down always means a reload of page 0, handled by RefreshData.
				RefreshData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Load the next page only when the last reply reported more rows and nothing is in
				// flight; otherwise just end the pull indicator. page_no is raised before the
				// request (and lowered again if it fails), so two pull-ups after a reload send
				// page "1" and then "2".
				if (isMore && !getThread_flag()){					
					// The flag is set before posting, so a second pull-up or a tap during the
					// request is turned away.
					setThread_flag(true);					
					page_no ++;
					refresh_start = false;
					
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					
					con.bRefresh = false;
					params.put("page", Integer.toString(page_no));
			        con.post(mContext, MyHttpConnection.getAroundPromiseList, params, handler);
				}
				else
					MyUtil.postRefreshComplete(lvList);
			}
        });                
        
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {					
				if(position >= 0 && position <= arrItems.size()) {
					int nPos = position - 1;
				}
			}
		});
        
        // Registered with LocalBroadcastManager, so only in-process broadcasts sent through it
        // arrive; onDestroy unregisters it.
        IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.teyue.action.yuehuixinxiFrag");
		myIntentFilter.addAction("com.star.teyue.action.comment.SelUser");
		myIntentFilter.addAction("com.star.teyue.action.comment.NewPromise");
		myIntentFilter.addAction("com.star.teyue.action.comment.Not_Red");
        
		myReceiver = new MyBroadcastReceiver();
		
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver,
				   myIntentFilter);
        
    	fl.addView(view);
    	
        return fl;
    }
    
    @Override
	public void onDestroy() {	
		if (myReceiver != null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
	    
	    super.onDestroy();
	}
    
    /**
     * Starts a page-0 reload unless a request is already in flight; in that case it only ends the
     * pull indicator so the spinner does not stay on screen. refresh_start is set before posting,
     * so the reply replaces arrItems instead of appending to it.
     */
    void RefreshData() {
		if (getThread_flag()) {
			MyUtil.postRefreshComplete(lvList);
		}
		else {	
			refresh_start = true;
			setThread_flag(true);
			
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			
			con.bRefresh = true; 
			params.put("page", "0");
			con.post(mContext, MyHttpConnection.getAroundPromiseList, params, handler);
		}    	
    }
    
    @Override
    public void onResume() {    	
    	super.onResume();
        
        // This Handler is bound to the thread running onResume, so RefreshData runs there 500 ms
        // later. Every resume asks for a reload, which is skipped if another request is still
        // pending.
        Handler handler = new Handler();
            
        handler.postDelayed(new Runnable() {

            @Override  
            public void run() {
            	RefreshData();
              }
            }, 500);
    }
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView ivItemIcon 	 = null;
		ImageView ivItemSex 	 = null;
		
		TextView  tvItemTip      = null;
		TextView  tvItemName 	 = null;
		TextView  tvItemTime 	 = null;		
		TextView  tvItemContent	 = null;
		TextView  tvItemDesc 	 = null;
		TextView  tvItemDist 	 = null;		
		
		TextView  tvItemStatus1 	 = null;
		TextView  tvItemStatus2 	 = null;
		TextView  tvItemStatus3 	 = null;
	}
	
	public class MyListAdapter extends BaseAdapter {
		   private ArrayList<PromiseList> items;

		   /**
		    * The context argument is not kept; inflation uses the fragment's mContext.
		    */
		   public MyListAdapter(Context context, ArrayList<PromiseList> objects) {
		      items = objects;
		   }

		   public int getCount() {
		      return items.size();
		   }

		   public PromiseList getItem(int position) 
		   {
		      return items.get(position);
		   }

		   public long getItemId(int position) {
		      return position;
		   }

		   /**
		    * Reuses convertView when one is given and rebinds every field. Click listeners and
		    * position tags are set again on each bind because a recycled row may now show a
		    * different position.
		    */
		   public View getView(final int position, View convertView, ViewGroup parent) 
		   {
		      View v = convertView;
		      ViewHolder viewHolder;
		      
		      if (v == null) {
		    	 LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		         v = vi.inflate(R.layout.list_item_yuehuixinxi, null);
		         
		         viewHolder = new ViewHolder();
		         viewHolder.ivItemIcon = (ImageView) v.findViewById(R.id.ivItemIcon);
		         viewHolder.ivItemSex = (ImageView) v.findViewById(R.id.ivItemSex);
		         
		         viewHolder.tvItemTip = (TextView) v.findViewById(R.id.tvItemTip);
		         viewHolder.tvItemName = (TextView) v.findViewById(R.id.tvItemName);
		         viewHolder.tvItemTime = (TextView) v.findViewById(R.id.tvItemTime);	
		         viewHolder.tvItemContent = (TextView) v.findViewById(R.id.tvItemContent);
		         viewHolder.tvItemDesc = (TextView) v.findViewById(R.id.tvItemDesc);
		         viewHolder.tvItemDist = (TextView) v.findViewById(R.id.tvItemDist);
		         		        		         
		         viewHolder.tvItemStatus1 = (TextView) v.findViewById(R.id.tvItemStatus1);
		         viewHolder.tvItemStatus2 = (TextView) v.findViewById(R.id.tvItemStatus2);
		         viewHolder.tvItemStatus3 = (TextView) v.findViewById(R.id.tvItemStatus3);
		         
		         v.setTag(viewHolder);
		         
		      }else {
		    	  viewHolder = (ViewHolder) v.getTag();
		      }
		      
		      // Reads arrItems rather than items; both refer to the same list here.
		      PromiseList item = arrItems.get(position);
		            
		      if (item != null) {
		    	  if (!item.getphoto().equals("")) {
	                  String size = String.valueOf(MyUtil.convertDipToPixels(mContext, 100.0f));
	                  String url;
	                  // Photo values containing "://" go through getCropPath1 and all others
	                  // through getCropPath. Both get the same width and height: 100 dp converted
	                  // by MyUtil.
	                  if (item.getphoto().indexOf("://") < 0) {
	                      url = myglobal.getCropPath(item.getphoto(), size, size);
	                  } else {
	                      url = myglobal.getCropPath1(item.getphoto(), size, size);
	                  }

	                  imageLoader.displayImage(url, viewHolder.ivItemIcon, optionsUserPhoto);
	              } else {
	            	  viewHolder.ivItemIcon.setImageResource(R.drawable.icon_logo2);
	              }
		    	  
		    	  // The position is stored as a string tag, and the click handler parses it back
		    	  // with getIntFromObj, so it indexes the row the view shows now.
		    	  viewHolder.ivItemIcon.setTag(""+position);
			      viewHolder.ivItemIcon.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View v) {		            	  
	            	  int pos = MyUtil.getIntFromObj(v.getTag());
			          PromiseList item = arrItems.get(pos);
			          
			          // Marks the row as read before the request is sent, so its tip hides on the
			          // next redraw.
			          item.setisRead(1);
			          adapter.notifyDataSetChanged();
			          
			          // promiseState is saved now because gotoFriendDetail runs later, from the
			          // getOtherUserInfo reply.
			          promiseState = item.getpromiseState();
			          
			          myglobal.tempId = String.valueOf(item.getpromiseID());
			          myglobal.userId = String.valueOf(item.getmakerID());
			          
			          // page_f blocks a second profile request until the getOtherUserInfo case resets it. It is
			          // separate from the list's in-flight flag.
			          if (!myglobal.page_f) {
			        	  myglobal.page_f = true;
			        	  
			        	  MyHttpConnection con = new MyHttpConnection();
			  			  RequestParams params = new RequestParams();
			  			  params.put("otherUserID", String.valueOf(item.getmakerID()));
			  		        
			  		      con.post(mContext, MyHttpConnection.getOtherUserInfo, params, handler);
			  		      
			  			  // The dialog is dismissed at the top of handleMessage for any reply
			  			  // type, not only for getOtherUserInfo.
			  			  prog	= ProgressDialog.show(mContext, "", "请稍等!", true);
			  		      prog.setCancelable(true);
			          }			          
	              }
		          });
		    	  
		    	  
		    	  // Any sex value other than 1 shows the woman icon.
		    	  if (item.getsex() == 1)
		    		  viewHolder.ivItemSex.setImageResource(R.drawable.icon_man);
		    	  else
		    		  viewHolder.ivItemSex.setImageResource(R.drawable.icon_woman);
		    	  
		    	  if (item.getisRead() == 1)
		    		  viewHolder.tvItemTip.setVisibility(View.GONE);
		    	  else
		    		  viewHolder.tvItemTip.setVisibility(View.VISIBLE);
		    	  
		    	  // An empty nickname shows a fixed placeholder text.
		    	  if (item.getnickName().equals(""))
		    		  viewHolder.tvItemName.setText("未定");
		    	  else
		    		  viewHolder.tvItemName.setText(item.getnickName()); 
		    	  
		    	  // The text is cleared as well as hidden, so a recycled row cannot show another
		    	  // row's content.
		    	  if (item.getactionContent().equals("")){
		    		  viewHolder.tvItemContent.setVisibility(View.GONE);
		    		  viewHolder.tvItemContent.setText("");
		    	  }
		    	  else{
		    		  viewHolder.tvItemContent.setVisibility(View.VISIBLE); 
		    		  viewHolder.tvItemContent.setText(item.getactionContent());
		    	  }
		    	  
		    	  // A makeTime of 0 leaves the time blank; otherwise MyUtil.getDateDay formats it.
		    	  if (String.valueOf(item.getmakeTime()).equals("") || item.getmakeTime()== 0)
		    		  viewHolder.tvItemTime.setText("");		    		  		    	  
		    	  else
		    		  viewHolder.tvItemTime.setText(String.valueOf(MyUtil.getDateDay(item.getmakeTime()))); 
		    	  
		    	  // Distances under 0.001 show the fixed text 0.001KM without the prefix. For
		    	  // example, 0.0004 prints 0.001KM, while 2.5 goes through getStringN with 3
		    	  // digits and gets the prefix.
		    	  if (item.getdistance() < 0.001)
		    		  viewHolder.tvItemDist.setText("0.001KM");
		    	  else
		    		  viewHolder.tvItemDist.setText("距离"+MyUtil.getStringN(item.getdistance(),3)+"KM");
		    	  
		    	  // actionID values 0 to 7 each pick a label. The value 8, or any other value,
		    	  // leaves it empty, so the description ends in three spaces only.
		    	  String promiseStr = "";
		    	  if (item.getactionID() == 0)
		    		  promiseStr = "吃饭";
		    	  else if (item.getactionID() == 1)
		    		  promiseStr = "看电影";
		    	  else if (item.getactionID() == 2)
		    		  promiseStr = "唱歌";
		    	  else if (item.getactionID() == 3)
		    		  promiseStr = "喝一杯";
		    	  else if (item.getactionID() == 4)
		    		  promiseStr = "购物";
		    	  else if (item.getactionID() == 5)
		    		  promiseStr = "运动";
		    	  else if (item.getactionID() == 6)
		    		  promiseStr = "旅行";
		    	  else if (item.getactionID() == 7)
		    		  promiseStr = "去夜店";
		    	  else if (item.getactionID() == 8)
		    		  promiseStr = "";
		    	  
		    	  // baseType 0 picks the first phrase and any other value the second.
		    	  if (item.getbaseType() == 0)
		    		  viewHolder.tvItemDesc.setText("我想去TA那里"+"   "+promiseStr);
		    	  else
		    		  viewHolder.tvItemDesc.setText("请TA来我这里"+"   "+promiseStr); 
       			  
		    	  // promiseState chooses which status view shows: 0 shows the join button, 1 or 7
		    	  // the status2 view with no action, and 2 the chat button.
		    	  if (item.getpromiseState() == 0) {
		    		  viewHolder.tvItemStatus1.setVisibility(View.VISIBLE);
		        	  viewHolder.tvItemStatus2.setVisibility(View.GONE);
		        	  viewHolder.tvItemStatus3.setVisibility(View.GONE);
		        	  
    				  viewHolder.tvItemStatus1.setTag(""+position);
    			      viewHolder.tvItemStatus1.setOnClickListener(new View.OnClickListener() {
    	              @Override
    	              public void onClick(View v) {		            	  
    	            	  int pos = MyUtil.getIntFromObj(v.getTag());
    			          PromiseList item = arrItems.get(pos);
    			          
    			          // The item shows as joined only when the case 38 reply reports success.
    			          item.setisRead(1);
    			          // Nothing is sent while another request is in flight. joinItem is
    			          // replaced only when the request is actually sent, so the reply updates
    			          // the row that asked.
    			          if (!getThread_flag()) {
    			        	  setThread_flag(true);
    			        	  joinItem = item;
    			        	  				        	  
    			        	  MyHttpConnection con = new MyHttpConnection();
    			      		  RequestParams params = new RequestParams();
    			      		
    			      		  params.put("promiseID", String.valueOf(item.getpromiseID()));
    			        
    			      		  con.post(mContext, MyHttpConnection.setPromiseJoin, params, handler);
    			          }
    	              }
    		         });
    			      
		        	  
		    	  }
		    	  else if (item.getpromiseState() == 1 || item.getpromiseState() == 7) {
		    		  viewHolder.tvItemStatus1.setVisibility(View.GONE);
		        	  viewHolder.tvItemStatus2.setVisibility(View.VISIBLE);
		        	  viewHolder.tvItemStatus3.setVisibility(View.GONE);
		    	  }
		    	  else if (item.getpromiseState() == 2) {
		    		  viewHolder.tvItemStatus1.setVisibility(View.GONE);
		        	  viewHolder.tvItemStatus2.setVisibility(View.GONE);
		        	  viewHolder.tvItemStatus3.setVisibility(View.VISIBLE);
		        	  
    				  viewHolder.tvItemStatus3.setTag(""+position);
    			      viewHolder.tvItemStatus3.setOnClickListener(new View.OnClickListener() {
    	              @Override
    	              public void onClick(View v) {		            	  
    	            	  int pos = MyUtil.getIntFromObj(v.getTag());
    			          PromiseList item = arrItems.get(pos);
    			          
    			          // These fields are set before the busy check; gotoPaySuccess reads their
    			          // values when the setChatStateInPromise reply arrives.
    			          item.setisRead(1);
    			          userIdx = item.getmakerID();
    			          userName = item.getnickName();
    			          promiseId = String.valueOf(item.getpromiseID());
    			          if (!getThread_flag()) {
    			        	  setThread_flag(true);
    			        	  				        	  
    			        	  MyHttpConnection con = new MyHttpConnection();
    			      		  RequestParams params = new RequestParams();
    			      		
    			      		  params.put("promiseID", String.valueOf(item.getpromiseID()));
    			        
    			      		  con.post(mContext, MyHttpConnection.setChatStateInPromise, params, handler);
    			          }
    	              }
    		         });
    			      
		        	  
		    	  }
		    	  
		      }
	         return v;
		   }
		   
		   
	}
	
	/**
	 * Opens friendDetailActivity with call_type TYPE_YINGYUE when the saved promiseState is 0, and
	 * TYPE_YINGYUE_LAGE for any other state.
	 */
	void gotoFriendDetail() {
		Intent it = new Intent(mContext, friendDetailActivity.class);
		
		if (promiseState == 0)
			it.putExtra("call_type", friendDetailActivity.TYPE_YINGYUE);
		else
			it.putExtra("call_type", friendDetailActivity.TYPE_YINGYUE_LAGE);
			
        startActivity(it);
	}
	
	/**
	 * Passes the maker ID, nickname and promise ID captured by the last status3 tap as extras.
	 */
	void gotoPaySuccess() {
		Intent it = new Intent(mContext, paySuccess2Activity.class);
		
		it.putExtra("userIdx", userIdx);
		it.putExtra("userName", userName);
		it.putExtra("promiseId", promiseId);
		
        startActivity(it);
	}
	
	/**
	 * Bound to the thread that constructs the fragment, so its replies can update views directly.
	 * Each reply carries type, state and content in its data Bundle.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {			 
	    	 
		 @SuppressLint("HandlerLeak")
	        public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			
			// When myglobal.status is "-7", the type switch is skipped. Any dialog is closed, the
			// in-flight and reload flags are cleared, the pull indicator ends, and the Talogin
			// action is broadcast instead.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				
				setThread_flag(false);
				refresh_start = false;	    			
				lvList.onRefreshComplete();
				
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			}
			else {
				if(prog != null)
	            {
	    			prog.dismiss();
	    			prog = null;
	    		}			
		    	 	 
				// Each case matches the request code passed to con.post, which comes back as the
				// "type" field. Every case of a request sent under the in-flight flag clears it
				// so the next pull, tap or broadcast can start a request.
				switch (type) {
					// Both page-0 reloads and pull-up pages land here; refresh_start tells them
					// apart.
					case MyHttpConnection.getAroundPromiseList:	    				
	    				setThread_flag(false);	    				
	    				lvList.onRefreshComplete();
	    				
	    				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
	    					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	    					// For example, after a pull-up from page_no 0 it is 1, and an error
	    					// brings it back to 0, so the next pull-up asks for page 1 again. A
	    					// failed reload leaves page_no alone.
	    					if (!refresh_start)
	    						page_no --;
	    					refresh_start = false;	    			
	    				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {	    	
	    					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	    					if (!refresh_start)
	    						page_no --;
	    					refresh_start = false;
	    				} else if (state == MyHttpConnection.NET_RESULT_OK) {	    			
	    					// Content "1" means success. Any other content is reported with
	    					// myglobal.strMsg and treated like an error for page_no.
	    					if (content.equals("1")) {
	    						isMore = myglobal.isMore3;

		    					// A reload replaces all rows and resets page_no to 0, so the next
		    					// pull-up requests page 1.
		    					if (refresh_start) {
		    						arrItems.clear();
		    						arrItems.addAll(myglobal.arrayPromiseList);
		    						
		    						refresh_start = false;
		    						page_no = 0;
		    					}
		    					else {			    						
		    						arrItems.addAll(myglobal.arrayPromiseList);
		    					}
		    					
		    					// The shared myglobal.arrayPromiseList is emptied after copying,
		    					// so a later reply does not add its rows again.
		    					myglobal.arrayPromiseList.clear();
	    						
	    						if (adapter != null)
	    							adapter.notifyDataSetChanged();
	    					}
	    					else {
	    		    			Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	    		    			if (!refresh_start)
	    		    				page_no --;
	    		    			refresh_start = false;
	    					}
	    				}		    				
	    				
						break;
						
					// Clears the flag that the status1 tap set. On success joinItem moves to state
					// 1, so its next bind shows status2 instead of the join button.
					case MyHttpConnection.setPromiseJoin:
						setThread_flag(false);
		    			
		    			if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
		    				Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
		    			} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
		    				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
		    			} else if (state == MyHttpConnection.NET_RESULT_OK) {  
		    				if (content.equals("1")) {
		    					joinItem.setpromiseState(1);
		    					if (adapter != null)
		    						adapter.notifyDataSetChanged();
		    				}
		    				// Shown for every OK reply, whether the content is "1" or not.
		    				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
		    			}
						break;
					// On success, opens paySuccess2Activity with the fields saved at the status3
					// tap.
					case MyHttpConnection.setChatStateInPromise:
						setThread_flag(false);

		    			if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
		    				Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
		    			} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
		    				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
		    			} else if (state == MyHttpConnection.NET_RESULT_OK) {  
		    				if (content.equals("1")) {
		    					gotoPaySuccess();
		    					
		    					if (adapter != null)
		    						adapter.notifyDataSetChanged();
		    				}
		    				Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
		    			}
						break;	    			    		
	    			case MyHttpConnection.getOtherUserInfo:
	    				// Resets myglobal.page_f rather than the in-flight flag, since the icon
	    				// tap set page_f and not the flag.
	    				myglobal.page_f = false;
	    				
	    				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
	    					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	    				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
	    					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	    				} else if (state == MyHttpConnection.NET_RESULT_OK) {	    			
	    					if (content.equals("1")) {
	    						gotoFriendDetail();
	    					}
	    		    			
	    					else 
	    		    			Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
	    				}
	    					    				
						break;
				}
			}
			
		}
	};
	
	/**
	 * The yuehuixinxiFrag and SelUser actions reload the list, which is skipped if busy.
	 * NewPromise shows the banner and Not_Red hides it. No other action arrives, because the
	 * filter lists only these four.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@SuppressLint("DefaultLocale")
		@Override
		public void onReceive(Context context,
				android.content.Intent data) {
			
			if (data != null)
				if (data.getAction() != null) {
					if (data.getAction().equals("com.star.teyue.action.yuehuixinxiFrag") || data.getAction().equals("com.star.teyue.action.comment.SelUser")) {
						RefreshData();
					}
					else if (data.getAction().equals("com.star.teyue.action.comment.NewPromise")) {
						llNotify.setVisibility(View.VISIBLE);
					}  else if (data.getAction().equals("com.star.teyue.action.comment.Not_Red")) {
						llNotify.setVisibility(View.GONE);
					}
				}
		}
    }
    
    /**
     * Ends the pull indicator 500 ms later on the calling thread's Looper; that thread must have a
     * Looper for new Handler() to succeed.
     */
    public void postRefreshComplete(final PullToRefreshListView lvList) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvList.onRefreshComplete();
            }
        }, 500);
    }
	 
}
