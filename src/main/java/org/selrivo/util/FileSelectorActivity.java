/*
 * Lists the device's images in a grid of square cells, lets the user tick them within the limit
 * kept by FileContainer, and returns the ticked paths. onCreate loads the files and hands that
 * same list to FileContainer. A tick made through FileContainer.changeSelectedFile therefore
 * changes the objects the adapter draws. A tap on a cell opens the preview on the whole list, and
 * the preview's result decides whether the grid refreshes or the picker closes. The done button is
 * enabled only while something is ticked.
 */
package org.selrivo.util;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.base.MyBaseActivity;
import com.star.teyue.ImageViewActivity;
import com.star.teyue.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks local images, at most FileContainer.getRemainCount() of them, and returns their paths as
 * "sel_images". Tapping a picture previews the list in ImageViewActivity (call_type 16).
 */
public class FileSelectorActivity extends MyBaseActivity {
	private static final int REQUEST_PREVIEW = 1;

	ArrayList<FileContainer.MyFile> arrFiles = new ArrayList<FileContainer.MyFile>();
	FileAdapter adapter;
	TextView tvDone;
	DisplayImageOptions options;
	int itemWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fileselectoractivity);

		// The activity itself is the click listener; onClick below handles back and done.
		findViewById(R.id.fsBack).setOnClickListener(this);
		tvDone = (TextView) findViewById(R.id.fsDone);
		tvDone.setOnClickListener(this);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_noimage)
		.showImageOnFail(R.drawable.default_noimage)
		.cacheInMemory(true)
		.considerExifParams(true)
		.build();
		// Square cells a third of the screen wide, e.g. 360 px on a 1080 px screen.
		itemWidth = getResources().getDisplayMetrics().widthPixels / 3;

		loadFiles();
		// Comes after loadFiles, so the check marks of files already chosen in this round are
		// restored.
		FileContainer.setFiles(arrFiles);

		GridView grid = (GridView) findViewById(R.id.fsGrid);
		adapter = new FileAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(mContext, ImageViewActivity.class);
				it.putExtra("call_type", ImageViewActivity.IMAGE_FILE_SELECTOR_DIR);
				it.putExtra("index", position);
				// The whole list goes along, parcelled, with index pointing at the tapped picture.
				it.putParcelableArrayListExtra("curLocalFiles", arrFiles);
				startActivityForResult(it, REQUEST_PREVIEW);
			}
		});
		showCount();
	}

	/** Images of the media store, newest first; without it, those in the public picture folders. */
	private void loadFiles() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext())
				arrFiles.add(new FileContainer.MyFile(cursor.getInt(0), cursor.getString(1)));
			cursor.close();
		}
		// The folders are scanned only when the media store gave nothing, so the two id schemes
		// never mix in one list.
		if (arrFiles.size() == 0) {
			scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
			scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		}
	}

	private void scanDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory())
				scanDir(file);
			else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
				arrFiles.add(new FileContainer.MyFile(arrFiles.size() + 1, file.getAbsolutePath()));
		}
	}

	void showCount() {
		int count = FileContainer.getSelectedCount();
		tvDone.setEnabled(count > 0);
		if (count == 0)
			tvDone.setText("完成");
		else
			tvDone.setText("完成(" + count + "/" + FileContainer.getRemainCount() + ")");
	}

	void toggle(int position) {
		FileContainer.MyFile file = arrFiles.get(position);
		boolean selected = !file.isSelected();
		// Only adding is limited. With 6 remaining and 6 ticked, a seventh is refused with a toast
		// showing the limit; unticking always works.
		if (selected && FileContainer.getSelectedCount() >= FileContainer.getRemainCount()) {
			Toast.makeText(this, String.format("你最多只能选择%d张图片",
					FileContainer.getRemainCount()), Toast.LENGTH_SHORT).show();
			return;
		}
		FileContainer.changeSelectedFile(file.getId(), selected);
		// Redraws the cells so the check mark follows the new flag.
		adapter.notifyDataSetChanged();
		showCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PREVIEW)
			return;
		// The preview answers OK when left with back. Its own done button hands the selection on
		// to SendDynamicActivity, and then this picker is done too.
		if (resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
			showCount();
		} else
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fsBack:
			finish();
			break;
		case R.id.fsDone:
			Intent it = new Intent();
			// Paths come in the order the images were ticked.
			it.putStringArrayListExtra("sel_images", FileContainer.getSelectedFilePaths());
			setResult(RESULT_OK, it);
			finish();
			break;
		}
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return arrFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids; in the code shown, the list only grows inside onCreate.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.fileselectoractivity_item, null);
				// AbsListView layout params are used because the grid is the parent. A fresh view
				// gets the square cell size once and keeps it when reused.
				view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
			}
			FileContainer.MyFile file = arrFiles.get(position);
			ImageLoader.getInstance().displayImage("file://" + file.getPath(),
					(ImageView) view.findViewById(R.id.fsThumb), options);
			View check = view.findViewById(R.id.fsCheck);
			check.setSelected(file.isSelected());
			// Set on every bind, because a recycled view may now show another position. Only the
			// check mark toggles; the rest of the cell opens the preview.
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(position);
				}
			});
			return view;
		}
	}
}
