package com.star.teyue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.teyue.fragments.wodefuyueFragment;
import com.star.teyue.fragments.wofabudeFragment;
import com.selrivo.base.MyBaseFragmentActivity;

import org.selrivo.pager.PagerSlidingTabStrip;

/**
 * "我的约会": page 0 hosts wofabudeFragment (dates I created), page 1 wodefuyueFragment (dates I
 * joined).
 */
public class wodeyuehuiActivity extends MyBaseFragmentActivity implements View.OnClickListener {

	private ViewPager pager;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	String[] tabTitle={"我发布的","我赴约的"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodeyuehui);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的约会");
		RelativeLayout viewOption = (RelativeLayout) findViewById(R.id.r_Back);
		viewOption.setOnClickListener(this);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);
	}

	@Override
	public void onClick(View view){
		switch(view.getId()){
		case R.id.r_Back:
			finish();
			break;
		default:
			break;
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitle[position];
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;
			if(position==0)
				frag=wofabudeFragment.newInstance(position);
			else if(position==1)
				frag=wodefuyueFragment.newInstance(position);
			return frag;
		}
	}
}
