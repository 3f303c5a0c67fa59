/*
 * Loads a list of notifications from the server and shows them in a ListView through
 * QueryHistoryAdapter, with a no-data text when the list is empty. onCreateView clears Utils.query
 * and binds the views. If the network check passes, it then starts NotificationHistoryOperation on
 * AsyncTask's default serial executor. The task shows a progress dialog, posts a request to
 * Constants.select and rebuilds NotificationJObjList from the reply on the UI thread.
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
import in.plt.gujapps.digital.adapter.QueryHistoryAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    private TextView tvNodataFound;
    private ListView lvNotification;
    private ArrayList<JSONObject> NotificationJObjList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        Utils.query = false;
        findViews(view);
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new NotificationHistoryOperation().execute();
        }
        return view;
    }

    private void findViews(View rootView) {
        // The list is created before the task starts, so onPreExecute and onPostExecute never see
        // it null.
        NotificationJObjList = new ArrayList<JSONObject>();
        lvNotification = (ListView) rootView.findViewById(R.id.lvNotification);
        tvNodataFound = (TextView) rootView.findViewById(R.id.tvNodataFound);
    }

    private class NotificationHistoryOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
            // The old list is cleared before the request goes out; an empty list is left as it is.
            if (NotificationJObjList != null && NotificationJObjList.size() != 0) {
                NotificationJObjList.clear();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put("", "");
            String result = Utils.ResponsePostMethod(Constants.select, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String rResponse) {
            super.onPostExecute(rResponse);
            try {
                Utils.pdialog_dismiss();
                try {
                    // The list is replaced before parsing, so a false flag or a JSONException
                    // leaves it empty and the no-data text appears.
                    NotificationJObjList = new ArrayList<JSONObject>();
                    JSONObject Response = new JSONObject(rResponse);
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jNotiArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jNotiArr.length(); i++) {
                            // Entries are kept as JSONObject instances, unlike text strings, and
                            // go to the adapter in server order.
                            NotificationJObjList.add(jNotiArr.getJSONObject(i));
                        }
                        // The same Constants.select value that named the request is also passed to
                        // the adapter.
                        QueryHistoryAdapter adapter = new QueryHistoryAdapter(getActivity(), Constants.select, NotificationJObjList);
                        lvNotification.setAdapter(adapter);
                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For example, a failed request with a toast gives size 0 and makes tvNodataFound
                // visible; any rows still shown come from an adapter set by an earlier run.
                if (NotificationJObjList.size() == 0) {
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
