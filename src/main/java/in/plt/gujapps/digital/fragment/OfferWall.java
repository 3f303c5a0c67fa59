/*
 * Shows an offer wall with two tabs: a Download list of offered apps that are not yet installed,
 * and a Serve web view. GetAppListData posts the user id and stores the returned package list in
 * Preferences. It splits the offers by checking each package name against the installed
 * applications: uninstalled ones fill AppJObjList, and installed ones have their ids joined into
 * AppIdList, which GetAppAlreadyInstall then sends back. The Serve tab sets LoadUrl and calls
 * WebviewLoad, whose progress dialog myWebClient dismisses when a page finishes. onResume fetches
 * again when Utils.isOfferRefresh has been set.
 */
package in.plt.gujapps.digital.fragment;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.adapter.ApplicationAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWall extends Fragment implements View.OnClickListener {
    private Button btnDownload, btnServe, btnDownloadReport;
    private TextView tvNodataFound;
    private ListView lvAppList;
    /**
     * The list is initialised at declaration, so the size check at the end of GetAppListData
     * always has a list to read.
     */
    private ArrayList<JSONObject> AppJObjList = new ArrayList<>();
    private WebView wvServe;
    /**
     * WebviewLoad reads LoadUrl, so it must be set before that call. AppIdList holds
     * comma-separated ids of installed offers and is read by GetAppAlreadyInstall on its
     * background thread.
     */
    private String LoadUrl = "", AppIdList = "";
    /**
     * A new dialog is created for each page load, and only myWebClient.onPageFinished dismisses
     * it.
     */
    ProgressDialog pDialogWv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offerwall, container, false);

        findViews(view);
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new GetAppListData().execute();
        }
        return view;
    }

    private void findViews(View view) {

        lvAppList = (ListView) view.findViewById(R.id.lvAppList);
        btnDownloadReport = (Button) view.findViewById(R.id.btnDownloadReport);
        tvNodataFound = (TextView) view.findViewById(R.id.tvNodataFound);
        btnDownload = (Button) view.findViewById(R.id.btnDownload);
        btnServe = (Button) view.findViewById(R.id.btnServe);
        wvServe = (WebView) view.findViewById(R.id.wvServe);

        btnDownload.setOnClickListener(this);
        btnServe.setOnClickListener(this);
        btnDownloadReport.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before fetching, so each time it is set it causes one reload.
        if (Utils.isOfferRefresh) {
            Utils.isOfferRefresh = false;
            if (Utils.isNetworkAvailable(getActivity(), true)) {
                new GetAppListData().execute();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The buttons are compared by reference against the views bound in findViews.
        if (v == btnDownload) {

            MarsApplication.getInstance().trackScreenView("Download");

            // The Download tab only hides the web view; it does not fetch the offer list again.
            wvServe.setVisibility(View.GONE);

            // The active tab gets the underline drawable and black text, and the other tab turns
            // transparent with white text; the Serve branch mirrors this.
            btnDownload.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bottom_line));
            btnServe.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            btnDownload.setTextColor(getResources().getColor(android.R.color.black));
            btnServe.setTextColor(getResources().getColor(android.R.color.white));
        } else if (v == btnServe) {

            MarsApplication.getInstance().trackScreenView("Serve");

            wvServe.setVisibility(View.VISIBLE);
            btnServe.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bottom_line));
            btnDownload.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            btnServe.setTextColor(getResources().getColor(android.R.color.black));
            btnDownload.setTextColor(getResources().getColor(android.R.color.white));
            // LoadUrl is set just before WebviewLoad reads it, and each tap on Serve loads the
            // page again.
            LoadUrl = Constants.MainUrl + "comming/";
            WebviewLoad();


        }
    }

    /**
     * Scans every installed application's package name and stops at the first match.
     * GetAppListData calls it once per offer, so n offers cost n full scans in the worst case.
     */
    private Boolean GetAppInstall(String PackageName) {

        Boolean isInstall = false;
        final PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(PackageName)) {
                isInstall = true;
                break;
            }
        }

        return isInstall;
    }


    private void WebviewLoad() {
        // The dialog cannot be cancelled, so the screen stays blocked until onPageFinished
        // dismisses it.
        pDialogWv = new ProgressDialog(getActivity());
        pDialogWv.setMessage("Please wait...");
        pDialogWv.setCancelable(false);
        pDialogWv.show();
        // Clearing the cache on each load makes the page come from the network instead of a stored
        // copy.
        wvServe.clearCache(true);
        wvServe.setWebViewClient(new myWebClient());
        wvServe.getSettings().setJavaScriptEnabled(true);
        wvServe.getSettings().setLoadWithOverviewMode(true);
        wvServe.getSettings().setUseWideViewPort(true);
        wvServe.loadUrl(LoadUrl);
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true tells WebView the app
            // has handled the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished can run more than once for one load, and the isShowing guard stops it
            // from dismissing an already closed dialog.
            if (pDialogWv.isShowing()) {
                pDialogWv.dismiss();
            }
        }

    }

    /**
     * Posts the user id to Constants.GetSurvey; when the flag is "true", it takes the url field as
     * LoadUrl and loads it in the web view.
     */
    private class GetServeLink extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());

        }

        @Override
        protected String doInBackground(Void... arg0) {

            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.GetSurvey, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String rResponse) {
            super.onPostExecute(rResponse);
            Utils.pdialog_dismiss();
            try {
                JSONObject Response = new JSONObject(rResponse);

                if (Response.getString(Constants.flag).equals("true")) {
                    LoadUrl = Response.getString(Constants.url);
                    WebviewLoad();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the installed offers by sending the user id and AppIdList, without any progress
     * dialog.
     */
    private class GetAppAlreadyInstall extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            // AppIdList is read at run time on the background thread, so it carries the ids built
            // by the most recent GetAppListData, such as "4,9".
            KeyParams.put(Constants.application_id, AppIdList);
            String result = Utils.ResponsePostMethod(Constants.AppAlreadyInstall, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String rResponse) {
            super.onPostExecute(rResponse);
            try {
                JSONObject Response = new JSONObject(rResponse);

                if (Response.getString(Constants.flag).equals("true")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private class GetAppListData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());

        }

        @Override
        protected String doInBackground(Void... arg0) {

            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.Application_List, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String rResponse) {
            super.onPostExecute(rResponse);
            Utils.pdialog_dismiss();
            try {
                JSONObject Response = new JSONObject(rResponse);
                if (Response.getString(Constants.flag).equals("true")) {
                    // The joined package string from the reply is stored in Preferences as it
                    // arrives.
                    Preferences.setPackageNameList(Response.getString(Constants.joinPackage));
                    AppJObjList = new ArrayList<>();
                    // Both collections are reset so that a refresh does not pile up entries from
                    // earlier runs.
                    AppIdList = "";
                    JSONArray jOfferArr = Response.getJSONArray(Constants.data);
                    for (int i = 0; i < jOfferArr.length(); i++) {

                        // Installed apps are reported by id; the rest are listed for download
                        if (GetAppInstall(jOfferArr.getJSONObject(i).getString(Constants.package_name))) {
                            // The first installed id is stored on its own and later ones get a
                            // leading comma, so installed offers with ids 4 and 9 give "4,9".
                            if (AppIdList.isEmpty()) {
                                AppIdList = jOfferArr.getJSONObject(i).getString(Constants.id);
                            } else {
                                AppIdList = AppIdList + "," + jOfferArr.getJSONObject(i).getString(Constants.id);
                            }
                        } else {
                            AppJObjList.add(jOfferArr.getJSONObject(i));
                        }

                    }
                    // When no uninstalled offers remain, the list is emptied.
                    if (AppJObjList.size() > 0) {
                        ApplicationAdapter adapter = new ApplicationAdapter(getActivity(), AppJObjList);
                        lvAppList.setAdapter(adapter);
                    } else {
                        lvAppList.setAdapter(null);
                    }
                    // The report is sent only when at least one offered app is installed.
                    if (!AppIdList.isEmpty() && Utils.isNetworkAvailable(getActivity(), true)) {
                        new GetAppAlreadyInstall().execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This check sits outside the try block, so it runs even after a parse error; on a
            // false flag, AppJObjList keeps its previous contents.
            if (AppJObjList.size() == 0) {
                tvNodataFound.setVisibility(View.VISIBLE);
            } else {
                tvNodataFound.setVisibility(View.GONE);
            }
        }
    }

}
