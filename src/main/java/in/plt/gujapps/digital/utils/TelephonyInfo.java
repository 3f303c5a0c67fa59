package in.plt.gujapps.digital.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM state and subscriber id (IMSI) per SIM slot, read from TelephonyManager each time they are
 * asked for. Before API 26 only the default SIM's state can be read, and before API 24 only its
 * subscriber id, so slot 2 reads as not ready there. Without the phone-state permission the id
 * calls may throw SecurityException; the callers catch it.
 */
public class TelephonyInfo {

    private Context context;

    private TelephonyInfo(Context context) {
        this.context = context;
    }

    public static TelephonyInfo getInstance(Context context) {
        return new TelephonyInfo(context);
    }

    public boolean isSIM1Ready() {
        return isSimReady(0);
    }

    public boolean isSIM2Ready() {
        return isSimReady(1);
    }

    /**
     * True when both slots hold a ready SIM.
     */
    public boolean isDualSIM() {
        return isSIM1Ready() && isSIM2Ready();
    }

    public String getImsiSIM1() {
        return getSubscriberId(0);
    }

    /**
     * Null when slot 2 holds no active SIM.
     */
    public String getImsiSIM2() {
        return getSubscriberId(1);
    }

    private TelephonyManager getManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private boolean isSimReady(int slot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getManager().getSimState(slot) == TelephonyManager.SIM_STATE_READY;
        }
        return slot == 0 && getManager().getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @SuppressLint("MissingPermission")
    private String getSubscriberId(int slot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            return info == null ? null : getManager().createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
        }
        return slot == 0 ? getManager().getSubscriberId() : null;
    }
}
