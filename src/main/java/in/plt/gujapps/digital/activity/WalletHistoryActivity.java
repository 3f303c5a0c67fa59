/*
 * Shows a user's wallet or bitcoin history in one list with two tabs, pending and transfer. The
 * launching intent's bitWallet extra picks the wallet kind. onCreate and each tab click set the
 * static FileNameHistory to the matching one of four endpoints and start
 * PendingTransferHistoryOperation. That task posts the stored user id to FileNameHistory in the
 * background. On the main thread it then rebuilds PenTraHistoryJObjList, binds it to the list view
 * and shows the no-data layout when it is empty, while checkRemarks records the tab in use, false
 * for pending and true for transfer.
 */
package in.plt.gujapps.digital.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.adapter.WalletHistoryAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llytBottomAdView;
    private ListView lvPenTraHistory;
    private Button btnPending, btnTransfer;
    private ArrayList<JSONObject> PenTraHistoryJObjList;
    /**
     * These static fields outlive this instance and can be read from other classes. onCreate sets
     * all three, checkRemarks to false for the pending tab it opens on.
     */
    public static String FileNameHistory = "";
    public static String bitWallet = "";
    public static boolean checkRemarks = false;

    private View layoutNoData;
    private TextView txtSorry, txtMsg;
    private Typeface fontSorry;
    private Typeface fontMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        // The bitWallet extra is required, since equals is called on it below with no null check.
        // Its text, compared against the Bitcoin string resource, picks the bitcoin endpoints over
        // the wallet ones.
        bitWallet = getIntent().getStringExtra("bitWallet");
        checkRemarks = false;
        findViews();
        if (bitWallet.equals(getString(R.string.Bitcoin))) {
            setTitle(bitWallet + " History");
            MarsApplication.getInstance().trackScreenView(bitWallet + " History");
        } else {
            setTitle(bitWallet + " History");
            MarsApplication.getInstance().trackScreenView(bitWallet + " History");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The screen opens on the pending tab; with no network no request runs and the list view
        // keeps no adapter.
        if (Utils.isNetworkAvailable(this, true)) {
            if (bitWallet.equals(getString(R.string.Bitcoin))) {
                FileNameHistory = Constants.Pending_History_bitcoin;
            } else {
                FileNameHistory = Constants.Pending_History_Wallet;
            }
            new PendingTransferHistoryOperation().execute();
        }
    }

    private void findViews() {
        PenTraHistoryJObjList = new ArrayList<>();
        llytBottomAdView = (LinearLayout) findViewById(R.id.llytAddView);
        lvPenTraHistory = (ListView) findViewById(R.id.lvPenTraHistory);
        btnPending = (Button) findViewById(R.id.btnPending);
        btnTransfer = (Button) findViewById(R.id.btnTransfer);
        layoutNoData = findViewById(R.id.layoutNoData);
        // txtSorry and txtMsg live inside layoutNoData, so they are looked up from that view
        // rather than from the whole activity.
        txtSorry = (TextView) layoutNoData.findViewById(R.id.txtSorry);
        txtMsg = (TextView) layoutNoData.findViewById(R.id.txtMsg);
        // Both fonts load from the app's assets folder, and createFromAsset throws if a file is
        // missing, which would stop onCreate here.
        fontSorry = Typeface.createFromAsset(getAssets(), "font/MYRIADHEBREW-BOLD.OTF");
        fontMsg = Typeface.createFromAsset(getAssets(), "font/MyriadPro-Cond.otf");
        txtSorry.setTypeface(fontSorry);
        txtMsg.setTypeface(fontMsg);

        btnPending.setOnClickListener(this);
        btnTransfer.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Tabs are told apart by view identity. The chosen tab gets the menu_line background and
        // the other goes transparent, even when no request follows for lack of network.
        if (v == btnPending) {
            checkRemarks = false;
            MarsApplication.getInstance().trackScreenView("Wallet Pending");
            lvPenTraHistory.setVisibility(View.VISIBLE);
            btnPending.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_line));
            btnTransfer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            if (Utils.isNetworkAvailable(this, true)) {
                // Picks the pending endpoint by wallet kind, the same choice onCreate makes.
                if (bitWallet.equals(getString(R.string.Bitcoin))) {
                    FileNameHistory = Constants.Pending_History_bitcoin;
                } else {
                    FileNameHistory = Constants.Pending_History_Wallet;
                }
                new PendingTransferHistoryOperation().execute();
            }

        } else if (v == btnTransfer) {
            checkRemarks = true;
            MarsApplication.getInstance().trackScreenView("Wallet Transfer");
            lvPenTraHistory.setVisibility(View.VISIBLE);
            btnTransfer.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_line));
            btnPending.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            if (Utils.isNetworkAvailable(this, true)) {
                // The transfer tab uses the transaction history endpoints, again split by wallet
                // kind.
                if (bitWallet.equals(getString(R.string.Bitcoin))) {
                    FileNameHistory = Constants.Transaction_History_bitcoin;
                } else {
                    FileNameHistory = Constants.Transaction_History_Wallet;
                }
                // Each click starts a fresh task, including a repeat click on the tab already
                // shown.
                new PendingTransferHistoryOperation().execute();
            }
        }
    }

    private class PendingTransferHistoryOperation extends AsyncTask<Void, Void, String> {
        /**
         * Each task instance owns its own dialog, which onPreExecute shows and onPostExecute
         * dismisses. Because it is not cancelable, the user cannot close it before the reply
         * arrives.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(WalletHistoryActivity.this);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts as an empty string, so if the request throws, onPostExecute gets "" and
            // parsing it fails with a JSONException, which leads to the no-data view.
            String result = "";
            try {
                HashMap<String, String> KeyParams = new HashMap<>();
                // The only parameter is the user id stored in Preferences, sent under the
                // user_unique_id key. FileNameHistory is read here when the task runs, not when it
                // was created.
                KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
                result = Utils.ResponsePostMethod(FileNameHistory, KeyParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The null and showing checks keep dismiss from running on a dialog that was never
                // created or is already closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // The list and the list view are reset before parsing, so a false flag or a
                    // parse failure counts as zero rows in the check below and shows none.
                    PenTraHistoryJObjList = new ArrayList<>();
                    lvPenTraHistory.setAdapter(null);
                    JSONObject Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jRHistoryArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jRHistoryArr.length(); i++) {
                            PenTraHistoryJObjList.add(jRHistoryArr.getJSONObject(i));
                        }
                        WalletHistoryAdapter adapter = new WalletHistoryAdapter(WalletHistoryActivity.this, PenTraHistoryJObjList);
                        lvPenTraHistory.setAdapter(adapter);
                    } else {
                        // A false flag shows the server's message field. If that field is absent,
                        // getString throws and the catch below logs it, and the empty check after
                        // it still runs.
                        Toast.makeText(WalletHistoryActivity.this, Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For the pending and the transfer endpoints alike, zero rows show layoutNoData
                // with the text "No History Found", and any rows hide it.
                if (FileNameHistory.equals(Constants.Pending_History)) {
                    if (PenTraHistoryJObjList.size() == 0) {
                        layoutNoData.setVisibility(View.VISIBLE);
                        txtMsg.setText("No History Found");
                    } else {
                        layoutNoData.setVisibility(View.GONE);
                    }
                } else {
                    if (PenTraHistoryJObjList.size() == 0) {
                        layoutNoData.setVisibility(View.VISIBLE);
                        txtMsg.setText("No History Found");
                    } else {
                        layoutNoData.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
