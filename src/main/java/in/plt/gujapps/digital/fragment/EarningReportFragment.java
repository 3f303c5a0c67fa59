/*
 * Shows a user's earnings as summary figures and as a bar chart by day for this week, this month
 * or last month, all fetched from server endpoints. On view creation the layout is bound, the
 * week's day labels are built, and GetEarningReportOperation loads the earning breakdown and then
 * starts EarningReportOperation for the weekly figures and chart. Picking a period in the dialog
 * redraws the chart from arrays kept in fields, or starts the matching AsyncTask when that period
 * has not loaded yet. Every chart draw calls BarChartReport before setData, because setData uses
 * the mChart it binds and the clear it does.
 */
package in.plt.gujapps.digital.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarningReportFragment extends Fragment implements View.OnClickListener{

    private TextView tvSelfearningBox;
    private TextView tvDownEarningBox;

    private View view;
    private TextView txtMainBalance , txtToday, txtThisMonth , txtTotal;
    private Button btnSelectReport;
    /**
     * Labels offered in the period dialog, in the order This Week, This Month, Last Month; the
     * dialog's click handler matches the chosen label against the same string resources.
     */
    private ArrayList<String> selectReport;
    private LinearLayout lytEarningReport;
    private BarChart mChart;
    /**
     * Seven day names, oldest first, so that index 6 is today; filled once per view creation by
     * lastCurrentWeekMonthArray.
     */
    private String[] last7Days;
    /**
     * Stays null until a weekly response succeeds; the This Week choice reads null as "not loaded"
     * and fetches again.
     */
    private String [] lastWeekAmount;
    /**
     * Held as already formatted text with the currency prefix, ready for txtTotal; empty until the
     * weekly response arrives.
     */
    private String thisWeekTotal = "";
    /**
     * Parallel arrays: entry i of the date array labels the bar drawn for entry i of the amount
     * array. Both are null until this month's response is parsed.
     */
    private String [] thisMonthAmount, thisMonthDate;
    /**
     * Filled by the weekly response, not by the month request, so this stays empty if the month
     * loads before the week does.
     */
    private String thisMonthTotal = "";
    /**
     * Same parallel layout as the month arrays above, with day numbers starting at 1.
     */
    private String[] lastMonthDate;
    private String[] lastMonthAmount;
    private String lastMonthTotal = "";
    private TextView tvSelfearning, tvDownearning, tvExtraearning, tvRecharge, tvWallet, tvBitCoin, tvMainBalance;
    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because BarChartReport finds the chart through it later,
        // when a response or a dialog choice arrives.
        view= inflater.inflate(R.layout.fragment_earning_report, container, false);
        findViews(view);
        // Must run before any response is handled, since the weekly handler reads last7Days; the
        // tasks deliver their results on the main thread after this method returns, so the order
        // holds.
        lastCurrentWeekMonthArray();
        // With no network nothing loads, and the summary fields keep the zero placeholders set in
        // findViews.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new GetEarningReportOperation().execute();
       }
        return view;
    }

    //----------------------------- Find Views By their Id start here ----------

    private void findViews(View rootView) {
        lytEarningReport= (LinearLayout) rootView.findViewById(R.id.lytEarningReport);
        txtMainBalance= (TextView) rootView.findViewById(R.id.txtMainBalance);
        txtToday= (TextView) rootView.findViewById(R.id.txtToday);
        txtThisMonth= (TextView) rootView.findViewById(R.id.txtThisMonth);
        txtTotal= (TextView) rootView.findViewById(R.id.txtTotal);
        btnSelectReport= (Button) rootView.findViewById(R.id.btnSelectReport);
        // The fragment is the click listener; onClick tells this button apart by reference.
        btnSelectReport.setOnClickListener(this);
        // Zero placeholders show until the responses fill in real amounts; txtTotal gets no
        // placeholder and stays empty until a period loads.
        txtMainBalance.setText(getString(R.string.rs)+"0");
        txtToday.setText(getString(R.string.rs)+"0");
        txtThisMonth.setText(getString(R.string.rs) + "0");

        tvSelfearning = (TextView) rootView.findViewById(R.id.tvSelfearning);
        tvDownearning = (TextView) rootView.findViewById(R.id.tvDownearning);
        tvExtraearning = (TextView) rootView.findViewById(R.id.tvExtraearning);
        tvRecharge = (TextView) rootView.findViewById(R.id.tvRecharge);
        tvWallet = (TextView) rootView.findViewById(R.id.tvWallet);
        tvBitCoin = (TextView) rootView.findViewById(R.id.tvBitCoin);
        tvMainBalance = (TextView) rootView.findViewById(R.id.tvMainBalance);
        tvSelfearningBox = (TextView) rootView.findViewById(R.id.tvSelfearningBox);
        tvDownEarningBox = (TextView) rootView.findViewById(R.id.tvDownEarningBox);
    }

    ////////////////////////////// Fill Array Of Last and Current Week or Month    /////////////////////////

    private void lastCurrentWeekMonthArray(){
        // Rebuilt on each view creation, so the list and the day labels follow the current
        // locale's strings and today's date.
        selectReport=new ArrayList<String>();
        selectReport.add(getString(R.string.ThisWeek));
        selectReport.add(getString(R.string.ThisMonth));
        selectReport.add(getString(R.string.LastMonth));

        Calendar c=Calendar.getInstance();
        Date dt=new Date();
        c.setTime(dt);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after the decrement below it
        // indexes daysWeek from 0 to 6.
        int dayIndex=c.get(Calendar.DAY_OF_WEEK);
        String daysWeek[]={"Sun", "Mon", "Tues", "Wednes", "Thurs", "Fri", "Satur"};
        last7Days = new String[7];

        // Day names of the last seven days, ending with today
        dayIndex--;
        // Walks backwards from today and wraps from Sunday to Saturday. Example: on a Wednesday
        // dayIndex starts at 3, giving Wednes at slot 6, Tues, Mon and Sun at slots 5 to 3, then
        // it wraps to 6 for Satur at slot 2, Fri at 1 and Thurs at 0.
        for (int j = 7; j > 0; j--) {
            last7Days[j-1] = daysWeek[dayIndex];
            dayIndex--;
            if (dayIndex < 0) {
                dayIndex = 6;
            }
        }
    }
    //----------------------------- Showing Last And Current Week and Month Dataset -------

    private void BarChartReport(){

        // Binds mChart for setData and resets the chart's look; the clear call drops the previous
        // period's bars before new data is set.
        mChart = (BarChart) view.findViewById(R.id.chart1);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.clear();
        mChart.setDescription("");
        // MPAndroidChart draws the value labels only while the chart holds fewer entries than
        // this, so a week of 7 bars or a month of up to 31 bars keeps its labels.
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(true);
        mChart.setTouchEnabled(true);
        mChart.setDrawGridBackground(false);

        XAxis xAxis=mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);

        YAxisValueFormatter custom = new MyYAxisValueFormatter();

        YAxis leftAxis = mChart.getAxisLeft();
        // Eight labels on each axis, not forced to exact steps, all through the currency
        // formatter.
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.colorAccent));
        leftAxis.setGridColor(getResources().getColor(R.color.colorAccent));
        leftAxis.setZeroLineColor(getResources().getColor(R.color.colorAccent));
        leftAxis.setTextColor(getResources().getColor(R.color.colorAccent));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Both axes start at zero and keep 15 percent headroom over the tallest bar, so value
        // labels above the bars stay inside the chart.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setTextColor(getResources().getColor(R.color.colorAccent));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.colorAccent));
        rightAxis.setZeroLineColor(getResources().getColor(R.color.colorAccent));
        rightAxis.setGridColor(getResources().getColor(R.color.colorAccent));
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinValue(0f);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(5f);
        l.setTextSize(9f);
        l.setTextColor(getResources().getColor(R.color.colorAccent));
        l.setXEntrySpace(4f);
    }
    //----------------------------- For Y Axis Graph Amount ---------------
    public class MyYAxisValueFormatter implements YAxisValueFormatter {
        /**
         * Inner, not static, because it reads the currency string through the fragment's
         * getString, so it only works while the fragment is attached.
         */
        private DecimalFormat mFormat;
        public MyYAxisValueFormatter() {
            // Groups thousands and always shows one decimal place: 1234.5 becomes "1,234.5" and 0
            // becomes "0.0", each then prefixed with the rs string.
            mFormat = new DecimalFormat("###,###,###,##0.0");
        }
        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return getString(R.string.rs)+mFormat.format(value);
        }
    }

    // ------------------------------ On Click For Graph of Last Current Week Month ----

    @Override
    public void onClick(View v) {
        // Only the period button leads to the dialog; any other view passed in does nothing.
        if(v == btnSelectReport){
            openReportDialog(btnSelectReport,selectReport);
        }
    }

    //----------------------------- Open Last Current Week Month AlertDialog ----------

    private void openReportDialog(final Button btnDisplay, final ArrayList<String> list ) {
        final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // The dialog takes 90 percent of the screen width, for example 972 pixels on a screen 1080
        // pixels wide, and only the height its list needs.
        final int screenWidth = (int) (metrics.widthPixels * 0.90);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_query);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.row_lst,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
            // The button shows the chosen label at once, even before the data for that period has
            // loaded.
            btnDisplay.setText(adapter.getItem(position));
            if (adapter.getItem(position).equalsIgnoreCase(getString(R.string.ThisWeek))) {
                // This branch does nothing at all when the network check fails, even when the week
                // is already held in the fields.
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    // A week that never loaded (the screen opened offline or its request failed)
                    // is fetched, and shown when it arrives.
                    if (lastWeekAmount == null) {
                        new EarningReportOperation().execute();
                    } else {
                        txtTotal.setText(thisWeekTotal);
                        BarChartReport();
                        setData(lastWeekAmount.length,last7Days,lastWeekAmount);
                    }
                }
            } else if (adapter.getItem(position).equalsIgnoreCase(getString(R.string.ThisMonth))) {
                // A null array makes the length read throw; the catch leaves the size at 0, so a
                // missing month is fetched the same way as an empty one.
                int thismonthSize = 0;
                try{
                    thismonthSize = thisMonthAmount.length;
                }catch (Exception e){
                    e.printStackTrace();
                }
                // An empty month from an earlier response also counts as not loaded, so it is
                // fetched again on each choice.
                if (thismonthSize > 0) {
                    BarChartReport();
                    setData(thisMonthDate.length, thisMonthDate, thisMonthAmount);
                    txtTotal.setText(thisMonthTotal);
                } else {
                    if (Utils.isNetworkAvailable(getActivity(), true)) {
                        new ThisMonthReportOperation().execute();
                    }
                }
            } else if (adapter.getItem(position).equalsIgnoreCase(getString(R.string.LastMonth))) {
                // Same rule as this month: null or empty triggers a request, anything else is
                // drawn from the fields.
                int lastmonthSize = 0;
                try {
                    lastmonthSize = lastMonthAmount.length;
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (lastmonthSize > 0) {
                    BarChartReport();
                    setData(lastMonthDate.length, lastMonthDate, lastMonthAmount);
                    txtTotal.setText(lastMonthTotal);
                } else {
                    if (Utils.isNetworkAvailable(getActivity(), true)) {
                        new LastMonthReportOperation().execute();
                    }
                }
            }

            // The dialog closes after any choice, whether the chart was drawn at once or a request
            // was started.
            dialog.dismiss(); }});

        dialog.show();
    }

    //----------------------------- Setting Dataset For MPAndroidChart ------

    private void setData(int count, String[] Xvalue, String[] amount) {
        // count bounds both loops, so Xvalue and amount must each hold at least count entries;
        // callers pass the length of one array of each parallel pair.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add(Xvalue[i]);
        }
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < count; i++) {
            // Each amount string becomes a bar at position i: amount "250.5" at i = 2 gives
            // BarEntry(250.5f, 2) under the third label. A string that is not a number throws
            // NumberFormatException here, which the calling AsyncTask's outer catch absorbs,
            // leaving the chart as BarChartReport reset it.
            yVals1.add(new BarEntry(Float.valueOf(amount[i]), i));
        }
        BarDataSet set1 = new BarDataSet(yVals1, "Rs");
        set1.setBarSpacePercent(5f);
        set1.setColor(getResources().getColor(R.color.colorAccent));
        set1.setHighLightColor(getResources().getColor(R.color.colorAccent));
        set1.setValueTextColor(getResources().getColor(R.color.colorAccent));
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        List<Integer> colorList = new ArrayList<Integer>();
        colorList.add(getResources().getColor(R.color.colorAccent));
        colorList.add(getResources().getColor(R.color.colorPrimary));

        // One data set against the x labels; setting the data makes the chart visible and draws
        // it.
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(6f);
        data.setValueTextColor(getResources().getColor(R.color.colorAccent));
        mChart.setVisibility(View.VISIBLE);
        mChart.setData(data);
    }

    //---------------------------------- Last Month Earning Asynctask ------------

    private class LastMonthReportOperation extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog covers the screen for the length of the request; every result path
            // below dismisses it first.
            Utils.pdialog(getActivity());
        }

        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            // The stored user id is the only parameter sent.
            KeyParams.put(Constants.unique_id,Preferences.getUserId());
            String result= Utils.ResponsePostMethod(Constants.android_dashboard_Last_month_earning,KeyParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before parsing, so a malformed response does not leave the dialog up.
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response=new JSONObject(result);
                    // The server's flag is compared as the text "true"; any other value shows the
                    // server's message instead of a chart.
                    if(Response.getString(Constants.flag).equals("true")){
                        JSONArray jArray = Response.getJSONArray(Constants.data);
                        lastMonthAmount= new String[jArray.length()];
                        lastMonthDate= new String[jArray.length()];
                        for (int i = 0; i < jArray.length(); i++) {
                            // Labels are day numbers taken from the array position, not from the
                            // response: 30 entries give the labels "1" to "30".
                            lastMonthDate[i]=String.valueOf(i+1);
                            lastMonthAmount[i]=jArray.getJSONObject(i).getString(Constants.Amount);
                        }
                        // The month total comes from a top-level key of the response, not from the
                        // data array.
                        lastMonthTotal = getString(R.string.rs)+Response.getString(Constants.last_month);
                        BarChartReport();
                        setData(lastMonthDate.length,lastMonthDate,lastMonthAmount);
                            txtTotal.setText(lastMonthTotal);
                    }else{
                        Toast.makeText(getActivity(),Response.getString(Constants.message),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed as JSON, or lacks a key read above, is
                    // reported with the not-connected message.
                    Toast.makeText(getActivity(),getString(R.string.intertnet_not_connected),Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any other failure, such as a non-numeric amount in setData, is printed and
                // otherwise dropped.
                e.printStackTrace();
            }
        }
    }
    //---------------------------------- This Month Earning Asynctask ------------

    private class ThisMonthReportOperation extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            // Same request shape as last month's, against this month's endpoint.
            KeyParams.put(Constants.unique_id,Preferences.getUserId());
            String result= Utils.ResponsePostMethod(Constants.android_dashboard_this_month_earning,KeyParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response=new JSONObject(result);
                    if(Response.getString(Constants.flag).equals("true")){
                        JSONArray jArray = Response.getJSONArray(Constants.data);
                        thisMonthDate = new String[jArray.length()];
                        thisMonthAmount=new String[jArray.length()];
                            for (int i = 0; i < jArray.length(); i++) {
                                thisMonthAmount[i]=jArray.getJSONObject(i).getString(Constants.Amount);
                                // Day labels again come from the position: the first entry is day
                                // "1".
                                thisMonthDate[i] = String.valueOf(i+1);
                            }

                        // Shows the total stored by the weekly response; this response does not
                        // supply its own.
                        txtTotal.setText(thisMonthTotal);
                        BarChartReport();
                        setData(thisMonthDate.length,thisMonthDate,thisMonthAmount);

                    }else{
                        Toast.makeText(getActivity(),Response.getString(Constants.message),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.intertnet_not_connected),Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //---------------------------------- This Week Earning Asynctask ------------

    private class EarningReportOperation extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.unique_id,Preferences.getUserId());
            // The weekly dashboard endpoint; its response also carries the main balance, today's
            // amount and the month total.
            String result= Utils.ResponsePostMethod(Constants.android_dashboard_earning,KeyParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response=new JSONObject(result);
                    if(Response.getString(Constants.flag).equals("true")){
                            // A total that is empty or the text "null" is shown and stored as
                            // zero.
                            if (Response.getJSONObject(Constants.data).getString(Constants.total).isEmpty()
                                    || Response.getJSONObject(Constants.data).getString(Constants.total).equals(null) || Response.getJSONObject(Constants.data).getString(Constants.total).equals("null")) {
                                txtMainBalance.setText(getString(R.string.rs) + "0.0");
                                // The balance is saved in Preferences and copied to MainActivity's
                                // static wallet text, so the activity shows the same figure as
                                // this screen.
                                Preferences.setMainBalance(getString(R.string.rs) + "0.0");
                                MainActivity.txtWallet.setText(Preferences.getMainBalance());
                            } else {
                                txtMainBalance.setText(getString(R.string.rs) + Response.getJSONObject(Constants.data).getString(Constants.total));
                                Preferences.setMainBalance(getString(R.string.rs) + Response.getJSONObject(Constants.data).getString(Constants.total));
                                MainActivity.txtWallet.setText(Preferences.getMainBalance());
                            }
                        // Slot 6 holds today and slot 0 the oldest day, matching last7Days, where
                        // index 6 is today's name. setData pairs label and amount by the same
                        // index, so both arrays must keep this order.
                        lastWeekAmount = new String[7];
                        lastWeekAmount[6] =Response.getJSONObject(Constants.data).getString(Constants.today);
                        lastWeekAmount[5] =Response.getJSONObject(Constants.data).getString(Constants.tomorrow);
                        lastWeekAmount[4] =Response.getJSONObject(Constants.data).getString(Constants.day3);
                        lastWeekAmount[3] =Response.getJSONObject(Constants.data).getString(Constants.day4);
                        lastWeekAmount[2] =Response.getJSONObject(Constants.data).getString(Constants.day5);
                        lastWeekAmount[1] =Response.getJSONObject(Constants.data).getString(Constants.day6);
                        lastWeekAmount[0] =Response.getJSONObject(Constants.data).getString(Constants.day7);
                        // Today's amount goes both into slot 6 of the week array and into the
                        // summary field.
                        txtToday.setText(getString(R.string.rs) + Response.getJSONObject(Constants.data).getString(Constants.today));
                        txtThisMonth.setText(getString(R.string.rs) + Response.getJSONObject(Constants.data).getString(Constants.this_month));
                        // The week total is read from the top level of the response, while the
                        // month total is read from the nested data object.
                        thisWeekTotal = getString(R.string.rs) + Response.getString(Constants.this_week);
                        // Kept for ThisMonthReportOperation and the This Month choice, which show
                        // it as the month total.
                        thisMonthTotal = getString(R.string.rs) + Response.getJSONObject(Constants.data).getString(Constants.this_month);
                        txtTotal.setText(thisWeekTotal);
                        // last7Days and lastWeekAmount must both hold 7 entries for setData to
                        // give every day an amount.
                        Log.e("last7Days.length",""+last7Days.length);
                        Log.e("lastWeekAmount.length",""+lastWeekAmount.length);
                        BarChartReport();
                        // The first chart shown on opening is this week's, and txtTotal carries
                        // its total.
                        setData(last7Days.length, last7Days, lastWeekAmount);
                    }else{
                        Toast.makeText(getActivity(),Response.getString(Constants.message),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Same handling as the monthly tasks: a JSON error shows the not-connected
                    // message.
                    Toast.makeText(getActivity(),getString(R.string.intertnet_not_connected),Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //---------------------------------- Get All Earning Asynctask ------------

    private class GetEarningReportOperation extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            // This endpoint takes the user id under a different key constant from the other three
            // requests.
            KeyParams.put(Constants.user_unique_id,Preferences.getUserId());
            String result= Utils.ResponsePostMethod(Constants.get_earning_report,KeyParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                // The weekly dashboard follows, so that its progress dialog does not replace this one while it shows.
                new EarningReportOperation().execute();
                try {
                    JSONObject Response=new JSONObject(result);
                    if(Response.getString(Constants.flag).equals("true")){

                        // Today's earning is shown against its setting amount as "earned/target"
                        // in the same box.
                        String selfearningBox = Response.getString("today_earning");
                        String downearningBox = Response.getString("today_downearning");
                        String selfRemaining = Response.getString("today_earn_setting_amt");

                       String selfearning = Response.getString("earning");
                        String Downearning = Response.getString("down_earning");
                        String Extraearning = Response.getString("balance_variation");
                        String Recharge = Response.getString("recharge");
                        String Wallet = Response.getString("paytm");
                        String Bitcoin = Response.getString("bit_coin");
                        String MainBalance = Response.getString("final_balance");
                        // Above the setting amount the text turns white and below it red; when the
                        // two are equal the colour set by the layout or an earlier response stays.
                        // Example: "120" against "100" turns white. A value that is not a number
                        // throws here, and the outer catch leaves all the boxes unfilled.
                        if(Float.parseFloat(selfearningBox)>Float.parseFloat(selfRemaining)){
                            tvSelfearningBox.setTextColor(getResources().getColor(R.color.colorWhite));
                        }else if(Float.parseFloat(selfearningBox)<Float.parseFloat(selfRemaining)){
                            tvSelfearningBox.setTextColor(getResources().getColor(R.color.red));
                        }
                        // Each remaining field gets the rs prefix before the raw server string;
                        // the values are shown as sent, without reformatting.
                        tvSelfearningBox.setText(getContext().getString(R.string.rs) + selfearningBox + "/"+selfRemaining);
                        tvDownEarningBox.setText(getContext().getString(R.string.rs) + downearningBox);
                        tvSelfearning.setText(getContext().getString(R.string.rs) + selfearning);
                        tvDownearning.setText(getContext().getString(R.string.rs) + Downearning);
                        tvExtraearning.setText(getContext().getString(R.string.rs) + Extraearning);
                        tvRecharge.setText(getContext().getString(R.string.rs) + Recharge);
                        tvWallet.setText(getContext().getString(R.string.rs) + Wallet);
                        tvBitCoin.setText(getContext().getString(R.string.rs) + Bitcoin);
                        tvMainBalance.setText(getContext().getString(R.string.rs) + MainBalance);
                    }else{
                        Toast.makeText(getActivity(),Response.getString(Constants.message),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Unlike the other tasks, a JSON error here is only printed, with no message
                    // to the user; the weekly request above has already been started.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
