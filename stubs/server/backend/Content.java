// Backend stand-in: query desk (categories, support numbers, queries and answers), news, entertainment, uploaded photos, the seed's images, terms and about pages.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class Content {
	/** A user's query; answer stays "" until an administrator answers it. */
	public static class Query {
		public final String id, user, type, text;
		public String answer = "";

		Query(String id, String user, String type, String text) {
			this.id = id;
			this.user = user;
			this.type = type;
			this.text = text;
		}
	}

	private static class State {
		final List<Query> queries = new ArrayList<>();
		/** Uploaded images by "user/number.ext", in upload order. */
		final Map<String, byte[]> images = new LinkedHashMap<>();
	}

	private static final Pattern DATA_URI = Pattern.compile("(?s)data:image/(\\w+);base64,(.*)");

	private Content() {
	}

	static void register(BackendServer s) {
		s.route("Help_Support/Category_List", r -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> c : r.store().list("query_categories")) data.add(obj("category", c.get("category")));
			return obj("data", data, "whatsapp_no", String.valueOf(r.store().seed("whatsapp_no")),
					"customer_no", String.valueOf(r.store().seed("customer_no")));
		});
		s.route("Help_Support/add", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			if (!categories(r.store()).contains(r.str("type"))) return fail("Select a query type");
			if (r.str("description").trim().isEmpty()) return fail("Write your query");
			State st = state(r.store());
			synchronized (st) {
				st.queries.add(new Query(String.valueOf(st.queries.size() + 1), u.uniqueId, r.str("type"), r.str("description").trim()));
			}
			return ok("Your query has been sent. We will answer it soon.");
		});
		s.route("Help_Support/report", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			List<Object> data = new ArrayList<>();
			for (Query q : queries(r.store(), u.uniqueId)) data.add(0, obj("help", q.type, "question", q.text, "answer", q.answer));
			return obj("message", data.isEmpty() ? "No query found" : "", "data", data);
		});

		s.route("News/select", r -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> n : r.store().list("news")) {
				String type = String.valueOf(n.get("type"));
				data.add(obj("type", type, "Title", n.get("Title"), "description", text(n, "description"),
						"url", type.equals("2") ? "News/Image/" + n.get("id") + ".png" : text(n, "url")));
			}
			return obj("data", data);
		});
		s.route("News/Image/*", r -> {
			for (Map<String, Object> n : r.store().list("news"))
				if (r.path.equalsIgnoreCase("News/Image/" + n.get("id") + ".png") && decode(text(n, "image")) != null) return decode(text(n, "image"));
			return fail("No such image");
		});

		s.route("Entertainment/Entertainment_List", r -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> e : r.store().list("entertainment"))
				data.add(obj("title", e.get("title"), "description", e.get("description"), "thumb_image_url", e.get("thumb_image_url"),
						"youtube_status", e.get("youtube_status"), "video_url", e.get("video_url")));
			return obj("message", data.isEmpty() ? "No entertainment found" : "Entertainment list", "data", data);
		});

		s.route("AppImage/UploadedImageList", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			return obj("message", "", "data", imageRows(r, u));
		});
		s.route("AppImage/Upload_Application_Image", r -> {
			Store.User u = r.user();
			if (u == null) return fail("Unknown user");
			Matcher m = DATA_URI.matcher(r.str("imagedata"));
			byte[] bytes = m.matches() ? decode(r.str("imagedata")) : null;
			if (bytes == null) return fail("The image could not be read");
			State st = state(r.store());
			synchronized (st) {
				st.images.put(u.uniqueId + "/" + (images(r.store(), u.uniqueId).size() + 1) + "." + m.group(1).toLowerCase(), bytes);
			}
			return obj("message", "Photo uploaded", "data", imageRows(r, u));
		});
		s.route("AppImage/Image/*", r -> {
			State st = state(r.store());
			synchronized (st) {
				byte[] b = st.images.get(r.path.substring("AppImage/Image/".length()));
				return b != null ? b : fail("No such image");
			}
		});

		// The seed's images (logos, banners, coupon, group and bitcoin pictures) are files in the folder beside it.
		s.route("images/*", r -> {
			Path f = r.store().images.resolve(r.path.substring("images/".length())).normalize();
			return f.startsWith(r.store().images) && Files.isRegularFile(f) ? Files.readAllBytes(f) : fail("Unknown path: " + r.path);
		});

		s.route("terms_conditions", r -> page(r.store(), "terms_conditions"));
		s.route("about_us", r -> page(r.store(), "about_us"));
	}

	/** An administrator answers a query (by its id); returns it, or null when there is none. */
	public static Query answer(Store store, String queryId, String answer) {
		State st = state(store);
		synchronized (st) {
			for (Query q : st.queries)
				if (q.id.equals(queryId)) {
					q.answer = answer;
					return q;
				}
		}
		return null;
	}

	/** The user's queries, oldest first. */
	public static List<Query> queries(Store store, String user) {
		State st = state(store);
		List<Query> l = new ArrayList<>();
		synchronized (st) {
			for (Query q : st.queries)
				if (q.user.equals(user)) l.add(q);
		}
		return l;
	}

	/** The bytes of the user's uploaded images, oldest first. */
	public static List<byte[]> images(Store store, String user) {
		State st = state(store);
		List<byte[]> l = new ArrayList<>();
		synchronized (st) {
			for (Map.Entry<String, byte[]> e : st.images.entrySet())
				if (e.getKey().startsWith(user + "/")) l.add(e.getValue());
		}
		return l;
	}

	/** Newest first, each at the url this server serves it from. */
	private static List<Object> imageRows(BackendServer.Req r, Store.User u) {
		List<Object> rows = new ArrayList<>();
		State st = state(r.store());
		synchronized (st) {
			for (String k : st.images.keySet())
				if (k.startsWith(u.uniqueId + "/")) rows.add(0, obj("image_url", r.server().url() + "AppImage/Image/" + k));
		}
		return rows;
	}

	/** The bytes of a base64 image data URI, or null when it holds no readable image. */
	private static byte[] decode(String dataUri) {
		Matcher m = DATA_URI.matcher(dataUri);
		try {
			byte[] b = m.matches() ? Base64.getMimeDecoder().decode(m.group(2)) : null;
			return b != null && ImageIO.read(new ByteArrayInputStream(b)) != null ? b : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static List<String> categories(Store store) {
		List<String> l = new ArrayList<>();
		for (Map<String, Object> c : store.list("query_categories")) l.add(String.valueOf(c.get("category")));
		return l;
	}

	private static String page(Store store, String key) {
		Object pages = store.seed("pages");
		return "<html><body>" + (pages instanceof Map ? text((Map<?, ?>) pages, key) : "") + "</body></html>";
	}

	private static String text(Map<?, ?> m, String key) {
		return m.get(key) == null ? "" : String.valueOf(m.get(key));
	}

	private static State state(Store store) {
		return store.part("content", State::new);
	}
}
