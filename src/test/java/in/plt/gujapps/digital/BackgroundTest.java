package in.plt.gujapps.digital;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.app.Instrumentation;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;
import java.util.Map;

import backend.Store;
import in.plt.gujapps.digital.activity.AlreadyInstallReportActivity;
import in.plt.gujapps.digital.activity.LoginActivity;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.activity.RemoveAppNameActivity;
import in.plt.gujapps.digital.fragment.NotificationFragment;
import in.plt.gujapps.digital.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends BackendTestCase {

	/** The phone's contacts, as the contacts provider answers MainActivity's query. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[]{"Meera", "98250 11111"});
			cursor.addRow(new Object[]{"Kiran", "+91 98250 22222"});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Delivers a push as the GCM stand-in does: the broadcast, its receiver, then the intent service. */
	private static List<Notification> push(Intent message) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushPostsANotificationThatOpensTheNotificationsScreen() throws Exception {
		assertTrue(push(new Intent().putExtra("message", "no code")).isEmpty());
		Notification withoutUser = push(new Intent().putExtra("message", "Hello").putExtra("code", "1")).get(0);
		assertEquals("Hello", withoutUser.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(LoginActivity.class.getName(), shadowOf(withoutUser.contentIntent).getSavedIntent().getComponent().getClassName());

		store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		signIn("9876500001", "secret1");
		Notification n = null;
		for (Notification each : push(new Intent().putExtra("message", "New offer").putExtra("code", "2")))
			if ("New offer".equals(each.extras.getString(Notification.EXTRA_TEXT)))
				n = each;
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof NotificationFragment);
	}

	@Test
	public void contactsAreUploadedOnceAfterLogin() {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		Store.User user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		signIn("9876500001", "secret1");
		waitFor(() -> user.contactsUploaded);
		List<Object> sent = server.store().part("contacts", java.util.HashMap<String, List<Object>>::new).get(user.uniqueId);
		assertEquals(2, sent.size());
		assertEquals("Kiran", ((Map<?, ?>) sent.get(1)).get("contact_name"));
		assertEquals("+91 98250 22222", ((Map<?, ?>) sent.get(1)).get("contact_mobile_number"));

		// The next login reports them uploaded, so MainActivity does not send them again.
		server.store().part("contacts", java.util.HashMap<String, List<Object>>::new).clear();
		signIn("9876500001", "secret1");
		waitFor(() -> true);
		assertTrue(server.store().part("contacts", java.util.HashMap<String, List<Object>>::new).isEmpty());
	}

	@Test
	public void uninstallOfADownloadedOfferAppIsReportedAndListed() throws Exception {
		Store.User user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		signIn("9876500001", "secret1");
		store.appEvent(user.uniqueId, "1", "com.example.quicknotes", "download");
		// The platform hands the broadcast to the receiver that the manifest registers for it.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.quicknotes"));
		Context app = RuntimeEnvironment.getApplication();
		String receiver = app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name;
		// An update first removes the old version with EXTRA_REPLACING: no uninstall to report.
		((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
		((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, removed);
		waitFor(() -> store.appEvents(user.uniqueId).size() == 2);
		Store.AppEvent uninstall = store.appEvents(user.uniqueId).get(1);
		assertEquals("uninstall", uninstall.kind);
		assertEquals("1", uninstall.appId);

		AlreadyInstallReportActivity report = Robolectric.buildActivity(AlreadyInstallReportActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		ListView rows = (ListView) report.findViewById(R.id.lvAlreadyAppHistory);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tvFields)).getText().toString().contains("Uninstalled"));
	}

	@Test
	public void installedJoinPackagesOpenTheRemoveAppsScreen() {
		store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		MainActivity main = signIn("9876500001", "secret1");
		waitFor(() -> !Preferences.getPackageNameList().isEmpty());
		assertEquals(store.setting("join_package"), Preferences.getPackageNameList());
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		assertNull(shadowOf(main).getNextStartedActivity());

		PackageInfo info = new PackageInfo();
		info.packageName = store.setting("join_package").split(",")[1];
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Battery Boost";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		Intent remove = shadowOf(main).getNextStartedActivity();
		RemoveAppNameActivity screen = Robolectric.buildActivity(RemoveAppNameActivity.class, remove).setup().get();
		assertEquals("Battery Boost", text(screen, R.id.tvAppNameList));
	}
}
