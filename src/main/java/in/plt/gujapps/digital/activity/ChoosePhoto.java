/*
 * Lets the user pick one image from the device gallery and hands its file path back through the
 * static imagePath field. onCreate requests storage permissions and binds a grid adapter to the
 * static imagesPaths list, which starts empty. When the read permission is granted, the gallery
 * query fills that list and the adapter is told to refresh. Each grid cell loads its image from
 * the file path. Tapping a cell stores that path in imagePath and finishes, while Back sets
 * imagePath to "" instead.
 */
package in.plt.gujapps.digital.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.plt.gujapps.digital.R;

import java.util.ArrayList;

public class ChoosePhoto extends AppCompatActivity {

    /**
     * The result for whoever reads it after this screen closes: the tapped path on selection, or
     * "" after Back. Being static, it keeps its value between launches until one of those
     * overwrites it.
     */
    public static String imagePath;
    /**
     * Recreated in each onCreate. The adapter holds this same list object, so filling it and then
     * calling notifyDataSetChanged updates the grid.
     */
    public static ArrayList<String> imagesPaths;
    private Cursor cursor;
    private int columnIndex;
    private GridView sdcard;
    ImageAdapter imageAdapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);

        imagesPaths = new ArrayList<String>();
        // Only the request is sent here. The list is filled later in onRequestPermissionsResult,
        // so the grid stays empty until the read permission is granted.
        marshmallowPermission();
        sdcard = (GridView) findViewById(R.id.sdcard);

        imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        // Images are decoded as RGB_565 and cached in memory and on disc. iv_photo_back is shown
        // while an image loads and for an empty URI.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.iv_photo_back)
                .showImageForEmptyUri(R.drawable.iv_photo_back)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        imageAdapter = new ImageAdapter(ChoosePhoto.this, R.layout.imagerid, imagesPaths);
        sdcard.setAdapter(imageAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, so reading imagePath afterwards gives "" rather than a
        // path from an earlier pick.
        imagePath = "";
        finish();
    }

    public void getallGalleryimages() {
        try {
            // Sorted newest first by modification time. Paths are appended to imagesPaths, not
            // swapped in for what is already there.
            Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns.DATA,
                            MediaStore.Images.Media.DATE_MODIFIED}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String s = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    try {
                        imagesPaths.add(s);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception switches to the fallback query, including one thrown partway through
            // the loop. Paths already added are kept, and the fallback appends its own results
            // after them.
            getAllImages();
        }
    }

    // Fallback query used when the managed query fails
    public void getAllImages() {
        try {
            String[] columns = new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED};
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");

            // moveToFirst is false for an empty result, so nothing is added and the grid stays
            // empty. The cursor is still closed.
            if (cursor.moveToFirst()) {
                final int image_path_col = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {
                    imagesPaths.add(cursor.getString(image_path_col));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
    }


    public class ImageAdapter extends ArrayAdapter {
        SparseBooleanArray booleanArray;
        Context mContext;
        LayoutInflater mInflater;
        ArrayList mList;

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ImageAdapter(Context context, int resoureid, ArrayList<String> imageList) {
            super(context, resoureid, imageList);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.mList = imageList;
            booleanArray = new SparseBooleanArray();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.imagerid, null);
                holder = new ViewHolder();
                holder.folderpicture = (ImageView) convertView.findViewById(R.id.picture);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                imageLoader.displayImage("file://" + mList.get(position), holder.folderpicture, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new listener is set on every bind, so a recycled cell reports the position it
            // currently shows, not the one it was first created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagePath = mList.get(position).toString();
                    finish();
                }
            });
            return convertView;
        }
    }

    public class ViewHolder {
        ImageView folderpicture;
        ImageButton mCheckBox;
    }

    public void marshmallowPermission() {
        ActivityCompat.requestPermissions(ChoosePhoto.this, new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only the first result, for READ_EXTERNAL_STORAGE, is checked. The write
                // permission's outcome does not affect loading.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getallGalleryimages();
                    imageAdapter.notifyDataSetChanged();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(ChoosePhoto.this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    // A denial repeats the request with the same code, so this handler runs again
                    // with the new result. After "never ask again" it is not repeated.
                    ActivityCompat.requestPermissions(ChoosePhoto.this, new String[]{
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",}, 100);
                }
                break;

            default:
                break;
        }
    }
}
