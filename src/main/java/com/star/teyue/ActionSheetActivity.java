/*
 * Shows a bottom action sheet built from the ActionItem list passed in the launching intent under
 * "actionList", and returns the chosen item's Id to the caller. onCreate inflates one button per
 * item, and the first window focus starts the entry animation on pushLayout. Any choice or cancel
 * goes through hidePane, which animates the pane and posts a type code to handler once that
 * animation ends. Type 201 sets RESULT_OK with the Id in "selected". Type 200, from the cancel
 * button, finishes without setting a result.
 */
package com.star.teyue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.ExpandAnimation;
import com.selrivo.controll.MyUtil;
import com.selrivo.items.ActionItem;

import java.util.ArrayList;

public class ActionSheetActivity extends MyBaseActivity implements View.OnClickListener {
	
	ArrayList<ActionItem> actionList;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.actionsheet_layout);
		// The extra is required: without it the loop below throws on size().
		actionList = getIntent().getParcelableArrayListExtra("actionList");
		
		Button btn = (Button)findViewById(R.id.btnCancel);
		btn.setOnClickListener(this);
		
		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
			
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		contentLayout.removeAllViews();		
		for(int i=0; i<actionList.size(); i++)
		{
			LinearLayout v;		
			// Colours 0 and 1 both get the gray layout; any other value gets the black one.
			if(actionList.get(i).color == 0)
			{
				v = (LinearLayout) vi.inflate(R.layout.actionsheet_gray_button, null);
			}
			else if(actionList.get(i).color == 1)
			{
				v = (LinearLayout) vi.inflate(R.layout.actionsheet_gray_button, null);
			}
			else
				v = (LinearLayout) vi.inflate(R.layout.actionsheet_black_button, null);
			
			Button btnSelect= (Button) v.findViewById(R.id.btnSelect);
			btnSelect.setText(actionList.get(i).title);
			// The Id is kept as a string tag on the button and parsed back in its click handler,
			// so each button carries its own item without capturing the loop index.
			btnSelect.setTag(Integer.toString(actionList.get(i).Id));
			
			btnSelect.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					selected = MyUtil.getIntFromString((String) v.getTag());
					hidePane(201);
				}
			});
				
			contentLayout.addView(v);			
		}
		pushLayout = (LinearLayout)findViewById(R.id.pushLayout);
		
	}
	
	LinearLayout pushLayout = null;
	/**
	 * Set on the first window focus change so the entry animation is not restarted by later focus
	 * changes.
	 */
	boolean bFlag = false;
	
	int selected = 0;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!bFlag)
		{
			bFlag = true;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)pushLayout.getLayoutParams();			
			// Offsets the pane down by its own measured height before the animation starts, e.g.
			// -300 for a 300 px pane. The height is only known after layout, which is why this
			// runs on focus rather than in onCreate.
			lp.bottomMargin = (pushLayout.getHeight()*-1);			
			pushLayout.setVisibility(View.GONE);			
			ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);	
			pushLayout.startAnimation(expandAni);
		}
    }
	
	@Override
	protected void onApplyThemeResource (Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme , resid, first);
		theme.applyStyle (android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch(id) {
		case R.id.btnCancel:
			myglobal.panel_f = false; 
			hidePane(200);
			break;			
		}
	}
	
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			
			int type = msg.getData().getInt("type");		
			
			switch(type)
			{
			case 200: // cancel
				finish();
				
				break;
			case 201:
				Intent it = getIntent();
				// The launching intent is reused as the result, so the caller gets its own extras
				// back plus "selected".
				it.putExtra("selected", selected);
				setResult(RESULT_OK, it);				
				finish();
				break;
			}
		}
	};	
	
	private void gotoHandler(int type)
	{
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("content", "");
		msg.setData(b);
		// Posting instead of finishing directly lets finish run on a later main-loop turn, after
		// the animation callback has returned.
		handler.sendMessage(msg);
	}	
	
	protected void hidePane(final int type)
	{			
		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);	
		expandAni.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) 
			{
				gotoHandler(type);
			}
		});

		pushLayout.startAnimation(expandAni);
	}
}
