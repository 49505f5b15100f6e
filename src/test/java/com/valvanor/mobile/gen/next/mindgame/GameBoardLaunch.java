package com.valvanor.mobile.gen.next.mindgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the game as Android's launcher would, with Robolectric as the host: not a test, run by
 * the README's start command. Prints the log and saves screenshots into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBoardLaunch {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        // Frames follow the clock, one 10 ms frame for each idle step, as on a device.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
        Context context = RuntimeEnvironment.getApplication();
        // The intent names the manifest's launcher activity. Without one it is null, and the next
        // line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view has a size when the screenshots are
        // drawn.
        Activity activity = Robolectric.buildActivity(launcher, intent).create().start().resume().visible().get();

        // 101 seconds of 100 ten-millisecond frames runs one second past the round's close at
        // about 100 s, so the last line reports it.
        for (int second = 1; second <= 101; second++) {
            for (int frame = 0; frame < 100; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            if (second == 1) {
                screenshot(activity, "1-first-deal");
            } else if (second == 5) {
                screenshot(activity, "2-to-centre");
            } else if (second == 11) {
                screenshot(activity, "3-second-deal");
            }
        }
        System.out.println("Screen closed by itself: " + activity.isFinishing());
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window has not been laid out and has no width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // As the host's frames do: view animations are drawn at this frame's time. The first software
        // draw of a moving view here shows it unmoved, so the frame is drawn twice.
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        window.draw(new Canvas(bitmap));
        window.draw(new Canvas(bitmap));
        // target/ must exist under the working directory, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + name + ".png");
    }
}
