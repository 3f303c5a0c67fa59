/*
 * Drives the coupon flow through the UI. A signed-in user opens the coupons menu and taps the
 * second coupon, then taps the only offer on the sub-coupon screen. The web page activity is then
 * checked against the seeded store data. Each next screen is built with Robolectric from the
 * intent that the previous activity recorded as started.
 */
package in.plt.gujapps.digital;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.activity.SubCouponsActivity;
import in.plt.gujapps.digital.activity.WebviewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CouponsTest extends BackendTestCase {

	@Test
	public void couponOpensItsSubCouponsAndASubCouponItsPage() {
		store.addUser("Nila", "9876500021", "nila@example.com", "pass21", "India", "");
		MainActivity main = signIn("9876500021", "pass21");
		open(main, R.id.menuCoupons);
		GridView coupons = main.findViewById(R.id.gvCoupans);
		// The grid fills asynchronously, so the test waits until every seeded coupon has a child
		// view before it reads position 1.
		waitFor(() -> coupons.getChildCount() == store.list("coupons").size());
		assertEquals("Travel", ((TextView) coupons.getChildAt(1).findViewById(R.id.tvCouponName)).getText().toString());
		coupons.performItemClick(null, 1, 0);

		SubCouponsActivity subs = Robolectric.buildActivity(SubCouponsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Travel", subs.getTitle().toString());
		GridView offers = subs.findViewById(R.id.gvCoupans);
		waitFor(() -> offers.getChildCount() == 1);
		offers.performItemClick(null, 0, 0);

		Intent page = shadowOf(subs).getNextStartedActivity();
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
		// The expected title and URL come from the first sub-coupon of the store's second coupon,
		// which is the one tapped at position 1 above.
		Map<?, ?> seeded = (Map<?, ?>) ((List<?>) store.list("coupons").get(1).get("sub_coupons")).get(0);
		assertEquals(seeded.get("name"), web.getTitle().toString());
		assertEquals(seeded.get("url"), shadowOf((WebView) web.findViewById(R.id.wvTermsConditon)).getLastLoadedUrl());
	}
}
