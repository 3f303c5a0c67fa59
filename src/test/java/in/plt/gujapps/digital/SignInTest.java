package in.plt.gujapps.digital;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import in.plt.gujapps.digital.activity.LoginActivity;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.activity.RegisterActivity;
import in.plt.gujapps.digital.fragment.HomeFragmentNew;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends BackendTestCase {

	@Test
	public void loginOpensHomeAndStoresTheUser() throws Exception {
		Store.User user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		// The 15.5 credited here is what the action bar must show, formatted with two decimals.
		store.credit(user.uniqueId, 15.5, "own", "app:1");
		MainActivity main = signIn("9876500001", "secret1");
		assertEquals(user.uniqueId, Preferences.getUserId());
		assertTrue(Preferences.getUserDetails().contains("asha@example.com"));
		// The Play services stand-in's registration id reached the backend with the login.
		assertFalse(user.gcmId.isEmpty());
		// The registration id saved in preferences is the same one stored on the user.
		assertEquals(Utils.getPref("registration_id", main), user.gcmId);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof HomeFragmentNew);
		// The action bar shows the ledger's balance.
		waitFor(() -> MainActivity.txtWallet.getText().toString().equals(main.getString(R.string.rs) + "15.50"));
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() {
		store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty mobile field gets its own toast; the password check is reached only once a
		// number is entered.
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.enter_mobileno), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.etMobileNo)).setText("9876500001");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
		click(login, R.id.btnLogin);
		// The backend refuses the wrong password, so the test waits for a toast that mentions the
		// password. No screen is started and the stored user id stays empty.
		waitFor(() -> ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", Preferences.getUserId());
	}

	@Test
	public void forgotPasswordSetsANewPasswordWithTheOtp() {
		Store.User user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tvForgotPassword);
		Dialog request = ShadowDialog.getLatestDialog();
		((EditText) request.findViewById(R.id.etMobileNumber)).setText("9876500001");
		// Submitting the mobile number requests an OTP; the next dialog is the verify stage, with
		// its OTP field shown.
		request.findViewById(R.id.tvOk).performClick();
		Dialog verify = nextForgotDialog(request);
		assertEquals(View.VISIBLE, verify.findViewById(R.id.tilOtp).getVisibility());

		// A wrong OTP reopens the verify stage with the stand-in's message and keeps the password.
		fillVerify(verify, "000000".equals(store.lastOtp("9876500001")) ? "111111" : "000000", "newpass1");
		// The guess above is whichever of 000000 and 111111 differs from the issued code, so it is
		// always wrong. The reopened dialog's message matches the latest toast.
		Dialog again = nextForgotDialog(verify);
		assertEquals(ShadowToast.getTextOfLatestToast(), ((TextView) again.findViewById(R.id.tvMessage)).getText().toString());
		assertEquals("secret1", user.password);

		// The issued code now succeeds: the dialog closes, the stored password changes, and
		// signing in with the new password works.
		fillVerify(again, store.lastOtp("9876500001"), "newpass1");
		waitFor(() -> !again.isShowing());
		assertEquals("newpass1", user.password);
		signIn("9876500001", "newpass1");
	}

	/** The forgot-password dialog opened after the given one (the progress dialog shows between them). */
	private static Dialog nextForgotDialog(Dialog previous) {
		// Requiring the OK view skips the progress dialog shown in between, which has none, and
		// the identity check skips the dialog passed in.
		waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The same password goes in both fields, so only the OTP decides the outcome.
	 */
	private static void fillVerify(Dialog dialog, String otp, String password) {
		((EditText) dialog.findViewById(R.id.etOtp)).setText(otp);
		((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
		((EditText) dialog.findViewById(R.id.etConfirmPassword)).setText(password);
		dialog.findViewById(R.id.tvOk).performClick();
	}

	@Test
	public void registerCreatesTheUserUnderTheReferrerWithTheOtp() {
		Store.User referrer = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btnSignUp);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// The registration id must be in preferences before registering, because the created user
		// is later checked to carry it.
		waitFor(() -> !Preferences.getGCMID().isEmpty());
		// The click is repeated on every poll until a showing dialog is found, so a first click
		// that opens nothing is retried.
		waitFor(() -> {
			click(register, R.id.etCountry);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Row 0 of the country list sets the country field to India.
		shadowOf(countries).performItemClick(0);
		assertEquals("India", text(register, R.id.etCountry));

		type(register, R.id.etName, "Ravi");
		type(register, R.id.etReferralCode, "9876500001");
		type(register, R.id.etMobileNo, "9876500002");
		// This address is refused at once with the invalid-email toast; the toast is checked
		// without waiting.
		type(register, R.id.etEmailId, "ravi@example");
		type(register, R.id.etPassword, "pass12");
		type(register, R.id.etConfirmPassword, "pass12");
		click(register, R.id.btnRegister);
		assertEquals(register.getString(R.string.enter_validemailaddress), ShadowToast.getTextOfLatestToast());

		type(register, R.id.etEmailId, "ravi@example.com");
		// With the backend out of reach the user is told so.
		Constants.MainUrl = "http://127.0.0.1:1/";
		click(register, R.id.btnRegister);
		waitFor(() -> register.getString(R.string.intertnet_not_connected).equals(ShadowToast.getTextOfLatestToast()));
		Constants.MainUrl = server.url();
		click(register, R.id.btnRegister);
		waitFor(() -> register.dialog != null && register.dialog.isShowing());
		// The first OTP is kept to show below that it stops working once a resend replaces it.
		String firstOtp = store.lastOtp("9876500002");
		// Resend asks the stand-in for a new OTP, which replaces the first; the same OTP dialog stays, alone.
		int toasts = ShadowToast.shownToastCount();
		register.dialog.findViewById(R.id.btnResendOtp).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertNotEquals(firstOtp, store.lastOtp("9876500002"));
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.etOtp) != null).count());

		((EditText) register.dialog.findViewById(R.id.etOtp)).setText(firstOtp);
		// The replaced first OTP is refused with a toast mentioning the OTP, and no user is
		// created.
		register.dialog.findViewById(R.id.btnOk).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().toLowerCase().contains("otp"));
		assertNull(store.userByMobile("9876500002"));

		((EditText) register.dialog.findViewById(R.id.etOtp)).setText(store.lastOtp("9876500002"));
		// The current OTP registers the user: the screen finishes and opens login, and the new
		// user's referrer is the user whose mobile was typed as the referral code.
		register.dialog.findViewById(R.id.btnOk).performClick();
		waitFor(register::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		Store.User user = store.userByMobile("9876500002");
		assertEquals(referrer.uniqueId, user.referrer);
		assertEquals(Preferences.getGCMID(), user.gcmId);
		signIn("9876500002", "pass12");
	}

	@Test
	public void registerDoesNotAskAgainForThePhoneStateRefusedForGood() {
		// Phone state is denied both to the application and in the telephony shadow, so the
		// register screen asks for it on start.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(register).getLastRequestedPermission();
		// The phone state is the second permission in the request.
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[1]);
		// The user allows the contacts, refuses the phone state and asks not to be asked again.
		register.onRequestPermissionsResult(100, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		// The same request object is still the last one, so answering with a denial started no new
		// request.
		assertSame(asked, shadowOf(register).getLastRequestedPermission());
	}
}
