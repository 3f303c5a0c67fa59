/*
 * Binds a history of downloaded apps, each a JSONObject, to rows with name, date, price and logo,
 * plus a status label that opens a report screen for that app. getView reuses rows through a
 * holder in the view tag and fills the text fields. It converts the server date to "dd MMM yyyy"
 * text and starts a Picasso logo load whose callback hides the progress bar. The field reads share
 * one outer try, so the first missing key stops the rest of that row's binding.
 */
package in.plt.gujapps.digital.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.AlreadyInstallReportActivity;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppHistoryAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private MarsApplication application;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public DownloadAppHistoryAdapter(Activity context, ArrayList<JSONObject> myList) {
        JsonObjList = myList;
        this.context = context;
        application = (MarsApplication) this.context.getApplicationContext();
        // The options are built with icon_splash here, where the other adapters pass icon_nofound.
        options = application.getAdapterImageOptions(R.drawable.icon_splash);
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
            convertView = inflater.inflate(R.layout.row_download_app, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        JSONObject jRowData = JsonObjList.get(position);
        try {
            // getString throws here before the status listener is attached, so a row without an
            // app name gets no new listener from this call.
            holder.tvName.setText(jRowData.getString(Constants.app_name));
            holder.tvStatusDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, AlreadyInstallReportActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing
                    // AlreadyInstallReportActivity in the task are closed instead of stacking over
                    // it.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    try {
                        // The id is read at click time from the list's current item at this
                        // position; if the key is missing the intent still starts, only without an
                        // "id" extra.
                        i.putExtra("id", JsonObjList.get(position).getString(Constants.app_id));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(i);

                }
            });

            // The date arrives as "/Date(millis)/"; strip the wrapper to get the milliseconds
            holder.tvDate.setText(Utils.getMilliSecondsToDate(jRowData.getString(Constants.date).replace("/Date(", "").replace(")/", ""), "dd MMM yyyy"));

            holder.tvRs.setText(context.getString(R.string.rs) + jRowData.getString(Constants.amount));
            try {
                // The inner try keeps a failure in the logo load away from the outer handler. The
                // URL is MainUrl plus the relative path, with spaces turned into %20.
                String url = Constants.MainUrl + jRowData.getString(Constants.logo_url);
                url = url.replace(" ", "%20");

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
                        // On failure the spinner is hidden and the icon is made visible showing
                        // the app logo drawable.
                        holder.prg.setVisibility(View.GONE);
                        holder.ivIcon.setVisibility(View.VISIBLE);
                        holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_logo));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches the row's text fields, icon and spinner, found once per inflated row.
     */
    private class MyViewHolder {

        TextView tvName, tvStatusDownload, tvRs, tvDate;
        CircularImageView ivIcon;
        ProgressBar prg;

        public MyViewHolder(View item) {
            tvName = (TextView) item.findViewById(R.id.tvName);
            tvStatusDownload = (TextView) item.findViewById(R.id.tvStatusDownload);
            ivIcon = (CircularImageView) item.findViewById(R.id.ivIcon);
            tvRs = (TextView) item.findViewById(R.id.tvRs);
            tvDate = (TextView) item.findViewById(R.id.tvDate);
            prg = (ProgressBar) item.findViewById(R.id.prg);
        }
    }

}
