/*
 * Binds a list of coupon records, each a JSONObject, to rows showing the coupon name and an image
 * loaded through Universal Image Loader with display options from MarsApplication. Rows are reused
 * through a view holder kept in each row's tag.
 */
package in.plt.gujapps.digital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private MarsApplication application;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public CouponsAdapter(Context context, ArrayList<JSONObject> myList) {
        // Holds the caller's list itself, not a copy, so positions follow that list's current
        // contents.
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

        // Child views are inflated and looked up only when no recycled row is passed in; otherwise
        // the holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_coupon, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        final JSONObject jRowData = JsonObjList.get(position);
        try {
            // A missing name key shows no name; the image is still loaded for that row.
            holder.tvCouponName.setText(jRowData.optString(Constants.name));
            // Image paths are relative to MainUrl and used without encoding; a missing image key
            // throws, and this call then leaves the image view as it was.
            imageLoader.displayImage(Constants.MainUrl + jRowData.getString(Constants.image_url), holder.ivCoupon, options);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches the two child views of a coupon row, found once per inflated row.
     */
    private class MyViewHolder {

        TextView tvCouponName;
        ImageView ivCoupon;

        public MyViewHolder(View item) {
            tvCouponName = (TextView) item.findViewById(R.id.tvCouponName);
            ivCoupon = (ImageView) item.findViewById(R.id.ivCoupon);
        }
    }

}
