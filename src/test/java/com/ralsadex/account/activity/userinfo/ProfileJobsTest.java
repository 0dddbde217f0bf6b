package com.ralsadex.account.activity.userinfo;

import static com.ralsadex.account.StandIn.next;
import static com.ralsadex.account.StandIn.register;
import static com.ralsadex.account.StandIn.waitFor;
import static com.ralsadex.account.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.activity.datasync.DataSyncActivity;
import com.ralsadex.account.activity.findpwd.VerifyActivity;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.activity.storage.StorageActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.stub.server.Accounts;
import com.ralsadex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The profile jobs: view and edit, head image, storage space, password change and
 * logout, through the screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
	private static final String USER = "pat@example.com";
	private static final String PASSWORD = "secret12";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		register(USER, 2, PASSWORD);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : opened) {
			controller.destroy();
		}
		StandIn.stopServer(server);
	}

	private static AccountManager2 manager() {
		return AccountContext.getAccountManager();
	}

	/**
	 * Starts the activity that the manifest resolves the intent to.
	 */
	@SuppressWarnings("unchecked")
	private <A extends Activity> A open(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		Class<A> type = (Class<A>) Class.forName(info.activityInfo.name);
		return start(type, intent).get();
	}

	/**
	 * Screens the test started, destroyed after it, so that their listeners go.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private <A extends Activity> ActivityController<A> start(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent);
		opened.add(controller);
		return controller.setup();
	}

	/**
	 * The profile, once its getuserinfo refresh has arrived.
	 */
	private UserInformationActivity openProfile() throws Exception {
		final UserInformationActivity[] profile = new UserInformationActivity[1];
		next("getUserinfo", () -> {
			try {
				profile[0] = open(new Intent("com.ralsadex.account.intent.userinfo"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return profile[0];
	}

	private static void click(UserInformationActivity profile, int id) {
		profile.lastClickTime = 0;
		profile.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Accounts.User serverUser() throws Exception {
		Field field = StubServer.class.getDeclaredField("accounts");
		field.setAccessible(true);
		Object accounts = field.get(server);
		Method find = Accounts.class.getDeclaredMethod("find", String.class);
		find.setAccessible(true);
		return (Accounts.User) find.invoke(accounts, USER);
	}

	private static void editNickname(UserInformationActivity profile, String value) {
		click(profile, R.id.user_info_nickname_rl);
		((EditText) profile.findViewById(R.id.user_info_next_edit)).setText(value);
		profile.findViewById(R.id.user_info_next_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileEditsAreSavedAtTheServerAndShownWhenReopened() throws Exception {
		UserInformationActivity profile = openProfile();
		assertEquals(USER, text(profile, R.id.am_name_tv));
		assertEquals(profile.getString(R.string.user_info_unfill_title), text(profile, R.id.user_info_nick_name_tv));

		editNickname(profile, "Patty");
		waitFor(() -> "Patty".equals(text(profile, R.id.user_info_nick_name_tv)));

		click(profile, R.id.user_info_sex_rl);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_lv);
		items.performItemClick(null, 1, 1);
		waitFor(() -> "2".equals(profile.accountInfo.gender));

		click(profile, R.id.user_info_brithday_rl);
		Dialog picker = ShadowDialog.getLatestDialog();
		profile.datePicker.updateDate(2001, 4, 9);
		picker.findViewById(R.id.dialog_button2).performClick();
		waitFor(() -> "2001-05-09".equals(profile.accountInfo.birthday));
		Accounts.User stored = serverUser();
		assertEquals(Arrays.asList("Patty", "2", "2001-05-09"), Arrays.asList(stored.nickname, stored.sex, stored.birthday));

		// The reopened profile shows what the server holds, not the local copy.
		manager().getAccountInfo().nickName = "";
		UserInformationActivity reopened = openProfile();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Patty", text(reopened, R.id.user_info_nick_name_tv));
		assertEquals(reopened.getString(R.string.female), text(reopened, R.id.user_info_sex_tv));
		assertEquals("2001-05-09", text(reopened, R.id.user_info_birthday_tv));
	}

	@Test
	public void nicknameEditsOutsideThreeToHundredCharactersAreRefused() throws Exception {
		UserInformationActivity profile = openProfile();
		click(profile, R.id.user_info_nickname_rl);
		((EditText) profile.findViewById(R.id.user_info_next_edit)).setText("");
		assertFalse(profile.findViewById(R.id.user_info_next_btn).isEnabled());
		// an emoji under a styled span is dropped and the rest of the text kept
		SpannableString styled = new SpannableString("\uD83D\uDE00ab");
		styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), 0);
		((EditText) profile.findViewById(R.id.user_info_next_edit)).setText(styled);
		assertEquals("ab", text(profile, R.id.user_info_next_edit));
		for (String bad : new String[] {"ab", new String(new char[101]).replace('\0', 'x')}) {
			editNickname(profile, bad);
			assertEquals(profile.getString(R.string.bad_nickname_length), toast());
		}
		editNickname(profile, "abc");
		waitFor(() -> "abc".equals(serverUser().nickname));
	}

	@Test
	public void headImageFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		UserInformationActivity profile = openProfile();
		click(profile, R.id.head_icon_riv);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_lv)).performItemClick(null, 0, 0);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File file = new File(profile.getCacheDir(), "picked.jpg");
		OutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent cropStart = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(CropImageUIActivity.class.getName(), cropStart.getComponent().getClassName());

		ActivityController<CropImageUIActivity> crop = start(CropImageUIActivity.class, cropStart).visible();
		waitFor(() -> crop.get().cropImageView.getCropImage() != null);
		crop.get().findViewById(R.id.more_ib).performClick();
		assertTrue(crop.get().isFinishing());
		Intent cropped = shadowOf(crop.get()).getResultIntent();

		// offline it cannot be sent; sent again online, it is uploaded and the wait ends
		ConnectivityManager cm = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(profile).receiveResult(cropStart, Activity.RESULT_OK, cropped);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		waitForToast(profile, R.string.common_network_error);
		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(profile).receiveResult(cropStart, Activity.RESULT_OK, cropped);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		waitFor(() -> !manager().getAccountInfo().headIconUrl.isEmpty() && !UiHelper.isLoadingShowing());
		String url = manager().getAccountInfo().headIconUrl;
		assertTrue(url, url.startsWith(server.getOrigin()));
		waitFor(() -> ((BitmapDrawable) profile.headIconView.getDrawable()).getBitmap().getWidth() == 288);
		Bitmap shown = ((BitmapDrawable) profile.headIconView.getDrawable()).getBitmap();
		int pixel = shown.getPixel(144, 144);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
	}

	@Test
	public void cameraWithoutExternalStorageWritesTheFileThatIsCropped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UserInformationActivity profile = openProfile();
		click(profile, R.id.head_icon_riv);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_lv)).performItemClick(null, 1, 1);
		Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		byte[] photo = {1, 2, 3, 4};
		// Written as a camera app would, through the provider (a ParcelFileDescriptor's own close
		// needs java.io opened to the class path, so the descriptor is closed by the stream).
		OutputStream out = new FileOutputStream(profile.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor());
		out.write(photo);
		out.close();
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
		Intent cropStart = shadowOf(profile).getNextStartedActivityForResult().intent;
		File cropped = (File) cropStart.getSerializableExtra("file");
		assertTrue(Arrays.equals(photo, Files.readAllBytes(cropped.toPath())));
	}

	@Test
	public void storageSpaceShowsOnTheProfileAndTheStorageScreen() throws Exception {
		final int[] requests = new int[1];
		KeyedListener<ResponseData> counter = (k, data) -> requests[0]++;
		NotificationCenter.getInstance().register("getspaceinfo", counter);
		ActivityController<UserInformationActivity> first = start(UserInformationActivity.class, null);
		UserInformationActivity unverified = first.get();
		waitFor(() -> requests[0] == 1);
		assertEquals(View.VISIBLE, unverified.findViewById(R.id.account_manage_verify_btn).getVisibility());
		assertEquals(View.GONE, unverified.findViewById(R.id.am_storage_info_tv).getVisibility());
		// A resume within two minutes of the last request asks nothing.
		first.pause().resume();

		// Verified through the profile's button with the mailed code.
		unverified.lastClickTime = 0;
		unverified.findViewById(R.id.account_manage_verify_btn).performClick();
		final VerifyActivity[] verify = new VerifyActivity[1];
		next("GetActCodeNoCap", () -> {
			try {
				verify[0] = open(shadowOf(unverified).getNextStartedActivity());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		((EditText) verify[0].findViewById(R.id.verify_code_et)).setText(server.sentCode(USER));
		verify[0].findViewById(R.id.verify_done_mail_btn).performClick();
		waitFor(() -> manager().getAccountInfo().verifyStatus);
		UserInformationActivity profile = openProfile();
		String expected = profile.getString(R.string.account_manage_storage_info,
				InputValidator.formatSize(0), InputValidator.formatSize(2L * 1024 * 1024 * 1024));
		waitFor(() -> expected.equals(text(profile, R.id.am_storage_info_tv)));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.am_storage_info_tv).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.account_manage_verify_btn).getVisibility());
		NotificationCenter.getInstance().unregister("getspaceinfo", counter);
		assertEquals(2, requests[0]);

		DataSyncActivity sync = start(DataSyncActivity.class, null).get();
		sync.findViewById(R.id.user_info_storage_rl).performClick();
		Intent storage = shadowOf(sync).getNextStartedActivity();
		StorageActivity screen = open(storage);
		waitFor(() -> expected.equals(text(screen, R.id.storage_info_tv)));
	}

	private UpdatePwdActivity openPasswordChange(UserInformationActivity profile) throws Exception {
		profile.findViewById(R.id.more_ib).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.outbox_tv).performClick();
		return open(shadowOf(profile).getNextStartedActivityForResult().intent);
	}

	private static void submit(UpdatePwdActivity screen, String oldPwd, String newPwd, String confirm) {
		((EditText) screen.findViewById(R.id.change_pwd_old_et)).setText(oldPwd);
		((EditText) screen.findViewById(R.id.change_pwd_1_et)).setText(newPwd);
		((EditText) screen.findViewById(R.id.change_pwd_2_et)).setText(confirm);
		screen.findViewById(R.id.change_pwd_done_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void passwordChangeSignsOutAndOnlyTheNewPasswordLogsIn() throws Exception {
		UpdatePwdActivity screen = openPasswordChange(openProfile());
		submit(screen, PASSWORD, "better34", "better34");
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(screen).getNextStartedActivity();
		while (!"com.ralsadex.account.intent.login".equals(login.getAction())) {
			login = shadowOf(screen).getNextStartedActivity();
		}
		assertTrue(login.getBooleanExtra("FromPwd", false));
		waitFor(() -> !manager().isAuthorized());

		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ResponseData old = next("Login", () -> new AccountHelper().login(pkg, USER, PASSWORD, null, null));
		assertEquals(100002, old.errorCode);
		ResponseData fresh = next("Login", () -> new AccountHelper().login(pkg, USER, "better34", null, null));
		assertEquals(0, fresh.errorCode);
	}

	@Test
	public void passwordChangeChecksItsInputAndTheOldPassword() throws Exception {
		UpdatePwdActivity screen = openPasswordChange(openProfile());
		submit(screen, "", "", "");
		assertEquals(screen.getString(R.string.old_password_none), toast());
		for (String[] bad : new String[][] {{"abc12", "better34"}, {PASSWORD, "12345678"}, {PASSWORD, "abcdefgh"}}) {
			submit(screen, bad[0], bad[1], bad[1]);
			assertEquals(screen.getString(R.string.bad_pass), toast());
		}
		submit(screen, PASSWORD, PASSWORD, PASSWORD);
		assertEquals(screen.getString(R.string.oldpwd_equal_newpwd), toast());
		assertEquals("", text(screen, R.id.change_pwd_old_et));
		submit(screen, PASSWORD, "better34", "better35");
		assertEquals(screen.getString(R.string.bad_pass_again), toast());

		ResponseData refused = next("updatePwd", () -> submit(screen, "wrong123", "better34", "better34"));
		assertEquals(52, refused.errorCode);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.old_pwd_error), toast());
		assertEquals(PASSWORD, serverUser().password);
		assertTrue(manager().isAuthorized());
		// a symbol followed by letters is strong enough to be sent
		refused = next("updatePwd", () -> submit(screen, "wrong123", "!abcdefg", "!abcdefg"));
		assertEquals(52, refused.errorCode);
	}

	@Test
	public void logoutFromTheProfileOpensLogin() throws Exception {
		UserInformationActivity profile = openProfile();
		profile.findViewById(R.id.more_ib).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ResultEvent out = next("Logout", () -> menu.findViewById(R.id.setting_tv).performClick());
		assertEquals(0, out.errorCode);
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertTrue(profile.isFinishing());
		waitFor(() -> !new File(profile.getFilesDir(), ".account").exists());
		assertFalse(manager().isAuthorized());
		assertNull(manager().getAccountInfo());
	}
}
