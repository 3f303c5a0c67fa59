// Backend stand-in: recharge, wallet and bitcoin withdrawal paths (recharge records, withdrawal requests with their OTP, pending and transferred lists) on the balance ledger.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Money {
	private Money() {
	}

	/** A recharge (status as the operator reports it) or a wallet or bitcoin request (status "otp", "pending" or "transferred"). */
	private static final class Record {
		final String id, user, kind;
		final double amount;
		final long date = System.currentTimeMillis();
		long paidDate;
		String status = "", mobile = "", email = "", walletName = "", link = "", remark = "", transactionNo = "", transactionAmount = "";

		Record(String id, String user, String kind, double amount) {
			this.id = id;
			this.user = user;
			this.kind = kind;
			this.amount = amount;
		}
	}

	private static List<Record> records(Store store) {
		return store.part("money", ArrayList::new);
	}

	static void register(BackendServer s) {
		s.route("Debit/Recharge", r -> {
			Store.User u = r.user();
			double amount = amount(r.str("amount"));
			if (u == null) return fail("Please log in again");
			if (amount <= 0) return fail("Enter a valid amount");
			if (r.str("mobile_number").trim().isEmpty() || r.str("operator_name").isEmpty()) return fail("Enter the mobile number and pick the operator");
			synchronized (r.store()) {
				if (amount > r.store().balance(u.uniqueId)) return fail("Your balance is too low for this recharge");
				Record rec = add(r.store(), u, "recharge", amount);
				rec.mobile = r.str("mobile_number").trim();
				rec.status = "Pending";
				r.store().debit(u.uniqueId, amount, "recharge", rec.id);
				Map<String, Object> m = ok("Recharge of Rs. " + Store.money(amount) + " for " + rec.mobile + " (" + r.str("operator_name") + ") is submitted");
				m.put("data", obj("balance", Store.money(r.store().balance(u.uniqueId))));
				return m;
			}
		});
		s.route("Debit/History", r -> {
			List<Object> data = new ArrayList<>();
			for (Record rec : list(r.store(), r.user(), "recharge", null))
				data.add(obj("id", rec.id, "mobile_no", rec.mobile, "amount", Store.money(rec.amount), "remarks", rec.status, "date", Store.date(rec.date)));
			return data.isEmpty() ? fail("No recharge found") : with(ok("Recharge history"), data);
		});
		s.route("Debit/get_single_final_status", r -> {
			synchronized (r.store()) {
				Record rec = find(r.store(), r.str("id"), "recharge");
				return rec == null ? fail("No recharge with this id") : with(ok("Recharge status"), rec.status);
			}
		});

		s.route("Wallet/Wallet_Name_List", r -> {
			if (r.store().list("wallets").isEmpty() && r.store().list("bitcoin_wallets").isEmpty()) return fail("No wallet found");
			Map<String, Object> m = with(ok("Wallet list"), r.store().list("wallets"));
			m.put("bitcoinwallet", r.store().list("bitcoin_wallets"));
			m.put("bitcoin_string", String.valueOf(r.store().seed("bitcoin_string")));
			return m;
		});
		s.route("Wallet/wallet_request", r -> {
			Store.User u = r.user();
			Map<String, Object> w = Store.find(r.store().list("wallets"), "name", r.str("wallet_name"));
			double amount = amount(r.str("amount"));
			if (u == null) return fail("Please log in again");
			if (w == null) return fail("Select a wallet from the list");
			boolean byMobile = "mobile".equals(w.get("required"));
			String account = r.str(byMobile ? "mobile_no" : "email").trim();
			if (account.isEmpty()) return fail("Enter the " + (byMobile ? "mobile number" : "email address") + " of your " + w.get("name") + " account");
			if (amount <= 0) return fail("Enter a valid amount");
			synchronized (r.store()) {
				if (amount > r.store().balance(u.uniqueId)) return fail("Your balance is too low for this withdrawal");
				Record rec = add(r.store(), u, "wallet", amount);
				rec.walletName = r.str("wallet_name");
				if (byMobile) rec.mobile = account;
				else rec.email = account;
				rec.remark = r.str("remarks").trim();
				rec.status = "otp";
				r.store().sendOtp(u.mobile, "withdrawal " + rec.id, u.email);
				return with(ok("OTP sent to " + u.email + ". Enter it with your password to confirm the withdrawal."), rec.id);
			}
		});
		s.route("wallet/wallet_verification", r -> {
			Store.User u = r.user();
			synchronized (r.store()) {
				Record rec = find(r.store(), r.str("id"), "wallet");
				if (u == null || rec == null || !rec.user.equals(u.uniqueId) || !rec.status.equals("otp")) return coded("This withdrawal is not waiting for an OTP", "100");
				if (!u.password.equals(r.str("user_password"))) return coded("Wrong password", "200");
				if (!r.store().takeOtp(u.mobile, "withdrawal " + rec.id, r.str("otp"))) return coded("Wrong OTP", "200");
				if (rec.amount > r.store().balance(u.uniqueId)) return coded("Your balance is too low for this withdrawal", "100");
				rec.status = "pending";
				r.store().debit(u.uniqueId, rec.amount, "wallet", rec.id);
				return ok("Withdrawal of Rs. " + Store.money(rec.amount) + " to " + rec.walletName + " is confirmed");
			}
		});
		s.route("Bitcoin/bitcoin_request", r -> {
			Store.User u = r.user();
			double amount = amount(r.str("amount"));
			if (u == null) return fail("Please log in again");
			if (Store.find(r.store().list("bitcoin_wallets"), "name", r.str("wallet_name")) == null) return fail("Select a wallet from the list");
			for (String k : new String[] {"mobile_no", "email", "link"})
				if (r.str(k).trim().isEmpty()) return fail("Fill in the mobile number, email and link (" + k + " is empty)");
			if (amount <= 0) return fail("Enter a valid amount");
			synchronized (r.store()) {
				if (amount > r.store().balance(u.uniqueId)) return fail("Your balance is too low for this withdrawal");
				Record rec = add(r.store(), u, "bitcoin", amount);
				rec.walletName = r.str("wallet_name");
				rec.mobile = r.str("mobile_no").trim();
				rec.email = r.str("email").trim();
				rec.link = r.str("link").trim();
				rec.remark = r.str("remark").trim();
				rec.status = "pending";
				r.store().debit(u.uniqueId, amount, "bitcoin", rec.id);
				return ok("Bitcoin request of Rs. " + Store.money(amount) + " is submitted");
			}
		});
		s.route("Wallet/Pending_History_Wallet", r -> history(r, "wallet", "pending"));
		s.route("Wallet/Transaction_History_Wallet", r -> history(r, "wallet", "transferred"));
		s.route("Bitcoin/Pending_History_bitcoin", r -> history(r, "bitcoin", "pending"));
		s.route("Bitcoin/Transaction_History_bitcoin", r -> history(r, "bitcoin", "transferred"));
	}

	/** Administrator: the operator's final status of a recharge (e.g. "Success" or "Failed"); a failed recharge's amount goes back to the user. */
	public static void settleRecharge(Store store, String id, String status) {
		synchronized (store) {
			Record rec = find(store, id, "recharge");
			if (rec == null || !rec.status.equals("Pending")) throw new IllegalArgumentException("no pending recharge " + id);
			rec.status = status;
			if (status.equals("Failed")) store.credit(rec.user, rec.amount, "recharge", rec.id);
		}
	}

	/** Administrator: pays a pending wallet or bitcoin request with that transaction number and transferred amount. */
	public static void pay(Store store, String id, String transactionNo, String transactionAmount) {
		synchronized (store) {
			Record rec = find(store, id, null);
			if (rec == null || !rec.status.equals("pending")) throw new IllegalArgumentException("no pending request " + id);
			rec.status = "transferred";
			rec.transactionNo = transactionNo;
			rec.transactionAmount = transactionAmount;
			rec.paidDate = System.currentTimeMillis();
		}
	}

	private static Map<String, Object> history(BackendServer.Req r, String kind, String status) {
		List<Object> data = new ArrayList<>();
		for (Record rec : list(r.store(), r.user(), kind, status)) {
			Map<String, Object> row = obj("id", rec.id, "wallet_name", rec.walletName, "transaction_mobile", rec.mobile, "email", rec.email,
					kind.equals("wallet") ? "remarks" : "remark", rec.remark, "date", Store.date(rec.paidDate > 0 ? rec.paidDate : rec.date),
					"amount", Store.money(rec.amount));
			if (kind.equals("bitcoin")) row.put("link", rec.link);
			if (rec.paidDate > 0) {
				row.put("transaction_no", rec.transactionNo);
				row.put("transaction_amount", rec.transactionAmount);
			}
			data.add(row);
		}
		return data.isEmpty() ? fail("No history found") : with(ok("History"), data);
	}

	private static Record add(Store store, Store.User u, String kind, double amount) {
		List<Record> all = records(store);
		Record rec = new Record(String.valueOf(all.size() + 1), u.uniqueId, kind, amount);
		all.add(rec);
		return rec;
	}

	/** The record with that id (and kind, unless null), or null. */
	private static Record find(Store store, String id, String kind) {
		for (Record rec : records(store))
			if (rec.id.equals(id) && (kind == null || rec.kind.equals(kind))) return rec;
		return null;
	}

	/** The user's records of that kind (and status, unless null), newest first. */
	private static List<Record> list(Store store, Store.User u, String kind, String status) {
		List<Record> l = new ArrayList<>();
		synchronized (store) {
			for (Record rec : records(store))
				if (u != null && rec.user.equals(u.uniqueId) && rec.kind.equals(kind) && (status == null || rec.status.equals(status))) l.add(0, rec);
		}
		return l;
	}

	private static double amount(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			return Double.isNaN(d) || Double.isInfinite(d) ? 0 : Math.round(d * 100) / 100.0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> coded(String message, String code) {
		Map<String, Object> m = fail(message);
		m.put("code", code);
		return m;
	}

	private static Map<String, Object> with(Map<String, Object> m, Object data) {
		m.put("data", data);
		return m;
	}
}
