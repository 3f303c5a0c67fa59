package in.plt.gujapps.digital.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one entertainment item, passed as JSON in the "EntertainmentRowDetail" extra, and plays
 * its video in whatever app handles the video url.
 */
public class EntertainmentActivity extends AppCompatActivity implements View.OnClickListener {

    private JSONObject jRowData;
    private TextView tvTitle, tvDesc;
    private ImageView ivThumbnail;
    private Button btnPlayVideo;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViews();
        MarsApplication.getInstance().trackScreenView("Entertainment Detail");
        CustomeActionBarSet("Entertainment");
        EntertainmentDataDisplay();
    }

    private void findViews() {
        options = MarsApplication.getAdapterImageOptions(R.drawable.icon_nofound);
        imageLoader = ImageLoader.getInstance();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
        btnPlayVideo = (Button) findViewById(R.id.btnPlayVideo);
        ivThumbnail.setOnClickListener(this);
        btnPlayVideo.setOnClickListener(this);
    }

    private void CustomeActionBarSet(String Title) {
        // custom ActionBar view with title and wallet balance, as on the offer detail screen
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.custome_actionbar, null);
        ActionBar mActionBar = getSupportActionBar();

        mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView txtWallet = (TextView) mCustomView.findViewById(R.id.txtWallet);
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);

        txtTitle.setText(Title);
        txtWallet.setText(Preferences.getMainBalance());

        android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mCustomView.setLayoutParams(layout);
        mActionBar.setCustomView(mCustomView);
        setTitle(Title);
    }

    /**
     * Fills title, description and thumbnail. The thumbnail is loaded as EntertainmentAdapter
     * loads it in the list.
     */
    private void EntertainmentDataDisplay() {
        try {
            jRowData = new JSONObject(getIntent().getStringExtra("EntertainmentRowDetail"));
            tvTitle.setText(jRowData.getString(Constants.title));
            tvDesc.setText(jRowData.getString(Constants.description));
            String thumb = jRowData.getString(Constants.thumb_image_url);
            if (thumb.equals("null") || thumb.isEmpty()) {
                ivThumbnail.setImageResource(R.drawable.icon_nofound);
            } else if (jRowData.getString(Constants.youtube_status).equals("0")) {
                imageLoader.displayImage(Constants.MainUrl + thumb, ivThumbnail, options);
            } else {
                imageLoader.displayImage(thumb, ivThumbnail, options);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A youtube_status of "0" means the video path is relative to MainUrl; any other value uses
     * the url as given.
     */
    private void VideoPlay() {
        try {
            String videoUrl = jRowData.getString(Constants.video_url);
            if (jRowData.getString(Constants.youtube_status).equals("0")) {
                videoUrl = Constants.MainUrl + videoUrl;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnPlayVideo || v == ivThumbnail) {
            VideoPlay();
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
}
