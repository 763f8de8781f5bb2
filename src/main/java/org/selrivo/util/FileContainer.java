/*
 * Holds the image selection in static fields, so the picker and its preview, which are separate
 * activities, see one state. setMaxSelCount starts a round and clears the choice. setFiles
 * installs the listed files and restores their checks. changeSelectedFile keeps each file's flag
 * and the chosen list in step by id. MyFile is parcelable so that lists of it can travel in
 * intents.
 */
package org.selrivo.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Selection shared by the local image picker (FileSelectorActivity) and its preview
 * (ImageViewActivity, call_type 16).
 */
public class FileContainer {
	/** Images the caller already holds; they count against the maximum. */
	public static int m_cSelImages = 0;

	private static int maxSelCount = 0;
	/** The files the picker lists. */
	private static ArrayList<MyFile> arrFiles = new ArrayList<MyFile>();
	/** The chosen files, in the order they were chosen. */
	private static ArrayList<MyFile> arrSelected = new ArrayList<MyFile>();

	/** Starts a new selection of at most count images. */
	public static void setMaxSelCount(int count) {
		maxSelCount = count;
		arrSelected.clear();
	}

	public static int getRemainCount() {
		// Room left for new picks: with a maximum of 9 and 3 images already held, it is 6. It is
		// zero or negative once the held images reach the maximum.
		return maxSelCount - m_cSelImages;
	}

	public static int getSelectedCount() {
		return arrSelected.size();
	}

	public static ArrayList<String> getSelectedFilePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (MyFile file : arrSelected)
			paths.add(file.getPath());
		return paths;
	}

	/** Sets the listed files; those already chosen are marked selected. */
	public static void setFiles(ArrayList<MyFile> files) {
		// The list is kept by reference, not copied, so the caller's MyFile objects are the ones
		// whose flags change.
		arrFiles = files;
		for (MyFile file : arrFiles)
			file.setSelected(findFile(arrSelected, file.getId()) != null);
	}

	public static void changeSelectedFile(int id, boolean selected) {
		// Ids that are not among the listed files are ignored. The chosen list stores the listed
		// object itself, so the flag and the list stay in agreement.
		MyFile file = findFile(arrFiles, id);
		if (file == null)
			return;
		file.setSelected(selected);
		MyFile chosen = findFile(arrSelected, id);
		// Choosing an id that is already chosen, or dropping one that is not, changes only the
		// flag, so no duplicates enter the list.
		if (selected && chosen == null)
			arrSelected.add(file);
		else if (!selected && chosen != null)
			arrSelected.remove(chosen);
	}

	private static MyFile findFile(ArrayList<MyFile> files, int id) {
		for (MyFile file : files)
			if (file.getId() == id)
				return file;
		return null;
	}

	public static class MyFile implements Parcelable {
		private int id;
		private String path;
		private boolean selected;

		public MyFile(int id, String path) {
			this.id = id;
			this.path = path;
		}

		public int getId() {
			return id;
		}

		public String getPath() {
			return path;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order (id, path, flag) must match the read order in createFromParcel.
			dest.writeInt(id);
			dest.writeString(path);
			dest.writeInt(selected ? 1 : 0);
		}

		public static final Parcelable.Creator<MyFile> CREATOR = new Parcelable.Creator<MyFile>() {
			@Override
			public MyFile createFromParcel(Parcel in) {
				MyFile file = new MyFile(in.readInt(), in.readString());
				file.setSelected(in.readInt() == 1);
				return file;
			}

			@Override
			public MyFile[] newArray(int size) {
				return new MyFile[size];
			}
		};
	}
}
