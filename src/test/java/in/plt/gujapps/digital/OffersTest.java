/*
 * Tests the earning screens reached from the home fragment. These are the Application tab, which
 * offers apps not yet installed, the Offers tab with like state and counts, and the offer page
 * that credits one view a day. They also cover app downloads credited on return and the OfferWall
 * fragment. home() must run first in each test, because it creates the user and sets the main
 * field that the other helpers read. Installs are simulated by registering packages with
 * Robolectric's package manager, and returning from the store is simulated by pausing and resuming
 * MainActivity around the install.
 */
package in.plt.gujapps.digital;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Offers;
import backend.Store;
import in.plt.gujapps.digital.activity.AdsDetailActivity;
import in.plt.gujapps.digital.activity.AppDownloadDetailActivity;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.fragment.HomeFragmentNew;
import in.plt.gujapps.digital.fragment.OfferWall;
import in.plt.gujapps.digital.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OffersTest extends BackendTestCase {
	/**
	 * Set by home(). The ledger and balance checks read this user's entries.
	 */
	private Store.User user;
	private MainActivity main;

	@Test
	public void applicationTabListsAppsNotInstalledAndRecordsTheInstalledOnes() {
		// Installed before sign-in, so the first load reports this app as installed and leaves it
		// out of the list.
		install("com.example.dailyquiz");
		ListView apps = home();
		assertEquals(Arrays.asList("Quick Notes", "Budget Book"), names(apps, R.id.tvName));
		// The package list saved in preferences must equal the backend's join_package setting.
		assertEquals(store.setting("join_package"), Preferences.getPackageNameList());
		// The stand-in keeps the installed report: removed again, Daily Quiz is still not offered.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.dailyquiz");
		// Each reload sets a new adapter, so a change of identity marks the reload as done.
		Object old = apps.getAdapter();
		click(main, R.id.btnDownload);
		waitFor(() -> apps.getAdapter() != old);
		assertEquals(Arrays.asList("Quick Notes", "Budget Book"), names(apps, R.id.tvName));
		install("com.example.quicknotes");
		install("com.example.budgetbook");
		click(main, R.id.btnDownload);
		// With all three apps installed, the tab shows the no-data layout with its message.
		waitFor(() -> main.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.NoAppFound1), text(main, R.id.txtMsg));
	}

	@Test
	public void offersTabShowsTheUsersLikeStateAndTheCount() throws Exception {
		Store.User other = store.addUser("Mira", "9876500012", "mira@example.com", "secret2", "India", "");
		// Another user's like on offer 1 raises the total but not this user's own like flag.
		Offers.like(store, other.uniqueId, "1", true);
		home();
		ListView offers = offersTab();
		assertEquals(Arrays.asList("Festival Sale", "Cricket Scores"), names(offers, R.id.tvTitle));
		JSONObject first = (JSONObject) offers.getAdapter().getItem(0);
		// likes holds this user's own like as 0 or 1, and likes_count holds the total across
		// users.
		assertEquals("0", first.getString("likes"));
		assertEquals("1", first.getString("likes_count"));
	}

	@Test
	public void offerDetailCreditsTheViewOnceADayAndFlipsTheLike() throws Exception {
		home();
		AdsDetailActivity ads = openOffer(0);
		assertEquals("Festival Sale", text(ads, R.id.tvTitle));

		click(ads, R.id.ibtnLikeUnlike);
		// The like also updates the static offer list HomeFragmentNew keeps, and reloading the
		// Offers tab shows it.
		waitFor(() -> text(ads, R.id.tvLikeCount).equals("1"));
		assertEquals("1", HomeFragmentNew.offerJObjList.get(0).getString("likes"));
		assertEquals("1", ((JSONObject) offersTab().getAdapter().getItem(0)).getString("likes"));
		click(ads, R.id.ibtnLikeUnlike);
		waitFor(() -> text(ads, R.id.tvLikeCount).equals("0"));
		assertEquals("0", ((JSONObject) offersTab().getAdapter().getItem(0)).getString("likes_count"));

		click(ads, R.id.tvDesc);
		Dialog description = ShadowDialog.getLatestDialog();
		assertEquals(HomeFragmentNew.offerJObjList.get(0).getString("description"),
				((TextView) description.findViewById(R.id.txtDescription)).getText().toString());
		click(ads, R.id.tvGotToWeb);
		assertEquals("https://shop.example.com/festival", shadowOf(ads).getNextStartedActivity().getDataString());

		// Finishing the page load credits the view. 0.50 must show in the action bar and in the
		// saved main balance.
		viewed(ads, "Rs. 0.50");
		assertEquals("Rs. 0.50", Preferences.getMainBalance());
		// The credit is recorded with the offer's id as its ref.
		assertEquals("offer:1", store.entries(user.uniqueId).get(0).ref);
		// The same offer the same day is not credited again.
		AdsDetailActivity again = openOffer(0);
		finishPage(again);
		// String.valueOf keeps the check from failing on a null toast text.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already"));
		assertEquals(0.5, store.balance(user.uniqueId), 0.001);
		assertEquals("Rs. 0.50", Preferences.getMainBalance());
	}

	@Test
	public void downloadedAppIsCreditedOnReturnAndTheBalanceAddsUp() throws Exception {
		ListView apps = home();
		AppDownloadDetailActivity detail = openApp(apps, 0);
		assertEquals("Quick Notes", text(detail, R.id.tvAppName));
		// The detail screen shows two instruction views for this app.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.llytInstruction)).getChildCount());
		click(detail, R.id.btnDownloadNow);
		assertEquals("https://play.example.com/store/apps/details?id=com.example.quicknotes",
				shadowOf(detail).getNextStartedActivity().getDataString());

		// Installing while MainActivity is paused, then resuming it, leads to the download credit
		// checked below.
		comeBackWith("com.example.quicknotes");
		// The installed app drops out and the remaining apps keep their order.
		waitFor(() -> names(apps, R.id.tvName).equals(Arrays.asList("Daily Quiz", "Budget Book")));
		assertEquals(5.0, store.balance(user.uniqueId), 0.001);
		assertEquals("1", store.appEvents(user.uniqueId).get(0).appId);
		assertTrue(ShadowToast.showedToast("Rs. 5.00 credited for installing Quick Notes"));
		waitFor(() -> MainActivity.txtWallet.getText().toString().equals("Rs. 5.00"));

		// An offer view on top: the balance is the sum of both credits.
		viewed(openOffer(0), "Rs. 5.50");
		assertEquals(5.5, store.balance(user.uniqueId), 0.001);
	}

	@Test
	public void offerWallListsTheAppsReloadsAfterADownloadAndServesItsPage() {
		home();
		OfferWall wall = (OfferWall) open(main, R.id.menuOfferWall);
		ListView apps = wall.getView().findViewById(R.id.lvAppList);
		waitFor(() -> apps.getAdapter() != null);
		assertEquals(Arrays.asList("Quick Notes", "Daily Quiz", "Budget Book"), names(apps, R.id.tvName));
		// Position 1 is the second app, whose install alone brings the balance to 3.5.
		click(openApp(apps, 1), R.id.btnDownloadNow);
		comeBackWith("com.example.dailyquiz");
		waitFor(() -> names(apps, R.id.tvName).equals(Arrays.asList("Quick Notes", "Budget Book")));
		assertEquals(3.5, store.balance(user.uniqueId), 0.001);
		// With every offered app installed after the next download, the list empties.
		install("com.example.quicknotes");
		// After the reload, position 1 is the last app still offered.
		click(openApp(apps, 1), R.id.btnDownloadNow);
		comeBackWith("com.example.budgetbook");
		waitFor(() -> wall.getView().findViewById(R.id.tvNodataFound).getVisibility() == View.VISIBLE);
		assertEquals(0, apps.getCount());

		wall.getView().findViewById(R.id.btnServe).performClick();
		WebView serve = wall.getView().findViewById(R.id.wvServe);
		assertEquals(View.VISIBLE, serve.getVisibility());
		// The serve button shows the web view and loads comming/ under the test server's base URL,
		// with a wait dialog until the page finishes.
		assertEquals(server.url() + "comming/", shadowOf(serve).getLastLoadedUrl());
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// onPageFinished is called by hand so the client closes the wait dialog.
		shadowOf(serve).getWebViewClient().onPageFinished(serve, server.url() + "comming/");
		assertFalse(wait.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anOfferLogoThatFailsToLoadStopsItsSpinner() {
		// Points offer 2's logo at an image path that fails to load.
		Store.find(store.list("offers"), "id", "2").put("logo_url", "images/offers/removed.png");
		home();
		ListView offers = offersTab();
		View row = offers.getAdapter().getView(1, null, offers);
		ImageView logo = row.findViewById(R.id.ivIcon);
		waitFor(() -> {
			// Advances the main looper clock on each poll so that delayed image-loading work can
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return logo.getDrawable() != null;
		});
		assertEquals(View.GONE, row.findViewById(R.id.prg).getVisibility());
	}

	/** Signs a new user in and waits for the Home screen's Application list. */
	private ListView home() {
		user = store.addUser("Ravi", "9876500011", "ravi@example.com", "secret1", "India", "");
		main = signIn("9876500011", "secret1");
		ListView apps = main.findViewById(R.id.lvAppList);
		waitFor(() -> apps.getAdapter() != null);
		return apps;
	}

	private ListView offersTab() {
		ListView offers = main.findViewById(R.id.lvOfferList);
		Object old = offers.getAdapter();
		click(main, R.id.btnOFFERS);
		// Waits for a new adapter, not just any, so that a tab opened a second time returns fresh
		// data.
		waitFor(() -> offers.getAdapter() != null && offers.getAdapter() != old);
		return offers;
	}

	private AdsDetailActivity openOffer(int position) {
		ListView offers = offersTab();
		// The item click starts AdsDetailActivity, which is then built from the intent
		// MainActivity recorded.
		offers.performItemClick(offers.getAdapter().getView(position, null, offers), position, 0);
		return Robolectric.buildActivity(AdsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private AppDownloadDetailActivity openApp(ListView apps, int position) {
		// Rows are built fresh from the adapter, so the button can be tapped whether or not the
		// list has laid out. The detail activity comes from MainActivity's recorded intent.
		apps.getAdapter().getView(position, null, apps).findViewById(R.id.btnDownload).performClick();
		return Robolectric.buildActivity(AppDownloadDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Lets the offer page finish loading and waits until the credited balance shows in the action bar. */
	private static void viewed(AdsDetailActivity ads, String balance) {
		finishPage(ads);
		// The balance label lives in the action bar's custom view, not in the activity layout.
		TextView wallet = ads.getSupportActionBar().getCustomView().findViewById(R.id.txtWallet);
		waitFor(() -> wallet.getText().toString().equals(balance));
	}

	private static void finishPage(AdsDetailActivity ads) {
		WebView page = ads.findViewById(R.id.wvOfferImage);
		// The URL passed is not used here. The call only fires the client's page-finished
		// handling, which leads to the credit.
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
	}

	/** The user installs the app from the store page and comes back to MainActivity. */
	private void comeBackWith(String packageName) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		install(packageName);
		instrumentation.callActivityOnResume(main);
	}

	/**
	 * Registers a bare PackageInfo, enough for the package manager to list the package as
	 * installed.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The texts that the list's rows show in the view with that id. */
	private static List<String> names(ListView list, int id) {
		// Reads each row built from the adapter rather than the list's children, so every item
		// counts even before layout.
		List<String> names = new ArrayList<>();
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			names.add(text(list.getAdapter().getView(k, null, list), id));
		return names;
	}
}
