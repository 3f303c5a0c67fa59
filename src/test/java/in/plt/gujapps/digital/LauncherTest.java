/*
 * Checks that the launcher entry point routes by sign-in state. With no stored user id,
 * MainActivity finishes at once and starts LoginActivity. With an id stored, it stays open and
 * shows the home fragment.
 */
package in.plt.gujapps.digital;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import in.plt.gujapps.digital.activity.LoginActivity;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.fragment.HomeFragmentNew;
import in.plt.gujapps.digital.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends BackendTestCase {

	/**
	 * Returns the MAIN/LAUNCHER intent for this package only if the first activity the package
	 * manager resolves for it is MainActivity. Otherwise it returns null, rather than an intent
	 * aimed at the wrong class.
	 */
	static Intent launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0)
				.activityInfo.name.equals(MainActivity.class.getName()) ? main.setClass(RuntimeEnvironment.getApplication(), MainActivity.class) : null;
	}

	@Test
	public void launcherOpensLoginWithoutUserAndHomeWithOne() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		assertTrue(first.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// With only a user id stored, the second launch is expected to stay on MainActivity and
		// load HomeFragmentNew into the content container.
		Preferences.setUserId("100001");
		MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof HomeFragmentNew);
		assertTrue(!home.isFinishing());
	}
}
