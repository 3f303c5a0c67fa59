package in.plt.gujapps.digital;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import backend.Reports;
import in.plt.gujapps.digital.activity.AlreadyInstallReportActivity;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.activity.MyTaskReportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends BackendTestCase {
	/**
	 * Milliseconds in a day (86 400 000); subtracting a multiple from an entry's day field moves
	 * that entry that many days back.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private static final String RS = "Rs. ";

	private String newUser() {
		// The mobile number and password here are the ones home() signs in with, so every test
		// that calls home() must create its user through this method first.
		return store.addUser("Ravi", "9876500011", "ravi@example.com", "pass11", "India", "").uniqueId;
	}

	@Test
	public void earningBoxesAndWeekEqualTheLedger() {
		String id = newUser();
		// Ledger for the sums below: credits of 12.5 own and 3 downline today, 4 own two days back
		// and 7 extra forty days back; debits of 5 + 6 + 1.5 = 12.5. The balance is 26.5 − 12.5 =
		// 14.
		store.credit(id, 12.5, "own", "app:1");
		store.credit(id, 3, "downline", "100002");
		store.credit(id, 4, "own", "offer:9").day -= 2 * DAY;
		store.credit(id, 7, "extra", "bonus").day -= 40 * DAY;
		store.debit(id, 5, "recharge", "r1");
		store.debit(id, 6, "wallet", "w1");
		store.debit(id, 1.5, "bitcoin", "b1");
		MainActivity main = home();
		open(main, R.id.menuEarningReport);
		// Waits for both the balance and the week total, since the report fills them after
		// loading. The total 19.50 is the week's credits 12.5 + 3 + 4; the forty-day-old bonus
		// falls outside the week.
		waitFor(() -> text(main, R.id.tvMainBalance).equals(RS + "14.00") && text(main, R.id.txtTotal).equals(RS + "19.50"));
		assertEquals(14.0, store.balance(id), 0);
		// The box shows 12.50, while the own total below is 12.5 + 4 = 16.50, so the older offer
		// credit is left out of the box.
		assertEquals(RS + "12.50/50", text(main, R.id.tvSelfearningBox));
		assertEquals(RS + "3.00", text(main, R.id.tvDownEarningBox));
		assertEquals(RS + "16.50", text(main, R.id.tvSelfearning));
		assertEquals(RS + "3.00", text(main, R.id.tvDownearning));
		assertEquals(RS + "7.00", text(main, R.id.tvExtraearning));
		assertEquals(RS + "5.00", text(main, R.id.tvRecharge));
		assertEquals(RS + "6.00", text(main, R.id.tvWallet));
		assertEquals(RS + "1.50", text(main, R.id.tvBitCoin));
		assertEquals(RS + "14.00", text(main, R.id.txtMainBalance));
		assertEquals(RS + "14.00", MainActivity.txtWallet.getText().toString());
		// Today's figure is today's two credits, 12.5 + 3; debits are not taken off.
		assertEquals(RS + "15.50", text(main, R.id.txtToday));

		BarChart chart = (BarChart) main.findViewById(R.id.chart1);
		// The current data is kept so the wait below can tell, by reference, that picking the
		// period replaced it.
		BarData week = chart.getData();
		pick(main, 0);
		waitFor(() -> chart.getData() != week);
		assertEquals(RS + "19.50", text(main, R.id.txtTotal));
		// Seven day slots with today last: index 6 holds today's 15.5, and index 4, two days back,
		// holds the 4 offer credit.
		assertEquals(7, chart.getData().getXValCount());
		assertEquals(15.5f, bar(chart, 6), 0);
		assertEquals(4f, bar(chart, 4), 0);
	}

	@Test
	public void thisMonthAndLastMonthEqualTheLedger() {
		String id = newUser();
		ZoneId zone = ZoneId.systemDefault();
		// First day of the previous month. The entry below is set one hour (3 600 000 ms) after
		// that day's midnight in the system zone, so it falls on day 1 of that month.
		LocalDate lastMonth = LocalDate.now().withDayOfMonth(1).minusMonths(1);
		// A credit of 10 and a debit of 2 today; the month total of 10.00 below shows that debits
		// are not subtracted from earnings.
		store.credit(id, 10, "own", "app:1");
		store.debit(id, 2, "wallet", "w1");
		store.credit(id, 6, "downline", "100002").day = lastMonth.atStartOfDay(zone).toInstant().toEpochMilli() + 3600000;
		MainActivity main = home();
		open(main, R.id.menuEarningReport);
		BarChart chart = (BarChart) main.findViewById(R.id.chart1);
		// The report opens on the seven-day week, so that load has to finish before a month is
		// picked.
		waitFor(() -> chart.getData() != null && chart.getData().getXValCount() == 7);

		BarData week = chart.getData();
		pick(main, 1);
		waitFor(() -> chart.getData() != week);
		assertEquals(RS + "10.00", text(main, R.id.txtTotal));
		// This month has one slot per day up to today, with today's 10 in the last slot at index
		// day − 1. For example, on the 15th there are 15 slots and the bar is at index 14.
		assertEquals(LocalDate.now().getDayOfMonth(), chart.getData().getXValCount());
		assertEquals(10f, bar(chart, LocalDate.now().getDayOfMonth() - 1), 0);

		BarData month = chart.getData();
		pick(main, 2);
		waitFor(() -> chart.getData() != month);
		assertEquals(RS + "6.00", text(main, R.id.txtTotal));
		// Last month spans all its days, and the 6 credited on its first day sits at index 0;
		// today's credit is not in that total.
		assertEquals(lastMonth.lengthOfMonth(), chart.getData().getXValCount());
		assertEquals(6f, bar(chart, 0), 0);
	}

	@Test
	public void thisWeekPickedAfterOpeningOfflineLoadsTheWeek() {
		store.credit(newUser(), 12.5, "own", "app:1");
		MainActivity main = home();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Both network types are removed while the report opens, so it starts as if offline. They
		// are put back before the week is picked, and the week must then load on its own.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		open(main, R.id.menuEarningReport);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		pick(main, 0);
		BarChart chart = (BarChart) main.findViewById(R.id.chart1);
		waitFor(() -> chart.getData() != null);
		assertEquals(RS + "12.50", text(main, R.id.txtTotal));
		assertEquals(12.5f, bar(chart, 6), 0);
	}

	@Test
	public void myTaskReportShowsCountsAndRefreshes() {
		String id = newUser();
		String pkg = "com.example.dailyrecipes";
		// Three click events for the one package. The remaining counts asserted below imply
		// targets of 10 clicks (10 − 3 = 7), 5 downloads and 20 impressions.
		for (int k = 0; k < 3; k++) Reports.count(store, id, pkg, "click");
		MainActivity main = home();
		ListView list = (ListView) open(main, R.id.menuMyTask).getView().findViewById(R.id.lvMyTask);
		waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Daily Recipes", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
		row.findViewById(R.id.llMain).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Robolectric only records the started intent, so the report activity is built from that
		// intent by hand.
		MyTaskReportActivity report = Robolectric.buildActivity(MyTaskReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("3", text(report, R.id.tvClickTask));
		assertEquals("7", text(report, R.id.tvClickRemaining));
		assertEquals("0", text(report, R.id.tvDownloadTask));
		assertEquals("5", text(report, R.id.tvDownloadRemaining));

		// A credit for app 3, a download event and one impression, so after the refresh downloads
		// go from 0 to 1 (remaining 5 to 4) and impressions from 0 to 1 (remaining 19).
		store.credit(id, 5, "own", "app:3");
		store.appEvent(id, "3", pkg, "download");
		Reports.count(store, id, pkg, "impression");
		click(report, R.id.ibtnRefresh);
		waitFor(() -> text(report, R.id.tvDownloadTask).equals("1"));
		assertEquals("4", text(report, R.id.tvDownloadRemaining));
		assertEquals("1", text(report, R.id.tvImpressionTask));
		assertEquals("19", text(report, R.id.tvImpressionRemaining));
	}

	@Test
	public void yourAppsAreTheDownloadsNotUninstalled() {
		String id = newUser();
		download(id, "1", "com.example.quicknotes", 12.5);
		download(id, "2", "com.example.dailyquiz", 8);
		// Uninstalling the second app leaves only the first in this list.
		store.appEvent(id, "2", "com.example.dailyquiz", "uninstall");
		MainActivity main = home();
		ListView list = (ListView) open(main, R.id.menuYourApp).getView().findViewById(R.id.lvYourApp);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Quick Notes", rowText(list.getAdapter(), 0, R.id.tvAppName));
	}

	@Test
	public void downloadHistoryOpensTheInstallReport() {
		String id = newUser();
		// download() returns the credit entry, so only the credit moves three days back; the
		// download event keeps today's time.
		download(id, "2", "com.example.dailyquiz", 8).day -= 3 * DAY;
		download(id, "1", "com.example.quicknotes", 12.5);
		// The uninstalled app still appears in the history. The first row is the newer Quick Notes
		// entry dated today, and the second row is the older 8.00 one.
		store.appEvent(id, "1", "com.example.quicknotes", "uninstall");
		MainActivity main = home();
		ListView list = (ListView) open(main, R.id.menuDownloadHistory).getView().findViewById(R.id.lvDownloadAppHistory);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
		assertEquals("Quick Notes", rowText(list.getAdapter(), 0, R.id.tvName));
		assertEquals(RS + "12.50", rowText(list.getAdapter(), 0, R.id.tvRs));
		assertEquals(today, rowText(list.getAdapter(), 0, R.id.tvDate));
		assertEquals(RS + "8.00", rowText(list.getAdapter(), 1, R.id.tvRs));

		// Clicking the status on the first row starts the install report for that row's app, whose
		// id, 1, is read from the recorded intent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tvStatusDownload).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("id"));
		AlreadyInstallReportActivity report = Robolectric.buildActivity(AlreadyInstallReportActivity.class, intent).setup().get();
		ListView events = (ListView) report.findViewById(R.id.lvAlreadyAppHistory);
		waitFor(() -> events.getAdapter() != null);
		// The report lists both events of app 1, download then uninstall, each dated today.
		assertEquals(2, events.getAdapter().getCount());
		String first = rowText(events.getAdapter(), 0, R.id.tvFields), second = rowText(events.getAdapter(), 1, R.id.tvFields);
		assertTrue(first, first.contains("Downloaded") && first.contains(today));
		assertTrue(second, second.contains("Uninstalled") && second.contains(today));
	}

	/** Signs the user in and waits until Home's first list has come, so that it is not left loading behind the next screen. */
	private MainActivity home() {
		MainActivity main = signIn("9876500011", "pass11");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** A credited download as the offer paths record it. */
	private backend.Store.Entry download(String user, String appId, String packageName, double amount) {
		// The app event is written before the credit, and the credit entry is returned so that a
		// test can backdate it.
		store.appEvent(user, appId, packageName, "download");
		return store.credit(user, amount, "own", "app:" + appId);
	}

	/** Picks the period at that position in the earning report's picker. */
	private static void pick(MainActivity main, int position) {
		click(main, R.id.btnSelectReport);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// The item click receives a freshly built row view, and the position is also passed as the
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static float bar(BarChart chart, int index) {
		// Only the first data set is read; the index is the entry's position within that set.
		IBarDataSet set = chart.getData().getDataSets().get(0);
		return set.getEntryForIndex(index).getVal();
	}

	private static String rowText(ListAdapter adapter, int position, int id) {
		// The row is built with a null parent, which is enough to read its text views.
		return text(adapter.getView(position, null, null), id);
	}
}
