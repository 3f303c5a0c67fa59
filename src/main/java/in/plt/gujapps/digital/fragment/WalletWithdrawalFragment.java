/*
 * Builds and sends withdrawal requests from a screen with two tabs, one for bitcoin requests and
 * one for wallet transfers. On creation it fetches the bitcoin and transfer wallet names with
 * WalletNameList, then asks for contacts, phone and storage permissions; once all three are
 * granted it reads device identifiers into imei1 and imei2. The save button checks the inputs
 * shown for the current tab, and RequestVerificationOperation then posts them to the endpoint
 * stored in FileNameReqVeri. A bitcoin request is sent after a yes/no confirmation. A wallet
 * request returns an id, which opens an OTP and password dialog whose submission posts again to
 * the verification endpoint; bitWallet, IsBitCoin and type decide which inputs are shown, checked
 * and sent.
 */
package in.plt.gujapps.digital.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.WalletHistoryActivity;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.TelephonyInfo;
import in.plt.gujapps.digital.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every button and the paste label share the single
 * onClick below, which tells them apart by comparing view references.
 */
public class WalletWithdrawalFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rlytLink;
    private Button btnBitcoin,btnWalletHistory;
    private Button btnWallet;
    private TextView tvBitcoinString,tvPaste;
    private ScrollView scrollRequest;
    private Spinner spinnerWallet;
    private EditText etMobile, etEmail, etLink, etAmount;
    private Button btnSaveNext;
    private ImageButton ibtnLinkClear;
    /**
     * Holds the localized Bitcoin or Wallet string for the current tab. Validation, request
     * building and MobileEmailCheck compare it with getString results, and it is passed to the
     * history screen.
     */
    private String bitWallet = "";
    /**
     * Static, so its value is shared by all instances of this fragment. It picks which list the
     * spinner listener indexes and which list WalletNameList binds once names arrive.
     */
    public static boolean IsBitCoin = true;
    /**
     * For a transfer wallet this is the selected entry's "required" value, and only "mobile" and
     * "email" are acted on. On the bitcoin tab the listener stores the selected bitcoin wallet
     * name here instead.
     */
    private String type = "";
    /**
     * Copies of the form inputs taken when save is pressed; the background request reads these
     * fields rather than the views.
     */
    private String WalletSelect = "", Mobile = "", Email = "", Amount = "", Link = "";
    /**
     * Filled from the OTP dialog before the verification post, and cleared after a successful
     * verification.
     */
    private String user_password = "", otp = "";
    /**
     * The data value returned by a successful wallet_request, sent back with the verification post
     * that follows.
     */
    private String Id = "";
    private EditText txtRemark;
    private String FileNameHistory = "";
    /**
     * Endpoint for the next RequestVerificationOperation. It must be assigned before execute,
     * because doInBackground posts to it and onPostExecute branches on it to choose the follow-up.
     */
    private String FileNameReqVeri = "";
    /**
     * walletTransferList and walletTypeList are filled in the same loop, so index i of one matches
     * index i of the other, and a spinner position over the names gives the required type.
     */
    private ArrayList<String> walletTransferList = new ArrayList<>();
    private ArrayList<String> walletTypeList = new ArrayList<>();
    private ArrayList<String> bitcoinwallet = new ArrayList<>();
    /**
     * Sent with every request; they stay empty when the permissions are not granted or the
     * identifier reads fail.
     */
    private String imei1 = "", imei2 = "";
    public boolean IntentCheck = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_withdrawal, container, false);
        findViews(view);
        bitWallet = getString(R.string.Bitcoin);
        // Reset here because the static flag may still be false from an earlier instance, and this
        // view opens on the bitcoin tab to match bitWallet just above.
        IsBitCoin = true;
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new WalletNameList().execute();
        }

        // PermissionCheck reads permissionStatus, so it must be assigned before that call.
        permissionStatus = getActivity().getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        // Requests the permissions straight away, so the identifiers are usually read before the
        // first submit.
        PermissionCheck();
        return view;
    }

    /**
     * Looks up every view and attaches the listeners. It must run before anything else that
     * touches these fields, since they are all null until assigned here.
     */
    private void findViews(View rootView) {
        rlytLink = (RelativeLayout) rootView.findViewById(R.id.rlytLink);
        btnBitcoin = (Button) rootView.findViewById(R.id.btnBitcoin);
        btnWallet = (Button) rootView.findViewById(R.id.btnWallet);
        btnWalletHistory = (Button) rootView.findViewById(R.id.btnWalletHistory);
        tvBitcoinString = (TextView) rootView.findViewById(R.id.tvBitcoinString);
        tvPaste = (TextView) rootView.findViewById(R.id.tvPaste);
        scrollRequest = (ScrollView) rootView.findViewById(R.id.scrollRequest);
        spinnerWallet = (Spinner) rootView.findViewById(R.id.spinnerWallet);
        etMobile = (EditText) rootView.findViewById(R.id.etMobile);
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etLink = (EditText) rootView.findViewById(R.id.etLink);
        etAmount = (EditText) rootView.findViewById(R.id.etAmount);
        btnSaveNext = (Button) rootView.findViewById(R.id.btnSaveNext);
        ibtnLinkClear = (ImageButton) rootView.findViewById(R.id.ibtnLinkClear);
        txtRemark = (EditText) rootView.findViewById(R.id.txtRemark);
        btnBitcoin.setOnClickListener(this);
        btnWallet.setOnClickListener(this);
        btnWalletHistory.setOnClickListener(this);
        btnSaveNext.setOnClickListener(this);
        ibtnLinkClear.setOnClickListener(this);
        tvPaste.setOnClickListener(this);
        MobileEmailCheck();
        // Shows the clear button when the link field is touched while it has text. Returning false
        // lets the EditText still handle the touch itself, for focus and cursor placement.
        etLink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (etLink.length() > 0) {
                    ibtnLinkClear.setVisibility(View.VISIBLE);
                } else {
                    ibtnLinkClear.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Both branches hide the clear button, so any edit hides it; it comes back on the next
        // touch if text remains.
        etLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0){
                    ibtnLinkClear.setVisibility(View.GONE);
                }else{
                    ibtnLinkClear.setVisibility(View.GONE);
                }
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        spinnerWallet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner adapter is built from the same list this branch reads, so position i
                // lines up. For example, position 2 on the wallet tab gives type =
                // walletTypeList.get(2), the required field of the third transfer wallet.
                if (IsBitCoin) {
                    type = bitcoinwallet.get(i);
                } else {
                    type = walletTypeList.get(i);
                    // Shows either the mobile or the email field to match the required type of the
                    // newly selected wallet.
                    MobileEmailCheck();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * The first read puts the TelephonyManager device id into imei1 and records in isPermission
     * whether it succeeded. The TelephonyInfo values then overwrite imei1 and imei2 where a slot
     * is ready. For example, with no dual SIM and only SIM2 ready, imei1 keeps the device id and
     * imei2 gets the SIM2 value.
     */
    @SuppressLint("MissingPermission")
    private void imeiNumberGetMethod() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imei1 = telephonyManager.getDeviceId();
            isPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
            isPermission = false;
        }
        // The outer try catches NoClassDefFoundError and NoSuchMethodError, which are Errors
        // rather than Exceptions and so pass through the inner catch; on devices whose telephony
        // APIs are missing they are logged instead of crashing the screen.
        try {
            try {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getContext());
                boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

                boolean isDualSIM = telephonyInfo.isDualSIM();
                // single-SIM devices only fill the identifier of the ready slot
                if (isDualSIM) {
                    imei1 = telephonyInfo.getImsiSIM1();
                    imei2 = telephonyInfo.getImsiSIM2();
                } else {
                    if (isSIM1Ready) {
                        imei1 = telephonyInfo.getImsiSIM1();
                    } else if (isSIM2Ready) {
                        imei2 = telephonyInfo.getImsiSIM2();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

    }
    /**
     * Remembers, under the first permission's name as key, that a permission request has been made
     * at least once.
     */
    private SharedPreferences permissionStatus;
    /**
     * Every check in this class reads indexes 0 to 2 of this array, so its order and length have
     * to stay at three.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Takes one of four paths. With all three permissions granted it reads the identifiers. If
     * Android wants a rationale for any of them, a dialog explains and then requests. If no
     * rationale is wanted but an earlier request was recorded, a dialog sends the user to the app
     * settings screen. Otherwise the permissions are requested directly.
     */
    public void PermissionCheck() {
        if (ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[0]) == PackageManager
                .PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[1]) == PackageManager
                .PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[2]) == PackageManager
                .PERMISSION_GRANTED
                ) {
            proceedAfterPermission();
        } else {

            // shouldShowRequestPermissionRationale returns true after a plain denial. When it
            // returns false following an earlier request, the user has chosen not to be asked
            // again, which is why the next branch goes to settings instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[1])
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[2])
                    ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.app_name)+" Need Permissions");
                builder.setMessage("App Need to permissions Please Allow");
                builder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The result comes back under PERMISSION_CALLBACK_CONSTANT, the code
                        // onRequestPermissionsResult checks.
                        ActivityCompat.requestPermissions(getActivity(), permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.app_name)+" Need Permissions");
                builder.setMessage("App Need to permissions. \n Goto App Setting and Please Allow Contact,Phone,Storage Permission");
                builder.setPositiveButton("App Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        // Started from the fragment with REQUEST_PERMISSION_SETTING so that
                        // onActivityResult here re-checks the permissions when the user returns.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getContext(), "Go to Permissions to Grant Storage,Phone and Contact", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(getActivity(), permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }
            // Written after the request, not before, so the first call with an empty preference
            // takes the plain-request branch; later calls that get no rationale take the settings
            // branch.
            try {
                //Storing the permission as being asked for
                if (permissionStatus != null) {
                    SharedPreferences.Editor editor = permissionStatus.edit();
                    editor.putBoolean(permissionsRequired[0], true);
                    editor.commit();
                }
            } catch (Exception e) {
            }

        }
    }

    private Boolean isPermission;
    /**
     * Separate codes keep the answer from the system permission dialog apart from the return from
     * the settings screen.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private boolean sentToSettings = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            // allgranted becomes true on each grant and the loop stops at the first denial. For
            // [GRANTED, DENIED, GRANTED] the loop stops at index 1 with false. An empty array, as
            // when the request is interrupted, also leaves it false.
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
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[1]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[2])) {
                Toast.makeText(getContext(), "Permission Required", Toast.LENGTH_SHORT).show();
                // Either denial path calls PermissionCheck again, which shows the rationale or
                // settings dialog or repeats the request, so the screen keeps asking until all
                // three are granted.
                PermissionCheck();
            } else {
                PermissionCheck();
                Toast.makeText(getContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen all three permissions are checked again; anything
        // still missing re-enters PermissionCheck.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[0]) == PackageManager
                    .PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[1]) == PackageManager
                    .PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[2]) == PackageManager
                    .PERMISSION_GRANTED
                    ) {
                proceedAfterPermission();
            }else{
                PermissionCheck();
            }


        }
    }
    /**
     * Runs each time all three permissions are confirmed, from creation, from the permission
     * result or on return from settings; so the identifiers are read again on each of these.
     */
    private void proceedAfterPermission() {
        imeiNumberGetMethod();
    }

    public void marshmallowPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE},
                PERMISSION_CALLBACK_CONSTANT);
    }

    /**
     * Only the tvPaste branch changes this. The clear button and a successful bitcoin request
     * empty etLink without resetting it, so the label can still say Clear while the field is
     * empty.
     */
    private boolean isLinkPasted=false;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // Hides the keyboard before any action, so the dialogs and toasts below are not covered by
        // it.
        Utils.keyBoardHide(btnBitcoin, getActivity());
        // The bitcoin tab shows the link row, the bitcoin text and both contact fields. The
        // spinner is rebound only when names have loaded; otherwise it keeps its current adapter.
        if (view == btnBitcoin) {
            bitWallet = getString(R.string.Bitcoin);
            IsBitCoin = true;
            MarsApplication.getInstance().trackScreenView("Bitcoin Request");
            scrollRequest.setVisibility(View.VISIBLE);
            tvBitcoinString.setVisibility(View.VISIBLE);
            rlytLink.setVisibility(View.VISIBLE);
            if (bitcoinwallet.size() != 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, bitcoinwallet);
                spinnerWallet.setAdapter(adapter);
            }
            btnBitcoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_line));
            btnWallet.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            etMobile.setVisibility(View.VISIBLE);
            etEmail.setVisibility(View.VISIBLE);
            btnWalletHistory.setText(getString(R.string.BitcoinHistory));
        } else if (view == btnWallet) {
            bitWallet = getString(R.string.Wallet);
            IsBitCoin = false;
            // Must follow the assignment to bitWallet, because MobileEmailCheck only acts once
            // bitWallet equals the Wallet string.
            MobileEmailCheck();
            MarsApplication.getInstance().trackScreenView("Wallet Request");
            scrollRequest.setVisibility(View.VISIBLE);
            tvBitcoinString.setVisibility(View.GONE);
            rlytLink.setVisibility(View.GONE);
            if (walletTransferList.size() != 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, walletTransferList);
                spinnerWallet.setAdapter(adapter);
            }
            btnBitcoin.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            btnWallet.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_line));
            // With no transfer names loaded yet, switching to this tab fetches them again,
            // provided a network is available.
            if (walletTransferList.size() == 0) {
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    new WalletNameList().execute();
                }
            }
            btnWalletHistory.setText(getString(R.string.WalletHistory));
        } else if (view == btnWalletHistory) {
            // Passes the current tab string so the history screen can tell which history to show.
            Intent i = new Intent(getActivity(), WalletHistoryActivity.class);
            i.putExtra("bitWallet", bitWallet);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (view == btnSaveNext) {

            // WalletSelect is refreshed only while the spinner is visible; otherwise it keeps its
            // last value.
            if (spinnerWallet.getVisibility() == View.VISIBLE) {
                WalletSelect = spinnerWallet.getSelectedItem() == null ? "" : spinnerWallet.getSelectedItem().toString();
            }
            Mobile = etMobile.getText().toString();
            Email = etEmail.getText().toString();
            Link = etLink.getText().toString();
            Amount = etAmount.getText().toString();
            // The checks run in order and only the first failure is reported. Example: on the
            // bitcoin tab with a wallet chosen but mobile and amount both empty, only the mobile
            // toast appears. Mobile is needed on the bitcoin tab or for a "mobile" type, email on
            // the bitcoin tab or for a wallet with "email" type, the link only while its row is
            // visible, and the amount always.
            if ((WalletSelect.isEmpty() || WalletSelect.equals(getString(R.string.SelectWallet))) && spinnerWallet.getVisibility() == View.VISIBLE) {
                clearErrors();
                Utils.showToast(getString(R.string.PlzSelectWallet));
            } else if (Mobile.isEmpty() && type.equals("mobile")) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_mobile));
                requestFocus(etMobile);
            } else if (Mobile.isEmpty() && bitWallet.equals(getString(R.string.Bitcoin))) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_mobile));
                requestFocus(etMobile);
            } else if (Email.isEmpty() && type.equals("email") && bitWallet.equals(getString(R.string.Wallet))) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_emailaddress));
                requestFocus(etEmail);
            } else if (Email.isEmpty() && type.equals("email") && bitWallet.equals(getString(R.string.Wallet))) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_emailaddress));
                requestFocus(etEmail);
            } else if (Email.isEmpty() && bitWallet.equals(getString(R.string.Bitcoin))) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_emailaddress));
                requestFocus(etEmail);
            } else if (Email.isEmpty() && bitWallet.equals(getString(R.string.Bitcoin))) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_emailaddress));
                requestFocus(etEmail);
            } else if (Link.isEmpty() && (rlytLink.getVisibility() == View.VISIBLE)) {
                clearErrors();
                Utils.showToast(getString(R.string.plz_paste_link));
                requestFocus(etLink);
            } else if (Amount.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_amount));
                requestFocus(etAmount);
            } else {
                clearErrors();
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    // Bitcoin requests go through a confirmation dialog first. A wallet request
                    // posts to wallet_request at once, and its response opens the OTP dialog.
                    if (bitWallet.equals(getString(R.string.Bitcoin))) {
                        BitCoinTransfer();
                    } else {
                        // Set before execute because the task reads it both when posting and when
                        // handling the response.
                        FileNameReqVeri = Constants.wallet_request;
                        new RequestVerificationOperation().execute();
                    }
                }
            }
        } else if (view == ibtnLinkClear) {
            etLink.setText("");
            ibtnLinkClear.setVisibility(View.GONE);
        }else if (view ==tvPaste){
            // isLinkPasted toggles tvPaste between pasting from the clipboard and clearing the
            // link. An empty clipboard leaves it in paste mode.
            if (!isLinkPasted) {
                try {
                    try {
                        // The clipboard is read twice, once to test for text and once to fill the
                        // field. The NoSuchMethodError catch keeps a missing clipboard API from
                        // crashing the tap.
                        if (Utils.readFromClipboard().length() != 0) {
                            isLinkPasted = true;
                            etLink.setText(Utils.readFromClipboard());
                            tvPaste.setText("Clear");
                        } else {
                            Toast.makeText(getContext(), "Please Copy Link and Paste in Link box", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }catch (NoSuchMethodError e){

                }
            } else {
                isLinkPasted = false;
                etLink.setText("");
                tvPaste.setText("Paste");
            }
        }
    }
    /**
     * Acts only on the wallet tab, showing exactly one of mobile or email to match type. Any other
     * type value leaves both fields as they were; the bitcoin tab sets both visible itself.
     */
    private void MobileEmailCheck() {
        if (bitWallet.equals(getString(R.string.Wallet))) {
            if (type.equals("mobile")) {
                etMobile.setVisibility(View.VISIBLE);
                etEmail.setVisibility(View.GONE);
            } else if (type.equals("email")) {
                etMobile.setVisibility(View.GONE);
                etEmail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Network availability is checked again when Yes is pressed, so a connection lost while the
     * dialog was open sends nothing. No closes the dialog and sends nothing.
     */
    private void BitCoinTransfer() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (Utils.isNetworkAvailable(getActivity(), true)) {
                            FileNameReqVeri = Constants.bitcoin_request;
                            new RequestVerificationOperation().execute();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to transfer bitcoin?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Clears the error markers on mobile, email and amount before a new validation result is
     * shown.
     */
    private void clearErrors() {
        etMobile.setError(null);
        etEmail.setError(null);
        etAmount.setError(null);
    }

    /**
     * Forces the soft keyboard open only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows a progress dialog in onPreExecute and dismisses it in onPostExecute. It posts the user
     * id to the wallet name list endpoint and expects a flag, a data array of {required, name}
     * entries, a bitcoinwallet array of {name} entries and a bitcoin_string text.
     */
    private class WalletNameList extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays empty when the post throws, which the JSON parse in onPostExecute then turns
            // into the network-failure toast.
            String result = "";
            try {
                HashMap<String, String> KeyParams = new HashMap<>();
                KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
                result = Utils.ResponsePostMethod(Constants.Wallet_Name_List, KeyParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Utils.pdialog_dismiss();
                try {
                    // When the request threw, s is "" and this constructor throws JSONException.
                    // That is caught below, where the user is told the network failed.
                    JSONObject Response = new JSONObject(s);
                    if (Response.getString(Constants.flag).equals("true")) {
                        // New lists replace the old ones rather than adding to them, so loading
                        // again, as the wallet tab does when its list is empty, does not duplicate
                        // names.
                        walletTransferList = new ArrayList<>();
                        walletTypeList = new ArrayList<>();
                        JSONArray wallNameArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < wallNameArr.length(); i++) {
                            JSONObject jNameObj = wallNameArr.getJSONObject(i);
                            walletTypeList.add(jNameObj.getString(Constants.required));
                            walletTransferList.add(jNameObj.getString(Constants.name));
                        }
                        bitcoinwallet = new ArrayList<>();
                        JSONArray bitcoinWalletArr = Response.getJSONArray(Constants.bitcoinwallet);
                        for (int i = 0; i < bitcoinWalletArr.length(); i++) {
                            bitcoinwallet.add(bitcoinWalletArr.getJSONObject(i).getString(Constants.name));
                        }
                        // After loading, the spinner is bound to the names of the tab that is
                        // shown.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, IsBitCoin ? bitcoinwallet : walletTransferList);
                        spinnerWallet.setAdapter(adapter);
                        tvBitcoinString.setText(Response.getString(Constants.bitcoin_string));
                    } else {
                        // With any flag other than "true" the server's message is shown and the
                        // lists keep their previous contents.
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.intertnet_not_connected), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One task serves three endpoints: bitcoin_request, wallet_request and wallet_verification. It
     * sends the fields for the current tab plus the stored identifiers, amount, otp, Id and
     * password, then acts on the response according to FileNameReqVeri.
     */
    private class RequestVerificationOperation extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(String... voids) {
            String result = "";
            try {
                HashMap<String, String> KeyParams = new HashMap<>();
                KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
                // Which fields are sent depends on bitWallet, not on the endpoint, so the
                // verification post uses the wallet branch only if the tab has not changed since
                // the wallet request.
                if (bitWallet.equals(getString(R.string.Wallet))) {
                    KeyParams.put(Constants.wallet_name, WalletSelect);
                    if (type.equals("mobile")) {
                        KeyParams.put(Constants.mobile_no, Mobile);
                    } else if (type.equals("email")) {
                        KeyParams.put(Constants.email, Email);
                    }
                    // The wallet branch sends remarks under the remarks key, while the bitcoin
                    // branch below uses the remark key.
                    KeyParams.put(Constants.remarks, txtRemark.getText().toString().trim());
                } else {
                    KeyParams.put(Constants.link, Link);
                    KeyParams.put(Constants.mobile_no, Mobile);
                    KeyParams.put(Constants.email, Email);
                    KeyParams.put(Constants.wallet_name, WalletSelect);
                    KeyParams.put(Constants.remark, txtRemark.getText().toString().trim());
                }
                KeyParams.put(Constants.mob_imei, imei1);
                KeyParams.put(Constants.mob_imei2, imei2);
                KeyParams.put(Constants.amount, Amount);
                // On the first wallet_request otp, Id and user_password are normally empty; they
                // are filled only after the OTP dialog and the server's id.
                KeyParams.put(Constants.otp, otp);
                KeyParams.put(Constants.id, Id);
                KeyParams.put(Constants.user_password, user_password);
                result = Utils.ResponsePostMethod(FileNameReqVeri, KeyParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Utils.pdialog_dismiss();
                try {
                    // An empty result from a failed post makes this parse throw, which ends in the
                    // network-failure toast below.
                    JSONObject Response = new JSONObject(s);
                    if (Response.getString(Constants.flag).equals("true")) {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                        // On success the follow-up depends on the endpoint. A bitcoin request
                        // clears the form, a wallet request stores the returned id and asks for
                        // the OTP, and a verification clears the form along with otp, password and
                        // Id, so the next transfer starts from scratch.
                        if (FileNameReqVeri.equals(Constants.bitcoin_request)) {
                            Mobile = "";
                            Email = "";
                            Amount = "";
                            Link = "";
                            etMobile.setText("");
                            etEmail.setText("");
                            etAmount.setText("");
                            etLink.setText("");
                            txtRemark.setText("");
                            spinnerWallet.setSelection(0);
                            ibtnLinkClear.setVisibility(View.GONE);
                        } else if (FileNameReqVeri.equals(Constants.wallet_request)) {
                            Id = Response.getString(Constants.data);
                            openOtpDialog();
                        } else if (FileNameReqVeri.equals(Constants.wallet_verification)) {
                            WalletSelect = "";
                            Mobile = "";
                            Email = "";
                            Amount = "";
                            user_password = "";
                            otp = "";
                            Id = "";
                            spinnerWallet.setSelection(0);
                            etMobile.setText("");
                            etEmail.setText("");
                            etAmount.setText("");
                            txtRemark.setText("");
                        }
                    } else {
                        // A failed verification whose code is "200" reopens the OTP dialog with Id
                        // still set, so the user can retry; every failure also shows the server
                        // message.
                        if (FileNameReqVeri.equals(Constants.wallet_verification)) {
                            if (Response.getString(Constants.code).equals("200")) {
                                openOtpDialog();
                            }
                        }
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.intertnet_not_connected), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, only by its two buttons. Cancel
     * simply closes it and leaves Id set; Done stores the entered OTP and password and posts them
     * to the verification endpoint.
     */
    private void openOtpDialog() {

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        // The dialog takes 90% of the screen width, cut down to an int; for example 1080 pixels
        // gives 972.
        int newWidth = (int) (width * .9);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_otp);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextInputLayout password_input_layout = (TextInputLayout) dialog.findViewById(R.id.password_input_layout);
        final EditText etVerificationCode = (EditText) dialog.findViewById(R.id.etOtp);
        final EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);

        Button btnCancle = (Button) dialog.findViewById(R.id.btnCancle);
        TextView tvSentOtp = (TextView) dialog.findViewById(R.id.tvSentOtp);

        password_input_layout.setVisibility(View.VISIBLE);
        etPassword.setVisibility(View.VISIBLE);

        try {
            // If the stored user details cannot be read or parsed, the exception is logged and the
            // label keeps its layout text.
            JSONObject jObjUserDetail = new JSONObject(Preferences.getUserDetails());
            String email = jObjUserDetail.getString(Constants.email_id);
            String mobile = jObjUserDetail.getString(Constants.mobile_no);
            tvSentOtp.setText("Otp Send to Email" + " " + email);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Utils.keyBoardHide(btnWallet, getActivity());
        final Button btnDone = (Button) dialog.findViewById(R.id.btnOk);

        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are stored before they are checked, so even a rejected attempt
                // replaces the previous otp and password.
                otp = etVerificationCode.getText().toString().trim();
                user_password = etPassword.getText().toString().trim();

                if (otp.isEmpty()) {
                    Utils.showToast(getString(R.string.enter_otpcode));
                } else if (user_password.isEmpty()) {
                    Utils.showToast(getString(R.string.enter_password));
                } else {

                    Utils.keyBoardHide(btnDone, getActivity());
                    dialog.dismiss();
                    if (Utils.isNetworkAvailable(getActivity(), true)) {
                        // Switches the shared endpoint to verification before execute, so the
                        // response takes the verification branches in onPostExecute.
                        FileNameReqVeri = Constants.wallet_verification;
                        new RequestVerificationOperation().execute();
                    }
                }
            }
        });
        dialog.show();
    }
}
