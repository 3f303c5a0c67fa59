package in.plt.gujapps.digital;

import org.junit.Test;

import backend.Store;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.fragment.HomeFragmentNew;
import in.plt.gujapps.digital.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInTest extends BackendTestCase {

	@Test
	public void loginOpensHomeAndStoresTheUser() throws Exception {
		Store.User user = store.addUser("Asha", "9876500001", "asha@example.com", "secret1", "India", "");
		MainActivity main = signIn("9876500001", "secret1");
		assertEquals(user.uniqueId, Preferences.getUserId());
		assertTrue(Preferences.getUserDetails().contains("asha@example.com"));
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof HomeFragmentNew);
	}
}
