/*
 * Binds entertainment entries, each a JSONObject, to rows with title, description and thumbnail,
 * and opens EntertainmentActivity with the entry's JSON when a row is tapped. getView reuses rows
 * through a holder in the view tag, picks the thumbnail source from the record's youtube_status,
 * and loads it with Universal Image Loader.
 */
package in.plt.gujapps.digital.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.EntertainmentActivity;
import in.plt.gujapps.digital.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EntertainmentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private MarsApplication application;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public EntertainmentAdapter(Context context, ArrayList<JSONObject> myList) {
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
            convertView = inflater.inflate(R.layout.row_entertainment, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        final JSONObject jRowData = JsonObjList.get(position);
        try {


            // A missing title or description throws JSONException and skips the thumbnail step
            // too; the Throwable catch also keeps any other failure in binding from escaping
            // getView.
            holder.tvTitle.setText(jRowData.getString(Constants.title));
            holder.tvDesc.setText(jRowData.getString(Constants.description));
            // Android's getString returns the text "null" for a JSON null value, so both a JSON
            // null and an empty string fall back to the icon_nofound image.
            if (jRowData.getString(Constants.thumb_image_url).equals("null") || jRowData.getString(Constants.thumb_image_url).isEmpty()) {
                holder.ivThumbnail.setImageResource(R.drawable.icon_nofound);
            } else {

                // With youtube_status "0" the stored value is prefixed with MainUrl, so
                // "thumbs/a.jpg" loads from MainUrl + "thumbs/a.jpg"; any other status passes the
                // stored string to the loader unchanged.
                if (jRowData.getString(Constants.youtube_status).equals("0")) {
                    imageLoader.displayImage(Constants.MainUrl + jRowData.getString(Constants.thumb_image_url), holder.ivThumbnail, options);
                } else {
                    imageLoader.displayImage(jRowData.getString(Constants.thumb_image_url), holder.ivThumbnail, options);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // This listener is set after the text and image steps, so a missing key above still
        // leaves this row a fresh listener.
        holder.llytEntertainment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EntertainmentActivity.class);
                // CLEAR_TOP closes any activities above an existing EntertainmentActivity in the
                // task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The entry is read at click time, so the extra carries the JSON text of whatever
                // the list holds at this position then.
                i.putExtra("EntertainmentRowDetail", JsonObjList.get(position).toString());
                context.startActivity(i);
            }
        });

        return convertView;
    }


    /**
     * Caches a row's child views; llytEntertainment is the tap target for the whole row.
     */
    private class MyViewHolder {

        TextView tvTitle, tvDesc;
        LinearLayout llytAddView, llytEntertainment;
        ImageView ivThumbnail;

        public MyViewHolder(View item) {
            tvTitle = (TextView) item.findViewById(R.id.tvTitle);
            tvDesc =(TextView) item.findViewById(R.id.tvDesc);
            llytAddView = (LinearLayout) item.findViewById(R.id.llytAddView);
            llytEntertainment = (LinearLayout) item.findViewById(R.id.llytEntertainment);
            ivThumbnail = (ImageView) item.findViewById(R.id.ivThumbnail);
        }
    }

}
