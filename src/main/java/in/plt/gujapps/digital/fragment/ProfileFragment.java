/*
 * Shows and edits the signed-in user's profile. On resume it fills the form from the user-details
 * JSON kept in Preferences, and on save it checks the fields, posts them to the edit endpoint,
 * stores the returned data and refills the form. State and city are chosen from a searchable list
 * dialog. Background tasks fill the lists: the state task posts the country id and the city task
 * posts the matched state id, and each appends the returned JSON rows into stateJObjList or
 * cityJObjList. Picking a state clears the city and starts the city fetch, so cities can only be
 * listed after a state is chosen.
 */
package in.plt.gujapps.digital.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method, branching on view identity, handles every
 * view registered in findViews.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * EditProfileOperation sends the form values that the save click copies into these fields.
     * Gender starts as "Male" and is changed by the radio buttons or by SetProfileData. The *Name
     * and *Id fields track the picker selection, and an empty StateName when the view is built
     * starts the state fetch.
     */
    private String Name = "", Address = "", Country = "", State = "", City = "", BirthDate = "", Gender = "Male", CountryName = "", StateName = "", CityName = "", countryId = "", stateId = "", cityId = "";
    private TextView tvYourBalance;
    private EditText etJoiningDate, etName, etEmailAddress, etMobileNumber, etBirthDate, etCountry, etState, etAddress, etCity;
    private RadioButton rbtnMale, rbtnFemale;
    private Button btnSave, btnTotalJoining;
    private Calendar calendar;
    /**
     * Start date of the birth-date picker, read by SelectDateFragment through its parent fragment.
     */
    private int year, month, day;
    /**
     * Each state row holds Constants.state and Constants.id, and each city row holds
     * Constants.city. findViews creates both lists, so they start empty every time the view is
     * built.
     */
    private ArrayList<JSONObject> stateJObjList, cityJObjList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // findViews must run first, because GetStateList appends into stateJObjList and that list
        // only exists once findViews has created it.
        findViews(view);
        // StateName is empty on first creation, so the states are fetched here. A failed state
        // fetch also resets StateName to empty, so the next view creation tries again.
        if (StateName.isEmpty()) {
            if (Utils.isNetworkAvailable(getActivity(), true)) {
                new GetStateList().execute();
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so the form is refilled from stored details and
        // any unsaved edits are overwritten.
        SetProfileData();
        super.onResume();
    }

    /**
     * Besides binding views, this resets the state and city lists, registers this fragment as the
     * click listener and sets the picker's start date.
     */
    private void findViews(View rootView) {

        stateJObjList = new ArrayList<>();
        cityJObjList = new ArrayList<>();

        tvYourBalance = (TextView) rootView.findViewById(R.id.tvYourBalance);
        etJoiningDate = (EditText) rootView.findViewById(R.id.etJoiningDate);
        etName = (EditText) rootView.findViewById(R.id.etName);
        etEmailAddress = (EditText) rootView.findViewById(R.id.etEmailAddress);
        etMobileNumber = (EditText) rootView.findViewById(R.id.etMobileNumber);
        etBirthDate = (EditText) rootView.findViewById(R.id.etBirthDate);
        etCountry = (EditText) rootView.findViewById(R.id.etCountry);
        etState = (EditText) rootView.findViewById(R.id.etState);
        etAddress = (EditText) rootView.findViewById(R.id.etAddress);
        etCity = (EditText) rootView.findViewById(R.id.etCity);
        rbtnMale = (RadioButton) rootView.findViewById(R.id.rbtnMale);
        rbtnFemale = (RadioButton) rootView.findViewById(R.id.rbtnFemale);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        btnTotalJoining = (Button) rootView.findViewById(R.id.btnTotalJoining);

        etBirthDate.setOnClickListener(this);
        etCountry.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        etState.setOnClickListener(this);
        etCity.setOnClickListener(this);
        btnTotalJoining.setOnClickListener(this);

        rbtnMale.setOnClickListener(this);
        rbtnFemale.setOnClickListener(this);

        calendar = Calendar.getInstance();
        year = 1980;
        month = 0;
        day = 1;
    }

    /**
     * Every key except join_date is read with getString, which throws when the key is missing.
     * That exception aborts the rest of the fill, so any fields after the missing key keep their
     * old text. The calls inside the try declare ClassNotFoundException and IOException, which is
     * why those checked exceptions are caught.
     */
    private void SetProfileData() {
        try {
            JSONObject jObjUserDetail = new JSONObject(Preferences.getUserDetails());
            Log.e("jObjUserDetail", ":-" + jObjUserDetail);
            tvYourBalance.setText(Preferences.getMainBalance());
            if (jObjUserDetail.has(Constants.join_date)) {
                // The server date has the form "/Date(ms)/". Stripping the wrapper leaves only the
                // millisecond count, for example "/Date(1500000000000)/" becomes "1500000000000",
                // which is then formatted as MM-dd-yyyy.
                etJoiningDate.setText(Utils.getMilliSecondsToDate(jObjUserDetail.getString(Constants.join_date).replace("/Date(", "").replace(")/", ""), "MM-dd-yyyy"));
            }
            etName.setText(jObjUserDetail.getString(Constants.user_name));
            etEmailAddress.setText(jObjUserDetail.getString(Constants.email_id));
            etMobileNumber.setText(jObjUserDetail.getString(Constants.mobile_no));
            etAddress.setText(jObjUserDetail.getString(Constants.address));
            String birthDate = jObjUserDetail.getString(Constants.birth_date);
            // org.json returns a JSON null through getString as the text "null", so both an empty
            // value and that text leave the field unchanged.
            if (!birthDate.isEmpty()) {
                if (!birthDate.equals("null")) {
                    etBirthDate.setText(Utils.getMilliSecondsToDate(birthDate.replace("/Date(", "").replace(")/", ""), "MM-dd-yyyy"));
                }
            }
            countryId = jObjUserDetail.getString(Constants.country_id);
            etCountry.setText(jObjUserDetail.getString(Constants.country));
            etState.setText(jObjUserDetail.getString(Constants.state));
            etCity.setText(jObjUserDetail.getString(Constants.city));

            // Any value other than exactly "Male", including a different case, selects Female.
            if (jObjUserDetail.getString(Constants.gender).equals("Male")) {
                Gender = "Male";
                rbtnMale.setChecked(true);
                rbtnFemale.setChecked(false);
            } else {
                Gender = "Female";
                rbtnFemale.setChecked(true);
                rbtnMale.setChecked(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == btnTotalJoining) {
            if (Utils.isNetworkAvailable(getActivity(), true)) {
                new TotalJoiningOperation().execute();
            }
        } else if (v == etState) {
            // The dialog only opens once the state fetch has filled the list; before that a tap
            // does nothing. Only the names are shown, and GetCityList later matches the chosen
            // name back to its row.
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
                // The city list reuses openStateDialog, which decides what a tap does from the
                // EditText it receives.
                openStateDialog(etCity, list);
            }
        } else if (v == rbtnMale) {
            Gender = "Male";
        } else if (v == rbtnFemale) {
            Gender = "Female";
        } else if (v == etBirthDate) {
            DialogFragment newFragment = new SelectDateFragment();
            newFragment.show(getChildFragmentManager(), "DatePicker");
        } else if (v == btnSave) {

            // Name and Address are trimmed, but the picker-filled fields are taken as shown.
            Name = etName.getText().toString().trim();
            Address = etAddress.getText().toString().trim();
            Country = etCountry.getText().toString();
            State = etState.getText().toString();
            City = etCity.getText().toString();
            BirthDate = etBirthDate.getText().toString();

            // The checks run in a fixed order: name, birth date, address, country, state, city.
            // Only the first failing field gets a toast and focus, and the request runs only when
            // every check passes.
            if (Name.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_name));
                requestFocus(etName);
            } else if (BirthDate.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.select_birth_date));
                requestFocus(etBirthDate);
            } else if (Address.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.enter_address));
                requestFocus(etAddress);
            } else if (Country.isEmpty()) {
                clearErrors();
                Utils.showToast(getString(R.string.select_country));
                requestFocus(etCountry);
            } else if (State.isEmpty() || State.equals(getString(R.string.State))) {
                clearErrors();
                Utils.showToast(getString(R.string.select_state));
                requestFocus(etState);
            } else if (City.isEmpty() || City.equals(getString(R.string.City))) {
                clearErrors();
                Utils.showToast(getString(R.string.select_city));
                requestFocus(etCity);
            } else {
                Utils.keyBoardHide(btnSave, getActivity());
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    new EditProfileOperation().execute();
                }
            }
        }
    }

    /**
     * Removes setError markers from name, address, state and city; the birth date and country
     * fields are not touched.
     */
    private void clearErrors() {
        etName.setError(null);
        etAddress.setError(null);
        etState.setError(null);
        etCity.setError(null);
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds a list dialog over the given names. etDisplay both receives the chosen text and
     * selects which follow-up branch runs in the item listener.
     */
    private void openStateDialog(final EditText etDisplay, ArrayList<String> list) {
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
                // getItem reads from the adapter's filtered list, so after a search narrows the
                // rows the tapped row's own text is used.
                etDisplay.setText(adapter.getItem(position));
                // A new country invalidates everything below it, so both lists and all state and
                // city selections are cleared before the states are fetched again.
                if (etDisplay == etCountry) {
                    CountryName = adapter.getItem(position);
                    dialog.dismiss();

                    stateJObjList.clear();
                    cityJObjList.clear();

                    etState.setText("");
                    etCity.setText("");

                    StateName = "";
                    CityName = "";
                    stateId = "";
                    cityId = "";

                    new GetStateList().execute();
                } else if (etDisplay == etState) {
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
        // Only the state and city pickers set a hint; any other caller keeps the layout's hint.
        if (etDisplay == etState) {
            etSearch.setHint("Search State");
        } else if (etDisplay == etCity) {
            etSearch.setHint("Search City");
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's default filter keeps the items whose text, or any space-separated
                // word of it, starts with the typed text, ignoring case.
                adapter.getFilter().filter(s.toString().toLowerCase(Locale.getDefault()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
    }

    /**
     * The dialog is 90% of the screen width, so on a screen 1080 px wide it is 972 px. The
     * transparent window background lets the layout's own background show.
     */
    private void openTotalJoiningDialog(String totalJoining) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = (int) (metrics.widthPixels * 0.90);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_total_joing);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvTotalJoining = (TextView) dialog.findViewById(R.id.tvTotalJoining);
        tvTotalJoining.setText("Total Joining is " + totalJoining);

        ImageButton ibtnClose = (ImageButton) dialog.findViewById(R.id.ibtnClose);
        ibtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Posts the user id under Constants.user_unique_id. If the flag is "true" it shows
     * data.joining in a dialog; otherwise it shows the server message as a toast. The progress
     * dialog comes from the shared Utils.pdialog helpers.
     */
    private class TotalJoiningOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.Total_joining, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before parsing, so it also closes when the result
            // is null or not JSON. Those cases only reach the catch blocks, which log them.
            Utils.pdialog_dismiss();
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    openTotalJoiningDialog(Response.getJSONObject(Constants.data).getString(Constants.joining));
                } else {
                    Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the form fields in doInBackground, so the save click must copy them before calling
     * execute. This task uses its own non-cancelable ProgressDialog instead of the shared one.
     */
    private class EditProfileOperation extends AsyncTask<Void, Void, String> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.unique_id, Preferences.getUserId());
            KeyParams.put(Constants.user_name, Name);
            KeyParams.put(Constants.address, Address);
            // BirthDate is sent as the field shows it. From SetProfileData it is zero-padded
            // MM-dd-yyyy; from the picker it is not padded, so 5 March 1990 is sent as "3-5-1990".
            KeyParams.put(Constants.birth_date, BirthDate);
            KeyParams.put(Constants.country, Country);
            KeyParams.put(Constants.state, State);
            KeyParams.put(Constants.city, City);
            KeyParams.put(Constants.gender, Gender);
            String result = Utils.ResponsePostMethod(Constants.edit, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {

                    Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    // The returned data replaces the stored user details before SetProfileData
                    // runs, because SetProfileData reads from Preferences and not from the
                    // response.
                    Preferences.setUserDetails(Response.getJSONObject(Constants.data).toString());
                    SetProfileData();

                } else {
                    Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and shown in the profile's child fragment manager, so the system can recreate it
     * with the screen and it reaches the profile it belongs to through getParentFragment.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The profile's fields year, month and day are read here, because the local year below
            // is declared later; the picker first opens on month 0, which is January, of 1980.
            ProfileFragment profile = (ProfileFragment) getParentFragment();
            // This fragment is the listener, so a confirmed date comes back through onDateSet
            // below.
            DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), this, profile.year, profile.month, profile.day);
            DatePicker datePicker = dpDialog.getDatePicker();

            // Latest selectable date is January 1st, 18 years before the current year
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR) - 18;
            calendar.set(year, 0, 1);
            datePicker.setMaxDate(calendar.getTimeInMillis());

            return dpDialog;
        }

        /**
         * DatePicker months are zero-based, so one is added for display. Picking 15 August passes
         * mm = 7, and the field shows "8-15-1990".
         */
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm + 1, dd);
        }

        /**
         * Writes straight into the parent profile's birth-date field as month-day-year without
         * zero padding. This is the only way the picker changes the form.
         */
        public void populateSetDate(int year, int month, int day) {
            ((ProfileFragment) getParentFragment()).etBirthDate.setText(new StringBuilder().append(month).append("-").append(day).append("-").append(year));
        }
    }

    /**
     * Finds the id of the chosen state by a case-insensitive name match, posts it as state_id, and
     * appends the returned cities to cityJObjList.
     */
    private class GetCityList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // When no row matches, stateId keeps its earlier value. After a state pick that value
            // is the empty string set by the picker, so the request is sent with an empty id.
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
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.state_id, stateId);
            String result = Utils.ResponsePostMethod(Constants.City_List, KeyParams);
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    JSONArray jCityArr = Response.getJSONArray(Constants.data);
                    for (int i = 0; i < jCityArr.length(); i++) {
                        cityJObjList.add(jCityArr.getJSONObject(i));
                    }
                } else {
                    // A false flag empties the city list and clears the city selection. A JSON
                    // error leaves the list as it was.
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
            // Closes the shared progress dialog opened in onPreExecute, whatever the outcome.
            Utils.pdialog_dismiss();
        }
    }

    /**
     * Fetches the states for the country id and appends the returned rows to stateJObjList. It
     * runs when the view is built and after a country pick.
     */
    private class GetStateList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The country id is read again from the stored user details on each run, so the id
                // sent is the saved profile's country.
                JSONObject jObjUserDetail = new JSONObject(Preferences.getUserDetails());
                countryId = jObjUserDetail.getString(Constants.country_id);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            HashMap<String, String> KeyParams = new HashMap<>();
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
                    // A false flag clears both lists and every state and city name and id.
                    // StateName is then empty again, so the next view creation retries the fetch.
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
            // Closes the shared progress dialog whether or not any states were loaded.
            Utils.pdialog_dismiss();
        }
    }
}
