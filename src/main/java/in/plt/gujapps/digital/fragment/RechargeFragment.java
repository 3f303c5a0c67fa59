/*
 * Runs the mobile-recharge screen, which has a recharge form and a recharge-history list that two
 * tab buttons swap between. onCreateView binds the views, starts GetStateList, fills the operator
 * list and the form's mobile number from saved user details, and reads SIM identifiers. Choosing a
 * state starts GetCityList, which fills the city picker. The save button checks the form and
 * starts RechargeOperation, and the history tab starts RechargeHistoryOperation. The background
 * tasks and the click handlers share the fragment's fields: the state and city lists, the selected
 * names and ids, the SIM identifiers, OPERATOR and RechargeType.
 */
package in.plt.gujapps.digital.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.adapter.RechargeHistoryAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.TelephonyInfo;
import in.plt.gujapps.digital.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every interactive view, so onClick tells them apart by comparing
 * the clicked view against each field.
 */
public class RechargeFragment extends Fragment implements View.OnClickListener {

    private Button btnRecharge, btnHistory, btnSaveRecharge;
    private LinearLayout llytRecharge, llytRechargeHistory;
    private RadioButton rbtnTopUp, rbtnScheme;
    private ImageButton ibtnContactPick;
    private EditText etMobileNumber, etState, etCity, etAmount, etOPERATOR;
    /**
     * Form values that onClick copies from the inputs just before RechargeOperation sends them.
     * RechargeType starts as "0" (top-up) and becomes "1" when the scheme radio button is tapped.
     */
    private String OPERATOR = "", MobileNumber = "", Amount = "", RechargeType = "0", StateName = "", CityName = "";
    private ArrayList<String> operatorPre;
    /**
     * stateJObjList and cityJObjList hold the server's JSON rows; the pickers show only their
     * state and city name fields. RechargeHistoryJObjList is replaced with a new list each time
     * history loads.
     */
    private ArrayList<JSONObject> stateJObjList, cityJObjList, RechargeHistoryJObjList;
    private ListView lvRechargeHistory;
    /**
     * countryId is read from saved user details in GetStateList, and stateId is looked up from the
     * chosen state name in GetCityList. imei1 and imei2 come from imeiNumberGetMethod and are sent
     * with each recharge.
     */
    private String countryId = "", stateId = "", cityId = "", imei1 = "", imei2 = "";
    /**
     * Set true when reading the device id from TelephonyManager does not throw, and updated again
     * in onRequestPermissionsResult.
     */
    private Boolean isPermission;
    /**
     * Request code for the contact-picker activity; onActivityResult only handles results that
     * carry this code.
     */
    public final int PICK_CONTACT = 2016;
    private TextView tvNodataFound;

    public RechargeFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        // findViews must run first, because it creates the lists that GetStateList appends to and
        // the etMobileNumber view that OperatorList writes into.
        findViews(view);

        // The state list is only fetched when a network is available, so with no network the state
        // picker stays closed; onClick opens it only when stateJObjList is non-empty.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new GetStateList().execute();
        }

        OperatorList();
        imeiNumberGetMethod();
        return view;
    }

    /**
     * Creates fresh state, city and history lists, so a recreated view never keeps rows from an
     * earlier load. It then binds every view and registers this fragment as the click listener for
     * the nine interactive ones.
     */
    private void findViews(View rootView) {
        stateJObjList = new ArrayList<JSONObject>();
        cityJObjList = new ArrayList<JSONObject>();
        RechargeHistoryJObjList = new ArrayList<JSONObject>();
        btnRecharge = (Button) rootView.findViewById(R.id.btnRecharge);
        btnHistory = (Button) rootView.findViewById(R.id.btnHistory);
        llytRecharge = (LinearLayout) rootView.findViewById(R.id.llytRecharge);
        rbtnTopUp = (RadioButton) rootView.findViewById(R.id.rbtnTopUp);
        rbtnScheme = (RadioButton) rootView.findViewById(R.id.rbtnScheme);
        ibtnContactPick = (ImageButton) rootView.findViewById(R.id.ibtnContactPick);
        etOPERATOR = (EditText) rootView.findViewById(R.id.etOPERATOR);
        etMobileNumber = (EditText) rootView.findViewById(R.id.etMobileNumber);
        etState = (EditText) rootView.findViewById(R.id.etState);
        etCity = (EditText) rootView.findViewById(R.id.etCity);
        etAmount = (EditText) rootView.findViewById(R.id.etAmount);
        btnSaveRecharge = (Button) rootView.findViewById(R.id.btnSaveRecharge);
        tvNodataFound = (TextView) rootView.findViewById(R.id.tvNodataFound);
        lvRechargeHistory = (ListView) rootView.findViewById(R.id.lvRechargeHistory);
        llytRechargeHistory = (LinearLayout) rootView.findViewById(R.id.llytRechargeHistory);

        etState.setOnClickListener(this);
        etCity.setOnClickListener(this);
        ibtnContactPick.setOnClickListener(this);
        etOPERATOR.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        rbtnTopUp.setOnClickListener(this);
        rbtnScheme.setOnClickListener(this);
        btnSaveRecharge.setOnClickListener(this);
    }

    /**
     * First reads the device id into imei1 and records in isPermission whether that call threw. It
     * then asks TelephonyInfo for per-SIM values: on a dual-SIM device it fills both imei1 and
     * imei2. On a single-SIM device it fills only the slot that reports ready, and SIM1 wins if
     * both do. Any failure in the second step keeps the values already set.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void imeiNumberGetMethod() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imei1 = telephonyManager.getDeviceId();
            isPermission = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            isPermission = false;
        }

        // The outer catch handles linkage errors, which are Errors and so not caught by the inner
        // catch of Exception; a missing class or method on the device then only prints a stack
        // trace.
        try {
            try {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getContext());
                boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
                boolean isDualSIM = telephonyInfo.isDualSIM();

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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for contact and phone-state access under request code 100, the code that
     * onRequestPermissionsResult handles.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void marshmallowPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 100);
    }

    /**
     * Only grantResults[0] is checked, which is the result for READ_CONTACTS, the first permission
     * in the request array. If it was granted, the identifiers are read again. If not, the same
     * request is made again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    imeiNumberGetMethod();
                } else {
                    isPermission = false;
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 100);
                }
                break;
        }
    }

    /**
     * Fills the mobile-number field from the saved user-details JSON; if parsing or reading fails,
     * the field keeps its layout default. It then builds the fixed operator list, whose first
     * entry is a placeholder.
     */
    private void OperatorList() {
        try {
            JSONObject jObjUserDetail = new JSONObject(Preferences.getUserDetails());
            etMobileNumber.setText(jObjUserDetail.getString(Constants.mobile_no));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        operatorPre = new ArrayList<String>();
        operatorPre.add("SELECT OPERATOR");
        operatorPre.add("VODAFONE");
        operatorPre.add("IDEA");
        operatorPre.add("AIRTEL");
        operatorPre.add("AIRCEL");
        operatorPre.add("BSNL");
        operatorPre.add("LOOP");
        operatorPre.add("MTS");
        operatorPre.add("TATAINDICOM");
        operatorPre.add("TATADOCOMO");
        operatorPre.add("UNINOR");
        operatorPre.add("VIDEOCON");
        operatorPre.add("VIRGINGSM");
        operatorPre.add("VIRGINCDMA");
        operatorPre.add("RELIANCECDMA");
        operatorPre.add("RELIANCEGSM");
    }

    /**
     * Shows a plain list dialog with its search box hidden. Picking an entry writes it both into
     * the given field and into OPERATOR, which the save check reads.
     */
    private void openOperatorDialog(final EditText etDisplay, ArrayList<String> list) {
        Utils.keyBoardHide(etDisplay, getActivity());
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_search);
        dialog.setCancelable(true);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_lst, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etDisplay.setText(adapter.getItem(position));
                OPERATOR = adapter.getItem(position);
                dialog.dismiss();
            }
        });
        EditText etSearch = (EditText) dialog.findViewById(R.id.etSearch);
        etSearch.setVisibility(View.GONE);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, with btnRecharge as the anchor view whatever was
        // tapped.
        Utils.keyBoardHide(btnRecharge, getActivity());
        // The two tab buttons swap their selected and unselected backgrounds and text colours, and
        // toggle the form and the history list. Only the history tab starts a network call.
        if (v == btnRecharge) {
            MarsApplication.getInstance().trackScreenView("Recharge");

            btnRecharge.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select));
            btnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_unselect));
            btnRecharge.setTextColor(getResources().getColor(R.color.colorWhite));
            btnHistory.setTextColor(getResources().getColor(R.color.colorAccent));

            llytRecharge.setVisibility(View.VISIBLE);
            lvRechargeHistory.setVisibility(View.GONE);
        } else if (v == btnHistory) {
            MarsApplication.getInstance().trackScreenView("Recharge History");

            btnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_select));
            btnRecharge.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_unselect));
            btnHistory.setTextColor(getResources().getColor(R.color.colorWhite));
            btnRecharge.setTextColor(getResources().getColor(R.color.colorAccent));

            llytRecharge.setVisibility(View.GONE);
            lvRechargeHistory.setVisibility(View.VISIBLE);
            if (Utils.isNetworkAvailable(getActivity(), true)) {
                new RechargeHistoryOperation().execute();
            }
        } else if (v == etOPERATOR) {
            openOperatorDialog(etOPERATOR, operatorPre);
        } else if (v == rbtnTopUp) {
            RechargeType = "0";
        } else if (v == rbtnScheme) {
            RechargeType = "1";
        } else if (v == etState) {
            // A picker opens only when its list has rows. Rows missing the name key are skipped,
            // so the dialog can show fewer names than there are rows.
            if (stateJObjList.size() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < stateJObjList.size(); i++) {
                    try {
                        list.add(stateJObjList.get(i).getString(Constants.state));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openStateDialog(etState, list);
            }
        } else if (v == etCity) {
            if (cityJObjList.size() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < cityJObjList.size(); i++) {
                    try {
                        list.add(cityJObjList.get(i).getString(Constants.city));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openStateDialog(etCity, list);
            }
        } else if (v == btnSaveRecharge) {
            // Fields are checked in a fixed order: operator, state, city, mobile number, amount.
            // Only the first failing one gets a toast and focus; the request starts only when all
            // five are non-empty.
            StateName = etState.getText().toString();
            CityName = etCity.getText().toString();
            MobileNumber = etMobileNumber.getText().toString();
            Amount = etAmount.getText().toString();

            // Rejects an empty OPERATOR, or one equal to the SELECT_OPERATOR string resource.
            if (OPERATOR.isEmpty() || OPERATOR.equals(getString(R.string.SELECT_OPERATOR))) {
                clearErrors();
                Utils.showToast(getString(R.string.select_operator));
                requestFocus(etOPERATOR);
            } else if (StateName.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.select_state));
                requestFocus(etState);
            } else if (CityName.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.select_city));
                requestFocus(etCity);
            } else if (MobileNumber.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_mobileno));
                requestFocus(etMobileNumber);
            } else if (Amount.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_amount));
                requestFocus(etAmount);
            } else {
                clearErrors();
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    new RechargeOperation().execute();
                }
            }
        } else if (v == ibtnContactPick) {
            // Opens the phone-number picker on phone-number rows, so the returned URI points at
            // one number row that onActivityResult can read the NUMBER column from.
            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(i, PICK_CONTACT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the first row of the picked contact and normalises its number. For example, "+91
        // 098765 43210" is unchanged by the leading-zero step because it starts with "+". The "+91
        // 0" removal then gives "98765 43210", and removing spaces gives "9876543210". Input
        // "09876543210" loses its leading zero. The lookahead keeps a lone "0" as "0".
        if (requestCode == PICK_CONTACT) {
            if (resultCode == getActivity().RESULT_OK) {

                Uri contactUri = data.getData();
                Cursor cursor = getActivity().getContentResolver()
                        .query(contactUri, null, null, null, null);
                cursor.moveToFirst();
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String num = cursor.getString(column);
                cursor.close();
                String number = num.replaceFirst("^0+(?!$)", "");
                String contactNumber = number
                        .replace("+91 0", "")
                        .replace("+91", "")
                        .replace(" ", "");

                etMobileNumber.setText(contactNumber);
            }
        }
    }

    /**
     * Clears only the error markers on operator, mobile and amount; validation reports problems
     * through toasts, not these markers.
     */
    private void clearErrors() {
        etOPERATOR.setError(null);
        etMobileNumber.setError(null);
        etAmount.setError(null);
    }

    /**
     * Shows the soft keyboard only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //GetState
    private void openStateDialog(final EditText etDisplay, ArrayList<String> list) {
        // Shared by the state and city pickers and told apart by which field is passed. Picking a
        // state resets the chosen city and its id, empties the city list and starts GetCityList.
        // Picking a city only records CityName.
        Utils.keyBoardHide(etDisplay, getActivity());
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_search);
        dialog.setCancelable(true);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_lst, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etDisplay.setText(adapter.getItem(position));
                // etDisplay is compared to the fields by reference, so only etState or etCity get
                // the extra handling; any other field would just get its text set.
                if (etDisplay == etState) {
                    StateName = adapter.getItem(position);
                    dialog.dismiss();
                    cityJObjList.clear();
                    etCity.setText("");
                    CityName = "";
                    cityId = "";
                    new GetCityList().execute();
                } else if (etDisplay == etCity) {
                    CityName = adapter.getItem(position);
                    dialog.dismiss();
                }
            }
        });
        EditText etSearch = (EditText) dialog.findViewById(R.id.etSearch);
        if (etDisplay == etState) {
            etSearch.setHint("Search State");
        } else if (etDisplay == etCity) {
            etSearch.setHint("Search City");
        }

        // Each keystroke lowercases the text and passes it to the adapter's filter.
        // adapter.getItem(position) in the click handler then returns the filtered entry at that
        // row, so selection still matches what is shown.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().toLowerCase(Locale.getDefault());
                adapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    /**
     * Finds the id of the chosen state, then appends the returned cities to cityJObjList from the
     * background thread. The progress dialog started in onPreExecute is dismissed in
     * onPostExecute.
     */
    private class GetCityList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Matches StateName against each row ignoring case and stops at the first hit. If
            // nothing matches, stateId keeps its earlier value, which may be empty.
            for (int i = 0; i < stateJObjList.size(); i++) {
                try {
                    if (StateName.equalsIgnoreCase(stateJObjList.get(i).getString(Constants.state))) {
                        stateId = stateJObjList.get(i).getString(Constants.id);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.state_id, stateId);
            String result = Utils.ResponsePostMethod(Constants.City_List, KeyParams);

            // A "true" flag appends every row of the data array. Any other flag clears the city
            // list and the chosen city. A parse failure leaves the list as it is.
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    JSONArray jCityArr = Response.getJSONArray(Constants.data);
                    for (int i = 0; i < jCityArr.length(); i++) {
                        cityJObjList.add(jCityArr.getJSONObject(i));
                    }
                } else {
                    cityJObjList.clear();
                    cityId = "";
                    CityName = "";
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
     * Reads countryId from the saved user details, posts it, and appends the returned states to
     * stateJObjList. If countryId cannot be read, it stays empty and is still sent.
     */
    private class GetStateList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                JSONObject jUserDetailObj = new JSONObject(Preferences.getUserDetails());
                countryId = jUserDetailObj.getString(Constants.country_id);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.country_id, countryId);
            String result = Utils.ResponsePostMethod(Constants.StateList, KeyParams);

            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    JSONArray jStateArr = Response.getJSONArray(Constants.data);
                    for (int i = 0; i < jStateArr.length(); i++) {
                        stateJObjList.add(jStateArr.getJSONObject(i));
                    }
                } else {
                    stateJObjList.clear();
                    cityJObjList.clear();
                    stateId = "";
                    StateName = "";
                    cityId = "";
                    CityName = "";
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

    //Recharge...
    private class RechargeOperation extends AsyncTask<Void, Void, String> {
        /**
         * Sends the validated form along with the user id, both SIM values and the fixed type
         * "MOBILE"; the server's raw response string goes to onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.mob_imei, imei1);
            KeyParams.put(Constants.mob_imei2, imei2);
            KeyParams.put(Constants.mobile_number, MobileNumber);
            KeyParams.put(Constants.amount, Amount);
            KeyParams.put(Constants.operator_name, OPERATOR);
            KeyParams.put(Constants.recharge_type, RechargeType);
            KeyParams.put(Constants.state, StateName);
            KeyParams.put(Constants.city, CityName);
            KeyParams.put(Constants.type, "MOBILE");

            String result = Utils.ResponsePostMethod(Constants.Recharge, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The outer catch covers failures outside JSON parsing, so any error here only prints
            // a stack trace after the progress dialog has been closed.
            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);

                    // On success the server message is shown and the amount is cleared. The new
                    // balance is saved with the rupee prefix and copied to MainActivity's static
                    // wallet label. On failure only the message is shown, and the form keeps its
                    // values.
                    if (Response.getString(Constants.flag).equals("true")) {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                        etAmount.setText("");

                        Preferences.setMainBalance(getString(R.string.rs) + Response.getJSONObject(Constants.data).getString(Constants.balance));
                        MainActivity.txtWallet.setText(Preferences.getMainBalance());
                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Recharge History
    private class RechargeHistoryOperation extends AsyncTask<Void, Void, String> {
        /**
         * Posts only the user id and builds the history list from the reply; the progress dialog
         * is shown before the call and dismissed afterwards.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.History, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    // A new list is created before parsing, so a failed or "false" response leaves
                    // an empty list and the no-data label shows instead of old rows.
                    RechargeHistoryJObjList = new ArrayList<JSONObject>();
                    JSONObject Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jRHistoryArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jRHistoryArr.length(); i++) {
                            RechargeHistoryJObjList.add(jRHistoryArr.getJSONObject(i));
                        }
                        RechargeHistoryAdapter adapter = new RechargeHistoryAdapter(getActivity(), RechargeHistoryJObjList);
                        lvRechargeHistory.setAdapter(adapter);
                    } else {
                        // The failure toast appears only while the recharge form is hidden, that
                        // is while the history tab is showing.
                        if (llytRecharge.getVisibility() != View.VISIBLE)
                            Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (RechargeHistoryJObjList.size() == 0) {
                    tvNodataFound.setVisibility(View.VISIBLE);
                } else {
                    tvNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
