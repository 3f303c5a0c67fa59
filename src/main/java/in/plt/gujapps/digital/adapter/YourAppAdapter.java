package in.plt.gujapps.digital.adapter;

import android.app.Activity;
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

/**
 * Shows each app's name and logo. Logos are loaded through the Universal Image Loader singleton.
 */
public class YourAppAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private MarsApplication application;

    public YourAppAdapter(Activity context, ArrayList<JSONObject> myList) {
        JsonObjList = myList;
        this.context = context;

        // The cast requires the application context to be a MarsApplication, otherwise it throws
        // ClassCastException.
        application = (MarsApplication) context.getApplicationContext();
        // Display options are built once per adapter with R.drawable.icon_splash and reused for
        // every row.
        options = MarsApplication.getAdapterImageOptions(R.drawable.icon_splash);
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

    /**
     * This is the Adapter's method that we need to implement & override to define how to process each row
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //we check if the row is null; if it is, we have to inflate it from the XML layout
        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_your_app, parent, false);
            //if it was null, we create a ViewHolder for it & assign it to the row view (rowView)
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            //if the row is not null, then we simply reuse that View & Object !
            holder = (MyViewHolder) convertView.getTag();
        }

        //& the ViewHolder gives us access to the object's fields, so we can populate them !
        //populate name field
        JSONObject jRowData = JsonObjList.get(position);
        try {
            // A missing name key throws here and also skips the logo.
            holder.tvAppName.setText(jRowData.getString(Constants.name));
            // An empty or "null" logo_url falls back to icon_splash. Setting it explicitly also
            // replaces a logo left on a recycled row.
            if (!jRowData.getString(Constants.logo_url).isEmpty() && !jRowData.getString(Constants.logo_url).equals("null")) {
                // Logo paths are relative and get Constants.MainUrl prefixed.
                imageLoader.displayImage(Constants.MainUrl + jRowData.getString(Constants.logo_url), holder.ivIcon, options);
            } else {
                holder.ivIcon.setImageResource(R.drawable.icon_splash);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Here we use the holder pattern to avoid calling "findViewById()" too frequently, which
     * would improve performances, and also greatly improve the frame-rate
     */
    private class MyViewHolder {
        //declare object fields
        TextView tvAppName;
        ImageView ivIcon;

        public MyViewHolder(View item) {
            //set the field & its correspondent sub-item
            tvAppName = (TextView) item.findViewById(R.id.tvAppName);
            ivIcon = (ImageView) item.findViewById(R.id.ivIcon);
        }
    }
}
