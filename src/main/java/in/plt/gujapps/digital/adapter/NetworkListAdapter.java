/*
 * Lists network members stored as JSON strings in a RecyclerView. Tapping a member whose user
 * count is positive fetches that member's next level and shows it in a new AdvanceNetworkFragment.
 * getItem parses each string again whenever a row is bound or clicked. onBindViewHolder fills the
 * name, mobile and count fields, and hides the mobile number in advanced mode. The click handler
 * starts NetworkListTask with the member's unique id. On success, the task adds the new fragment,
 * hides the fragment that owns this adapter and pushes the transaction onto the back stack under
 * that id.
 */
package in.plt.gujapps.digital.adapter;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.fragment.AdvanceNetworkFragment;
import in.plt.gujapps.digital.fragment.NetworkFragment;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkListAdapter extends RecyclerView.Adapter<NetworkListAdapter.RecyclerViewHolder> {

    private MainActivity mainActivity;
    private ArrayList<String> arrayList;
    /**
     * Scratch field shared by binding and clicking: onBindViewHolder and onClick both overwrite it
     * with the entry they just parsed, so it only holds the most recent one.
     */
    private JSONObject item;
    private NetworkFragment networkFragment;
    private AdvanceNetworkFragment advanceNetworkFragment;
    /**
     * The first constructor leaves this false and advanceNetworkFragment null; the second leaves
     * networkFragment null. NetworkListTask hides whichever of the two fragments is set.
     */
    private boolean isAdvanceNetwork;

    public NetworkListAdapter(MainActivity mainActivity, ArrayList<String> arrayList, NetworkFragment networkFragment) {
        this.mainActivity = mainActivity;
        this.arrayList = arrayList;
        this.networkFragment = networkFragment;
    }

    public NetworkListAdapter(MainActivity mainActivity, ArrayList<String> arrayList,
                              boolean isAdvanceNetwork, AdvanceNetworkFragment advanceNetworkFragment) {
        this.mainActivity = mainActivity;
        this.arrayList = arrayList;
        this.isAdvanceNetwork = isAdvanceNetwork;
        this.advanceNetworkFragment = advanceNetworkFragment;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_network, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // getItem returns null for an unparsable string or a bad position, and the row is then
        // left showing whatever a recycled holder held before.
        item = getItem(position);
        if (item != null) {

            try {
                // A missing or JSON-null user_count shows as 0; for example, {"user_count":null}
                // displays "0" and {"user_count":7} displays "7".
                int user_count = 0;
                if (item.has(Constants.user_count)) {
                    if (item.isNull(Constants.user_count))
                        user_count = 0;
                    else
                        user_count = item.getInt(Constants.user_count);
                }
                // download is only read, never shown: a present, non-null value that can't be read
                // as an int throws, and the catch below hides the count view.
                if (item.has(Constants.download)) {
                    if (!item.isNull(Constants.download))
                        item.getInt(Constants.download);
                }
                holder.tvTotalUser.setText("" + user_count);
            } catch (JSONException e) {
                e.printStackTrace();
                holder.tvTotalUser.setVisibility(View.GONE);
            }

            // In advanced mode only the name is shown; the mobile view is hidden on both the
            // normal path and the error path.
            if (isAdvanceNetwork) {
                try {
                    holder.tvName.setText(item.isNull(Constants.user_name) ? "" : item.getString(Constants.user_name));
                    holder.tvMobile.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.tvName.setText("");
                    holder.tvMobile.setVisibility(View.GONE);
                }
            } else {
                try {
                    // isNull is also true for a missing key, so an absent name or mobile number
                    // shows as an empty string instead of throwing.
                    holder.tvName.setText(item.isNull(Constants.user_name) ? "" : item.getString(Constants.user_name));
                    holder.tvMobile.setText(item.isNull(Constants.mobile_no) ? "" : item.getString(Constants.mobile_no));
                    Log.e("Name", "" + holder.tvName.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.tvName.setText("");
                    holder.tvMobile.setText("");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds the row views and acts as its own click listener, which the constructor attaches to
     * the row container.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout rowNetworkList;
        TextView tvName, tvMobile, tvTotalUser;

        public RecyclerViewHolder(View v) {
            super(v);
            rowNetworkList = (LinearLayout) v.findViewById(R.id.rowNetworkList);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvTotalUser = (TextView) v.findViewById(R.id.tvTotalUser);
            tvMobile = (TextView) v.findViewById(R.id.tvMobile);
            rowNetworkList.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rowNetworkList:
                    Log.d("==>", "" + getLayoutPosition());
                    // getLayoutPosition gives the row's position as currently laid out, and the
                    // entry for that position is parsed again here on each tap.
                    item = getItem(getLayoutPosition());
                    if (item != null) {
                        try {
                            int user_count = 0;
                            if (item.has(Constants.user_count)) {
                                if (item.isNull(Constants.user_count))
                                    user_count = 0;
                                else
                                    user_count = item.getInt(Constants.user_count);
                            }
                            // Only members with at least one user open a next level; a count that
                            // is 0, missing or null does nothing on tap.
                            if (user_count > 0) {
                                String unique_id = "";
                                // A missing or null unique_id is sent as an empty string.
                                if (item.has(Constants.unique_id)) {
                                    if (item.isNull(Constants.unique_id))
                                        unique_id = "";
                                    else
                                        unique_id = item.getString(Constants.unique_id);
                                }
                                if (Utils.isNetworkAvailable(mainActivity, true)) {
                                    new NetworkListTask(unique_id).execute();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Parses the stored string on each call and returns a new object; any failure, including a
     * position outside the list or invalid JSON, is logged and yields null.
     */
    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            object = new JSONObject(arrayList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Fetches the members under one unique id off the main thread and opens them as a new level.
     */
    private class NetworkListTask extends AsyncTask<Void, Void, String> {

        /**
         * Collects the returned entries as strings, the same form this adapter's constructors
         * take, before passing them to the new fragment.
         */
        private ArrayList<String> networkList = new ArrayList<>();
        private String unique_id;

        NetworkListTask(String unique_id) {
            this.unique_id = unique_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(mainActivity);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            // The tapped member's unique id is the only request field.
            KeyParams.put(Constants.unique_id, unique_id);

            String result = Utils.ResponsePostMethod(Constants.check_advance_network, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);

                    // Only the string "true" counts as success; any other flag value shows the
                    // server's message instead.
                    if (Response.getString(Constants.flag).equals("true")) {

                        JSONArray data = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            networkList.add(object.toString());
                        }

                        // Each successful tap creates a new fragment rather than reusing one.
                        AdvanceNetworkFragment fragment = new AdvanceNetworkFragment();
                        fragment.setNetworkList(networkList);
                        // add, rather than replace, keeps the current level alive but hidden.
                        // Popping the entry named unique_id undoes both steps, so the new level is
                        // removed and the hidden one is shown again. The fragment hidden is
                        // networkFragment when it is set, and advanceNetworkFragment otherwise.
                        mainActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.content_fragment, fragment)
                                .addToBackStack(unique_id)
                                .hide((networkFragment == null ? advanceNetworkFragment : networkFragment))
                                .commit();

                    } else {
                        Toast.makeText(mainActivity, Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing flag, data or message key, ends here with the
                    // not-connected message.
                    e.printStackTrace();
                    Toast.makeText(mainActivity, R.string.intertnet_not_connected, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mainActivity, R.string.intertnet_not_connected, Toast.LENGTH_LONG).show();
            }
        }
    }


}
