/*
 * Shows the comments other users left about one user, in a pull-to-refresh list. The list starts
 * from whatever is waiting in the shared myglobal.arrayCommentList. Network results land in that
 * same shared list, and the handler either swaps them into arrItems or appends them there. A
 * thread flag from the base activity lets only one request run at a time, and refresh_start tells
 * the handler which case applies. onResume starts a full reload only when arrItems is empty.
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
import android.widget.ImageView;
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
import com.selrivo.imageview.round.RoundedImageView;
import com.selrivo.items.commentList;

import java.util.ArrayList;

import org.selrivo.util.SmileUtils;

/**
 * Lists comments left about another user (taIdx is sent as otherUserID). Pull down reloads page 0,
 * pull up appends the next page, and both use request type getCommentList.
 */
public class pingjialiebiaoActivity extends MyBaseActivity {
	ListView actualListView;
	PullToRefreshListView lvList;
	/**
	 * Index of the last page asked for. It goes up by one on each pull-up and is set back to 0 by
	 * a successful reload.
	 */
	int  page_no=0;
	/**
	 * True while a page-0 reload is pending. The handler uses it to replace rather than append,
	 * and to leave page_no alone when the reload fails.
	 */
	boolean refresh_start=false;
	/**
	 * Copied from myglobal.isMore after each successful response. The pull-up listener only
	 * fetches another page while this is true.
	 */
	boolean isMore=false;
	
	/**
	 * The adapter holds this same list object, so changing it and then calling
	 * notifyDataSetChanged updates the screen.
	 */
	public ArrayList<commentList> arrItems = new ArrayList<commentList>();
	MyListAdapter adapter=null;
	String taIdx="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjialiebiao);
		
		TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("评价列表");
		

		RelativeLayout r_btn=(RelativeLayout)(findViewById(R.id.r_Back));
		r_btn.setOnClickListener(this);
		
		// Every request sends this id as otherUserID.
		taIdx=getIntent().getStringExtra("taIdx").toString();
		lvList=(PullToRefreshListView)findViewById(R.id.lvList);
		actualListView=lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		// Mode.BOTH turns on pull-down and pull-up together, which feed the two listener callbacks
		// below.
		lvList.setMode(PullToRefreshBase.Mode.BOTH);
		
		// On first creation the list is seeded from the shared list, and the shared list is then
		// cleared so the next response does not add these rows a second time. After recreation
		// nothing is copied, so arrItems is empty and onResume reloads.
		if(savedInstanceState==null){
			arrItems.clear();
			arrItems.addAll(myglobal.arrayCommentList);
			myglobal.arrayCommentList.clear();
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
				// Only fetch when the last response reported more pages and no request is in
				// flight; otherwise just end the pull animation. page_no is advanced before the
				// request, stepped back when that page fails, and reset to 0 by a full refresh.
				if(isMore && (!getThread_flag())){
					setThread_flag(true);
					page_no++;
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					con.bRefresh = false;
					params.put("page", Integer.toString(page_no));
					params.put("otherUserID", taIdx);
					
					con.post(mContext, MyHttpConnection.getCommentList, params, handler);
				}else
					MyUtil.postRefreshComplete(lvList);
				
			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Moves the click position down by one before checking it against arrItems. A
				// click at position 0 becomes -1 and fails the range check.
				position=position-1;
				if(position >=0 && position <arrItems.size()){
				}

				
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.r_Back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The back key goes straight to finish(), without passing the event up to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();
		    return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		// Fetches only when nothing is shown. Coming back from another screen with three pages
		// loaded keeps those pages and sends no request.
		if(arrItems==null || arrItems.size() == 0){
			RefreshData();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * If a request is already running, it just ends the pull animation. Otherwise it marks a
	 * reload, sets the busy flag and posts page 0. The handler clears both flags and dismisses the
	 * dialog opened here.
	 */
	void RefreshData(){
		if(getThread_flag()){
			MyUtil.postRefreshComplete(lvList);
			return;
		}

		refresh_start=true;
		setThread_flag(true);
		
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		con.bRefresh=true;
		
		params.put("page", "0");
		params.put("otherUserID", taIdx);
		con.post(mContext, MyHttpConnection.getCommentList, params,handler);
		prog = ProgressDialog.show(mContext, "", "请稍等!", true);
		prog.setCancelable(true);
	}

	/**
	 * Takes the list by reference and does not copy it. The activity passes arrItems.
	 */
	public class MyListAdapter extends BaseAdapter {
		private ArrayList<commentList> items;
		
		public MyListAdapter(Context context, ArrayList<commentList> objects) {
			items = objects;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public commentList getItem(int position) {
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
			// Inflates the row layout only when no recycled view is given, and caches its child
			// views in a ViewHolder stored as the view's tag.
			if(v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_pingjialiebiao, null);
				
				viewHolder = new ViewHolder();
				viewHolder.ivItemIcon = (RoundedImageView) v.findViewById(R.id.ivItemIcon);
				viewHolder.tvItemName = (TextView) v.findViewById(R.id.tvItemName);
				viewHolder.tvItemDesc = (TextView) v.findViewById(R.id.tvItemDesc);
				
				viewHolder.rating1 = (ImageView)v.findViewById(R.id.rating1);
				viewHolder.rating2 = (ImageView)v.findViewById(R.id.rating2);
				viewHolder.rating3 = (ImageView)v.findViewById(R.id.rating3);
				viewHolder.rating4 = (ImageView)v.findViewById(R.id.rating4);
				viewHolder.rating5 = (ImageView)v.findViewById(R.id.rating5);
				
				v.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder)v.getTag();
				
			commentList item = arrItems.get(position);
			if(item != null) {
				// An empty photo shows the default logo. A photo string containing "://" goes
				// through getCropPath1, and any other goes through getCropPath. Both get a side of
				// 100dp converted to pixels, used for width and height.
				if(!item.getphoto().equals("")) {
					String size = String.valueOf(MyUtil.convertDipToPixels(mContext,100.0F));
					String url;
					if(item.getphoto().indexOf("://")<0) {
						url=myglobal.getCropPath(item.getphoto(),size,size);
					} else {
						url=myglobal.getCropPath1(item.getphoto(),size,size);
					}
					imageLoader.displayImage(url, viewHolder.ivItemIcon, optionsIcon);
				} else {
					viewHolder.ivItemIcon.setImageResource(R.drawable.icon_logo2);
				}
				
				if(item.getnickName().equals("")) viewHolder.tvItemName.setText("未定");
				else viewHolder.tvItemName.setText(item.getnickName());

				// The content text is passed through SmileUtils at the view's text size and set as
				// spannable text.
				if(item.getcontent().equals("")) viewHolder.tvItemDesc.setText("未定");
				else viewHolder.tvItemDesc.setText(SmileUtils.getSmiledText(mContext, item.getcontent(),
						viewHolder.tvItemDesc.getTextSize()),
						TextView.BufferType.SPANNABLE);
				
				// Each of the five star images is lit when the mark is at least its position. A
				// mark of 3 lights rating1 to rating3 and leaves rating4 and rating5 plain. A mark
				// of 5 or more lights all five, and 0 or below lights none.
				int star=0;
				if(item.getmark()==0)star=0;else star=item.getmark();
				if(star==0){
					viewHolder.rating1.setImageResource(R.drawable.rating_star);
					viewHolder.rating2.setImageResource(R.drawable.rating_star);
					viewHolder.rating3.setImageResource(R.drawable.rating_star);
					viewHolder.rating4.setImageResource(R.drawable.rating_star);
					viewHolder.rating5.setImageResource(R.drawable.rating_star);
				}
				
				if(star>=1)
					viewHolder.rating1.setImageResource(R.drawable.rating_star_sel);
				else 
					viewHolder.rating1.setImageResource(R.drawable.rating_star);
				if(star>=2)
					viewHolder.rating2.setImageResource(R.drawable.rating_star_sel);
				else 
					viewHolder.rating2.setImageResource(R.drawable.rating_star);
				if(star>=3)
					viewHolder.rating3.setImageResource(R.drawable.rating_star_sel);
				else 
					viewHolder.rating3.setImageResource(R.drawable.rating_star);
				if(star>=4)
					viewHolder.rating4.setImageResource(R.drawable.rating_star_sel);
				else 
					viewHolder.rating4.setImageResource(R.drawable.rating_star);
				if(star>=5)
					viewHolder.rating5.setImageResource(R.drawable.rating_star_sel);
				else 
					viewHolder.rating5.setImageResource(R.drawable.rating_star);
				
			}
			return v;
		}
	}
	
	public class ViewHolder {
		RoundedImageView ivItemIcon=null;
		TextView tvItemName=null, tvItemDesc=null;
		ImageView rating1=null,rating2=null,rating3=null,rating4=null,rating5=null;
	}
	
	/**
	 * Created on the main thread, so results are handled on the UI thread. Both refresh and paging
	 * responses arrive here as type getCommentList.
	 */
	public Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int type=msg.getData().getInt("type");
			int state=msg.getData().getInt("state");
			String content=msg.getData().getString("content");
			
     		// When the shared status reads "-7", the response is not handled. The dialog, flags
     		// and pull animation are reset, then the Talogin action is broadcast locally, and
     		// arrItems is left as it was.
     		if(myglobal.status.equals("-7")){
    			if (prog!=null){
    				prog.dismiss();
    				prog=null;
    			}
    			setThread_flag(false);
        		refresh_start=false;
        		lvList.onRefreshComplete();
    			
        		Intent theIntent = new Intent("com.star.teyue.action.Talogin");
    			LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);//在Activity中调用
        	}
        	else{
        		if (prog!=null){
        			prog.dismiss();
        			prog=null;
        		}
        		switch(type){
        		case MyHttpConnection.getCommentList:
    				// Ends the pull animation and clears the busy flag before the state is
    				// checked, so the next pull works whatever the result was.
    				lvList.onRefreshComplete();
    				setThread_flag(false);
        			if(state==MyHttpConnection.NET_RESULT_ERROR_SERVER){
    					Toast.makeText(mContext,"网络错误请检查网络设置。",Toast.LENGTH_SHORT).show();
        				// Undoes the page step of a failed pull-up. If page_no had gone from 2 to
        				// 3, it goes back to 2, so the next pull-up asks for page 3 again. A
        				// failed reload leaves page_no as it was.
        				if(!refresh_start) page_no--;
        				refresh_start=false;
        				break;
        			}
        			else if(state==MyHttpConnection.NET_RESULT_ERROR_CONTENT){
    					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
        				if(!refresh_start) page_no--;
        				refresh_start=false;
        				break;
        			}
        			else if(state==MyHttpConnection.NET_RESULT_OK){
        				// Only content "1" counts as success. Any other content shows
        				// myglobal.strMsg and is rolled back the same way as the error states.
        				if(content.equals("1")){
        					isMore=myglobal.isMore;
        					// A reload replaces the rows and resets page_no to 0, while a page
        					// response appends. In both cases the shared list is cleared, so the
        					// next response starts from an empty list.
        					if(refresh_start){
        						arrItems.clear();
        						arrItems.addAll(myglobal.arrayCommentList);
        						myglobal.arrayCommentList.clear();
        						
        						refresh_start=false;
        						page_no=0;
        					}else{
        						arrItems.addAll(myglobal.arrayCommentList);
        						myglobal.arrayCommentList.clear();
        					}
        					adapter.notifyDataSetChanged();
        					
        				}else{
        					Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
        					if(!refresh_start) page_no--;
        					refresh_start=false;
        				}
        			}
        			break;
        		default:break;
        		}
        	}
		}
	};

	/**
	 * Ends the pull animation after 500 ms, using a Handler bound to the calling thread's looper.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		Handler handler3 = new Handler();
		handler3.postDelayed(
			new Runnable() {
				public void run() {
					lvList.onRefreshComplete();
				}
			}, 500);
	}

}
