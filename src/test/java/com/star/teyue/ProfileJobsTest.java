/*
 * Drives the app's profile screens under Robolectric the way a user would, then checks both what
 * the server stored and what the screens show. Each test signs a user in, walks from home or the
 * drawer into the portrait cropper, the profile form, my profile or the price screen, and taps
 * views by id or label. Pictures are written as single-colour JPEGs into the public Pictures
 * folder, so picker places, uploaded bytes and the colour an ImageView shows can all be matched to
 * one file. Some results arrive later, so several checks poll through waitFor before asserting.
 */
package com.star.teyue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.selrivo.controll.MyUtil;
import com.selrivo.crop.MyCropImage;
import com.star.teyue.friend.DongtaiActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 8, 9, 10 and 17: the portrait, the profile form, my profile and the attendance price. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppCase {

	/**
	 * Distinct colours let showsPicture tell which picture an ImageView ends up showing, for
	 * example the BLUE portrait rather than the GREEN moments background.
	 */
	private static final int RED = 0xFFCC2222, BLUE = 0xFF2244CC, GREEN = 0xFF22AA44;

	@Test
	public void portraitFromTheFirstGateShowsInTheDrawer() throws Exception {
		String phone = registered("123456");
		picture("a.jpg", 300, 200, RED);
		MainActivity main = login(phone, "123456");
		// With no portrait on the server, agreeing from 发起 is expected to lead to the portrait
		// upload screen first.
		uploadPortraitActivity upload = next(agree(main, "发起"), uploadPortraitActivity.class);

		upload.findViewById(R.id.btnAgree).performClick();
		MyCropImage crop = next(pick(upload, 0), MyCropImage.class);
		// A cancelled crop returns to the upload screen, and picking again at place 0 shows the
		// screen still accepts a new pick.
		crop.findViewById(R.id.cropCancel).performClick();
		back(upload, crop);
		crop = next(pick(upload, 0), MyCropImage.class);
		crop.findViewById(R.id.cropSave).performClick();
		back(upload, crop);

		assertEquals("用户的头像上传成功！", toast());
		StubServer.User me = server.user(phone);
		assertTrue(me.photo.startsWith("uploads/photo/"));
		// The 300x200 picture arrives as 200x200, so the saved crop is a square whose side is the
		// shorter edge.
		Bitmap sent = BitmapFactory.decodeByteArray(server.files.get(me.photo), 0, server.files.get(me.photo).length);
		assertEquals(200, sent.getWidth());
		assertEquals(200, sent.getHeight());
		assertEquals(me.photo, myglobal.user.getphoto());
		assertEquals("上传成功！", text(upload, R.id.textview1));
		assertEquals("下一步", text(upload, R.id.btnAgree));
		// The screen's photoUrl is the crop path for a square of 100 dip converted to pixels,
		// passed as text for both width and height.
		String side = "" + MyUtil.convertDipToPixels(upload, 100.0F);
		assertEquals(myglobal.getCropPath(me.photo, side, side), upload.photoUrl);
		// The home screen, opened before the upload, must end up showing the red portrait in its
		// iv_photo.
		showsPicture(main, R.id.iv_photo, RED);

		// After success the same button reads 下一步 and moves on to the profile form.
		upload.findViewById(R.id.btnAgree).performClick();
		next(upload, editInfoActivity.class);
	}

	@Test
	public void profileCompletedAtTheGateUploadsThePhotosAndSaves() throws Exception {
		String phone = registered("123456");
		// A portrait set beforehand, together with the protocol flag below, is what lets 发起 go
		// straight to the profile form in this test.
		server.user(phone).photo = "uploads/photo/x.jpg";
		for (int i = 0; i < 5; i++)
			picture("p" + i + ".jpg", 120, 160, GREEN);
		MainActivity main = login(phone, "123456");
		MyUtil.saveAlreadyProtocal(myglobal);
		click(main, "发起");
		editInfoActivity edit = next(main, editInfoActivity.class);

		type(edit, R.id.tvName, "小云");
		edit.findViewById(R.id.ivFemale).performClick();
		// choose picks by place in each picker; the assertions below give the mapping: age place 8
		// saves as 25, height 20 as 160, weight 18 as 48, school 3 as education 4.
		choose(edit, R.id.ivAge, 8);
		choose(edit, R.id.ivHeight, 20);
		choose(edit, R.id.ivWeight, 18);
		choose(edit, R.id.ivSchool, 3);
		// Measurement places 56, 32 and 58 save as 86, 62 and 88; these pickers respond here
		// because female was tapped above.
		choose(edit, R.id.ivThorax, 56);
		choose(edit, R.id.ivWaist, 32);
		choose(edit, R.id.ivButtocks, 58);
		edit.findViewById(R.id.ivNative).performClick();
		assertTrue(edit.findViewById(R.id.loSelCity).isShown());
		// Province place 10 with city place 1 shows 浙江省 宁波市 and saves as IDs 33 and 3302, with the
		// name joined by a hyphen instead of a space.
		edit.sheng.setCurrentItem(10);
		edit.shi.setCurrentItem(1);
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("浙江省 宁波市", text(edit, R.id.tvNative));
		addPhotos(edit, 0, 1, 2, 3, 4);
		// Five photos give six grid items, one more than the photos picked.
		assertEquals(6, ((AdapterView<?>) edit.findViewById(R.id.gvGrid)).getAdapter().getCount());
		click(edit, "完成");

		next(edit, faqiyuehuiActivity.class);
		assertEquals("个人资料保存成功", toast());
		StubServer.User me = server.user(phone);
		assertEquals("小云", me.nickName);
		assertEquals(2, me.sex);
		assertEquals(25, me.age);
		assertEquals(160, me.height);
		assertEquals(48, me.weight);
		assertEquals(4, me.education);
		assertEquals(86, me.bustSize);
		assertEquals(62, me.waistSize);
		assertEquals(88, me.sacralSize);
		assertEquals(33, me.birthDoID);
		assertEquals(3302, me.birthCityID);
		assertEquals("浙江省-宁波市", me.birthName);
		// The five photos are saved as a comma-separated list of server paths, each of which must
		// also exist among the server's stored files.
		String[] photos = me.introImgPath.split(",");
		assertEquals(5, photos.length);
		for (String p : photos)
			assertTrue(p, p.startsWith("uploads/intro/") && server.files.containsKey(p));
		// The home screen's name label updates without being reopened.
		assertEquals("小云", text(main, R.id.t_name));
	}

	@Test
	public void profileEditedFromMyProfileKeepsItsPhotos() throws Exception {
		Peer p = complete(peer(30.2, 120.1), "阿明", 1, "80");
		// Sets a full male profile with four server photos through the API, so the form opens with
		// every required field filled.
		call(p.token, "updateUserInfo", "nickName", "阿明", "sex", "1", "age", "30", "height", "175", "weight", "70",
				"education", "4", "birthDoID", "44", "birthCityID", "4401", "birthName", "广东省-广州市", "bustSize", "0",
				"waistSize", "0", "sacralSize", "0", "introImgPath", "uploads/intro/1.jpg,uploads/intro/2.jpg,uploads/intro/3.jpg,uploads/intro/4.jpg");
		MainActivity main = login(p.phone, "123456");
		wodeziliaoActivity mine = myProfile(main);
		assertEquals("30岁", text(mine, R.id.tvAge));
		mine.findViewById(R.id.llEdit).performClick();
		editInfoActivity edit = next(mine, editInfoActivity.class);
		assertEquals("阿明", text(edit, R.id.tvName));
		edit.findViewById(R.id.ivFemale).performClick();
		// Tapping female leaves sex at 1, as asserted below, and the measurement field still opens
		// no dialog.
		assertInert(edit, R.id.ivThorax);
		// Age place 14 saves as 31, matching place 8 giving 25 in the gate test.
		choose(edit, R.id.ivAge, 14);
		type(edit, R.id.tvName, "阿明2");
		click(edit, "完成");

		// saved(p) would never end here because the photo count stays at four, so the wait is on
		// the new age instead.
		waitFor("the profile saved", new Callable<Boolean>() {
			public Boolean call() {
				return server.users.get(p.userID).age == 31;
			}
		});
		assertEquals("个人资料保存成功", toast());
		StubServer.User me = server.users.get(p.userID);
		assertEquals(1, me.sex);
		assertEquals("阿明2", me.nickName);
		// The four existing paths go back unchanged and in the same order.
		assertEquals("uploads/intro/1.jpg,uploads/intro/2.jpg,uploads/intro/3.jpg,uploads/intro/4.jpg", me.introImgPath);
		// My profile, still open under the form, shows the new age and name, and so does home.
		assertEquals("31岁", text(mine, R.id.tvAge));
		assertEquals("阿明2", text(mine, R.id.etNickName));
		assertEquals("阿明2", text(main, R.id.t_name));
	}

	@Test
	public void aPhotoAddedInMyProfileIsUploadedThoughTheNextPickIsCancelled() throws Exception {
		Peer p = withFourPhotos();
		picture("new.jpg", 120, 160, GREEN);
		editInfoActivity edit = profileForm(p);
		addPhotos(edit, 0);
		idle();
		// A second tap on the add tile opens the picker, which is closed with no pick; the photo
		// added before must still be uploaded.
		edit.findViewById(R.id.gvGrid).findViewWithTag("image").performClick();
		Activity picker = next(edit, MultiImageSelectorActivity.class);
		picker.finish();
		back(edit, picker);
		click(edit, "完成");

		waitFor("the profile saved", saved(p));
		String[] photos = server.users.get(p.userID).introImgPath.split(",");
		assertEquals(5, photos.length);
		assertTrue(photos[4], photos[4].startsWith("uploads/intro/") && server.files.containsKey(photos[4]));
	}

	@Test
	public void aBigRotatedPhotoGoesUpUprightAndStaysAsItIsOnThePhone() throws Exception {
		Peer p = withFourPhotos();
		// cameraPhoto comes from AppCase; the assertions below expect its file to go up 900 wide
		// by 1200 tall.
		File photo = cameraPhoto("turned.jpg");
		byte[] before = Files.readAllBytes(photo.toPath());

		editInfoActivity edit = profileForm(p);
		addPhotos(edit, 0);
		click(edit, "完成");

		waitFor("the profile saved", saved(p));
		String[] photos = server.users.get(p.userID).introImgPath.split(",");
		byte[] sent = server.files.get(photos[4]);
		Bitmap up = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(900, up.getWidth());
		assertEquals(1200, up.getHeight());
		// The file on the phone stays byte-for-byte as it was, so any turning or shrinking applies
		// only to what is sent.
		assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void aBigPhotoThatCannotBeDecodedGoesUpAsItIs() throws Exception {
		Peer p = withFourPhotos();
		File photo = picture("odd.jpg", 10, 10, GREEN);
		// 700 KiB (716800 bytes) from a seeded Random, the same on every run, replace the valid
		// JPEG so the file is large but does not decode as an image.
		byte[] before = new byte[700 * 1024];
		new Random(2).nextBytes(before);
		Files.write(photo.toPath(), before);

		editInfoActivity edit = profileForm(p);
		addPhotos(edit, 0);
		click(edit, "完成");

		waitFor("the profile saved", saved(p));
		String[] photos = server.users.get(p.userID).introImgPath.split(",");
		// The server receives these exact bytes, and the local file is untouched too.
		assertArrayEquals(before, server.files.get(photos[4]));
		assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void aPhotoThatFailsToUploadStopsTheSave() throws Exception {
		Peer p = withFourPhotos();
		File empty = picture("empty.jpg", 10, 10, GREEN);
		// Opening a FileOutputStream on the existing file truncates it to zero bytes, so this
		// picture cannot be uploaded.
		new FileOutputStream(empty).close();
		editInfoActivity edit = profileForm(p);
		addPhotos(edit, 0);
		choose(edit, R.id.ivAge, 14);
		click(edit, "完成");

		assertEquals("图片上传失败！", toast());
		// The form stays open and the age change to 31 never reaches the server: one failed photo
		// upload blocks the whole save.
		assertFalse(edit.isFinishing());
		assertEquals(30, server.users.get(p.userID).age);
	}

	@Test
	public void aSaveRetriedWithoutTheFailedPhotoSendsEachPathOnce() throws Exception {
		Peer p = withFourPhotos();
		File empty = picture("empty.jpg", 10, 10, GREEN);
		new FileOutputStream(empty).close();
		// good.jpg gets a later modification time than empty.jpg; the deletion below expects the
		// failed picture at grid item 5, after the four server photos and good.jpg.
		picture("good.jpg", 120, 160, GREEN).setLastModified(System.currentTimeMillis() + 60000);
		editInfoActivity edit = profileForm(p);
		addPhotos(edit, 0, 1);
		click(edit, "完成");
		assertEquals("图片上传失败！", toast());

		// idle lets the grid lay out its children before getChildAt reads them.
		idle();
		((AdapterView<?>) edit.findViewById(R.id.gvGrid)).getChildAt(5).findViewById(R.id.ivDelete).performClick();
		click(edit, "完成");
		waitFor("the profile saved", saved(p));
		// Four old paths plus good.jpg once, even though the failed first attempt also handled
		// good.jpg.
		assertEquals(5, server.users.get(p.userID).introImgPath.split(",").length);
	}

	@Test
	public void profileFormChecksItsFieldsInOrder() throws Exception {
		String phone = registered("123456");
		server.user(phone).photo = "uploads/photo/x.jpg";
		for (int i = 0; i < 3; i++)
			picture("p" + i + ".jpg", 100, 100, GREEN);
		MainActivity main = login(phone, "123456");
		MyUtil.saveAlreadyProtocal(myglobal);
		click(main, "赴约");
		editInfoActivity edit = next(main, editInfoActivity.class);

		// With no sex chosen, the measurement fields open no dialog.
		assertInert(edit, R.id.ivWaist);
		assertCheck(edit, "请输入昵称！");
		// Whitespace alone counts as no nickname.
		type(edit, R.id.tvName, "  ");
		assertCheck(edit, "请输入昵称！");
		type(edit, R.id.tvName, "小林");
		assertCheck(edit, "请选择年龄！");
		choose(edit, R.id.ivAge, 0);
		assertCheck(edit, "请选择身高！");
		choose(edit, R.id.ivHeight, 0);
		assertCheck(edit, "请选择体重！");
		choose(edit, R.id.ivWeight, 0);
		assertCheck(edit, "请选择学历！");
		choose(edit, R.id.ivSchool, 0);
		assertCheck(edit, "请选择籍贯！");
		// Saving the city wheel without scrolling takes its first entries, 北京市 东城区.
		edit.findViewById(R.id.ivNative).performClick();
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("北京市 东城区", text(edit, R.id.tvNative));
		// Sex is checked only after native place.
		assertCheck(edit, "请选择性别！");
		edit.findViewById(R.id.tvMale).performClick();
		assertCheck(edit, "请上传至少四张照片！");
		addPhotos(edit, 0, 1, 2);
		// Three photos still fail; at least four are needed.
		assertCheck(edit, "请上传至少四张照片！");
		// None of the refused attempts reached the server, whose nickname stays empty.
		assertEquals("", server.user(phone).nickName);
	}

	@Test
	public void portraitChangedInMyProfileAfterAMomentsBackgroundGoesToThePhoto() throws Exception {
		Peer p = complete(peer(30.2, 120.1), "阿明", 1, "80");
		picture("bg.jpg", 320, 160, GREEN);
		MainActivity main = login(p.phone, "123456");
		main.findViewById(R.id.l_yuehuixinxi).performClick();
		Activity info = next(main, yuehuixinxiActivity.class);
		info.findViewById(R.id.loOption).performClick();
		DongtaiActivity moments = next(info, DongtaiActivity.class);
		// The moments header background is uploaded first, so the later portrait change can be
		// shown to leave it alone.
		moments.findViewById(R.id.ivHeaderBg).performClick();
		MyCropImage crop = next(pick(moments, 0), MyCropImage.class);
		crop.findViewById(R.id.cropSave).performClick();
		back(moments, crop);
		// The background upload finishes later; the wait ends once the server's background is no
		// longer empty.
		waitFor("the background uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return !server.users.get(p.userID).background.equals("");
			}
		});
		String background = server.users.get(p.userID).background;

		wodeziliaoActivity mine = myProfile(main);
		assertEquals("阿明", text(mine, R.id.etNickName));
		assertEquals(String.valueOf(p.userID), text(mine, R.id.tvAccount));
		assertEquals(p.phone, text(mine, R.id.tvPhone));
		// A price set as 80 shows with two decimals and the 元 suffix.
		assertEquals("80.00元", text(mine, R.id.tvPrice));
		picture("me.jpg", 200, 300, BLUE);
		// Clearing toasts makes toast() below report the portrait's message and not the
		// background's.
		ShadowToast.reset();
		mine.findViewById(R.id.iv_photo).performClick();
		crop = next(pick(mine, 0), MyCropImage.class);
		crop.findViewById(R.id.cropSave).performClick();
		back(mine, crop);

		assertEquals("用户的头像上传成功！", toast());
		StubServer.User me = server.users.get(p.userID);
		// The background stored before the portrait change is still the same.
		assertEquals(background, me.background);
		assertTrue(me.photo.startsWith("uploads/photo/"));
		assertEquals(me.photo, myglobal.user.getphoto());
		showsPicture(mine, R.id.iv_photo, BLUE);
		showsPicture(main, R.id.iv_photo, BLUE);
	}

	@Test
	public void attendancePriceChangedFromMyProfile() throws Exception {
		Peer p = complete(peer(30.2, 120.1), "阿明", 1, "80");
		MainActivity main = login(p.phone, "123456");
		wodeziliaoActivity mine = myProfile(main);
		mine.findViewById(R.id.llPaySetting).performClick();
		payinfo2Activity pay = next(mine, payinfo2Activity.class);
		assertEquals("确 认", text(pay, R.id.btnNext));
		assertEquals("80.00", text(pay, R.id.etPrice));

		// An empty field and a negative value are both refused with the same message, and
		// assertPrice also checks that the screen stays open.
		type(pay, R.id.etPrice, "");
		assertPrice(pay, "请填写您的赴约价格！");
		type(pay, R.id.etPrice, "-1");
		assertPrice(pay, "请填写您的赴约价格！");
		// Compared with delta 0: the refused inputs left the stored price at exactly 80.
		assertEquals(80, server.users.get(p.userID).price, 0);

		type(pay, R.id.etPrice, "120.5");
		ShadowToast.reset();
		pay.findViewById(R.id.btnNext).performClick();
		assertEquals("赴约价格设置成功", toast());
		assertTrue(pay.isFinishing());
		back(mine, pay);
		// 120.5 is stored as typed and shows in my profile as 120.50元 after returning.
		assertEquals(120.5, server.users.get(p.userID).price, 0);
		assertEquals("120.50元", text(mine, R.id.tvPrice));
	}

	// ---- the host's part and the user's hands

	/** A photo in the phone's Pictures folder, one colour. */
	private static File picture(String name, int w, int h, int color) throws Exception {
		// The Pictures folder may not exist yet in the test environment, so it is created first;
		// mkdirs returning false for an existing folder is ignored.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// JPEG at quality 90 is lossy, so the colour read back can drift slightly, which
		// showsPicture allows for.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Taps the grid's add tile and picks the pictures at the given places. */
	private void addPhotos(editInfoActivity edit, int... at) throws Exception {
		// idle lets the grid finish layout so the add tile, tagged image, can be found.
		idle();
		edit.findViewById(R.id.gvGrid).findViewWithTag("image").performClick();
		pick(edit, at);
	}

	private static void assertInert(Activity a, int field) {
		// Resetting first means a dialog from an earlier click cannot count; a null latest dialog
		// shows this click opened none.
		ShadowAlertDialog.reset();
		a.findViewById(field).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void assertCheck(editInfoActivity edit, String message) throws Exception {
		// Reset so a toast from an earlier step cannot satisfy the check.
		ShadowToast.reset();
		click(edit, "完成");
		assertEquals(message, toast());
	}

	private static void assertPrice(Activity pay, String message) throws Exception {
		ShadowToast.reset();
		pay.findViewById(R.id.btnNext).performClick();
		assertEquals(message, toast());
		assertFalse(pay.isFinishing());
	}

	/** A complete user aged 30 with four photos on the server. */
	private static Peer withFourPhotos() throws Exception {
		// The age of 30 and the four paths are the values that saved(p) and the failure tests
		// compare against.
		Peer p = complete(peer(30.2, 120.1), "阿明", 1, "80");
		call(p.token, "updateUserInfo", "nickName", "阿明", "sex", "1", "age", "30", "height", "175", "weight", "70",
				"education", "4", "birthDoID", "44", "birthCityID", "4401", "birthName", "广东省-广州市", "bustSize", "0",
				"waistSize", "0", "sacralSize", "0", "introImgPath", "uploads/intro/1.jpg,uploads/intro/2.jpg,uploads/intro/3.jpg,uploads/intro/4.jpg");
		return p;
	}

	/** The profile form opened from my profile's 编辑. */
	private editInfoActivity profileForm(Peer p) throws Exception {
		// Logs in afresh on every call and opens my profile before tapping its edit row.
		wodeziliaoActivity mine = myProfile(login(p.phone, "123456"));
		mine.findViewById(R.id.llEdit).performClick();
		return next(mine, editInfoActivity.class);
	}

	private static Callable<Boolean> saved(final Peer p) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The user starts with four paths, so any other count means a save reached the
				// server; a save that keeps four photos never ends this wait.
				return server.users.get(p.userID).introImgPath.split(",").length != 4;
			}
		};
	}

	/** The drawer's header, as the user taps it. */
	private static wodeziliaoActivity myProfile(MainActivity main) throws Exception {
		main.findViewById(R.id.ll1).performClick();
		return next(main, wodeziliaoActivity.class);
	}

	private static void showsPicture(Activity a, int id, final int color) throws Exception {
		final ImageView v = (ImageView) a.findViewById(id);
		waitFor("the picture in " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = v.getDrawable();
				// Until the bitmap is set the drawable may be missing or of another kind, so
				// polling goes on.
				if (!(d instanceof BitmapDrawable))
					return false;
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				// Compares the centre pixel by summed channel difference below 24 to absorb JPEG
				// error; for RED (204, 34, 34), a pixel of (200, 36, 33) differs by 4+2+1 = 7 and
				// passes.
				int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
						+ Math.abs(Color.blue(c) - Color.blue(color)) < 24;
			}
		});
	}
}
