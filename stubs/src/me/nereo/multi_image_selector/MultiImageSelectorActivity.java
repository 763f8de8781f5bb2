/*
 * Replacement for the multi-image-selector library's picker activity. It lists the image files on
 * the device (the media store, or else the public Pictures and DCIM folders), newest first, lets
 * the user pick one (single mode) or tick up to the maximum (multi mode, keeping the preselected
 * default list), can take a photo with the camera, and returns the absolute paths as select_result.
 */
package me.nereo.multi_image_selector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Unlike the library, which hosts its grid and folder list in MultiImageSelectorFragment, this
 * activity builds one flat three-column grid in code, with no folder list. A scan of the public
 * Pictures and DCIM folders is used only when the media store query returns nothing or fails.
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_RESULT = "select_result";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final String[] IMAGE_TYPES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	private int mMaxCount;
	private int mMode;
	private boolean mShowCamera;
	private final ArrayList<String> mImages = new ArrayList<String>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private int mCellSize;
	private Button mDone;
	private ImageAdapter mAdapter;
	private Uri mCameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null && mMode == MODE_MULTI) {
			mSelected.addAll(defaults);
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		loadImages();

		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFF333333);
		int pad = mCellSize / 16;
		bar.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		if (mMode == MODE_MULTI) {
			mDone = new Button(this);
			mDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult();
				}
			});
			bar.addView(mDone);
			updateDone();
		}
		root.addView(bar);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mShowCamera && position == 0) {
					openCamera();
				} else {
					pick(mImages.get(mShowCamera ? position - 1 : position));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}

	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					mImages.add(path);
				}
			}
		} catch (RuntimeException e) {
			// no media store to read: the folders below are listed instead
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (mImages.isEmpty()) {
			ArrayList<File> files = new ArrayList<File>();
			collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
			collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
				}
			});
			for (File file : files) {
				mImages.add(file.getAbsolutePath());
			}
		}
	}

	private static void collect(File dir, ArrayList<File> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, out);
			} else {
				String name = file.getName().toLowerCase();
				for (String type : IMAGE_TYPES) {
					if (name.endsWith(type)) {
						out.add(file);
						break;
					}
				}
			}
		}
	}

	private void pick(String path) {
		if (mMode == MODE_SINGLE) {
			mSelected.add(path);
			finishWithResult();
			return;
		}
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mMaxCount) {
			Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			mSelected.add(path);
		}
		mAdapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		if (mDone != null) {
			mDone.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
			mDone.setEnabled(mSelected.size() > 0);
		}
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
		setResult(RESULT_OK, data);
		finish();
	}

	private void openCamera() {
		if (mMode == MODE_MULTI && mSelected.size() >= mMaxCount) {
			Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (mCameraUri != null) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
				startActivityForResult(intent, REQUEST_CAMERA);
				return;
			}
		} catch (ActivityNotFoundException e) {
			getContentResolver().delete(mCameraUri, null, null);
		} catch (RuntimeException e) {
			// the media store refused the new picture
		}
		Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
			return;
		}
		String path = null;
		if (resultCode == RESULT_OK) {
			Cursor cursor = getContentResolver().query(mCameraUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		if (path == null) {
			getContentResolver().delete(mCameraUri, null, null);
		} else {
			mSelected.add(path);
			finishWithResult();
		}
		mCameraUri = null;
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShowCamera ? mImages.size() + 1 : mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mShowCamera && position == 0 ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1) {
				if (convertView == null) {
					TextView camera = new TextView(MultiImageSelectorActivity.this);
					camera.setLayoutParams(new AbsListView.LayoutParams(MATCH, mCellSize));
					camera.setGravity(Gravity.CENTER);
					camera.setBackgroundColor(0xFF666666);
					camera.setTextColor(Color.WHITE);
					camera.setText("拍摄照片");
					convertView = camera;
				}
				return convertView;
			}
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(MultiImageSelectorActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(MATCH, mCellSize));
				ImageView image = new ImageView(MultiImageSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(0xFFDDDDDD);
				cell.addView(image, new FrameLayout.LayoutParams(MATCH, MATCH));
				TextView mark = new TextView(MultiImageSelectorActivity.this);
				mark.setText("✓");
				mark.setTextColor(Color.WHITE);
				mark.setGravity(Gravity.CENTER);
				mark.setBackgroundColor(0xFF2E9E44);
				int size = mCellSize / 4;
				cell.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
			}
			String path = mImages.get(mShowCamera ? position - 1 : position);
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) cell.getChildAt(0));
			cell.getChildAt(1).setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
			return cell;
		}
	}
}
