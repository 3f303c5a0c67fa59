package in.plt.gujapps.digital.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.fragment.HomeFragmentNew;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.TouchImageView;
import in.plt.gujapps.digital.utils.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one offer, passed as JSON in the "AdsRowDetail" extra. Once the page loads, it counts down
 * the offer's time and then reports the view to the server, which updates the wallet balance. It
 * also lets the user like or unlike the offer.
 */
public class AdsDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView wvOfferImage;
    private ImageButton ibtnLikeUnlike;
    private JSONObject jRowData;
    private TextView txtWallet, tvTitle, tvSecondRemaining, tvDesc, tvDesc1, tvReadMore, tvLikeCount, tvGotToWeb, txtPaisa, txtPaisa1;
    private ImageView ivLogo;
    private TouchImageView ivMain;
    private MarsApplication application;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private String adType = "", ad_id = "", likeUnlike = "", desc = "";
    private Timer timer;
    /**
     * Seconds left before the view is reported. Without a time field it stays 0, so the report
     * goes out on the first tick.
     */
    private int second = 0;
    /**
     * True until the view has been reported or the user leaves. Once false, no countdown or report
     * starts again on this screen.
     */
    private Boolean isApiCall = true;
    /**
     * Cleared on the first timer tick. Later onPageFinished calls, from followed links or
     * redirects, then do not start another countdown.
     */
    private Boolean isLoad = true;
    private LinearLayout llytBottomAdView, llytTitleDesc, llytBottomDesc;
    private ProgressBar prg;
    /**
     * Index into HomeFragmentNew.offerJObjList, used to mirror like changes back to that list. It
     * defaults to 0 when the extra is absent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Views must be bound before CustomeActionBarSet and AdsDataDisplay write to them.
        findViewById();
        MarsApplication.getInstance().trackScreenView(getString(R.string.OffersDetails));
        CustomeActionBarSet(getString(R.string.OffersDetails));

        AdsDataDisplay();
    }

    /*
    Find id for views
     */
    private void findViewById() {
        position = getIntent().getIntExtra("position", 0);
        adType = getIntent().getStringExtra("add_type");
        application = (MarsApplication) getApplicationContext();
        options = application.getSimpleImageOptions(R.drawable.icon_nofound);
        imageLoader = ImageLoader.getInstance();

        llytTitleDesc = (LinearLayout) findViewById(R.id.llytTitleDesc);
        llytBottomDesc = (LinearLayout) findViewById(R.id.llytBottomDesc);
        ibtnLikeUnlike = (ImageButton) findViewById(R.id.ibtnLikeUnlike);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSecondRemaining = (TextView) findViewById(R.id.tvSecondRemaining);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvReadMore = (TextView) findViewById(R.id.tvReadMore);
        tvDesc1 = (TextView) findViewById(R.id.tvDesc1);
        tvGotToWeb = (TextView) findViewById(R.id.tvGotToWeb);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivMain = (TouchImageView) findViewById(R.id.ivMain);
        txtPaisa = (TextView) findViewById(R.id.txtPaisa);
        txtPaisa1 = (TextView) findViewById(R.id.txtPaisa1);
        tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);
        wvOfferImage = (WebView) findViewById(R.id.wvOfferImage);
        llytBottomAdView = (LinearLayout) findViewById(R.id.llytAddView);
        prg = (ProgressBar) findViewById(R.id.prg);
        ibtnLikeUnlike.setOnClickListener(this);
        tvDesc.setOnClickListener(this);
        tvReadMore.setOnClickListener(this);
        tvGotToWeb.setOnClickListener(this);
        ivMain.setOnClickListener(this);
    }

    /**
     * Meathod to Custom Action Bar set
     *
     * @param Title Title of Application in Custom ActionBar
     */
    private void CustomeActionBarSet(String Title) {
        // set custom ActionBar view with title and wallet balance
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.custome_actionbar, null);
        ActionBar mActionBar = getSupportActionBar();

        // ORing keeps the existing options, such as home-as-up, while adding the custom view.
        mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        txtWallet = (TextView) mCustomView.findViewById(R.id.txtWallet);
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);

        txtTitle.setText(Title);
        txtWallet.setText(Preferences.getMainBalance());

        android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mCustomView.setLayoutParams(layout);
        mActionBar.setCustomView(mCustomView);
        AdsDetailActivity.this.setTitle(Title);
    }

    /**
     * get ad data from the intent extra and display it
     */
    private void AdsDataDisplay() {
        try {

            // getString throws JSONException for a missing key. Every step after the failing key
            // is then skipped, leaving the screen partly filled.
            jRowData = new JSONObject(getIntent().getStringExtra("AdsRowDetail"));

            ad_id = jRowData.getString(Constants.id);
            tvTitle.setText(jRowData.getString(Constants.name));
            desc = jRowData.getString(Constants.description);
            tvDesc.setText(desc);
            tvDesc1.setText(desc);
            // Line count is only known after layout, so the check is posted to run once tvDesc1 is
            // measured. "Read more" appears only beyond 3 lines.
            tvDesc1.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvDesc1.getLineCount();
                    Log.e("Line", ":-" + lineCount);
                    if (lineCount > 3) {
                        tvReadMore.setVisibility(View.VISIBLE);
                    } else {
                        tvReadMore.setVisibility(View.GONE);
                    }
                }
            });
            txtPaisa.setText(jRowData.getString(Constants.paisa));
            txtPaisa1.setText(jRowData.getString(Constants.paisa));
            if (jRowData.has(Constants.time)) {
                second = jRowData.getInt(Constants.time);
            }

            // The server may send an empty string, or a JSON null that getString returns as
            // "null". Both are shown and counted as 0.
            if (jRowData.getString(Constants.likes_count).isEmpty() || jRowData.getString(Constants.likes_count).equals("null")) {
                tvLikeCount.setText("0");
                jRowData.put(Constants.likes_count, "0");
            } else
                tvLikeCount.setText(jRowData.getString(Constants.likes_count));

            // "0" means not yet liked and shows ic_like. Any other value shows ic_unlike.
            likeUnlike = jRowData.getString(Constants.likes);
            if (likeUnlike.equals("0")) {
                ibtnLikeUnlike.setImageResource(R.drawable.ic_like);
            } else
                ibtnLikeUnlike.setImageResource(R.drawable.ic_unlike);

            imageLoader.displayImage(Constants.MainUrl + jRowData.getString(Constants.logo_url), ivLogo, options);
            String imageUrl = jRowData.getString(Constants.image_url);

            // With an image, the WebView renders it through a small HTML page. Otherwise it loads
            // the offer's own url and hides the title and description blocks.
            if (!imageUrl.isEmpty() && !imageUrl.equals("null")) {
                txtPaisa1.setVisibility(View.GONE);
                llytTitleDesc.setVisibility(View.VISIBLE);
                llytBottomDesc.setVisibility(View.VISIBLE);
                wvOfferImage.getSettings().setLoadWithOverviewMode(true);
                wvOfferImage.getSettings().setUseWideViewPort(true);
                // Enable Javascript
                wvOfferImage.getSettings().setJavaScriptEnabled(true);
                wvOfferImage.setWebViewClient(new myWebClient());
                wvOfferImage.getSettings().setBuiltInZoomControls(true);
                // htmlEncode escapes quotes, so the URL cannot end the src attribute early.
                // Overview mode with a wide viewport zooms the fixed 520x620 image out to fit.
                final String sHtmlTemplate = "<html><head></head><body style='text-align: center;' ><img width='520px' height='620px' align='middle'  src='" + TextUtils.htmlEncode(Constants.MainUrl + imageUrl) + "' /></body></html>";
                wvOfferImage.loadDataWithBaseURL(null, sHtmlTemplate, "text/html", "utf-8", null);

            } else {
                txtPaisa1.setVisibility(View.VISIBLE);
                llytTitleDesc.setVisibility(View.GONE);
                llytBottomDesc.setVisibility(View.GONE);
                final String url = jRowData.getString(Constants.url);
                Log.e("url", ":-" + url);

                wvOfferImage.getSettings().setLoadWithOverviewMode(true);
                wvOfferImage.getSettings().setUseWideViewPort(true);
                // Enable Javascript
                wvOfferImage.getSettings().setJavaScriptEnabled(true);
                wvOfferImage.getSettings().setBuiltInZoomControls(true);
                wvOfferImage.setWebViewClient(new myWebClient());
                wvOfferImage.loadUrl(url);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    if press on back button finish activity
     */
    @Override
    public void onBackPressed() {
        backCode();
        super.onBackPressed();
    }

    /**
     * for back pressed
     */
    private void backCode() {
        try {
            // timer stays null until a page has finished loading. The catch absorbs that case.
            timer.cancel();
            timer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops a queued tick or a later onPageFinished from reporting the view after leaving.
        isApiCall = false;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar up arrow behaves like the back button.
                backCode();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * ================================== manage timer ====================================================
     */
    class secondTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoad = false;
                    Log.e("second", ":" + second);

                    // Example: with time 5 the display shows 5, 4, 3, 2, 1, 0. The report is sent
                    // on the tick showing 0, about 5 seconds after the first tick.
                    tvSecondRemaining.setText(String.valueOf(second));
                    if (second == 0) {
                        timer.cancel();
                        timer.purge();
                        // Reports only while still on screen and not yet reported.
                        if (isApiCall) {
                            if (Utils.isNetworkAvailable(AdsDetailActivity.this, true)) {
                                new SendAdvertise().execute();
                            }
                        }
                    } else {
                        second--;
                    }
                }
            });
        }
    }

    private void openDescriptionDialog(String description) {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 90% of screen width, e.g. 1080 px gives a 972 px dialog.
        int screenWidth = (int) (metrics.widthPixels * 0.90);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_description);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);

        txtDescription.setText(description);

        ImageButton ibtnClose = (ImageButton) dialog.findViewById(R.id.ibtnClose);
        ibtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /*
    * open pressed offer on browser url
    * */
    private void UrlOpen() {
        try {
            // Opens the offer URL in whatever external app handles it.
            Uri uri = Uri.parse(jRowData.getString(Constants.url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*******************************************
     * ====================================== Async Task Class for OfferOperation ==============================================
     *******************************************/
    private class SendAdvertise extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.ad_id, ad_id);
            // Views are always reported with the ad type Constants.offer_tbl.
            KeyParams.put(Constants.ad_type, Constants.offer_tbl);
            KeyParams.put(Constants.key, Utils.getKey(AdsDetailActivity.this));

            String result = Utils.ResponsePostMethod(Constants.Offer_view, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                try {
                    JSONObject Response = new JSONObject(result);
                    // Cleared on any parseable reply, successful or not, so the view is reported
                    // at most once per screen.
                    isApiCall = false;
                    if (Response.getString(Constants.flag).equals("true")) {
                        Toast.makeText(AdsDetailActivity.this, Response.getString(Constants.message), Toast.LENGTH_SHORT).show();

                        // The stored balance keeps the currency prefix from R.string.rs in front
                        // of the server amount.
                        Preferences.setMainBalance(getString(R.string.rs) + Response.getString(Constants.user_balance));
                        txtWallet.setText(Preferences.getMainBalance());
                    } else {
                        Toast.makeText(AdsDetailActivity.this, Response.getString(Constants.message), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*******************************************
     * ====================================== Async Task Class for Like Unlike Operation ==============================================
     *******************************************/
    private class LikeUnlikesOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is dismissed in onPostExecute.
            Utils.pdialog(AdsDetailActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.id, ad_id);
            KeyParams.put(Constants.ad_type, adType);
            // The state sent is the one before this tap. It is flipped locally only when the
            // server answers with flag "true".
            KeyParams.put(Constants.likes, likeUnlike);
            KeyParams.put(Constants.key, Utils.getKey(AdsDetailActivity.this));

            String result = Utils.ResponsePostMethod(Constants.Update_Likes, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();

                try {
                    JSONObject Response = new JSONObject(result);

                    if (Response.getString(Constants.flag).equals("true")) {
                        // The displayed count comes from the server's total_like, while jRowData's
                        // count is adjusted by one locally.
                        tvLikeCount.setText(Response.getString(Constants.total_like));
                        if (likeUnlike.equals("0")) {
                            likeUnlike = "1";
                            ibtnLikeUnlike.setImageResource(R.drawable.ic_unlike);
                            jRowData.put(Constants.likes_count, String.valueOf(Integer.valueOf(jRowData.getString(Constants.likes_count)) + 1));
                        } else {
                            likeUnlike = "0";
                            ibtnLikeUnlike.setImageResource(R.drawable.ic_like);
                            jRowData.put(Constants.likes_count, String.valueOf(Integer.valueOf(jRowData.getString(Constants.likes_count)) - 1));
                        }
                        // Writes the new state back so the home list shows it on return. position
                        // must still match this offer's index.
                        HomeFragmentNew.offerJObjList.get(position).put(Constants.likes,likeUnlike);
                        HomeFragmentNew.offerJObjList.get(position).put(Constants.likes_count,jRowData.getString(Constants.likes_count));

                    } else {
                        Toast.makeText(AdsDetailActivity.this, Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            prg.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Loading the link here and returning true keeps navigation inside this WebView instead of
         * an external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            prg.setVisibility(View.GONE);
            // A countdown starts only while the view is still unreported and no tick has run yet.
            if (isApiCall) {
                if (isLoad) {
                    timer = new Timer();
                    // No initial delay, then one tick every 1000 ms.
                    timer.schedule(new secondTask(), 0, 1000);
                }
            } else {
                try {
                    timer.cancel();
                    timer.purge();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    @Override
    public void onClick(View v) {
        if (v == tvGotToWeb) {
            UrlOpen();
        } else if (v == tvDesc || v == tvReadMore) {
            try {
                openDescriptionDialog(desc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == ibtnLikeUnlike) {
            // Like and unlike need a network connection.
            if (Utils.isNetworkAvailable(AdsDetailActivity.this, true))
                new LikeUnlikesOperation().execute();
        }
    }
}
