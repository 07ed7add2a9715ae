/*
 * Robolectric tests of MoreDialogFragment, run through MainActivity's own dialog and through extra
 * dialogs shown with a caller's list. setUp builds and resumes the activity, drains the main
 * looper and takes the shadow of MySoundManager's pool, so tests can check that the tap sound
 * played. Helpers show dialogs, fake installed apps, send raw touches and read the texts, fonts
 * and icon pixels of tiles. Tests check what each tile shows, what a click starts, and how often
 * the close listener runs.
 */
package com.dorratro.book.animals.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratro.book.animals.MainActivity;
import com.dorratro.book.animals.R;
import com.dorratro.book.animals.utility.MySoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoreDialogFragmentTest {

    /**
     * Only used as a parsable store link; the test that uses it never clicks these tiles.
     */
    private static final String ABC_URL = "market://details?id=com.rmsgamesforkids.abclearning";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowSoundPool sounds;
    /**
     * Raised by the listener that show attaches. JUnit builds a new instance for each test, so
     * every test starts from 0.
     */
    private int closes;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so MainActivity.onCreate has already asked for
        // its dialog.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Showing a fragment commits asynchronously; draining the looper makes the dialog exist
        // before any test looks it up.
        idle(Duration.ZERO);
        // MySoundManager exposes only playTap, so its pool is reached by reflection. clearPlayed
        // then makes wasResourcePlayed reflect only what the test itself triggers.
        sounds = shadowOf((SoundPool) ReflectionHelpers.getField(MySoundManager.getInstance(activity), "mSoundPool"));
        sounds.clearPlayed();
    }

    /** Shows the dialog as a caller does, with its list and a listener that counts the closes. */
    private Dialog show(ArrayList<CrossMarketingEntity> list, boolean withListener) {
        MoreDialogFragment fragment = MoreDialogFragment.newInstance();
        fragment.setCrossMarketing(list);
        if (withListener) fragment.setListener(() -> closes++);
        // A tag other than "more" keeps MainActivity's own dialog in place beside this one.
        fragment.show(activity.getSupportFragmentManager(), "caller");
        idle(Duration.ZERO);
        // getDialog is only non-null once the queued transaction has run, hence the idle just
        // before.
        return fragment.getDialog();
    }

    /** The MainActivity's own dialog, with the built-in list. */
    private Dialog builtIn() {
        // "more" is the tag MainActivity shows its dialog under.
        return ((MoreDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("more")).getDialog();
    }

    /**
     * Advances the main looper's clock by the given time and runs every task due by then, so 300
     * ms lets press animations finish.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The colour in the middle of the icon, once Glide has set it: each placeholder has its own. */
    private static int iconColour(Dialog dialog, int id) throws InterruptedException {
        ImageView image = dialog.findViewById(id);
        // Image loading finishes off the main thread and posts back to it. Each pass sleeps 10 ms
        // of real time and then drains the looper, giving up after about 3 s with whatever
        // drawable is set.
        for (int i = 0; i < 300 && !(image.getDrawable() instanceof TransitionDrawable); i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
        }
        Drawable drawable = image.getDrawable();
        // Layer 1 of the crossfade is the loaded image. If the loop timed out, the placeholder is
        // read directly.
        if (drawable instanceof TransitionDrawable) drawable = ((TransitionDrawable) drawable).getDrawable(1);
        BitmapDrawable bitmap = (BitmapDrawable) drawable;
        return bitmap.getBitmap().getPixel(bitmap.getBitmap().getWidth() / 2, bitmap.getBitmap().getHeight() / 2);
    }

    private static ArrayList<CrossMarketingEntity> list(int size) {
        ArrayList<CrossMarketingEntity> list = new ArrayList<>();
        for (int i = 1; i <= size; i++) {
            // Entry i is numbered from 1 to match tile i. Every entry has a null icon URL and icon
            // ic_12, so tile 1 shows the same colour as the built-in tile 12.
            list.add(new CrossMarketingEntity("market://details?id=com.example.app" + i, null, "com.example.app" + i, "App " + i, R.drawable.ic_12));
        }
        return list;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package alone yields no launch intent. The MAIN/LAUNCHER filter below
        // makes a launch lookup resolve to packageName + ".Main", the component the install test
        // expects.
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The same down time and event time, with view-local coordinates and no meta state; (-500,
        // -500) lies outside any tile.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void startShowsTheBuiltInDialogAndOkFinishesTheActivity() throws Exception {
        Dialog dialog = builtIn();
        assertTrue(dialog.isShowing());
        assertEquals("Best Coloring Book", text(dialog, R.id.share_text_1));
        assertEquals("Math Game For Kids", text(dialog, R.id.share_text_12));
        assertEquals(0xFFE53935, iconColour(dialog, R.id.share_image_1));
        assertEquals(0xFF546E7A, iconColour(dialog, R.id.share_image_12));
        assertEquals("ADS : FREE", text(dialog, R.id.share_btn_12));
        // None of the built-in apps is installed here, so every button reads FREE and the counter
        // is 0 of the 12 tiles.
        assertEquals(" 0 / 12 ", text(dialog, R.id.share_count));
        assertEquals("fonts/porky_sheavy.ttf", font(dialog, R.id.share_title));
        assertEquals("fonts/severina.ttf", font(dialog, R.id.share_count));
        assertEquals("fonts/gretoon.ttf", font(dialog, R.id.share_ok));
        assertEquals("fonts/cooper_black.ttf", font(dialog, R.id.share_btn_7));

        // OK closes the dialog, and MainActivity's onDismiss finishes the activity.
        dialog.findViewById(R.id.share_ok).performClick();
        idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    private static String font(Dialog dialog, int id) {
        // The shadow keeps the asset path the typeface was created from, so the test compares
        // paths rather than glyphs.
        return shadowOf(((TextView) dialog.findViewById(id)).getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void recreatedActivityKeepsOneDialogThatStillFinishesIt() {
        MainActivity old = activity;
        // Recreating counts as a configuration change, so the old activity's onDismiss must not
        // finish it. The fragment manager should then hold just the re-attached dialog, with its
        // listener handed in again.
        activity = controller.recreate().get();
        idle(Duration.ZERO);
        assertFalse(old.isFinishing());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        builtIn().findViewById(R.id.share_ok).performClick();
        idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callersListOverridesEachFieldAndFallsBackForNull() throws Exception {
        // Thirteen entries. Index 1 is null, index 2 has null package and caption, app4 is
        // installed (tile 4 reads PLAY), and app13 is installed but has no tile, so the count
        // stays 1.
        ArrayList<CrossMarketingEntity> list = list(13);
        list.set(1, null);
        list.set(2, new CrossMarketingEntity("market://details?id=com.example.own", null, null, null, R.drawable.ic_5));
        install("com.example.app4");
        install("com.example.app13");
        Dialog dialog = show(list, true);

        assertEquals("App 1", text(dialog, R.id.share_text_1));
        assertEquals(0xFF546E7A, iconColour(dialog, R.id.share_image_1));
        // A null entry: the fallback caption with icon ic_1.
        assertEquals("ABC learning", text(dialog, R.id.share_text_2));
        assertEquals(0xFFE53935, iconColour(dialog, R.id.share_image_2));
        // Null fields fall back alone: the fallback caption, the entry's own icon and link.
        assertEquals("ABC learning", text(dialog, R.id.share_text_3));
        assertEquals(0xFF00897B, iconColour(dialog, R.id.share_image_3));
        assertEquals("ADS : PLAY", text(dialog, R.id.share_btn_4));
        // The thirteenth entry has no tile and is not counted.
        assertEquals(" 1 / 12 ", text(dialog, R.id.share_count));

        dialog.findViewById(R.id.share_root_3).performClick();
        // The entry's link is opened exactly as given, with no referrer added, unlike the built-in
        // link checked in the store test.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.own"), store.getData());
    }

    @Test
    public void iconUrlShowsThePlaceholderAndLoadsThroughGlide() throws Exception {
        File icon = new File(activity.getCacheDir(), "icon.png");
        Files.copy(activity.getResources().openRawResource(R.drawable.ic_8), icon.toPath());
        ArrayList<CrossMarketingEntity> list = list(12);
        // The missing file makes the load fail, so tile 1 keeps its placeholder colour after the
        // full wait. The copied ic_8 file loads and crossfades in on tile 2.
        list.set(0, new CrossMarketingEntity(ABC_URL, new File(activity.getCacheDir(), "missing.png").toURI().toString(), null, "Missing"));
        list.set(1, new CrossMarketingEntity(ABC_URL, icon.toURI().toString(), null, "Remote"));
        Dialog dialog = show(list, true);

        assertEquals(0xFFBDBDBD, iconColour(dialog, R.id.share_image_1));
        assertEquals(0xFF3949AB, iconColour(dialog, R.id.share_image_2));
    }

    @Test
    public void listOfElevenIsDroppedForTheBuiltInOne() {
        // Eleven entries are too few to fill the tiles, so the whole list is replaced by the
        // built-in one; thirteen were accepted above.
        Dialog dialog = show(list(11), true);
        assertEquals("Best Coloring Book", text(dialog, R.id.share_text_1));
        assertEquals("Math Game For Kids", text(dialog, R.id.share_text_12));
    }

    @Test
    public void installedAppReadsPlayIsCountedAndItsTileLaunchesIt() {
        // Two installed built-in apps: tiles 1 and 12 read PLAY, tile 2 stays FREE, and the count
        // becomes 2.
        install("com.adult.coloring.book.pages");
        install("com.developdroid.mathforkids");
        Dialog dialog = show(null, true);
        assertEquals("ADS : PLAY", text(dialog, R.id.share_btn_1));
        assertEquals("ADS : FREE", text(dialog, R.id.share_btn_2));
        assertEquals("ADS : PLAY", text(dialog, R.id.share_btn_12));
        assertEquals(" 2 / 12 ", text(dialog, R.id.share_count));

        // An installed app's tile starts the app itself rather than the store, plays the tap and
        // closes the dialog, firing the listener once.
        dialog.findViewById(R.id.share_root_12).performClick();
        idle(Duration.ZERO);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.developdroid.mathforkids", "com.developdroid.mathforkids.Main"), launch.getComponent());
        assertTrue(sounds.wasResourcePlayed(R.raw.tap));
        assertFalse(dialog.isShowing());
        assertEquals(1, closes);
    }

    @Test
    public void tileOfAMissingAppOpensTheStoreThenCloses() {
        Dialog dialog = builtIn();
        dialog.findViewById(R.id.share_root_3).performClick();
        idle(Duration.ZERO);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The built-in link carries a referrer query that caller links lack.
        assertEquals(Uri.parse("market://details?id=com.rms.gamesforkids.painting.cars&referrer=utm_source%3Dcross_animals"), store.getData());
        assertTrue(sounds.wasResourcePlayed(R.raw.tap));
        assertFalse(dialog.isShowing());

        // A device with no app for store links: the tap must not crash, and the dialog still closes.
        shadowOf(activity.getApplication()).checkActivities(true);
        Dialog noStore = show(null, true);
        noStore.findViewById(R.id.share_root_3).performClick();
        idle(Duration.ZERO);
        assertFalse(noStore.isShowing());
        // The first dialog closed through MainActivity's listener, not this counter, so only the
        // second close counts.
        assertEquals(1, closes);
    }

    @Test
    public void okPlaysTheTapAndCloses() {
        Dialog dialog = show(null, true);
        dialog.findViewById(R.id.share_ok).performClick();
        idle(Duration.ZERO);
        assertTrue(sounds.wasResourcePlayed(R.raw.tap));
        assertFalse(dialog.isShowing());
        assertEquals(1, closes);
    }

    @Test
    public void listenerRunsOnceForEachCloseAndNoneIsSilent() {
        // A tile click, then a back press: each close path raises the counter by exactly one.
        show(list(12), true).findViewById(R.id.share_root_4).performClick();
        idle(Duration.ZERO);
        assertEquals(1, closes);
        show(list(12), true).onBackPressed();
        idle(Duration.ZERO);
        assertEquals(2, closes);

        // Without a listener the caller's dialog still closes, but nothing is counted and
        // MainActivity is not finished.
        Dialog silent = show(list(12), false);
        silent.findViewById(R.id.share_ok).performClick();
        idle(Duration.ZERO);
        assertFalse(silent.isShowing());
        assertEquals(2, closes);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pressShrinksTheTileAndUpRestoresItWithTheClick() {
        Dialog dialog = show(list(12), true);
        View tile = dialog.findViewById(R.id.share_root_5);
        touch(tile, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding for 300 ms lets the shrink animation run before the scale is read.
        idle(Duration.ofMillis(300));
        assertTrue(tile.getScaleX() < 0.99f);
        touch(tile, MotionEvent.ACTION_UP, 5, 5);
        idle(Duration.ofMillis(300));
        assertEquals(1f, tile.getScaleX(), 0.001f);
        // The release both restores the size and delivers the click, which opens entry 5's link
        // unchanged.
        assertEquals(Uri.parse("market://details?id=com.example.app5"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(1, closes);
    }

    @Test
    public void cancelMoveOutAndAQuickTapAllRestoreTheSize() {
        Dialog dialog = show(list(12), true);
        View ok = dialog.findViewById(R.id.share_ok);
        touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        idle(Duration.ofMillis(300));
        // A cancel must restore the size just as a release does.
        touch(ok, MotionEvent.ACTION_CANCEL, 5, 5);
        idle(Duration.ofMillis(300));
        assertEquals(1f, ok.getScaleX(), 0.001f);

        touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        idle(Duration.ofMillis(300));
        // Moving outside restores the size at once, and the later release outside sends no click,
        // so the dialog stays open.
        touch(ok, MotionEvent.ACTION_MOVE, -500, -500);
        idle(Duration.ofMillis(300));
        assertEquals(1f, ok.getScaleX(), 0.001f);
        touch(ok, MotionEvent.ACTION_UP, -500, -500);
        idle(Duration.ofMillis(300));
        assertTrue(dialog.isShowing());

        // Up while the shrink still runs: the restore follows it, and the click arrives.
        touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        // No idle between down and up: the restore waits for the shrink, and the click still
        // closes the dialog.
        touch(ok, MotionEvent.ACTION_UP, 5, 5);
        idle(Duration.ofMillis(300));
        assertEquals(1f, ok.getScaleX(), 0.001f);
        assertFalse(dialog.isShowing());
        assertEquals(1, closes);
    }
}
