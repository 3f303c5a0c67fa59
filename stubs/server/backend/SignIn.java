// Backend stand-in: sign-in paths (countries, states, cities, register with OTP, login, forgot password) and the user's balance.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SignIn {
	private SignIn() {
	}

	static void register(BackendServer s) {
		s.route("Country/country_List", r -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> c : r.store().list("countries"))
				data.add(obj("id", c.get("id"), "country", c.get("country"), "code", c.get("code")));
			return data.isEmpty() ? fail("No country found") : with(ok("Country list"), data);
		});
		s.route("Country/StateList", r -> {
			List<Object> data = new ArrayList<>();
			Map<String, Object> c = r.store().country(r.str("country_id"));
			for (Map<String, Object> st : c == null ? new ArrayList<Map<String, Object>>() : Store.rows(c, "states"))
				data.add(obj("id", st.get("id"), "state", st.get("state"), "country_id", c.get("id")));
			return data.isEmpty() ? fail("No state found") : with(ok("State list"), data);
		});
		s.route("Country/City_List", r -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> c : r.store().list("countries"))
				for (Map<String, Object> st : Store.rows(c, "states"))
					if (String.valueOf(st.get("id")).equals(r.str("state_id")))
						for (Map<String, Object> ci : Store.rows(st, "cities"))
							data.add(obj("id", ci.get("id"), "city", ci.get("city"), "state_id", st.get("id")));
			return data.isEmpty() ? fail("No city found") : with(ok("City list"), data);
		});

		s.route("Registration/generate_otp", r -> {
			Map<String, Object> bad = checkForm(r);
			if (bad != null) return bad;
			r.store().sendOtp(r.str("mobile_no"), "registration", r.str("email_id"));
			Map<String, Object> m = fail("OTP sent to " + r.str("email_id") + ". Enter it to complete the registration.");
			m.put("code", "3");
			return m;
		});
		s.route("Registration/user_registration", r -> {
			Map<String, Object> bad = checkForm(r);
			if (bad != null) return bad;
			if (!r.store().takeOtp(r.str("mobile_no"), "registration", r.str("otp"))) return fail("Wrong OTP");
			Store.User u = r.store().addUser(r.str("user_name"), r.str("mobile_no"), r.str("email_id"), r.str("user_password"), r.str("country"), r.str("refrell_code"));
			u.gcmId = r.str("gcm_id");
			return ok("Registration successful. Please log in.");
		});

		s.route("Registration/get_main_balance", r -> {
			Store.User u = r.user();
			return u == null ? fail("Unknown user") : obj("main_balance", Store.money(r.store().balance(u.uniqueId)));
		});

		s.route("Registration/check_login", r -> {
			Store.User u = r.store().userByMobile(r.str("mobile_no"));
			if (u == null) return fail("This mobile number is not registered");
			synchronized (r.store()) {
				if (!u.password.equals(r.str("user_password"))) return fail("Wrong password");
				if (!r.str("gcm_id").isEmpty()) u.gcmId = r.str("gcm_id");
				Map<String, Object> m = ok("Login successful");
				m.put("data", r.store().data(u));
				m.put("contact_upload_status", u.contactsUploaded);
				m.put("group", u.group);
				return m;
			}
		});
		s.route("Registration/ForGotPassword", r -> {
			String mobile = r.str("mobile_no");
			if (r.store().userByMobile(mobile) == null) return fail("This mobile number is not registered");
			r.store().sendOtp(mobile, "password", mobile);
			return ok("OTP sent to " + mobile);
		});
		s.route("Registration/verifyotp_ForgotPassword", r -> {
			Store.User u = r.store().userByMobile(r.str("mobile_no"));
			if (u == null) return fail("This mobile number is not registered");
			if (r.str("user_password").isEmpty()) return fail("Enter a new password");
			if (!r.store().takeOtp(u.mobile, "password", r.str("otp"))) return fail("Wrong OTP");
			synchronized (r.store()) {
				u.password = r.str("user_password");
			}
			return ok("Password changed. Log in with the new password.");
		});
	}

	/** The registration form's server-side checks; null when it may go on. */
	private static Map<String, Object> checkForm(BackendServer.Req r) {
		for (String k : new String[] {"user_name", "mobile_no", "email_id", "user_password", "country", "refrell_code"})
			if (r.str(k).trim().isEmpty()) return fail("Fill in every field (" + k + " is empty)");
		if (r.store().userByMobile(r.str("mobile_no")) != null) return fail("This mobile number is already registered");
		if (r.store().country(r.str("country")) == null) return fail("Select a country from the list");
		if (r.store().userByMobile(r.str("refrell_code")) == null) return fail("The referral code is not the mobile number of a member");
		if (r.str("gcm_id").isEmpty() || r.str("gcm_id").equals("null")) {
			Map<String, Object> m = fail("The device is not registered for notifications yet. Try again.");
			m.put("code", "10");
			return m;
		}
		return null;
	}

	private static Map<String, Object> with(Map<String, Object> m, List<Object> data) {
		m.put("data", data);
		return m;
	}

}
