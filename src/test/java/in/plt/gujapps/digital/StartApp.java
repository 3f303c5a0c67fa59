/*
 * Runs the app from its launcher intent and follows each activity that finishes after starting
 * another, until one stays. It then renders the staying screen's window to a PNG and prints the
 * text that screen shows.
 */
package in.plt.gujapps.digital;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): boots the app from the manifest's launcher
 * activity against the backend stand-in, follows the screens it opens, writes a screenshot of the
 * screen that stays to target/start-screen.png and prints its visible text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTestCase {

	@Test
	public void start() throws Exception {
		Intent intent = LauncherTest.launcher();
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		// Only a finishing activity that started another is followed; the loop ends on the first
		// screen that stays, or on one that finishes with no next intent.
		while (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
		waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		// Each side is at least 1, because Bitmap.createBitmap rejects a zero width or height,
		// which a view that has not been laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " (screenshot: " + png.getAbsolutePath() + ")");
		printText(root);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The intent must name its component explicitly; the class is loaded by that name.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static void printText(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prints the text when there is any, otherwise the hint in brackets; when both are
			// empty, nothing is printed.
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
			if (!shown.isEmpty()) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
