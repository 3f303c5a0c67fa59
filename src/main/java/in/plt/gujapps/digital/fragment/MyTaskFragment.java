/*
 * Loads the signed-in user's task applications from the server into a list, showing a no-data
 * layout when there are none. onCreateView sets up the views and, when the network is available,
 * starts MyTaskOperation, which posts the user id, fills myTaskList and binds a MyTaskAdapter.
 * MySubTaskOperation posts the user id with the static packagename and opens MyTaskReportActivity
 * with the first returned entry. Both tasks show a progress dialog before the request and dismiss
 * it when the result arrives.
 */
package in.plt.gujapps.digital.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.MyTaskReportActivity;
import in.plt.gujapps.digital.adapter.MyTaskAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskFragment extends Fragment {
    private ListView lvMyTask;
    private TextView tvNodataFound, txtSorry, txtMsg;

    int pos;
    private View layoutNoData;
    private ArrayList<JSONObject> myTaskList = new ArrayList<>();
    private ArrayList<JSONObject> mySubTaskList = new ArrayList<>();
    private MyTaskAdapter adapter;
    private Typeface fontSorry,fontMsg;
    /**
     * Public static package name that MySubTaskOperation sends; it has to be set before that task
     * runs.
     */
    public static String packagename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_task, container, false);
        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new MyTaskOperation().execute();
        }
        return view;
    }

    private void findViews(View rootView) {
        lvMyTask = (ListView) rootView.findViewById(R.id.lvMyTask);
        tvNodataFound = (TextView) rootView.findViewById(R.id.tvNodataFound);
        layoutNoData = rootView.findViewById(R.id.layoutNoData);
        txtSorry= (TextView) layoutNoData.findViewById(R.id.txtSorry);
        txtMsg= (TextView) layoutNoData.findViewById(R.id.txtMsg);
        fontSorry = Typeface.createFromAsset(getContext().getAssets(), "font/MYRIADHEBREW-BOLD.OTF");
        fontMsg = Typeface.createFromAsset(getContext().getAssets(), "font/MyriadPro-Cond.otf");

        txtSorry.setTypeface(fontSorry);
        txtMsg.setTypeface(fontMsg);
        // Fixed message for the shared no-data layout; the task list result alone decides whether
        // it is shown.
        txtMsg.setText("No Task Found");

        lvMyTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
            }
        });
    }

    /**
     * Fetches further data for one app, identified by package name, and opens the report screen
     * with it.
     */
    private class MySubTaskOperation extends AsyncTask<Void, Void, String> {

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
            KeyParams.put(Constants.package_name, packagename);

            result = Utils.ResponsePostMethod(Constants.GetTaskAppOtherData, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    final JSONObject Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {
                        // Replaced only on success, so a "false" flag leaves the previous sub-task
                        // list in place.
                        mySubTaskList = new ArrayList<JSONObject>();

                        JSONArray data = Response.getJSONArray(Constants.data);
                        JSONObject jObj;
                        for (int i = 0; i < data.length(); i++) {
                            jObj = data.getJSONObject(i);
                            mySubTaskList.add(jObj);
                        }

                        Intent intent = new Intent(getActivity(), MyTaskReportActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Only the first entry is passed on, as a JSON string extra; an empty data
                        // array makes get(0) throw IndexOutOfBoundsException, which the outer
                        // catch logs without opening the screen.
                        intent.putExtra("MyTaskDetail", mySubTaskList.get(0).toString());
                        startActivity(intent);
                    } else {
                        // Any flag other than "true" shows the server's message as a long toast.
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Visibility here depends on the main task list, not on the sub-task result, so
                // opening a report does not change what the list shows.
                if (myTaskList.size() == 0) {
                    lvMyTask.setVisibility(View.GONE);
                } else {
                    lvMyTask.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the task application list for the user id saved in Preferences.
     */
    private class MyTaskOperation extends AsyncTask<Void, Void, String> {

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

            result = Utils.ResponsePostMethod(Constants.TaskApplicationList, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // The outer catch logs any exception other than JSONException thrown while dismissing
            // the dialog or updating the views.
            try {
                Utils.pdialog_dismiss();
                try {
                    final JSONObject Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {
                        // The list is rebuilt only on success; on a false flag or a parse failure
                        // it keeps what it held, which is empty on the first load, so the no-data
                        // layout shows.
                        myTaskList = new ArrayList<JSONObject>();

                        JSONArray data = Response.getJSONArray(Constants.data);
                        JSONObject jObj;
                        for (int i = 0; i < data.length(); i++) {
                            jObj = data.getJSONObject(i);
                            myTaskList.add(jObj);
                        }

                        adapter = new MyTaskAdapter(getActivity(), myTaskList);
                        lvMyTask.setAdapter(adapter);
                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Example: a successful response with an empty data array leaves myTaskList at
                // size 0, so the list is hidden and the no-data layout with "No Task Found" is
                // shown.
                if (myTaskList.size() == 0) {
                    lvMyTask.setVisibility(View.GONE);
                    layoutNoData.setVisibility(View.VISIBLE);
                } else {
                    lvMyTask.setVisibility(View.VISIBLE);
                    layoutNoData.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
