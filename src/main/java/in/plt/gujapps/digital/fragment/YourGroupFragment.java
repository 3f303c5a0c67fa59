/*
 * Fetches the current user's favorite group from the server and shows a label, the group name and
 * the group image. onCreateView inflates the layout and runs findViews, which binds the views,
 * prepares the image loader and its options, and sets two fonts; it then starts YourGroupOperation
 * only if a network is available. The task shows a progress dialog and posts the stored user id to
 * the GetUserFavorite path in the background. On the main thread it fills the two text views,
 * saves the group name through Preferences.setGroup and loads the image. findViews must run before
 * the task, because the task writes to the views and uses the loader set there.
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

public class YourGroupFragment extends Fragment {

    private ImageView ivGroupImage;
    private TextView tvString1, tvString2;
    private MarsApplication application;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public YourGroupFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_your_group, container, false);

        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new YourGroupOperation().execute();
        }

        return view;
    }

    private void findViews(View v) {

        // The cast requires the application object to be a MarsApplication; otherwise a
        // ClassCastException is thrown here.
        application = (MarsApplication) getActivity().getApplicationContext();
        options = MarsApplication.getAdapterImageOptions(R.drawable.icon_nofound);
        imageLoader = ImageLoader.getInstance();
        tvString1 = (TextView) v.findViewById(R.id.tvString1);
        tvString2 = (TextView) v.findViewById(R.id.tvString2);
        ivGroupImage = (ImageView) v.findViewById(R.id.ivGroupImage);

        // The two lines use different fonts: MyriadPro for the label and SHRUTI_BOLD for the group
        // name.
        tvString1.setTypeface(Utils.SpecificNameFont(Utils.MyriadPro));
        tvString2.setTypeface(Utils.SpecificNameFont(Utils.SHRUTI_BOLD));
    }

    private class YourGroupOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... arg0) {

            HashMap<String, String> KeyParams = new HashMap<String, String>();

            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.GetUserFavorite, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                JSONObject Response = null;
                try {
                    Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {

                        tvString1.setText(Response.getString(Constants.Favorite_String));
                        tvString2.setText(Response.getString(Constants.Favorite_Item));
                        // The name is also persisted, so code that later calls
                        // Preferences.getGroup sees the same name that is shown on screen.
                        Preferences.setGroup(Response.getString(Constants.Favorite_Item));
                        String image_url = Response.getString(Constants.group_image);
                        // getString turns a JSON null into the text "null", which is why the
                        // second test exists. A path such as img/g.png is loaded from MainUrl
                        // followed by that path, while an empty or null value leaves the ImageView
                        // unchanged.
                        if (!image_url.isEmpty() && !image_url.equals("null")) {
                            imageLoader.displayImage(Constants.MainUrl + image_url, ivGroupImage, options);
                        }

                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not JSON or lacks a key. Any text set before the
                    // missing key stays on screen, and the toast uses the not-connected string.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.intertnet_not_connected), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
