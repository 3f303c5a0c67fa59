/*
 * Loads the current user's application list from the server and shows it in a ListView, or shows a
 * no-data message instead. onCreateView inflates the layout, binds the two views and starts
 * YourAppOperation only if Utils.isNetworkAvailable passes. That task shows a progress dialog and
 * posts the stored user id to the ApplicationList path off the main thread. Back on the main
 * thread it parses the JSON reply, fills yourAppList and sets a YourAppAdapter over it. The list
 * field is shared by the fragment and the task, and its size decides which of the two views is
 * visible.
 */
package in.plt.gujapps.digital.fragment;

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
import in.plt.gujapps.digital.adapter.YourAppAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourAppFragment extends Fragment {

    private ListView lvYourApp;
    private TextView tvNodataFound;
    /**
     * Starts empty so that, on the first load, the size check after parsing sees zero and shows
     * the no-data text when the reply cannot be parsed or its flag is not true.
     */
    private ArrayList<JSONObject> yourAppList = new ArrayList<JSONObject>();
    private YourAppAdapter adapter;

    public YourAppFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_your_app, container, false);

        findViews(view);

        // Without a network no request is sent, and both views keep their layout defaults.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new YourAppOperation().execute();
        }

        return view;
    }

    private void findViews(View v) {

        lvYourApp = (ListView) v.findViewById(R.id.lvYourApp);
        tvNodataFound = (TextView) v.findViewById(R.id.tvNodataFound);
    }

    private class YourAppOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... arg0) {

            HashMap<String, String> KeyParams = new HashMap<String, String>();

            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.ApplicationList, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before parsing, so the dialog closes even when the reply is bad.
                Utils.pdialog_dismiss();
                JSONObject Response = null;
                try {
                    Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {

                        // A fresh list is built for each reply, so a data array of 3 objects gives
                        // a list of 3 entries in array order.
                        yourAppList = new ArrayList<JSONObject>();
                        JSONArray data = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jObj = data.getJSONObject(i);
                            yourAppList.add(jObj);
                        }

                        adapter = new YourAppAdapter(getActivity(), yourAppList);
                        lvYourApp.setAdapter(adapter);

                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after either branch and after a JSONException. An empty list, from a false
                // flag, a parse failure or an empty data array, hides the ListView and shows
                // tvNodataFound.
                if (yourAppList.size() == 0) {
                    lvYourApp.setVisibility(View.GONE);
                    tvNodataFound.setVisibility(View.VISIBLE);
                } else {
                    lvYourApp.setVisibility(View.VISIBLE);
                    tvNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any other exception ends here and skips the visibility toggle.
                e.printStackTrace();
            }
        }
    }
}
