/*
 * Shows a web page in a WebView, taking the URL from the fragment arguments, and runs a two-minute
 * countdown above the page when that URL equals the search-engine URL from Preferences. onCreate
 * reads the URL, and onCreateView builds the WebView and starts the load. The WebView client's
 * onPageFinished dismisses what Utils.pdialog opened and decides whether to show the countdown and
 * start it. The countdown state lives in the minute, second and colorchange fields, which the
 * timer task changes on the UI thread. onDestroyView stops the timer.
 */
package in.plt.gujapps.digital.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The URL arrives through the constructor, which keeps it in the fragment arguments so that a
 * recreated fragment has it too; lint's fragment-constructor check is silenced.
 */
@SuppressLint("ValidFragment")
public class TermsConditionFragment extends Fragment {
    private WebView wvTermsConditon;
    private TextView tvTimer;
    private String LoadUrl = "";
    /**
     * Countdown seconds. The value 60 means the countdown has not ticked yet, and onPageFinished
     * checks for it before starting one. Each tick decrements second before display, so the first
     * value shown is 59.
     */
    int second = 60;
    int minute = 1;
    /**
     * Counts the color changes made so far, from 0 to 3, so each of the three colors is applied
     * once.
     */
    int colorchange = 0;
    private int loadurlCount = 0;
    private Timer timer;

    public TermsConditionFragment() {
    }

    public TermsConditionFragment(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadUrl = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_condition, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View rootView) {
        wvTermsConditon = (WebView) rootView.findViewById(R.id.wvTermsConditon);
        tvTimer = (TextView) rootView.findViewById(R.id.tvTimer);


        // Opened before the load starts, and closed by Utils.pdialog_dismiss in onPageFinished.
        Utils.pdialog(getActivity());
        // Passing true clears the stored disk files as well, so the page is fetched again rather
        // than served from a stored copy.
        wvTermsConditon.clearCache(true);
        wvTermsConditon.setWebViewClient(new myWebClient());
        wvTermsConditon.getSettings().setJavaScriptEnabled(true);
        // With overview mode and a wide viewport, a page laid out for a desktop-width screen is
        // scaled down to fit the screen width.
        wvTermsConditon.getSettings().setLoadWithOverviewMode(true);
        wvTermsConditon.getSettings().setUseWideViewPort(true);
        wvTermsConditon.loadUrl(LoadUrl);


    }


    /**
     * Ticks once a second, starting at once: 120 ticks from 01:59 down to 00:00, then the timer
     * cancels itself; onDestroyView cancels it earlier.
     */
    private void TimerSet() {
        timer = new Timer();
        //Set the schedule function and rate
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, but views may only be changed on the
                // UI thread, so each tick is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            second--;
                            // Trace of the colors: second hits 30 at 01:30 (accent), then 0 at the
                            // end of the first minute (holo blue dark), then 30 again at 00:30
                            // (dark gray). The final 0 finds colorchange at 3 and changes nothing.
                            if ((second == 30) || (second == 0)) {

                                if (colorchange == 0) {

                                    colorchange++;
                                    tvTimer.setTextColor(getResources().getColor(R.color.colorAccent));
                                } else if (colorchange == 1) {

                                    colorchange++;
                                    tvTimer.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));

                                } else if (colorchange == 2) {

                                    colorchange++;
                                    tvTimer.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                }


                            }

                            // When the first minute ends, second reaches 0 and is set to 59 before
                            // display, so the text goes from 01:01 to 00:59 and never shows 01:00.
                            // At 0 in the last minute the timer is cancelled, and this same tick
                            // still writes 00:00.
                            if (minute == 1 && second == 0) {
                                minute--;
                                second = 59;

                            } else if (minute == 0 && second == 0) {

                                timer.cancel();
                            }
                            String stringTime = String.format("%02d:%02d", minute, second);
                            tvTimer.setText(stringTime);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }

        }, 0, 1000);


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            // Stops further ticks, which would otherwise keep posting updates to the views of a
            // destroyed layout.
            timer.cancel();
        }
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page follows is loaded in this same WebView. Returning true tells
            // WebView that the load was handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Utils.pdialog_dismiss();
            // This runs after every finished load, followed links included. LoadUrl is the
            // starting URL, not the URL that just finished. Since second never returns to 60 once
            // it has ticked, only the first finish can start the countdown.
            if (LoadUrl.equals(Preferences.getSearchEngineUrl()) && second == 60) {
                tvTimer.setVisibility(View.VISIBLE);
                TimerSet();
            } else {
                tvTimer.setVisibility(View.GONE);
            }

        }
    }

}
