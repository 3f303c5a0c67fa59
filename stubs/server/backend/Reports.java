// Backend stand-in: earning report, my tasks, your apps, download history and install report, computed from the ledger, the app events and the seeded task apps.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Reports {
	/** The ledger kinds that are earnings; the others are spending. */
	private static final List<String> EARNING = Arrays.asList("own", "downline", "extra");
	private static final String[] TASK_KINDS = {"click", "impression", "download"};

	private Reports() {
	}

	static void register(BackendServer s) {
		s.route("Registration/Get_UserBalanceDetail", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			List<Store.Entry> l = r.store().entries(u.uniqueId);
			LocalDate today = LocalDate.now();
			return obj("flag", "true", "message", "Balance detail",
					"today_earning", money(sum(l, "own", today, today)),
					"today_downearning", money(sum(l, "downline", today, today)),
					"today_earn_setting_amt", r.store().setting("daily_target"),
					"earning", money(sum(l, "own", null, null)),
					"down_earning", money(sum(l, "downline", null, null)),
					"balance_variation", money(sum(l, "extra", null, null)),
					"recharge", money(-sum(l, "recharge", null, null)),
					"paytm", money(-sum(l, "wallet", null, null)),
					"bit_coin", money(-sum(l, "bitcoin", null, null)),
					"final_balance", money(r.store().balance(u.uniqueId)));
		});
		s.route("Registration/android_dashboard_earning", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			List<Store.Entry> l = r.store().entries(u.uniqueId);
			LocalDate today = LocalDate.now();
			// "tomorrow" is the app's name for the day before today; day3 to day7 go further back.
			String[] days = {"today", "tomorrow", "day3", "day4", "day5", "day6", "day7"};
			Map<String, Object> data = obj("total", money(r.store().balance(u.uniqueId)));
			for (int k = 0; k < days.length; k++) data.put(days[k], money(sum(l, EARNING, today.minusDays(k), today.minusDays(k))));
			data.put("this_month", money(sum(l, EARNING, today.withDayOfMonth(1), today)));
			return obj("flag", "true", "message", "Earning", "data", data, "this_week", money(sum(l, EARNING, today.minusDays(6), today)));
		});
		s.route("Registration/android_dashboard_this_month_earning", r -> month(r, LocalDate.now().withDayOfMonth(1), LocalDate.now(), null));
		s.route("Registration/android_dashboard_Last_month_earning", r -> {
			LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(1);
			return month(r, first, first.plusMonths(1).minusDays(1), "last_month");
		});

		s.route("Application/TaskApplicationList", r -> {
			if (r.user() == null) return fail("Unknown user");
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> t : r.store().list("task_apps"))
				data.add(obj("name", t.get("name"), "package_name", t.get("package_name"), "logo_url", text(t.get("logo_url"))));
			return obj("flag", "true", "message", "Task list", "data", data);
		});
		s.route("Application/GetTaskAppOtherData", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			Map<String, Object> task = Store.find(r.store().list("task_apps"), "package_name", r.str("package_name"));
			if (task == null) return fail("This app is not one of your tasks");
			Map<String, Integer> counts = counts(r.store());
			Map<String, Object> row = new LinkedHashMap<>();
			List<Object> remaining = new ArrayList<>();
			for (String kind : TASK_KINDS) {
				long done = 0;
				if (kind.equals("download")) {
					for (Store.AppEvent e : r.store().appEvents(u.uniqueId))
						if (e.kind.equals("download") && e.packageName.equals(r.str("package_name"))) done++;
				} else {
					done = counts.getOrDefault(u.uniqueId + "|" + r.str("package_name") + "|" + kind, 0);
				}
				row.put(kind, String.valueOf(done));
				remaining.add(String.valueOf(Math.max(0, Long.parseLong(text(task.get(kind))) - done)));
			}
			row.put("remaining", remaining);
			return obj("flag", "true", "message", "Task detail", "data", Collections.singletonList(row));
		});

		s.route("Application/ApplicationList", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			// The apps the user downloaded through the offers and has not uninstalled since.
			Map<String, Store.AppEvent> kept = new LinkedHashMap<>();
			for (Store.AppEvent e : r.store().appEvents(u.uniqueId))
				if (e.kind.equals("download")) kept.put(e.appId, e);
				else kept.remove(e.appId);
			List<Object> data = new ArrayList<>();
			for (Store.AppEvent e : kept.values())
				data.add(obj("name", appName(r.store(), e.appId, e.packageName), "logo_url", text(app(r.store(), e.appId).get("logo_url"))));
			return obj("flag", "true", "message", "Your apps", "data", data);
		});
		s.route("Application/AppDownloadListAndroid", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			// One row per credited download ("own" with ref "app:<id>"), newest first.
			List<Object> data = new ArrayList<>();
			for (Store.Entry e : r.store().entries(u.uniqueId))
				if (e.kind.equals("own") && e.ref.startsWith("app:")) {
					String id = e.ref.substring(4);
					data.add(0, obj("app_id", id, "app_name", appName(r.store(), id, id), "date", Store.date(e.day),
							"amount", money(e.amount), "logo_url", text(app(r.store(), id).get("logo_url"))));
				}
			return obj("flag", "true", "message", "Download history", "data", data);
		});
		s.route("Application/OpenApplicationReport", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			List<Object> data = new ArrayList<>();
			for (Store.AppEvent e : r.store().appEvents(u.uniqueId))
				if (e.appId.equals(r.str("app_id")))
					data.add(obj("app_name", appName(r.store(), e.appId, e.packageName),
							"status", e.kind.equals("download") ? "Downloaded" : "Uninstalled", "date", Store.date(e.day)));
			return obj("flag", "true", "message", "Install report", "data", data);
		});
	}

	/** Counts a click on, or a showing (kind "impression") of, a task app for the user; the download count comes from the app events. */
	public static void count(Store store, String user, String packageName, String kind) {
		counts(store).merge(user + "|" + packageName + "|" + kind, 1, Integer::sum);
	}

	private static Map<String, Integer> counts(Store store) {
		return store.part("task_counts", ConcurrentHashMap::new);
	}

	/** One "Amount" a day from first to last, and the period's total under totalKey when given. */
	private static Object month(BackendServer.Req r, LocalDate first, LocalDate last, String totalKey) {
		Store.User u = r.user();
		if (u == null) return fail("Unknown user");
		List<Store.Entry> l = r.store().entries(u.uniqueId);
		List<Object> data = new ArrayList<>();
		for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) data.add(obj("Amount", money(sum(l, EARNING, d, d))));
		Map<String, Object> m = ok("Earning");
		m.put("data", data);
		if (totalKey != null) m.put(totalKey, money(sum(l, EARNING, first, last)));
		return m;
	}

	private static double sum(List<Store.Entry> l, String kind, LocalDate from, LocalDate to) {
		return sum(l, Collections.singletonList(kind), from, to);
	}

	/** Sum of the entries of those kinds whose day lies from from to to (null: no bound). */
	private static double sum(List<Store.Entry> l, Collection<String> kinds, LocalDate from, LocalDate to) {
		double sum = 0;
		for (Store.Entry e : l) {
			LocalDate d = Instant.ofEpochMilli(e.day).atZone(ZoneId.systemDefault()).toLocalDate();
			if (kinds.contains(e.kind) && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) sum += e.amount;
		}
		return sum;
	}

	private static Map<String, Object> app(Store store, String id) {
		Map<String, Object> a = Store.find(store.list("apps"), "id", id);
		return a == null ? Collections.<String, Object>emptyMap() : a;
	}

	private static String appName(Store store, String id, String fallback) {
		String name = text(app(store, id).get("app_name"));
		return name.isEmpty() ? fallback : name;
	}

	private static String text(Object v) {
		return v == null ? "" : v.toString();
	}

	private static String money(double amount) {
		return Store.money(Math.round(amount * 100) / 100.0 + 0.0);
	}
}
