/*
 * Runs the app under Robolectric as a person would start it, then prints what ends up on screen.
 * It keeps a stack of ActivityControllers: each activity the top one starts is built with that
 * intent and pushed, and when the top one finishes it is popped and its result handed to the
 * caller below, until nothing happens for 10 s. The report then lists the chain of starts, the
 * screen's texts, any open dialog, the toasts and, for a map or tables screen, their layers,
 * shapes or tables, and the window is drawn to a PNG. idleUntil, texts, savePng and copy carry out
 * these steps.
 */
package es.vellanor.ita.crtdrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.frmdrd.DefaultAlphaActivity;

/**
 * The start command (README "Start"), not part of the test run: starts the program under
 * Robolectric on an emulated external storage, empty or holding a copy of the app folder given in
 * -Dstart.folder, from the launcher entry given in -Dstart.entry (the map screen's by default),
 * follows the intents it fires (launcher, loader, map screen, login and back), prints
 * what the screen holds and saves a PNG of the window to -Dstart.png (default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Logger.getLogger("").setLevel(Level.WARNING); // the program's own log: warnings and errors only
        File appFolder = MapScreen.prepareStorage();
        // An empty start.folder leaves the storage as prepareStorage left it; otherwise that
        // folder's tree is copied over it, overwriting files with the same path.
        String folder = System.getProperty("start.folder", "");
        if (!folder.isEmpty()) {
            copy(new File(folder).toPath(), appFolder.toPath());
        }
        // The launcher, then each activity the one on top starts, back to the caller (with the result)
        // when the one on top finishes, until nothing happens for 10 s.
        // The launcher entry in -Dstart.entry: ProjectImportActivity (map screen) or TablesLauncher (tables screen).
        String entry = System.getProperty("start.entry", "ProjectImportActivity");
        // Launcher intent as the system would send it, pointed at the entry class by name.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "es.vellanor.ita.crtdrd." + entry);
        // Controllers of the running activities, top first; only the top one is resumed.
        Deque<ActivityController<?>> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(ProjectImportActivity.class, launch).setup());
        // The start-for-result request that created each pushed activity, so its result can go
        // back with that request's intent and code.
        Map<Activity, IntentForResult> requests = new HashMap<>();
        // Log of the walk, printed as "a -> b -> ..."; it begins with the entry name.
        List<String> started = new ArrayList<>(List.of(entry));
        // One-slot array, so the lambda in the loop condition can hand the polled request on to
        // the loop body.
        IntentForResult[] next = new IntentForResult[1];
        // Each turn waits up to 10 s for the top activity to start something or finish; a timeout
        // ends the walk with that activity on top.
        while (idleUntil(() -> (next[0] = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null
                || stack.peek().get().isFinishing())) {
            Activity top = stack.peek().get();
            // An intent without a component, such as one that names only an action, cannot be
            // built here, so the walk stops and logs it.
            if (next[0] != null && next[0].intent.getComponent() == null) {
                started.add("(not followed) " + next[0].intent);
                break;
            } else if (next[0] != null) {
                // The caller is paused before the started activity is set up, unless it is already
                // finishing.
                if (!top.isFinishing()) {
                    stack.peek().pause();
                }
                // The started class is loaded from the intent's component name and set up with
                // that very intent.
                stack.push(Robolectric.buildActivity(Class.forName(next[0].intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next[0].intent).setup());
                requests.put(stack.peek().get(), next[0]);
                started.add(stack.peek().get().getClass().getSimpleName());
            } else if (stack.size() == 1) {
                // The bottom activity finished with nothing below it to return to.
                started.add("(finished)");
                break;
            } else {
                // Pops the finished activity and any finishing ones under it, keeping at least the
                // bottom one, so the result reaches the first caller still alive.
                stack.pop();
                while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                    stack.pop();
                }
                // A negative request code marks a plain startActivity, which gets no result;
                // otherwise the caller receives the finished activity's result code and data for
                // the original request intent.
                if (requests.get(top).requestCode >= 0) {
                    shadowOf(stack.peek().get()).receiveResult(requests.get(top).intent, shadowOf(top).getResultCode(),
                            shadowOf(top).getResultIntent());
                }
                // The caller resumes after taking the result, as on a real return.
                stack.peek().resume();
                started.add("back to " + stack.peek().get().getClass().getSimpleName());
            }
        }
        Activity screen = stack.peek().get();
        // Only a dialog still showing is reported and drawn; the latest one may already have been
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
        }

        StringBuilder out = new StringBuilder("\n=== Screen ===\n");
        out.append("started: ").append(String.join(" -> ", started)).append('\n');
        out.append("activity: ").append(screen.getClass().getName()).append('\n');
        // Title from the action bar when there is one, else the activity's own title.
        out.append("title: ").append(screen.getActionBar() != null ? screen.getActionBar().getTitle() : screen.getTitle())
                .append('\n');
        out.append("texts: ").append(texts(screen.getWindow().getDecorView(), new ArrayList<>())).append('\n');
        out.append("dialog: ").append(dialog == null ? "none" : dialog.getClass().getName() + " "
                + texts(dialog.getWindow().getDecorView(), new ArrayList<>())).append('\n');
        List<String> toasts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toast's text is read from the shadow's "text" field by reflection.
            toasts.add(String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text")));
        }
        out.append("toasts: ").append(toasts).append('\n');
        // Map screens also report each layer and what the GoogleMap holds: the camera, the count,
        // colours as 8-digit hex ARGB and first point of each polygon and polyline, and each
        // marker's position.
        if (screen instanceof MapActivity) {
            MapActivity map = (MapActivity) screen;
            GoogleMap googleMap = map.mapFragment.googleMap;
            List<?> layers = map.mapFragment.getLayers();
            // A null layer list prints as 0 and is walked as an empty one.
            out.append("layers: ").append(layers == null ? 0 : layers.size()).append('\n');
            for (Object item : layers == null ? List.of() : layers) {
                Layer layer = (Layer) item;
                out.append("  ").append(layer.getId()).append(" \"").append(layer.getName()).append("\" ")
                        .append(layer.isVisible() ? "visible" : "hidden").append('\n');
            }
            out.append("map: camera ").append(googleMap.getCameraPosition()).append('\n');
            out.append("  polygons: ").append(googleMap.getPolygons().size()).append('\n');
            for (Polygon polygon : googleMap.getPolygons()) {
                out.append(String.format("    %d points, stroke #%08x, fill #%08x, %s%n", polygon.getPoints().size(),
                        polygon.getStrokeColor(), polygon.getFillColor(), polygon.getPoints().get(0)));
            }
            out.append("  polylines: ").append(googleMap.getPolylines().size()).append('\n');
            for (Polyline line : googleMap.getPolylines()) {
                out.append(String.format("    %d points, color #%08x, %s%n", line.getPoints().size(), line.getColor(),
                        line.getPoints().get(0)));
            }
            out.append("  markers: ").append(googleMap.getMarkers().size()).append('\n');
            for (Marker marker : googleMap.getMarkers()) {
                out.append("    ").append(marker.getPosition()).append('\n');
            }
        }
        // Tables screens list each table's id and quoted name on one line.
        if (screen instanceof DefaultAlphaActivity) {
            out.append("tables:");
            for (Object table : ((DefaultAlphaActivity) screen).getTables()) {
                out.append(" ").append(((Table) table).getId()).append(" \"").append(((Table) table).getName()).append('"');
            }
            out.append('\n');
        }
        out.append("storage: ").append(appFolder).append('\n');
        File png = new File(System.getProperty("start.png", "target/start.png"));
        savePng(screen, dialog, png);
        out.append("png: ").append(png.getAbsolutePath()).append('\n');
        System.out.println(out);
        // The same reset the tests run in their @After step, done here once the report is printed.
        MapScreen.reset();
    }

    /** Runs the main looper and lets the background tasks run until the condition holds; false after 10 s. */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms: each round idles the main looper, then checks the condition, and the
        // sleep leaves time to background threads; if the condition never holds, the result is
        // false once 10 s have passed.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the visible TextViews (buttons, titles, labels) under the view, in order. */
    private static List<String> texts(View view, List<String> into) {
        // A view that is not VISIBLE skips its whole subtree, so texts of its children are left
        // out too.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        // Empty TextViews are skipped; buttons and edit fields count as TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        // Depth-first, children in index order, so the texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Draws the activity's window, and the open dialog's window over it centred, into a PNG. */
    private static void savePng(Activity activity, Dialog dialog, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Bitmap of the decor view's laid-out size; the class's NATIVE graphics mode makes the
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Offset that centres the dialog's window: a 1080x1920 window and a 900x600 dialog
            // give (90, 660).
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The target's folders are created first; getAbsoluteFile gives a bare file name a parent.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        // Copies the tree under from into to, keeping relative paths; Files.walk gives each folder
        // before its contents, so a file's target folder exists by the time it is copied.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path goes through toString, so the two paths may belong to
                // different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
