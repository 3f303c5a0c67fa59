package in.plt.gujapps.digital.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.TouchImageView;

/**
 * Full-screen zoomable view of the image whose address is passed in the "image" extra.
 */
public class FullViewIMage extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded as UploadedFullScreenActivity loads its image; a failed load shows niimagefound.
        // Zoom is capped at 4x.
        try {
            String url = getIntent().getStringExtra("image");
            TouchImageView img = new TouchImageView(this);
            Picasso.with(this).load(url).error(R.drawable.niimagefound).into(img);
            img.setMaxZoom(4f);
            setContentView(img);
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
