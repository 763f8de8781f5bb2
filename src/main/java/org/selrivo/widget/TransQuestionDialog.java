/*
 * A dialog whose content depends on a type string given to the constructor. "date_picker" shows a
 * year-month-day-hour-half-hour picker, "update" and "update_already" show version-update notices,
 * and "content_copy" offers to copy text to the clipboard. onCreate dims the window, loads
 * dlg_base and wires the buttons, then adjusts text, visibility and listeners for the type;
 * "waiting_box" skips all of this. The OK button calls the caller's listener unless a type
 * replaces it, and the public pickers let that listener read the chosen values.
 */
package org.selrivo.widget;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.teyue.R;
import com.selrivo.controll.MyUtil;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class TransQuestionDialog extends Dialog implements View.OnClickListener {
	
	public static final int WAITING_DEF = 0;
	public static final int WAITING_UPLOAD = 1;
	public static final int WAITING_DEL = 2;
	
	Context mContext = null;
	Button btnOk = null;
	Button btnCancel = null;
	
	String type = "";
	String title = "";
	String content = "";
	private View.OnClickListener mOkListener = null;
	
	/**
	 * This constructor leaves type empty and mContext null, so onCreate builds the plain dlg_base
	 * layout with no type-specific setup.
	 */
	public TransQuestionDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	public TransQuestionDialog(Context context, int theme, String type, View.OnClickListener okListner) {
		super(context, theme);
		mContext = context;
		this.mOkListener = okListner;
		this.type = type;
	}
	
	public TransQuestionDialog(Context context,String dlgType, String content, View.OnClickListener okListner) {
		this(context, R.style.NpTheme_Light, dlgType, okListner);
		this.content = content;
	}
	
	int curYear,curMonth,curDay,curHour,curHalfHour;
	/**
	 * A non-empty curVal must hold at least five values, in the order year, month, day, hour and
	 * half-hour index. With none given, all five stay 0.
	 */
	public TransQuestionDialog(Context context, String dlgType, View.OnClickListener okListner, int... curVal) {
		this(context, R.style.NpTheme_Light, dlgType, okListner);
		
		if(curVal!=null && curVal.length!=0){
			curYear = curVal[0];
			curMonth = curVal[1];
			curDay = curVal[2];
			curHour = curVal[3];
			curHalfHour = curVal[4];
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void show() throws WindowManager.BadTokenException {
		super.show();
	}
	
	/**
	 * Shows the dialog, then sets the waiting text only if the current layout contains
	 * tvWaitingContent. Unknown codes fall back to the default text.
	 */
	public void show(int waitingType) throws WindowManager.BadTokenException, IllegalStateException {
		super.show();
		
		TextView tvWaitingContent = (TextView) findViewById(R.id.tvWaitingContent);	
		if(tvWaitingContent == null) return;
		if(waitingType == WAITING_DEF)
			tvWaitingContent.setText("请稍等...");
		else if(waitingType == WAITING_DEL)
			tvWaitingContent.setText("删除中...");
		else if(waitingType == WAITING_UPLOAD)
			tvWaitingContent.setText("正在上传, 请稍等...");
		else
			tvWaitingContent.setText("请稍等...");
	}
	
	public String getType() {
		// Never returns null, so callers can call equals on the result directly.
		return (type == null) ? "" : type;
	}
	
	
	ImageView ivDlgAlert;
	ImageView ivDlgSepLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// "waiting_box" returns before setContentView, so none of the view fields below are
		// assigned for that type.
		if(type.equals("waiting_box")) return;
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams(); 
		// FLAG_DIM_BEHIND with dimAmount 0.5 darkens whatever is behind the dialog to half
		// brightness.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; 
		lpWindow.dimAmount = 0.5f; 
		getWindow().setAttributes(lpWindow); 
		
		setContentView(R.layout.dlg_base);
					
		
		tvDlgTitle = (TextView)findViewById(R.id.tv_title);
		tvDlgContent = (TextView)findViewById(R.id.tv_content);
		
		ivDlgAlert = (ImageView) findViewById(R.id.ivDlgAlert);
		ivDlgSepLine = (ImageView) findViewById(R.id.ivDlgSepLine);

		btnCancel = (Button)findViewById(R.id.btn_cancel_alert);
		btnCancel.setOnClickListener(this);
		btnOk = (Button)findViewById(R.id.btn_ok_alert);
		// The caller's listener is the default OK action. The "update_already" and "content_copy"
		// branches replace it below.
		btnOk.setOnClickListener(mOkListener);
		
		secNp = (LinearLayout) findViewById(R.id.secDatePicker);
		secNp.setVisibility(View.GONE);
		
		ivDlgAlert.setVisibility(View.GONE);											
		
		if(type.equals("date_picker")) {
			
			secNp.setVisibility(View.VISIBLE);
			tvDlgContent.setVisibility(View.GONE);
			
			yearPicker = (NumberPicker) findViewById(R.id.yearPicker);
	        // Changing the year or month recomputes the day limit through getMaxDayInMonth. dayPicker is
	        // assigned below, before either listener can fire.
	        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
	            @Override
	            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	            	// The year listener pairs the new year with the month currently shown, and the
	            	// month listener does the reverse, so the day limit follows whichever picker
	            	// changed.
	            	int maxDay = MyUtil.getMaxDayInMonth(newVal,  monthPicker.getValue());
					dayPicker.setMaxValue(maxDay);
	            }
	        });
			
			
			monthPicker = (NumberPicker) findViewById(R.id.monthPicker);	        
	        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
	            @Override
	            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					int maxDay = MyUtil.getMaxDayInMonth(yearPicker.getValue(),  newVal);
					dayPicker.setMaxValue(maxDay);
	            }
	        });
			dayPicker = (NumberPicker) findViewById(R.id.dayPicker);
			
			hourPicker = (NumberPicker) findViewById(R.id.hourPicker);
			hourPicker.setFormatter(new NumberPicker.Formatter() {
	            @Override
	            public String format(int value) {
	                // Pads hours to two digits, e.g. 7 shows as 07.
	                return String.format("%02d", value);
	            }
	        });
			minutePicker = (NumberPicker) findViewById(R.id.minutePicker);
			minutePicker.setFormatter(new NumberPicker.Formatter() {
	            @Override
	            public String format(int value) {
	            	// 0 -> "00", 1 -> "30"
	            	return String.format("%02d", value*30);
	            }
	        });
			
			int year = Calendar.getInstance().get(Calendar.YEAR);
			// The range runs from 50 years before to 100 years after the current year: year Y
			// gives Y-50 to Y+100.
			yearPicker.setMinValue(year - 50);
			yearPicker.setMaxValue(year + 100);
			yearPicker.setValue(curYear);
			
			monthPicker.setMinValue(1);
			monthPicker.setMaxValue(12);
			monthPicker.setValue(curMonth);
			
			dayPicker.setMinValue(1);
			// The day limit is set from the initial year and month before the day value, so
			// curDay is checked against the right month length.
			dayPicker.setMaxValue(MyUtil.getMaxDayInMonth(curYear, curMonth));	
			dayPicker.setValue(curDay);
			
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(23);
			hourPicker.setValue(curHour);
			minutePicker.setMinValue(0);
			// This picker only holds 0 or 1, so curHalfHour must be a half-hour index, not a
			// minute count.
			minutePicker.setMaxValue(1);
			minutePicker.setValue(curHalfHour);
			
			tvDlgTitle.setText("选择生日");
			btnOk.setText("保存");
			btnCancel.setText("取消");
			btnCancel.setVisibility(View.VISIBLE);
			btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
		}
		else if(type.equals("update_already")){
			tvDlgTitle.setText("版本更新");
			tvDlgContent.setText(content);
			
			btnCancel.setVisibility(View.GONE);
			btnOk.setText("关闭");
			// Here OK is routed to this dialog's onClick, whose btn_ok_alert case only dismisses.
			btnOk.setOnClickListener(this);
		} else if(type.equals("update")){
			tvDlgTitle.setText("版本更新");
			tvDlgContent.setText(String.format("检测到新版本 %s ,建议升级.",content));
			
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText("以后更新");
			btnOk.setText("立即升级");
			btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
			btnOk.setOnClickListener(mOkListener);
		} else if(type.equals("content_copy")){
			tvDlgTitle.setText("复制");
			tvDlgContent.setText(content);
			
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText("取消");
			btnOk.setText("复制");
			btnOk.setBackgroundResource(R.drawable.round_alert_bottom_right);
			// Copies the dialog's content string, not the text view, to the clipboard and then
			// closes the dialog.
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
					dismiss();
				}
			});
		} 
	}
	
	public NumberPicker yearPicker,monthPicker,dayPicker;
	public NumberPicker hourPicker,minutePicker;
	
	/**
	 * Places the window at the given gravity with full width and wrapped height, and lets a touch
	 * outside the dialog cancel it.
	 */
	private void setDlgCanceledOut(int gradity){		
		getWindow().setGravity(gradity);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);
		
		this.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Uses the same window sizing as setDlgCanceledOut, but enables cancelling, e.g. by the back
	 * key, instead of by outside touches.
	 */
	private void setDlgCancelable(int gradity){		
		getWindow().setGravity(gradity);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);
		
		this.setCancelable(true);
	}

	LinearLayout secNp;
	TextView tvDlgTitle;
	TextView tvDlgContent;
	
	@Override
	protected void onStop() {
		super.onStop();	
	}

		
	@Override
	public void onClick(View v) {
		
		// Both button ids end by dismissing the dialog; any other id is ignored.
		switch(v.getId()) {
		case R.id.btn_cancel_alert:	
			dismiss();
		case R.id.btn_ok_alert:
			dismiss();			
			break;
		}
	}
	
}
