/*
 * Full-screen image viewer. The "call_type" extra picks one of several modes, and each mode fills
 * one list: plain URLs, local files or post items. That list then goes to a ScalableGallery
 * through a ScalableGalleryItemAdapter1. Moving through the gallery updates the shared index
 * current and the "n / total" title. Depending on the mode, the screen can also pick local files
 * for a new post, like or open comments on a post, or save the shown image to storage. Network
 * calls are guarded by the base thread flag, so only one request runs at a time, and their results
 * come back through handler.
 */
package com.star.teyue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.star.teyue.friend.ActionPersonListActivity;
import com.star.teyue.friend.DynamicTextActivity;
import com.star.teyue.friend.SendDynamicActivity;
import com.selrivo.base.MyBaseActivity;
import com.selrivo.controll.MyGlobal;
import com.selrivo.controll.MyHttpConnection;
import com.selrivo.controll.MyUtil;
import com.selrivo.gallery.GalleryNavigator;
import com.selrivo.gallery.ScalableGallery;
import com.selrivo.gallery.ScalableGalleryItemAdapter1;
import com.selrivo.items.ActionDongtaiItem;
import com.selrivo.items.ActionLogItem;
import com.selrivo.items.DynamicImageItem2;
import com.selrivo.items.DynamicTempItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.selrivo.util.FileContainer;
import org.selrivo.util.SmileUtils;

public class ImageViewActivity extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Values of the "call_type" extra. Each one decides which list onCreate fills, which adapter
	 * mode updateBanner picks, and which buttons and clicks are active.
	 */
	public static final int IMAGE_NORMAL = 0;
	public static final int IMAGE_MEMBER = 1;
	public static final int IMAGE_COMMON = 2;
	public static final int IMAGE_Multi = 6;
	public static final int IMAGE_FILE_SELECTOR_CAMERA = 15;
	public static final int IMAGE_FILE_SELECTOR_DIR = 16;
	public static final int IMAGE_FILE_PREVIEW_DYNAMIC = 17;
	public static final int IMAGE_FILE_REVIEW_DYNAMIC = 18;
	public static final int IMAGE_FILE_REVIEW_HUIZHANGQUAN = 19;

	/**
	 * Assigned only in IMAGE_FILE_REVIEW_HUIZHANGQUAN mode, where it is sized to totalCount.
	 */
	GalleryNavigator navi;
	LinearLayout topLayout;
	TextView btnOption6;

	ScalableGallery gallery = null;
        
    private ScalableGalleryItemAdapter1 mAdapter;

	public int call_type;
	/**
	 * Denominator of the title counter, set by each mode to the size of the list it filled.
	 */
	int totalCount = 0;
	/**
	 * Zero-based index of the shown image. It starts from the "index" extra, changes on gallery
	 * selection, and can be moved by a 1001 result.
	 */
	int current;
	TextView tvTitle = null;

	/**
	 * URL list used by IMAGE_NORMAL, IMAGE_COMMON, IMAGE_Multi, IMAGE_FILE_SELECTOR_CAMERA,
	 * IMAGE_FILE_PREVIEW_DYNAMIC and IMAGE_FILE_SELECTOR_DIR.
	 */
	ArrayList<String> arrayImage = new ArrayList<String>();
	/**
	 * In directory-selector mode this runs parallel to arrayImage, so index i in both lists is the
	 * same file.
	 */
	ArrayList<FileContainer.MyFile> arrMyFiles = new ArrayList<FileContainer.MyFile>();
	/**
	 * Filled by IMAGE_MEMBER and IMAGE_FILE_REVIEW_HUIZHANGQUAN; shown with the "huizhangquan"
	 * adapter mode.
	 */
	ArrayList<DynamicImageItem2> arrDynamicTempItems2 = new ArrayList<DynamicImageItem2>();
	/**
	 * Filled only by IMAGE_FILE_REVIEW_DYNAMIC; the like, comment and save actions work on the
	 * entry at current.
	 */
	ArrayList<DynamicTempItem> arrDynamicTempItems = new ArrayList<DynamicTempItem>();

	/**
	 * Fills the list for the chosen mode first; only after that are the adapter built and current
	 * selected. The title starts as current + 1, so index 2 of 5 images shows "3 / 5".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view);

		RelativeLayout btn = (RelativeLayout) findViewById(R.id.btnBack);
		btn.setOnClickListener(this);

		Intent it = getIntent();
		current = it.getIntExtra("index", 0);
		call_type = it.getIntExtra("call_type", IMAGE_NORMAL);

		topLayout = (LinearLayout) findViewById(R.id.topLayout);
		btnOption6 = (TextView) findViewById(R.id.btnOption6);
		btnOption6.setOnClickListener(this);

		switch (call_type) {
		case IMAGE_NORMAL:
			// Single remote image, passed through MyUtil.getOSSImgUrl with both size arguments 0.
			arrayImage.add(MyUtil
					.getOSSImgUrl(it.getStringExtra("image_url"), 0, 0));
			totalCount = 1;

			btn.setVisibility(View.VISIBLE);
			break;
		case IMAGE_MEMBER:
			// The avatar URL is wrapped in a DynamicImageItem2 so that this mode can share the
			// "huizhangquan" adapter mode with IMAGE_FILE_REVIEW_HUIZHANGQUAN.
			topLayout.setVisibility(View.GONE);

			DynamicImageItem2 tmp = new DynamicImageItem2();
			tmp.setOrgUrl(MyUtil.getOSSImgUrl(
					it.getStringExtra("touxiang"), 0, 0));

			arrDynamicTempItems2.clear();
			arrDynamicTempItems2.add(tmp);
			totalCount = 1;
			break;
		case IMAGE_COMMON:
			// addAll on a null list throws NullPointerException, so callers must supply the
			// "images" extra. The list-based modes below have the same precondition.
			arrayImage.addAll(getIntent().getStringArrayListExtra("images"));
			totalCount = arrayImage.size();

			btn.setVisibility(View.VISIBLE);
			break;
		case IMAGE_Multi:
			arrayImage.addAll(getIntent()
					.getStringArrayListExtra("multiImages"));
			totalCount = arrayImage.size();

			btn.setVisibility(View.VISIBLE);
			// btnOption6 here saves the current image through saveMultiImage.
			btnOption6.setVisibility(View.VISIBLE);
			break;
		case IMAGE_FILE_SELECTOR_CAMERA:
			arrayImage.add(MyUtil
					.getOSSImgUrl(it.getStringExtra("image_url"), 0, 0));
			totalCount = 1;
			btn.setVisibility(View.VISIBLE);

			// The done button sends FileContainer's selected paths plus this image to
			// SendDynamicActivity (see onClick).
			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOption).setEnabled(true);
			findViewById(R.id.btnOption).setOnClickListener(this);
			((TextView) findViewById(R.id.btnOption)).setText("完成");
			break;
		case IMAGE_FILE_PREVIEW_DYNAMIC:
			arrayImage.addAll(getIntent().getStringArrayListExtra(
					"dynamicImages"));
			totalCount = arrayImage.size();

			btn.setVisibility(View.VISIBLE);
			break;
		case IMAGE_FILE_REVIEW_DYNAMIC:
			// photo and viewName are kept so they can be stamped onto the post item handed to
			// DynamicTextActivity when comments are opened.
			photo = getIntent().getStringExtra("photo");
			viewName = getIntent().getStringExtra("viewName");
			arrDynamicTempItems.addAll(getIntent().getParcelableArrayListExtra(
					"dynamicImages"));
			totalCount = arrDynamicTempItems.size();

			btn.setVisibility(View.VISIBLE);
			btnOption6.setVisibility(View.VISIBLE);
			findViewById(R.id.secContent).setVisibility(View.VISIBLE);
			findViewById(R.id.secComment).setOnClickListener(this);
			findViewById(R.id.secLike).setOnClickListener(this);
			// The like icon starts from the entry at current, so "index" must be inside the list.
			findViewById(R.id.ivLike).setSelected(
					arrDynamicTempItems.get(current).isLike());

			break;
		case IMAGE_FILE_REVIEW_HUIZHANGQUAN:
			// Shows the GalleryNavigator instead of the secNavi counter area.
			topLayout.setVisibility(View.VISIBLE);
			btnOption6.setVisibility(View.VISIBLE);
			findViewById(R.id.secNavi).setVisibility(View.GONE);

			arrDynamicTempItems2.addAll(getIntent().getParcelableArrayListExtra(
					"dynamicImages"));
			totalCount = arrDynamicTempItems2.size();

			navi = (GalleryNavigator) findViewById(R.id.navi);
			navi.setSize(totalCount);
			break;
		case IMAGE_FILE_SELECTOR_DIR:
			// The result is OK from the start, so leaving with back still reports OK. The done
			// button later replaces it with RESULT_CANCELED.
			setResult(RESULT_OK);
			// 获取当前文件集合
			arrMyFiles = it.getParcelableArrayListExtra("curLocalFiles");

			// With nothing to show the screen closes at once. The return also skips the gallery
			// setup below.
			if (arrMyFiles == null || arrMyFiles.size() == 0) {
				finish();
				return;
			}

			for (FileContainer.MyFile file : arrMyFiles)
				arrayImage.add("file://" + file.getPath());
			totalCount = arrayImage.size();

			findViewById(R.id.tvSelector).setOnClickListener(this);

			btn.setVisibility(View.VISIBLE);

			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOption).setOnClickListener(this);

			findViewById(R.id.secBottomBar).setVisibility(View.VISIBLE);
			// false only redraws the tick and the button count for the starting image; it toggles
			// nothing.
			showLocalFileCount(false);
			break;
		}

		gallery = (ScalableGallery) findViewById(R.id.gallery);
		gallery.parentActivity = this;

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// For example, index 0 of 1 shows "1 / 1".
		tvTitle.setText(Integer.toString(current + 1) + " / " + totalCount);

		// Must run after the list is filled, because the adapter is built from it; setSelection
		// follows so the gallery already has items.
		updateBanner();
		gallery.setSelection(current);
	}

	/**
	 * Only RESULT_OK results are acted on. Request 1001 comes from the DynamicTextActivity opened
	 * in handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent theIntent) {
		super.onActivityResult(requestCode, resultCode, theIntent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (arrDynamicTempItems == null
						|| arrDynamicTempItems.size() == 0)
					break;

				String actionIdx = theIntent.getStringExtra("actionIdx");
				boolean isRemove = theIntent.getBooleanExtra("isRemove", false);
				// A missing "isLike" counts as liked, and a missing "likeCount" as 0.
				boolean isLike = theIntent.getBooleanExtra("isLike", true);
				int likeCount = theIntent.getIntExtra("likeCount", 0);
				int selectedIndex = theIntent.getIntExtra("selectedIndex", -1);

				// The post was removed on the comment screen, so the viewer closes.
				if (isRemove) {
					finish();
					break;
				}

				boolean isTemp = false;
				// One post can own several images, so every entry with the same actionIdx gets the
				// new like state. Only the first match, when selectedIndex is not -1, moves the
				// view: a first match at i = 3 with selectedIndex 1 sets current to 4 and the
				// title to "5 / n".
				for (int i = 0; i < arrDynamicTempItems.size(); i++) {
					if (arrDynamicTempItems.get(i).getActionIdx()
							.equals(actionIdx)) {
						arrDynamicTempItems.get(i).setLike(isLike);
						arrDynamicTempItems.get(i).setLikeCount(likeCount);

						if (!isTemp && selectedIndex != -1) {
							isTemp = true;

							current = selectedIndex + i;
							tvTitle.setText(Integer.toString(current + 1)
									+ " / " + arrDynamicTempItems.size());
							gallery.setSelection(current);
						}
					}
				}
				// Refreshes content text and likes for whatever current is now.
				updateDynamicInfo();
				break;

			case 1007:
				int sel = theIntent.getIntExtra("selected", 0);
				if (sel == 1000) {
					// Same save flow as saveImg, but the cache lookup uses this local url rather
					// than myglobal.param6.
					String url = arrDynamicTempItems.get(current).getImageUrl();
					imageLoader.loadImage(url, optionsBanner,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view,
											failReason);
									Toast.makeText(mContext,
											R.string.error_msg_network,
											Toast.LENGTH_SHORT).show();
								}

								@SuppressLint("SimpleDateFormat")
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);

									File file = imageLoader.getDiscCache().get(
											url);
									if (file.exists() == false) {
										Toast.makeText(mContext,
												R.string.error_msg_network,
												Toast.LENGTH_SHORT).show();
										return;
									}

									// The saved file is named "dongtai_" plus the current time to
									// the second, with a ".jpg" suffix.
									SimpleDateFormat sdf2 = new SimpleDateFormat(
											"yyyy_MM_dd_HH_mm_ss");
									String picTmpName = "dongtai_"
											+ sdf2.format(new Date()) + ".jpg";
									String picTmpPath = MyUtil
											.getSavePath(mContext) + picTmpName;
									try {
										MyUtil.copy(file.getAbsolutePath(),
												picTmpPath);

										Toast.makeText(mContext,
												"图片已保存到" + picTmpPath + "！",
												Toast.LENGTH_LONG).show();

										String[] save_path = { picTmpPath };
										// Registers the copy with the media scanner so other apps
										// can list it.
										MediaScannerConnection.scanFile(
												mContext, save_path, null, null);
									} catch (IOException e) {
										e.printStackTrace();
										Toast.makeText(mContext, "不能保存！",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}

				break;
			default:

				break;
			}
		}
	}

	/**
	 * With isChanged false it only redraws the tick and the done button. With true it toggles
	 * selection of the file at current. Nothing happens when the list is missing or current is out
	 * of range.
	 */
	void showLocalFileCount(boolean isChanged) {
		if (arrMyFiles == null || current < 0
				|| arrMyFiles.size() < current + 1)
			return;

		boolean isSelected = arrMyFiles.get(current).isSelected();
		int count = FileContainer.getSelectedCount();

		if (isChanged) {
			// The new state is the opposite of the stored one.
			isSelected = isSelected ? false : true;

			// Only selecting is capped: with a remain count of 9 and 9 already chosen, a toast is
			// shown and nothing changes. Deselecting is always allowed.
			if (isSelected && count == FileContainer.getRemainCount()) {
				String msg = String.format("你最多只能选择%d张图片",
						FileContainer.getRemainCount());
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return;
			}

			// Both the local MyFile and FileContainer's record are updated, so the tick and
			// getSelectedFilePaths agree.
			arrMyFiles.get(current).setSelected(isSelected);
			FileContainer.changeSelectedFile(arrMyFiles.get(current).getId(),
					isSelected);

			// 更新显示数量
			count += isSelected ? 1 : -1;
		}

		// 更新选中状态显示
		findViewById(R.id.tvSelector).setSelected(isSelected);

		// 更新文件统计数
		if (count == 0) {
			((TextView) findViewById(R.id.btnOption)).setEnabled(false);
			((TextView) findViewById(R.id.btnOption)).setText("完成");
		} else {
			((TextView) findViewById(R.id.btnOption)).setEnabled(true);
			((TextView) findViewById(R.id.btnOption)).setText("完成("
					+ Integer.toString(count) + "/"
					+ FileContainer.getRemainCount() + ")");
		}
	}

	@Override
	public void onBackPressed() {
		// Only these modes leave with the pop_out animation.
		if (call_type == IMAGE_FILE_REVIEW_HUIZHANGQUAN || call_type == IMAGE_MEMBER)
			activityFinish();
		else
			super.onBackPressed();
	}

	/**
	 * Closes with no enter animation and pop_out as the exit animation. The gallery item click in
	 * the same two modes also uses it.
	 */
	public void activityFinish() {
		finish();
		overridePendingTransition(0, R.anim.pop_out);
	}

	/**
	 * IMAGE_FILE_REVIEW_HUIZHANGQUAN saves from arrDynamicTempItems2 (getOrgUrl); every other mode saves from
	 * arrDynamicTempItems (getImageUrl). An empty list makes this a no-op. The callback reads
	 * myglobal.param6 again rather than imageUri, so the cache lookup uses whatever that field
	 * holds when loading completes.
	 */
	private void saveImg() {
		if (call_type == IMAGE_FILE_REVIEW_HUIZHANGQUAN) {
			if (arrDynamicTempItems2.size() == 0)
				return;

			myglobal.param6 = arrDynamicTempItems2.get(current).getOrgUrl();
		} else {
			if (arrDynamicTempItems.size() == 0)
				return;

			myglobal.param6 = arrDynamicTempItems.get(current).getImageUrl();
		}

		// Loads through imageLoader with optionsBanner, so the image ends up in the disc cache
		// that the callback reads.
		imageLoader.loadImage(myglobal.param6, optionsBanner,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						Toast.makeText(mContext, R.string.error_msg_network,
								Toast.LENGTH_SHORT).show();
					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

						File file = imageLoader.getDiscCache().get(
								myglobal.param6);
						if (file.exists() == false) {
							Toast.makeText(mContext,
									R.string.error_msg_network,
									Toast.LENGTH_SHORT).show();
							return;
						}

						SimpleDateFormat sdf2 = new SimpleDateFormat(
								"yyyy_MM_dd_HH_mm_ss");
						String picTmpName = "dongtai_"
								+ sdf2.format(new Date()) + ".jpg";
						String picTmpPath = MyUtil.getSavePath(mContext)
								+ picTmpName;
						try {
							// The source is the cache file found above, not loadedImage.
							MyUtil.copy(file.getAbsolutePath(), picTmpPath);
							Toast.makeText(mContext, "图片已保存到" + picTmpPath + "！",
									Toast.LENGTH_LONG).show();

							String[] save_path = { picTmpPath };
							MediaScannerConnection.scanFile(mContext,
									save_path, null, null);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "不能保存！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * The image index comes from MyGlobal.galleryPosition, not from current. The file is written and
	 * the saved toast shown only in onLoadingComplete; a failed load shows the network error, and a
	 * cancelled one writes nothing.
	 */
	private void saveMultiImage() {
		String mSaveDir = MyUtil.getSavePath(mContext);
		// The destination name, "downImg" plus the millisecond time, is fixed before loading
		// starts.
		File mDestFile = new File(mSaveDir, "downImg"
				+ System.currentTimeMillis() + ".jpg");
		if (arrayImage.get(0).equals("") || arrayImage.equals("")
				|| arrayImage.get(0).equals(""))
			return;

		String url = arrayImage.get(MyGlobal.galleryPosition);
		// 保存
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
				Toast.makeText(mContext, R.string.error_msg_network,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
				// Unlike saveImg, this writes the decoded bitmap through MyUtil.saveBitmapToFile
				// and does not call the media scanner.
				MyUtil.saveBitmapToFile(loadedImage, mDestFile.getAbsolutePath());
				Toast.makeText(mContext, "图片已保存到" + mDestFile + "！", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	@Override
	public void onClick(View theView) {
		switch (theView.getId()) {
		case R.id.tvSelector:
			showLocalFileCount(true);
			break;
		case R.id.btnOption:
			if (call_type == IMAGE_FILE_SELECTOR_CAMERA) {
				ArrayList<String> arrPath = FileContainer
						.getSelectedFilePaths();
				arrPath.add(arrayImage.get(0).substring("file://".length()));

				Intent it = new Intent(this, SendDynamicActivity.class);
				it.putStringArrayListExtra("dynamicImages", arrPath);
				startActivity(it);

				setResult(RESULT_OK);

				arrPath.clear();
				finish();
			} else if (call_type == IMAGE_FILE_SELECTOR_DIR) {
				// Directory mode sends only FileContainer's selected paths; the file shown is
				// included only if it was ticked.
				ArrayList<String> arrPath = FileContainer
						.getSelectedFilePaths();

				// RESULT_CANCELED replaces the OK set in onCreate.
				setResult(RESULT_CANCELED);

				Intent it = new Intent(this, SendDynamicActivity.class);
				it.putStringArrayListExtra("dynamicImages", arrPath);
				startActivity(it);

				arrPath.clear();
				finish();
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.secLike:
			// Requests the opposite of the icon's current state for the post at current.
			setLike(findViewById(R.id.ivLike).isSelected() ? false : true,
					arrDynamicTempItems.get(current).getActionIdx());
			break;
		case R.id.secComment:
			// The thread flag blocks a second request until handler clears it. The reply opens
			// DynamicTextActivity.
			if (getThread_flag() == false) {
				setThread_flag(true);

				String actionIdx = arrDynamicTempItems.get(current)
						.getActionIdx();

				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
				params.put("tokenId", myglobal.user.gettoken());
				params.put("actionIdx", actionIdx);
				con.post(mContext, MyHttpConnection.GetActionReviewList,
						params, handler);
				MyUtil.showProgDlg(mContext);
			}
			break;
		// Saves only in the two review modes and in IMAGE_Multi; in other modes the button does
		// nothing.
		case R.id.btnOption6:
			if (call_type == IMAGE_FILE_REVIEW_DYNAMIC
					|| call_type == IMAGE_FILE_REVIEW_HUIZHANGQUAN) {
				saveImg();
			} else if (call_type == IMAGE_Multi) {
				saveMultiImage();
			}

			break;
		}
	}

	/**
	 * type is "1" to like and "0" to unlike. The progress dialog shown here is closed by handler,
	 * and the call is skipped while another request is pending.
	 */
	private void setLike(boolean isLike, String actionIdx) {
		if (getThread_flag() == false) {
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", String.valueOf(myglobal.user.getuserID()));
			params.put("tokenId", myglobal.user.gettoken());
			params.put("actionIdx", actionIdx);
			params.put("type", String.valueOf(isLike ? 1 : 0));
			con.post(mContext, MyHttpConnection.SetActionPraise, params,
					handler);
			MyUtil.showProgDlg(mContext);
		}
	}

	/**
	 * Blank text after trim hides the content area. Otherwise the text is rendered through
	 * SmileUtils at the TextView's current size as a spannable. The like count and icon always
	 * follow the entry at current.
	 */
	@SuppressWarnings("deprecation")
	private void updateDynamicInfo() {
		// 动态内容
		String content = arrDynamicTempItems.get(current).getContent();
		if (content.trim().equals("") == false) {
			findViewById(R.id.secContentTop).setVisibility(View.VISIBLE);

			float textSize = ((TextView) findViewById(R.id.tvContent))
					.getTextSize();
			((TextView) findViewById(R.id.tvContent)).setText(SmileUtils
					.getSmiledText(mContext, content, textSize),
					TextView.BufferType.SPANNABLE);
		} else
			findViewById(R.id.secContentTop).setVisibility(View.GONE);

		// 点赞信息
		((TextView) findViewById(R.id.tvLikeCount)).setText(arrDynamicTempItems
				.get(current).getLikeCount() + "");
		findViewById(R.id.ivLike).setSelected(
				arrDynamicTempItems.get(current).isLike());
	}

	/**
	 * Flips bottomShowFlg and shows or hides secContent to match.
	 */
	private void processBottomFlg() {
		bottomShowFlg = !bottomShowFlg;
		if (bottomShowFlg)
			findViewById(R.id.secContent).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.secContent).setVisibility(View.GONE);
	}

	/**
	 * Starts true because onCreate makes secContent visible in IMAGE_FILE_REVIEW_DYNAMIC.
	 */
	boolean bottomShowFlg = true;
	/**
	 * Empty except in IMAGE_FILE_REVIEW_DYNAMIC, where they come from the intent.
	 */
	String photo = "";
	String viewName = "";

	/**
	 * Picks the adapter mode string and list for call_type. IMAGE_COMMON,
	 * IMAGE_FILE_SELECTOR_CAMERA, IMAGE_FILE_PREVIEW_DYNAMIC and IMAGE_FILE_SELECTOR_DIR fall to
	 * "normal" with arrayImage.
	 */
	private void updateBanner() {
        ScalableGalleryItemAdapter1.parentActivity = this;

		if (call_type == IMAGE_NORMAL) {
            mAdapter = new ScalableGalleryItemAdapter1(this, "normal", arrayImage);

        } else if (call_type == IMAGE_FILE_REVIEW_HUIZHANGQUAN
                || call_type == IMAGE_MEMBER) {
            mAdapter = new ScalableGalleryItemAdapter1(this, "huizhangquan", arrDynamicTempItems2);

		} else if (call_type == IMAGE_FILE_REVIEW_DYNAMIC) {
            mAdapter = new ScalableGalleryItemAdapter1(this, "dynamic", arrDynamicTempItems);

		} else if (call_type == IMAGE_Multi) {
            mAdapter = new ScalableGalleryItemAdapter1(this, "multi", arrayImage);

		} else {
            mAdapter = new ScalableGalleryItemAdapter1(this, "normal", arrayImage);
        }
        
        gallery.setAdapter(mAdapter);
		// current is updated before the title and per-mode refresh, so they show the new image.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				current = pos;
				if (call_type == 33) {
					navi.setPosition(pos);
					navi.invalidate();
				} else {
					tvTitle.setText(Integer.toString(current + 1) + " / "
							+ totalCount);

					// Keeps the selector tick in step with the file at the same index in
					// arrMyFiles.
					if (call_type == IMAGE_FILE_SELECTOR_DIR)
						findViewById(R.id.tvSelector)
								.setSelected(
										arrMyFiles.get(current).isSelected());
					else if (call_type == IMAGE_FILE_REVIEW_DYNAMIC)
						updateDynamicInfo();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A tap closes the viewer in the member and huizhangquan modes, and toggles the bottom
		// panel in the dynamic review mode.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (call_type == IMAGE_FILE_REVIEW_HUIZHANGQUAN
						|| call_type == IMAGE_MEMBER) {
					activityFinish();
				} else if (call_type == IMAGE_FILE_REVIEW_DYNAMIC)
					processBottomFlg();
			}
		});
	}

	/**
	 * Receives MyHttpConnection replies. The message data carries "type" (which request), "state"
	 * (network outcome) and "content" (server result code). Each path clears the thread flag so
	 * new requests can be made.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			if (mContext == null) {
				setThread_flag(false);
				finish();
				return;
			}

			// Status "-7" broadcasts the Talogin action and returns before the request type is
			// handled.
			if (myglobal.status.equals("-7")) {
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}

				setThread_flag(false);
				Intent theIntent = new Intent(
						"com.star.teyue.action.Talogin");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						theIntent);
				return;
			}

			if (prog != null) {
				prog.dismiss();
				prog = null;
			}

			switch (type) {
			case MyHttpConnection.SetActionPraise:
				// The flag is cleared before checking state, so a failed like can be retried.
				setThread_flag(false);
				MyUtil.disProgDlg();

				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, R.string.error_msg_network,
							Toast.LENGTH_SHORT).show();
					break;
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, R.string.error_msg_content,
							Toast.LENGTH_SHORT).show();
					break;
				} else if (state == MyHttpConnection.NET_RESULT_OK
						&& MyUtil.processAPIResultCommon(mContext, content)) {
					// Result "0" and "-3" each end with a message and leave the like state
					// unchanged.
					if (content.equals("0")) {
						showToast("参数错误！");
						break;
					} else if (content.equals("-3")) {
						showToast("这个话题是你发布的，不能自己赞！");
						break;
					}
					// 更改点赞信息
					boolean isLike = arrDynamicTempItems.get(current).isLike() == false;
					String actionIdx = arrDynamicTempItems.get(current)
							.getActionIdx();

					findViewById(R.id.ivLike).setSelected(isLike);
					// Every image of the same post is updated, and each count moves by one: 4
					// likes becomes 5 when liking and 3 when unliking.
					for (int i = 0; i < arrDynamicTempItems.size(); i++) {
						if (arrDynamicTempItems.get(i).getActionIdx()
								.equals(actionIdx)) {
							arrDynamicTempItems.get(i).setLike(isLike);
							arrDynamicTempItems.get(i).setLikeCount(
									arrDynamicTempItems.get(i).getLikeCount()
											+ (isLike ? 1 : -1));
							((TextView) findViewById(R.id.tvLikeCount))
									.setText(arrDynamicTempItems.get(i)
											.getLikeCount() + "");
						}
					}

					// 广播点赞状态
					Intent intent = new Intent(
							"com.star.teyue.action.like.action");
					// Tells other screens listening locally which post changed and its new like
					// state.
					intent.putExtra("actionIdx", actionIdx);
					intent.putExtra("isLike", isLike);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							intent);

					if (isLike)
						showToast("赞成功！");
					else
						showToast("赞取消成功！");
				}
				break;
			case MyHttpConnection.GetActionReviewList:
				setThread_flag(false);
				MyUtil.disProgDlg();

				if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
					Toast.makeText(mContext, R.string.error_msg_network,
							Toast.LENGTH_SHORT).show();
					break;
				} else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {
					Toast.makeText(mContext, myglobal.strMsg,
							Toast.LENGTH_SHORT).show();
					break;
				} else if (state == MyHttpConnection.NET_RESULT_OK && content.equals("1")) {
					ArrayList<ActionLogItem> arrayActionLog = new ArrayList<ActionLogItem>();
					// Copies the shared review list, then clears it, so the next request starts
					// from an empty global list.
					arrayActionLog.addAll(myglobal.arrayActionReview);
					myglobal.arrayActionReview.clear();

					Intent it = new Intent(mContext, DynamicTextActivity.class);

					DynamicTempItem tmp = arrDynamicTempItems.get(current);
					// The full post item is looked up through
					// ActionPersonListActivity.getInstance() by actionIdx, then given this
					// screen's photo and viewName.
					ActionDongtaiItem item = ActionPersonListActivity
							.getInstance().getActionDynamicItemFromActionIdx(
									tmp.getActionIdx());
					item.setPhoto(photo);
					item.setAlias(viewName);
					
					it.putExtra("dynamicItem", item);
					it.putExtra("logItems", arrayActionLog);
					// Request 1001; its result is handled in onActivityResult.
					startActivityForResult(
							it,
							1001);
				}
				break;
			}
		}
	};
}
