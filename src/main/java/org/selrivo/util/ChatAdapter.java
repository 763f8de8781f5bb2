/*
 * Binds a list of chat MessageItem objects to recycled row views, each showing either the local
 * user's bubble or the other party's bubble as text, system note, picture, voice clip or location,
 * plus a time header. getView picks the side by isSendItem and the kind by getfileType, and hides
 * every sibling widget so a reused row shows only one kind. Avatar and item taps go to the
 * OnItemClickListener. Voice taps share curClickPos and one MediaPlayer with startPlaying,
 * stopPlaying and the completion callback, which clear play flags and redraw the list; doFinish
 * releases that player.
 */
package org.selrivo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.star.teyue.R;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.MessageItem;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so changes made by the caller or by the click handlers show up after
     * notifyDataSetChanged; the position tags on row views index into this list.
     */
    private ArrayList<MessageItem> arrListItem = null;
    MyGlobal myglobal = null;
    /**
     * At most one player exists at a time: stopPlaying releases and clears it before startPlaying
     * makes a new one.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Index of the voice item last started, or -1 when none; the voice handlers use it to clear
     * the old item's playing flag, and the completion and error paths reset it to -1.
     */
    int curClickPos = -1;
    DisplayImageOptions optionsPortrait, optionsFile, optionsRound;
    OnItemClickListener mOnItemClickListener;
    /**
     * onClickLogo gets true for the local user's avatar and false for the other party's;
     * onClickItem gets the row position of a tapped picture or location.
     */
    public  interface OnItemClickListener {
        public void onClickLogo(boolean IsMyInfo);
        public void onClickItem(int position);
	}

    /**
     * Builds the image option sets once so every getView call reuses them. The application context
     * must be a MyGlobal or the cast throws ClassCastException; the listener may be null because
     * every callback checks it.
     */
    public ChatAdapter(Context context, ArrayList<MessageItem> arrItem, OnItemClickListener l) {
        this.mContext = context;
        this.arrListItem = arrItem;
        myglobal = (MyGlobal)context.getApplicationContext();

		// Avatar options: the launcher icon stands in while loading, on an empty URI and on
		// failure, and results are kept both in memory and on disk.
		optionsPortrait = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)//http / file 传空
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();

		// Lower-memory options: RGB_565 uses two bytes per pixel instead of four, and only the
		// disk cache is used.
		optionsFile = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)//http / file 传空
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheOnDisc(true)
		.cacheInMemory(false)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

        // Options for sent pictures: no memory cache, the same placeholder for loading, empty and
        // failed cases, and corners rounded with a radius of 10 pixels by RoundedBitmapDisplayer.
        optionsRound = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_noimage)
		.showImageForEmptyUri(R.drawable.default_noimage)
		.showImageOnFail(R.drawable.default_noimage)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.considerExifParams(true)
		.build();

        mOnItemClickListener = l;
    }

    @Override
    public int getCount() {
        return arrListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return arrListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id stays tied to a message only while the list
        // order is unchanged.
        return position;
    }


    @SuppressLint("SimpleDateFormat")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A position past the end hands back convertView unchanged, which may be null.
        if( position >= arrListItem.size() )
        	return convertView;

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        ViewHolder holder = null;

        // Reuses the holder stored as the row's tag, so findViewById runs only when a row is first
        // inflated.
        if (v != null  )
        	holder = (ViewHolder)v.getTag();
        else {
            // Inflating with a null parent means the row XML root's layout params are not resolved
            // against the ListView.
            v = vi.inflate(R.layout.list_item_xiaoxineirong, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
            holder.tvSysInfo = (TextView) v.findViewById(R.id.tvSysInfo);
            holder.otherLayout = (LinearLayout) v.findViewById(R.id.otherLayout);
            holder.myLayout = (RelativeLayout) v.findViewById(R.id.myLayout);

            holder.ivOtherPhoto = (ImageView) v.findViewById(R.id.ivOtherPhoto);
            holder.tvOtherContent = (TextView) v.findViewById(R.id.tvOtherContent);

            holder.ivMyPhoto = (ImageView) v.findViewById(R.id.ivMyPhoto);
            holder.tvMyContent = (TextView) v.findViewById(R.id.tvMyContent);

            holder.otherVoiceLayout = (LinearLayout) v.findViewById(R.id.otherVoiceLayout);
            holder.ivOtherVoice = (ImageView)v.findViewById(R.id.ivOtherVoice);
            holder.ivdot = (ImageView)v.findViewById(R.id.ivdot);
            holder.tvOtherVoiceLength = (TextView) v.findViewById(R.id.tvOtherVoiceLength);

            holder.myVoiceLayout = (LinearLayout) v.findViewById(R.id.myVoiceLayout);
            holder.ivMyVoice = (ImageView)v.findViewById(R.id.ivMyVoice);
            holder.tvMyVoiceLength = (TextView) v.findViewById(R.id.tvMyVoiceLength);

            holder.otherPicLayout = (LinearLayout) v.findViewById(R.id.otherPicLayout);
            holder.ivOtherSendPhoto = (ImageView) v.findViewById(R.id.ivOtherSendPhoto);

            holder.myPicLayout = (LinearLayout) v.findViewById(R.id.myPicLayout);
            holder.ivMySendPhoto = (ImageView) v.findViewById(R.id.ivMySendPhoto);

            holder.otherPositionLayout = (LinearLayout)v.findViewById(R.id.otherPositionLayout);
            holder.myPositionLayout = (LinearLayout)v.findViewById(R.id.myPositionLayout);

            holder.otherProgLayout = (LinearLayout) v.findViewById(R.id.otherProgLayout);
            holder.myProgLayout = (LinearLayout) v.findViewById(R.id.myProgLayout);

            v.setTag(holder);
        }

		// A null entry returns the row as it is, without rebinding any of its widgets.
		if( v == null || arrListItem.get(position) == null )
			return v;

		String strUrl;
        MessageItem item = arrListItem.get(position);
		// Only the other side's progress layout is turned back on below, for items still
		// uploading; the local one stays hidden.
		holder.myProgLayout.setVisibility(View.GONE);
		holder.otherProgLayout.setVisibility(View.GONE);

        Date d=null;
		// MyUtil.getDate turns the message time into text in this same pattern; if that text
		// cannot be parsed, d stays null and the header text is cleared.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d = format.parse(MyUtil.getDate((item.getmsgTime())));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Date date1 = new Date();

		// A time of "0" counts as no time. The text is the formatted message time whether or not
		// it falls on today; whether the header is visible is decided at the end of getView.
		if( d != null && !String.valueOf(item.getmsgTime()).equals("0") ) {
			if( d.getYear() == date1.getYear() && d.getMonth() == date1.getMonth() && d.getDate() == date1.getDate())
				holder.tvTitle.setText(MyUtil.getDate((item.getmsgTime())));
			else
				holder.tvTitle.setText(MyUtil.getDate((item.getmsgTime())));

		} else {
			holder.tvTitle.setText("");
		}

        // Every branch below sets the visibility of all sibling widgets, since a recycled row may
        // still show those of a different kind of message.
        if( item.isSendItem() ) { //myItem
        	holder.otherLayout.setVisibility(View.GONE);
        	holder.myLayout.setVisibility(View.VISIBLE);
        	// Avatar paths without "://" are relative and get the server image base prepended;
        	// full URLs are used as they are.
        	if( myglobal.user.getphoto().indexOf("://") < 0 ) {
				strUrl = com.selrivo.controll.MyHttpConnection.server_img + myglobal.user.getphoto();
	        } else
	        	strUrl = myglobal.user.getphoto();
			ImageLoader.getInstance().displayImage(strUrl, holder.ivMyPhoto, optionsPortrait);
        	holder.ivMyPhoto.setOnClickListener(new OnClickListener() { //我的头像
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClickLogo(true);
					}
				}
	        });
        	holder.ivMyPhoto.setVisibility(View.VISIBLE);

        	// Kinds 1 and 5 both show the content run through SmileUtils for emoticon spans; kind
        	// 1 puts it in the bubble, kind 5 puts it in the tvSysInfo line and hides the avatar.
        	if( item.getfileType() == 1 || item.getfileType() == 5 ){
        		holder.myVoiceLayout.setVisibility(View.GONE);
        		holder.myPicLayout.setVisibility(View.GONE);
        		holder.myPositionLayout.setVisibility(View.GONE);
        		holder.tvMyVoiceLength.setVisibility(View.GONE);
        		if( item.getfileType() == 1 ) {
        			holder.tvSysInfo.setVisibility(View.GONE);
        			holder.tvMyContent.setVisibility(View.VISIBLE);

        			holder.tvMyContent.setText(SmileUtils.getSmiledText(mContext, item.getcontent(), holder.tvMyContent.getTextSize()), BufferType.SPANNABLE);
        		} else {
        			holder.ivMyPhoto.setVisibility(View.GONE);
        			holder.tvMyContent.setVisibility(View.GONE);
        			holder.tvSysInfo.setVisibility(View.VISIBLE);
        			holder.tvSysInfo.setText(SmileUtils.getSmiledText(mContext, item.getcontent(), holder.tvSysInfo.getTextSize()), BufferType.SPANNABLE);
        		}
        	} else
        		if( item.getfileType() == 2 )  {
        			holder.myPicLayout.setVisibility(View.VISIBLE);
					holder.myVoiceLayout.setVisibility(View.GONE);
					holder.tvMyContent.setVisibility(View.GONE);
					holder.myPositionLayout.setVisibility(View.GONE);
					holder.tvMyVoiceLength.setVisibility(View.GONE);
					holder.tvSysInfo.setVisibility(View.GONE);
					String path;
					// While uploading, content holds a local path that is shown directly; once
					// uploaded, content goes to getCropPath with 200dp converted to pixels as both
					// width and height.
					if( item.isBeingUpload() ) { //正在上传
						path = item.getcontent();
						ImageLoader.getInstance().displayImage(path, holder.ivMySendPhoto, optionsRound);
					} else {
						path = Integer.toString(MyUtil.convertDipToPixels(mContext, 200));
						ImageLoader.getInstance().displayImage(ChatUtil.getInstance().getCropPath(item.getcontent(), path, path), holder.ivMySendPhoto, optionsRound);
					}

					// The position is stored as a String tag and parsed back in the handler, so a
					// recycled view reports the row it was last bound to.
					holder.ivMySendPhoto.setTag(Integer.toString(position));
					holder.ivMySendPhoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {  //myPic Click
							final int pos = MyUtil.getIntFromString((String)v.getTag());
		                	if (mOnItemClickListener != null) {
		                		mOnItemClickListener.onClickItem(pos);
		    				}
						}
			        });
        		} else
        			if( item.getfileType() == 3 )  {
        				holder.myVoiceLayout.setVisibility(View.VISIBLE);
        				holder.tvMyVoiceLength.setVisibility(View.VISIBLE);
        				holder.tvMyContent.setVisibility(View.GONE);
        				holder.myPicLayout.setVisibility(View.GONE);
        				holder.myPositionLayout.setVisibility(View.GONE);
        				holder.tvSysInfo.setVisibility(View.GONE);
        				// The clip length is followed by a closing quotation mark used as a unit
        				// sign.
        				holder.tvMyVoiceLength.setText(new StringBuilder().append(item.getbigo()).append("\u201c").toString());
        				// Bubble width grows linearly with the length: 0 gives the 70dp minimum
        				// and 60 adds the whole screen width less 230dp. Example: with a 1080 px
        				// screen and 3 px per dp, (1080 - 690) * 30 / 60 + 210 = 405 px for a
        				// length of 30. The length must parse as an integer for Integer.valueOf.
        				int w = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 160 + 70)) * Integer.valueOf(item.getbigo()) / 60 + MyUtil.convertDipToPixels(mContext, 70);
        				LinearLayout.LayoutParams btlo = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        				btlo.width = w;
        				holder.myVoiceLayout.setLayoutParams(btlo);
        				
        				// Playing items show the animated icon and start it on each bind; others
        				// show the still icon. The flag is set by the tap handler and cleared on
        				// completion or error.
        				if( item.isPlaying() ) {
        					holder.ivMyVoice.setImageResource(R.anim.voice_to_icon_anim);

            				AnimationDrawable aniDrawable = (AnimationDrawable) holder.ivMyVoice.getDrawable();
            				aniDrawable.start();
        				} else {
            				holder.ivMyVoice.setImageResource(R.drawable.chatto_voice_playing);
        				}

        				holder.ivMyVoice.setTag(Integer.toString(position));
        				// A tap toggles: a playing item is stopped; otherwise the previous item's
        				// flag is cleared, this row becomes curClickPos, the old player is
        				// released and server_img plus content starts playing. Items still
        				// uploading ignore the tap.
        				holder.ivMyVoice.setOnClickListener(new OnClickListener() {
        					@Override
        					public void onClick(View v) {  //myVoice Click
        						final int pos = MyUtil.getIntFromString((String)v.getTag());
        		                MessageItem item1 = arrListItem.get(pos);
        		                
        		                if( !item1.isBeingUpload() ) { //正在上传
        			                if( item1.isPlaying() ) {
        			                	item1.setPlaying(false);
        			                	stopPlaying();
        			                } else {
        			                	if( curClickPos >= 0 ) {
        			                		MessageItem tmpItem = arrListItem.get(curClickPos);
        			                		tmpItem.setPlaying(false);
        			                	}
        			                	curClickPos = pos;
        			                	item1.setPlaying(true);
        			                	stopPlaying();
        			        			String voiceUrl = com.selrivo.controll.MyHttpConnection.server_img + item1.getcontent();
        				                startPlaying(voiceUrl);
        			                }
        			                // Redraws every row so each icon animation follows the new
        			                // playing flags.
        			                notifyDataSetChanged();
        		                }
        					}
        		        });
        			} else
        				if( item.getfileType() == 4 ) { //位置
        				holder.myPositionLayout.setVisibility(View.VISIBLE);
        				holder.myVoiceLayout.setVisibility(View.GONE);
        				holder.myPicLayout.setVisibility(View.GONE);
        				holder.tvMyContent.setVisibility(View.GONE);
        				holder.tvMyVoiceLength.setVisibility(View.GONE);
        				holder.tvSysInfo.setVisibility(View.GONE);

        				holder.myPositionLayout.setTag(Integer.toString(position));
        				holder.myPositionLayout.setOnClickListener(new OnClickListener() {
    						@Override
        					public void onClick(View v) {  //myPosition Click
        						final int pos = MyUtil.getIntFromString((String)v.getTag());
        		                if (mOnItemClickListener != null) {
        		                	mOnItemClickListener.onClickItem(pos);
        		                }
							}
        		        });
        			}
        } else {
        	holder.otherLayout.setVisibility(View.VISIBLE);
        	holder.myLayout.setVisibility(View.GONE);
        	// Only the other side's progress layout reacts to uploading; the local one was hidden
        	// above.
        	if( item.isBeingUpload() ) //正在上传
        		holder.otherProgLayout.setVisibility(View.VISIBLE);
        	else
        		holder.otherProgLayout.setVisibility(View.GONE);

        	if( item.getphoto().indexOf("://") < 0 ) {
				strUrl = com.selrivo.controll.MyHttpConnection.server_img + item.getphoto();
	        } else
	        	strUrl = item.getphoto();
        	ImageLoader.getInstance().displayImage(strUrl, holder.ivOtherPhoto, optionsPortrait);
        	holder.ivOtherPhoto.setOnClickListener(new OnClickListener() { //对方头像
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClickLogo(false);
					}
				}
	        });
        	holder.ivOtherPhoto.setVisibility(View.VISIBLE);

        	if( item.getfileType() == 1 || item.getfileType() == 5 ) {
        		holder.otherVoiceLayout.setVisibility(View.GONE);
        		holder.otherPicLayout.setVisibility(View.GONE);
        		holder.otherPositionLayout.setVisibility(View.GONE);
        		holder.tvOtherVoiceLength.setVisibility(View.GONE);
        		holder.ivdot.setVisibility(View.GONE);

        		if( item.getfileType() == 1 ) {
        			holder.tvSysInfo.setVisibility(View.GONE);
        			holder.tvOtherContent.setVisibility(View.VISIBLE);

        			holder.tvOtherContent.setText(SmileUtils.getSmiledText(mContext, item.getcontent(), holder.tvOtherContent.getTextSize()), BufferType.SPANNABLE);
        		} else {
        			holder.ivOtherPhoto.setVisibility(View.GONE);
        			holder.tvOtherContent.setVisibility(View.GONE);
        			holder.tvSysInfo.setVisibility(View.VISIBLE);
        			holder.tvSysInfo.setText(SmileUtils.getSmiledText(mContext, item.getcontent(), holder.tvSysInfo.getTextSize()), BufferType.SPANNABLE);
        		}

        	} else
        		if( item.getfileType()== 2 ) {
        			holder.otherPicLayout.setVisibility(View.VISIBLE);
    				holder.otherVoiceLayout.setVisibility(View.GONE);
    				holder.tvOtherContent.setVisibility(View.GONE);
    				holder.otherPositionLayout.setVisibility(View.GONE);
    				holder.tvOtherVoiceLength.setVisibility(View.GONE);
    				holder.ivdot.setVisibility(View.GONE);
    				holder.tvSysInfo.setVisibility(View.GONE);

    				if( item.isBeingUpload() ) { //正在上传
    					strUrl = item.getcontent();
    					ImageLoader.getInstance().displayImage(strUrl, holder.ivOtherSendPhoto, optionsRound);
    				} else {
    					strUrl = Integer.toString(MyUtil.convertDipToPixels(mContext, 200));
    					ImageLoader.getInstance().displayImage(ChatUtil.getInstance().getCropPath(item.getcontent(), strUrl, strUrl), holder.ivOtherSendPhoto, optionsRound);
    				}

    				holder.ivOtherSendPhoto.setTag(Integer.toString(position));
    				holder.ivOtherSendPhoto.setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {  //otherPic Click
    						final int pos = MyUtil.getIntFromString((String)v.getTag());
    	                	if (mOnItemClickListener != null) {
    	                		mOnItemClickListener.onClickItem(pos);
    	    				}
    					}
        			});
        		} else
        			if( item.getfileType() == 3 ) { //Voice
        				holder.otherVoiceLayout.setVisibility(View.VISIBLE);
        				holder.tvOtherVoiceLength.setVisibility(View.VISIBLE);
        				holder.tvOtherContent.setVisibility(View.GONE);
        				holder.otherPicLayout.setVisibility(View.GONE);
        				holder.otherPositionLayout.setVisibility(View.GONE);
        				holder.tvSysInfo.setVisibility(View.GONE);
        				// Same length text as the local bubble, with a leading space.
        				holder.tvOtherVoiceLength.setText(new StringBuilder().append(" ").append(item.getbigo()).append("\u201c").toString());

        				// voicePlay "0" marks an unheard clip and shows the dot; the tap handler
        				// sets it to "1".
        				if( item.getvoicePlay().equals("0") ) //未听
        					holder.ivdot.setVisibility(View.VISIBLE);
        				else
        					holder.ivdot.setVisibility(View.GONE);

        				int w = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 160 + 70)) * Integer.valueOf(item.getbigo()) / 60 + MyUtil.convertDipToPixels(mContext, 70);
        				LinearLayout.LayoutParams btlo = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        				btlo.width = w;
        				holder.otherVoiceLayout.setLayoutParams(btlo);
        			
        				if( item.isPlaying() ) {
        					holder.ivOtherVoice.setImageResource(R.anim.voice_from_icon_anim);
            				AnimationDrawable aniDrawable = (AnimationDrawable) holder.ivOtherVoice.getDrawable();
            				aniDrawable.start();
        				} else {
            				holder.ivOtherVoice.setImageResource(R.drawable.chatfrom_voice_playing);
        				}

        				holder.ivOtherVoice.setTag(Integer.toString(position));
        				// Same toggle as the local voice handler, except that the clip is first
        				// marked as heard.
        				holder.ivOtherVoice.setOnClickListener(new OnClickListener() {
        					@Override
        					public void onClick(View v) {  //otherVoice Click
        						final int pos = MyUtil.getIntFromString((String)v.getTag());
        		                MessageItem item1 = arrListItem.get(pos);
        		                // The heard mark is stored through ChatUtil and set on the item
        		                // before the upload check, so even an uploading item gets it; the
        		                // dot hides on the next redraw.
        		                ChatUtil.getInstance().updateMsgItem(item1.getmsgID());
        		                item1.setvoicePlay("1");
        		                
        		                if( !item1.isBeingUpload() ) { //正在上传
        			                if( item1.isPlaying() ) {
        			                	item1.setPlaying(false);
        			                	stopPlaying();
        			                } else {
        			                	if( curClickPos >= 0 ) {
        			                		MessageItem tmpItem = arrListItem.get(curClickPos);
        			                		tmpItem.setPlaying(false);
        			                	}
        			                	curClickPos = pos;
        			                	item1.setPlaying(true);
        			                	stopPlaying();
        			                	String voiceUrl = com.selrivo.controll.MyHttpConnection.server_img + item1.getcontent();
        				                startPlaying(voiceUrl);
        			                }
        			                notifyDataSetChanged();
        		                }
        					}
        		        });
        			} else
        				if( item.getfileType()== 4 ) {
        					holder.otherPositionLayout.setVisibility(View.VISIBLE);
        					holder.otherVoiceLayout.setVisibility(View.GONE);
        					holder.otherPicLayout.setVisibility(View.GONE);
        					holder.tvOtherContent.setVisibility(View.GONE);
        					holder.tvOtherVoiceLength.setVisibility(View.GONE);
        					holder.ivdot.setVisibility(View.GONE);
        					holder.tvSysInfo.setVisibility(View.GONE);

        					holder.otherPositionLayout.setTag(Integer.toString(position));
        					holder.otherPositionLayout.setOnClickListener(new OnClickListener() {
        						@Override
        						public void onClick(View v) {  //otherPosition Click
            						final int pos = MyUtil.getIntFromString((String)v.getTag());
            		                if (mOnItemClickListener != null) {
            		                	mOnItemClickListener.onClickItem(pos);
            		                }
        						}
        		        	});
        				}
        }

		// Parses this and the previous message's time again; on a parse failure getView returns
		// early, leaving the header as the first block set it.
		Date dt=null, dt2 = null;
		SimpleDateFormat fmt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		try {
			dt = fmt.parse(MyUtil.getDate((item.getmsgTime())));
			if( position > 0 )
				dt2 = fmt.parse(MyUtil.getDate((arrListItem.get(position-1).getmsgTime())));
		} catch (ParseException e1) {
			e1.printStackTrace();
			return v;
		}
		
		
		holder.tvTitle.setVisibility(View.VISIBLE);
		Date current = new Date();

		// hide the time header when the previous message is less than two minutes older
		if( dt != null && !String.valueOf(item.getmsgTime()).equals("0") && !String.valueOf(item.getmsgTime()).equals("") ) {
			// dt2 is set only when position > 0, so the position check must come first. Example:
			// 10:00:00 then 10:01:30 differ by 90000 ms, so the second header hides; at 10:02:00
			// the gap is 120000 and it shows.
			if( position > 0 && dt.getTime() - dt2.getTime() < 120000 )
				holder.tvTitle.setVisibility(View.GONE);
			else {
				holder.tvTitle.setVisibility(View.VISIBLE);
				if( dt.getYear() == current.getYear() && dt.getMonth() == current.getMonth() && dt.getDate() == current.getDate())
					holder.tvTitle.setText(MyUtil.getDate((item.getmsgTime())));
				else
					holder.tvTitle.setText(MyUtil.getDate((item.getmsgTime())));
			}
		} else {
			// A missing, "0" or empty time hides the header entirely.
			holder.tvTitle.setVisibility(View.GONE);
		}

        return v;
    }

	/**
	 * Makes a new player for each clip; the tap handlers call stopPlaying first so the old one is
	 * released.
	 */
	private void startPlaying(String fileName) {
		mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(fileName);
            // prepareAsync() returns at once, so a slow remote source does not hold the list;
            // playback starts when it is ready, and a failure ends in the completion below.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();    // 播放录音
                }
            });
            mPlayer.prepareAsync();

            // On completion the item at curClickPos loses its playing flag, curClickPos goes back
            // to -1 and the list redraws so the still icon returns.
            mPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if( curClickPos >= 0 ) {
                    	MessageItem tmpItem = arrListItem.get(curClickPos);
                		tmpItem.setPlaying(false);
                		curClickPos = -1;
                		notifyDataSetChanged();
                    }
    		    }
            });
        } catch (IOException e) {
          // An IOException from setDataSource gets the same reset as a finished clip, so the item
          // is not left marked as playing.
          if( curClickPos >= 0 ) {
            MessageItem tmpItem = arrListItem.get(curClickPos);
            tmpItem.setPlaying(false);
            curClickPos = -1;
            notifyDataSetChanged();
          }
        }
    }

    /**
     * Nulling the field after release makes repeated calls harmless; item flags and curClickPos
     * are left untouched.
     */
    private void stopPlaying() {
          if( mPlayer != null ) {
              mPlayer.release();  //释放资源
              mPlayer = null;
          }
    }

    /**
     * Caches a row's child views once per inflation; side-specific widgets come in my/other pairs.
     */
    public class ViewHolder {
        TextView tvTitle, tvSysInfo;
        LinearLayout otherLayout, myVoiceLayout, otherVoiceLayout, myProgLayout, otherProgLayout, myPicLayout, otherPicLayout, otherPositionLayout, myPositionLayout;
        RelativeLayout myLayout;
        ImageView ivOtherPhoto, ivMyPhoto, ivMySendPhoto, ivMyVoice, ivOtherVoice, ivdot, ivOtherSendPhoto;
        TextView tvOtherContent, tvMyContent, tvOtherVoiceLength, tvMyVoiceLength;
        MessageItem item;
    }

    /**
     * For the host to call when it closes, so the shared player is released.
     */
    public void doFinish() {
    	stopPlaying();
    }

	/**
	 * Formats the time as H:MM, padding a one-digit minute with a zero and leaving the hour
	 * unpadded. With div 1, a period-of-day label picked by hour band (0-5, 6-11, 12-13, 14-17,
	 * 18-23) goes in front; otherwise there is no label. Example: 9:05 gives hour 9 and minutes
	 * "05", so the 6-11 label followed by "9:05".
	 */
	String getTime( Date the_time, int div )
	{
		int hour;
		String str_time;
		String durning = "";
	
		hour = the_time.getHours();
		str_time = Integer.toString(the_time.getMinutes());
		if( str_time.length() == 1 ) {
			str_time = "0" + str_time;
		}
		if (div == 1) {
			if (hour >= 0 && hour < 6) durning = "早上";
			else if (hour >= 6 && hour < 12) durning = "上午";
			else if (hour >= 12 && hour < 14) durning = "中午";
			else if (hour >= 14 && hour < 18) durning = "下午";
			else if (hour >= 18 && hour < 24) durning = "晚上";
			else
				durning = "";
		}
		str_time = durning + Integer.toString(hour) + ":" + str_time;
		return str_time;
	}


	/**
	 * The month is getMonth()+1 because Date counts months from 0. Style 1 appends getTime with
	 * the period label; any other style gives only the month and day. Example: getMonth 4 and
	 * getDate 3 yield 5 and 3 before their unit markers.
	 */
	String getDateTime( Date the_time , int style)
	{
		String str_time;

		if( style ==1 )
			str_time = Integer.toString(the_time.getMonth()+1) + "月" +
				Integer.toString(the_time.getDate()) + "日 " + getTime(the_time, 1);
		else
			str_time = Integer.toString(the_time.getMonth()+1) + "月" +
				Integer.toString(the_time.getDate()) + "日";
		return str_time;
	}

	/**
	 * Splits a count of seconds into zero-padded hours, minutes and seconds. Example: 3725 gives
	 * 3725/3600=1, 125/60=2 and 3725%60=5, so "01:02:05"; hours above 99 print with more digits.
	 */
	String getTimeString(long t) {
	    return String.format("%02d:%02d:%02d", t / 3600, (t % 3600)/60, t % 60);
	}

}
