/*
 * Shows one row per JSON task entry, each with a name, a remote logo and a random background
 * colour, and opens a report screen when a row is tapped. getView binds a row through MyViewHolder
 * and attaches a click listener. That listener copies the row's colour, package name, logo URL and
 * name into static fields and into packagename, then starts MySubTaskOperation. The task posts the
 * user id and package name to the server off the main thread and, on a true flag, hands the first
 * returned object to MyTaskReportActivity. The static fields outlive any one adapter, so they
 * always hold the values of the last row tapped.
 */
package in.plt.gujapps.digital.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.MyTaskReportActivity;
import in.plt.gujapps.digital.fragment.MyTaskFragment;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater inflater;
    private MarsApplication application;
    /**
     * The constructor stores the caller's list itself rather than a copy, so later changes the
     * caller makes are what getCount and getView read.
     */
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private int[] colors;

    /**
     * Written by the row click listener just before MySubTaskOperation starts; doInBackground
     * reads it, so it must be set before execute is called.
     */
    private String packagename = "";
    private ArrayList<JSONObject> myTaskList = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> mySubTaskList = new ArrayList<JSONObject>();
    /**
     * Static and rewritten on each row tap: color1 gets the tapped row's background, AppLogourl
     * the encoded logo URL and AppName the row name, and they keep the last tapped row's values
     * across adapter instances.
     */
    public static int color1 = 0;
    public static String AppLogourl = "";
    public static String AppName = "";

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public MyTaskAdapter(Activity context, ArrayList<JSONObject> myList) {
        this.JsonObjList = myList;
        this.context = context;
        this.application = (MarsApplication) context.getApplicationContext();
        this.options = MarsApplication.getAdapterImageOptions(R.drawable.icon_splash);
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(this.context);
        colors = context.getResources().getIntArray(R.array.coloArray);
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
        // Every row reports id 0, so the id never tells rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored in the tag; otherwise the holder is taken back from the tag, which avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_my_task, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        Random rnd = new Random();
        // Alpha is fixed at 255 and each channel is drawn from 0 to 255, so the row gets a new
        // opaque colour each time it is bound. For example, 12, 200 and 45 give 0xFF0CC82D. The
        // colour does not stay with the data entry from one binding to the next.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        convertView.setBackgroundColor(color);
        final JSONObject jRowData = JsonObjList.get(position);
        try {
            // A missing name key throws JSONException, which skips the logo load and the click
            // listener for this binding, so a recycled row keeps whatever listener it had from an
            // earlier binding.
            holder.tvAppName.setText(jRowData.getString(Constants.name));

            // The row's logo path is appended to the base URL and spaces become %20; for example,
            // a path "img/my logo.png" is loaded as "img/my%20logo.png".
            final String url = Constants.MainUrl + jRowData.getString(Constants.logo_url);
            Picasso.with(context).load(url.replace(" ", "%20")).error(R.drawable.niimagefound).into(holder.ivIcon, new com.squareup.picasso.Callback() {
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
                    // On failure, the error drawable set on the request is replaced with the app
                    // logo.
                    holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_logo));
                }
            });

            // The final copy lets the click listener read the row's background at tap time, which
            // is the colour from the most recent binding of this view.
            final View finalConvertView = convertView;
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        color1 = getBackgroundColor(finalConvertView);
                        // packagename must be written before the task starts, because
                        // doInBackground sends this field and not the row data.
                        packagename = jRowData.getString(Constants.package_name);
                        MyTaskFragment.packagename = jRowData.getString(Constants.package_name);
                        AppLogourl = Constants.MainUrl + jRowData.getString(Constants.logo_url);
                        AppLogourl = AppLogourl.replace(" ", "%20");
                        AppName = jRowData.getString(Constants.name);

                        // The request only starts when Utils.isNetworkAvailable returns true;
                        // otherwise the tap just updates the shared fields.
                        if (Utils.isNetworkAvailable(context, true)) {
                            new MySubTaskOperation().execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    // Gets the background colour (as an int) from the provided view
    public static int getBackgroundColor(View vw) {
        // Stays 0, and 0 is returned, when the background isn't a ColorDrawable or when the
        // reflective read fails.
        int colorId = 0;
        Drawable backgroundDrawable = vw.getBackground();
        if (backgroundDrawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) backgroundDrawable;
            // From Honeycomb on, ColorDrawable.getColor returns the ARGB value directly. Older
            // versions lack that method, so the private mState and mUseColor fields are read
            // through reflection instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // has background drawable, then get the colour
                colorId = colorDrawable.getColor();
            } else {
                // try using reflection
                try {
                    Field mState = colorDrawable.getClass().getDeclaredField("mState");
                    mState.setAccessible(true);
                    Object ConstantState = mState.get(colorDrawable);
                    Field mUseColor = ConstantState.getClass().getDeclaredField("mUseColor");
                    mUseColor.setAccessible(true);
                    colorId = mUseColor.getInt(ConstantState);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
        return colorId;
    }


    /**
     * Caches the row's four views so that a recycled row skips repeated lookups; the Picasso
     * callbacks reach the progress bar and icon through it.
     */
    private class MyViewHolder {

        TextView tvAppName;
        CircularImageView ivIcon;
        LinearLayout llMain;
        ProgressBar prg;

        public MyViewHolder(View item) {
            tvAppName = (TextView) item.findViewById(R.id.tvAppName);
            ivIcon = (CircularImageView) item.findViewById(R.id.ivIcon);
            llMain = (LinearLayout) item.findViewById(R.id.llMain);
            prg = (ProgressBar) item.findViewById(R.id.prg);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the network call in
     * doInBackground, so the dialog opened by Utils.pdialog is dismissed before the result is
     * handled.
     */
    private class MySubTaskOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(context);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();

            // The request body is the stored user id plus the package name taken from the last row
            // click.
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.package_name, packagename);

            String result = Utils.ResponsePostMethod(Constants.GetTaskAppOtherData, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);

                    // flag is compared as the string "true". A missing flag key throws and ends in
                    // the not-connected toast, and any other value shows the server's message.
                    if ((Response).getString(Constants.flag).equals("true")) {
                        // A new list replaces the old one on each success, so entries from earlier
                        // taps never pile up.
                        mySubTaskList = new ArrayList<JSONObject>();

                        JSONArray data = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jObj = data.getJSONObject(i);
                            mySubTaskList.add(jObj);
                        }
                        Intent intent = new Intent(context, MyTaskReportActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if the report screen is already in the
                        // task, the activities above it are cleared instead of another copy being
                        // stacked on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Only the first element is passed, as a JSON string. An empty data array
                        // makes get(0) throw, the outer catch tells the user, and no screen opens.
                        intent.putExtra("MyTaskDetail", mySubTaskList.get(0).toString());
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.intertnet_not_connected, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Catches any non-JSON exception from the steps above and shows the same message
                // as a parse failure.
                Toast.makeText(context, R.string.intertnet_not_connected, Toast.LENGTH_LONG).show();
            }
        }
    }
}
