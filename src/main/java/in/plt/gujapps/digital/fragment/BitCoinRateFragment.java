/*
 * Fetches a text and an image path for the current user from a server endpoint and shows them in
 * this fragment's layout. onCreateView inflates the view and findViews binds the widgets and
 * image-loading helpers before the background request is started, so the task's callbacks find
 * those fields already set. The task posts the stored user id off the main thread. Back on the
 * main thread it parses the JSON reply and either fills the text and image or shows the server's
 * message as a toast.
 */
package in.plt.gujapps.digital.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BitCoinRateFragment extends Fragment {

    private TextView tvBitcoinRate;
    private ImageView ivBitcoinImage;
    private MarsApplication application;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public BitCoinRateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bitcoin_rate, container, false);

        findViews(view);

        // The request only starts when the network check passes; otherwise the view is returned
        // with its layout defaults.
        if (Utils.isNetworkAvailable(getActivity(), true))
            new GetBitCoinRateOperation().execute();

        return view;
    }

    private void findViews(View rootView) {

        // Kept for the parse-error toast in the task, which builds both the toast and its text
        // from this context rather than from the activity.
        this.application = (MarsApplication) getActivity().getApplicationContext();
        options = MarsApplication.getAdapterImageOptions(R.drawable.icon_nofound);
        imageLoader = ImageLoader.getInstance();

        tvBitcoinRate = (TextView) rootView.findViewById(R.id.tvBitcoinRate);
        ivBitcoinImage = (ImageView) rootView.findViewById(R.id.ivBitcoinImage);

    }

    private class GetBitCoinRateOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.GetBitcoinString, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before parsing, so the dialog opened in onPreExecute closes even when the
            // reply cannot be parsed.
            Utils.pdialog_dismiss();

            try {
                JSONObject Response = new JSONObject(result);
                // The flag is compared as text, so only a value whose string form is exactly
                // "true" counts as success; anything else toasts the server's message.
                if (Response.getString(Constants.flag).equals("true")) {
                    tvBitcoinRate.setText(Response.getString(Constants.bitcoin_string));
                    String image_url = Response.getString(Constants.bitcoin_image);
                    // The image path is relative and is joined onto Constants.MainUrl. An empty
                    // value or the literal text "null" skips loading and leaves the image view as
                    // it was.
                    if (!image_url.isEmpty() && !image_url.equals("null"))
                        imageLoader.displayImage(Constants.MainUrl + image_url, ivBitcoinImage, options);
                } else {
                    Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON, or that lacks one of the keys read above, lands
                // here and shows the not-connected string resource. Any other exception is only
                // logged.
                Toast.makeText(application, application.getString(R.string.intertnet_not_connected), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
