/*
 * Runs the sign-in screen: it gathers device identifiers and a push-messaging registration id,
 * asks for contact, phone and storage permissions, and posts the typed mobile number and password
 * with those identifiers to a login endpoint, opening the main screen on success. onCreate wires
 * the views, an optional video teaser and the permission flow, while onResume refreshes the push
 * id and SIM values that LoginOperation later sends. Forgot-password runs in two stages through
 * one dialog: ForgetPasswordAsync requests a code and ForgetPasswordOTPVerifyAsync submits it with
 * a new password, and both reopen the dialog through shared fields. Each network task parses a
 * JSON reply keyed by a flag and a message in onPostExecute on the main thread.
 */
package in.plt.gujapps.digital.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.TelephonyInfo;
import in.plt.gujapps.digital.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so a single onClick handles login, sign-up and forgot-password taps
 * by comparing the clicked view against the bound fields.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llytLogin;
    private TextView tvForgotPassword;
    private TextInputEditText etPassword;
    private EditText etMobileNo;
    private Button btnLogin;
    private Button btnSignUp;
    private TextView tv_youtubename;
    private ImageView img_youtube;
    private ProgressBar prgLoading;
    private String youtubename;
    private String youtubeUrl;
    /**
     * These start as empty strings and are filled by onClick, onResume and MacAddressGet before a
     * task puts them into its request map.
     */
    private String Password = "";
    private String MobileNo = "";
    private String imei1 = "";
    private String imei2 = "";
    private String macAddress = "";
    private String gcm_id = "";
    /**
     * Separate request codes tell the runtime permission answer apart from the return from the app
     * settings screen.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Indexes 0 to 2 are checked one by one in PermissionCheck, onRequestPermissionsResult and
     * onActivityResult, so adding a permission here means adding a check in each of those places.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Holds a flag keyed by the first permission's name, set once a request has been made; on a
     * later denial with no rationale, that flag routes the user to the settings screen.
     */
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    private Boolean isPermission;
    public boolean IntentCheck = false;
    public Dialog dialog;
    AlertDialog.Builder dialogBuilder;
    private android.support.v7.app.AlertDialog alertDialog;
    /**
     * Forgot-password inputs are copied here from the dialog before a task starts, because the
     * tasks read these strings on a background thread instead of the views.
     */
    String mobile = "", otp = "", password = "", confirmpassword = "";
    /**
     * Rebound on each showForgetPwdDialog call, so these point at the views of the most recently
     * built dialog.
     */
    TextInputEditText etMobileNumber, etOtp, etPassword1, etConfirmPassword;
    TextInputLayout tilMobile, tilOtp, tilPassword, tilConfirmPassword;
    private GoogleCloudMessaging gcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Push registration is attempted only when Play services are usable; otherwise gcm stays
        // null until GetRegisterID creates it.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            // A stored registration id skips network registration; a null one, as on first run or
            // after an earlier failure, starts registration in the background.
            Utils.gcm_id = Utils.getPref(Constants.PROPERTY_REG_ID, getApplicationContext());
            if (Utils.gcm_id == null) registerInBackground();
        }
        // Views must be bound before the keyboard call and the teaser code below, which use
        // btnLogin, img_youtube, prgLoading and tv_youtubename.
        findViews();
        Utils.keyBoardHide(btnLogin, this);
        setTitle(getString(R.string.SignIn));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MarsApplication.getInstance().trackScreenView(getString(R.string.SignIn));
        // The MAC address is read only here, so every login attempt from this activity instance
        // sends the same value.
        MacAddressGet();
        youtubename = Utils.getPreferences(getApplicationContext(), Constants.youtube_name);
        youtubeUrl = Utils.getPreferences(getApplicationContext(), Constants.youtube_url);
        // With no stored link the teaser stays hidden.
        if (youtubeUrl != null) {
            // The video id is the piece after the last '=': a link ending in v=abc123 yields
            // abc123, which goes into the thumbnail path; a link with no '=' yields the whole
            // string.
            String[] result = youtubeUrl.split("=");
            String videoId = result[result.length - 1];
            String youtubeImgUrl = "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";
            // Title and image become visible only after the thumbnail loads; on failure the error
            // drawable is set but visibility stays as the layout defines it.
            Picasso.with(getApplicationContext())
                    .load(youtubeImgUrl)
                    .error(R.drawable.niimagefound)
                    .into(img_youtube, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            prgLoading.setVisibility(View.GONE);
                            tv_youtubename.setVisibility(View.VISIBLE);
                            tv_youtubename.setText(youtubename);
                            img_youtube.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }

        img_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure to open the link, such as no app able to handle it, is swallowed
                    // so the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl)));
                } catch (Exception ex) {
                }
            }
        });
        // Must be assigned before PermissionCheck, which reads and writes this preference file.
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        PermissionCheck();
    }

    //Check google service
    private boolean checkPlayServices() {
        // Any non-success code returns false; for recoverable ones the platform's resolution
        // dialog is also shown with PLAY_SERVICES_RESOLUTION_REQUEST as its request code.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            return false;
        }
        return true;
    }

    /**
     * Registers with the sender id off the main thread and stores the id under PROPERTY_REG_ID so
     * later launches skip this step; an IOException leaves the stored id unset, so the next
     * onCreate tries again.
     */
    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    if (gcm == null)
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    Utils.gcm_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                    if (Utils.gcm_id != null)
                        Utils.setPref(Constants.PROPERTY_REG_ID, Utils.gcm_id, getApplicationContext());
                } catch (IOException ex) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }
        }.execute(null, null, null);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including return from the settings screen or a permission dialog,
        // so the push id and SIM values reflect newly granted permissions before the user taps
        // login.
        getGcmId();
        imeiNumberGetMethod();

        super.onResume();
    }

    //gcm id get method
    public void getGcmId() {
        // Both an empty string and the literal text null count as no stored id, and only then is a
        // new registration started.
        if (!Preferences.getGCMID().equals("") && !Preferences.getGCMID().equals("null")) {
            gcm_id = Preferences.getGCMID();
        } else {
            gcm_id = GetRegisterID(LoginActivity.this);
        }
    }

    //permission check method
    public void PermissionCheck() {
        // Picks one of four paths: all granted goes straight on; if a rationale should be shown
        // for any permission, a non-cancelable dialog explains and re-requests; if the stored flag
        // shows an earlier request, a dialog sends the user to app settings; otherwise it requests
        // directly. On first launch there is no rationale and no flag, so it requests and then
        // sets the flag.
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(LoginActivity.this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(LoginActivity.this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
            //You already have the permission, just go ahead.
            proceedAfterPermission();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle(getResources().getString(R.string.app_name) + " Need Permissions");
                builder.setMessage("App Need to permissions Please Allow");
                builder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(LoginActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
                //Permissions were already requested once, so redirect to Settings after showing information about why they are needed
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle(getResources().getString(R.string.app_name) + " Need Permissions");
                builder.setMessage("App Need to permissions. \n Goto App Setting and Please Allow Contact,Phone,Storage Permission");
                builder.setPositiveButton("App Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage,Phone and Contact", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(LoginActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }
            // Reached on each non-granted path, so after the first request the settings branch
            // becomes reachable whenever no rationale is offered; commit writes the flag
            // synchronously.
            try {
                if (permissionStatus != null) {
                    SharedPreferences.Editor editor = permissionStatus.edit();
                    editor.putBoolean(permissionsRequired[0], true);
                    editor.commit();
                }
            } catch (Exception ex) {
            }
        }
    }

    //this override method permission set method
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for other request codes are ignored here.
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {
                Toast.makeText(getApplicationContext(), "Permission Required", Toast.LENGTH_SHORT).show();
                // Every non-granted outcome loops back into PermissionCheck. The dialogs are
                // non-cancelable, so the user stays in this flow until permissions are granted.
                PermissionCheck();
            } else {
                // With no rationale left, the re-check takes the settings branch, because
                // PermissionCheck already set the flag on its first pass.
                PermissionCheck();
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from app settings the three permissions are checked again; if any is still
        // missing, PermissionCheck runs again and offers settings once more.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(LoginActivity.this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(LoginActivity.this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            } else
                PermissionCheck();
        }
    }

    private void proceedAfterPermission() {
        // Reads the device and SIM values now that phone-state access is held.
        imeiNumberGetMethod();
    }


    //imei1 and imei2 get in this method
    private void imeiNumberGetMethod() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs phone-state permission; without it the call throws, the catch
            // records isPermission as false and imei1 keeps its earlier value.
            @SuppressLint("MissingPermission") String imeiNumber = telephonyManager.getDeviceId();
            imei1 = imeiNumber;
            isPermission = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            isPermission = false;
        }
        // The inner catch takes exceptions; the outer catches take Errors, which an Exception
        // catch does not, raised if TelephonyInfo or a method it calls cannot be linked on this
        // device.
        try {
            try {
                // The SIM block can overwrite imei1 with the value TelephonyInfo reports, so
                // whenever SIM one is read, imei1 ends as that value rather than the device id.
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getApplicationContext());

                boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

                boolean isDualSIM = telephonyInfo.isDualSIM();
                // On a single-SIM device only the ready slot is filled, checking slot one first; a
                // lone card in slot two sets imei2 and leaves imei1 holding the device id from
                // above.
                if (!isDualSIM) {
                    if (isSIM1Ready) {
                        imei1 = telephonyInfo.getImsiSIM1();
                    } else if (isSIM2Ready) {
                        imei2 = telephonyInfo.getImsiSIM2();
                    }
                } else {
                    imei1 = telephonyInfo.getImsiSIM1();
                    imei2 = telephonyInfo.getImsiSIM2();
                }
            } catch (Exception e) {

            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    //Here getting the Telephony permissions
    public void marshmallowPermission() {
        // Asks for four permissions, adding write storage, under the same request code, so the
        // answer goes through the all-granted loop in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_CALLBACK_CONSTANT);
    }

    /**
     * Starts registration on a new thread and returns gcm_id at once, so the returned value is
     * whatever the field holds then; the thread writes the field itself later, and LoginOperation
     * reads the field when it builds its request.
     */
    private String GetRegisterID(final Context context) {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (gcm == null)
                            gcm = GoogleCloudMessaging.getInstance(context);
                        try {
                            // Registration runs only if GCMRegistrar reports no server
                            // registration; if that check throws, registration is tried anyway,
                            // and a failure there falls to the outer catch for one more attempt.
                            if (!GCMRegistrar.isRegisteredOnServer(LoginActivity.this)) {
                                gcm_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                            }
                        } catch (Exception ex) {
                            gcm_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                        }
                    } catch (Exception ex) {
                        try {
                            gcm_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                        } catch (Exception ex1) {
                        }
                    }
                }
            });
            t.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gcm_id;
    }


    // Xml find views
    private void findViews() {
        llytLogin = (LinearLayout) findViewById(R.id.llytLogin);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        etPassword = (TextInputEditText) findViewById(R.id.etPassword);
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        tv_youtubename = (TextView) findViewById(R.id.tv_youtubename);
        img_youtube = (ImageView) findViewById(R.id.img_youtube);
        prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
        tvForgotPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        // Applies the MyriadPro font through llytLogin, the container that holds the login views.
        Utils.setLayoutFontName(llytLogin, Utils.MyriadPro);
    }


    //get mac address in this method
    private void MacAddressGet() {
        WifiManager wifiManager = (WifiManager)
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        // Colons are stripped, so six colon-separated pairs become twelve characters; a null
        // address becomes a fixed run of zeros so the request still carries a value.
        macAddress = wInfo.getMacAddress();
        if (macAddress == null) {
            macAddress = "000000000000";
        } else {
            macAddress = macAddress.replace(":", "");
        }
        Log.d("Mac Address==>", "==>" + macAddress);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Both inputs are trimmed, so whitespace-only counts as empty; the mobile number is
            // checked first and only the first missing field is reported and focused.
            Password = etPassword.getText().toString().trim();
            MobileNo = etMobileNo.getText().toString().trim();
            if (MobileNo.isEmpty()) {
                Utils.showToast(getString(R.string.enter_mobileno));
                requestFocus(etMobileNo);
            } else if (Password.isEmpty()) {
                Utils.showToast(getString(R.string.enter_password));
                requestFocus(etPassword);
            } else {
                Utils.keyBoardHide(etMobileNo, this);
                // The login task starts only if Utils.isNetworkAvailable returns true for this
                // context.
                if (Utils.isNetworkAvailable(this, true))
                    new LoginOperation().execute();
            }
        } else if (v == btnSignUp) {
            Intent i = new Intent(this, RegisterActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        } else if (v == tvForgotPassword) {
            // Opens the first stage, which shows only the mobile number field.
            showForgetPwdDialog("Enter Your Mobile Number", "", false);
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call and rebinds the shared input fields to it.
     * With checkVisible false only the mobile field shows, for the request stage; with true the
     * code and password fields also show and the number can be prefilled, for the verify stage.
     * text is the prompt, which the tasks set to the server message when they reopen it.
     */
    public void showForgetPwdDialog(String text, String mobilenumber, boolean checkVisible) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is 90% of the screen width, so 1080 px gives 972 px; the int cast drops any
        // fraction.
        int screenWidth = (int) (metrics.widthPixels * 0.90);
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_forget);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        etMobileNumber = (TextInputEditText) dialog.findViewById(R.id.etMobileNumber);
        etOtp = (TextInputEditText) dialog.findViewById(R.id.etOtp);
        etPassword1 = (TextInputEditText) dialog.findViewById(R.id.etPassword);
        etConfirmPassword = (TextInputEditText) dialog.findViewById(R.id.etConfirmPassword);

        tilMobile = (TextInputLayout) dialog.findViewById(R.id.tilMobile);
        tilOtp = (TextInputLayout) dialog.findViewById(R.id.tilOtp);
        tilPassword = (TextInputLayout) dialog.findViewById(R.id.tilPassword);
        tilConfirmPassword = (TextInputLayout) dialog.findViewById(R.id.tilConfirmPassword);
        if (checkVisible) {
            if (!mobilenumber.equals(""))
                etMobileNumber.setText(mobilenumber);
            tilOtp.setVisibility(View.VISIBLE);
            tilPassword.setVisibility(View.VISIBLE);
            tilConfirmPassword.setVisibility(View.VISIBLE);
        } else {
            tilOtp.setVisibility(View.GONE);
            tilPassword.setVisibility(View.GONE);
            tilConfirmPassword.setVisibility(View.GONE);
        }
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView tvCancle = (TextView) dialog.findViewById(R.id.tvCancle);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
        tvMessage.setText(text);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first empty or mismatched field gets its error;
                // values are compared untrimmed, so a trailing space makes the two passwords
                // differ.
                if (checkVisible) {
                    if (etMobileNumber.getText().toString().length() == 0) {
                        tilMobile.setError("Please Enter Mobile Number");
                    } else if (etOtp.getText().toString().length() == 0) {
                        tilOtp.setError("Please Enter Otp");
                    } else if (etPassword1.getText().toString().length() == 0) {
                        tilPassword.setError("Please Enter Password");
                    } else if (etConfirmPassword.getText().toString().length() == 0) {
                        tilConfirmPassword.setError("Please Retype Paasword");
                    } else if (!etConfirmPassword.getText().toString().equals(etPassword1.getText().toString())) {
                        tilConfirmPassword.setError("Paasword Doesn't Match");
                    } else {
                        // Values are copied into fields before the task starts, since
                        // doInBackground reads mobile, otp and password rather than the views.
                        mobile = etMobileNumber.getText().toString();
                        otp = etOtp.getText().toString();
                        password = etPassword1.getText().toString();
                        new ForgetPasswordOTPVerifyAsync().execute();
                    }
                } else {
                    if (etMobileNumber.getText().toString().length() == 0) {
                        tilMobile.setError("Please Enter Mobile Number");
                    } else {
                        mobile = etMobileNumber.getText().toString();
                        new ForgetPasswordAsync().execute();
                    }
                }
            }
        });
    }

    /**
     * Focuses the view and shows the soft keyboard
     */
    private void requestFocus(View view) {
        // The keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the credentials with the device identifiers gathered earlier, wraps the call in a
     * progress dialog, and on success stores the user data and moves to MainActivity.
     */
    private class LoginOperation extends AsyncTask<Void, Void, String> {
        private boolean isContactUpload = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(LoginActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Each value comes from fields filled by onResume, MacAddressGet, getGcmId and
            // onClick, so the request carries whatever those held when the task ran; the Build
            // values come from the platform.
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.mob_imei, imei1);
            KeyParams.put(Constants.mob_imei2, imei2);
            KeyParams.put(Constants.mobile_no, MobileNo);
            KeyParams.put(Constants.user_password, Password);
            KeyParams.put(Constants.hardware, Build.HARDWARE);
            KeyParams.put(Constants.serial, Build.SERIAL);
            KeyParams.put(Constants.device_id, Build.ID);
            KeyParams.put(Constants.mac_address, macAddress);
            KeyParams.put(Constants.device_name, Utils.getDeviceName());
            KeyParams.put(Constants.gcm_id, gcm_id);
            KeyParams.put(Constants.login_type, "normal");
            // The reply string is handed to onPostExecute on the main thread.
            String result = Utils.ResponsePostMethod(Constants.check_login, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failure to dismiss the progress dialog is ignored so the reply is still
                // parsed.
                Utils.pdialog_dismiss();
            } catch (Exception ex) {
            }
            try {
                JSONObject Response = new JSONObject(result);
                // getString coerces a JSON boolean to text, so both a boolean true and the string
                // "true" pass this comparison.
                if (Response.getString(Constants.flag).equals("true")) {
                    // The data object is stored whole and its unique id separately; a missing data
                    // object or id throws JSONException, which shows the connection toast instead
                    // of navigating.
                    Preferences.setUserDetails(Response.getJSONObject(Constants.data).toString());
                    // contact_upload_status is optional and stays false when absent; its value
                    // goes to MainActivity as an extra.
                    if (Response.has("contact_upload_status")) {
                        isContactUpload = Response.getBoolean("contact_upload_status");
                    }
                    Preferences.setUserId(Response.getJSONObject(Constants.data).getString(Constants.unique_id));
                    if (Response.has(Constants.group)) {
                        Preferences.setGroup(Response.getString(Constants.group));
                    }
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK with CLEAR_TASK starts MainActivity in a cleared task, and finish
                    // ends this screen, so back does not return to login.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("isContactUpload", isContactUpload);

                    startActivity(i);
                    finish();
                } else {
                    // On a false flag the server's message is shown and the user stays on this
                    // screen.
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A reply that is not JSON or lacks a required key reports no internet connection;
                // other exceptions are only logged.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.intertnet_not_connected), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second forgot-password stage: on success it closes the dialog and shows the server message;
     * on failure it reopens the verify stage with that message as prompt and the number prefilled.
     */
    public class ForgetPasswordOTPVerifyAsync extends AsyncTask<Void, Void, String> {
        private boolean isContactUpload = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(LoginActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Only the number, code, new password and the two SIM values are sent; the other
            // device identifiers that login sends are not included.
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.mobile_no, mobile);
            KeyParams.put(Constants.otp, otp);
            KeyParams.put(Constants.mob_imei, imei1);
            KeyParams.put(Constants.mob_imei2, imei2);
            KeyParams.put(Constants.user_password, password);
            String result = Utils.ResponsePostMethod(Constants.veriFyOtpPassword, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    showForgetPwdDialog(Response.getString(Constants.message), mobile, true);
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.intertnet_not_connected), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First forgot-password stage: asks the server to send a code for the number; success reopens
     * the dialog in verify mode keeping the number, and failure reopens the number-only stage with
     * an empty field.
     */
    public class ForgetPasswordAsync extends AsyncTask<Void, String, String> {
        private boolean isContactUpload = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(LoginActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.mobile_no, mobile);
            KeyParams.put(Constants.mob_imei, imei1);
            KeyParams.put(Constants.mob_imei2, imei2);
            String result = Utils.ResponsePostMethod(Constants.forgetPassword, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    showForgetPwdDialog(Response.getString(Constants.message), mobile, true);
                } else {
                    dialog.dismiss();
                    showForgetPwdDialog(Response.getString(Constants.message), "", false);
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.intertnet_not_connected), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
