/*
 * Drives the launcher, the home screen and both readers under Robolectric through clicks, touches,
 * page jumps and main-looper time, then checks what each screen shows, saves and starts. Both
 * readers share one saved page in the "sharefilea" preferences under "intkey", so savePage seeds
 * the opening page and savedPage reads back what a page change wrote. Checks that read the page go
 * through start and waitForPage, because the page label fills in only after background decoding.
 * Ad timing is driven by idling the main looper, and the private "interstitial" field is swapped
 * by reflection to choose a loaded or an unloaded ad.
 */
package com.syradex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syradex.application.drawer.drawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.Consumer;

/** One test a job of the app, driven as a user drives it, and the branches those jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    /**
     * Runs the activity through its full setup with the given intent, then blocks until the first
     * page is labelled, so callers can read the page and title at once.
     */
    private static <T extends Activity> T start(Class<T> reader, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(reader, intent).setup().get();
        waitForPage(activity);
        return activity;
    }

    /** PDFView decodes on a background thread: wait until the page label has its text. */
    private static void waitForPage(Activity reader) throws InterruptedException {
        // The title button doubles as the page label, so an empty text means no page has been
        // reported yet.
        TextView title = reader.findViewById(R.id.titlebutton);
        // Polls at most 1000 times, 10 ms apart, which is about ten seconds; on timeout it returns
        // quietly and the caller's assertions fail instead.
        for (int i = 0; i < 1000 && title.getText().length() == 0; i++) {
            // Idling lets the results posted by the decoding thread run on the main thread, and
            // the sleep gives that thread time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The label is one-based, as in "Page Number 3 / 5" for page index 2.
     */
    private static String title(Activity reader) {
        return ((Button) reader.findViewById(R.id.titlebutton)).getText().toString();
    }

    /**
     * The saved page is zero-based; -1 is returned only when nothing has been saved yet.
     */
    private static int savedPage() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharefilea", Context.MODE_PRIVATE).getInt("intkey", -1);
    }

    private static void savePage(int page) {
        // commit writes synchronously, so the page is stored before the next activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharefilea", Context.MODE_PRIVATE).edit().putInt("intkey", page).commit();
    }

    /**
     * Returns the first child that is a DefaultScrollHandle, which also matches the readers'
     * subclasses, or null when no handle is attached.
     */
    private static DefaultScrollHandle scrollHandle(PDFView pdfView) {
        for (int i = 0; i < pdfView.getChildCount(); i++) {
            if (pdfView.getChildAt(i) instanceof DefaultScrollHandle) {
                return (DefaultScrollHandle) pdfView.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds one touch at (x, y) in the view's own coordinates with down time 0 and no meta
        // state; the event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void launcherOpensHomeAndHomeOpensTheDayReader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent must name the home activity, and its read button must start the day
        // reader; Robolectric only records the started intent, so nothing is launched for real.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(drawer.class.getName(), launch.getComponent().getClassName());

        drawer home = Robolectric.buildActivity(drawer.class, launch).setup().get();
        home.findViewById(R.id.readbook).performClick();
        assertEquals(new ComponentName(home, mainreading.class), shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void dayReaderOpensAtTheSavedPageAndSavesEveryPageChange() throws Exception {
        // Seeding index 2 means the reader should open on the third of five pages, which the label
        // shows as 3 / 5 and the handle as "3".
        savePage(2);
        mainreading reader = start(mainreading.class, new Intent());

        assertEquals("Page Number 3 / 5", title(reader));
        assertEquals(2, reader.pdfView.getCurrentPage());
        // Vertical swiping is expected as the default mode.
        assertTrue(reader.pdfView.isSwipeVertical());
        DefaultScrollHandle handle = scrollHandle(reader.pdfView);
        assertTrue(handle instanceof DefaultScrollHandlenew);
        // The handle's first child holds its one-based page number.
        assertEquals("3", ((TextView) handle.getChildAt(0)).getText().toString());

        // Dragging the handle to the end of the book turns to the last page, and that is saved.
        touch(handle, MotionEvent.ACTION_DOWN, 1, handle.getY() + 1);
        // Moving to the PDFView's full height pushes the handle to its last position, which should
        // land on index 4, the fifth of five pages.
        touch(handle, MotionEvent.ACTION_MOVE, 1, reader.pdfView.getHeight());
        touch(handle, MotionEvent.ACTION_UP, 1, reader.pdfView.getHeight());
        assertEquals("Page Number 5 / 5", title(reader));
        // Index 4 is already saved while the reader is still open, so every page change is written
        // at once and not only on leaving.
        assertEquals(4, savedPage());

        // The AdView shown sets a light grey background when loadAd runs, so a non-null background
        // means the banner was loaded.
        assertNotNull(reader.findViewById(R.id.bannerad).getBackground());
        assertEquals(reader.getColor(R.color.colorPrimaryDark), reader.getWindow().getStatusBarColor());
    }

    @Test
    public void nightReaderOpensAtPageZeroOnAFirstRunAndSharesTheSavedPageWithTheDayReader() throws Exception {
        // Nothing is seeded, and Robolectric gives each test fresh preferences, so the night
        // reader is expected to open at index 0.
        mainreadingnight night = start(mainreadingnight.class, new Intent());

        assertEquals("Page Number 1 / 5", title(night));
        // The private nightMode field of the PDFView is read by reflection.
        assertTrue((boolean) ReflectionHelpers.getField(night.pdfView, "nightMode"));
        DefaultScrollHandle handle = scrollHandle(night.pdfView);
        assertTrue(handle instanceof DefaultScrollHandlernight);
        assertEquals("1", ((TextView) handle.getChildAt(0)).getText().toString());
        assertEquals(night.getColor(R.color.lightblack), night.getWindow().getStatusBarColor());
        assertNotNull(night.findViewById(R.id.bannerad).getBackground());

        // A jump in the night reader saves index 3, and a day reader started afterwards opens
        // there, so both readers use the same key.
        night.pdfView.jumpTo(3);
        assertEquals("Page Number 4 / 5", title(night));
        assertEquals(3, savedPage());
        assertEquals(3, start(mainreading.class, new Intent()).pdfView.getCurrentPage());
    }

    @Test
    public void viewModesReloadAtTheSavedPageInTheirOrientationAndKeepSaving() throws Exception {
        for (Class<? extends Activity> readerClass : new Class[] {mainreading.class, mainreadingnight.class}) {
            Activity reader = start(readerClass, new Intent());
            PDFView pdfView = reader.findViewById(R.id.pdfView);
            int[] modes = {R.id.paginatedview, R.id.verticalpaginated, R.id.scrollingview};
            for (int i = 0; i < modes.length; i++) {
                // Each round jumps to a different page (1, 2, then 3), so a reload that fell back
                // to a fixed page would be caught.
                pdfView.jumpTo(i + 1);
                ((Button) reader.findViewById(R.id.titlebutton)).setText("");
                // The label was cleared just before this click, so waitForPage waits for the
                // reload the click starts instead of returning on the old text.
                reader.findViewById(modes[i]).performClick();
                waitForPage(reader);

                assertEquals(i + 1, pdfView.getCurrentPage());
                // Only the paginated view swipes horizontally, and only the scrolling view turns
                // page fling off.
                assertEquals(modes[i] != R.id.paginatedview, pdfView.isSwipeVertical());
                assertEquals(modes[i] != R.id.scrollingview, pdfView.isPageFlingEnabled());
                // After the reload the reader must still save each change, so index 4 updates both
                // the label and the preference.
                pdfView.jumpTo(4);
                assertEquals("Page Number 5 / 5", title(reader));
                assertEquals(4, savedPage());
            }
        }
    }

    @Test
    public void switchHomeAndLeaveWaitForALoadedAdToCloseAndCancelThePrompt() throws Exception {
        // Each case runs twice: once with the reader's own interstitial, which is expected to be
        // loaded, and once with an unloaded one swapped in.
        for (boolean adLoaded : new boolean[] {true, false}) {
            check(mainreading.class, adLoaded, r -> r.findViewById(R.id.gotonightmode).performClick(), mainreadingnight.class);
            check(mainreadingnight.class, adLoaded, r -> r.findViewById(R.id.gotodaymode).performClick(), mainreading.class);
            check(mainreading.class, adLoaded, r -> r.findViewById(R.id.gohome).performClick(), drawer.class);
            check(mainreadingnight.class, adLoaded, r -> r.findViewById(R.id.gohome).performClick(), drawer.class);
            for (Class<? extends Activity> readerClass : new Class[] {mainreading.class, mainreadingnight.class}) {
                // Back and the toolbar's navigation button must close the reader without starting
                // anything, hence the expected target of null.
                check(readerClass, adLoaded, Activity::onBackPressed, null);
                check(readerClass, adLoaded, r -> {
                    Toolbar toolbar = r.findViewById(R.id.toolbar);
                    // The navigation icon is the toolbar's ImageButton child, and every such child
                    // is clicked.
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        if (toolbar.getChildAt(i) instanceof ImageButton) {
                            toolbar.getChildAt(i).performClick();
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Builds a reader, can swap in an unloaded ad, performs the action, then checks that the
     * reader finishes and starts opens, or starts nothing when opens is null.
     */
    private static void check(Class<? extends Activity> readerClass, boolean adLoaded, Consumer<Activity> action, Class<?> opens) {
        Activity reader = Robolectric.buildActivity(readerClass).setup().get();
        if (!adLoaded) {
            // An InterstitialAd is not loaded until loadAd is called, so show() returns at once
            // and the action is expected to finish the reader immediately.
            ReflectionHelpers.setField(reader, "interstitial", new InterstitialAd(reader));
        }
        action.accept(reader);
        // With an ad loaded nothing happens until the ad closes.
        assertEquals(!adLoaded, reader.isFinishing());
        // With a loaded ad, show() only posts onAdClosed to the main looper, so nothing has
        // started yet; idling runs that close, and the close finishes the reader.
        if (adLoaded) {
            assertNull(shadowOf(reader).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(reader.isFinishing());
        }
        Intent started = shadowOf(reader).getNextStartedActivity();
        // Class names are compared so that the case where nothing is expected and nothing was
        // started passes as null equals null.
        assertEquals(opens == null ? null : opens.getName(), started == null ? null : started.getComponent().getClassName());

        // The pending prompt is cancelled: even with a fresh ad loaded, none follows.
        InterstitialAd fresh = new InterstitialAd(reader);
        // A freshly loaded ad is swapped in, and three minutes of looper time then show whether
        // the timed prompt is still pending; the latest dialog must stay the one from before.
        fresh.loadAd(new AdRequest.Builder().build());
        ReflectionHelpers.setField(reader, "interstitial", fresh);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /**
     * The first TextView child is the toolbar's title view; if the toolbar has none, the
     * AssertionError fails the test.
     */
    private static int titleColour(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return ((TextView) toolbar.getChildAt(i)).getCurrentTextColor();
            }
        }
        throw new AssertionError("no title");
    }

    @Test
    public void toolbarTakesTheExtrasAndKeepsEarlierStepsWhenAColourIsMalformed() throws Exception {
        // With no extras, the day toolbar keeps its default title, white title text and the
        // colorPrimary background.
        Toolbar day = start(mainreading.class, new Intent()).findViewById(R.id.toolbar);
        assertEquals("Qasas", day.getTitle().toString());
        assertEquals(Color.WHITE, titleColour(day));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorPrimary), ((ColorDrawable) day.getBackground()).getColor());
        Toolbar night = start(mainreadingnight.class, new Intent()).findViewById(R.id.toolbar);
        assertEquals(Color.BLACK, ((ColorDrawable) night.getBackground()).getColor());

        // Colours are passed as "#RRGGBB" strings, and red and green must come out as the exact
        // Color constants.
        Intent extras = new Intent().putExtra("toolbar_title", "Stories").putExtra("toolbar_title_color", "#FF0000").putExtra("toolbar_bg_color", "#00FF00");
        Toolbar given = start(mainreading.class, extras).findViewById(R.id.toolbar);
        assertEquals("Stories", given.getTitle().toString());
        assertEquals(Color.RED, titleColour(given));
        assertEquals(Color.GREEN, ((ColorDrawable) given.getBackground()).getColor());

        // Only the title colour is made malformed, while the title and background extras stay
        // valid.
        extras.putExtra("toolbar_title_color", "not a colour");
        Toolbar malformed = start(mainreadingnight.class, extras).findViewById(R.id.toolbar);
        // Per the test's name, the title set before the bad colour holds, but no background is
        // applied at all, not even the night default of black.
        assertEquals("Stories", malformed.getTitle().toString());
        assertNull(malformed.getBackground());
    }

    @Test
    public void adPromptAfterThreeMinutesOnlyOnlineWithAnAdLoaded() throws Exception {
        for (Class<? extends Activity> readerClass : new Class[] {mainreading.class, mainreadingnight.class}) {
            Activity offline = Robolectric.buildActivity(readerClass).setup().get();
            ConnectivityManager connectivity = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            ShadowConnectivityManager network = shadowOf(connectivity);
            // With no active network, three minutes pass with no prompt; the same network info is
            // restored afterwards for the readers built next.
            network.setActiveNetworkInfo(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            network.setActiveNetworkInfo(online);
            Activity noAd = Robolectric.buildActivity(readerClass).setup().get();
            // This reader is online but its ad is unloaded, so it must not prompt either.
            ReflectionHelpers.setField(noAd, "interstitial", new InterstitialAd(noAd));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            Dialog none = ShadowDialog.getLatestDialog();
            // One check covers both readers above: either no dialog ever appeared, or the latest
            // one is not showing.
            assertTrue(none == null || !none.isShowing());

            // A reader destroyed before three minutes have passed must not prompt later.
            Robolectric.buildActivity(readerClass).setup().pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            Dialog afterDestroy = ShadowDialog.getLatestDialog();
            assertTrue(afterDestroy == null || !afterDestroy.isShowing());

            // Online, with a loaded ad and still alive, this reader's prompt must show after three
            // minutes and cannot be cancelled.
            Activity reader = Robolectric.buildActivity(readerClass).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertEquals("Advertisement...!", ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertFalse(shadowOf(prompt).isCancelable());
            Button showAd = prompt.getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals("Show Ad", showAd.getText().toString());
            showAd.performClick();
            // Clicking the button calls show(), which spends the ad; idling runs the posted close,
            // after which the prompt is gone and the ad is no longer loaded.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(prompt.isShowing());
            assertFalse(((InterstitialAd) ReflectionHelpers.getField(reader, "interstitial")).isLoaded());
        }
    }

    @Test
    public void touchOutsideClosesTheFloatingMenu() throws Exception {
        for (Class<? extends Activity> readerClass : new Class[] {mainreading.class, mainreadingnight.class}) {
            Activity reader = start(readerClass, new Intent());
            FloatingActionMenu menu = reader.findViewById(R.id.menufloating);
            // Opens without animation; a second of looper time lets any posted menu work settle
            // before the check.
            menu.open(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(menu.isOpened());
            View screen = reader.getWindow().getDecorView();
            // A down and an up at x 10, halfway down the window, are expected to land outside the
            // menu and close it.
            touch(screen, MotionEvent.ACTION_DOWN, 10, screen.getHeight() / 2f);
            touch(screen, MotionEvent.ACTION_UP, 10, screen.getHeight() / 2f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(menu.isOpened());
        }
    }
}
