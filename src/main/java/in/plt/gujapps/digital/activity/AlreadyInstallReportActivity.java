/*
 * Shows the install history of one app for the logged-in user. onCreate finds the views and reads
 * the app id from the "id" extra. When the network check passes, it starts a background POST that
 * sends the stored user id and that app id to the open-application report endpoint. Back on the
 * main thread, a reply with a "true" flag turns its data array into the list behind the list view,
 * and any other flag shows the server's message. In every case the list or the no-data text is
 * then shown, depending on whether the list ended up empty.
 */
package in.plt.gujapps.digital.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.adapter.AlreadyAppHistoryAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyInstallReportActivity extends AppCompatActivity {
    /**
     * Holds the "id" intent extra. It is "" only until findViews runs; after that it is null if
     * the extra was absent, and that value is sent as the app id.
     */
    private String id = "";
    private LinearLayout llytBottomAdView;
    /**
     * Rows for the adapter. findViews creates it empty, so after a failed or false reply the size
     * check in onPostExecute finds zero rather than a null list.
     */
    private ArrayList<JSONObject> AlreadyAppJObjList;
    private ListView lvAlreadyAppHistory;
    private TextView tvNodataFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_install_history);

        MarsApplication.getInstance().trackScreenView(getString(R.string.AlreadyInstallReport));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.AlreadyInstallReport));
        findViews();
        // Without a network nothing is fetched, so onPostExecute never runs and neither the list
        // nor the no-data text is switched.
        if (Utils.isNetworkAvailable(AlreadyInstallReportActivity.this, true)) {
            new AlreadyAppReportOperation().execute();
        }
    }

    private void findViews() {
        id = getIntent().getStringExtra("id");
        AlreadyAppJObjList = new ArrayList<JSONObject>();
        lvAlreadyAppHistory = (ListView) findViewById(R.id.lvAlreadyAppHistory);
        tvNodataFound = (TextView) findViewById(R.id.tvNodataFound);
        llytBottomAdView = (LinearLayout) findViewById(R.id.llytAddView);
        llytBottomAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




    private class AlreadyAppReportOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is closed first thing in onPostExecute, before the
            // reply is parsed.
            Utils.pdialog(AlreadyInstallReportActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.app_id, id);
            String result = Utils.ResponsePostMethod(Constants.OpenApplicationReport, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);
                    String flag = Response.getString(Constants.flag);
                    if (flag.equals("true")) {

                        // A fresh list on each success, so a reply's rows replace earlier ones
                        // instead of being appended to them.
                        AlreadyAppJObjList = new ArrayList<JSONObject>();

                        JSONArray data = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jObj = data.getJSONObject(i);
                            AlreadyAppJObjList.add(jObj);
                        }

                        AlreadyAppHistoryAdapter adapter = new AlreadyAppHistoryAdapter(AlreadyInstallReportActivity.this, AlreadyAppJObjList);
                        lvAlreadyAppHistory.setAdapter(adapter);

                    } else {
                        Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both branches. A reply with three data objects leaves size 3 and
                // shows the list. A false flag or an empty data array leaves size 0 and shows
                // tvNodataFound instead.
                if (AlreadyAppJObjList.size() == 0) {
                    lvAlreadyAppHistory.setVisibility(View.GONE);
                    tvNodataFound.setVisibility(View.VISIBLE);
                } else {
                    lvAlreadyAppHistory.setVisibility(View.VISIBLE);
                    tvNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
