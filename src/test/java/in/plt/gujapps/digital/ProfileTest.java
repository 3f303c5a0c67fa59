/*
 * Tests the profile and network screens. The cases are saving the profile form and reading it back
 * after a new login, the order of the form checks, the birth date picker across recreation, the
 * total-joining dialog, the level-by-level network list with back navigation, and the group and
 * bitcoin rate screens. Each test adds users to the store, and the last addUser argument names a
 * referrer's mobile so that tests can build a down line. Private helpers open the profile screen,
 * set the date picker, pick list items and find network rows. profile() must run before pickDate
 * or pick, which read the profile fragment and its dialogs.
 */
package in.plt.gujapps.digital;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Store;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.fragment.AdvanceNetworkFragment;
import in.plt.gujapps.digital.fragment.NetworkFragment;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends BackendTestCase {

	@Test
	public void savedProfileIsWhatTheStandInAndTheNextLoginReturn() throws Exception {
		Store.User user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		MainActivity main = profile(signIn("9876500001", "secret1"));
		assertEquals("Asha", text(main, R.id.etName));
		assertEquals("9876500001", text(main, R.id.etMobileNumber));
		// The joining date shows the store's joined time formatted as MM-dd-yyyy.
		assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(new Date(user.joined)), text(main, R.id.etJoiningDate));
		assertEquals("India", text(main, R.id.etCountry));

		((EditText) main.findViewById(R.id.etName)).setText("Asha Patel");
		((EditText) main.findViewById(R.id.etAddress)).setText("12 Lake Road");
		click(main, R.id.etBirthDate);
		pickDate(main);
		click(main, R.id.etState);
		// Picking a state loads its cities behind the shared progress dialog, so the city list is
		// opened only after that dialog hides.
		pick("Maharashtra");
		waitFor(() -> !Utils.dialog.isShowing());
		click(main, R.id.etCity);
		pick("Pune");
		click(main, R.id.rbtnFemale);
		click(main, R.id.btnSave);
		waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("Asha Patel", user.name);
		assertEquals("12 Lake Road", user.address);
		// Months count from 0 in GregorianCalendar as in updateDate, so this is the same day
		// pickDate sets. After saving, the field shows it zero-padded, though the picker wrote it
		// without padding.
		assertEquals(new GregorianCalendar(1990, 2, 5).getTimeInMillis(), user.birthDate);
		assertEquals("12", user.stateId);
		assertEquals("122", user.cityId);
		assertEquals("Female", user.gender);
		assertEquals("03-05-1990", text(main, R.id.etBirthDate));

		// Clearing the saved details makes the next profile load come from the login reply, not
		// from details left over from the first session.
		Preferences.setUserDetails("");
		main = profile(signIn("9876500001", "secret1"));
		JSONObject stored = new JSONObject(Preferences.getUserDetails());
		assertEquals("Pune", stored.getString("city"));
		assertEquals("Asha Patel", text(main, R.id.etName));
		assertEquals("03-05-1990", text(main, R.id.etBirthDate));
		assertEquals("Maharashtra", text(main, R.id.etState));
		assertTrue(((RadioButton) main.findViewById(R.id.rbtnFemale)).isChecked());
	}

	@Test
	public void formChecksStopAtTheFirstMissingField() throws Exception {
		Store.User user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		MainActivity main = profile(signIn("9876500001", "secret1"));
		((EditText) main.findViewById(R.id.etName)).setText(" ");
		click(main, R.id.btnSave);
		assertEquals(main.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.etName)).setText("Asha Patel");
		click(main, R.id.btnSave);
		assertEquals(main.getString(R.string.select_birth_date), ShadowToast.getTextOfLatestToast());

		// No state picked yet, then a state but no city: nothing is sent, nor do the stored details change.
		((EditText) main.findViewById(R.id.etBirthDate)).setText("3-5-1990");
		((EditText) main.findViewById(R.id.etAddress)).setText("12 Lake Road");
		click(main, R.id.btnSave);
		assertEquals(main.getString(R.string.select_state), ShadowToast.getTextOfLatestToast());
		click(main, R.id.etState);
		pick("Maharashtra");
		waitFor(() -> !Utils.dialog.isShowing());
		click(main, R.id.btnSave);
		assertEquals(main.getString(R.string.select_city), ShadowToast.getTextOfLatestToast());
		// Both the store and the saved preferences keep the old name, so a failed check sends
		// nothing.
		assertEquals("Asha", user.name);
		assertEquals("Asha", new JSONObject(Preferences.getUserDetails()).getString("user_name"));
	}

	@Test
	public void birthDatePickerOpenWhenTheScreenIsRecreatedStillSetsTheDate() {
		store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		MainActivity main = profile(signIn("9876500001", "secret1"));
		click(main, R.id.etBirthDate);
		// Saves state with the picker open and builds a new MainActivity from it, so the picker is
		// restored inside a new profile fragment.
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
		shadowOf(Looper.getMainLooper()).idle();
		// pickDate asserts the field text, so this fails if the restored picker does not reach the
		// new fragment's field.
		pickDate(again);
	}

	@Test
	public void totalJoiningCountsTheWholeDownLine() {
		store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		// The last argument links each user to a referrer: two direct members, plus one under the
		// first of them, make three in the whole down line.
		store.addUser("Bina", "9876500002", "bina@example.com", "secret2", "India", "9876500001");
		store.addUser("Chetan", "9876500003", "chetan@example.com", "secret3", "India", "9876500001");
		store.addUser("Dev", "9876500004", "dev@example.com", "secret4", "India", "9876500002");
		MainActivity main = profile(signIn("9876500001", "secret1"));
		click(main, R.id.btnTotalJoining);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvTotalJoining) != null);
		assertEquals("Total Joining is 3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTotalJoining)).getText().toString());
	}

	@Test
	public void networkDrillsDownLevelByLevelAndBackReturns() {
		store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		store.addUser("Bina", "9876500002", "bina@example.com", "secret2", "India", "9876500001");
		store.addUser("Esha", "9876500005", "esha@example.com", "secret5", "India", "9876500001");
		store.addUser("Chetan", "9876500003", "chetan@example.com", "secret3", "India", "9876500002");
		store.addUser("Dev", "9876500004", "dev@example.com", "secret4", "India", "9876500003");
		MainActivity main = signIn("9876500001", "secret1");
		Fragment network = open(main, R.id.menuNetwork);
		assertTrue(network instanceof NetworkFragment);
		View bina = row(network, "Bina");
		// tvTotalUser shows a member's direct referrals: the first member has one and the second
		// has none.
		assertEquals("1", ((TextView) bina.findViewById(R.id.tvTotalUser)).getText().toString());
		assertEquals("9876500002", ((TextView) bina.findViewById(R.id.tvMobile)).getText().toString());
		assertEquals("0", ((TextView) row(network, "Esha").findViewById(R.id.tvTotalUser)).getText().toString());

		Fragment level2 = tap(main, bina);
		View chetan = row(level2, "Chetan");
		// Below the first level, the mobile number is hidden.
		assertEquals(View.GONE, chetan.findViewById(R.id.tvMobile).getVisibility());
		// The previous level is hidden, not removed, so going back can show it again.
		assertTrue(network.isHidden());
		Fragment level3 = tap(main, chetan);
		assertNotNull(row(level3, "Dev"));

		// Each back press pops one level, and idling lets the fragment transaction complete.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(level2, main.getSupportFragmentManager().findFragmentById(R.id.content_fragment));
		assertFalse(level2.isHidden());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(network, main.getSupportFragmentManager().findFragmentById(R.id.content_fragment));
		assertFalse(network.isHidden());
	}

	@Test
	public void yourGroupShowsAndStoresTheUsersGroup() {
		Store.User user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		MainActivity main = signIn("9876500001", "secret1");
		// Set in the store after sign-in, so the group shown must come from the group screen's own
		// reply, not from login.
		user.group = "Gold";
		open(main, R.id.menuYourGroup);
		waitFor(() -> text(main, R.id.tvString2).equals("Gold"));
		assertEquals(group("Gold").get("text"), text(main, R.id.tvString1));
		assertEquals("Gold", Preferences.getGroup());
		// Polls until the loaded image has that colour at pixel (1,1). Until then the helper
		// returns 0.
		waitFor(() -> pixel(main, R.id.ivGroupImage) == 0xFFFFC107);
	}

	@Test
	public void bitcoinRateShowsTheSeededRate() {
		store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		MainActivity main = signIn("9876500001", "secret1");
		open(main, R.id.menuBitCoinRate);
		// The seed rate is turned into text with String.valueOf, so the screen must show the
		// number in that same form.
		String rate = String.valueOf(((Map<?, ?>) store.seed("bitcoin")).get("rate"));
		waitFor(() -> text(main, R.id.tvBitcoinRate).equals(rate));
		waitFor(() -> pixel(main, R.id.ivBitcoinImage) == 0xFFF7931A);
	}

	/** A pixel of the image view's picture: the served image's colour, or the grey placeholder's. */
	private static int pixel(MainActivity main, int id) {
		Drawable d = ((ImageView) main.findViewById(id)).getDrawable();
		// Anything but a bitmap, such as the placeholder, gives 0, which matches neither colour
		// awaited above.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}

	/** Opens the profile screen and waits until its state list has loaded. */
	private static MainActivity profile(MainActivity main) {
		open(main, R.id.menuProfile);
		// Utils.dialog is the shared progress dialog, and waiting for it to hide means the state
		// list request has finished.
		waitFor(() -> !Utils.dialog.isShowing());
		return main;
	}

	/** Sets March 5, 1990 in the open birth date picker. */
	private static void pickDate(MainActivity main) {
		Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		// The picker is a DialogFragment tagged DatePicker in the profile fragment's child
		// fragment manager.
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) profile.getChildFragmentManager().findFragmentByTag("DatePicker")).getDialog();
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The field uses month-day-year without zero padding.
		assertEquals("3-5-1990", text(main, R.id.etBirthDate));
	}

	/** Picks the item with that text in the open list dialog. */
	private static void pick(String item) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			if (item.equals(list.getAdapter().getItem(k))) list.performItemClick(null, k, k);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Map<String, Object> group(String name) {
		for (Map<String, Object> g : store.list("groups"))
			if (g.get("group").equals(name)) return g;
		return null;
	}

	/** Waits for the row with that name in the fragment's list and returns it. */
	private static View row(Fragment fragment, String name) {
		RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.networkListView);
		View[] found = new View[1];
		waitFor(() -> {
			// RecyclerView creates rows only during layout, so each poll measures and lays it out
			// at a fixed 1080 by 1920 size before scanning its children.
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 1920);
			for (int k = 0; k < list.getChildCount(); k++)
				if (((TextView) list.getChildAt(k).findViewById(R.id.tvName)).getText().toString().equals(name)) found[0] = list.getChildAt(k);
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps a member's row and returns the level it opens. */
	private static Fragment tap(MainActivity main, View row) {
		Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		row.performClick();
		// A different fragment in the content container means the tapped member's level is now
		// shown.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != before);
		Fragment level = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		assertTrue(level instanceof AdvanceNetworkFragment);
		return level;
	}
}
