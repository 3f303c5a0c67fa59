package in.plt.gujapps.digital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Listens for package removals and tells the server which package the current user uninstalled.
 */
public class UninstallIntentReceiver extends BroadcastReceiver {
    public String package_name = "";
    public String app_name = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("package_name", "detect");
        // An update removes the old version with EXTRA_REPLACING set; that is no uninstall.
        if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

            try {

                // The data URI has the form "package:com.example.app". Its scheme-specific part is
                // the bare package name.
                String packageName = intent.getData().getSchemeSpecificPart();

                // Kept in a field because the inner task reads it, so it must be set before
                // execute().
                package_name = packageName;
                Log.d("package_name", "" + package_name);

                new UninstallAppAsyncTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("package_name", "" + e.toString());
            }
        }
    }

    public class UninstallAppAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = "";
            try {

                HashMap<String, String> KeyParams = new HashMap<String, String>();
                KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
                KeyParams.put(Constants.package_name, package_name);
                // The application name is always sent empty.
                KeyParams.put(Constants.application_name, "");

                // Any failure leaves result as "". The JSONObject parse in onPostExecute then
                // rejects it and logs the error.
                result = Utils.ResponsePostMethod(Constants.Uninstall_Offer_App, KeyParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject Response = new JSONObject(result);

                if (Response.has(Constants.message)) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
