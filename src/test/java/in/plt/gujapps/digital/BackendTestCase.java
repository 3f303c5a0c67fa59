package in.plt.gujapps.digital;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;
import in.plt.gujapps.digital.activity.LoginActivity;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test harness: the backend stand-in on a free port, the app pointed at it, the screens' permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
	protected BackendServer server;
	protected Store store;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		store = server.store();
		Constants.MainUrl = server.url();
		// These two are made from MainUrl when Constants loads.
		Constants.terms_condition_url = server.url() + "terms_conditions/";
		Constants.about_us_url = server.url() + "about_us/";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The device's IMEI, which Utils.getKey reads.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Signs in through the login screen and returns the MainActivity it opens, showing its first screen. */
	protected MainActivity signIn(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etMobileNo)).setText(mobile);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		click(login, R.id.btnLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Home's progress dialog holds the screen until its list arrives, as it does for a user.
		waitFor(() -> !Utils.dialog.isShowing());
		return home;
	}

	/** Picks an item of MainActivity's menu and returns the fragment it shows. */
	protected static Fragment open(MainActivity main, int menuId) {
		Menu menu = new PopupMenu(main, main.findViewById(R.id.content_fragment)).getMenu();
		main.getMenuInflater().inflate(R.menu.menu_main, menu);
		main.onOptionsItemSelected(menu.findItem(menuId));
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
