// Backend stand-in: all state in memory (users, OTPs, outbox, balance ledger) and the seed catalogue.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class Store {
	public static class User {
		public final String uniqueId;
		public String name, mobile, email, password, countryId = "", country = "", stateId = "", state = "",
				cityId = "", city = "", address = "", gender = "", referrer = "", group = "", gcmId = "";
		/** Millis; birthDate 0 means not given. */
		public long birthDate, joined = System.currentTimeMillis();
		public boolean contactsUploaded;

		User(String uniqueId) {
			this.uniqueId = uniqueId;
		}
	}

	/** A message the server "sent": to is the address shown to the user, mobile the account it is for. */
	public static class Message {
		public final String mobile, to, text, otp;

		Message(String mobile, String to, String text, String otp) {
			this.mobile = mobile;
			this.to = to;
			this.text = text;
			this.otp = otp;
		}
	}

	/** A ledger line: amount is positive for a credit, negative for a debit; day is when it happened (millis). */
	public static class Entry {
		public final String user, kind, ref;
		public final double amount;
		public long day = System.currentTimeMillis();

		Entry(String user, double amount, String kind, String ref) {
			this.user = user;
			this.amount = amount;
			this.kind = kind;
			this.ref = ref;
		}
	}

	/** What a user did with an offered app: "download" (credited) or "uninstall"; day in millis. Read by the download history, the install report and the uninstall report. */
	public static class AppEvent {
		public final String user, appId, packageName, kind;
		public long day = System.currentTimeMillis();

		AppEvent(String user, String appId, String packageName, String kind) {
			this.user = user;
			this.appId = appId;
			this.packageName = packageName;
			this.kind = kind;
		}
	}

	private final Map<String, Object> seed;
	/** The folder beside the seed that holds the images it names ("images/..." paths). */
	public final Path images;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> otps = new HashMap<>();
	private final List<Message> outbox = new ArrayList<>();
	private final List<Entry> ledger = new ArrayList<>();
	private final List<AppEvent> appEvents = new ArrayList<>();
	private final Map<String, Object> parts = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 100001;

	public Store() {
		this(System.getProperty("backend.seed", "stubs/server/seed.json"));
	}

	@SuppressWarnings("unchecked")
	public Store(String seedPath) {
		try {
			seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read seed file " + seedPath, e);
		}
		images = Paths.get(seedPath).toAbsolutePath().resolveSibling("images").normalize();
	}

	// ---- seed catalogue

	public Object seed(String key) {
		return seed.get(key);
	}

	/** A list of objects from the seed, empty when absent. */
	public List<Map<String, Object>> list(String key) {
		return rows(seed, key);
	}

	/** The list of objects under that key of a seed object, empty when absent. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> rows(Map<String, Object> parent, String key) {
		Object v = parent.get(key);
		return v instanceof List ? (List<Map<String, Object>>) v : Collections.<Map<String, Object>>emptyList();
	}

	/** The first of the rows whose field holds that value, or null. */
	public static Map<String, Object> find(List<Map<String, Object>> rows, String field, String value) {
		for (Map<String, Object> row : rows)
			if (String.valueOf(row.get(field)).equals(value)) return row;
		return null;
	}

	public String setting(String key) {
		Object s = seed.get("settings");
		Object v = s instanceof Map ? ((Map<?, ?>) s).get(key) : null;
		return v == null ? "" : v.toString();
	}

	/** The seeded country whose id or name (any case) is given, or null. */
	public Map<String, Object> country(String idOrName) {
		for (Map<String, Object> c : list("countries"))
			if (String.valueOf(c.get("id")).equals(idOrName) || String.valueOf(c.get("country")).equalsIgnoreCase(idOrName)) return c;
		return null;
	}

	/** State kept by an area file: made once by make, then the same object for that name. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T part(String name, Supplier<T> make) {
		Object p = parts.get(name);
		if (p == null) parts.put(name, p = make.get());
		return (T) p;
	}

	// ---- users

	/** Creates a user under the referrer with that mobile number (null or "" for none). */
	public synchronized User addUser(String name, String mobile, String email, String password, String countryId, String referrerMobile) {
		if (userByMobile(mobile) != null) throw new IllegalArgumentException("mobile already registered: " + mobile);
		User ref = referrerMobile == null || referrerMobile.isEmpty() ? null : userByMobile(referrerMobile);
		if (ref == null && referrerMobile != null && !referrerMobile.isEmpty()) throw new IllegalArgumentException("no user with mobile " + referrerMobile);
		Map<String, Object> c = country(countryId);
		User u = new User(String.valueOf(nextId++));
		u.name = name;
		u.mobile = mobile;
		u.email = email;
		u.password = password;
		u.countryId = c == null ? countryId : String.valueOf(c.get("id"));
		u.country = c == null ? "" : String.valueOf(c.get("country"));
		u.referrer = ref == null ? "" : ref.uniqueId;
		u.group = setting("default_group");
		users.put(u.uniqueId, u);
		return u;
	}

	public synchronized User user(String uniqueId) {
		return uniqueId == null ? null : users.get(uniqueId);
	}

	public synchronized User userByMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile)) return u;
		return null;
	}

	public synchronized List<User> users() {
		return new ArrayList<>(users.values());
	}

	/** The user as the app stores it after login ("data" of check_login and of a profile update). */
	public synchronized Map<String, Object> data(User u) {
		User ref = user(u.referrer);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("unique_id", u.uniqueId);
		d.put("user_name", u.name);
		d.put("mobile_no", u.mobile);
		d.put("email_id", u.email);
		d.put("country_id", u.countryId);
		d.put("country", u.country);
		d.put("state_id", u.stateId);
		d.put("state", u.state);
		d.put("city_id", u.cityId);
		d.put("city", u.city);
		d.put("address", u.address);
		d.put("gender", u.gender);
		d.put("birth_date", u.birthDate == 0 ? "" : date(u.birthDate));
		d.put("join_date", date(u.joined));
		d.put("refrell_code", ref == null ? "" : ref.mobile);
		return d;
	}

	public static String date(long millis) {
		return "/Date(" + millis + ")/";
	}

	// ---- OTPs and outbox

	/** Makes a new random OTP for mobile and purpose (replacing an older one) and sends it to the outbox. */
	public synchronized String sendOtp(String mobile, String purpose, String to) {
		String otp = String.valueOf(100000 + random.nextInt(900000));
		otps.put(purpose + ":" + mobile, otp);
		send(mobile, to, "Your " + purpose + " OTP is " + otp, otp);
		return otp;
	}

	/** True when otp is the pending one for mobile and purpose; it is then used up. */
	public synchronized boolean takeOtp(String mobile, String purpose, String otp) {
		String key = purpose + ":" + mobile;
		if (otp == null || otp.isEmpty() || !otp.equals(otps.get(key))) return false;
		otps.remove(key);
		return true;
	}

	public synchronized void send(String mobile, String to, String text, String otp) {
		outbox.add(new Message(mobile, to, text, otp));
		System.out.println("[backend outbox] to " + to + ": " + text);
	}

	public synchronized List<Message> outbox() {
		return new ArrayList<>(outbox);
	}

	/** The OTP of the last message sent for that mobile, or null. */
	public synchronized String lastOtp(String mobile) {
		for (int k = outbox.size() - 1; k >= 0; k--)
			if (outbox.get(k).mobile.equals(mobile) && outbox.get(k).otp != null) return outbox.get(k).otp;
		return null;
	}

	// ---- balance ledger (user = unique id)

	public synchronized Entry credit(String user, double amount, String kind, String ref) {
		Entry e = new Entry(user, amount, kind, ref);
		ledger.add(e);
		return e;
	}

	public Entry debit(String user, double amount, String kind, String ref) {
		return credit(user, -amount, kind, ref);
	}

	/** Sum of the user's entries, rounded to paise. */
	public synchronized double balance(String user) {
		double sum = 0;
		for (Entry e : ledger)
			if (e.user.equals(user)) sum += e.amount;
		return Math.round(sum * 100) / 100.0;
	}

	public synchronized List<Entry> entries(String user) {
		List<Entry> l = new ArrayList<>();
		for (Entry e : ledger)
			if (e.user.equals(user)) l.add(e);
		return l;
	}

	// ---- app events

	public synchronized AppEvent appEvent(String user, String appId, String packageName, String kind) {
		AppEvent e = new AppEvent(user, appId, packageName, kind);
		appEvents.add(e);
		return e;
	}

	public synchronized List<AppEvent> appEvents(String user) {
		List<AppEvent> l = new ArrayList<>();
		for (AppEvent e : appEvents)
			if (e.user.equals(user)) l.add(e);
		return l;
	}

	/** An amount as the app shows it, e.g. "12.50". */
	public static String money(double amount) {
		return String.format(java.util.Locale.ROOT, "%.2f", amount);
	}
}
