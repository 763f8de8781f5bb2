/*
 * Keeps two lists. myglobal.arrayMessage is the cache of fetched conversations, and arrayMessage
 * is the filtered copy the adapter shows. Network replies come back through handler. A page reply
 * merges myglobal.arrayMessage1 into the cache and reruns performFilter. A chat reply passes
 * myglobal.arrayMessage2 to ChatUtil and starts chattingActivity. Resume, pull-to-refresh, the
 * keyboard search key, the clear button and the NewChatMessage broadcast all lead to
 * show_MessageItem, and pull-up leads to show_MessageItem_add.
 */
package com.star.teyue.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.swu.pulltorefresh.PullToRefreshSwipeMenuListView;
import cn.swu.pulltorefresh.RefreshTime;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.teyue.R;
import com.star.teyue.chattingActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.selrivo.util.ChatUtil;
import org.selrivo.util.SmileUtils;

/**
 * Conversation list screen. It pages through conversations with request type 13, filters them
 * locally by nickname, and opens a chat after request type 14 returns. getThread_flag() allows one
 * request at a time; every handler path that finishes a request clears it.
 */
@SuppressLint("HandlerLeak")
public class chattingMainFrage extends MyBaseFragment implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener{
	/**
	 * Its text is sent as searchKey with every page request and applied again by performFilter
	 * after each good reply.
	 */
	EditText etSearch;
	PullToRefreshSwipeMenuListView lvList;
	/**
	 * Used only to delay stopping the refresh and load-more spinners.
	 */
	private Handler mHandler;
	
	ItemAdapter adapter = null;
	
	/**
	 * The last page asked for by load-more. 0 means only the first page has been fetched.
	 */
	int page_no=0;
	/**
	 * True while a page-0 request is pending, so its reply replaces the cache. False means the
	 * pending page reply is a load-more and gets appended.
	 */
	boolean refresh_start = false;
	/**
	 * Copied from myglobal.isMore3 on each good page reply. While it is false, load-more sends
	 * nothing.
	 */
	boolean isMore=true;
	
	/**
	 * Cache position of each row on screen, filled by performFilter alongside arrayMessage.
	 */
	ArrayList<Integer> arrayIndex = new ArrayList<Integer>();
	/**
	 * The rows on screen, rebuilt from the cache on every filter.
	 */
	ArrayList<MessageItem> arrayMessage = new ArrayList<MessageItem>();
	/**
	 * The conversation whose chat is being opened. The getNoReceivedMsgList reply reads it.
	 */
	MessageItem curItem = null;

	/**
	 * Shown only while a chat is being opened, but the handler dismisses it on any reply.
	 */
	private ProgressDialog prog = null;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Every avatar shows icon_logo2 while loading, for an empty URL and on failure. Images are
	 * cached in memory and on disk.
	 */
	public DisplayImageOptions optionsIcon = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_logo2)
			.showImageForEmptyUri(R.drawable.icon_logo2)
			.showImageOnFail(R.drawable.icon_logo2)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();

	/** Page 1 ("我的好友") of yuehuixinxiActivity. */
	public static chattingMainFrage newInstance(int position) {
		// position is ignored. Each call returns a new fragment with no arguments.
		return new chattingMainFrage();
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fills mContext and myglobal, which everything below depends on.
		recoverVariables();

		View view = inflater.inflate(R.layout.chat_main_list, container, false);
		lvList = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lvList);
		// On a fresh start, the list handed over in myglobal.arrayMessage is moved into the local
		// list and the global one is emptied. Until a getLastMessageList reply refills it, performFilter has
		// nothing to match.
		if(savedInstanceState==null)
		{
			arrayMessage.clear();
			arrayMessage.addAll(myglobal.arrayMessage);
			myglobal.arrayMessage.clear();		
		}
		
		TextView t_serch = (TextView) view.findViewById(R.id.t_serch);
		t_serch.setOnClickListener(this);
		
		
		// The adapter holds the same list object as arrayMessage. performFilter and the delete
		// item change it in place, so the field must never be reassigned.
		adapter = new ItemAdapter(chattingMainFrage.this.mContext, arrayMessage);
	    lvList.setAdapter(adapter);
	    
	    // Both gestures report to this fragment through onRefresh and onLoadMore.
	    lvList.setPullRefreshEnable(true);
	    lvList.setPullLoadEnable(true);
	    lvList.setXListViewListener(this);
	    // Created on the main thread, so the delayed spinner stops run there.
	    mHandler = new Handler();
	    
	  //-------------------------------------------------------------------------------
	  //-----------------<创建滑动菜单>----------------
	  //-------------------------------------------------------------------------------
			// step 1. create a MenuCreator
	  	    SwipeMenuCreator creator = new SwipeMenuCreator() {

	  	        // Each row's swipe menu gets two 90 dp buttons. Their order gives the index seen
	  	        // in onMenuItemClick: 0 opens and 1 deletes.
	  	        @Override
	  	        public void create(SwipeMenu menu) {
	  	            // create "open" item
	  	            SwipeMenuItem openItem = new SwipeMenuItem(
	  	                    myglobal);
	  	            // set item background
	  	            openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
	  	                    0xCE)));
	  	            // set item width
	  	            openItem.setWidth(dp2px(90));
	  	            // set item title
	  	            openItem.setTitle("Open");
	  	            // set item title fontsize
	  	            openItem.setTitleSize(16);
	  	            // set item title font color
	  	            openItem.setTitleColor(Color.WHITE);
	  	            // add to menu
	  	            menu.addMenuItem(openItem);

	  	            // create "delete" item
	  	            SwipeMenuItem deleteItem = new SwipeMenuItem(
	  	                    myglobal);
	  	            // set item background
	  	            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
	  	                    0x3F, 0x25)));
	  	            // set item width
	  	            deleteItem.setWidth(dp2px(90));
	  	            // set item title
	  	            deleteItem.setTitle("删除");
	  	            // set item title fontsize
	  	            deleteItem.setTitleSize(16);
	  	            // set item title font color
	  	            deleteItem.setTitleColor(Color.WHITE);
	  	            // add to menu
	  	            menu.addMenuItem(deleteItem);
	  	        }
	  	    };
	  	    // set creator
	  	        lvList.setMenuCreator(creator);

	  	        // step 2. listener item click event
	  	        lvList.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
	  	            @Override
	  	            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
	  	        	    switch (index) {
	  	            	//0,打开
	  	    	        case 0:
	  	    				if(position>=0 && position<=arrayMessage.size())
	  	    				{		
	  	    					// While another request holds the flag, the tap is dropped without
	  	    					// any message.
	  	    					if(!getThread_flag())
	  	    					{
	  	    						setThread_flag(true);
		  							
		  		  					// The getNoReceivedMsgList reply fills arrayMessage2, so it is emptied
		  		  					// first. Otherwise the previous chat's messages would be
		  		  					// passed to ChatUtil.
		  		  					myglobal.arrayMessage2.clear();
		  		  					// The getNoReceivedMsgList reply opens the chat of this item. It is kept
		  		  					// rather than its index, since a search or a delete may change
		  		  					// arrayMessage before the reply arrives.
		  		  					curItem = arrayMessage.get(position);
		  		  					MyHttpConnection con = new MyHttpConnection();
		  		  					RequestParams params = new RequestParams();
		  		  					// Only coupleID is sent. The reply fills
		  		  					// myglobal.arrayMessage2.
		  		  					params.put("coupleID",String.valueOf(arrayMessage.get(position).getcoupleID()));
									
		  		  					con.post(mContext,MyHttpConnection.getNoReceivedMsgList, params, handler);
		  		  					// The dialog can be cancelled, but nothing stops the request,
		  		  					// so a late reply still opens the chat.
		  		  					prog = ProgressDialog.show(mContext, "", "请稍等!", true);
		  		  					prog.setCancelable(true);
	  	    					}
	  	    				}
	  	            		break;
	  	    			//1,删除
	  	    	        case 1:
	  		    			if(position>=0 && position<=arrayMessage.size())
	  		    			{		
	  		    				// This removes the row only from the filtered local list.
	  		    				// myglobal.arrayMessage still holds it, so the next performFilter,
	  		    				// from typing or a refresh reply, shows it again.
	  		    				arrayMessage.remove(position);
	  		    				adapter.notifyDataSetChanged();
	  		    	        }
	  	    	            break;
	  	    	        default:
	  	    	            break;
	  	    	    	}
	  	            }
	  	        });

	  	        // other setting
	  	        lvList.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

	  	            @Override
	  	            public void onSwipeStart(int position) {
	  	                // swipe start
	  	            }

	  	            @Override
	  	            public void onSwipeEnd(int position) {
	  	                // swipe end
	  	            }
	  	        });

	    // Returning false leaves long presses unconsumed.
	    lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	      @Override
	      public boolean onItemLongClick(AdapterView<?> parent, View view,
	          int position, long id) {
	        return false;
	      }
	    });
	    lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View view,
	          int position, long id) {
		    	if(position>=0 && position<=arrayMessage.size())
		    	{		
		    		// The click position is shifted down by one before it indexes arrayMessage.
		    		// The swipe-menu path uses its position unshifted.
		    		int i = position-1;
		    		if(!getThread_flag())
		    		{
		    			setThread_flag(true);
			    		
	  					myglobal.arrayMessage2.clear();
	  					curItem = arrayMessage.get(i);
	  					MyHttpConnection con = new MyHttpConnection();
	  					RequestParams params = new RequestParams();
	  					params.put("coupleID",String.valueOf(arrayMessage.get(i).getcoupleID()));
						
	  					con.post(mContext,MyHttpConnection.getNoReceivedMsgList, params, handler);
	  					prog = ProgressDialog.show(mContext, "", "请稍等!", true);
	  					prog.setCancelable(true);
		    		}
		    		
		    		
		        }
	      }
	    });
	    
		//-------------------------------------------------------------------------------
		//-----------------<注册监听>----------------
		//-------------------------------------------------------------------------------
		etSearch = (EditText) view.findViewById(R.id.searchText);
		// The keyboard's search key hides the keyboard and fetches page 0 again with the current
		// text as searchKey.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {		    		
			@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 							
				boolean res=false;
				if(actionId==EditorInfo.IME_ACTION_SEARCH)
				{					
					//隐藏软件盘
					InputMethodManager imm = (InputMethodManager)
					mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					
					show_MessageItem();
					res = true;
				}
				
		    	return res;
    		 }       
		});
		
		etSearch.addTextChangedListener(new TextWatcher(){
		 
		        public void afterTextChanged(Editable s) {
		        }
		 
		        public void beforeTextChanged(CharSequence s, int start, int count, int after){
		        }
		 
		        public void onTextChanged(CharSequence s, int start, int before, int count){
		        	// Each keystroke filters locally over myglobal.arrayMessage without a network
		        	// call.
		        	performFilter(s);
		        }
		 
		    });
		//-------------------------------------------------------------------------------
		//-----------------<注册广播>----------------
		//-------------------------------------------------------------------------------
		IntentFilter myIntentFilter = new IntentFilter();
		// Both actions are registered, but MyBroadcastReceiver only acts on NewChatMessage.
		myIntentFilter.addAction("com.star.lianai.chat.NewChatMessage");
		myIntentFilter.addAction("com.star.lianai.chat.RecvNewChatMessage");
		MessageReceiver = new MyBroadcastReceiver();
		// Goes through the local broadcast manager, so only broadcasts sent inside the app arrive.
		// onDestroy unregisters it.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(MessageReceiver, myIntentFilter); 	
		return view;
	} 
    /**
     * Kept so onDestroy can unregister it.
     */
    MyBroadcastReceiver MessageReceiver;	
    
    
    /**
     * Fetches page 0 again. refresh_start tells the handler to replace the global list rather than
     * append to it. The call is skipped if another request is in flight.
     */
    private void show_MessageItem()
    {
    	if(!getThread_flag())
		{
			setThread_flag(true);
			refresh_start=true;

			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			// bRefresh is true for page 0 here and false in load-more. page_no is left alone until
			// the reply comes back.
			con.bRefresh=true;
			params.put("page","0");
			params.put("searchKey",etSearch.getText().toString());
			con.post(mContext,MyHttpConnection.getLastMessageList, params, handler);
		}
    }
    
    /**
     * Asks for the next page only while the last reply reported more. page_no is raised before the
     * request, lowered again when that request fails, and set back to 0 when a refresh reply
     * arrives. After a refresh, two load-more calls request pages 1 and 2.
     */
    private void show_MessageItem_add()
    {
    	// When the last reply reported no more pages, pull-up sends nothing and page_no stays as
    	// it is.
    	if(isMore)
    	{
    		if(!getThread_flag())
    		{
    			// The flag is checked before page_no changes, so a skipped call leaves the counter
    			// untouched.
    			setThread_flag(true);
    			page_no++;
    			myglobal.param1 = Integer.toString(page_no);
    			
    			MyHttpConnection con = new MyHttpConnection();
    			RequestParams params = new RequestParams();
    			con.bRefresh=false;
    			params.put("page", Integer.toString(page_no));
    			params.put("searchKey",etSearch.getText().toString());
    			con.post(mContext,MyHttpConnection.getLastMessageList, params, handler);
    		}
    	}
    }

	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.t_serch:
			// Clearing the text fires onTextChanged. Every String contains "", so the filter
			// briefly keeps every cached row before the fresh page 0 arrives.
			etSearch.setText("");
			show_MessageItem();
			break;
		}
	}

	/**
	 * Empties the cache, the last-page buffer and the shown list. Only onDestroy calls it.
	 */
	private void call_clear()
	{
		myglobal.arrayMessage.clear();
		myglobal.arrayMessage1.clear();
		if(arrayMessage!=null)
			arrayMessage.clear();
	}
	
	/**
	 * Saves nothing extra. After recreation, savedInstanceState is not null, so onCreateView skips
	 * copying the handed-over list.
	 */
	public void onSaveInstanceState(Bundle outState) {
	  
		 super.onSaveInstanceState(outState);  
	}
	 
	
	public void onResume() {
		// Runs on every resume, including the first one after onCreate, so the list is refetched
		// each time the screen returns to the foreground.
		show_MessageItem();
		super.onResume();		
	} 	  
	
	public void onDestroy() {
		if(MessageReceiver!=null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(MessageReceiver);
		
		// Runs after the receiver is unregistered, so no broadcast can start a refill once the
		// lists are cleared.
		call_clear();
		
		super.onDestroy();
	} 
	
	//----------------------------------------------------------------------
	//--------------------<适配器处理过程>-------------------------------
	//----------------------------------------------------------------------	
	public class ItemAdapter extends BaseAdapter
	{
	
		/**
		 * getCount and getView read this list live, so callers must call notifyDataSetChanged
		 * after changing it.
		 */
		private ArrayList<MessageItem> items;
		
	
		public ItemAdapter(Context context, ArrayList<MessageItem> objects) {
		
			items = objects;
		}
	
		@Override
		public int getCount() {
		
			return items.size();
		}
	
		@Override
		public MessageItem getItem(int position) {
		
			return items.get(position);
		}
	
		@Override
		public long getItemId(int position) {
		
			// The position serves as the id, so ids shift whenever the list is filtered.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			View v = convertView;
			PersonViewHolder viewHolder = null;
		    // Rows are recycled. A new row caches its child views in a PersonViewHolder tag, and a
		    // reused row reads them back.
		    if(v == null)
			{
			    // The row is inflated without a parent, so its root layout params come from the
			    // list rather than the layout file.
			    LayoutInflater inflater = (LayoutInflater)chattingMainFrage.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    v = inflater.inflate(R.layout.list_item_xiaoxi, null);
			    //viewHolder赋值
			    viewHolder = new PersonViewHolder();
			    viewHolder.ivItemIcon = (ImageView)v.findViewById(R.id.ivItemIcon);
			    viewHolder.i_vip = (ImageView)v.findViewById(R.id.i_vip);
			    
			    viewHolder.tvTitle = (TextView)v.findViewById(R.id.tvItemTitle);
			    viewHolder.tv_Content = (TextView)v.findViewById(R.id.tvItemContent);
			    viewHolder.tvItemDate = (TextView)v.findViewById(R.id.tvItemDate);
			    viewHolder.tvItemTip = (TextView)v.findViewById(R.id.tvItemTip);
			    viewHolder.l_pos1= (LinearLayout)v.findViewById(R.id.l_pos1);
			    
			    
			    v.setTag(viewHolder);
			}

		    else
		    {
		    	viewHolder = (PersonViewHolder)v.getTag();
		    }
		    
		    
		    
			// A null item leaves the recycled row showing its previous content.
			MessageItem item = items.get(position);
			if(item != null)
			{	
				// Visibility is reset on every bind because a recycled row may have hidden these
				// views for an earlier item.
				viewHolder.ivItemIcon.setVisibility(View.VISIBLE);
				viewHolder.tvItemDate.setVisibility(View.VISIBLE);	
				viewHolder.tvItemTip.setVisibility(View.VISIBLE);				
				
				// set value into textview
				if(item.getnickName().equals(""))
					viewHolder.tvTitle.setText("未定");
				else
					viewHolder.tvTitle.setText(item.getnickName());
			    
				// Only the value 1 shows the VIP badge; any other value hides it.
				int vip = item.getisVIP();
				if(vip==1)
				{
					viewHolder.i_vip.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.i_vip.setVisibility(View.GONE);
				}

				
				// Stays empty when the item has no photo, so the loader shows the empty-URI
				// placeholder.
				String url = "";
				// This is the pixel size of 100dp, passed as both crop width and height. At
				// density 2 it is 200 pixels.
				String size = String.valueOf(MyUtil.convertDipToPixels(mContext, 100.0F));
				if(!item.getphoto().equals(""))
				{		
					//根据是否含有://字样选择裁剪路径
					if(item.getphoto().indexOf("://")<0)
					{
						url = myglobal.getCropPath(item.getphoto(),size,size);
					}
					else
					{
						url = myglobal.getCropPath1(item.getphoto(),size,size);
					}
				}
												
				// Called on every bind, so a recycled ImageView is pointed at this row's URL.
				imageLoader.displayImage(url, viewHolder.ivItemIcon, optionsIcon);
					
				if(String.valueOf(item.getmsgTime()).equals(""))
					viewHolder.tvItemDate.setText("");
				else
					viewHolder.tvItemDate.setText(String.valueOf(MyUtil.getDate(item.getmsgTime())));
				
				// fileType values 1 to 4 set the preview text. Any other value leaves the text the
				// recycled row had before.
				if(item.getfileType()==1)     //文本
				{
					// The text goes through SmileUtils.getSmiledText at the content view's text
					// size and is set as spannable.
					viewHolder.tv_Content.setText(SmileUtils.getSmiledText(chattingMainFrage.this.mContext, String.valueOf(item.getcontent()), viewHolder.tv_Content
		                                .getTextSize()), TextView.BufferType.SPANNABLE);
				}
				if(item.getfileType()==2)    //图片
				{
					viewHolder.tv_Content.setText("(图片)");
				}
				if(item.getfileType()==3)    //语音
				{
					viewHolder.tv_Content.setText("(语音)");
				}
				if(item.getfileType()==4)    //位置
				{
					viewHolder.tv_Content.setText("(位置)");
				}
				
				//设置信息量
				if(item.getnoReadCount()>0)
				{
					// The unread badge shows only for counts above 0.
					viewHolder.tvItemTip.setText(Integer.toString(item.getnoReadCount()));
					viewHolder.tvItemTip.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.tvItemTip.setVisibility(View.GONE);
				}
			}
		    
		    
			return v;
		}
		
		}
	
	
	//----------------------------------------------------------------------
	//--------------------<列表项视图>-------------------------------
	//----------------------------------------------------------------------	
	public class PersonViewHolder
	{    	
		/**
		 * Caches one row's child views so rebinding skips findViewById.
		 */
		ImageView ivItemIcon = null;
		ImageView i_vip = null;
		TextView tvTitle = null;
        TextView tv_Content=null;
		TextView tvItemDate = null;
		TextView tvItemTip = null;
		LinearLayout l_pos1= null;
		    
	}
	
	//----------------------------------------------------------------------
	//--------------------<搜索过滤>-------------------------------
	//----------------------------------------------------------------------
	public void performFilter(CharSequence constraint){	
		// Rebuilds the shown list from the cache in cache order and keeps rows whose nickname
		// contains the text. Matching is case-sensitive, and empty text keeps every row.
		arrayIndex.clear();
		arrayMessage.clear();
	 
		for (int i=0; i<myglobal.arrayMessage.size(); i++) {
			if (myglobal.arrayMessage.get(i).getnickName().contains(constraint)) {
				arrayIndex.add(i);		
				arrayMessage.add(myglobal.arrayMessage.get(i));
			}
		}
		
		// Needed because the adapter's list was changed in place.
		adapter.notifyDataSetChanged();
	}
	//----------------------------------------------------------------------
	//--------------------<事件监听>-------------------------------
	//----------------------------------------------------------------------
	public Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {

			// type tells which request this reply answers (getLastMessageList or
			// getNoReceivedMsgList). state 1 means a network error, state 2 means no data, and
			// state 0 means a reply arrived.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			
			// Status "-7" skips the reply entirely. It only resets the in-flight flags and
			// broadcasts the login action.
			if(myglobal.status.equals("-7"))
			{
				// The dialog is dismissed on every reply, whatever its type.
				if (prog  != null) {
					prog.dismiss();
					prog = null;
				}
				
				setThread_flag(false);
				refresh_start = false;
				
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
			}
			else
			{			
				if (prog  != null) {
					prog.dismiss();
					prog = null;
				}
				
				switch (type) {
				//-------------<获取消息列表返回>----------
				case MyHttpConnection.getLastMessageList:
					// Errors return early, so performFilter isn't rerun and the shown list keeps
					// its old rows.
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER)
					{
						Toast.makeText(mContext, "网络错误请检查网络设置。",Toast.LENGTH_SHORT ).show();
						if(!refresh_start)
							page_no--;
						refresh_start = false;
						setThread_flag(false);
						return;
					}
					else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					{
						Toast.makeText(mContext, "不能收取数据。",Toast.LENGTH_SHORT ).show();
						if(!refresh_start)
							page_no--;
						refresh_start = false;
						setThread_flag(false);
						return;
					}
					if (state == MyHttpConnection.NET_RESULT_OK) {
						// Content "1" means the page was delivered into myglobal.arrayMessage1.
						if (content.equals("1")){	
							// isMore is updated before the merge, so the next onLoadMore sees this
							// reply's answer.
							isMore=myglobal.isMore3;
							
							//------------------<如果刷新数据>------------						
							if(refresh_start)
							{
								// A refresh replaces the cache and a load-more appends to it.
								// Either way the current search text is applied again so the shown
								// list matches the cache.
								myglobal.arrayMessage.clear();
								// arrayMessage1 holds only the page just received. Its rows are
								// copied into the cache, so the next reply can refill that buffer.
								myglobal.arrayMessage.addAll(myglobal.arrayMessage1);
								refresh_start = false;
								page_no =0;
							}
							else		//如果加载更多
							{						
								myglobal.arrayMessage.addAll(myglobal.arrayMessage1);
							}
							// Filtering with the current text also refreshes the adapter.
							performFilter(etSearch.getText().toString());
							
							setThread_flag(false);
						}
						else
						{
							// Any other content counts as a failed page and is undone the same way
							// as an error.
							if(!refresh_start)
								page_no--;
							refresh_start = false;
							setThread_flag(false);
						}
					}

					break;
				//----------<获取聊天记录返回>---------
				case MyHttpConnection.getNoReceivedMsgList: 
					// The flag is cleared before the state checks, so every getNoReceivedMsgList outcome
					// unlocks new requests.
					setThread_flag(false);
					if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER)
					{
						Toast.makeText(mContext, "网络错误请检查网络设置。",Toast.LENGTH_SHORT ).show();
						return;
					}
					else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT)
					{
						Toast.makeText(mContext, "不能收取数据。",Toast.LENGTH_SHORT ).show();
						return;
					}
					
					// Content other than "1" opens nothing and leaves the list as it is.
					if (state == MyHttpConnection.NET_RESULT_OK) {
						if (content.equals("1")){
							// The fetched messages reach ChatUtil before the chat screen starts.
							ChatUtil.getInstance().addMsgItemList(myglobal.arrayMessage2);		
							
							// The saved row's id and nickname become string extras for
							// chattingActivity; isSender and isMsg are both "1".
							String selectedMemberIdx = String.valueOf(curItem.getcoupleID());
							String selectedMemberName = curItem.getnickName();
							
							Intent it=new Intent(mContext, chattingActivity.class);
							it.putExtra("selectedMemberIdx", selectedMemberIdx);
							it.putExtra("selectedMemberName", selectedMemberName);
							it.putExtra("isSender", "1");
							it.putExtra("isMsg", "1");
							startActivity(it);
							
							// After the chat screen starts, the row's unread count is zeroed
							// locally without waiting for a new list.
							curItem.setnoReadCount(0);
							adapter.notifyDataSetChanged();
						}
					}

					break;
				
				default:

					break;
				}
			}
		}

	};
	
	//-------------------------------------------------------------------------------
	//-----------------<下拉刷新处理>----------------
	//-------------------------------------------------------------------------------	
	private void onLoad() {
	    // Shows the last stored refresh time and stops both spinners. The delayed runnables call
	    // it.
	    lvList.setRefreshTime(RefreshTime.getRefreshTime(myglobal));
	    lvList.stopRefresh();
	    lvList.stopLoadMore();
	  }
	
	@Override
	public void onRefresh() {
		show_MessageItem();
	    // The spinner stops after a fixed 2 seconds, whether or not the reply has arrived. The
	    // stored time uses month-day hour:minute.
	    mHandler.postDelayed(new Runnable() {
	      @Override
	      public void run() {
	        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	        // The time is stored through RefreshTime with myglobal as the context, and onLoad then
	        // displays it.
	        RefreshTime.setRefreshTime(myglobal, df.format(new Date()));
	        onLoad();
	      }
	    }, 2000);
	}
	
	@Override
	public void onLoadMore() {
		show_MessageItem_add();
	    	// Load-more also stops its spinner after a fixed 2 seconds, even when isMore or the
	    	// in-flight flag skipped the request.
	    	mHandler.postDelayed(new Runnable() {
		      @Override
		      public void run() {
			onLoad();
		      }
	    	}, 2000);
	  }
	
	//-------------------------------------------------------------------------------
	//-----------------<其它处理>----------------
	//-------------------------------------------------------------------------------
	private int dp2px(int dp) {
	    // The result is cast to int, which truncates. 90dp at density 3.0 gives 270 pixels.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
	        .getDisplayMetrics());
	}
	
	//-------广播--------
	public class MyBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
	          // Only NewChatMessage triggers a page-0 refetch. RecvNewChatMessage reaches this
	          // receiver but is ignored.
	          if (intent != null && intent.getAction() != null && intent.getAction().equals("com.star.lianai.chat.NewChatMessage") ) {
	        	  // Goes through the in-flight check, so a broadcast that arrives during a request
	        	  // is dropped.
	        	  show_MessageItem();
	          }
		}	
	}  
	

	  
}
