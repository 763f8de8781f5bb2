/*
 * Shows one text post with its author, images, like count and comments, all read from the
 * launching Intent, and lets the viewer like it, comment on it, delete it if they wrote it, or
 * open an image. Like, comment and delete each post a request through MyHttpConnection and share
 * one thread flag, so only one request runs at a time. The shared handler clears that flag and
 * routes each reply by its request type. A like is shown at once and flipped back if the reply
 * rejects it, while a comment is added to the list only after the server accepts it. Leaving by
 * back, the return icon, a tapped image or a successful delete goes through setResultWithParams,
 * which hands the like state, a removal flag and the tapped image index back to the caller.
 */
package com.star.teyue.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.teyue.R;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.ActionDongtaiItem;
import com.selrivo.items.ActionLogItem;
import com.selrivo.items.Macro;

import java.util.ArrayList;

import org.selrivo.util.SmileUtils;
import org.selrivo.widget.ChatbarB;
import org.selrivo.widget.TransQuestionDialog;

public class DynamicTextActivity extends MyBaseActivity implements ChatbarB.OnChatBarListener
{
    TextView tvLikeCount;
    TextView tvDelete;

    ChatbarB chatBar;

    /**
     * The post shown here. Likes change its praise flag and count in place, so the result and
     * broadcasts carry the final values.
     */
    ActionDongtaiItem item;
    /**
     * This empty list is replaced by the Intent extra. getParcelableArrayListExtra returns null
     * when the extra is absent, so the field can be null, and both redrawComments and the comment
     * reply handle that.
     */
    ArrayList<ActionLogItem> arrLogItems = new ArrayList<ActionLogItem>();
    /**
     * Index of the tapped thumbnail, returned to the caller; it stays -1 when the screen closes
     * any other way.
     */
    int selectedIndex = -1;

    LinearLayout secComments;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dynamic_text_activity);
        // getData4Intent must run before initMyView, which reads item as soon as it starts.
        getData4Intent();
        initMyView();
    }

    void getData4Intent()
    {
        Intent it = getIntent();
        item = it.getParcelableExtra("dynamicItem");
        arrLogItems = it.getParcelableArrayListExtra("logItems");
    }

    void initMyView()
    {
        ((TextView) findViewById(R.id.tvTitle)).setText("详情");
        findViewById(R.id.ivReturn).setVisibility(View.VISIBLE);
        findViewById(R.id.ivReturn).setOnClickListener(this);

        chatBar = (ChatbarB) findViewById(R.id.secChatBar);
        chatBar.setOnChatBarSendListener(this);
        chatBar.setType(ChatbarB.TYPE_DYNAMIC);
        chatBar.setHint("评论");

        ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
        String url = MyUtil.getOSSImgUrl(item.getPhoto(), 100, 100);
        imageLoader.displayImage(url, ivLogo, optionsPortrait);
        TextView tvUserName = (TextView) findViewById(R.id.tvName);
        // A blank alias, after trimming, falls back to showing the author's user id as the name.
        if (item.getAlias().trim().equals(""))
            tvUserName.setText(item.getUserIdx());
        else
            tvUserName.setText(item.getAlias());
        findViewById(R.id.tvShareInfo).setVisibility(View.GONE);
        showImages();

        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        tvContent.setText(item.getContent());

        TextView tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime.setText(MyUtil.getCustomFormatDate(MyUtil.TimeStampDate(item.getLogDate(), "yyyy-MM-dd HH:mm:ss")));
        tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);
        tvLikeCount.setText(item.getPraiseCount());
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        // Delete shows only when the signed-in user's id, as a string, equals the post's author
        // id. INVISIBLE rather than GONE keeps its space in the layout for other viewers.
        if (String.valueOf(myglobal.user.getuserID()).equals(item.getUserIdx()))
        {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(this);
        } else
            tvDelete.setVisibility(View.INVISIBLE);

        // An isPraise of "1" marks the post as already liked by this user, which selects the like
        // icon.
        findViewById(R.id.ivLike).setSelected((item.getIsPraise().equals("1")));

        findViewById(R.id.ivLike).setOnClickListener(this);
        findViewById(R.id.ivComment).setOnClickListener(this);

        redrawComments();
    }

    private void showImages()
    {
        // The images field holds comma-separated paths. A string of only commas splits to an empty
        // array, which the length check turns into an early return.
        if (item.getImages() != null && !item.getImages().equals(""))
        {
            String[] itemPath = item.getImages().split(",");
            if (itemPath == null || itemPath.length == 0) return;
            LinearLayout secImages = (LinearLayout) findViewById(R.id.secImages);

            secImages.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secImages.getLayoutParams();
            // Height is one thumbnail side times the row count, plus 5dp. The side is the screen
            // width less 84dp, split in three, and (n + 2) / 3 rounds the image count n up to
            // whole rows. With a 1080 pixel screen, 84dp taken as 252 pixels and n = 4: (1080 -
            // 252) / 3 = 276, rows = 6 / 3 = 2, so the height is 552 plus the 5dp margin.
            params.height = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 84)) / 3 * ((itemPath.length + 2) / 3) + MyUtil.convertDipToPixels(mContext, 5);
            secImages.setLayoutParams(params);

            secImages.setVisibility(View.VISIBLE);

            // The layout has nine fixed thumbnails, tagged iv0 to iv8, in three rows tagged
            // secImage0 to secImage2. Paths beyond the ninth are not shown.
            for (int i = 0; i < 9; i++)
            {
                String tag = "iv" + i;
                if (i < itemPath.length)
                {
                    secImages.findViewWithTag(tag).setVisibility(View.VISIBLE);
                    String url = MyUtil.getOSSImgUrl(itemPath[i], (int) getResources().getDimension(R.dimen.dynamic_width), (int) getResources().getDimension(R.dimen.dynamic_width));
                    imageLoader.displayImage(url, (ImageView) secImages.findViewWithTag(tag), optionsPortrait);
                    // Each shown thumbnail gets this activity as its click listener, so onClick
                    // sees its tag and returns its index.
                    secImages.findViewWithTag(tag).setOnClickListener(this);
                } else
                    secImages.findViewWithTag(tag).setVisibility(View.INVISIBLE);
                // Row i / 3 stays visible while it is below the rounded-up row count. Unused slots
                // in a used row are INVISIBLE and keep their space, and fully empty rows are GONE.
                // With 4 images, slots 4 to 8 are hidden and row 2 collapses.
                if (i / 3 < (itemPath.length + 2) / 3)
                    secImages.findViewWithTag("secImage" + i / 3).setVisibility(View.VISIBLE);
                else
                    secImages.findViewWithTag("secImage" + i / 3).setVisibility(View.GONE);


            }
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * These chat bar callbacks are required by ChatbarB.OnChatBarListener; this screen takes no
     * action on them.
     */
    @Override
    public void onSizeChanged(boolean isKeyboardShow, int x, int y, int w, int h)
    {
    }

    @Override
    public void onChatBarClose()
    {
    }

    @Override
    public void onChangeChatBarBottom(int i)
    {
    }

    void redrawComments()
    {
        secComments = (LinearLayout) findViewById(R.id.secComments);
        // Views are cleared first, so redrawing after a new comment rebuilds the list instead of
        // appending duplicates.
        secComments.removeAllViews();
        // The section is hidden for a null or empty list, and the loop below is skipped for null.
        if (arrLogItems == null || arrLogItems.size() == 0)
            secComments.setVisibility(View.GONE);
        else
            secComments.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (arrLogItems != null)
        {
            for (ActionLogItem commentItem : arrLogItems)
            {
                View itemView = inflater.inflate(R.layout.lyt_action_comment_2, null);
                // The comment text is stored as the row's tag, so the long-press listener can read
                // it from the view alone.
                itemView.findViewById(R.id.secCommentItem).setTag(commentItem.getContent());
                itemView.findViewById(R.id.secCommentItem).setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        if (v.getTag() != null)
                        {
                            String tag = v.getTag().toString().trim();
                            // Long-pressing a row opens TransQuestionDialog in "content_copy" mode
                            // with the trimmed comment text.
                            TransQuestionDialog transQuestionDialog = new TransQuestionDialog(DynamicTextActivity.this, "content_copy", tag, null);
                            transQuestionDialog.show();
                        }

                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                String url = MyUtil.getOSSImgUrl(commentItem.getPhoto(),100,100);
                imageLoader.displayImage(url, (ImageView) itemView.findViewById(R.id.ivLogo), optionsPortrait);
                ((TextView) itemView.findViewById(R.id.tvUserName)).setText(commentItem.getMemberName());
                ((TextView) itemView.findViewById(R.id.tvContent)).setText(SmileUtils.getSmiledText(mContext, commentItem.getContent(), ((TextView) itemView.findViewById(R.id.tvContent)).getTextSize()), TextView.BufferType.SPANNABLE);
                ((TextView) itemView.findViewById(R.id.tvTime)).setText(MyUtil.getCustomFormatDate(MyUtil.TimeStampDate(commentItem.getLogDate(), "yyyy-MM-dd HH:mm:ss")));
                secComments.addView(itemView);
            }
        }
    }

    void setLike(boolean isLike, String actionIdx)
    {
        // Returns at once while another request is pending. The thread flag is set here and
        // cleared only by the handler, which keeps like, comment and delete mutually exclusive.
        if (getThread_flag())
            return;

        setThread_flag(true);
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
        params.put("tokenId", myglobal.user.gettoken());
        params.put("actionIdx", actionIdx);
        // The server receives 1 to like and 0 to unlike. isLike is the icon's new selected state.
        params.put("type", String.valueOf(isLike ? 1 : 0));
        // SetActionPraise is the request type; the handler switches on it to route the reply.
        con.post(mContext, MyHttpConnection.SetActionPraise, params, handler);
        // The progress dialog opened here is closed by MyUtil.disProgDlg in the handler branch for
        // this reply.
        MyUtil.showProgDlg(mContext);
    }

    void setComment(String content, String actionIdx)
    {
        if (getThread_flag())
            return;

        setThread_flag(true);
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
        params.put("tokenId", myglobal.user.gettoken());
        params.put("actionIdx", actionIdx);
        params.put("content", content);
        // The reply comes back with type CreateActionReview. The text sent was also saved in
        // myglobal.param1, and the reply branch builds the local comment from it.
        con.post(mContext, MyHttpConnection.CreateActionReview, params, handler);
        MyUtil.showProgDlg(mContext);
    }

    void removeDynamic()
    {
        if (getThread_flag())
            return;

        setThread_flag(true);
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
        params.put("tokenId", myglobal.user.gettoken());
        params.put("actionIdx", item.getActionIdx());
        // Unlike the other requests, this one passes the activity itself as context. Its reply is
        // routed by DelAction.
        con.post(this, MyHttpConnection.DelAction, params, handler);
        MyUtil.showProgDlg(mContext);
    }

    @Override
    public void onSendText(String content)
    {
        // setComment would drop this comment while a request is pending, and param1 must keep the
        // pending comment's text for its reply.
        if (getThread_flag())
            return;
        myglobal.param1 = content;
        setComment(content, item.getActionIdx());
    }

    private void setResultWithParams(boolean isRemove)
    {
        Intent intent = new Intent();
        intent.putExtra("actionIdx", item.getActionIdx());
        intent.putExtra("isRemove", isRemove);
        // isLike and likeCount reflect item after any likes and reverts, so the caller can update
        // its own copy. The count string is parsed to an int here.
        intent.putExtra("isLike", item.getIsPraise().equals("1"));
        intent.putExtra("likeCount", MyUtil.getIntFromString(item.getPraiseCount()));
        intent.putExtra("selectedIndex", selectedIndex);
        setResult(RESULT_OK, intent);
        // Every exit path ends here: back, return, a tapped image and a successful delete.
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back skips the default behaviour and always returns a result with no removal.
        setResultWithParams(false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivLike:
                // Liking one's own post is blocked on the client too. The server's -3 reply shows
                // the same message.
                if (String.valueOf(myglobal.user.getuserID()).equals(item.getUserIdx()))
                {
                    showToast("这个话题是你发布的，不能自己赞！");
                    break;
                }
                // setLike would send nothing while another request is pending
                if (getThread_flag())
                    break;
                // The like is applied before the request is sent. With isPraise "0" and a count of
                // "5", the flag becomes "1" and the count 6, both shown at once. If the reply
                // fails, the handler flips them back.
                item.setIsPraise(item.getIsPraise().equals("1") ? "0" : "1");
                item.setPraiseCount((MyUtil.getIntFromString(item.getPraiseCount()) + (item.getIsPraise().equals("0") ? -1 : 1)) + "");
                tvLikeCount.setText(item.getPraiseCount());
                v.setSelected(item.getIsPraise().equals("1"));
                // v.isSelected() now equals the new flag, so a new like sends type 1 and an unlike
                // sends 0.
                setLike(v.isSelected(), item.getActionIdx());
                break;
            case R.id.ivComment:
                // This only opens the chat bar for editing; nothing is sent here.
                chatBar.startEdit();
                break;
            case R.id.tvDelete:
                // Deletion needs confirmation. Because setCancelable is false, back or a tap
                // outside the dialog cannot dismiss it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                alertDialogBuilder.setMessage("\n 确定删除吗？ \n");
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener()
                        {
                            // The button labelled cancel is wired as the positive button and only
                            // closes the dialog.
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The button labelled confirm is wired as the negative button. It
                                // deletes only posts whose type is Macro.TYPE_ACTION_DYNAMIC; for
                                // other types it just closes the dialog.
                                dialog.cancel();
                                if (item.getType() == Macro.TYPE_ACTION_DYNAMIC)
                                    removeDynamic();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
                break;
            case R.id.ivReturn:
                // The title-bar return icon behaves like back.
                setResultWithParams(false);
                break;
            default:
                break;
        }
        // image thumbnails are tagged "iv0".."iv8"; return the tapped index to the caller
        if (v.getTag() != null)
        {
            String tag = v.getTag().toString();
            if (tag.startsWith("iv"))
            {
                // The digits after "iv" give the index, so tag iv4 sets selectedIndex to 4 before
                // the screen closes.
                selectedIndex = MyUtil.getIntFromString(tag.substring(2));
                setResultWithParams(false);
            }
        }
    }

    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every reply carries its request type, a network state and the response body in the
            // message bundle.
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String content = msg.getData().getString("content");
            // With no context, the flag is cleared and the screen is closed without reading the
            // reply.
            if (mContext == null)
            {
                setThread_flag(false);
                finish();
            } else
                switch (type)
                {
                    case MyHttpConnection.SetActionPraise:
                        // Each branch clears the flag and closes the progress dialog first, so a
                        // failed request still allows the next one.
                        setThread_flag(false);
                        MyUtil.disProgDlg();
                        // A like the server did not take is undone, so the screen and the result agree with it.
                        if (state != 0 || content.equals("0") || content.equals("-3"))
                        {
                            // This is the same toggle as in onClick, run in reverse: a flag of "1"
                            // and a count of 6 go back to "0" and 5, and the icon follows.
                            item.setIsPraise(item.getIsPraise().equals("1") ? "0" : "1");
                            item.setPraiseCount((MyUtil.getIntFromString(item.getPraiseCount()) + (item.getIsPraise().equals("0") ? -1 : 1)) + "");
                            tvLikeCount.setText(item.getPraiseCount());
                            findViewById(R.id.ivLike).setSelected(item.getIsPraise().equals("1"));
                        }
                        if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
                        {
                            Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
                        {
                            Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_OK)
                        {
                            // Bodies "0" and "-3" are failure codes with their own messages. Any
                            // other body that passes processAPIResultCommon counts as success.
                            if (MyUtil.processAPIResultCommon(mContext, content))
                            {
                                if (content.equals("0"))
                                    showToast("参数错误！");
                                else if (content.equals("-3"))
                                    showToast("这个话题是你发布的，不能自己赞！");
                                else
                                {
                                    // The like broadcast carries the final like state and the post
                                    // id, sent within the app through LocalBroadcastManager.
                                    Intent it = new Intent("com.star.teyue.action.like.action");
                                    it.putExtra("isLike", item.getIsPraise().equals("1"));
                                    it.putExtra("actionIdx", item.getActionIdx());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                                    if (item.getIsPraise().equals("1"))
                                        showToast("赞成功！");
                                    else
                                        showToast("赞取消成功！");
                                }
                            }
                        }
                        break;
                    case MyHttpConnection.CreateActionReview:
                        setThread_flag(false);
                        MyUtil.disProgDlg();
                        if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
                        {
                            Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
                        {
                            Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_OK)
                        {
                            // A comment is added locally only after a successful reply. It uses
                            // the text saved in myglobal.param1, not the reply body.
                            if (MyUtil.processAPIResultCommon(mContext, content))
                                if (content.equals("0"))
                                    showToast("参数错误！");
                                else
                                {
                                    if (MyUtil.processAPIResultCommon(mContext, content))
                                        if (content.equals("0"))
                                            showToast("参数错误！");
                                        else if (content.equals("-3"))
                                            showToast("你不能评论这个话题！");
                                        else
                                        {
                                            showToast("评论成功！");
                                            String result1 = myglobal.result1;
                                            // myglobal.result1 is read into a local and reset to
                                            // empty.
                                            myglobal.result1 = "";

                                            ActionLogItem logItem = new ActionLogItem();
                                            logItem.setActionIdx(item.getActionIdx());
                                            logItem.setMemberIdx(String.valueOf(myglobal.user.getuserID()));
                                            logItem.setMemberName(myglobal.user.getnickName());
                                            logItem.setToMemberIdx("");
                                            logItem.setToMemberName("");
                                            logItem.setContent(myglobal.param1);
                                            // The new comment has type "2", no target member, and
                                            // the current time in milliseconds as its date.
                                            logItem.setType("2");
                                            logItem.setLogDate(String.valueOf(System.currentTimeMillis()));
                                            logItem.setPhoto(myglobal.user.getphoto());

                                            // The list can still be null if the Intent had no
                                            // comments, so it is created before the first add.
                                            if (arrLogItems == null)
                                                arrLogItems = new ArrayList<ActionLogItem>();
                                            arrLogItems.add(logItem);
                                            // Redrawing rebuilds every row, including the new one,
                                            // and shows the section if it was hidden.
                                            redrawComments();

                                            Intent intent = new Intent("com.star.teyue.action.comment.action");
                                            // The new ActionLogItem is put as a Parcelable extra,
                                            // the same kind read from the launching Intent.
                                            intent.putExtra("logItem", logItem);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        }



                                }
                        }
                        break;
                    case MyHttpConnection.DelAction:
                        setThread_flag(false);
                        MyUtil.disProgDlg();
                        if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER)
                        {
                            Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT)
                        {
                            // For content errors, this branch shows myglobal.strMsg instead of a
                            // fixed resource string.
                            Toast.makeText(mContext, myglobal.strMsg, Toast.LENGTH_SHORT).show();
                        } else if (state == MyHttpConnection.NET_RESULT_OK)
                        {
                            if (MyUtil.processAPIResultCommon(mContext, content))
                            {
                                if (content.equals("0"))
                                    showToast("参数错误！");
                                else if (content.equals("-3"))
                                    showToast("这个话题不是你发布的，不能删除！");
                                else
                                {
                                    showToast("删除成功！");
                                    // The result with isRemove true is set before the broadcast.
                                    // finish only schedules closing, so the lines after it still
                                    // run.
                                    setResultWithParams(true);

                                    Intent intent = new Intent("com.star.teyue.action.remove.action");
                                    intent.putExtra("actionIdx", item.getActionIdx());
                                    // The remove broadcast carries both the post id and its type.
                                    intent.putExtra("actionType", item.getType());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                }
                            }
                        }
                        break;

                }
        }
    };

}
