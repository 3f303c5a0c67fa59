/*
 * Fetches the current user's network entries from the server and shows them in an animated
 * RecyclerView, or a "No Team Found" panel when there are none. onCreateView inflates the layout,
 * findView binds the views, fonts and an empty list, and then a NetworkListTask starts if the
 * network check passes. The task posts the user id in the background and parses the reply on the
 * UI thread. It replaces networkList with the returned entries and sets the adapter. The size of
 * networkList then decides whether the list or the no-data panel is visible.
 */
package in.plt.gujapps.digital.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.adapter.AlphaInAnimationAdapter;
import in.plt.gujapps.digital.adapter.NetworkListAdapter;
import in.plt.gujapps.digital.adapter.SlideInRightAnimationAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.DividerItemRecyclerview;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkFragment extends Fragment {
    public static final String TAG = "Network";
    private MainActivity mainActivity;
    private RecyclerView networkListView;
    private RecyclerView.LayoutManager myLayoutManager;
    private NetworkListAdapter adapter;
    private TextView tvNodataFound;
    private ArrayList<String> networkList;
    private View layoutNoData;
    private TextView txtSorry;
    private TextView txtMsg;
    private Typeface fontSorry;
    private Typeface fontMsg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws when the fragment attaches; the
        // stored reference later serves as the context for the layout manager and the adapter.
        mainActivity = (MainActivity) activity;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public NetworkFragment() {
        Log.e(TAG, "Method");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network, container, false);
        findView(view);
        // If the check fails, no task runs, so neither the list nor the no-data panel has its
        // visibility changed, because that happens only in onPostExecute.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            // THREAD_POOL_EXECUTOR runs this task in parallel, not on AsyncTask's default serial
            // executor, so it does not queue behind other tasks started with execute().
            new NetworkListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        // Making the root view focusable in touch mode and focusing it lets it receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    /*private method to find View By Id*/
    private void findView(View view) {
        networkListView = (RecyclerView) view.findViewById(R.id.networkListView);
        tvNodataFound = (TextView) view.findViewById(R.id.tvNodataFound);
        layoutNoData = view.findViewById(R.id.layoutNoData);
        // txtSorry and txtMsg are looked up inside layoutNoData, so that view must exist in
        // fragment_network before these lookups run.
        txtSorry = (TextView) layoutNoData.findViewById(R.id.txtSorry);
        txtMsg = (TextView) layoutNoData.findViewById(R.id.txtMsg);

        // The typefaces are read from assets each time the view is created.
        fontSorry = Typeface.createFromAsset(getContext().getAssets(), "font/MYRIADHEBREW-BOLD.OTF");
        fontMsg = Typeface.createFromAsset(getContext().getAssets(), "font/MyriadPro-Cond.otf");
        txtSorry.setTypeface(fontSorry);
        txtMsg.setTypeface(fontMsg);
        txtMsg.setText("No Team Found");
        networkListView.setHasFixedSize(true);
        myLayoutManager = new LinearLayoutManager(mainActivity);
        networkListView.setLayoutManager(myLayoutManager);

        networkListView.addItemDecoration(new DividerItemRecyclerview(getActivity()));
        // Starting with an empty list keeps the size check in onPostExecute valid even when
        // parsing fails before the list is replaced.
        networkList = new ArrayList<>();
    }

    private class NetworkListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is dismissed as the first step of onPostExecute.
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.check_network, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String rResponse) {
            super.onPostExecute(rResponse);
            try {
                // The dialog is dismissed before parsing, so it closes even when the reply is
                // malformed.
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(rResponse);
                    if (Response.getString(Constants.flag).equals("true")) {
                        // A fresh list on each success stops entries from a repeated run from
                        // being appended to the old ones.
                        networkList = new ArrayList<>();
                        JSONArray data = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < data.length(); i++) {
                            // Each entry is stored as its JSON text, so a data array of three
                            // objects gives three strings that the adapter receives as text.
                            networkList.add(data.getJSONObject(i).toString());
                        }
                        /*Setting the adapter*/
                        adapter = new NetworkListAdapter(mainActivity, networkList, NetworkFragment.this);
                        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
                        // Each wrapper takes the adapter before it, and the RecyclerView is given
                        // only the outermost one.
                        SlideInRightAnimationAdapter scaleAdapter = new SlideInRightAnimationAdapter(alphaAdapter);
                        scaleAdapter.setFirstOnly(false);
                        scaleAdapter.setInterpolator(new OvershootInterpolator());
                        networkListView.setAdapter(scaleAdapter);
                    } else {
                        // When the flag is not "true", the server's message is shown and
                        // networkList keeps whatever it held before.
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A parse failure is logged and control falls through to the visibility check
                    // below.
                    e.printStackTrace();
                }
                // For example, an empty data array gives size 0, so the no-data panel is shown and
                // the list is hidden.
                if (networkList.size() == 0) {
                    layoutNoData.setVisibility(View.VISIBLE);
                    networkListView.setVisibility(View.GONE);
                } else {
                    networkListView.setVisibility(View.VISIBLE);
                    layoutNoData.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
