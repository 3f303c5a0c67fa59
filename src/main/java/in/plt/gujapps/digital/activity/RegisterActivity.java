/*
 * Collects sign-up details, checks them on the device, and registers the user with the server in
 * two rounds. The first round asks the server to send an OTP; the second, after the user types
 * that OTP into a dialog, posts the same fields plus the code to the registration endpoint. On
 * create it loads the country list in the background for a searchable picker, reads the Wi-Fi MAC
 * and telephony identifiers (asking for permissions when reading fails), and each resume makes
 * sure a GCM id exists. The server's JSON reply, handled in loginCheck, decides the next step.
 * Shared fields such as otpRegisterFilename, otp, gcm_id, the form strings and the device ids
 * carry state between the form, the OTP dialog and the background tasks.
 */
package in.plt.gujapps.digital.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.TelephonyInfo;
import in.plt.gujapps.digital.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code handed to the Play Services error dialog when the missing or outdated services
     * can be fixed by the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "LaunchActivity";
    private LinearLayout llytLogin;
    private TextInputEditText etCountry, etPassword, etConfirmPassword;
    private Button btnRegister, btnResendOtp;
    private TextInputEditText etName, etMobileNo, etEmailId, etReferralCode;
    private TextView tvCountryCode;
    private ArrayList<JSONObject> countryJObjList;
    /**
     * Start empty, so the registration request sends empty strings when no identifier could be
     * read; imei1 first gets the device id and is then overwritten by the SIM 1 value when one is
     * available.
     */
    private String imei1 = "", imei2 = "";
    /**
     * otpRegisterFilename picks the endpoint UploadRegisterTask posts to: Register() sets it to
     * the OTP request, the OTP dialog's OK button sets it to the registration call.
     */
    private String otpRegisterFilename = "", gcm_id = "";
    private GoogleCloudMessaging gcm;
    /**
     * Stays empty for the first round and keeps the last entered code afterwards, so later
     * requests from this screen carry it too.
     */
    private String otp = "";
    private String strResponse = "";
    private TextView tvCounter;
    public final int PICK_CONTACT = 2016;
    /**
     * Holds the OTP dialog so loginCheck can close it on success and avoid opening a second one
     * when a resend answers with code "3".
     */
    public Dialog dialog;
    /**
     * Boxed flag set by imeiNumberGetMethod; it is assigned on both branches of the try before it
     * is read, so unboxing it there never meets null.
     */
    private Boolean isPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        MarsApplication.getInstance().trackScreenView(getString(R.string.SignUp));
        this.setTitle(getString(R.string.Register));
        findViews();
        // Fills macAddress before any request can run, because UploadRegisterTask sends it.
        MacAddressGet();

        // Without a network the country list stays empty, and tapping the Country field then opens
        // nothing because onClick requires a non-empty list.
        if (Utils.isNetworkAvailable(this, true)) {
            new GetCountryList().execute();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // May start the runtime permission request when the phone state cannot be read yet.
        imeiNumberGetMethod();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        checkPlayServices();
        // Registration only goes to the network when no GCM id is stored, so after a successful
        // registration later resumes just read the saved id.
        getGcmId();
        super.onResume();
    }

    private void findViews() {
        llytLogin = (LinearLayout) findViewById(R.id.llytLogin);
        // Created here, before GetCountryList runs, because that task appends to it from its
        // background thread.
        countryJObjList = new ArrayList<>();
        etCountry = (TextInputEditText) findViewById(R.id.etCountry);
        etPassword = (TextInputEditText) findViewById(R.id.etPassword);
        etConfirmPassword = (TextInputEditText) findViewById(R.id.etConfirmPassword);
        etName = (TextInputEditText) findViewById(R.id.etName);
        etMobileNo = (TextInputEditText) findViewById(R.id.etMobileNo);
        etEmailId = (TextInputEditText) findViewById(R.id.etEmailId);
        etReferralCode = (TextInputEditText) findViewById(R.id.etReferralCode);
        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        Utils.setLayoutFontName(llytLogin, Utils.MyriadPro);
        etCountry.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    private String macAddress = "";

    /**
     * Strips the separators from the Wi-Fi MAC so the server gets plain hex digits, e.g.
     * "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null address is replaced by a fixed value so
     * the request field is never null.
     */
    private void MacAddressGet() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        macAddress = wInfo.getMacAddress();
        if (macAddress == null) {
            macAddress = "000000000000";
        } else {
            macAddress = macAddress.replace(":", "");
        }
        Log.d("Mac Address==>", "==>" + macAddress);
    }

    /**
     * Runs on every resume and again when the server answers with code "10"; it reuses the id
     * saved in Preferences and starts a background registration only when that id is empty.
     */
    public void getGcmId() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            gcm_id = Preferences.getGCMID();
            if (gcm_id.isEmpty()) {
                registerInBackground();
            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported - Google Play Services.");
            }
            // Returning false, even after showing the fix-it dialog, makes getGcmId skip
            // registration until a later resume finds the services available.
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * Stores the registration ID in the application's preferences.
     */
    private void registerInBackground() {
        // Runs the blocking GCM registration off the UI thread; gcm_id is written here and later
        // read by UploadRegisterTask, so a registration request sent before this finishes carries
        // the old or empty id.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(RegisterActivity.this);
                    }

                    // Blocks on the network and returns the id for Utils.GOOGLE_SENDER_ID.
                    gcm_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                    Log.d(TAG, "#:-" + gcm_id);

                    msg = "Current Device's Registration ID is: " + msg;
                    Log.d(TAG, "" + msg);
                    // Only a real id goes into Preferences, so an empty or "null" result leaves
                    // getGcmId retrying on the next resume.
                    if (!gcm_id.isEmpty() && !gcm_id.equals("null")) {
                        Preferences.setGCMID(gcm_id);
                    }
                    Utils.setPref(Constants.PROPERTY_REG_ID, gcm_id, getApplicationContext());
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }
        }.execute(null, null, null);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in findViews.
        if (v == btnRegister) {
            if (Utils.isNetworkAvailable(this, true)) {
                Register();
            }
        } else if (v == etCountry) {
            // Builds two lists that line up by index, name at i and dialing code at i, from the
            // objects GetCountryList loaded.
            if (countryJObjList.size() > 0) {
                ArrayList<String> listCountryName = new ArrayList<>();
                ArrayList<String> listCountryCode = new ArrayList<>();
                for (int i = 0; i < countryJObjList.size(); i++) {
                    try {
                        listCountryName.add(countryJObjList.get(i).getString(Constants.country));
                        listCountryCode.add(countryJObjList.get(i).getString(Constants.code));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openCountryDialog(etCountry, listCountryName, listCountryCode);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Fills the referral field from a picked contact's phone number.
        if (requestCode == PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                // Get the URI that points to the selected contact
                Uri contactUri = data.getData();
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                //Move to first row
                cursor.moveToFirst();
                int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                // The regex drops leading zeros but keeps a lone "0", e.g. "00987" becomes "987"
                // and "000" stays "0".
                String MobileNumber = cursor.getString(numberColumn).replaceFirst("^0+(?!$)", "");
                // "+91 0" is removed before "+91" so "+91 09876" becomes "9876" rather than
                // "09876"; e.g. "+91 98765 43210" ends as "9876543210".
                etReferralCode.setText(MobileNumber.replace("+91 0", "").replace("+91", "").replace(" ", ""));
            }
        }
    }

    /**
     * Shows a searchable list of country names; choosing one fills etDisplay with the name and
     * tvCountryCode with its dialing code.
     */
    private void openCountryDialog(final EditText etDisplay, ArrayList<String> listCountryName, final ArrayList<String> listCountryCode) {
        Utils.keyBoardHide(etDisplay, this);
        // A local dialog, separate from the field, so loginCheck's check of the OTP dialog is not
        // affected by this picker.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_search);
        dialog.setCancelable(true);
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_lst, listCountryName);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etDisplay.setText(adapter.getItem(position));

                // After filtering, position counts only the visible rows, so the code is found by
                // searching the full name list for the tapped name instead of indexing by
                // position; with duplicate names the last match wins.
                String name = adapter.getItem(position);
                String countryCode = null;
                for (int i = 0; i < listCountryName.size(); i++) {
                    String subname = listCountryName.get(i);
                    if (subname.equalsIgnoreCase(name)) {
                        countryCode = listCountryCode.get(i);
                    }
                }
                Log.d("CountryCode", "" + countryCode);
                tvCountryCode.setText(countryCode);
                dialog.dismiss();
            }
        });
        TextInputEditText etSearch = (TextInputEditText) dialog.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the adapter, which changes what the positions in
                // onItemClick refer to.
                adapter.getFilter().filter(s.toString().toLowerCase(Locale.getDefault()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    /**
     * Filled by Register() on the UI thread and read by UploadRegisterTask in the background; the
     * OTP dialog's OK button resends the values captured by the last Register() call, not the
     * fields as they look now.
     */
    private String Name = "", MobileNo = "", EmailId = "", ReferralCode = "";
    private String Country = "";
    private String Password = "", ConfirmPassword = "";

    /**
     * Checks run in order and only the first failure is reported, with one toast and focus on that
     * field; all values are trimmed first, so "abc " and "abc" count as matching passwords.
     */
    private void Register() {
        Name = etName.getText().toString().trim();
        MobileNo = etMobileNo.getText().toString().trim();
        EmailId = etEmailId.getText().toString().trim();
        ReferralCode = etReferralCode.getText().toString().trim();
        Country = etCountry.getText().toString().trim();
        Password = etPassword.getText().toString().trim();
        ConfirmPassword = etConfirmPassword.getText().toString().trim();
        if (Name.isEmpty()) {
            Utils.showToast(getString(R.string.enter_name));
            requestFocus(etName);
        } else if (ReferralCode.isEmpty()) {
            Utils.showToast(getString(R.string.enter_referralcode));
            requestFocus(etReferralCode);
        } else if (MobileNo.isEmpty()) {
            Utils.showToast(getString(R.string.enter_mobileno));
            requestFocus(etMobileNo);
        } else if (EmailId.isEmpty()) {
            Utils.showToast(getString(R.string.enter_emailaddress));
            requestFocus(etEmailId);
        } else if (!Utils.isValidEmail(EmailId)) {
            Utils.showToast(getString(R.string.enter_validemailaddress));
            requestFocus(etEmailId);
        } else if (Country.isEmpty()) {
            Utils.showToast(getString(R.string.enter_country));
            requestFocus(etCountry);
        } else if (Password.isEmpty()) {
            Utils.showToast(getString(R.string.enter_password));
            requestFocus(etPassword);
        } else if (ConfirmPassword.isEmpty()) {
            Utils.showToast(getString(R.string.enter_confirm_password));
            requestFocus(etConfirmPassword);
        } else if (!Password.equals(ConfirmPassword)) {
            Utils.showToast(getString(R.string.pass_match));
            requestFocus(etConfirmPassword);
        } else {
            Utils.keyBoardHide(btnRegister, this);
            // Always resets to the OTP endpoint, so the dialog's resend button, which calls this
            // method, asks for a new OTP instead of completing registration.
            otpRegisterFilename = Constants.generate_otp;
            if (Utils.isNetworkAvailable(this, true)) {
                new UploadRegisterTask().execute();
            }
        }
    }

    /**
     * Posts the same field map for both rounds; only the endpoint in otpRegisterFilename and the
     * otp value differ, and the reply always goes to loginCheck.
     */
    private class UploadRegisterTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(RegisterActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String s = "";
            try {
                HashMap<String, String> detail = new HashMap<>();
                detail.put(Constants.user_name, Name);
                detail.put(Constants.user_password, Password);
                detail.put(Constants.mobile_no, MobileNo);
                detail.put(Constants.mob_imei, imei1);
                detail.put(Constants.mob_imei2, imei2);
                detail.put(Constants.email_id, EmailId);
                detail.put(Constants.refrell_code, ReferralCode);
                detail.put(Constants.country, Country);
                detail.put(Constants.gcm_id, gcm_id);
                detail.put(Constants.otp, otp);
                // Build hardware, serial and build id plus the MAC and device name are sent with
                // every request in both rounds.
                detail.put(Constants.hardware, Build.HARDWARE);
                detail.put(Constants.serial, Build.SERIAL);
                detail.put(Constants.device_id, Build.ID);
                detail.put(Constants.mac_address, macAddress);
                detail.put(Constants.device_name, Utils.getDeviceName());
                // If any step throws, s stays empty, and loginCheck then fails to parse it and
                // shows the not-connected toast.
                s = Utils.ResponsePostMethod(otpRegisterFilename, detail);
            } catch (Exception e) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            Utils.pdialog_dismiss();
            loginCheck(s);
        }
    }

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding both sides as UTF-8, e.g.
     * {a="1 b"} gives "a=1+b" and "x&y" becomes "x%26y"; pair order follows HashMap iteration, so
     * it is not fixed.
     */
    private String hashMapToUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Routes a server reply: a flag of "true" ends registration, and anything else shows the
     * server message and may open the OTP dialog or retry GCM.
     */
    private void loginCheck(String result) {
        try {
            JSONObject Response = new JSONObject(result);
            if (Response.getString(Constants.flag).equals("true")) {
                if (dialog != null) {
                    dialog.cancel();
                }
                Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP with finish() removes this screen, so back from login does not return
                // to the filled form.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                // Code "3" asks for the OTP, unless the OTP dialog already shows (a resend), and
                // code "10" retries GCM registration. Any other code only shows the message.
                if (Response.has(Constants.code)) {
                    if (Response.getString(Constants.code).equals("3") && (dialog == null || !dialog.isShowing()))
                        openOtpDialog();
                }
                if (Response.has(Constants.code)) {
                    if (Response.getString(Constants.code).equals("10"))
                        getGcmId();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showToast(getString(R.string.intertnet_not_connected));
        }
    }

    /**
     * Opens the OTP entry dialog at 90% of the screen width, e.g. 1080 px gives 972 px; it cannot
     * be cancelled by back or outside taps, so only Cancel or a successful reply closes it.
     */
    private void openOtpDialog() {
        // Get the width of Screen
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = (int) (metrics.widthPixels * 0.90);
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_otp);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText etOtp = (EditText) dialog.findViewById(R.id.etOtp);
        final TextView tvCounter = (TextView) dialog.findViewById(R.id.tvCounter);
        TextView tvSentOtp = (TextView) dialog.findViewById(R.id.tvSentOtp);
        final Button btnResendOtp = (Button) dialog.findViewById(R.id.btnResendOtp);
        Button btnCancle = (Button) dialog.findViewById(R.id.btnCancle);
        tvSentOtp.setText("Otp Send to Email " + etEmailId.getText().toString());
        final TextInputLayout otp_input_layout = (TextInputLayout) dialog.findViewById(R.id.otp_input_layout);
        Utils.keyBoardHide(etOtp, this);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

        // Two-minute countdown before the resend button is shown; e.g. 95,000 ms left gives 1
        // minute and 95 − 60 = 35 seconds, shown as "1 M, 35 S".
        new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                tvCounter.setText(String.format("%d M, %d S",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            }

            public void onFinish() {
                tvCounter.setText("");
                btnResendOtp.setVisibility(View.VISIBLE);
            }
        }.start();

        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Hides resend, requests a new OTP through Register() (which checks the form again and
        // sets the OTP endpoint), and starts a shorter 20-second countdown before resend is shown
        // again.
        btnResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnResendOtp.setVisibility(View.GONE);

                if (Utils.isNetworkAvailable(RegisterActivity.this, true)) {
                    Register();
                }
                new CountDownTimer(20000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        tvCounter.setText(String.format("%d M, %d S",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    }

                    public void onFinish() {
                        tvCounter.setText("");
                        btnResendOtp.setVisibility(View.VISIBLE);
                    }
                }.start();
            }
        });

        // An empty entry only shows an error; otherwise the code is stored untrimmed and the
        // registration endpoint is called, with the dialog left open until loginCheck reports
        // success.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etOtp.getText().toString().trim().isEmpty()) {
                    otp_input_layout.setError(getString(R.string.enter_otpcode));
                    requestFocus(etOtp);
                } else {
                    otp = etOtp.getText().toString();
                    if (Utils.isNetworkAvailable(RegisterActivity.this, true)) {
                        otpRegisterFilename = Constants.user_registration;
                        new UploadRegisterTask().execute();
                    }
                }
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at full quality and returns Base64 text; the DEFAULT flag
     * wraps the output with line breaks.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Loads the country objects once at start; the progress dialog covers the request and is
     * dismissed in onPostExecute.
     */
    private class GetCountryList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(RegisterActivity.this);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put("", "");

            String result = Utils.ResponsePostMethod(Constants.country_List, KeyParams);
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    JSONArray jCountryArr = Response.getJSONArray(Constants.data);
                    for (int i = 0; i < jCountryArr.length(); i++) {
                        // Appends from the background thread; the list is only read when the
                        // Country field is tapped.
                        countryJObjList.add(jCountryArr.getJSONObject(i));
                    }
                } else {
                    // A false flag empties the list, which keeps the country picker from opening.
                    countryJObjList.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
        }
    }

    /**
     * When the view takes focus, asks the window to keep the soft keyboard visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /*
    * Reads the device and SIM identifiers; asks for permissions when access is denied.
    * */
    private void imeiNumberGetMethod() {
        // getDeviceId throws without phone-state permission; the catch turns that into
        // isPermission = false, which starts the permission request below.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei1 = telephonyManager.getDeviceId();
            isPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
            isPermission = false;
        }
        if (isPermission) {
            try {
                // The inner catch handles ordinary failures of TelephonyInfo; the outer one
                // catches missing classes or methods on devices where its calls are not available,
                // so neither stops the screen.
                try {
                    TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getApplicationContext());
                    boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                    boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
                    boolean isDualSIM = telephonyInfo.isDualSIM();
                    // Dual-SIM fills both ids; otherwise only the ready SIM's value is stored, and
                    // imei1 keeps the device id when SIM 1 is not ready.
                    if (isDualSIM) {
                        imei1 = telephonyInfo.getImsiSIM1();
                        imei2 = telephonyInfo.getImsiSIM2();
                    } else if (isSIM1Ready) {
                        imei1 = telephonyInfo.getImsiSIM1();
                    } else if (isSIM2Ready) {
                        imei2 = telephonyInfo.getImsiSIM2();
                    }
                    Log.e("Mobile imei", "Single 1 " + imei1);
                    Log.e("Mobile imei", "Single 2 " + imei2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NoClassDefFoundError e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        } else {
            marshmallowPermission();
        }
    }

    /**
     * Requests both permissions under code 100, the case onRequestPermissionsResult handles; the
     * array order fixes which result index is checked there.
     */
    public void marshmallowPermission() {
        String[] permissions = new String[]{
                "android.permission.READ_CONTACTS",
                "android.permission.READ_PHONE_STATE",
        };
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // If request is cancelled, the result arrays are empty. Index 1 is the phone state
                // that imeiNumberGetMethod reads.
                if (grantResults.length > 1
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    imeiNumberGetMethod();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                    // Asked again only until the user chooses not to be asked again.
                    isPermission = false;
                    String[] permissions1 = new String[]{
                            "android.permission.READ_CONTACTS",
                            "android.permission.READ_PHONE_STATE",
                    };
                    ActivityCompat.requestPermissions(this, permissions1, 100);
                }
                break;
        }
    }
}
