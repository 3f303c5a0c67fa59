package in.plt.gujapps.digital.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists recharge records. Each row's button asks the server for that record's final status and
 * writes the reply into the record, which the row's status text shows.
 */
public class RechargeHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();
    /**
     * Record of the most recent button click. Each task copies it and writes the status into it.
     */
    private JSONObject rowRecharge;

    public RechargeHistoryAdapter(Context context, ArrayList<JSONObject> myList) {
        JsonObjList = myList;
        this.context = context;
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
            convertView = inflater.inflate(R.layout.row_recharge_history, parent, false);
            //if it was null, we create a ViewHolder for it & assign it to the row view (rowView)
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            //if the row is not null, then we simply reuse that View & Object !
            holder = (MyViewHolder) convertView.getTag();
        }

        //& the ViewHolder gives us access to the object's fields, so we can populate them !
        JSONObject jRowData = JsonObjList.get(position);
        try {
            holder.tvMobile.setText(jRowData.getString(Constants.mobile_no));
            holder.tvStatus.setText(jRowData.getString(Constants.remarks));
            // The date arrives as "/Date(ms)/". Stripping the wrapper leaves the milliseconds,
            // e.g. "/Date(1440979200000)/" becomes "1440979200000", which is then formatted as "dd
            // MMM yyyy".
            holder.tvDate.setText(Utils.getMilliSecondsToDate(jRowData.getString(Constants.date).replace("/Date(", "").
                    replace(")/", ""), "dd MMM yyyy"));
            holder.tvAmount.setText(jRowData.getString(Constants.amount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.btnGetStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are set before the task is made because the task copies them instead
                // of taking parameters. A later click overwrites them, not the task's copies.
                rowRecharge = JsonObjList.get(position);
                try {
                    id = JsonObjList.get(position).getString(Constants.id);
                    new getStatusRecharge().execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Record id of the most recent click. Each task copies it when made and sends its copy.
     */
    private String id = "";

    private class getStatusRecharge extends AsyncTask<Void, Void, String> {
        private final JSONObject row = rowRecharge;
        private final String rowId = id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened here and dismissed first thing in onPostExecute.
            Utils.pdialog(context);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.id, rowId);
            String result = Utils.ResponsePostMethod(Constants.get_single_final_status, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissing before parsing closes the dialog even when the result is null or not
                // JSON. Those failures are caught below.
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);
                    // The flag is compared as the text "true". Any other value shows the server
                    // message as a toast instead.
                    if (Response.getString(Constants.flag).equals("true")) {
                        row.put(Constants.remarks, Response.getString(Constants.data));
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.intertnet_not_connected, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.intertnet_not_connected, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Here we use the holder pattern to avoid calling "findViewById()" too frequently, which
     * would improve performances, and also greatly improve the frame-rate
     */
    private class MyViewHolder {
        //declare object fields
        TextView tvMobile, tvStatus, tvDate, tvAmount;
        Button btnGetStatus;

        public MyViewHolder(View item) {
            //set the field & its correspondent sub-item
            tvMobile = (TextView) item.findViewById(R.id.tvMobile);
            tvStatus = (TextView) item.findViewById(R.id.tvStatus);
            tvDate = (TextView) item.findViewById(R.id.tvDate);
            tvAmount = (TextView) item.findViewById(R.id.tvAmount);
            btnGetStatus = (Button) item.findViewById(R.id.btnGetStatus);
        }
    }
}
