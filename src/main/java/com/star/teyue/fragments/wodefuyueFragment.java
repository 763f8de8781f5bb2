/*
 * Shows a searchable, pull-to-refresh list of joined promises loaded from the server page by page,
 * and lets each row open a chat, delete the promise, rate the other user or open their details.
 * RefreshData and the pull-up listener post getJoinedPromiseList requests carrying the search
 * text. The single handler receives every reply, keyed by type, and fills arrItems, which the
 * adapter reads directly. List, chat and delete requests check the base class thread flag so only
 * one runs at a time, while avatar taps use myglobal.page_f instead. refresh_start tells the
 * handler whether a list reply replaces the rows or appends them.
 */
package com.star.teyue.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.teyue.R;
import com.star.teyue.chattingActivity;
import com.star.teyue.friendDetailActivity;
import com.star.teyue.pingjiaActivity;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.imageview.round.RoundedImageView;
import com.selrivo.items.JoinedPromiseList;

import java.util.ArrayList;

import org.selrivo.util.ChatUtil;

/**
 * Implements OnClickListener only for the search button; each row's button gets its own anonymous
 * listener in the adapter.
 */
public class wodefuyueFragment extends MyBaseFragment implements OnClickListener {
	
	/**
	 * Bundle key written by newInstance and read back in onCreate.
	 */
	public static final String ARG_POSITION = "position";

	EditText etSearch;
    PullToRefreshListView lvList;
	ListView actualListView;
    
    /**
     * Backing list shared with the adapter, which holds the same reference, so clearing or adding
     * here and then calling notifyDataSetChanged updates the screen.
     */
    public ArrayList<JoinedPromiseList> arrItems;
    
    MyListAdapter adapter;
    private ProgressDialog prog;

    /**
     * Tab position taken from the arguments bundle in onCreate.
     */
    private int page_index;
    
    /**
     * Last page number sent by a pull-up; a refresh always sends page "0", and a successful
     * refresh resets this to 0.
     */
    int page_no =0;
	/**
	 * promiseState of the row whose avatar was tapped last, kept until the getOtherUserInfo reply
	 * reaches gotoDetail.
	 */
	int promiseState = 0;
    /**
     * Row whose chat button started the getNoReceivedMsgList request; the handler indexes arrItems
     * with it, so it must be set before that request is posted.
     */
    int curIndex = -1;
    /**
     * True from RefreshData until its reply is handled; it picks replace or append on success and
     * skips the page_no rollback on failure.
     */
    boolean refresh_start = false;
    /**
     * Copied from myglobal.isMore2 on every successful list reply; it starts false, so pull-up
     * loads nothing until the first refresh succeeds.
     */
    boolean isMore = false;
    
    public wodefuyueFragment() {
    	arrItems = new ArrayList<JoinedPromiseList>();
    	
    	adapter = null;
    	prog = null;
    }
    
    /**
     * onCreate reads the position from getArguments(), so the fragment needs the bundle this
     * method attaches.
     */
    public static wodefuyueFragment newInstance(int position) {
    	wodefuyueFragment f = new wodefuyueFragment();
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

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	recoverVariables();
    	
    	LayoutParams params = new LayoutParams(
    			FrameLayout.LayoutParams.MATCH_PARENT, 
    			FrameLayout.LayoutParams.MATCH_PARENT);
    	
    	// The inflated layout is placed inside this full-size FrameLayout, which is what the
    	// method returns.
    	FrameLayout fl = new FrameLayout(getActivity());
    	fl.setLayoutParams(params);

    	// Built only once per fragment instance; loading, empty-URI and failed images all show the
    	// same logo drawable.
    	if ( optionsIcon == null )
    	{
	        optionsIcon = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_logo2)
			.showImageForEmptyUri(R.drawable.icon_logo2)
			.showImageOnFail(R.drawable.icon_logo2)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
    	}
    	
    	View view = inflater.inflate(R.layout.fragment_ptrlist_wodeyuehui, container, false);

    	lvList = (PullToRefreshListView)view.findViewById(R.id.lvList);
    	actualListView = lvList.getRefreshableView();
    	// Mode.BOTH turns on pull-down, which reloads from page 0, and pull-up, which loads the
    	// next page.
    	lvList.setScrollingWhileRefreshingEnabled(true);
    	lvList.setMode(Mode.BOTH);
    		
    	adapter = new MyListAdapter(mContext, arrItems);
        actualListView.setAdapter(adapter);

        // Set a listener to be invoked when the list should be refreshed.
        lvList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
        	@Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
        	{
                RefreshData();
        	}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Loads the next page only if the server reported more rows and no request is
				// running; otherwise the indicator is closed at once so it does not stay open.
				if ( isMore == true && getThread_flag() == false) {
               		setThread_flag(true);
               		// Incremented before the post and decremented again if the request fails.
               		// After a refresh resets it to 0, the first pull-up sends page 1 and the next
               		// sends page 2.
               		page_no++;
               		
	       			MyHttpConnection con = new MyHttpConnection();
	       			RequestParams params = new RequestParams();
	       			
	       			con.bRefresh = false;
	       	        params.put("page", Integer.toString(page_no));
	       	        params.put("searchKey", etSearch.getText().toString());
	       			con.post(mContext, MyHttpConnection.getJoinedPromiseList, params, handler);
                } else
                	MyUtil.postRefreshComplete(lvList);
			}

        });
        
        actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The pull-to-refresh list puts a header view at position 0, so tap position 1
				// maps to arrItems index 0; the bounds check drops taps outside the data rows.
				int i = pos-1;
				if ( i < 0 || i >= arrItems.size() )
					return;
				JoinedPromiseList jList = arrItems.get(i);
			}
        });
        
        etSearch = (EditText)view.findViewById(R.id.etSearch);
        // Only the IME search action hides the keyboard and reloads from page 0; returning false
        // for other actions leaves them to the default handling.
        etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					RefreshData();
					handled = true;
				}
				return handled;
			}
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
        }); 
        
        // The search button goes through onClick, which reloads with the current search text the
        // same way the IME action does.
        Button btnSearch = (Button) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        fl.addView(view);
        return fl;
    }
    
    @Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.btnSearch:
			RefreshData();
			break;

		default:
			break;	
		}
	}

    /**
     * Loads only while the list is empty, so coming back from chat or detail screens keeps the
     * pages already loaded; the first showing starts the initial load.
     */
    @Override
	public void onResume() {
		super.onResume();
		
		if ( arrItems != null && arrItems.size() == 0 )
			RefreshData();
	}
    
    /**
     * Called from the handler when getOtherUserInfo succeeds; the tapped row's promise and user
     * ids were put in myglobal before that request was sent.
     */
    void gotoDetail()
    {
		Intent it = new Intent(mContext, friendDetailActivity.class);
		// promiseState was stored by the avatar tap that started the getOtherUserInfo request. A failed
		// promise (state 6) opens the detail screen in a different call type.
		if ( promiseState == 6 )
			it.putExtra("call_type", friendDetailActivity.TYPE_YINGYUE_LAGE);
		else
			it.putExtra("call_type", friendDetailActivity.TYPE_COMMENT);
		startActivity(it);
    }
    
    /**
     * If a request is running, this refresh is dropped and only the indicator is closed; otherwise
     * it marks a refresh, takes the flag and asks for page 0, and the reply arrives under
     * getJoinedPromiseList.
     */
    void RefreshData()
    {
   		if ( getThread_flag() == true )
   			MyUtil.postRefreshComplete(lvList);
   		else
   		{
   			refresh_start = true;

       		setThread_flag(true);
   			MyHttpConnection con = new MyHttpConnection();
   			RequestParams params = new RequestParams();
   			
   			con.bRefresh = true;
   	        params.put("page", "0");
   	        params.put("searchKey", etSearch.getText().toString());
   			con.post(mContext, MyHttpConnection.getJoinedPromiseList, params, handler);
   		}
    }
	
	/**
	 * Closes the refresh indicator 500 ms later, on a Handler bound to the calling thread's
	 * looper.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		Handler refreshHandler = new Handler();

		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}

    /**
     * Every request in this fragment passes this handler; the bundle's "type" names the request,
     * "state" the network result, and "content" equal to "1" means the server accepted it.
     */
    public Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			// Status "-7" ends the refresh, clears the busy state and broadcasts the local login
			// action; it returns before the type switch, so page_no is not rolled back here.
			if ( myglobal.status.equals("-7"))
			{
				if ( prog != null )
				{
					prog.dismiss();
					prog = null;
				}
				setThread_flag(false);
				refresh_start = false;

				lvList.onRefreshComplete();
				Intent theIntent = new Intent("com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
				return;
			}
			
			// The progress dialog is closed for every reply type, whichever request opened it.
			if ( prog != null )
			{
				prog.dismiss();
				prog = null;
			}
			
			switch ( type )
			{
			// On success the received messages go to ChatUtil and the chat screen opens for the
			// row at curIndex, with ids passed as strings and isSender fixed to "1".
			case MyHttpConnection.getNoReceivedMsgList:
				setThread_flag(false);
				
                if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
                {
                	Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                }
                else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
                {
                	Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                }
                else if ( state == MyHttpConnection.NET_RESULT_OK )
                {
                	if ( content.equals("1") )
                	{
                		ChatUtil.getInstance().addMsgItemList(myglobal.arrayMessage2);
                		String selectedMemberIdx = String.valueOf(arrItems.get(curIndex).getuserID());
                		String selectedMemberName = arrItems.get(curIndex).getnickName();
                		String promiseId = String.valueOf(arrItems.get(curIndex).getpromiseID());
                		String isMsg = String.valueOf(arrItems.get(curIndex).getisMsg());
                		Intent it = new Intent(mContext, chattingActivity.class);
                		it.putExtra("selectedMemberIdx", selectedMemberIdx);
						it.putExtra("selectedMemberName", selectedMemberName);
						it.putExtra("promiseId", promiseId);
						it.putExtra("isSender", "1");
						it.putExtra("isMsg", isMsg);
						startActivity(it);
                	} else
                	{
                    	Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                	}
                }
                break;
			// page_f is cleared before the outcome is checked, so the next avatar tap can send a
			// request whether this one succeeded or failed.
			case MyHttpConnection.getOtherUserInfo:
				myglobal.page_f = false;

                if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
                {
                	Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                }
                else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
                {
                	Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                }
                else if ( state == MyHttpConnection.NET_RESULT_OK )
                {
                	if ( content.equals("1") )
                	{
                		gotoDetail();
                	} else
                	{
                    	Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                	}
                }
                break;

			// The indicator closes for every outcome; on failure only a pull-up rolls page_no
			// back, e.g. a failed request for page 2 leaves page_no at 1, so the next pull-up asks
			// for page 2 again.
			case MyHttpConnection.getJoinedPromiseList:
				lvList.onRefreshComplete();
                if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
                {
                	Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                	if ( refresh_start == false )
                		page_no--;
                	refresh_start = false;
                	setThread_flag(false);
                }
                else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
                {
                	Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                	if ( refresh_start == false )
                		page_no--;
                	refresh_start = false;
                	setThread_flag(false);
                }
                else if ( state == MyHttpConnection.NET_RESULT_OK )
                {
                	if ( content.equals("1") )
                	{
                		// A refresh reply replaces the rows and resets page_no, and a pull-up
                		// reply is appended; the global list is cleared after copying so a later
                		// reply cannot add the same rows twice.
                		isMore = myglobal.isMore2;
                		if ( refresh_start == true )
                		{
	                		arrItems.clear();
	                		arrItems.addAll(myglobal.arrayJPromiseList);
	                		refresh_start = false;
	                		
	                		page_no =0;
                		} else
                			arrItems.addAll(myglobal.arrayJPromiseList);
                		myglobal.arrayJPromiseList.clear();
                		
                		setThread_flag(false);
                		
                		if ( adapter != null )
                			adapter.notifyDataSetChanged();
                	} else
                	{
                    	Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                    	if ( refresh_start == false )
                    		page_no--;
                    	refresh_start = false;
                    	setThread_flag(false);
                	}
                }	
                break;
           
			// The flag is cleared before RefreshData is called on success; otherwise RefreshData
			// would see a request running and only close the indicator.
			case MyHttpConnection.deletePromise:
            	setThread_flag(false);

                if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
                {
                	Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                }
                else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
                {
                	Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                }
                else if ( state == MyHttpConnection.NET_RESULT_OK )
                {
                	if ( content.equals("1") )
                	{
                		RefreshData();
                	}
                
                	// The server message is shown for both accepted and refused deletes.
                	Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                }
                
            	break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Reads the same list object as arrItems, so getCount, getItem and getView all stay in step
	 * with the handler's changes.
	 */
	public class MyListAdapter extends BaseAdapter 
	{
		private ArrayList<JoinedPromiseList> items;
		public MyListAdapter(Context context, ArrayList<JoinedPromiseList> objects) {
			items = objects;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public JoinedPromiseList getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder viewHolder;
			JoinedPromiseList item;
			
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item_wodeyuehui, null);
				viewHolder = new ViewHolder();
				viewHolder.ivItemIcon = (RoundedImageView)v.findViewById(R.id.ivItemIcon);
				viewHolder.ivItemSex = (ImageView)v.findViewById(R.id.ivItemSex);
				viewHolder.tvItemName = (TextView)v.findViewById(R.id.tvItemName);
				viewHolder.tvItemTime = (TextView)v.findViewById(R.id.tvItemTime);
				viewHolder.tvItemDesc = (TextView)v.findViewById(R.id.tvItemDesc);
				viewHolder.tvItemState = (TextView)v.findViewById(R.id.tvItemState);
				viewHolder.tvItemPrice = (TextView)v.findViewById(R.id.tvItemPrice);
				viewHolder.tvItemDist = (TextView)v.findViewById(R.id.tvItemDist);
				viewHolder.tvItemButton2 = (TextView)v.findViewById(R.id.tvItemButton2);
				viewHolder.tvItemButton1 = (TextView)v.findViewById(R.id.tvItemButton1);
				viewHolder.tvItemButton3 = (TextView)v.findViewById(R.id.tvItemButton3);
				viewHolder.tvItemContent = (TextView)v.findViewById(R.id.tvItemContent);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			item = arrItems.get(position);
			if (item == null) {
				return v;
			}

			// An empty photo shows the logo; a photo path without "://" goes through getCropPath
			// and a full URL through getCropPath1, both cropped to a square of 100 dp converted to
			// pixels.
			if ( !item.getphoto().equals(""))
			{
				String size = String.valueOf(MyUtil.convertDipToPixels(mContext, 100.0F));
				String url;
				
				if ( item.getphoto().indexOf("://") < 0 )
	       			url = myglobal.getCropPath(item.getphoto(), size, size);
	       		else
		       		url = myglobal.getCropPath1(item.getphoto(), size, size);
				
				imageLoader.displayImage(url, viewHolder.ivItemIcon, optionsIcon);
			}
			else
				viewHolder.ivItemIcon.setImageResource(R.drawable.icon_logo2);
			
			// Each clickable view stores its row position as a string tag, reset on every bind
			// because rows are recycled; the shared listeners read it back with
			// MyUtil.getIntFromObj.
			viewHolder.ivItemIcon.setTag("" + position);
			viewHolder.ivItemIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = MyUtil.getIntFromObj(v.getTag());
					JoinedPromiseList item = arrItems.get(pos);

					// The ids and promiseState are stored before the request because gotoDetail
					// and the detail screen run later, when the reply arrives.
					myglobal.tempId = String.valueOf(item.getpromiseID());
					myglobal.userId = String.valueOf(item.getuserID());
					promiseState = item.getpromiseState();
					
					// 个人信息
					if ( myglobal.page_f == false) {
						myglobal.page_f = true;
		       			MyHttpConnection con = new MyHttpConnection();
		       			RequestParams params = new RequestParams();
		       			params.put("otherUserID", String.valueOf(item.getuserID()));
		       			con.post(mContext, MyHttpConnection.getOtherUserInfo, params, handler);

		       			prog  = ProgressDialog.show(mContext, "", "请稍等!", true);
		       			prog.setCancelable(true);
					}
				}
				
			});

			if (item.getnickName().equals("")) {
				viewHolder.tvItemName.setText("未定");
			} else {
				viewHolder.tvItemName.setText(item.getnickName());
			}
			if (String.valueOf(item.getmakeTime()).equals("")) {
				viewHolder.tvItemTime.setText("");
			} else {
				viewHolder.tvItemTime.setText(""+MyUtil.getDate(item.getmakeTime()));
			}
			
			// actionID values 0 to 8 each pick a label, and any other value leaves it empty; the
			// label is added after the prefix chosen by baseType below.
			String promiseStr = "";
			if ( item.getactionID() == 0 )
				promiseStr = "吃饭";
			else if ( item.getactionID() == 1 )
				promiseStr += "看电影";
			else if ( item.getactionID() == 2 )
				promiseStr += "唱歌";
			else if ( item.getactionID() == 3 )
				promiseStr += "喝一杯";
			else if ( item.getactionID() == 4 )
				promiseStr += "购物";
			else if ( item.getactionID() == 5 )
				promiseStr += "运动";
			else if ( item.getactionID() == 6 )
				promiseStr += "旅行";
			else if ( item.getactionID() == 7 )
				promiseStr += "去夜店";
			else if ( item.getactionID() == 8 )
				promiseStr += "";
			// Empty content hides the view with GONE, so the row takes no space for it.
			if (item.getactionContent().equals("")) {
				viewHolder.tvItemContent.setVisibility(View.GONE);
				viewHolder.tvItemContent.setText("");
			} else {
				viewHolder.tvItemContent.setVisibility(View.VISIBLE);
				viewHolder.tvItemContent.setText(item.getactionContent());
			}
			
			if ( item.getbaseType() == 0 )
				viewHolder.tvItemDesc.setText("我想去TA那里   " + promiseStr);
			else
				viewHolder.tvItemDesc.setText("请TA来我这里   " + promiseStr);
		
			// Distances below 0.001 show a fixed minimum text, and others are formatted by
			// MyUtil.getStringN with 3 as its argument; prices below 0.001 show zero the same way.
			if ( item.getdistance() < 0.001 )
				viewHolder.tvItemDist.setText("0.001KM");
			else
				viewHolder.tvItemDist.setText("距离" + MyUtil.getStringN(item.getdistance(), 3) + "KM");
			if ( item.getprice() < 0.001 )
				viewHolder.tvItemPrice.setText("￥0");
			else
				viewHolder.tvItemPrice.setText("￥" + MyUtil.getStringN(item.getprice(), 3));
			
			// Only sex 1 gets the man icon; every other value shows the woman icon.
			if ( item.getsex() == 1 )		// man
				viewHolder.ivItemSex.setImageResource(R.drawable.icon_man);
			else
				viewHolder.ivItemSex.setImageResource(R.drawable.icon_woman);

			// States 2 and 3 show the chat and rate buttons, state 4 shows delete and rate, and
			// state 6 shows delete only; button 1 is hidden in all three.
			if ( item.getpromiseState() == 2 || item.getpromiseState() == 3 ) {
				viewHolder.tvItemState.setText("未完成");
            	viewHolder.tvItemButton1.setText("确认支付");
            	viewHolder.tvItemButton2.setText("和TA聊天");
            	viewHolder.tvItemButton3.setText("评价TA");
            	
            	viewHolder.tvItemButton1.setVisibility(View.GONE);
            	viewHolder.tvItemButton2.setVisibility(View.VISIBLE);
            	viewHolder.tvItemButton3.setVisibility(View.VISIBLE);
            	
            } else if ( item.getpromiseState() == 4 ) {
				viewHolder.tvItemState.setText("已完成");
            	viewHolder.tvItemButton1.setVisibility(View.GONE);
            	viewHolder.tvItemButton2.setText("删除约会");
            	viewHolder.tvItemButton3.setText("评价TA");
            	
            	viewHolder.tvItemButton2.setVisibility(View.VISIBLE);
            	viewHolder.tvItemButton3.setVisibility(View.VISIBLE);
            } else if ( item.getpromiseState() == 6 ) {
				viewHolder.tvItemState.setText("约会失败");
            	viewHolder.tvItemButton1.setVisibility(View.GONE);
            	viewHolder.tvItemButton2.setText("删除约会");
            	viewHolder.tvItemButton3.setVisibility(View.GONE);
            	
            	viewHolder.tvItemButton2.setVisibility(View.VISIBLE);
			}

			viewHolder.tvItemButton1.setTag("" + position);
			viewHolder.tvItemButton1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = MyUtil.getIntFromObj(v.getTag());
					JoinedPromiseList item = arrItems.get(pos);
					
					if ( item.getpromiseState() == 2 ) {
						
					} else if ( item.getpromiseState() == 3 ) {
					}
				}
				
			});

			viewHolder.tvItemButton2.setTag("" + position);
			// Button 2 does different things by state: in 2 or 3 it fetches unread messages and
			// opens the chat, and in 4 or 6 it asks for confirmation and then deletes.
			viewHolder.tvItemButton2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = MyUtil.getIntFromObj(v.getTag());
					JoinedPromiseList item = arrItems.get(pos);
					
					if ( item.getpromiseState() == 2 || item.getpromiseState() == 3 ) {
						if (getThread_flag() == false) {
							setThread_flag(true);
							
							// Cleared before the request so the getNoReceivedMsgList reply fills it fresh for
							// ChatUtil.
							myglobal.arrayMessage2.clear();
							curIndex = pos;
							
			       			MyHttpConnection con = new MyHttpConnection();
			       			RequestParams params = new RequestParams();
			       			params.put("coupleID", String.valueOf(item.getuserID()));
			       			con.post(mContext, MyHttpConnection.getNoReceivedMsgList, params, handler);

			       			prog  = ProgressDialog.show(mContext, "", "请稍等!", true);
			       			prog.setCancelable(true);
						}
					} else if ( item.getpromiseState() == 4 || item.getpromiseState() == 6 ) {
						// The flag is checked again inside the confirm callback because another
						// request may have started while the dialog was open; the dialog closes
						// only when the delete is actually posted.
						MyUtil.showQuestionView(
								mContext, 
								"确认删除约会吗？",
								"删除后无法恢复，确认删除约会信息吗？", 
								"确认",	"取消", 
				            	new DialogInterface.OnClickListener() {
	            					@Override
	            					public void onClick(DialogInterface dialog, int which) {
		            					if (getThread_flag() == false) {
		            						setThread_flag(true);
		            						
		               			       		MyHttpConnection con = new MyHttpConnection();
		               			       		RequestParams params = new RequestParams();
		               			       		params.put("promiseID", String.valueOf(item.getpromiseID()));
		               			       		params.put("kind", "2");
		               			       		con.post(mContext, MyHttpConnection.deletePromise, params, handler);
		               		       			dialog.cancel();
		               		            }
	            					}
		               		    }, 
				            	new DialogInterface.OnClickListener() {
	            					@Override
	            					public void onClick(DialogInterface dialog, int which) {
		               			       dialog.cancel();
		            		        }
		               		    });
					}
				}
				
			});

			viewHolder.tvItemButton3.setTag("" + position);
			viewHolder.tvItemButton3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = MyUtil.getIntFromObj(v.getTag());
					JoinedPromiseList item = arrItems.get(pos);
					// Rating opens pingjiaActivity with the other user's id for states 2, 3 and 4,
					// the same states in which the bind shows this button.
					if ( item.getpromiseState() == 2 || item.getpromiseState() == 3 || item.getpromiseState() == 4 ) {
		            	Intent it = new Intent(mContext, pingjiaActivity.class);
		            	it.putExtra("taIdx", String.valueOf(item.getuserID()));
		            	startActivity(it);
					}
				}
				
			});

			return v;
		}
	}
	
	/**
	 * Holds one row's child views, stored as the row's tag so recycled rows reuse them.
	 */
	public class ViewHolder {
		RoundedImageView ivItemIcon;
		ImageView ivItemSex;
		TextView tvItemName;
		TextView tvItemState;
		TextView tvItemTime;
		TextView tvItemDesc;
		TextView tvItemDist;
		TextView tvItemPrice;
		TextView tvItemButton1;
		TextView tvItemButton2;
		TextView tvItemButton3;
		TextView tvItemContent;

		public ViewHolder() {
			ivItemIcon = null;
			ivItemSex = null;
			tvItemName = null;
			tvItemState = null;
			tvItemTime = null;
			tvItemDesc = null;
			tvItemDist = null;
			tvItemPrice = null;
			tvItemButton1 = null;
			tvItemButton2 = null;
			tvItemButton3 = null;
			tvItemContent = null;
		}
	}

	/**
	 * imageLoader is the library's shared singleton; optionsIcon stays null until onCreateView
	 * builds it.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions optionsIcon = null;
}
