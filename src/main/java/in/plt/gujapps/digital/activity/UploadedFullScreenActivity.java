package in.plt.gujapps.digital.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.TouchImageView;

/**
 * Full-screen zoomable view of an uploaded photo whose complete url comes in the "image_url"
 * extra.
 */
public class UploadedFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploaded_full_screen);
        // Loaded as ImagesAdapter loads the grid cell: only spaces are encoded. A missing extra is
        // swallowed and leaves the view empty. Zoom is capped at 4x.
        try {
            TouchImageView ivMain = (TouchImageView) findViewById(R.id.ivMain);
            ivMain.setMaxZoom(4f);
            String url = getIntent().getStringExtra("image_url").replace(" ", "%20");
            Picasso.with(this).load(url).error(R.drawable.niimagefound).into(ivMain);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
