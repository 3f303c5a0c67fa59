// Backend stand-in: the offered apps (lists, installed reports, download credit), the offers (views, likes) and the offer wall's serve page.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Offers {
	/** The ad type the app sends with an offer view or like. */
	static final String OFFER_TBL = "offer_tbl";

	private Offers() {
	}

	static void register(BackendServer s) {
		s.route("Application/Offer_Application_List", Offers::apps);
		s.route("Registration/Application_List", Offers::apps);
		s.route("Registration/AppAlreadyInstall", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			Set<String> had = had(r.store(), u.uniqueId);
			int n = 0;
			for (String id : r.str("application_id").split(","))
				if (Store.find(r.store().list("apps"), "id", id.trim()) != null) {
					synchronized (had) {
						had.add(id.trim());
					}
					n++;
				}
			return ok(n + " installed app(s) recorded");
		});
		s.route("Application/OfferDownloadApplication", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			Map<String, Object> app = Store.find(r.store().list("apps"), "package_name", r.str("package_name"));
			if (app == null) return fail("This app is not on offer");
			String id = String.valueOf(app.get("id")), name = String.valueOf(app.get("app_name"));
			synchronized (r.store()) {
				if (downloaded(r.store(), u.uniqueId).contains(id)) return fail(name + " was already credited");
				if (had(r.store(), u.uniqueId).contains(id)) return fail(name + " was installed before the offer");
				double amount = Double.parseDouble(String.valueOf(app.get("amount")));
				r.store().credit(u.uniqueId, amount, "own", "app:" + id);
				r.store().appEvent(u.uniqueId, id, String.valueOf(app.get("package_name")), "download");
				return ok("Rs. " + Store.money(amount) + " credited for installing " + name);
			}
		});

		s.route("Offer/Offer_List", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> o : r.store().list("offers")) {
				Set<String> likers = likers(r.store(), String.valueOf(o.get("id")));
				Map<String, Object> row = new LinkedHashMap<>(o);
				synchronized (likers) {
					row.put("likes", likers.contains(u.uniqueId) ? "1" : "0");
					row.put("likes_count", String.valueOf(likers.size()));
				}
				data.add(row);
			}
			Map<String, Object> m = ok(data.isEmpty() ? "No offer found" : "Offer list");
			m.put("data", data);
			return m;
		});
		s.route("Offer/Update_Likes", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			if (!OFFER_TBL.equals(r.str("ad_type"))) return fail("Unknown ad type: " + r.str("ad_type"));
			if (Store.find(r.store().list("offers"), "id", r.str("id")) == null) return fail("No such offer");
			boolean like = r.str("likes").equals("0");
			int total = like(r.store(), u.uniqueId, r.str("id"), like);
			Map<String, Object> m = ok(like ? "Liked" : "Like removed");
			m.put("total_like", String.valueOf(total));
			return m;
		});
		s.route("Offer/Offer_view", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			if (!OFFER_TBL.equals(r.str("ad_type"))) return fail("Unknown ad type: " + r.str("ad_type"));
			Map<String, Object> offer = Store.find(r.store().list("offers"), "id", r.str("ad_id"));
			if (offer == null) return fail("No such offer");
			String ref = "offer:" + offer.get("id");
			double paisa = Double.parseDouble(String.valueOf(offer.get("paisa")));
			synchronized (r.store()) {
				for (Store.Entry e : r.store().entries(u.uniqueId))
					if (e.ref.equals(ref) && day(e.day).equals(day(System.currentTimeMillis())))
						return fail("This offer was already credited today. Come back tomorrow.");
				r.store().credit(u.uniqueId, paisa, "own", ref);
				Map<String, Object> m = ok("Rs. " + Store.money(paisa) + " added for viewing " + offer.get("name"));
				m.put("user_balance", Store.money(r.store().balance(u.uniqueId)));
				return m;
			}
		});

		s.route("comming", r -> "<html><body><p>" + r.store().setting("serve_message") + "</p></body></html>");
	}

	/** The offered apps this user neither had already nor downloaded, with the packages to remove. */
	private static Object apps(BackendServer.Req r) {
		Store.User u = r.user();
		if (u == null) return fail("Unknown user");
		Set<String> skip = downloaded(r.store(), u.uniqueId);
		Set<String> had = had(r.store(), u.uniqueId);
		synchronized (had) {
			skip.addAll(had);
		}
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> a : r.store().list("apps"))
			if (!skip.contains(String.valueOf(a.get("id")))) data.add(a);
		Map<String, Object> m = ok(data.isEmpty() ? "No application found" : "Application list");
		m.put("joinPackage", r.store().setting("join_package"));
		m.put("data", data);
		return m;
	}

	/** Sets whether the user likes the offer; returns the offer's like count. */
	public static int like(Store store, String user, String offerId, boolean liked) {
		Set<String> likers = likers(store, offerId);
		synchronized (likers) {
			if (liked) likers.add(user);
			else likers.remove(user);
			return likers.size();
		}
	}

	private static Set<String> likers(Store store, String offerId) {
		Map<String, Set<String>> likes = store.part("offers.likes", HashMap::new);
		synchronized (likes) {
			return likes.computeIfAbsent(offerId, k -> new HashSet<>());
		}
	}

	/** Ids of the offered apps the user reported as already installed. */
	private static Set<String> had(Store store, String user) {
		Map<String, Set<String>> had = store.part("offers.installed", HashMap::new);
		synchronized (had) {
			return had.computeIfAbsent(user, k -> new HashSet<>());
		}
	}

	private static Set<String> downloaded(Store store, String user) {
		Set<String> ids = new HashSet<>();
		for (Store.AppEvent e : store.appEvents(user))
			if (e.kind.equals("download")) ids.add(e.appId);
		return ids;
	}

	private static Object day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
