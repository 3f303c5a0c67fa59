// Backend stand-in: paths of the app's background parts (contact upload, uninstall report).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Background {
	private Background() {
	}

	/** The contacts each user uploaded, by unique id. */
	static Map<String, List<Object>> contacts(Store store) {
		return store.part("contacts", HashMap::new);
	}

	static void register(BackendServer s) {
		s.route("News/upload_contact", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			Object list = r.map().get("contact_array");
			synchronized (r.store()) {
				contacts(r.store()).put(u.uniqueId, list instanceof List ? new ArrayList<>((List<?>) list) : new ArrayList<>());
				u.contactsUploaded = true;
			}
			return ok("Contacts uploaded");
		});
		s.route("Application/Uninstall_Offer_App", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			synchronized (r.store()) {
				for (Store.AppEvent e : r.store().appEvents(u.uniqueId))
					if (e.kind.equals("download") && e.packageName.equals(r.str("package_name"))) {
						r.store().appEvent(u.uniqueId, e.appId, e.packageName, "uninstall");
						return ok("Uninstall recorded");
					}
			}
			return fail("No downloaded offer app with this package");
		});
	}
}
