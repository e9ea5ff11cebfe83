/*
 * Acts as an app launcher under Robolectric. It picks the start activity, follows each in-app
 * activity that activity starts, and prints and draws the last screen reached. The loop keeps
 * taking the next started intent until none is left. Intents without a component, or that no
 * activity of the app resolves, are printed and skipped. The final decor view is walked for
 * visible text and drawn into a bitmap, with each shown dialog laid over it on a dimmed layer. The
 * bitmap is written as PNG to target/screen.png.
 */
package org.garriren.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (mvn test -Pstart): plays the host's part and no more. It resolves the MAIN/LAUNCHER activity
 * from the manifest, or the activity that -Dstart names, starts it as Android does, follows the activities
 * it starts, prints the screen it ends on and writes target/screen.png. Play services isn't installed on
 * this host: ShadowGooglePlayServicesUtilLight stands it in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start system property, which is empty when not given, picks the activity. When
        // empty, the manifest's launcher entry is used.
        String name = System.getProperty("start", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The package restriction keeps the query to this app's activities. With no launcher
            // entry, get(0) throws and the run fails.
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
            name = launchers.get(0).activityInfo.name;
        }
        // setClassName fills the component, which the loop reads for the class to build.
        intent.setClassName(app, name);
        Activity activity = null;
        while (intent != null) {
            System.out.println("start: " + intent.getComponent().getClassName());
            // The intent is handed to the built activity, so it sees the same extras and data it
            // would get on a device.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Idling runs work posted during setup, such as a handler that starts the next
            // activity, before the started intents are read.
            shadowOf(Looper.getMainLooper()).idle();
            // Activities record started intents on the application's shadow, so one queue serves
            // every activity in the chain.
            intent = shadowOf(app).getNextStartedActivity();
            // Skips implicit intents and components the app does not declare, for example a
            // browser view intent. The chain then ends on the last screen of the app itself.
            while (intent != null && (intent.getComponent() == null || app.getPackageManager().resolveActivity(intent, 0) == null)) {
                System.out.println("opens outside the app: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        // activity is never null here, because the first intent always has a component and is
        // built once.
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName() + ", title: " + activity.getTitle());
        printTexts(screen);
        // The qualifiers give a 360x640 dp screen at xhdpi (2 px per dp), so the decor view is
        // expected at 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // The shadow keeps every dialog ever shown, so dismissed ones are filtered out by
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("dialog:");
                printTexts(window);
                // Alpha 128 of 255 darkens what is drawn so far by about half, as a dialog's dim
                // does.
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.save();
                // Centres the dialog. A 600 px wide window on a 720 px screen is moved 60 px
                // right. save and restore undo the move for the next dialog.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/screen.png");
        // The stream is closed even if compress fails. The target directory must already exist, as
        // it does after a Maven build.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints the non-empty text of each TextView, indented by two spaces.
     * isShown is false when the view or any ancestor is not visible, so whole hidden subtrees are
     * skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
