/*
 * Shows two server-supplied lists in one fragment, apps to download and offers, and two buttons
 * switch between them by setting ApplicationOffer to one of two string resources. Each load runs
 * GetAppListData, which posts the user id and this build's version code to an endpoint chosen by
 * that mode. It then fills the matching list or shows the no-data layout. In app mode, entries
 * whose package is already installed are left out of the list, and GetAppAlreadyInstall posts
 * their ids. Offer rows are kept in the static offerJObjList so a tap can hand the row's JSON to
 * AdsDetailActivity.
 */
package in.plt.gujapps.digital.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.AdsDetailActivity;
import in.plt.gujapps.digital.adapter.ApplicationAdapter;
import in.plt.gujapps.digital.adapter.OfferAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentNew extends Fragment implements View.OnClickListener {
    private ListView lvAppList, lvOfferList;
    private TextView tvNodataFound,txtMsg,txtSorry;
    private Button btnDownload, btnOFFERS;
    /**
     * Public and static, so it outlives this instance; it is replaced with a new list in findViews
     * and at the start of every GetAppListData result, and is indexed by row position on taps.
     */
    public static ArrayList<JSONObject> offerJObjList;
    /**
     * Current mode, holding either the Application or the OFFERS string resource; the request, the
     * result handler and the offer tap listener compare against these strings to pick the
     * endpoint, list and views.
     */
    private String ApplicationOffer = "";
    private ArrayList<JSONObject> AppJObjList = new ArrayList<>();
    /**
     * versionCode is the installed build's versionCode as a string and goes with every list
     * request; AppIdList is a comma-separated list of ids of offered apps that are already
     * installed, such as "5,9", rebuilt on each app-mode result.
     */
    private String versionCode = "",AppIdList="";
    View layoutNoData;
    private Typeface fontSorry,fontMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);

        findViews(view);
        // The fragment starts in app mode, and this must be set before the task runs because
        // doInBackground reads it to pick the endpoint.
        ApplicationOffer = getString(R.string.Application);
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new GetAppListData().execute();
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Utils.isOfferRefresh is a shared static flag; clearing it before reloading means one
        // setting of the flag causes at most one reload, and the reload only happens while the app
        // list is the current mode.
        if (Utils.isOfferRefresh) {
            Utils.isOfferRefresh = false;
            if (ApplicationOffer.equals(getString(R.string.Application))) {
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    new GetAppListData().execute();
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    private void findViews(View view) {
        // Reset here because the field is static and may still hold rows from an earlier instance
        // of this fragment.
        offerJObjList = new ArrayList<>();
        lvAppList = (ListView) view.findViewById(R.id.lvAppList);
        lvOfferList = (ListView) view.findViewById(R.id.lvOfferList);

        tvNodataFound = (TextView) view.findViewById(R.id.tvNodataFound);
        layoutNoData = view.findViewById(R.id.layoutNoData);

        txtSorry= (TextView) layoutNoData.findViewById(R.id.txtSorry);
        txtMsg= (TextView) layoutNoData.findViewById(R.id.txtMsg);

        fontSorry = Typeface.createFromAsset(getContext().getAssets(), "font/MYRIADHEBREW-BOLD.OTF");
        fontMsg = Typeface.createFromAsset(getContext().getAssets(), "font/MyriadPro-Cond.otf");


        txtSorry.setTypeface(fontSorry);
        txtMsg.setTypeface(fontMsg);

        btnDownload = (Button) view.findViewById(R.id.btnDownload);
        btnOFFERS = (Button) view.findViewById(R.id.btnOFFERS);

        btnDownload.setOnClickListener(this);
        btnOFFERS.setOnClickListener(this);

        // The package info supplies versionCode, which the server receives with each list request.
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = String.valueOf(pInfo.versionCode);

        lvOfferList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener stays attached in both modes but only acts in offer mode; position
                // indexes offerJObjList, the list the offer adapter was built from, so each row
                // lines up with its JSON.
                if (ApplicationOffer.equals(getString(R.string.OFFERS))) {

                    Intent i = new Intent(getActivity(), AdsDetailActivity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("AdsRowDetail", offerJObjList.get(position).toString());
                    i.putExtra("add_type", Constants.offer_tbl);
                    i.putExtra("position", position);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Each button switches the mode, shows its own list and hides the other list and the no-data
     * layout, logs a screen view, moves the underline drawable to itself and then reloads from the
     * server; nothing is cached between switches, so every tap issues a new request.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        if (v == btnDownload) {
            ApplicationOffer = getString(R.string.Application);
            lvAppList.setVisibility(View.VISIBLE);
            lvOfferList.setVisibility(View.GONE);
            layoutNoData.setVisibility(View.GONE);
            MarsApplication.getInstance().trackScreenView("Application Extra Earn");
            btnDownload.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_line));
            btnOFFERS.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            if (Utils.isNetworkAvailable(getActivity(), true)) {
                new GetAppListData().execute();
            }
        } else if (v == btnOFFERS) {
            lvOfferList.setVisibility(View.VISIBLE);
            lvAppList.setVisibility(View.GONE);
            layoutNoData.setVisibility(View.GONE);
            ApplicationOffer = getString(R.string.OFFERS);
            MarsApplication.getInstance().trackScreenView("Offer");

            btnDownload.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            btnOFFERS.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_line));

            if (Utils.isNetworkAvailable(getActivity(), true)) {
                new GetAppListData().execute();
            }
        }
    }

    /**
     * Scans the package name of every installed application in turn and returns true on the first
     * exact match; it returns false when none match, including for a null name, since equals(null)
     * is false.
     */
    private Boolean GetAppInstall(String PackageName) {
        Boolean isInstall = false;
        List<ApplicationInfo> packages = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(PackageName)) {
                isInstall = true;
                break;
            }
        }

        return isInstall;
    }

    /**
     * Posts the user id and the comma-separated AppIdList of installed offered apps to the
     * AppAlreadyInstall endpoint; GetAppListData starts it only when that list is non-empty.
     */
    private class GetAppAlreadyInstall extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            String result = "";
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.application_id, AppIdList);
            result = Utils.ResponsePostMethod(Constants.AppAlreadyInstall, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads the list for the current mode: it shows a progress dialog, posts on a background
     * thread, and then on the UI thread dismisses the dialog, parses the response and updates the
     * views.
     */
    private class GetAppListData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.version, versionCode);
            // Application mode posts to the application list endpoint, and any other value,
            // including OFFERS, posts to the offer list endpoint.
            if (ApplicationOffer.equals(getString(R.string.Application))) {
                result = Utils.ResponsePostMethod(Constants.Offer_Application_List, KeyParams);
            } else {
                result = Utils.ResponsePostMethod(Constants.Offer_List, KeyParams);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
            try {
                // Both lists are replaced before parsing, so a failed or "false" response leaves
                // them empty and the no-data layout is shown further down.
                AppJObjList = new ArrayList<>();
                offerJObjList = new ArrayList<>();
                JSONObject Response = new JSONObject(result);
                // Only a flag of exactly "true" counts as success; a missing flag or a malformed
                // result throws JSONException, which is logged before falling through to the
                // visibility step with empty lists.
                if (Response.getString(Constants.flag).equals("true")) {
                    JSONArray jOfferArr = Response.getJSONArray(Constants.data);
                    if (ApplicationOffer.equals(getString(R.string.Application))) {
                        AppIdList = "";
                        Preferences.setPackageNameList(Response.getString(Constants.joinPackage));

                        // Installed apps are reported back by id; the rest are listed
                        for (int i = 0; i < jOfferArr.length(); i++) {
                            // Example: for data entries with ids 5, 7 and 9 where only 5 and 9 are
                            // installed, AppIdList becomes "5,9" and only entry 7 goes into
                            // AppJObjList.
                            if (GetAppInstall(jOfferArr.getJSONObject(i).getString(Constants.package_name))) {
                                if (AppIdList.isEmpty()) {
                                    AppIdList = jOfferArr.getJSONObject(i).getString(Constants.id);
                                } else {
                                    AppIdList += "," + jOfferArr.getJSONObject(i).getString(Constants.id);
                                }
                            }else{
                                AppJObjList.add(jOfferArr.getJSONObject(i));
                            }
                        }

                        // When every entry is installed the adapter is not replaced, so the list
                        // keeps its previous adapter, but it is hidden further down.
                        if (AppJObjList.size() > 0) {

                            ApplicationAdapter adapter = new ApplicationAdapter(getActivity(), AppJObjList);

                            lvAppList.setAdapter(adapter);
                        }

                        // The installed-app report is a second request, so it gets its own network
                        // check.
                        if (!AppIdList.isEmpty()) {
                            if (Utils.isNetworkAvailable(getActivity(), true)) {
                                new GetAppAlreadyInstall().execute();
                            }
                        }
                    } else {
                        // Offer entries are copied as they are, with no install filtering.
                        for (int i = 0; i < jOfferArr.length(); i++) {
                            offerJObjList.add(jOfferArr.getJSONObject(i));
                        }

                        if (offerJObjList.size() > 0) {

                            OfferAdapter adapter = new OfferAdapter(getActivity(), offerJObjList);
                            lvOfferList.setAdapter(adapter);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Visibility follows the mode and the size of that mode's list, so this step runs even
            // after a parse failure; an empty list shows the no-data layout with a message for
            // that mode.
            if (ApplicationOffer.equals(getString(R.string.Application))){
                if(AppJObjList.size() == 0){
                    lvAppList.setVisibility(View.GONE);
                    lvOfferList.setVisibility(View.GONE);
                    layoutNoData.setVisibility(View.VISIBLE);
                    txtMsg.setText(getString(R.string.NoAppFound1));
                }else {
                    lvAppList.setVisibility(View.VISIBLE);
                    lvOfferList.setVisibility(View.GONE);
                    layoutNoData.setVisibility(View.GONE);
                }
            }else{
                if(offerJObjList.size() == 0){
                    lvOfferList.setVisibility(View.GONE);
                    lvAppList.setVisibility(View.GONE);
                    layoutNoData.setVisibility(View.VISIBLE);
                    txtMsg.setText(getString(R.string.NoofferFound));
                }else {
                    lvOfferList.setVisibility(View.VISIBLE);
                    lvAppList.setVisibility(View.GONE);
                    layoutNoData.setVisibility(View.GONE);
                }
            }

        }

    }

}
