/*
 * Supplies gallery pages. Each page is inflated from lyt_gallery_iv, its ScalableImageView is
 * stretched to fill the screen, and the image is loaded asynchronously through the image loader of
 * the hosting UIBaseActivity. The kind string decides how a list entry becomes a URL:
 * PortraitItem, DynamicImageItem2, DynamicTempItem or a plain string. When loading finishes, the
 * listener records the bitmap size, switches to MATRIX scaling and calls initView, which prepares
 * the view for ScalableGallery's zoom and pan. The static parentActivity must be set before
 * construction, and the context must be a UIBaseActivity.
 */
package com.selrivo.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.star.teyue.R;
import com.selrivo.base.UIBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.items.DynamicImageItem2;
import com.selrivo.items.DynamicTempItem;
import com.selrivo.items.PortraitItem;

import java.util.ArrayList;

public class ScalableGalleryItemAdapter extends BaseAdapter {
	
	LayoutInflater vi;
	/**
	 * This is static, so every adapter instance reads the screen size from the same activity.
	 */
	public static Activity parentActivity = null;
	private ArrayList<?> arrListItem = null;
	public int parentWidth, parentHeight;
	String kind = "";
	String path = "";
	class ViewHolder {

		RelativeLayout secMain;
		ScalableImageView scalableIv;
		ProgressBar progressBar;
		ImageView ivSmallView;
	}

	private Context mContext;
	/**
	 * url and smallUrl are fields overwritten by each getView call, not per-page state.
	 */
	String url = "";
	String smallUrl = "";
	public ScalableGalleryItemAdapter(Context c,String _kind, ArrayList<?> arrItem) {
		mContext = c;
		arrListItem = arrItem;
		kind = _kind;
		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getWindowSize(parentActivity);
	}
	
	public ScalableGalleryItemAdapter(Context c, ArrayList<?> arrItem) {
		mContext = c;
		arrListItem = arrItem;
		kind = "normal";
		vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getWindowSize(parentActivity);
	}

	public int getCount() {
		if(kind.equals("portrait")){
			// For "portrait", the last list entry is never shown. An empty list gives a count of
			// 0.
			return Math.max(arrListItem.size() - 1, 0);
		}else{
			return arrListItem.size();
		}
	}

	/**
	 * This always returns null, so callers must work from the position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder viewHolder;
		// A new page is inflated once and its views are cached in a tag, and recycled pages reuse
		// that holder.
		if (v == null) {
			v = vi.inflate(R.layout.lyt_gallery_iv, null);
			viewHolder = new ViewHolder();
			viewHolder.scalableIv = (ScalableImageView) v.findViewById(R.id.ivScallable);
			viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.progLoading);
			viewHolder.ivSmallView = (ImageView) v.findViewById(R.id.ivSmallView);
			v.setTag(viewHolder);
		}else {
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}
		Gallery.LayoutParams params2 = new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		v.setLayoutParams(params2);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Until the bitmap arrives, the image size is set to the screen size and FIT_XY is used,
		// so the placeholder fills the page. onLoadingComplete replaces both.
		viewHolder.scalableIv.parentWidth = parentWidth;
		viewHolder.scalableIv.parentHeight = parentHeight;
		viewHolder.scalableIv.imageWidth = parentWidth;
		viewHolder.scalableIv.imageHeight = parentHeight;
		viewHolder.scalableIv.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.scalableIv.setLayoutParams(params);
		if(position < arrListItem.size()){
			if(kind.equals("portrait")){
				PortraitItem tempItem = (PortraitItem)arrListItem.get(position);
				url = tempItem.getFullURL();
			}else if(kind.equals("huizhangquan")){
				// galleryPosition ends up holding the position of the page built last.
				MyGlobal.galleryPosition = position;
				url = ((DynamicImageItem2)arrListItem.get(position)).getOrgUrl();
				smallUrl = ((DynamicImageItem2)arrListItem.get(position)).getSmallUrl();
			}else if (kind.equals("dynamic")) {
				MyGlobal.galleryPosition = position;
				url = ((DynamicTempItem)arrListItem.get(position)).getImageUrl();
				smallUrl = ((DynamicTempItem)arrListItem.get(position)).getSmallUrl();
			} else {
				MyGlobal.galleryPosition = position;
				url = (String) arrListItem.get(position);
			}
			UIBaseActivity act = ((UIBaseActivity) mContext);
			act.imageLoader.displayImage(url, viewHolder.scalableIv,act.optionsDongtai,new SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The image view's parent is the page layout, which holds the progress bar and
					// the small view that get hidden.
					if (kind.equals("huizhangquan") || kind.equals("dynamic")) {
						((View)view.getParent()).findViewById(R.id.progLoading).setVisibility(View.GONE);
						((View)view.getParent()).findViewById(R.id.ivSmallView).setVisibility(View.GONE);
					}
					ScalableImageView scalableView = (ScalableImageView) view;
					// The real bitmap size replaces the screen-size defaults before initView uses
					// it.
					scalableView.setImageWidth(loadedImage.getWidth());
					scalableView.setImageHeight(loadedImage.getHeight());
					scalableView.setScaleType(ImageView.ScaleType.MATRIX);
					scalableView.initView();
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (kind.equals("huizhangquan") || kind.equals("dynamic")) {
						((View)view.getParent()).findViewById(R.id.progLoading).setVisibility(View.VISIBLE);
					}
				}

				// On failure nothing changes, so the progress bar stays visible and the image
				// stays FIT_XY.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
			});
		}
		return v;
	}

	protected void displayMemoryUsage(String string) {
		int total = (int) (Debug.getNativeHeapAllocatedSize() / 1024);
	}

	/**
	 * This reads the default display's size, and a null act throws NullPointerException.
	 */
	public void getWindowSize(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		parentWidth = display.getWidth();
		parentHeight = display.getHeight();
	}
};
