package in.plt.gujapps.digital;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application class. It keeps the running instance for the static accessors, sets up the
 * Universal Image Loader once and builds the image options the screens share.
 */
public class MarsApplication extends Application {

    private static final String TAG = "MarsApplication";
    private static MarsApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static synchronized MarsApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }

    /**
     * Analytics stand-in: no tracker is linked, so the screen name is only written to the log.
     */
    public void trackScreenView(String screenName) {
        Log.i(TAG, "Screen view: " + screenName);
    }

    /**
     * Options for list rows, which are bound again and again: cached in memory and on disk. The
     * given drawable shows while loading, for an empty url and when loading fails.
     */
    public static DisplayImageOptions getAdapterImageOptions(int drawable) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Options for a single image on a detail screen: the same placeholders, no caching.
     */
    public static DisplayImageOptions getSimpleImageOptions(int drawable) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .build();
    }
}
