/*
 * Binds a list of app records, each a JSONObject, to rows showing name, price and logo, with a
 * download button that opens a detail screen. getView inflates or reuses a row, copies the row's
 * JSON fields into the holder's views, and starts an asynchronous Picasso load whose callback
 * hides the progress bar. It then attaches the click handler. The adapter reads the caller's list
 * directly, so a position means whatever that list holds when each call runs.
 */
package in.plt.gujapps.digital.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.AppDownloadDetailActivity;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced in the constructor by the caller's own list, not a copy.
     */
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private MarsApplication application;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public ApplicationAdapter(Activity context, ArrayList<JSONObject> myList) {
        JsonObjList = myList;
        this.context = context;
        // The cast needs the app's Application class to be MarsApplication; any other class throws
        // ClassCastException here.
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
        final MyViewHolder holder;

        // A null convertView means no row is free for reuse, so one is inflated and its child
        // views are found once; a reused row brings its holder back through the tag set here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_application, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        final JSONObject jRowData = JsonObjList.get(position);
        try {

            // getString throws JSONException on a missing key, which skips the price and logo
            // steps for this row; the button listener below is outside the try and is still set.
            holder.tvName.setText(jRowData.getString(Constants.app_name));
            holder.tvRs.setText(context.getString(R.string.rs) + jRowData.getString(Constants.amount));
            // Logo paths are relative to MainUrl, and only spaces are encoded, so "logos/my
            // app.png" becomes "logos/my%20app.png" while other characters pass through unchanged.
            String url = Constants.MainUrl + jRowData.getString(Constants.logo_url);
            url = url.replace(" ", "%20");

            // The callback captures this row's holder; Picasso cancels an earlier request into the
            // same ImageView, so a recycled row is not filled by the previous row's load.
            Picasso.with(context).load(url).error(R.drawable.niimagefound).into(holder.ivIcon, new Callback() {
                @Override
                public void onSuccess() {

                    try {
                        holder.prg.setVisibility(View.GONE);
                        holder.ivIcon.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    // On failure the spinner is hidden and the app logo drawable is shown in the
                    // icon.
                    holder.prg.setVisibility(View.GONE);
                    holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_logo));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The detail screen opens only when Utils.isNetworkAvailable returns true. The
                    // item is read again at click time and sent as its JSON text under
                    // "AppRowDetail".
                    if (Utils.isNetworkAvailable(context, true)) {
                        Intent i = new Intent(context, AppDownloadDetailActivity.class);
                        i.putExtra("AppRowDetail", JsonObjList.get(position).toString());
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }


    /**
     * Caches a row's child views so reuse skips findViewById; the font is applied once per
     * inflated row, not on every bind.
     */
    private class MyViewHolder {

        TextView tvName, tvRs;
        Button btnDownload;
        CircularImageView ivIcon;
        LinearLayout llytApplication;
        private final ProgressBar prg;


        public MyViewHolder(View item) {
            llytApplication = (LinearLayout) item.findViewById(R.id.llytApplication);
            tvName = (TextView) item.findViewById(R.id.tvName);
            tvRs = (TextView) item.findViewById(R.id.tvRs);
            btnDownload = (Button) item.findViewById(R.id.btnDownload);
            Utils.setLayoutFontName(llytApplication, Utils.Lato_Regular);
            ivIcon = (CircularImageView) item.findViewById(R.id.ivIcon);
            prg = (ProgressBar) item.findViewById(R.id.prg);

        }
    }

}
