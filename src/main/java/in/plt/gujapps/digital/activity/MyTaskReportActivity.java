/*
 * Shows one task's click, impression and download targets with their remaining counts, plus the
 * app's logo and name. The figures start from the JSON string in the "MyTaskDetail" extra, which
 * is kept in jsonIntent and rendered by taskDataShow. The refresh icon posts the user id and
 * MyTaskFragment.packagename to the task-data endpoint. On success the first data object replaces
 * jsonIntent and taskDataShow runs again. The logo address, app name and header colour come from
 * static fields of MyTaskAdapter rather than from the extra.
 */
package in.plt.gujapps.digital.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.adapter.MyTaskAdapter;
import in.plt.gujapps.digital.fragment.MyTaskFragment;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskReportActivity extends AppCompatActivity {

    private TextView tvClickTask, tvClickRemaining, tvImpressionTask, tvImpressionRemaining, tvDownloadTask, tvDownloadRemaining, tvAppName;
    private LinearLayout llAppDetail;
    private ArrayList<JSONObject> mySubTaskList = new ArrayList<JSONObject>();
    private ImageView ibtnRefresh;
    /**
     * The current task JSON as a string. taskDataShow re-parses it on every call, so a refresh
     * only needs to replace this value.
     */
    String jsonIntent;
    CircularImageView ivIcon;
    ProgressBar prg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task_show);

        MarsApplication.getInstance().trackScreenView(getString(R.string.MyTaskDetail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.MyTaskDetail));
        findViews();
        jsonIntent = getIntent().getStringExtra("MyTaskDetail");
        taskDataShow();

        ibtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(MyTaskReportActivity.this, true)) {
                    new MySubTaskOperation().execute();
                }
            }
        });
        // Spaces are escaped for the request, e.g. "icons/My App.png" becomes
        // "icons/My%20App.png". Other characters are passed through unchanged.
        String url = MyTaskAdapter.AppLogourl.replace(" ", "%20");
        Picasso.with(this)
                .load(url)
                .error(R.drawable.niimagefound)
                .into(ivIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        try {
                            prg.setVisibility(View.GONE);
                            ivIcon.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // Replaces the niimagefound error image with the app's own logo.
                        ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_logo));
                        prg.setVisibility(View.GONE);
                        ivIcon.setVisibility(View.VISIBLE);
                    }
                });
        tvAppName.setText(MyTaskAdapter.AppName);
    }

    private void findViews() {
        ibtnRefresh = (ImageView) findViewById(R.id.ibtnRefresh);
        tvClickTask = (TextView) findViewById(R.id.tvClickTask);
        tvClickRemaining = (TextView) findViewById(R.id.tvClickRemaining);
        tvImpressionTask = (TextView) findViewById(R.id.tvImpressionTask);
        tvImpressionRemaining = (TextView) findViewById(R.id.tvImpressionRemaining);
        tvDownloadTask = (TextView) findViewById(R.id.tvDownloadTask);
        tvDownloadRemaining = (TextView) findViewById(R.id.tvDownloadRemaining);
        llAppDetail = (LinearLayout) findViewById(R.id.llAppDetail);
        // The header colour comes from MyTaskAdapter.color1, not from the task JSON.
        llAppDetail.setBackgroundColor(MyTaskAdapter.color1);

        ivIcon = (CircularImageView) findViewById(R.id.ivIcon);
        prg = (ProgressBar) findViewById(R.id.prg);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
    }

    private void taskDataShow() {
        try {
            JSONObject jRowData = new JSONObject(jsonIntent);
            // remaining is read by position: index 0 for clicks, 1 for impressions and 2 for
            // downloads.
            JSONArray taskArray = jRowData.getJSONArray(Constants.remaining);
            tvClickTask.setText(jRowData.getString(Constants.click));
            tvClickRemaining.setText(taskArray.getString(0));

            tvImpressionTask.setText(jRowData.getString(Constants.impression));
            tvImpressionRemaining.setText(taskArray.getString(1));

            tvDownloadTask.setText(jRowData.getString(Constants.download));
            // Fields are set in order, so a short array stops partway. With remaining [5, 2],
            // clicks and impressions show both values and the download target is set, but
            // getString(2) throws before the download remaining count changes.
            tvDownloadRemaining.setText(taskArray.getString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    private class MySubTaskOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(MyTaskReportActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            // The package name comes from a static field in MyTaskFragment, not from this screen's
            // extra.
            KeyParams.put(Constants.package_name, MyTaskFragment.packagename);
            String result = Utils.ResponsePostMethod(Constants.GetTaskAppOtherData, KeyParams);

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
                        mySubTaskList = new ArrayList<JSONObject>();

                        JSONArray data = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jObj = data.getJSONObject(i);
                            mySubTaskList.add(jObj);
                        }
                        // Only the first object is shown, and further entries in data are
                        // collected but not displayed. An empty array makes get(0) throw, which
                        // the outer catch handles, so the old figures remain on screen.
                        jsonIntent = mySubTaskList.get(0).toString();
                        taskDataShow();
                    } else {
                        Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON parse failure, such as a reply that is not JSON, shows the
                    // not-connected message rather than the server's own.
                    Toast.makeText(getApplicationContext(), getString(R.string.intertnet_not_connected), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
