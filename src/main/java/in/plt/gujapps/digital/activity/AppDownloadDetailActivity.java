/*
 * Shows the details of one downloadable app offer and sends the user to its link. The offer
 * arrives as a JSON string in the "AppRowDetail" extra. AppDetailData parses it once into
 * jRowData, fills the icon, name, amount and descriptions, and builds one row per instruction
 * entry. The Download button reads jRowData again for the package name and link, stores them in
 * static fields of Utils, opens the link with an ACTION_VIEW intent and closes this screen.
 */
package in.plt.gujapps.digital.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownloadDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvRs, tvAppName, tvDescription, tvDetailedInstruction;
    private LinearLayout llytInstruction;
    private ImageView ivIcon;
    /**
     * The parsed offer, shared by AppDetailData and onClick. It stays null if the extra could not
     * be parsed.
     */
    private JSONObject jRowData;
    private MarsApplication application;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Button btnDownloadNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_detail);

        setTitle(getString(R.string.ApplicationInstruction));
        MarsApplication.getInstance().trackScreenView("Application Download Detail");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViews();
        // Must follow findViews, since it writes into the views and uses the imageLoader and
        // options set there.
        AppDetailData();
    }

    private void findViews() {
        application = (MarsApplication) getApplicationContext();
        options = MarsApplication.getAdapterImageOptions(R.drawable.icon_nofound);
        imageLoader = ImageLoader.getInstance();
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvRs = (TextView) findViewById(R.id.tvRs);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvDetailedInstruction = (TextView) findViewById(R.id.tvDetailedInstruction);
        llytInstruction = (LinearLayout) findViewById(R.id.llytInstruction);
        btnDownloadNow = (Button) findViewById(R.id.btnDownloadNow);
        btnDownloadNow.setOnClickListener(this);
    }

    private void AppDetailData() {
        try {
            jRowData = new JSONObject(getIntent().getStringExtra("AppRowDetail"));
            // The logo field is appended to Constants.MainUrl to form the full image address.
            imageLoader.displayImage(Constants.MainUrl + jRowData.getString(Constants.logo_url), ivIcon, options);
            tvAppName.setText(jRowData.getString(Constants.app_name));
            tvRs.setText(getString(R.string.rs) + jRowData.getString(Constants.amount));
            tvDescription.setText(jRowData.getString(Constants.description));
            tvDetailedInstruction.setText(jRowData.getString(Constants.detailed_description));
            // Each instruction object needs text and amount keys. A missing key throws
            // JSONException, which ends the loop: rows already added stay, and later ones are not
            // built.
            JSONArray instArray = jRowData.getJSONArray(Constants.instruction);
            for (int i = 0; i < instArray.length(); i++) {
                JSONObject jInstruction = instArray.getJSONObject(i);
                TextView tvInstruction = new TextView(this);
                TextView tvAmount = new TextView(this);
                ImageView ivImage = new ImageView(this);

                // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the horizontal
                // row it goes into honours the 1.0 weight on the instruction text, which sits
                // between the icon and the amount.
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                tvInstruction.setLayoutParams(layoutParams);
                tvInstruction.setPadding(18, 0, 18, 0);

                tvInstruction.setTextColor(getResources().getColor(R.color.textColor));
                tvAmount.setTextColor(getResources().getColor(R.color.textColor));


                tvInstruction.setText(jInstruction.getString(Constants.text));
                tvAmount.setText(getString(R.string.rs) + jInstruction.getString(Constants.amount));
                ivImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up));
                LinearLayout llytLayout = new LinearLayout(this);
                LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only rows after the first get an 8-pixel top gap. With three instructions, rows
                // 2 and 3 are spaced and row 1 sits flush.
                if (i != 0)
                    linearparams.setMargins(0, 8, 0, 0);
                llytLayout.setLayoutParams(linearparams);
                llytLayout.setOrientation(LinearLayout.HORIZONTAL);
                llytLayout.addView(ivImage);
                llytLayout.addView(tvInstruction);
                llytLayout.addView(tvAmount);
                llytInstruction.addView(llytLayout);
            }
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

    @Override
    public void onClick(View v) {
        if (v == btnDownloadNow) {
            if (Utils.isNetworkAvailable(this, true)) {
                // This is set before the JSON reads, so it is already true even if reading the
                // package name then fails and no link opens.
                Utils.isOfferwall = true;
                try {
                    // Stored in a static field of Utils, so the value outlives this activity,
                    // which finishes right after the link is opened.
                    Utils.offerwallPackageName = jRowData.getString(Constants.package_name);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(jRowData.getString(Constants.url)));
                    startActivity(i);
                    // finish runs only when both fields were read and the intent was started. A
                    // JSONException keeps the screen open.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
