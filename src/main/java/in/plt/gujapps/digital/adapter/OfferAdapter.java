/*
 * Shows one row per offer entry, with a title, a description and a remote logo. getView reuses the
 * MyViewHolder stored on a recycled row and loads the logo with Picasso, hiding the progress bar
 * once the load finishes either way.
 */
package in.plt.gujapps.digital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private MarsApplication application;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public OfferAdapter(Context context, ArrayList<JSONObject> myList) {
        this.JsonObjList = myList;
        this.context = context;
        this.application = (MarsApplication) context.getApplicationContext();
        this.options = MarsApplication.getAdapterImageOptions(R.drawable.icon_nofound);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // A row is inflated only when none is recycled; the holder is kept in the view tag, so a
        // reused row skips the view lookups and the font call in MyViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_offer, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        final JSONObject jRowData = JsonObjList.get(position);
        try {
            // Both name and description must be present. A missing key throws before the logo load
            // starts, so a recycled row keeps its previous logo.
            holder.tvTitle.setText(jRowData.getString(Constants.name));
            holder.tvDesc.setText(jRowData.getString(Constants.description));

            // Spaces in the full URL become %20 before loading; for example, "offers/new deal.png"
            // becomes "offers/new%20deal.png", and other characters are passed on unchanged.
            final String url = (Constants.MainUrl + jRowData.getString(Constants.logo_url)).replace(" ", "%20");
            Picasso.with(context).load(url).error(R.drawable.niimagefound).into(holder.ivIcon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // The progress bar is hidden after a successful load and after a failure.
                    try {
                        holder.prg.setVisibility(View.GONE);
                        holder.ivIcon.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    holder.prg.setVisibility(View.GONE);
                    holder.ivIcon.setVisibility(View.VISIBLE);
                    // On failure, the error drawable given to the request is swapped for the app
                    // logo.
                    holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_logo));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }



    /**
     * Looks up the row views once for each inflated row.
     */
    private class MyViewHolder {
        LinearLayout llytOffer;
        TextView tvTitle, tvDesc;
        CircularImageView ivIcon;

        private final ProgressBar prg;

        public MyViewHolder(View item) {
            llytOffer = (LinearLayout) item.findViewById(R.id.llytOffer);
            tvTitle = (TextView) item.findViewById(R.id.tvTitle);
            tvDesc = (TextView) item.findViewById(R.id.tvDesc);
            ivIcon = (CircularImageView) item.findViewById(R.id.ivIcon);

            // Utils.setLayoutFontName runs on the row container only once, when the row is
            // inflated, so recycled rows don't repeat the call.
            Utils.setLayoutFontName(llytOffer, Utils.Lato_Regular);

            prg = (ProgressBar) item.findViewById(R.id.prg);
        }
    }
}
