/*
 * Exercises the wallet money flows through MainActivity against the test backend: mobile recharge
 * with its history and status refresh, wallet withdrawal confirmed by OTP, a request confirmed by
 * an alert, and the wallet history screen. Each test seeds a user and a ledger credit, signs in,
 * and drives the form with the static helpers at the bottom. It then checks both the screen and
 * the store's balance and ledger. Backend settlement is simulated with Money calls between UI
 * steps, and ref finds the record id that a debit paid for so those calls can target it. Some
 * tests hold AsyncTask work in a list to control when replies arrive.
 */
package in.plt.gujapps.digital;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Money;
import backend.Store;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.activity.WalletHistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends BackendTestCase {

	@Test
	public void rechargeAndConfirmedWithdrawalAreDebitedFromTheLedgerAndListed() {
		Store.User u = store.addUser("Ravi", "9876500011", "ravi@example.com", "pass11", "India", "");
		// Starting balance is 100. The 30 recharge and 40 withdrawal below leave 30, which is
		// asserted after the OTP step.
		store.credit(u.uniqueId, 100, "own", "test");
		MainActivity main = signIn("9876500011", "pass11");

		open(main, R.id.menuRecharge);
		assertEquals("9876500011", text(main, R.id.etMobileNumber));
		pick(main.findViewById(R.id.etState), "Gujarat");
		pick(main.findViewById(R.id.etCity), "Surat");
		pick(main.findViewById(R.id.etOPERATOR), "AIRTEL");
		type(main, R.id.etAmount, "30");
		click(main, R.id.btnSaveRecharge);
		waitFor(() -> text(main, R.id.etAmount).isEmpty());
		// The wallet label is a static field on MainActivity. 100 - 30 shows as 70.00 right after
		// the recharge is saved, before any settlement.
		assertEquals("Rs. 70.00", MainActivity.txtWallet.getText().toString());

		click(main, R.id.btnHistory);
		View row = firstRow(main.findViewById(R.id.lvRechargeHistory));
		assertEquals("9876500011 30.00 Pending", text(row, R.id.tvMobile) + " " + text(row, R.id.tvAmount) + " " + text(row, R.id.tvStatus));
		// Settles the recharge in the store only. The row still shows Pending until Get Status is
		// tapped and its reply arrives.
		Money.settleRecharge(store, ref(u, "recharge"), "Success");
		row.findViewById(R.id.btnGetStatus).performClick();
		waitFor(() -> text(row, R.id.tvStatus).equals("Success"));

		open(main, R.id.menuWalletWithdrawal);
		Spinner spinner = main.findViewById(R.id.spinnerWallet);
		waitFor(() -> spinner.getAdapter() != null);
		click(main, R.id.btnWallet);
		// Selects the second wallet type, which hides the mobile field as checked below.
		spinner.setSelection(1);
		// Lets the selection callback queued on the main looper run before field visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MailCash", spinner.getSelectedItem());
		assertEquals(View.GONE, main.findViewById(R.id.etMobile).getVisibility());
		type(main, R.id.etEmail, "ravi.pay@example.com");
		type(main, R.id.etAmount, "40");
		click(main, R.id.btnSaveNext);
		Dialog otp = otpDialog(null);
		// The OTP goes to the account's sign-up email, not to the payout email typed above.
		assertEquals("Otp Send to Email ravi@example.com", ((TextView) otp.findViewById(R.id.tvSentOtp)).getText().toString());
		// The code is read from the store's record of the last OTP for this mobile.
		confirm(otp, store.lastOtp(u.mobile), "pass11");
		waitFor(() -> text(main, R.id.etAmount).isEmpty());

		assertEquals(30.0, store.balance(u.uniqueId), 0.001);
		List<String> ledger = new ArrayList<>();
		for (Store.Entry e : store.entries(u.uniqueId)) ledger.add(e.kind + " " + e.amount);
		// Ledger entries come back in insertion order: the seed credit, then each debit as a
		// negative amount tagged with its kind.
		assertEquals("[own 100.0, recharge -30.0, wallet -40.0]", ledger.toString());

		click(main, R.id.btnWalletHistory);
		Intent history = shadowOf(main).getNextStartedActivity();
		// The history screen opens on the pending list, so the new withdrawal request shows there
		// without switching tabs.
		WalletHistoryActivity pending = Robolectric.buildActivity(WalletHistoryActivity.class, history).setup().get();
		View request = firstRow(pending.findViewById(R.id.lvPenTraHistory));
		assertEquals("MailCash Rs. 40.00 ravi.pay@example.com", text(request, R.id.tvWalletName) + " " + text(request, R.id.tvAmount) + " " + text(request, R.id.tvEmail));
	}

	@Test
	public void wrongOtpReopensTheDialogAndDebitsNothing() {
		Store.User u = store.addUser("Mina", "9876500012", "mina@example.com", "pass12", "India", "");
		store.credit(u.uniqueId, 50, "own", "test");
		MainActivity main = signIn("9876500012", "pass12");
		open(main, R.id.menuWalletWithdrawal);
		Spinner spinner = main.findViewById(R.id.spinnerWallet);
		waitFor(() -> spinner.getAdapter() != null);
		click(main, R.id.btnWallet);
		type(main, R.id.etMobile, "9000000012");
		type(main, R.id.etAmount, "20");
		click(main, R.id.btnSaveNext);
		Dialog first = otpDialog(null);
		String right = store.lastOtp(u.mobile);
		// Picks a code that surely differs from the real one: 222222 if the stored OTP is 111111,
		// otherwise 111111.
		confirm(first, right.equals("111111") ? "222222" : "111111", "pass12");
		// A wrong code brings up a fresh OTP dialog, so this waits for a dialog other than the
		// first.
		Dialog again = otpDialog(first);
		assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
		assertEquals(50.0, store.balance(u.uniqueId), 0.001);

		// The second dialog still accepts the OTP read before the wrong attempt. 50 - 20 leaves
		// 30.
		confirm(again, right, "pass12");
		waitFor(() -> store.balance(u.uniqueId) == 30.0);
	}

	@Test
	public void bitcoinRequestIsDebitedAtOnceAndMovesToTransferredWhenPaid() {
		Store.User u = store.addUser("Kiran", "9876500013", "kiran@example.com", "pass13", "India", "");
		store.credit(u.uniqueId, 100, "own", "test");
		MainActivity main = signIn("9876500013", "pass13");
		open(main, R.id.menuWalletWithdrawal);
		Spinner spinner = main.findViewById(R.id.spinnerWallet);
		waitFor(() -> spinner.getAdapter() != null);
		// The string shown must equal the store's seed value, which proves the wallet list reply
		// filled it.
		assertEquals(store.seed("bitcoin_string"), text(main, R.id.tvBitcoinString));
		assertEquals("CoinVault", spinner.getSelectedItem());
		type(main, R.id.etMobile, "9000000013");
		type(main, R.id.etEmail, "kiran@example.com");
		((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", "https://coins.example/addr/k13"));
		click(main, R.id.tvPaste);
		type(main, R.id.etAmount, "25");
		click(main, R.id.btnSaveNext);
		// This wallet type confirms with an alert instead of an OTP dialog. Its positive button
		// submits the request, and the 25 is debited at once: 100 - 25 = 75.
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(main, R.id.etAmount).isEmpty());
		assertEquals(75.0, store.balance(u.uniqueId), 0.001);

		// Marks the request paid with a transfer number and amount, which moves it from the
		// pending list to the transferred list.
		Money.pay(store, ref(u, "bitcoin"), "TX-7731", "0.0004 BTC");
		click(main, R.id.btnWalletHistory);
		WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The pending tab shows its no-data layout because the only request is no longer pending.
		waitFor(() -> history.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
		click(history, R.id.btnTransfer);
		View row = firstRow(history.findViewById(R.id.lvPenTraHistory));
		assertEquals("CoinVault Rs. 25.00 https://coins.example/addr/k13 TX-7731 0.0004 BTC", text(row, R.id.tvWalletName) + " " + text(row, R.id.tvAmount)
				+ " " + text(row, R.id.tvLink) + " " + text(row, R.id.tvTransfeNumber) + " " + text(row, R.id.tvTransferAmount));
	}

	@Test
	public void rechargeChecksTheFormThenRefusesMoreThanTheBalance() {
		Store.User u = store.addUser("Tara", "9876500014", "tara@example.com", "pass14", "India", "");
		store.credit(u.uniqueId, 10, "own", "test");
		MainActivity main = signIn("9876500014", "pass14");
		open(main, R.id.menuRecharge);
		// An empty form fails on the operator first, and then on the state once an operator is
		// picked, which shows the order of the checks.
		click(main, R.id.btnSaveRecharge);
		assertEquals(main.getString(R.string.select_operator), ShadowToast.getTextOfLatestToast());
		pick(main.findViewById(R.id.etOPERATOR), "BSNL");
		click(main, R.id.btnSaveRecharge);
		assertEquals(main.getString(R.string.select_state), ShadowToast.getTextOfLatestToast());
		pick(main.findViewById(R.id.etState), "Rajasthan");
		pick(main.findViewById(R.id.etCity), "Jaipur");
		type(main, R.id.etAmount, "25");
		click(main, R.id.btnSaveRecharge);
		// With 10 in the wallet, a 25 recharge is refused. The amount stays in the field, and the
		// ledger keeps only the seed credit.
		waitFor(() -> "Your balance is too low for this recharge".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("25", text(main, R.id.etAmount));
		assertEquals(10.0, store.balance(u.uniqueId), 0.001);
		assertEquals(1, store.entries(u.uniqueId).size());
	}

	@Test
	public void walletNamesLoadedWhileTheWalletTabShowsFillTheSpinner() {
		store.addUser("Omar", "9876500015", "omar@example.com", "pass15", "India", "");
		MainActivity main = signIn("9876500015", "pass15");
		List<Runnable> held = new ArrayList<>();
		// Holds every AsyncTask so that the wallet list request and the tab switch both happen
		// before any reply. Running the tasks afterwards checks that a late reply still fills the
		// spinner.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		open(main, R.id.menuWalletWithdrawal);
		click(main, R.id.btnWallet);
		// Clears the override before the held tasks run, so any tasks they start are not captured.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held) task.run();
		Spinner spinner = main.findViewById(R.id.spinnerWallet);
		waitFor(() -> spinner.getAdapter() != null);
		// With this first wallet type selected, the email field is hidden, the reverse of the case
		// in the first test.
		assertEquals("QuickPay", spinner.getAdapter().getItem(0));
		assertEquals(View.GONE, main.findViewById(R.id.etEmail).getVisibility());
	}

	@Test
	public void aReusedHistoryRowWithoutRemarkHidesTheRemark() {
		Store.User u = store.addUser("Lina", "9876500016", "lina@example.com", "pass16", "India", "");
		store.credit(u.uniqueId, 100, "own", "test");
		MainActivity main = signIn("9876500016", "pass16");
		open(main, R.id.menuWalletWithdrawal);
		Spinner spinner = main.findViewById(R.id.spinnerWallet);
		waitFor(() -> spinner.getAdapter() != null);
		// Submits two requests, the first without a remark. The history lists the newest first, so
		// row 0 carries the remark and row 1 has none.
		for (String remark : new String[] {"", "for rent"}) {
			type(main, R.id.etMobile, "9000000016");
			type(main, R.id.etEmail, "lina@example.com");
			type(main, R.id.etLink, "https://coins.example/addr/l16");
			type(main, R.id.txtRemark, remark);
			type(main, R.id.etAmount, "10");
			click(main, R.id.btnSaveNext);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> text(main, R.id.etAmount).isEmpty());
		}
		click(main, R.id.btnWalletHistory);
		WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = history.findViewById(R.id.lvPenTraHistory);
		View row = firstRow(list);
		assertEquals("for rent", text(row, R.id.tvremark));
		// Passes row 0 as convertView for position 1, so the adapter must hide the remark layout
		// that the recycled row had shown.
		View reused = list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, reused.findViewById(R.id.llytRemark).getVisibility());
		// Nothing is transferred yet: the Transfer tab shows no history, and none of the pending rows.
		click(history, R.id.btnTransfer);
		waitFor(() -> history.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void statusTapsOnTwoRowsBeforeAReplyEachShowTheirOwnRecharge() {
		Store.User u = store.addUser("Dev", "9876500017", "dev@example.com", "pass17", "India", "");
		store.credit(u.uniqueId, 100, "own", "test");
		MainActivity main = signIn("9876500017", "pass17");
		open(main, R.id.menuRecharge);
		pick(main.findViewById(R.id.etState), "Gujarat");
		pick(main.findViewById(R.id.etCity), "Surat");
		pick(main.findViewById(R.id.etOPERATOR), "AIRTEL");
		List<String> refs = new ArrayList<>();
		// Two recharges of 10 and 20. refs keeps each record id in submit order.
		for (String amount : new String[] {"10", "20"}) {
			type(main, R.id.etAmount, amount);
			click(main, R.id.btnSaveRecharge);
			waitFor(() -> text(main, R.id.etAmount).isEmpty());
			refs.add(ref(u, "recharge"));
		}
		click(main, R.id.btnHistory);
		ListView list = main.findViewById(R.id.lvRechargeHistory);
		waitFor(() -> list.getChildCount() == 2);
		Money.settleRecharge(store, refs.get(0), "Success");
		Money.settleRecharge(store, refs.get(1), "Failed");
		List<Runnable> held = new ArrayList<>();
		// Holding both status requests lets both taps happen before either reply, so each reply
		// must update the row that asked for it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		list.getChildAt(0).findViewById(R.id.btnGetStatus).performClick();
		list.getChildAt(1).findViewById(R.id.btnGetStatus).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held) task.run();
		// Row 0 is the newer recharge of 20, settled Failed, and row 1 is the older 10, settled
		// Success. Swapped results would show up here.
		waitFor(() -> !text(list.getChildAt(1), R.id.tvStatus).equals("Pending"));
		assertEquals("20.00 Failed", text(list.getChildAt(0), R.id.tvAmount) + " " + text(list.getChildAt(0), R.id.tvStatus));
		assertEquals("10.00 Success", text(list.getChildAt(1), R.id.tvAmount) + " " + text(list.getChildAt(1), R.id.tvStatus));
	}

	@Test
	public void submitWithTheWalletListNotLoadedAsksForAWallet() {
		store.addUser("Nia", "9876500017", "nia@example.com", "pass17", "India", "");
		MainActivity main = signIn("9876500017", "pass17");
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Removing both network types leaves the app with no connection, so the wallet list never
		// loads and submitting fails on the missing wallet.
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		open(main, R.id.menuWalletWithdrawal);
		type(main, R.id.etMobile, "9000000017");
		type(main, R.id.etEmail, "nia@example.com");
		type(main, R.id.etAmount, "10");
		click(main, R.id.btnSaveNext);
		assertEquals(main.getString(R.string.PlzSelectWallet), ShadowToast.getTextOfLatestToast());
	}

	/** Taps a picker field until its list is loaded and shows, then picks the row with that text. */
	static void pick(View field, String choice) {
		waitFor(() -> {
			field.performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.listView) != null;
		});
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			if (list.getAdapter().getItem(k).equals(choice)) {
				list.performItemClick(null, k, 0);
				// Runs whatever the item click posted to the main looper before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// Reached only if no row matched the choice.
		fail("no " + choice + " in the picker");
	}

	/** Waits for an OTP dialog other than the one given (null for any) to show. */
	static Dialog otpDialog(Dialog before) {
		// Comparing by identity with the previous dialog lets a retry after a wrong OTP wait for
		// the new dialog. The etOtp check keeps it from returning some other dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.etOtp) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills the OTP and password fields and presses OK without waiting for the result, so callers
	 * wait on the screen or the store afterwards.
	 */
	static void confirm(Dialog otp, String code, String password) {
		((EditText) otp.findViewById(R.id.etOtp)).setText(code);
		((EditText) otp.findViewById(R.id.etPassword)).setText(password);
		otp.findViewById(R.id.btnOk).performClick();
	}

	/**
	 * Returns the live child view rather than a copy, so later assertions see updates the list
	 * makes to that row.
	 */
	static View firstRow(ListView list) {
		waitFor(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	/** The ref of the user's last ledger entry of that kind: the id of the record it paid for. */
	String ref(Store.User u, String kind) {
		// Keeps the last match while scanning, so the newest entry of that kind wins. The
		// assertion fails the test if there is none.
		String ref = null;
		for (Store.Entry e : store.entries(u.uniqueId))
			if (e.kind.equals(kind)) ref = e.ref;
		assertTrue(ref != null);
		return ref;
	}
}
