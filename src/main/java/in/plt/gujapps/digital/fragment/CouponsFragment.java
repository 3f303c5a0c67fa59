/*
 * Loads a list of JSON records from a fixed endpoint into a grid and opens SubCouponsActivity for
 * the tapped record. onCreateView binds the views, creating an empty list, and starts the request
 * only when the network check passes. The task's onPostExecute rebuilds the shared list field from
 * the reply's data array and gives it to a new CouponsAdapter. It also wires a click handler that
 * reads from that same field. After parsing, the list size decides whether the grid or the no-data
 * text is visible.
 */
package in.plt.gujapps.digital.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.SubCouponsActivity;
import in.plt.gujapps.digital.adapter.CouponsAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsFragment extends Fragment {

    private GridView gvCoupans;
    private TextView tvNodataFound;
    /**
     * Shared by the adapter and the click handler, so both see the list built from the latest
     * reply.
     */
    private ArrayList<JSONObject> CoupansJObjList;

    public CouponsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_coupons, container, false);

        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true))
            new CouponsListOperation().execute();

        return view;
    }

    private void findViews(View rootView) {

        CoupansJObjList = new ArrayList<>();
        gvCoupans = (GridView) rootView.findViewById(R.id.gvCoupans);
        tvNodataFound = (TextView) rootView.findViewById(R.id.tvNodataFound);

    }

    private class CouponsListOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put("", "");
            String result = Utils.ResponsePostMethod(Constants.Coupan_List, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                Utils.pdialog_dismiss();

                try {
                    // Reset before parsing, so a false flag or a JSONException leaves it empty and
                    // the no-data text is shown below.
                    CoupansJObjList = new ArrayList<>();

                    JSONObject Response = new JSONObject(result);
                    // Success is the flag's string form equal to "true"; any other value shows the
                    // server's message as a toast instead.
                    if (Response.getString(Constants.flag).equals("true")) {

                        JSONArray jRCouponsArr = Response.getJSONArray(Constants.data);

                        for (int i = 0; i < jRCouponsArr.length(); i++) {
                            // Records keep the reply's order, so grid position i maps to element i
                            // of the data array.
                            CoupansJObjList.add(jRCouponsArr.getJSONObject(i));
                        }

                        CouponsAdapter adapter = new CouponsAdapter(getActivity(), CoupansJObjList);
                        gvCoupans.setAdapter(adapter);
                        gvCoupans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // Builds the intent from the tapped record's name and id,
                                    // passed as the extras "name" and "id". If either key is
                                    // missing, getString throws before startActivity, so only a
                                    // stack trace is logged and no screen opens.
                                    Intent i = new Intent(getActivity(), SubCouponsActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("name",CoupansJObjList.get(position).getString(Constants.name));
                                    i.putExtra("id",CoupansJObjList.get(position).getString(Constants.id));
                                    startActivity(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after success, a false flag or a parse error alike, because the inner catch
                // does not return. A successful reply with an empty data array also shows the
                // no-data text.
                if (CoupansJObjList.size() == 0) {
                    tvNodataFound.setVisibility(View.VISIBLE);
                    gvCoupans.setVisibility(View.GONE);
                } else {
                    tvNodataFound.setVisibility(View.GONE);
                    gvCoupans.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Catches anything outside the JSON handling, such as a failure in the dismiss or
                // visibility calls, and only logs it.
                e.printStackTrace();
            }
        }
    }
}
