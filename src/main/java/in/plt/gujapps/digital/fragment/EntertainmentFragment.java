/*
 * Loads a list of JSON records from a fixed endpoint and shows them in a list view that reuses the
 * notification layout and its list id. Unlike the other fragments, the task parses the reply
 * inside doInBackground. It stores the records in EntertainmentJObjList and the outcome in the
 * task's isFlag and message fields. onPostExecute, on the main thread, reads those fields and
 * either attaches an EntertainmentAdapter or toasts the message. It then shows the no-data text
 * when the list is empty.
 */
package in.plt.gujapps.digital.fragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.adapter.EntertainmentAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntertainmentFragment extends Fragment {

	private ListView lvEntertainment;
	private TextView tvNodataFound;
	private ArrayList<JSONObject> EntertainmentJObjList;

	public EntertainmentFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates fragment_notification, so lvNotification below is the list that holds these
		// records.
		View view = inflater.inflate(R.layout.fragment_notification, container, false);

		findViews(view);

		if (Utils.isNetworkAvailable(getActivity(), true))
			new EntertainmentOperation().execute();

		return view;
	}

	private void findViews(View rootView) {

		EntertainmentJObjList = new ArrayList<>();
		lvEntertainment = (ListView) rootView.findViewById(R.id.lvNotification);
		tvNodataFound = (TextView) rootView.findViewById(R.id.tvNodataFound);

	}

	private class EntertainmentOperation extends AsyncTask<Void, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask runs the second only after
		 * the first returns, so the two fields need no other hand-off.
		 */
		Boolean isFlag = false;
		String message = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.pdialog(getActivity());
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> KeyParams = new HashMap<>();
			KeyParams.put("", "");
			String result = Utils.ResponsePostMethod(Constants.Entertainment_List, KeyParams);
			try {
				// The list is replaced on the background thread before parsing; onPostExecute only
				// reads it after this method has returned.
				EntertainmentJObjList = new ArrayList<>();

				JSONObject Response = new JSONObject(result);
				// The message is read before the flag. A reply without a message key throws first,
				// leaving isFlag false and message at its starting value.
				message = Response.getString(Constants.message);
				// Here the flag is read with getBoolean rather than compared as text.
				isFlag = Response.getBoolean(Constants.flag);

				if (isFlag) {
					JSONArray jEntertainmentArr = Response.getJSONArray(Constants.data);

					for (int i = 0; i < jEntertainmentArr.length(); i++) {
						EntertainmentJObjList.add(jEntertainmentArr.getJSONObject(i));
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Utils.pdialog_dismiss();
				if (isFlag) {

					EntertainmentAdapter adapter = new EntertainmentAdapter(getActivity(), EntertainmentJObjList);
					lvEntertainment.setAdapter(adapter);
					lvEntertainment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						}
					});
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}

				// Only the no-data text is toggled here; the list view's visibility is left as the
				// layout sets it.
				if (EntertainmentJObjList.size() == 0) {
					tvNodataFound.setVisibility(View.VISIBLE);
				} else {
					tvNodataFound.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public Bitmap VideoUrlToThumbailBitmapCreate(String videoPath) throws Throwable {
			Bitmap bitmap = null;
			MediaMetadataRetriever mediaMetadataRetriever = null;
			try {
				mediaMetadataRetriever = new MediaMetadataRetriever();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
				else
					mediaMetadataRetriever.setDataSource(videoPath);

				bitmap = mediaMetadataRetriever.getFrameAtTime();
			} catch (Exception e) {
				e.printStackTrace();
				throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
			} finally {
				if (mediaMetadataRetriever != null) {
					mediaMetadataRetriever.release();
				}
			}
			return bitmap;
		}

	}
}
