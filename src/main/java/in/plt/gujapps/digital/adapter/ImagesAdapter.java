/*
 * Binds a list of image records, each a JSONObject, to rows that each show one photo loaded by
 * Picasso, with a progress bar hidden once the load ends either way. Rows are reused through a
 * holder kept in the view tag, and each bind starts a new load into the reused ImageView.
 */
package in.plt.gujapps.digital.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private MarsApplication application;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Takes an Activity but keeps it as a plain Context, which is all the inflater and Picasso
     * calls use.
     */
    public ImagesAdapter(Activity context, ArrayList<JSONObject> myList) {
        JsonObjList = myList;
        this.context = context;
        application = (MarsApplication) this.context.getApplicationContext();
        options = application.getAdapterImageOptions(R.drawable.icon_nofound);
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        return JsonObjList.size();
    }

    @Override
    public Object getItem(int position) {
        return JsonObjList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_images, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        final JSONObject jRowData = JsonObjList.get(position);
        try {

            // Center-crop fills the view and trims the overflow of photos whose aspect ratio
            // differs from the view's.
            holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Unlike the other adapters, image_url is used as a complete URL with no MainUrl
            // prefix; only spaces are encoded, so "a b.jpg" becomes "a%20b.jpg".
            String url = jRowData.getString(Constants.image_url);
            url = url.replace(" ", "%20");

            // The callback captures this row's holder; Picasso cancels an earlier request into the
            // same ImageView, so a reused row keeps only its newest load.
            Picasso.with(context).load(url).error(R.drawable.niimagefound).into(holder.ivPhoto, new Callback() {
                @Override
                public void onSuccess() {

                    try {
                        holder.prg.setVisibility(View.GONE);
                        holder.ivPhoto.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    // On failure the spinner is hidden and the photo view shows the app logo
                    // drawable.
                    holder.prg.setVisibility(View.GONE);
                    holder.ivPhoto.setVisibility(View.VISIBLE);
                    holder.ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.app_logo));
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Holds the photo view and its progress bar, found once per inflated row.
     */
    private class MyViewHolder {

        ImageView ivPhoto;
        ProgressBar prg;

        public MyViewHolder(View item) {
            ivPhoto = (ImageView) item.findViewById(R.id.ivPhoto);
            prg = (ProgressBar) item.findViewById(R.id.prg);
        }
    }

}
