// Backend stand-in: coupon paths (the seeded coupons and, by coupon id, their sub-coupons with the page each opens).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Coupons {
	private Coupons() {
	}

	static void register(BackendServer s) {
		s.route("Coupans/Coupan_List", r -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> c : r.store().list("coupons"))
				data.add(obj("id", c.get("id"), "name", c.get("name"), "image_url", c.get("image_url")));
			return data.isEmpty() ? fail("No coupon found") : with(ok("Coupon list"), data);
		});
		s.route("Coupans/SubCoupan_List", r -> {
			Map<String, Object> c = Store.find(r.store().list("coupons"), "id", r.str("coupan_id"));
			if (c != null && !Store.rows(c, "sub_coupons").isEmpty())
				return with(ok(String.valueOf(c.get("name"))), c.get("sub_coupons"));
			return fail("No offer found for this coupon");
		});
	}

	private static Map<String, Object> with(Map<String, Object> m, Object data) {
		m.put("data", data);
		return m;
	}
}
