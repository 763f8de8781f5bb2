/*
 * Shows the user's own created promises in a pull-to-refresh list with a search box, and runs the
 * per-row actions. Pull-down, the search button, the keyboard search action and the first resume
 * with an empty list all go through RefreshData, which asks for page 0; pull-up asks for the next
 * page. Every reply lands in the one handler: list replies either replace or extend arrItems
 * depending on refresh_start, and the other reply types show a toast, reload the list, or open the
 * chat or detail screen. A shared busy flag from the base class keeps list, payment, delete and
 * chat requests from overlapping, and the handler clears it for those replies. A global status of
 * "-7" stops normal handling and sends a local login broadcast instead.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.selrivo.items.CreatedPromiseList;

import java.util.ArrayList;

import org.selrivo.util.ChatUtil;

public class wofabudeFragment extends MyBaseFragment implements View.OnClickListener {

    /**
     * Key for the position stored in the arguments bundle by newInstance and read back into
     * page_index in onCreate.
     */
    public static final String ARG_POSITION = "position";

    /**
     * Index of the last list page merged into arrItems; it is 0 after a successful full refresh.
     * Example: with pages 0 and 1 loaded, page_no is 1 and the next pull-up asks for page 2.
     */
    int page_no = 0;
    /**
     * State of the row whose avatar was last tapped, saved for gotoDetail. That method uses it to
     * pick the detail screen's call type once the user-info reply arrives.
     */
    int promiseState = 0;
    /**
     * refresh_start is true while a page-0 request is out, so the handler replaces the list
     * instead of appending and leaves page_no alone on failure. isMore is copied from
     * myglobal.isMore3 on each successful list reply; while it is false, pull-up only ends the
     * indicator.
     */
    boolean refresh_start = false, isMore = false;

    /**
     * Rows on screen. The adapter holds this same list object, so changing it and calling
     * notifyDataSetChanged updates the view.
     */
    public ArrayList<CreatedPromiseList> arrItems = new ArrayList<CreatedPromiseList>();
    /**
     * Row whose chat button was tapped last, kept until the getNoReceivedMsgList reply reads it;
     * -1 until then.
     */
    int curIndex = -1;

    MyListAdapter adapter = null;
    PullToRefreshListView lvList;
    ListView actualListView;

    EditText etSearch;

    /**
     * Progress dialog shown for chat and user-info requests; the handler dismisses it and sets it
     * to null on any reply.
     */
    private ProgressDialog prog = null;

    /**
     * Holds the position passed to newInstance, read in onCreate.
     */
    private int page_index;

    /**
     * Puts the position into the arguments bundle rather than a field, because Android keeps
     * fragment arguments when it recreates the fragment.
     */
    public static wofabudeFragment newInstance(int position) {
        wofabudeFragment f = new wofabudeFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    //图像加载器
    public ImageLoader imageLoader = ImageLoader.getInstance();
 	//加载图像的系数
	public DisplayImageOptions optionsIcon = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Relies on the arguments bundle set by newInstance; getInt gives 0 if the key is absent.
        super.onCreate(savedInstanceState);
        page_index = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        recoverVariables();

        // The inflated layout is wrapped in a full-size FrameLayout, and that wrapper is what the
        // method returns.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);

        // 构建默认的图像显示系数
        if (optionsIcon == null) {
            // Built only once per fragment, thanks to the null check. The same logo is used while
            // loading, for an empty URI and on failure, and images are cached in memory and on
            // disk.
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
        // The adapter and the item click listener go on the inner ListView, not on the
        // pull-to-refresh wrapper.
        actualListView = lvList.getRefreshableView();
        lvList.setScrollingWhileRefreshingEnabled(true);
        // BOTH turns on pull-down, which does a full refresh, and pull-up, which loads the next
        // page.
        lvList.setMode(PullToRefreshBase.Mode.BOTH);

        // arrItems is shared with the adapter rather than copied, so later changes to it reach the
        // adapter.
        adapter = new MyListAdapter(mContext, arrItems);
        actualListView.setAdapter(adapter);

        // Set a listener to be invoked when the list should be refreshed.
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                RefreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // With no more pages, or another request still out, the indicator is closed
                // without any request.
                if(isMore == false || getThread_flag() == true) {
                    MyUtil.postRefreshComplete(lvList);
                }else {
                    setThread_flag(true);

                    // page_no advances before the request is sent and goes back if the request
                    // fails. A later full refresh sets it back to 0 on success.
                    page_no ++;

                    MyHttpConnection con = new MyHttpConnection();
                    RequestParams params = new RequestParams();

                    // False here and true in RefreshData, the only difference between the two list
                    // requests apart from the page value.
                    con.bRefresh = false;

                    params.put("page", Integer.toString(page_no));
                    // The current search text goes with every page, so the next page follows
                    // whatever the box now holds.
                    params.put("searchKey", etSearch.getText().toString());

                    // The reply comes back through handler as type getCreatedPromiseList, where
                    // page_no is rolled back on failure.
                    con.post(mContext, MyHttpConnection.getCreatedPromiseList, params, handler);
                }
            }
        });

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Shifts the list position down by one, so position 1 maps to arrItems index 0.
                // The bounds check then drops taps outside the data.
                pos = pos - 1;
                if(pos < 0 || pos >= arrItems.size()) return;

                CreatedPromiseList item = arrItems.get(pos);
            }
        });

        // 搜索编辑框界面
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        // Only the keyboard's search action is handled: it hides the keyboard and does a full
        // refresh. Returning false for other actions leaves them to the default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard so the refreshed list is visible.
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); // 强制隐藏键盘

                    RefreshData();
                    handled = true;
                }
                return handled;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // 搜索按钮事件
        Button btnSearch = (Button) view.findViewById(R.id.btnSearch);
        // The fragment itself is the listener; onClick picks the action by view id.
        btnSearch.setOnClickListener(this);

        //把listview加入到FrameLayout内,再返回
        fl.addView(view);
        // Returns the FrameLayout wrapper, not the inflated view.
        return fl;
    }

    /**
     * Only btnSearch is handled; clicks from any other view id fall through and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                RefreshData();
                break;
        }
    }

    @Override
    public void onResume() {
        // Loads only while the list is empty, so coming back to a filled list keeps its rows and
        // page position.
        super.onResume();

        // 一开始加载的时候刷新数据
        if(arrItems != null && arrItems.size() == 0) {
            // The refresh is posted half a second later through a Handler on the calling thread's
            // looper.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    RefreshData();
                }
            }, 500);
        }
    }

    //处理类
    public Handler handler = new Handler(){
        // Receives every reply this fragment requests. The reply type, a result state and a
        // content string come in the message's data bundle.
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            int id = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            // In every branch below, content "1" marks success at the application level, apart
            // from the network state.
            String str = msg.getData().getString("content");

            // On status "-7" the normal reply handling is skipped. The dialog, busy flag, refresh
            // flag and pull indicator are all reset first, then a local broadcast with the login
            // action is sent.
            if(myglobal.status.equals("-7")){
                if(prog!=null){
                    prog.dismiss();
                    prog = null;
                }
                setThread_flag(false);
                refresh_start = false;
                lvList.onRefreshComplete();

                Intent theIntent = new Intent("com.star.teyue.action.Talogin");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(theIntent);
            }else {

                // For every other reply the waiting dialog is closed before the type-specific
                // handling.
                if (prog != null) {
                    prog.dismiss();
                    prog = null;
                }

                // state: 1 网络错误, 2 数据错误, 0 成功
                switch (id) {
                    case MyHttpConnection.getCreatedPromiseList: //刷新我发布的约会列表
                    {
                        // Closes the pull indicator whichever direction started the request,
                        // before looking at the result.
                        lvList.onRefreshComplete();
                        if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
                            Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                            // Only a failed next-page request undoes the page_no++ done before
                            // sending. Example: page_no 2, pull-up sends 3 and fails, so page_no
                            // is back to 2; a failed refresh leaves it untouched.
                            if(!refresh_start) page_no--;
                            refresh_start = false;
                            setThread_flag(false);
                        } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
                            Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                            if(!refresh_start) page_no--;
                            refresh_start = false;
                            setThread_flag(false);
                        } else if (state == MyHttpConnection.NET_RESULT_OK) {
                            if (str.equals("1") == true) {

                                isMore = myglobal.isMore3;
                                // A full refresh replaces the rows and resets page_no to 0.
                                // Example: after pages 0 to 2, a new search shows only the page-0
                                // results, and the next pull-up asks for page 1.
                                if(refresh_start){    		                        	
                                    arrItems.clear();
                                    arrItems.addAll(myglobal.arrayCPromiseList);
                                    refresh_start = false;
                                    page_no = 0;
                                }else{
                                    arrItems.addAll(myglobal.arrayCPromiseList);
                                }

                                // The shared result list is emptied after its rows are copied, so
                                // a later reply does not add them twice.
                                myglobal.arrayCPromiseList.clear();
                                setThread_flag(false);

                                if(adapter != null)
                                    adapter.notifyDataSetChanged();

                            } else {
                                Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                                if(!refresh_start) page_no--;
                                refresh_start = false;
                                setThread_flag(false);
                            }
                        }
                        break;
                    }
                    // Payment confirmation reply. The server message is shown for any OK reply,
                    // whether or not content is "1".
                    case MyHttpConnection.confirmZhifu: //支付状态修改
                    {
                        // The busy flag is cleared first, because otherwise RefreshData below
                        // would see it set and skip the reload.
                        setThread_flag(false);
                        if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
                            Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
                            Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_OK) {
                            if (str.equals("1") == true) {
                                // Reloads from page 0 so the row shows its changed state.
                                RefreshData();
                            }
                            Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();//提示信息
                        }
                        break;
                    }
                    case MyHttpConnection.deletePromise: //删除约会消息
                    {
                        // Cleared before RefreshData for the same reason as the payment branch, so
                        // the reload after a delete is not skipped.
                        setThread_flag(false);
                        if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
                            Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
                            Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_OK) {
                            if (str.equals("1") == true) {
                                // A successful delete reloads from page 0, which removes the row
                                // from the list.
                                RefreshData();
                            }
                            Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();//提示信息
                        }
                        break;
                    }
                    case MyHttpConnection.getNoReceivedMsgList: //和TA聊天
                    {
                        // Clears the busy flag set by the chat button; the dialog was already
                        // closed above.
                        setThread_flag(false);
                        if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
                            Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
                            Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_OK) {
                            if (str.equals("1") == true) {

                                // 把获取的聊天消息加入聊天记录
                                ChatUtil.getInstance().addMsgItemList(myglobal.arrayMessage2);

                                // curIndex was set to the tapped row just before getNoReceivedMsgList was
                                // sent. The reply reads that row to fill the chat screen.
                                String selectedMemberIdx = String.valueOf(arrItems.get(curIndex).getuserID());
                                String selectedMemberName = arrItems.get(curIndex).getnickName();
                                String promiseId = String.valueOf(arrItems.get(curIndex).getpromiseID());
                                String isMsg = String.valueOf(arrItems.get(curIndex).getisMsg());

                                Intent it = new Intent(mContext, chattingActivity.class);
                                it.putExtra("selectedMemberIdx", selectedMemberIdx);
                                it.putExtra("selectedMemberName", selectedMemberName);
                                it.putExtra("promiseId", promiseId);
                                // This screen always opens the chat with isSender "0"; all extras
                                // are passed as strings.
                                it.putExtra("isSender", "0");
                                it.putExtra("isMsg", isMsg);
                                startActivity(it);

                            }else {
                                Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();//提示信息
                            }
                        }
                        break;
                    }
                    // Clears page_f, which the avatar click sets to block a second user-info
                    // request. This reply does not touch the busy flag.
                    case MyHttpConnection.getOtherUserInfo:{// 好友详情页面
                        myglobal.page_f = false;

                        if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
                            Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
                            Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_OK) {
                            if (str.equals("1") == true) {// 调用好友详情页面

                                // The detail screen gets no row data in the intent; the avatar
                                // click stored the IDs in myglobal.tempId and myglobal.userId
                                // before sending.
                                gotoDetail();
                            }else{
                                Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();//提示信息
                            }
                        }
                        break;
                    }
                }
            }
        }
    };

    //开启好友详情界面
    void gotoDetail(){
        // Picks the detail screen's call type from promiseState saved on the avatar click.
        // Example: state 6 gives TYPE_YINGYUE_LAGE; states 2, 3 and 4 give TYPE_COMMENT.
        Intent it = new Intent(mContext, friendDetailActivity.class);
        if(promiseState==6){
            it.putExtra("call_type", friendDetailActivity.TYPE_YINGYUE_LAGE);
        }else{
            it.putExtra("call_type", friendDetailActivity.TYPE_COMMENT);
        }

        startActivity(it);
    }

    /**
     * Full reload from page 0 with the current search text. If a request is already out, it only
     * closes the pull indicator through MyUtil.postRefreshComplete.
     */
    void RefreshData(){
        if(getThread_flag() == true){
            MyUtil.postRefreshComplete(lvList);
        }else{
            // Set before posting, so the reply handler knows to replace the rows and reset
            // page_no.
            refresh_start = true;
            setThread_flag(true);

            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();

            con.bRefresh = true;
            params.put("page", "0");
            params.put("searchKey", etSearch.getText().toString());

            con.post(mContext, MyHttpConnection.getCreatedPromiseList, params, handler);
        }
    }

    /**
     * Closes the given list's pull indicator half a second later through a new Handler on the
     * calling thread. The parameter hides the field of the same name.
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

    /**
     * Define custom view
     */
    public class ViewHolder{
        /**
         * Holds one row's views and is stored as the row's tag, so a recycled row skips the
         * findViewById lookups.
         */
        RoundedImageView ivItemIcon = null;
        ImageView ivItemSex = null;
        TextView	tvItemName = null;
        TextView	tvItemState = null;
        TextView tvItemTime = null;
        TextView tvItemDesc = null;
        TextView tvItemDist = null;
        TextView tvItemPrice = null;
        TextView	tvItemButton1 = null;
        TextView	tvItemButton2 = null;
        TextView	tvItemButton3 = null;
        TextView	tvItemContent = null;
    }

    /**
     *
     * @ClassName: MyListAdapter
     * @Description: 我发布的约会列表的内容显示类
     *
     */
    public class MyListAdapter extends BaseAdapter {

        /**
         * Refers to the list passed in, which onCreateView sets to arrItems, so getCount follows
         * arrItems directly.
         */
        private ArrayList<CreatedPromiseList> items;

        public MyListAdapter(Context context, ArrayList<CreatedPromiseList> objects) {
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CreatedPromiseList getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position itself serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            ViewHolder viewHolder = null;
            // A new row is inflated and its holder built only when the ListView has no view to
            // recycle.
            if(convertView==null) {

                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the layout is not attached and the ListView adds it
                // itself.
                v = vi.inflate(R.layout.list_item_wodeyuehui, null);

                viewHolder = new ViewHolder();

                viewHolder.ivItemIcon = (RoundedImageView) v.findViewById(R.id.ivItemIcon);
                viewHolder.ivItemSex = (ImageView) v.findViewById(R.id.ivItemSex);
                viewHolder.tvItemName = (TextView) v.findViewById(R.id.tvItemName);
                viewHolder.tvItemTime = (TextView) v.findViewById(R.id.tvItemTime);
                viewHolder.tvItemDesc = (TextView) v.findViewById(R.id.tvItemDesc);
                viewHolder.tvItemState = (TextView) v.findViewById(R.id.tvItemState);
                viewHolder.tvItemPrice = (TextView) v.findViewById(R.id.tvItemPrice);
                viewHolder.tvItemDist = (TextView) v.findViewById(R.id.tvItemDist);

                viewHolder.tvItemButton2 = (TextView) v.findViewById(R.id.tvItemButton2);
                viewHolder.tvItemButton1 = (TextView) v.findViewById(R.id.tvItemButton1);
                viewHolder.tvItemButton3 = (TextView) v.findViewById(R.id.tvItemButton3);

                viewHolder.tvItemContent = (TextView) v.findViewById(R.id.tvItemContent);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // Rows are read from arrItems by position, the same list the adapter counts.
            final CreatedPromiseList item = arrItems.get(position);
            if(item != null){

                // 显示头像
                if(!item.getphoto().equals("")){

                    String size = MyUtil.convertDipToPixels(mContext,100)+"";
                    String iconPath = "";
                    if(item.getphoto().indexOf("://")<0) {
                        iconPath = myglobal.getCropPath(item.getphoto(), size, size);
                    }
                    else {
                        iconPath = myglobal.getCropPath1(item.getphoto(), size, size);
                    }

                    imageLoader.displayImage(iconPath, viewHolder.ivItemIcon, optionsIcon);
                }else{
                    viewHolder.ivItemIcon.setImageResource(R.drawable.icon_logo2);
                }

                // The position is stored as a string tag and read back at click time through
                // MyUtil.getIntFromObj. Each listener therefore acts on the row the view shows
                // when tapped, even after the view is recycled.
                viewHolder.ivItemIcon.setTag(""+position);
                viewHolder.ivItemIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = MyUtil.getIntFromObj(v.getTag());
                        CreatedPromiseList item = arrItems.get(pos);

                        // Stores the promise and user IDs globally for the detail screen, and
                        // keeps the row state for gotoDetail.
                        myglobal.tempId = String.valueOf(item.getpromiseID());
                        myglobal.userId = String.valueOf(item.getuserID());
                        promiseState = item.getpromiseState();

                        // page_f blocks a second user-info request until the handler clears it on
                        // the reply.
                        if(myglobal.page_f == false){
                            myglobal.page_f = true;

                            MyHttpConnection con = new MyHttpConnection();
                            RequestParams params = new RequestParams();

                            params.put("otherUserID", String.valueOf(item.getuserID()));

                            con.post(mContext, MyHttpConnection.getOtherUserInfo, params, handler);

                            prog = ProgressDialog.show(mContext, "","请稍等!", true);
                            // The waiting dialog can be cancelled by the user; the reply still
                            // reaches the handler.
                            prog.setCancelable(true);
                        }
                    }
                });

                // An empty nickname shows the placeholder text instead.
                if(item.getnickName().equals("")){
                    viewHolder.tvItemName.setText("未定");
                }else{
                    viewHolder.tvItemName.setText(item.getnickName());
                }

                if(String.valueOf(item.getmakeTime()).equals("")){
                    viewHolder.tvItemTime.setText("");
                }else{
                    viewHolder.tvItemTime.setText(MyUtil.getDate(item.getmakeTime())+"");
                }

                String promiseStr = "";
                // actionID values 0 to 7 map to activity labels; 8 or any other value leaves the
                // label empty, so only the direction text shows.
                if(item.getactionID()==0){
                    promiseStr = "吃饭";
                }else if(item.getactionID()==1){
                    promiseStr = "看电影";
                }else if(item.getactionID()==2){
                    promiseStr = "唱歌";
                }else if(item.getactionID()==3){
                    promiseStr = "喝一杯";
                }else if(item.getactionID()==4){
                    promiseStr = "购物";
                }else if(item.getactionID()==5){
                    promiseStr = "运动";
                }else if(item.getactionID()==6){
                    promiseStr = "旅行";
                }else if(item.getactionID()==7){
                    promiseStr = "去夜店";
                }else if(item.getactionID()==8){
                    promiseStr = "";
                }

                // Empty action content hides its view and clears its text, so a recycled row does
                // not show the previous row's content.
                if(item.getactionContent().equals("")){
                    viewHolder.tvItemContent.setVisibility(View.GONE);
                    viewHolder.tvItemContent.setText("");
                }else{
                    viewHolder.tvItemContent.setVisibility(View.VISIBLE);
                    viewHolder.tvItemContent.setText(item.getactionContent());
                }

                // baseType 0 gets one direction text and every other value gets the second.
                if(item.getbaseType() == 0){
                    viewHolder.tvItemDesc.setText("我想去TA那里   "+promiseStr);
                }else {
                    viewHolder.tvItemDesc.setText("请TA来我这里   "+promiseStr);
                }

                // Distances below 0.001 show the fixed text "0.001KM" without the prefix. Example:
                // 0.0004 shows "0.001KM", while 2.5 goes through getStringN with 3.
                if(item.getdistance()<0.001){
                    viewHolder.tvItemDist.setText("0.001KM");
                }else{
                    viewHolder.tvItemDist.setText("距离"+MyUtil.getStringN(item.getdistance(), 3)+"KM");
                }

                // Prices below 0.001 show as ￥0; others are formatted by getStringN with 3.
                if(item.getprice() < 0.001){
                    viewHolder.tvItemPrice.setText("￥0");
                }else{
                    viewHolder.tvItemPrice.setText("￥"+MyUtil.getStringN(item.getprice(), 3));
                }

                // Sex 1 gets the man icon; any other value gets the woman icon.
                if(item.getsex() == 1){
                    viewHolder.ivItemSex.setImageResource(R.drawable.icon_man);
                }else{
                    viewHolder.ivItemSex.setImageResource(R.drawable.icon_woman);
                }

                // States 2 and 3 show all three buttons, 4 hides the first, and 6 hides the first
                // and third. Any other state sets none of these, so the row keeps what its view
                // last showed.
                if(item.getpromiseState()==2 || item.getpromiseState()==3){
                    viewHolder.tvItemState.setText("未完成");
                    viewHolder.tvItemButton1.setText("确认支付");
                    viewHolder.tvItemButton2.setText("和TA聊天");
                    viewHolder.tvItemButton3.setText("评价TA");
                    viewHolder.tvItemButton1.setVisibility(View.VISIBLE);
                    viewHolder.tvItemButton2.setVisibility(View.VISIBLE);
                    viewHolder.tvItemButton3.setVisibility(View.VISIBLE);
                }else if(item.getpromiseState()==4 ){
                    viewHolder.tvItemState.setText("已完成");

                    viewHolder.tvItemButton1.setVisibility(View.GONE);

                    viewHolder.tvItemButton2.setText("删除约会");
                    viewHolder.tvItemButton3.setText("评价TA");

                    viewHolder.tvItemButton2.setVisibility(View.VISIBLE);
                    viewHolder.tvItemButton3.setVisibility(View.VISIBLE);
                }else if(item.getpromiseState()==6 ){
                    viewHolder.tvItemState.setText("约会失败");

                    viewHolder.tvItemButton1.setVisibility(View.GONE);

                    viewHolder.tvItemButton2.setText("删除约会");
                    viewHolder.tvItemButton3.setVisibility(View.GONE);

                    viewHolder.tvItemButton2.setVisibility(View.VISIBLE);
                }

                // Acts only in states 2 and 3: after the user confirms the dialog, it sends
                // confirmZhifu for this promise.
                viewHolder.tvItemButton1.setTag(""+position);
                viewHolder.tvItemButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = MyUtil.getIntFromObj(v.getTag());
                        final CreatedPromiseList item = arrItems.get(pos);

                        if(item.getpromiseState() == 2 || item.getpromiseState() == 3){
                            // 确认支付约会费用
                            MyUtil.showQuestionView(mContext, "提示", "确认支付给对方吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The busy check runs when the user confirms, not when
                                            // the dialog opens, so a request started while the
                                            // dialog was open stops this one.
                                            if(getThread_flag()) return;

                                            setThread_flag(true);

                                            MyHttpConnection con = new MyHttpConnection();
                                            RequestParams params = new RequestParams();

                                            params.put("promiseID", String.valueOf(item.getpromiseID()));

                                            con.post(mContext, MyHttpConnection.confirmZhifu, params, handler);

                                            // close
                                            dialog.cancel();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // close
                                            dialog.cancel();
                                        }
                                    }
                            );
                        }
                    }
                });

                viewHolder.tvItemButton2.setTag(""+position);
                // The same button is chat in states 2 and 3 and delete in states 4 and 6, matching
                // the labels set above.
                viewHolder.tvItemButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = MyUtil.getIntFromObj(v.getTag());
                        final CreatedPromiseList item = arrItems.get(pos);

                        if(item.getpromiseState() == 2 || item.getpromiseState() == 3) {// 和他聊天
                            // A busy request makes the chat tap do nothing; the handler clears the
                            // flag when the reply arrives.
                            if(getThread_flag()) return;

                            setThread_flag(true);

                            // Emptied before getNoReceivedMsgList, so the reply handler adds only this
                            // conversation's messages to the chat record.
                            myglobal.arrayMessage2.clear();

                            // Saved for the reply, which reads the row at this index to fill the
                            // chat screen's extras.
                            curIndex = pos;

                            MyHttpConnection con = new MyHttpConnection();
                            RequestParams params = new RequestParams();

                            params.put("coupleID", String.valueOf(item.getuserID()));

                            con.post(mContext, MyHttpConnection.getNoReceivedMsgList, params, handler);

                            // The dialog stays up until the reply arrives, and the handler then
                            // dismisses it.
                            prog = ProgressDialog.show(mContext, "","请稍等!", true);
                            prog.setCancelable(true);
                        }else if(item.getpromiseState() == 4 || item.getpromiseState() == 6 ) {// 删除约会
                            MyUtil.showQuestionView(mContext, "提示", "删除后无法恢复，确认删除约会信息吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // As with payment, the busy check runs at confirm
                                            // time.
                                            if(getThread_flag()) return;

                                            setThread_flag(true);

                                            MyHttpConnection con = new MyHttpConnection();
                                            RequestParams params = new RequestParams();

                                            params.put("promiseID", String.valueOf(item.getpromiseID()));
                                            // Sent together with the promise ID on every delete
                                            // request from this screen.
                                            params.put("kind", "1");

                                            con.post(mContext, MyHttpConnection.deletePromise, params, handler);

                                            // close
                                            dialog.cancel();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // close
                                            dialog.cancel();
                                        }
                                    }
                            );
                        }
                    }
                });

                viewHolder.tvItemButton3.setTag(""+position);
                // Opens the review screen for states 2, 3 and 4, passing the row's user ID as
                // taIdx. No network request is made and the busy flag is not checked.
                viewHolder.tvItemButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = MyUtil.getIntFromObj(v.getTag());
                        CreatedPromiseList item = arrItems.get(pos);

                        if(item.getpromiseState() == 2 || item.getpromiseState() == 3|| item.getpromiseState() == 4) { // 评价TA, 跳到评价页面
                            Intent it = new Intent(mContext, pingjiaActivity.class);
                            it.putExtra("taIdx", String.valueOf(item.getuserID()));

                            startActivity(it);
                        }
                    }
                });
            }

            return v;
        }
    }

}
