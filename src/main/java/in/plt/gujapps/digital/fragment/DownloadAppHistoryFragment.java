/*
 * Fetches the current user's download history and lists it, or shows a styled no-data panel when
 * there is nothing to list. findViews binds the list and the panel, then applies two asset fonts
 * and a fixed message to the panel's text views. The background task posts the stored user id. On
 * the main thread it turns the reply's data array into JSON records for a
 * DownloadAppHistoryAdapter. The size of appHistoryList after parsing picks which of the list and
 * the panel is visible.
 */
package in.plt.gujapps.digital.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.adapter.DownloadAppHistoryAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppHistoryFragment extends Fragment {

    private ListView lvDownloadAppHistory;
    private TextView tvNodataFound;
    private View layoutNoData;
    private DownloadAppHistoryAdapter adapter;
    /**
     * Starts empty and is replaced only on a successful reply; a false flag or a parse error keeps
     * whatever the field held before.
     */
    private ArrayList<JSONObject> appHistoryList = new ArrayList<>();

    private TextView txtSorry, txtMsg;
    private Typeface fontSorry, fontMsg;

    public DownloadAppHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download_app_history, container, false);

        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true))
            new DownloadAppHistoryOperation().execute();

        return view;
    }

    private void findViews(View rootView) {

        lvDownloadAppHistory = (ListView) rootView.findViewById(R.id.lvDownloadAppHistory);
        tvNodataFound = (TextView) rootView.findViewById(R.id.tvNodataFound);
        // The no-data panel is a separate view that holds txtSorry and txtMsg, so those two are
        // looked up inside it rather than in rootView.
        layoutNoData = rootView.findViewById(R.id.layoutNoData);
        txtSorry=(TextView) layoutNoData.findViewById(R.id.txtSorry);
        txtMsg=(TextView)layoutNoData.findViewById(R.id.txtMsg);
        // Paths are relative to the app's assets folder. Each typeface is loaded once per view
        // creation and applied to one text view of the no-data panel.
        fontSorry=Typeface.createFromAsset(getContext().getAssets(), "font/MYRIADHEBREW-BOLD.OTF");
        fontMsg=Typeface.createFromAsset(getContext().getAssets(),"font/MyriadPro-Cond.otf");
        txtSorry.setTypeface(fontSorry);
        txtMsg.setTypeface(fontMsg);
        txtMsg.setText("No History Found");

    }

    private class DownloadAppHistoryOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.AppDownloadListAndroid, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // Dismissed first, so the dialog opened in onPreExecute closes whatever the reply
                // holds.
                Utils.pdialog_dismiss();

                try {
                    JSONObject Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {
                        // The list is recreated on success before the array is read, so a missing
                        // data key still leaves a fresh empty list and the panel shows.
                        appHistoryList = new ArrayList<>();
                        JSONArray data = Response.getJSONArray(Constants.data);

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jObj = data.getJSONObject(i);
                            appHistoryList.add(jObj);
                        }

                        // A new adapter is set each time a successful reply arrives; rows follow
                        // the array's order.
                        adapter=new DownloadAppHistoryAdapter(getActivity(),appHistoryList);
                        lvDownloadAppHistory.setAdapter(adapter);

                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after success, a false flag or a parse error. For example, a success
                // reply with an empty data array gives size 0, which hides the list and shows the
                // panel.
                if (appHistoryList.size() == 0) {
                    lvDownloadAppHistory.setVisibility(View.GONE);
                    layoutNoData.setVisibility(View.VISIBLE);
                } else {
                    lvDownloadAppHistory.setVisibility(View.VISIBLE);
                    layoutNoData.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
