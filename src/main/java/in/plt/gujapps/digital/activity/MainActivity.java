package in.plt.gujapps.digital.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.fragment.BitCoinRateFragment;
import in.plt.gujapps.digital.fragment.CouponsFragment;
import in.plt.gujapps.digital.fragment.DownloadAppHistoryFragment;
import in.plt.gujapps.digital.fragment.EarningReportFragment;
import in.plt.gujapps.digital.fragment.EntertainmentFragment;
import in.plt.gujapps.digital.fragment.HomeFragmentNew;
import in.plt.gujapps.digital.fragment.MyTaskFragment;
import in.plt.gujapps.digital.fragment.NetworkFragment;
import in.plt.gujapps.digital.fragment.NotificationFragment;
import in.plt.gujapps.digital.fragment.OfferWall;
import in.plt.gujapps.digital.fragment.ProfileFragment;
import in.plt.gujapps.digital.fragment.QueryFragment;
import in.plt.gujapps.digital.fragment.RechargeFragment;
import in.plt.gujapps.digital.fragment.TermsConditionFragment;
import in.plt.gujapps.digital.fragment.UploadedPhotoFragment1;
import in.plt.gujapps.digital.fragment.WalletWithdrawalFragment;
import in.plt.gujapps.digital.fragment.YourAppFragment;
import in.plt.gujapps.digital.fragment.YourGroupFragment;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import org.json.JSONObject;
import org.json.JSONStringer;

import java.util.HashMap;

/**
 * The launcher and hub. Without a stored user id it opens the login screen. Otherwise it shows the
 * wallet balance in the action bar and swaps the screens of its menu in R.id.content_fragment.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The wallet balance in the action bar. Fragments set its text after the balance changes.
     */
    public static TextView txtWallet;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Preferences.getUserId().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        CustomeActionBarSet(getString(R.string.app_name));
        if (savedInstanceState == null) {
            // GCMIntentService marks a tapped notification with this extra.
            if ("notification".equals(getIntent().getStringExtra("isFromNotification"))) {
                replaceFragment(new NotificationFragment(), "Notifications");
            } else {
                replaceFragment(new HomeFragmentNew(), "Home");
            }
            // LoginActivity passes the login reply's contact_upload_status; false means the
            // contacts are not on the server yet.
            if (!getIntent().getBooleanExtra("isContactUpload", true)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                new UploadContactOperation().execute();
            }
        }
    }

    /**
     * Custom action bar with the screen title and the wallet balance, as in AdsDetailActivity.
     */
    private void CustomeActionBarSet(String Title) {
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.custome_actionbar, null);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtWallet = (TextView) mCustomView.findViewById(R.id.txtWallet);
        txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
        txtTitle.setText(Title);
        txtWallet.setText(Preferences.getMainBalance());
        android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mCustomView.setLayoutParams(layout);
        mActionBar.setCustomView(mCustomView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        // AppDownloadDetailActivity set these before sending the user to install an offer app.
        if (Utils.isOfferwall && isInstalled(Utils.offerwallPackageName)) {
            new Utils.AdsDownloadApp(Utils.offerwallPackageName, Utils.getPackagenameToAppname(Utils.offerwallPackageName)).execute();
            Utils.isOfferwall = false;
            Utils.isOfferRefresh = true;
        }
        // The joinPackage list stored by HomeFragmentNew and OfferWall names apps to remove.
        String appNames = "";
        for (String packageName : Preferences.getPackageNameList().split(",")) {
            if (isInstalled(packageName.trim())) {
                appNames = appNames + (appNames.isEmpty() ? "" : "\n") + Utils.getPackagenameToAppname(packageName.trim());
            }
        }
        if (!appNames.isEmpty()) {
            Intent i = new Intent(this, RemoveAppNameActivity.class);
            i.putExtra("package_name", appNames);
            startActivity(i);
        }
        txtWallet.setText(Preferences.getMainBalance());
        // Runs after the download credit above, so the balance it reads includes that credit.
        new MainBalanceOperation().execute();
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void replaceFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Drops the network drill-down levels that NetworkListAdapter added.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content_fragment, fragment).commit();
        txtTitle.setText(title);
        setTitle(title);
        MarsApplication.getInstance().trackScreenView(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title = String.valueOf(item.getTitle());
        switch (item.getItemId()) {
            case R.id.menuHome:
                replaceFragment(new HomeFragmentNew(), title);
                return true;
            case R.id.menuOfferWall:
                replaceFragment(new OfferWall(), title);
                return true;
            case R.id.menuMyTask:
                replaceFragment(new MyTaskFragment(), title);
                return true;
            case R.id.menuYourApp:
                replaceFragment(new YourAppFragment(), title);
                return true;
            case R.id.menuDownloadHistory:
                replaceFragment(new DownloadAppHistoryFragment(), title);
                return true;
            case R.id.menuEarningReport:
                replaceFragment(new EarningReportFragment(), title);
                return true;
            case R.id.menuRecharge:
                replaceFragment(new RechargeFragment(), title);
                return true;
            case R.id.menuWalletWithdrawal:
                replaceFragment(new WalletWithdrawalFragment(), title);
                return true;
            case R.id.menuCoupons:
                replaceFragment(new CouponsFragment(), title);
                return true;
            case R.id.menuProfile:
                replaceFragment(new ProfileFragment(), title);
                return true;
            case R.id.menuNetwork:
                replaceFragment(new NetworkFragment(), title);
                return true;
            case R.id.menuYourGroup:
                replaceFragment(new YourGroupFragment(), title);
                return true;
            case R.id.menuUploadedPhoto:
                replaceFragment(new UploadedPhotoFragment1(), title);
                return true;
            case R.id.menuEntertainment:
                replaceFragment(new EntertainmentFragment(), title);
                return true;
            case R.id.menuNotification:
                replaceFragment(new NotificationFragment(), title);
                return true;
            case R.id.menuQuery:
                replaceFragment(new QueryFragment(), title);
                return true;
            case R.id.menuBitCoinRate:
                replaceFragment(new BitCoinRateFragment(), title);
                return true;
            case R.id.menuTermsCondition:
                replaceFragment(new TermsConditionFragment(Constants.terms_condition_url), title);
                return true;
            case R.id.menuAboutUs:
                replaceFragment(new TermsConditionFragment(Constants.about_us_url), title);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fragments ask through ActivityCompat.requestPermissions(getActivity(), ...), so the result
     * arrives here and is handed on to the fragment on screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fetches the user's balance, stores it with the R.string.rs prefix and shows it in the action bar.
     */
    private class MainBalanceOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            return Utils.ResponsePostMethod(Constants.get_main_balance, KeyParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    Preferences.setMainBalance(getString(R.string.rs) + Response.getString(Constants.main_balance));
                    txtWallet.setText(Preferences.getMainBalance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the phone's contacts with the user id to the server.
     */
    private class UploadContactOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            Cursor cursor = null;
            try {
                JSONStringer jsonStringer = new JSONStringer().object();
                jsonStringer.key(Constants.application_name).value(MarsApplication.getAppContext().getString(R.string.app_name));
                jsonStringer.key(Constants.key).value(Utils.getKey(MarsApplication.getAppContext()));
                jsonStringer.key(Constants.user_unique_id).value(Preferences.getUserId());
                jsonStringer.key(Constants.contact_array).array();
                cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    jsonStringer.object();
                    jsonStringer.key(Constants.contact_name).value(cursor.getString(0));
                    jsonStringer.key(Constants.contact_mobile_number).value(cursor.getString(1));
                    jsonStringer.endObject();
                }
                jsonStringer.endArray();
                jsonStringer.endObject();
                result = Utils.HttpsUrlSendRequestJsonStringer(Constants.upload_contact, jsonStringer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("UploadContact", ":-" + result);
        }
    }
}
