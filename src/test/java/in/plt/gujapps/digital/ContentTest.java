package in.plt.gujapps.digital;

import android.Manifest;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Content;
import backend.Store;
import in.plt.gujapps.digital.activity.ChoosePhoto;
import in.plt.gujapps.digital.activity.EntertainmentActivity;
import in.plt.gujapps.digital.activity.FullViewIMage;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.activity.UploadedFullScreenActivity;
import in.plt.gujapps.digital.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest extends BackendTestCase {

	private Store.User user;

	private MainActivity member() {
		user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		return signIn("9876500001", "secret1");
	}

	/** The adapter's view for a row, as the list binds it. */
	private static View row(android.widget.AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for Picasso, which hands its results to the screen in batches 200 ms apart on the device's clock. */
	private static void waitForPicasso(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.getAsBoolean();
		});
	}

	private static Bitmap bitmap(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void queryIsCheckedSentAndItsAnswerShowsInHistory() {
		MainActivity main = member();
		open(main, R.id.menuQuery);
		waitFor(() -> text(main, R.id.tvWhatsappNo).equals("+91 90000 11122"));
		assertEquals("+91 90000 33344", text(main, R.id.tvCustomerCareNo));

		click(main, R.id.btnSaveQuery);
		assertEquals(main.getString(R.string.select_query), ShadowToast.getTextOfLatestToast());
		click(main, R.id.etSelectQuery);
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		assertEquals(4, types.getAdapter().getCount());
		types.performItemClick(null, 1, 0);
		assertEquals("Withdrawal", text(main, R.id.etSelectQuery));
		click(main, R.id.btnSaveQuery);
		assertEquals(main.getString(R.string.enter_query), ShadowToast.getTextOfLatestToast());
		assertTrue(Content.queries(store, user.uniqueId).isEmpty());

		((EditText) main.findViewById(R.id.etQuery)).setText("My withdrawal is pending");
		click(main, R.id.btnSaveQuery);
		waitFor(() -> text(main, R.id.etQuery).isEmpty());
		List<Content.Query> sent = Content.queries(store, user.uniqueId);
		assertEquals(1, sent.size());
		assertEquals("Withdrawal", sent.get(0).type);
		assertEquals("My withdrawal is pending", sent.get(0).text);

		Content.answer(store, sent.get(0).id, "Paid today");
		click(main, R.id.btnHistory);
		ListView history = main.findViewById(R.id.lvQueryHistory);
		waitFor(() -> history.getAdapter() != null);
		View row = row(history, 0);
		assertEquals("Withdrawal", text(row, R.id.tvTitle));
		assertEquals("My withdrawal is pending", text(row, R.id.tvQuestion));
		assertEquals("Paid today", text(row, R.id.tvAnswer));
		assertEquals(View.GONE, main.findViewById(R.id.tvNodataFound).getVisibility());
	}

	@Test
	public void historyTappedWhileTheCategoriesLoadLeavesTheQueryTypesFilled() {
		MainActivity main = member();
		// History is tapped as soon as the screen shows, before the category reply is handled.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menuQuery));
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.btnHistory).performClick();
		waitFor(() -> text(main, R.id.tvWhatsappNo).equals("+91 90000 11122"));
		click(main, R.id.btnRequest);
		click(main, R.id.etSelectQuery);
		assertEquals(4, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void notificationsShowTextImageAndVideoRows() {
		MainActivity main = member();
		open(main, R.id.menuNotification);
		ListView list = main.findViewById(R.id.lvNotification);
		waitFor(() -> list.getChildCount() > 1);
		assertEquals(3, list.getAdapter().getCount());
		// A tap on the picture while it still loads opens nothing.
		list.getChildAt(1).findViewById(R.id.ivNoti).performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		View text = row(list, 0);
		assertEquals("Welcome", text(text, R.id.tvNewsTitle));
		assertTrue(text(text, R.id.tvHelp).startsWith("New offers"));

		// The image row loads its picture from the server; a tap shows it full screen.
		View image = row(list, 1);
		ImageView picture = image.findViewById(R.id.ivNoti);
		assertEquals(View.VISIBLE, image.findViewById(R.id.LLimageView).getVisibility());
		waitForPicasso(() -> image.findViewById(R.id.prg).getVisibility() == View.GONE);
		assertEquals(64, bitmap(picture.getDrawable()).getWidth());
		picture.performClick();
		Intent full = shadowOf(main).getNextStartedActivity();
		assertEquals(FullViewIMage.class.getName(), full.getComponent().getClassName());
		FullViewIMage viewer = Robolectric.buildActivity(FullViewIMage.class, full).setup().get();
		ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(40, bitmap(shown.getDrawable()).getHeight());

		// The video row opens its link as it is.
		View video = row(list, 2);
		assertEquals(View.VISIBLE, video.findViewById(R.id.LLVideoView).getVisibility());
		video.findViewById(R.id.ivNotiVideo).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://video.example/watch?v=howto1", play.getDataString());
	}

	@Test
	public void entertainmentRowOpensItsDetailWhichPlaysTheVideo() {
		MainActivity main = member();
		open(main, R.id.menuEntertainment);
		ListView list = main.findViewById(R.id.lvNotification);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = row(list, 1);
		assertEquals("Comedy clip", text(row, R.id.tvTitle));

		row.findViewById(R.id.llytEntertainment).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		EntertainmentActivity item = Robolectric.buildActivity(EntertainmentActivity.class, detail).setup().get();
		assertEquals("Comedy clip", text(item, R.id.tvTitle));
		assertEquals("Five minutes of laughs.", text(item, R.id.tvDesc));
		click(item, R.id.btnPlayVideo);
		Intent play = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://video.example/watch?v=comedy1", play.getDataString());
	}

	@Test
	public void chosenPhotoIsUploadedShownAndOpenedFullScreen() throws Exception {
		MainActivity main = member();
		open(main, R.id.menuUploadedPhoto);
		waitFor(() -> main.findViewById(R.id.tvNodataFound).getVisibility() == View.VISIBLE);

		// A photo on the device, added to the media store, which names its file.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		Uri media = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor c = main.getContentResolver().query(media, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		click(main, R.id.llChooseFile);
		ChoosePhoto chooser = Robolectric.buildActivity(ChoosePhoto.class, shadowOf(main).getNextStartedActivity()).setup().get();
		chooser.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		GridView choices = chooser.findViewById(R.id.sdcard);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, choices.getChildCount());
		choices.getChildAt(0).performClick();
		assertTrue(chooser.isFinishing());

		// Back on the photo screen, which uploads the pick when it resumes.
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		GridView photos = main.findViewById(R.id.gridPhotos);
		waitFor(() -> photos.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.tvNodataFound).getVisibility());
		assertEquals(1, photos.getAdapter().getCount());
		List<byte[]> stored = Content.images(store, user.uniqueId);
		assertEquals(1, stored.size());
		assertEquals(Color.RED, BitmapFactory.decodeByteArray(stored.get(0), 0, stored.get(0).length).getPixel(5, 5));

		photos.performItemClick(null, 0, 0);
		Intent full = shadowOf(main).getNextStartedActivity();
		UploadedFullScreenActivity screen = Robolectric.buildActivity(UploadedFullScreenActivity.class, full).setup().get();
		ImageView shown = screen.findViewById(R.id.ivMain);
		waitForPicasso(() -> bitmap(shown.getDrawable()) != null && bitmap(shown.getDrawable()).getWidth() == 30);
		assertEquals(Color.RED, bitmap(shown.getDrawable()).getPixel(5, 5));
	}

	@Test
	public void photoChooserDoesNotAskAgainForStorageRefusedForGood() {
		ChoosePhoto chooser = Robolectric.buildActivity(ChoosePhoto.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(chooser).getLastRequestedPermission();
		// The user refuses and asks not to be asked again.
		chooser.onRequestPermissionsResult(100, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertSame(asked, shadowOf(chooser).getLastRequestedPermission());
	}

	@Test
	public void termsAndAboutLoadTheirPagesAndCloseTheProgress() {
		MainActivity main = member();
		for (int item : new int[] {R.id.menuTermsCondition, R.id.menuAboutUs}) {
			WebView web = open(main, item).getView().findViewById(R.id.wvTermsConditon);
			String url = shadowOf(web).getLastLoadedUrl();
			assertEquals(server.url() + (item == R.id.menuAboutUs ? "about_us/" : "terms_conditions/"), url);
			assertTrue(Utils.dialog.isShowing());
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			assertFalse(Utils.dialog.isShowing());
		}
	}

	@Test
	public void termsPageOpenWhenTheScreenIsRecreatedLoadsAgain() {
		MainActivity main = member();
		open(main, R.id.menuTermsCondition);
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
		WebView web = again.findViewById(R.id.wvTermsConditon);
		assertEquals(server.url() + "terms_conditions/", shadowOf(web).getLastLoadedUrl());
	}
}
