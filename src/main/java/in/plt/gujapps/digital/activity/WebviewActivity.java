/*
 * Shows a web page whose title and address arrive as the "name" and "url" intent extras, and keeps
 * link navigation inside its own WebView. findViews shows the progress dialog from Utils before
 * the first load, and the WebViewClient subclass dismisses it whenever a page finishes.
 */
package in.plt.gujapps.digital.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Utils;

public class WebviewActivity extends AppCompatActivity{
    private WebView wvTermsConditon;
    private String LoadUrl = "";
    private Boolean isLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_terms_condition);
        findViews();
        setTitle(getIntent().getStringExtra("name"));
        MarsApplication.getInstance().trackScreenView("Sub Coupons Url Load");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void findViews() {
        LoadUrl = getIntent().getStringExtra("url");
        wvTermsConditon = (WebView) findViewById(R.id.wvTermsConditon);
        if(isLoad)
        Utils.pdialog(WebviewActivity.this);
        // The client is set and JavaScript turned on before loadUrl, so the first page already
        // runs through myWebClient and its scripts execute.
        wvTermsConditon.setWebViewClient(new myWebClient());
        wvTermsConditon.getSettings().setJavaScriptEnabled(true);
        wvTermsConditon.loadUrl(LoadUrl);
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

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, so later navigations also call the dismiss that
            // pairs with the Utils.pdialog call in findViews.
            Utils.pdialog_dismiss();
        }
    }
}
