/*
 * Gives every screen the application object cast to MyGlobal, a context field, the shared image
 * loader with one set of display options, a thread flag and a short toast helper. Subclasses call
 * super.onCreate first, and only then are these members filled.
 */
package com.selrivo.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.controll.MyGlobal;
import com.star.teyue.R;

/**
 * Base of the app's screens. It sets the shared members only; each screen sets its own window and
 * content view after super.onCreate.
 */
public class UIBaseActivity extends Activity implements View.OnClickListener {

	public Context mContext = null;
	public MyGlobal myglobal = null;
	public ProgressDialog prog = null;
	/**
	 * Read and written only through getThread_flag and setThread_flag. Nothing in this class acts
	 * on it.
	 */
	private boolean thread_flag = false;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions optionsPortrait = null;
	public DisplayImageOptions optionsBanner = null;
	public DisplayImageOptions optionsIcon = null;
	public DisplayImageOptions optionsUserPhoto = null;
	public DisplayImageOptions optiongallery = null;
	public DisplayImageOptions optionsDongtai = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The cast holds only while the manifest names MyGlobal as the application class;
		// otherwise it throws ClassCastException.
		myglobal = (MyGlobal) getApplicationContext();

		// One options object shows the logo while loading, for an empty URI and on failure, and
		// caches in memory and on disc. All six fields below point at it, so a subclass reassigns
		// a field to give one kind of image different handling.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_logo2)
				.showImageForEmptyUri(R.drawable.icon_logo2)
				.showImageOnFail(R.drawable.icon_logo2)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		optionsPortrait = options;
		optionsBanner = options;
		optionsIcon = options;
		optionsUserPhoto = options;
		optiongallery = options;
		optionsDongtai = options;
	}

	public boolean getThread_flag() {
		return thread_flag;
	}

	public void setThread_flag(boolean flag) {
		thread_flag = flag;
	}

	/**
	 * Uses mContext, which is null until onCreate has run.
	 */
	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Left empty so subclasses can register the activity as a click listener and override this to
	 * handle only their own views.
	 */
	@Override
	public void onClick(View v) {
	}
}
