/*
 * Runs as a single Robolectric test with native graphics, so the drawn screen holds real pixels.
 * The launcher intent comes from the manifest, so the activity starts as it would from the home
 * screen. As in the unit tests, AsyncTask work is held in a paused executor, feedUrl is set before
 * setup, and the tasks run before the looper is idled.
 */
package fox.blue.starmagic;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part of the start (start.sh), kept out of the plain test run by its name: opens the
 * launcher activity with its feed at the address in -Dfeed, waits for the load, prints the rows
 * that the list shows and writes the screen to target/feed.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedStart {

    @Test
    public void start() throws IOException {
        PausedExecutorService tasks = new PausedExecutorService();
        // Must come before setup, so the load started while the activity is being created waits in
        // this executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class, launcher);
        controller.get().feedUrl = System.getProperty("feed");
        FeedActivity activity = controller.setup().get();
        tasks.runAll();
        shadowOf(getMainLooper()).idle();

        // Each row as the list shows it, scrolled into view in turn.
        List<CharSequence> rows = new ArrayList<>();
        // Scrolling to each position in turn lays out that row, so rows below the 640dp screen are
        // read too, not just the ones first visible.
        for (int i = 0; i < activity.recyclerView.getAdapter().getItemCount(); i++) {
            activity.recyclerView.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            // The view holder exists only once its row is laid out, which is why the looper is
            // idled after each scroll.
            View row = activity.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.category)).getText());
        }
        // Returns to the top so the screenshot shows the start of the list.
        activity.recyclerView.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        System.out.println("rows: " + rows);

        View screen = activity.getWindow().getDecorView();
        // At 360x640dp and xhdpi (two pixels per dp), the decor view and the bitmap are 720x1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/feed.png")) {
            // PNG is lossless, so Android ignores the quality argument for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/feed.png");
    }
}
