// Backend stand-in: profile update, total joining, the referral network, the user's group and the bitcoin rate.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Profile {
	private Profile() {
	}

	static void register(BackendServer s) {
		s.route("Registration/ProfileUpdate", r -> {
			Store.User u = r.user();
			if (u == null) return fail("User not found");
			String name = r.str("user_name").trim(), address = r.str("address").trim();
			if (name.isEmpty()) return fail("Enter your name");
			if (address.isEmpty()) return fail("Enter your address");
			long birth;
			try {
				SimpleDateFormat f = new SimpleDateFormat("M-d-yyyy");
				f.setLenient(false);
				birth = f.parse(r.str("birth_date")).getTime();
			} catch (ParseException e) {
				return fail("Enter the birth date as month-day-year");
			}
			Map<String, Object> country = r.store().country(r.str("country"));
			if (country == null) return fail("Select a country from the list");
			Map<String, Object> state = named(Store.rows(country, "states"), "state", r.str("state"));
			if (state == null) return fail("Select a state of " + country.get("country"));
			Map<String, Object> city = named(Store.rows(state, "cities"), "city", r.str("city"));
			if (city == null) return fail("Select a city of " + state.get("state"));
			synchronized (r.store()) {
				u.name = name;
				u.address = address;
				u.birthDate = birth;
				u.countryId = String.valueOf(country.get("id"));
				u.country = String.valueOf(country.get("country"));
				u.stateId = String.valueOf(state.get("id"));
				u.state = String.valueOf(state.get("state"));
				u.cityId = String.valueOf(city.get("id"));
				u.city = String.valueOf(city.get("city"));
				u.gender = r.str("gender");
			}
			Map<String, Object> m = ok("Profile updated");
			m.put("data", r.store().data(u));
			return m;
		});
		s.route("DashBoard/Total_joining", r -> {
			Store.User u = r.user();
			if (u == null) return fail("User not found");
			Map<String, Object> m = ok("Total joining");
			m.put("data", obj("joining", String.valueOf(downLine(r.store(), u))));
			return m;
		});
		s.route("Registration/check_network", Profile::network);
		s.route("Registration/check_advance_network", Profile::network);

		s.route("Registration/GetUserFavorite", r -> {
			Store.User u = r.user();
			if (u == null) return fail("User not found");
			Map<String, Object> g = named(r.store().list("groups"), "group", u.group);
			if (g == null) return fail("No group found");
			return obj("Favorite_String", g.get("text"), "Favorite_Item", g.get("group"),
					"group_image", g.get("image"));
		});
		s.route("Bitcoin/GetBitcoinString", r -> {
			if (r.user() == null) return fail("User not found");
			Object b = r.store().seed("bitcoin");
			if (!(b instanceof Map)) return fail("No bitcoin rate found");
			return obj("bitcoin_string", ((Map<?, ?>) b).get("rate"), "bitcoin_image", ((Map<?, ?>) b).get("image"));
		});
	}

	/** The direct referrals of the member named by "unique_id", each with the size of its own first level. */
	private static Object network(BackendServer.Req r) {
		Store.User u = r.store().user(r.str("unique_id"));
		if (u == null) return fail("User not found");
		List<Object> data = new ArrayList<>();
		for (Store.User c : referrals(r.store(), u)) {
			int downloads = 0;
			for (Store.AppEvent e : r.store().appEvents(c.uniqueId))
				if (e.kind.equals("download")) downloads++;
			data.add(obj("unique_id", c.uniqueId, "user_name", c.name, "mobile_no", c.mobile,
					"user_count", referrals(r.store(), c).size(), "download", downloads));
		}
		if (data.isEmpty()) return fail("No team found");
		Map<String, Object> m = ok("Network");
		m.put("data", data);
		return m;
	}

	private static List<Store.User> referrals(Store store, Store.User u) {
		List<Store.User> l = new ArrayList<>();
		for (Store.User c : store.users())
			if (c.referrer.equals(u.uniqueId)) l.add(c);
		return l;
	}

	/** The number of members below u, all levels. */
	private static int downLine(Store store, Store.User u) {
		int n = 0;
		for (Store.User c : referrals(store, u)) n += 1 + downLine(store, c);
		return n;
	}

	private static Map<String, Object> named(List<Map<String, Object>> rows, String key, String name) {
		for (Map<String, Object> row : rows)
			if (String.valueOf(row.get(key)).equalsIgnoreCase(name.trim())) return row;
		return null;
	}

}
