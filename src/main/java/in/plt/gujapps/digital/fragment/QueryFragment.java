/*
 * Runs a support screen with two tabs: a form that sends a query of a chosen type, and a list of
 * the current user's past queries. When the view is built and the network is available, a
 * background POST fetches the category list and the WhatsApp and customer-care numbers. Tapping
 * the history tab posts to the report endpoint and fills the list. Both fetches use one task
 * class, which copies the shared fileName field when it is constructed, so fileName must be set
 * before each task is created. Saving checks that a category and some text are given, posts them
 * with the stored user id, and shows the server's message.
 */
package in.plt.gujapps.digital.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.adapter.QueryHistoryAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryFragment extends Fragment implements View.OnClickListener{

	private Button btnRequest,btnHistory,btnSaveQuery;
	private ScrollView svQuery;
	private RelativeLayout rlytHistory;
	private TextView tvWhatsappNo,tvCustomerCareNo,tvNodataFound;
	private ArrayList<JSONObject> QueryHistoryJObjList;
	private ArrayList<String> SelectQueryList;
	private ListView lvQueryHistory;
	private EditText etSelectQuery,etQuery;
	private String Query="",SelectQuery="";
	private String fileName="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_query, container, false);
		Utils.query=true;
		findViews(rootView);


		// The category fetch runs only here, so SelectQueryList stays empty if the network is down
		// when the view is created.
		if(Utils.isNetworkAvailable(getActivity(),true)){
			fileName=Constants.Category_List;
			new QueryHistoryOperation().execute();

		}

		return rootView;
	}

	private void OperatorList() {
		SelectQueryList = new ArrayList<>();
		SelectQueryList.add(getString(R.string.Select));
		SelectQueryList.add("Recharge");
		SelectQueryList.add("Network");
		SelectQueryList.add("Redeem");
		SelectQueryList.add("Other");

	}
	private void findViews(View rootView) {

		QueryHistoryJObjList = new ArrayList<>();
		// The list starts empty, so the select dialog shows no entries until the category reply
		// has been parsed into it.
		SelectQueryList = new ArrayList<>();
		btnRequest = (Button) rootView.findViewById(R.id.btnRequest);
		btnHistory = (Button) rootView.findViewById(R.id.btnHistory);
		svQuery = (ScrollView) rootView.findViewById(R.id.svQuery);
		tvWhatsappNo = (TextView) rootView.findViewById(R.id.tvWhatsappNo);
		tvCustomerCareNo = (TextView) rootView.findViewById(R.id.tvCustomerCareNo);
		tvNodataFound =  rootView.findViewById(R.id.tvNodataFound);
		etSelectQuery =  rootView.findViewById(R.id.etSelectQuery);
		etQuery =  rootView.findViewById(R.id.etQuery);
		btnSaveQuery =  rootView.findViewById(R.id.btnSaveQuery);
		lvQueryHistory =  rootView.findViewById(R.id.lvQueryHistory);
		rlytHistory =  rootView.findViewById(R.id.rlytHistory);

		etSelectQuery.setOnClickListener(this);
		btnRequest.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
		btnSaveQuery.setOnClickListener(this);

	}

	/**
	 * Shows the given list in a dialog that is 90% of the screen width; on a 1080-pixel-wide
	 * screen, w is 972. Picking a row writes it into etDisplay and into SelectQuery, and the save
	 * check and QuerySendOperation both read SelectQuery.
	 */
	private void openSelectDialog(final EditText etDisplay,	ArrayList<String> list) {
	
		Utils.keyBoardHide(etDisplay,	getActivity());
		DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
		int w = (int) (displaymetrics.widthPixels * 0.90);
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_query);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(w,	android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				R.layout.row_lst, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				etDisplay.setText(adapter.getItem(position));
				SelectQuery = adapter.getItem(position);
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every tap. The branches below identify the tapped view by
		// reference comparison against the stored fields.
		Utils.keyBoardHide(btnRequest,getActivity());
		// The tab buttons swap visibility between the form scroll view and the history layout,
		// mark the active tab with menu_line, and clear the other tab's background.
		if(v==btnRequest){
			MarsApplication.getInstance().trackScreenView("Query Request");
			svQuery.setVisibility(View.VISIBLE);
			rlytHistory.setVisibility(View.GONE);
			btnRequest.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_line));
			btnHistory.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		}else if(v==btnHistory){
			MarsApplication.getInstance().trackScreenView("Query History");
			svQuery.setVisibility(View.GONE);
			rlytHistory.setVisibility(View.VISIBLE);
			btnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_line));
			btnRequest.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			// History is fetched again on each tap of the tab; nothing is cached between taps.
			if(Utils.isNetworkAvailable(getActivity(),true)){
				fileName=Constants.report;
				new QueryHistoryOperation().execute();
			}

		}else if(v==etSelectQuery){
			openSelectDialog(etSelectQuery,SelectQueryList);

		}else if(v==btnSaveQuery){

			Query = etQuery.getText().toString();
			// SelectQuery is empty until a dialog row is picked, and the Select entry counts as no
			// choice. Query is not trimmed, so text made only of spaces passes the empty check
			// below.
			if (SelectQuery.isEmpty() || SelectQuery.equals(getString(R.string.Select))) {
				clearErrors();
				Utils.showToast(getString(R.string.select_query));
				requestFocus(etSelectQuery);
			}
			else if (Query.isEmpty()) {
				clearErrors();
				Utils.showToast(getString(R.string.enter_query));
				requestFocus(etQuery);
			}
			else {
				clearErrors();
				if(Utils.isNetworkAvailable(getActivity(),true)){
					new QuerySendOperation().execute();
				}
			}

		}

	}

	/**
	 * Every save branch calls this before its toast, so field error icons never persist; all
	 * feedback comes through toasts.
	 */
	private void clearErrors() {
		etSelectQuery.setError(null);
		etQuery.setError(null);
	}

	/**
	 * The soft keyboard is forced visible only when the view actually took focus.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Posts the user id, the query text and the chosen type to the add endpoint while a progress
	 * dialog is shown. Query and SelectQuery are read from the fragment's fields when the task
	 * runs, not copied when it is created.
	 */
	private class QuerySendOperation extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.pdialog(getActivity());
		}

		@Override
		protected String doInBackground(Void... arg0) {
			HashMap<String, String> KeyParams = new HashMap<String, String>();
			KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
			KeyParams.put(Constants.description, Query);
			KeyParams.put(Constants.type, SelectQuery);

			String result = Utils.ResponsePostMethod(Constants.add,KeyParams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The progress dialog is dismissed first, so it closes even when parsing the reply
				// fails.
				Utils.pdialog_dismiss();
				try {
					JSONObject Response = new JSONObject(result);
					// The flag is compared as the string "true". The text box is cleared only on
					// success, so a failed query can be sent again; the chosen category is kept
					// either way.
					if(Response.getString(Constants.flag).equals("true")){
						Toast.makeText(getActivity(), Response.getString(Constants.message),Toast.LENGTH_LONG).show();
						etQuery.setText("");
					}else{
						Toast.makeText(getActivity(), Response.getString(Constants.message),Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.intertnet_not_connected),Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class QueryHistoryOperation extends AsyncTask<Void, Void, String> {
		// The endpoint this task was started with, kept so that a later tap cannot change it.
		private final String fileName = QueryFragment.this.fileName;

		@Override
		protected void onPreExecute() {
			Utils.pdialog(getActivity());
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Only the user id is sent, so the endpoint alone decides whether categories or
			// history come back.
			HashMap<String, String> KeyParams = new HashMap<String, String>();
			KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
			String result = Utils.ResponsePostMethod(fileName,KeyParams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONArray jRHistoryArr;
			JSONArray jCategoryArr;
			try {
				Utils.pdialog_dismiss();
				try {
					// fileName is this task's own endpoint, so the reply is read as what was asked.
					if(fileName.equals(Constants.report)){
						// The list for the requested kind is replaced before parsing, and the
						// history adapter is detached. A failed or unparsable reply therefore
						// leaves an empty list rather than stale entries.
						QueryHistoryJObjList = new ArrayList<>();
						lvQueryHistory.setAdapter(null);
					}else {
						SelectQueryList = new ArrayList<>();
					}
					JSONObject Response = new JSONObject(result);
					if(Response.getString(Constants.flag).equals("true")){
						if(fileName.equals(Constants.report)){

							// An empty data array shows the server's message instead of attaching
							// an adapter.
							if(Response.getJSONArray(Constants.data).length()!=0){
								jRHistoryArr = Response.getJSONArray(Constants.data);
								for (int i = 0; i < jRHistoryArr.length(); i++) {
									QueryHistoryJObjList.add(jRHistoryArr.getJSONObject(i));
								}
								QueryHistoryAdapter adapter=new QueryHistoryAdapter(getActivity(),Constants.report,QueryHistoryJObjList);
								lvQueryHistory.setAdapter(adapter);
							}else{
								Toast.makeText(getActivity(), Response.getString(Constants.message),Toast.LENGTH_LONG).show();
							}
						}else {
							// Category list plus support contact numbers
							jCategoryArr = Response.getJSONArray(Constants.data);
							for (int i = 0; i < jCategoryArr.length(); i++) {
								SelectQueryList.add(jCategoryArr.getJSONObject(i).getString(Constants.category));
							}
							// A JSON null read with getString gives the text "null", which this
							// replace turns into a blank field. It would also remove "null"
							// appearing anywhere inside a number string.
							tvWhatsappNo.setText(Response.getString(Constants.whatsapp_no).replace("null", ""));
							tvCustomerCareNo.setText(Response.getString(Constants.customer_no).replace("null", ""));
						}

					}else{
						Toast.makeText(getActivity(), Response.getString(Constants.message),Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// This runs even after a JSONException. Because the history list was reset above,
				// a bad or flag-false reply leaves size 0 and shows the no-data label.
				if(fileName.equals(Constants.report)) {
					if (QueryHistoryJObjList.size() == 0) {
						tvNodataFound.setVisibility(View.VISIBLE);
					} else{
						tvNodataFound.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
