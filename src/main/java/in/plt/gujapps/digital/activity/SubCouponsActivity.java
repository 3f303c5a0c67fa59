/*
 * Fetches the sub-coupons under the coupon whose id arrives in the launching intent, shows them in
 * a grid, and opens a tapped coupon's link in WebviewActivity. onCreate reads the intent extras
 * through findViews and starts SubCouponsListOperation only when Utils reports a network. That
 * task posts the id to the sub-coupon list endpoint off the main thread. Back on the main thread
 * it parses the reply into CoupansJObjList, which the grid adapter and the click listener both
 * read by position.
 */
package in.plt.gujapps.digital.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.adapter.CouponsAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCouponsActivity extends AppCompatActivity{
    private GridView gvSubCoupons;
    private ArrayList<JSONObject> CoupansJObjList;
    private TextView tvNodataFound;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_coupons);
        MarsApplication.getInstance().trackScreenView(getString(R.string.SubCoupons));
        // findViews has to run before the task starts, because doInBackground reads id and
        // onPostExecute writes to the grid and to the no-data label.
        findViews();
        setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With no network no task runs, so the grid gets no adapter and stays empty.
        if (Utils.isNetworkAvailable(this, true)) {
            new SubCouponsListOperation().execute();
        }
    }

    private void findViews() {
        CoupansJObjList = new ArrayList<>();
        // Sent as the coupon id parameter of the request; getStringExtra gives null here if the
        // caller passed no "id" extra.
        id = getIntent().getStringExtra("id");
        gvSubCoupons = (GridView) findViewById(R.id.gvCoupans);
        tvNodataFound = (TextView) findViewById(R.id.tvNodataFound);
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

    private class SubCouponsListOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(SubCouponsActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.coupan_id, id);
            result = Utils.ResponsePostMethod(Constants.SubCoupan_List, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog from onPreExecute is dismissed before parsing, so it closes even
            // when parsing fails.
            Utils.pdialog_dismiss();
            try {
                try {
                    // Replacing the list before parsing means a false flag leaves it empty, and
                    // the size check below then shows the no-data label next to the server's
                    // toast.
                    CoupansJObjList = new ArrayList<>();
                    JSONObject Response = new JSONObject(result);
                    // The flag is compared as the text "true", so any other value takes the
                    // message branch.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jRCouponsArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jRCouponsArr.length(); i++) {
                            CoupansJObjList.add(jRCouponsArr.getJSONObject(i));
                        }
                        CouponsAdapter adapter = new CouponsAdapter(getApplicationContext(), CoupansJObjList);
                        gvSubCoupons.setAdapter(adapter);
                        gvSubCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    Intent i = new Intent(getApplicationContext(), WebviewActivity.class);
                                    // If a WebviewActivity is already in the task, the activities
                                    // above it are cleared rather than stacking another copy on
                                    // top.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // The position indexes CoupansJObjList, the same list the
                                    // adapter was built from; the "name" and "url" extras are what
                                    // WebviewActivity reads for its title and page.
                                    i.putExtra("name", CoupansJObjList.get(position).getString(Constants.name));
                                    i.putExtra("url", CoupansJObjList.get(position).getString(Constants.url));
                                    startActivity(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                    // This check sits inside the inner try, so a JSONException during parsing
                    // skips it and leaves the label's visibility as it was.
                    if (CoupansJObjList.size() == 0) {
                        tvNodataFound.setVisibility(View.VISIBLE);
                    } else {
                        tvNodataFound.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
