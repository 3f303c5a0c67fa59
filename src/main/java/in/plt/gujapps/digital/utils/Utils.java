/*
 * Static helpers for an Android app: network checks, progress and alert dialogs, toasts, keyboard
 * hiding, email checks, date and name formatting, asset fonts, preference storage, clipboard
 * reading and POST requests to the app's server. Server requests go through ResponsePostMethod. It
 * reads the shared isHttpsCall flag and either sends a JSON body through RestClient, with the app
 * name and a getKey token added, or sends a form-encoded body through Apache HttpClient; both
 * append fileName to Constants.MainUrl. Mutable state lives in public static fields. The dialog
 * field links pdialog to pdialog_dismiss, so those calls must come in pairs. AdsDownloadApp makes
 * one such request off the UI thread and shows the server's message as a toast.
 */
package in.plt.gujapps.digital.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.https.RestClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * All members are static, so the public static fields below are process-wide: any caller can read
 * or overwrite them, and every later call sees the change.
 */
public class Utils {
	
	/**
	 * ResponsePostMethod declares a local of the same name, which hides this field inside that
	 * method.
	 */
	public static String Response = "";
	/**
	 * pdialog sets this and pdialog_dismiss reads it. Calling pdialog twice without dismissing
	 * replaces the reference, and the first dialog can then no longer be closed through
	 * pdialog_dismiss.
	 */
	public static Dialog dialog;
	public static int screenHeight;
	public static int screenWidth;	
	public static String adsPackageName = "", offerwallPackageName = "";	
	public static String Lato_Regular = "TCM.TTF";		
	public static boolean isOfferwall=false;
	public static boolean isOfferRefresh=false;
	public static String gcm_id;
	/**
	 * Picks the transport in ResponsePostMethod. True sends a JSON body through RestClient; false
	 * sends form fields through Apache HttpClient. Because it is static, a change applies to every
	 * later request.
	 */
	public static boolean isHttpsCall = true;
	public static String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static Boolean query = false;
		
	// Fonts
	public static String MyriadPro = "TCM.TTF";
	/**
	 * Like Lato_Regular and MyriadPro, these hold asset file names. setLayoutFontName and
	 * SpecificNameFont add the "font/" prefix to them.
	 */
	public static String SHRUTI = "TCM.TTF";
	public static String SHRUTI_BOLD = "TCM.TTF";

	static Boolean isRetryNetwork = false;
	
	/**
	 * The result depends on the order of the array. A connected WIFI entry sets true and a later
	 * connected MOBILE entry resets it to false. With both connected, the answer follows whichever
	 * type comes last. It uses the application context, so no Context is needed.
	 */
	public static boolean isNetworkWifiAvailable() { 
	    boolean isWifi = false;
	    ConnectivityManager connectivitymanager = (ConnectivityManager) MarsApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivitymanager.getAllNetworkInfo(); 
        for (NetworkInfo netInfo : networkInfo) {
        	if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
				        if (netInfo.isConnected())
				            isWifi = true;

			// This is not an else branch: it runs for every entry, so a connected mobile network
			// found after the WiFi one overrides the earlier true.
			if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
	        if (netInfo.isConnected())
	        	isWifi = false;
		}
        return isWifi;
	}
	
	/**
	 * Any non-empty installer package name counts, not one particular store. A null or empty name
	 * gives false, and any Throwable is printed and also leaves the result false.
	 */
	public static boolean isDownloadFromStore(Context context) {
	    boolean result = false;
	    try {
	        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
	        if (!TextUtils.isEmpty(installer)) {
	            result = true;
	        } else {
	            result = false;
	        }
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    return result;
	}
		
	/**
     * To show progress dialog
     * @param context
     */
    public static void pdialog(Context context) {
        // Stores the new dialog in the shared field so pdialog_dismiss can find it. It builds and
        // shows a view, so it must run on the UI thread.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_progressbar);
        // With cancel disabled, the back key cannot close the dialog. Only pdialog_dismiss, or
        // code that holds the field, can.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * To dismiss dialog
     */
    public static void pdialog_dismiss() {
        // Any exception from dismiss is swallowed, so this never throws. With no dialog, or one
        // already hidden, it does nothing.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception exception) {
        }
    }
    
    /**
     * This function used to check internet is connected or not.
     * @param _context
     * @return boolean
     */
    public static boolean isConnectingToInternet(Context _context) {
		// Returns true as soon as any network of any type is in the CONNECTED state. A network
		// that is only CONNECTING does not count here, unlike in isNetworkAvailable.
		ConnectivityManager connectivitymanager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivitymanager != null) {
			NetworkInfo[] info = connectivitymanager.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
		}
		return false;
    }
    
    /*
   	 * This function is used to check if a network is available and optionally
   	 * display error dialog if there is no network connection.
   	 */
   	public static boolean isNetworkAvailable(final Activity context, boolean canShowErrorDialogOnFail) {
   		// Works in two stages: a network type must first report isAvailable, and then
   		// isConnectedOrConnecting. So a network that is still connecting counts as available. A
   		// null context returns false and shows nothing.
   		boolean isNetAvailable = false;

   		// Check connectivity
   		if (context != null) {
   			ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
   			if (connectivitymanager != null) {
   				boolean mobileNetwork = false;
   				boolean wifiNetwork = false;
   				boolean mobileNetworkConnecetd = false;
   				boolean wifiNetworkConnecetd = false;
   				NetworkInfo mobileInfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
   				NetworkInfo wifiInfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

   				if (mobileInfo != null) {
   					mobileNetwork = mobileInfo.isAvailable();
   				}
   				if (wifiInfo != null) {
   					wifiNetwork = wifiInfo.isAvailable();
   				}

   				// Connection state is read only when at least one type is available. Otherwise
   				// both connected flags stay false and the result is false.
   				if (wifiNetwork || mobileNetwork) {
   					// Network is available; check whether it is connected
   					if (mobileInfo != null) {
   						mobileNetworkConnecetd = mobileInfo.isConnectedOrConnecting();
   					}
   					if (wifiInfo != null) {
   						wifiNetworkConnecetd = wifiInfo.isConnectedOrConnecting();
   					}
   				}
   				if (mobileNetworkConnecetd || wifiNetworkConnecetd) {
   					isNetAvailable = true;
   				} else {
   					isNetAvailable = false;
   				}
   			}

   			// The alert appears only on failure when the caller asks for it. Posting it with
   			// runOnUiThread lets background threads call this method.
   			if (!isNetAvailable && canShowErrorDialogOnFail) {

   				// Throw error dialog
   				Log.v("TAG", "context : " + context.toString());
   				// This holds for every non-null context, because the parameter is already declared
   				// as an Activity.
   				if (context instanceof Activity) {
   					context.runOnUiThread(new Runnable() {
   						public void run() {
   							// Passes isFinish as false, so OK closes only the alert and the
   							// activity stays open.
   							Utils.displayAlertFinish(context, context.getString(R.string.app_name), context
   									.getString(R.string.intertnet_not_connected), false);

   						}
   					});
   				}
   			}
   		}

   		return isNetAvailable;
   	}
   	
   	public static void displayAlertFinish(final Activity context, String strTitle, String strMessage, boolean isFinish) {
		// Uses a local dialog, not the shared field, so this alert and the progress dialog do not
		// replace each other.
		final Dialog dialog = new Dialog(context);
		View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_ok_alertdialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(dialogView);
		// A transparent window background lets the inflated layout draw its own outline in place
		// of the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView txtTitleAlert = (TextView) dialogView.findViewById(R.id.txtTitleAlert);
		TextView txtErrorDesc = (TextView) dialogView.findViewById(R.id.txtErrorDesc);
		Button btnOkAlert = (Button) dialogView.findViewById(R.id.btnOkAlert);
		txtTitleAlert.setText(strTitle);
		txtErrorDesc.setText(strMessage);

		btnOkAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The alert is cancelled before finish. With isFinish true, one tap closes both
				// the alert and the calling activity.
				if (isFinish) {
					dialog.cancel();
					context.finish();
				} else {
					dialog.cancel();
				}
			}
		});

		dialog.show();
       
	}
   	
   	/**
	 * Display Toast Message 
	 * @param ToastMessage
	 */
	public static void showToast(String ToastMessage){
		// Uses the application context, so callers need no Activity. Toast.makeText still needs a
		// thread with a Looper, normally the main thread.
		Toast.makeText(MarsApplication.getAppContext(), ToastMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Hide virtual keyboard
	 * 
	 * @param v
	 */
	public static void keyBoardHide(View v,Activity mActivity)
	{
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from v, so v must be attached to a window in mActivity. The flag 0 hides
		// the keyboard without any extra conditions.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Validate email id. email id return true and not email return false
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		// Set the email pattern string
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		// Match the given string with the pattern
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);

		// check whether match is found
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}

	/**
	 * Get Device Name
	 * 
	 * @return String
	 */
	public static String getDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// The check is case-sensitive. With MANUFACTURER "maker", MODEL "maker X1" gives "Maker
		// X1" and MODEL "X1" gives "Maker X1". MODEL "Maker X1" does not start with "maker", so it
		// gives "Maker Maker X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty input gives "". Only the first character is upper-cased and the rest is left
	 * as it is, so "lGE" becomes "LGE".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
	/**
	 * Convert milli seconds to date as per format
	 * @param milliSeconds
	 * @param dateFormat
	 * @return String
	 */
	public static String getMilliSecondsToDate(String milliSeconds,String dateFormat){
		// milliSeconds must be a decimal epoch time; any other text makes Long.parseLong throw,
		// and nothing here catches it. Formatting uses the device's default time zone and locale,
		// so "0" with "HH:mm" gives "00:00" only in a zone at UTC offset zero.
		String strDate = "";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(Long.parseLong(milliSeconds));
		strDate = formatter.format(calendar.getTime());
		return strDate;
	}
	
	/**
	 * Convert Package name to app name 
	 * @param package_name
	 * @return
	 */
	public static String getPackagenameToAppname(String package_name){
		
		// Looks up the installed package's label. A package that is not installed falls back to
		// the fixed text "(unknown)" and does not throw.
		PackageManager pm = MarsApplication.getAppContext().getPackageManager();
		ApplicationInfo ai;
		try {
		    ai = pm.getApplicationInfo(package_name, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		    ai = null;
		}
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		return applicationName;
	}
	
	/**
	 * Apply font as per layout specific 
	 * @param root
	 * @param fontName
	 * @return
	 */
	public static void setLayoutFontName(ViewGroup root,String fontName) {
		 // Loads the typeface once per call and applies it to every TextView at any depth under
		 // root. EditText and Button extend TextView, so the first test catches them. The method
		 // recurses only into ViewGroups that are not TextViews. A missing asset makes
		 // createFromAsset throw, and nothing here catches it.
		 Typeface customFont = Typeface.createFromAsset(MarsApplication.getAppContext().getAssets(), "font/"+fontName);
		 int count = root.getChildCount();
		 for (int i = 0; i < count; i++) {
		     View v = root.getChildAt(i);
		     if ((v instanceof TextView) || (v instanceof EditText) || (v instanceof Button)) {
		         TextView tv = (TextView)v;
		         tv.setTypeface(customFont);
		     } 
		     else if (v instanceof ViewGroup) {
		    	 setLayoutFontName((ViewGroup) v,fontName);
		     }
		 }
	}
	
	/**
	 * Create a typeface from the given font asset name
	 * @param fontName
	 * @return
	 */
	public static Typeface SpecificNameFont(String fontName){
		// Builds a new Typeface from assets/font/fontName on every call; nothing is cached.
		Typeface typeFace = Typeface.createFromAsset(MarsApplication.getAppContext().getAssets(), "font/"+fontName);
		return typeFace;
	}
	
	/**
	 * Get Key
	 * 
	 * @param mContext
	 * @return String
	 */
	public static String getKey(Context mContext) {

		// Builds the token from the current time in milliseconds followed by the first five
		// characters of the device ID. Each digit character becomes a fixed six-character segment,
		// and the segments are joined with commas. A 13-digit time gives an 18-character array, so
		// the result has up to 18 segments. Any exception before the loop, such as a null ID,
		// returns "".
		String strKey = "";
		try {
			/** Current time */
			Long tsLong = System.currentTimeMillis();
			String ts = tsLong.toString();

			// Sized to the number of time digits plus exactly five, so the device-ID characters
			// fill the array to its end.
			char[] finalArray = new char[ts.length() + 5];

			/** Convert current time in char[] */
			char[] cArray = ts.toString().toCharArray();

			/** Get Device Id */
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceID = telephonyManager.getDeviceId().toString();
			String maa = deviceID.toString();
			// substring(0, 5) throws when the ID has fewer than five characters. The catch below
			// then returns an empty key.
			char[] cArray1 = maa.toString().substring(0, 5).toCharArray();

			/** Merge all char array */
			for (int i = 0; i < cArray.length; i++) {
				finalArray[i] = cArray[i];
			}

			for (int i = 0; i < cArray1.length; i++) {
				finalArray[cArray.length + i] = cArray1[i];
			}

			// A comma goes before every segment except the first, which is why each branch tests
			// whether strKey is still empty. Characters other than '0' to '9' add nothing.
			for (int i = 0; i < finalArray.length; i++) {
				if (String.valueOf(finalArray[i]).toString().equals("0")) {
					if (strKey.equals("")) {
						strKey = "987652";
					} else {
						strKey = strKey + ",987652";
					}
				} else if (String.valueOf(finalArray[i]).toString().equals("1")) {
					if (strKey.equals("")) {
						strKey = "326589";
					} else {
						strKey = strKey + ",326589";
					}

				} else if (String.valueOf(finalArray[i]).toString().equals("2")) {
					if (strKey.equals("")) {
						strKey = "alaksj";
					} else {
						strKey = strKey + ",alaksj";
					}
				} else if (String.valueOf(finalArray[i]).toString().equals("3")) {
					if (strKey.equals("")) {
						strKey = "po54lm";
					} else {
						strKey = strKey + ",po54lm";
					}
				} else if (String.valueOf(finalArray[i]).toString().equals("4")) {
					if (strKey.equals("")) {
						strKey = "65s6d1";
					} else {
						strKey = strKey + ",65s6d1";
					}
				} else if (String.valueOf(finalArray[i]).toString().equals("5")) {
					if (strKey.equals("")) {
						strKey = "898poi";
					} else {
						strKey = strKey + ",898poi";
					}
				} else if (String.valueOf(finalArray[i]).toString().equals("6")) {
					if (strKey.equals("")) {
						strKey = "9q8w5c";
					} else {
						strKey = strKey + ",9q8w5c";
					}
				} else if (String.valueOf(finalArray[i]).toString().equals("7")) {
					if (strKey.equals("")) {
						strKey = "asc326";
					} else {
						strKey = strKey + ",asc326";
					}
				} else if (String.valueOf(finalArray[i]).toString().equals("8")) {
					if (strKey.equals("")) {
						strKey = "pl92ra";
					} else {
						strKey = strKey + ",pl92ra";
					}
				} else if (String.valueOf(finalArray[i]).toString().equals("9")) {
					if (strKey.equals("")) {
						strKey = "3as2xc";
					} else {
						strKey = strKey + ",3as2xc";
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strKey;
	}
	
	  /**
	   * Performs an HTTP Post request to the specified url with the
	   * specified parameters.
	   *
	   * @param dataToSend The data to send
	   * @return The server's response
	   */
	  public static String post(String serverUrl, String dataToSend)
	  {
		// Returns the body of a 200 response, with "\n" added after every line including the last.
		// Any other status, or an IOException, gives null. Connect and read timeouts are each 30
		// seconds.
		String s = null;  
		try
		  {
			  // Create connection
			  
			  	URL url = new URL(serverUrl);
			      HttpURLConnection con = (HttpURLConnection) url.openConnection();
			      con.setConnectTimeout(30000);
			      con.setReadTimeout(30000);
			      con.setRequestMethod("POST");
			      con.setDoOutput(true);
			    
			      // Send the post data
			      OutputStream os = con.getOutputStream();
			      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			      writer.write(dataToSend);

			      writer.flush();
			      writer.close();
			      os.close();
			      // The body is fully written and its streams closed before the status is read,
			      // because getResponseCode sends the request and waits for the reply.
			      int responseCode = con.getResponseCode();

			      // Check for ok response from server

			      if (responseCode == HttpURLConnection.HTTP_OK)
			      {
			    	StringBuilder sb = new StringBuilder();
			        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			        String line = null;
			        while ((line = reader.readLine()) != null)
			        {
			          sb.append(line).append("\n");
			        }
			        reader.close();
			        
			        s = sb.toString();
			      }
			      else
			      {
			        Log.e(TAG, "ERROR - Invalid response code from server " + responseCode);
			        
			      }
			      con.disconnect();

		  }
		  catch (IOException e)
		  {
		    e.printStackTrace();
		    Log.e(TAG, "ERROR " + e);
		  }
		  return s;
	  }
	
	/**
	 * Send Data using POST Method
	 * 
	 * @param fileName
	 * @param sendValuHash
	 * @return
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String ResponsePostMethod(String fileName,HashMap<String, String> sendValuHash) {
		// Each call keeps its own reply, so tasks running at once (NetworkFragment uses the
		// thread pool) never return each other's.
		String Response = "";
		// Returns "" if either transport throws. On SDK levels above Gingerbread, StrictMode by
		// default makes network calls on the main thread throw NetworkOnMainThreadException.
		// permitAll lifts that policy for the calling thread, and the change lasts beyond this
		// call.
		try {
			if ((Build.VERSION.SDK_INT) > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			if(isHttpsCall){
				Response = HttpsUrlSendRequest(fileName, sendValuHash);
			}else{
				Response = HttpUrlSendRequest(fileName, sendValuHash);
			}		        
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response;
	}
	
	/**
	 * Send Data using HTTPS protocol
	 * @param fileName
	 * @param sendValuHash
	 * @return
	 */
	private static String HttpsUrlSendRequest(String fileName, HashMap<String, String> sendValuHash) {		
		// Builds one JSON object: the app name and a fresh getKey token come first, then every map
		// entry. An entry is dropped only when both its key and its value are empty. Any exception
		// gives "".
		String strHttpsResponse = "";
		try {		
			String url = Constants.MainUrl+fileName;
			JSONStringer jsonStringer = new JSONStringer().object();
			jsonStringer.key(Constants.application_name).value(MarsApplication.getAppContext().getString(R.string.app_name));
			jsonStringer.key(Constants.key).value(Utils.getKey(MarsApplication.getAppContext()));
			for (String key : sendValuHash.keySet()) {
				if (key.isEmpty() && sendValuHash.get(key).isEmpty()) {
				} else {					
					jsonStringer.key(key).value(sendValuHash.get(key));
				}
			}
			jsonStringer.endObject();
			
			RestClient rest = RestClient.getInstance();
			strHttpsResponse = rest.sendPostReq(url, jsonStringer);
			}catch (Exception e) {
			e.printStackTrace();
		}
		return strHttpsResponse;
	}
	
	/**
	 * Send Data using HTTPS protocol
	 * @param fileName
	 * @param jsonStringer
	 * @return
	 */
	public static String HttpsUrlSendRequestJsonStringer(String fileName, JSONStringer jsonStringer) {
		// The caller supplies the complete body. Unlike HttpsUrlSendRequest, this adds no app name
		// and no key token.
		String strHttpsResponse = "";
		try {
			String url = Constants.MainUrl+fileName;
			RestClient rest = RestClient.getInstance();
			strHttpsResponse = rest.sendPostReq(url, jsonStringer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strHttpsResponse;
	}
	
	/**
     * HTTP request with form-encoded parameters
     * @param fileName
     * @param sendValuHash
     * @return
     */
    private static String HttpUrlSendRequest(String fileName, HashMap<String, String> sendValuHash){
    	// Sends the map as form fields. Unlike the HTTPS path, it adds no app name and no key
    	// token. jObject is built only for the log line. BasicResponseHandler throws for statuses
    	// of 300 and above, and these are caught as ClientProtocolException, which leaves "".
    	// Connecting may take 30 seconds and each read up to 100.
    	String sResponse = "";
        try {
	           
        	// 2 is only the starting capacity; the list grows to fit every map entry.
        	List<NameValuePair> values = new ArrayList<NameValuePair>(2);
        	JSONObject jObject = new JSONObject();
        	
        	for (String key : sendValuHash.keySet()) {
        		 values.add(new BasicNameValuePair(key, sendValuHash.get(key)));
                 jObject.put(key, sendValuHash.get(key));
			}
        	
        	Log.e("RequestJObjedct", ":-"+jObject);
	           String url = Constants.MainUrl+fileName;
	           
	           HttpPost httppost = new HttpPost(url);
	            
	           HttpParams httpParams = new BasicHttpParams();
	           HttpConnectionParams.setConnectionTimeout(httpParams, 30000); // Timeout Limit
	           HttpConnectionParams.setSoTimeout(httpParams, 100000);
	           HttpClient client = new DefaultHttpClient(httpParams);
	    	   
	    	 //Post Data
	           httppost.setEntity(new UrlEncodedFormEntity(values));
	           ResponseHandler<String> responseHandler = new BasicResponseHandler();
	            sResponse = client.execute(httppost, responseHandler);
	            client.getConnectionManager().shutdown();
	    	   
        } catch (ClientProtocolException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
        Log.e("Reponse....", ""+fileName+":-"+Response );
        return sResponse;
        
	}
    
    /**
     * Returns a JSON string that holds the WiFi MAC, with colons stripped, the http.agent user
     * agent and a fixed set of Build fields under fixed key names. If building fails partway, the
     * partly written text is still returned.
     */
    public static String setDeviceInfo(Context context){
    	
    	String macAddress = "";
    	JSONStringer jsonStringer = new JSONStringer();
    	String strMacAddress = "";
    	
    	 WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	 WifiInfo wInfo = wifiManager.getConnectionInfo();
    	 macAddress = wInfo.getMacAddress();
    	 
    	 // A null MAC becomes twelve zeros, so the field has the same length as a real address,
    	 // whose six colon-separated pairs turn into twelve hex characters.
    	 if (macAddress == null) {
			strMacAddress = "000000000000";
		}else{
			strMacAddress = macAddress.replace(":", "");
		}
    	 Log.d("Mac Address==>", "==>"+strMacAddress);
    	 
    	 try {
    		 jsonStringer.object().key("ma").value(strMacAddress)
    		 			.key("ua").value(System.getProperty("http.agent"));
    		 
 			 jsonStringer.key("DEVICE").value(Build.DEVICE);
 			 jsonStringer.key("MODEL").value(Build.MODEL);
 			 jsonStringer.key("PRODUCT").value(Build.PRODUCT);
 			 jsonStringer.key("BRAND").value(Build.BRAND);
 			 jsonStringer.key("DISPLAY").value(Build.DISPLAY);
 			 jsonStringer.key("UNKNOWN").value("unknown");
 			 jsonStringer.key("HARDWARE").value(Build.HARDWARE);
 			 jsonStringer.key("ID").value(Build.ID);
 			 jsonStringer.key("MANUFACTURER").value(Build.MANUFACTURER);
 			 jsonStringer.key("SERIAL").value(Build.SERIAL);	 				
 			 jsonStringer.key("USER").value(Build.USER);
 			 jsonStringer.key("HOST").value(Build.HOST);				
 			 jsonStringer.key("CPU_ABI").value(Build.CPU_ABI);
 			 jsonStringer.key("CPU_ABI2").value(Build.CPU_ABI2).endObject();
 			 
 			 Log.d("jsonStringer==>", "==>"+jsonStringer.toString());
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
    	
    	return jsonStringer.toString();		
    }
    
	/**
	* Save shared preferences
	* 
	* @param context
	* @param key
	* @param strObject
	*/
	public static void setPreferences(Context context, String key, String strObject) {
		// Writes to the default shared preferences. commit writes to disk on the calling thread
		// before it returns. setPref writes to the same store, so values saved by either can be
		// read by getPreferences or getPref.
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString(key, strObject);
		prefsEditor.commit();
	}
	
	/**
	 * Get shared preferences
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getPreferences(Context context, String key) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent key and a stored empty string both give null from this getter.
		String serializedObject = appSharedPrefs.getString(key, "");
		
		if (TextUtils.isEmpty(serializedObject)) 
			return null;

		return serializedObject;
	}
	
	   /**
	    * Returns the plain text on the clipboard, or null if there is none
	    */
	   public static String readFromClipboard() {
		    String strResult;
			try {
				// Reads only the first item, and only when the clip description declares plain
				// text. No clip, another MIME type or any exception gives null.
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) MarsApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard.hasPrimaryClip()) {
					android.content.ClipDescription description = clipboard.getPrimaryClipDescription();
					android.content.ClipData data = clipboard.getPrimaryClip();
					if(data != null && description != null && description.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)) {
						strResult = String.valueOf(data.getItemAt(0).getText());
					}else{
						strResult = null;
					}
				} else {
					strResult = null;
				}
			} catch (Exception e) {
				strResult = null;
			}
			return strResult;
	   }
	   
	   /**
		 * Save shared preferences
		 * 
		 * @param key
		 * @param strObject
		 * @param context
		 */
		public static void setPref(String key, String strObject, Context context) {
			// Same as setPreferences, with the arguments in a different order.
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			prefsEditor.putString(key, strObject);
			prefsEditor.commit();
		}

		/**
		 * Get shared preferences
		 * 
		 * @param key
		 * @param context
		 * @return
		 */
		public static String getPref(String key, Context context) {
			// Gives null only for an absent key. A stored empty string is returned as "", unlike
			// getPreferences.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String savedText = prefs.getString(key, null);
			return savedText;
		}
	   
	       /**
	        * Tag used by the error logs in post.
	        */
	       private static final String TAG = "StepRequest";
		
		/**
		 * Reports to Constants.OfferDownloadApplication that the given package was downloaded,
		 * together with the user id, app name, a key token and this app's versionCode. The
		 * server's message field, when present, is shown as a toast.
		 */
		public static class AdsDownloadApp extends AsyncTask<Void, Void, String> {

			private String package_name="",app_name="";
			public AdsDownloadApp(String packageName,String name) {
				super();
				this.package_name = packageName;
				this.app_name = name;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {

					HashMap<String, String> KeyParams = new HashMap<String, String>();
					KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
					KeyParams.put(Constants.package_name, package_name);
					KeyParams.put(Constants.app_name, app_name);
					/** Key */
					KeyParams.put(Constants.key, Utils.getKey(MarsApplication.getAppContext()));
					// This is the versionCode of the running app, not of the advertised
					// package_name.
					int version = MarsApplication.getAppContext().getPackageManager().getPackageInfo(MarsApplication.getAppContext().getPackageName(), 0).versionCode;
					KeyParams.put(Constants.version,String.valueOf(version));

					result = Utils.ResponsePostMethod(Constants.OfferDownloadApplication, KeyParams);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// onPostExecute runs on the UI thread, so showToast is allowed here. A failed
					// request leaves result empty or not JSON; the constructor then throws, the
					// catch absorbs it, and nothing is shown.
					JSONObject Response = new JSONObject(result);
					if(Response.has(Constants.message)){
						showToast(Response.getString(Constants.message));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}
}
