package com.star.teyue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selrivo.base.MyBaseActivity;

/**
 * "软件介绍": a few pages of text about the app. Opened by splashActivity on the first run (extra
 * EXTRA_FIRST_RUN, then it ends on loginActivity) and from MainActivity's drawer (then it just
 * closes).
 */
public class ruanjianjieshaoActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener {

	public static final String EXTRA_FIRST_RUN = "first_run";

	String[][] pages = {
		{"发起约会", "选择去TA那里还是请TA来，选择对方的性别和约会目的：吃饭、看电影、唱歌、喝一杯、购物、运动、旅行或去夜店，写上备注就能发布。发布后在雷达上等待附近的人赴约。"},
		{"赴约", "设置您的赴约费用和收款方式，在“约会信息”里查看附近的人发布的约会，看中了就点“应约”。"},
		{"选择与支付", "发起人在雷达上查看赴约的人和他们的费用，选中一位后用账户余额或支付宝支付。账户余额可以充值，也可以提现到支付宝或银行卡。"},
		{"聊天", "约会双方可以发送文字、表情、图片、语音和位置，在聊天中确认约会；约会结束后可以互相评价。"},
		{"朋友圈", "在朋友圈发布文字和图片，给好友的动态点赞和评论。"}
	};

	boolean firstRun;
	ViewPager pager;
	Button btnNext;
	TextView tvPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ruanjianjieshao);
		firstRun = getIntent().getBooleanExtra(EXTRA_FIRST_RUN, false);

		((TextView) findViewById(R.id.tvTitle)).setText("软件介绍");
		findViewById(R.id.r_Back).setOnClickListener(this);
		tvPage = (TextView) findViewById(R.id.tvIntroPage);
		btnNext = (Button) findViewById(R.id.btnIntroNext);
		btnNext.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.introPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.activity_ruanjianjieshao_page, container, false);
				((TextView) v.findViewById(R.id.tvIntroTitle)).setText(pages[position][0]);
				((TextView) v.findViewById(R.id.tvIntroText)).setText(pages[position][1]);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(this);
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnIntroNext:
			if (pager.getCurrentItem() < pages.length - 1)
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			else
				leave();
			break;
		case R.id.r_Back:
			leave();
			break;
		}
	}

	private void leave() {
		if (firstRun)
			startActivity(new Intent(mContext, loginActivity.class));
		finish();
	}

	public void onPageSelected(int position) {
		tvPage.setText((position + 1) + " / " + pages.length);
		if (position < pages.length - 1)
			btnNext.setText("下一页");
		else
			btnNext.setText(firstRun ? "开始使用" : "返 回");
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
