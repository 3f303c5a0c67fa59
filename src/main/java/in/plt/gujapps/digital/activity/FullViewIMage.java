package in.plt.gujapps.digital.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.plt.gujapps.digital.utils.TouchImageView;

/**
 * Full-screen zoomable view of a bitmap passed as bytes in the "image" extra.
 */
public class FullViewIMage extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra or a failed decode is swallowed, and no content view is set. Zoom is
        // capped at 4x.
        try {
            byte[] byteArray = getIntent().getByteArrayExtra("image");
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            TouchImageView img = new TouchImageView(this);
            img.setImageBitmap(bmp);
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
