/*
 * Launches whichever activity the manifest's launcher intent names, lets its queued AsyncTask
 * unpacking run and idles the main looper. Then, for each tile laid out in the grid, it finds the
 * UnPressFart or PressFart image the tile shows by comparing decoded bitmaps. Finally it draws the
 * whole window into a bitmap and writes it as a PNG under target. It makes no assertions; the
 * printout and the picture are for a person to inspect.
 */
package com.tormelio.funnyfartsoundjoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as Android does, prints each tile with the image it shows and saves a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        PausedExecutorService unpack = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(unpack);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, not from a fixed name, so the run follows
        // whichever activity the manifest marks as launcher.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        unpack.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup grid = activity.findViewById(R.id.fartRecyclerView);
        File data = new File(activity.getFilesDir(), "FartData");
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView tile = grid.getChildAt(i).findViewById(R.id.fartdisplay);
            Bitmap shown = ((BitmapDrawable) tile.getDrawable()).getBitmap();
            // "?" stays when no file matches. If several match, the last match wins, and PressFart
            // is checked after UnPressFart.
            String path = "?";
            for (String folder : new String[] {"UnPressFart", "PressFart"})
                for (File image : new File(data, folder).listFiles())
                    if (BitmapFactory.decodeFile(image.getPath()).sameAs(shown))
                        path = folder + "/" + image.getName();
            System.out.println("tile " + i + ": " + path);
        }

        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's size after setup. Drawing it onto a Canvas gives real pixels
        // because NATIVE graphics mode is set on the class.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value 100 has no effect for lossless PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
