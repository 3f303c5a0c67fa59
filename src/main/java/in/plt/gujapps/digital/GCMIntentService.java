package in.plt.gujapps.digital;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import in.plt.gujapps.digital.activity.LoginActivity;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.io.IOException;
import java.util.Random;

/**
 * Receives GCM callbacks for this app and turns incoming push messages into system notifications.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    private boolean isSMS;

    public GCMIntentService() {
        super(Utils.GOOGLE_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.e(TAG, "Device registered: regId = " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.e(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.e(TAG, "Received message");
        // A push is shown only if it carries both "message" and "code" extras. Any other push is
        // logged and dropped.
        if (intent.getExtras().containsKey("message") && intent.getExtras().containsKey("code"))
            generateNotification(context, intent.getExtras().getString("message"), intent.getExtras().getString("code"), true);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.e(TAG, "Received deleted messages notification");
        String message = context.getString(R.string.app_name);
        // When the server reports discarded messages, the notification text is just the app name.
        generateNotification(context, message, "1", true);

    }

    @Override
    public void onError(Context context, String errorId) {
        Log.e(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.e(TAG, "Received Recoverable Error: " + errorId);
        // Deferring to the base class keeps its default retry decision.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateNotification(Context context, String message, String code, boolean isSMS) {
        Intent notificationIntent = null;

        // nextInt(8999) gives 0..8998, so ids run from 1000 to 9998. Distinct ids keep a new
        // notification from replacing earlier ones, though two ids can still collide.
        int notificationId = new Random().nextInt(8999) + 1000;

        try {
            // With no stored user details, a tap opens the login screen. Otherwise it opens
            // MainActivity with a marker extra.
            if (Preferences.getUserDetails().isEmpty()) {
                notificationIntent = new Intent(getApplicationContext(), LoginActivity.class);
            } else {
                notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                notificationIntent.putExtra("isFromNotification", "notification");
            }

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }

        // The request code is the notification id, so FLAG_CANCEL_CURRENT replaces no PendingIntent
        // that an earlier notification still shown holds.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = context.getResources();

        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                .setTicker(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message);

        // build() needs API 16, hence @TargetApi(JELLY_BEAN). The defaults are ORed in afterwards to add
        // vibration and sound.
        Notification n = builder.build();

        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(notificationId, n);
    }
}
