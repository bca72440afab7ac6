/*
 * Drives Screen_Main under Robolectric and checks the files, intents, dialogs and player state
 * that follow each step: launch, the one-off unpacking of its data, tile taps, permission answers,
 * the options popup, back presses and phone-state broadcasts. AsyncTask work waits on a paused
 * executor, so each test chooses when unpacking runs. The media player is told that every source
 * lasts 1000 ms. The helpers list the unpacked FartData folders sorted by path and compare index i
 * of UnPressFart, PressFart, SoundFart and AnimFart with tile i. Files and preferences stay in
 * place across restart within a test, so the open count grows with each launch.
 */
package com.tormelio.funnyfartsoundjoke;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Screen_MainTest {
    /**
     * Store page link that the share texts must contain and that the rate buttons must open.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.tormelio.funnyfartsoundjoke";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setUp installs this as the AsyncTask executor. Queued tasks stay queued until runAll, so a
     * test can inspect the screen before unpacking finishes.
     */
    private final PausedExecutorService unpack = new PausedExecutorService();
    private ActivityController<Screen_Main> controller;
    private Screen_Main main;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(unpack);
        // Every source reports a duration of 1000 ms and a preparation delay of 0 ms, so playback
        // completes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void launch() {
        // Uses the launcher intent from the manifest rather than a bare intent, so the activity
        // starts the way a launcher would start it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(Screen_Main.class, intent).setup();
        main = controller.get();
    }

    private void restart() {
        // Takes the old activity through pause, stop and destroy before building a new one. The
        // application's files and preferences carry over, so this counts as one more open.
        controller.pause().stop().destroy();
        launch();
    }

    private void start() {
        launch();
        // runAll lets the queued unpack run, and idle then delivers the results it posted to the
        // main thread, such as dismissing the progress dialog.
        unpack.runAll();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void grant() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
    }

    /**
     * Returns the absolute paths under FartData/<folder> in natural string order, so position i
     * lines up across folders. If the folder is missing, listFiles gives null and the loop throws.
     */
    private List<String> data(String folder) {
        List<String> paths = new ArrayList<>();
        for (File file : new File(main.getFilesDir(), "FartData/" + folder).listFiles())
            paths.add(file.getAbsolutePath());
        paths.sort(null);
        return paths;
    }

    private File copyOf(int position, String folder) {
        // substring(3) drops the first three characters of the sound's file name: for a name such
        // as 01_x.mp3 the copy is expected as x.mp3 in the given external storage folder.
        String name = new File(data("SoundFart").get(position)).getName().substring(3);
        return new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
    }

    private View item(int position, int id) {
        // A child index equals the adapter position only while the grid shows its items from
        // position 0.
        return ((ViewGroup) main.findViewById(R.id.fartRecyclerView)).getChildAt(position).findViewById(id);
    }

    private void tap(int position, int id) {
        item(position, id).performClick();
        idle();
    }

    private static String shown(ImageView view) {
        // Robolectric records the path each bitmap was decoded from, so this names the file behind
        // an ImageView. It assumes the drawable is a BitmapDrawable.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    private String tileImage(int position) {
        return shown((ImageView) item(position, R.id.fartdisplay));
    }

    /**
     * Answers the last permission request as a user would. It passes one result code per requested
     * permission to the activity, idles, and returns the request so callers can check its code and
     * permissions.
     */
    private ShadowActivity.PermissionsRequest answer(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Only a grant changes the shadow app, so later permission checks pass; a denial leaves
        // existing grants as they are.
        if (granted)
            shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return request;
    }

    /**
     * Checks that the chooser's action and title match, that the wrapped intent is a SEND, and
     * that its text contains the store link, then returns the wrapped intent.
     */
    private static Intent chooserTarget(Intent chooser, String title) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
        return target;
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(STORE), intent.getData());
    }

    /**
     * A stopped animation must not advance: 500 ms is two 250 ms frame intervals, and after it the
     * view must still show the same drawable.
     */
    private void assertStopped(Drawable frame) {
        assertEquals(View.GONE, main.animLayout.getVisibility());
        idleFor(500);
        assertSame(frame, main.animationView.getDrawable());
    }

    @Test
    public void firstStartUnpacksTheDataBehindAProgressDialogAndShowsOneTilePerSound() {
        // Before the queued unpack runs, the progress dialog is up and the FartData folder does
        // not exist yet.
        launch();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertFalse(new File(main.getFilesDir(), "FartData").exists());

        unpack.runAll();
        idle();
        assertFalse(progress.isShowing());
        List<String> unpressed = data("UnPressFart");
        // At least 4, because other tests tap positions 0 to 3.
        assertTrue(unpressed.size() >= 4);
        assertEquals(unpressed.size(), main.recyclerView.getCount());
        for (int i = 0; i < unpressed.size(); i++)
            assertEquals(unpressed.get(i), tileImage(i));
    }

    @Test
    public void aSecondStartReadsTheUnpackedFolderWithoutUnpackingAgain() {
        start();
        // With the zip gone, the second start can only work from the folder that is already
        // unpacked.
        new File(main.getFilesDir(), "FartData.zip").delete();

        restart();
        // The restart must queue no unpack task at all.
        assertFalse(unpack.hasQueuedTasks());
        idle();
        assertFalse(new File(main.getFilesDir(), "FartData.zip").exists());
        assertEquals(data("UnPressFart").size(), main.recyclerView.getCount());
        assertEquals(data("UnPressFart").get(0), tileImage(0));
    }

    @Test
    public void tappingATilePlaysItsSoundAndAnimationUntilTheSoundCompletes() {
        grant();
        start();
        tap(1, R.id.fartdisplay);

        assertEquals(data("PressFart").get(1), tileImage(1));
        assertEquals(View.VISIBLE, main.animLayout.getVisibility());
        assertEquals(Uri.parse(data("SoundFart").get(1)), shadowOf(main.mediaPlayer).getSourceUri());
        assertTrue(main.mediaPlayer.isPlaying());
        // The tapped tile's frames are the files in the AnimFart subfolder at the same sorted
        // position.
        List<String> frames = data("AnimFart/" + new File(data("AnimFart").get(1)).getName());
        // n runs one past the last frame, so the loop back to the start is checked too: with 4
        // frames, n = 4 expects frames.get(0). Each step waits one 250 ms interval.
        for (int n = 0; n <= frames.size(); n++) {
            assertEquals(frames.get(n % frames.size()), shown(main.animationView));
            idleFor(250);
        }

        // With at least 3 frames, 1000 ms have already passed in the loop, so this extra second is
        // past the 1000 ms duration and completion has fired.
        idleFor(1000);
        assertFalse(main.mediaPlayer.isPlaying());
        assertEquals(data("UnPressFart").get(1), tileImage(1));
        assertStopped(main.animationView.getDrawable());
    }

    @Test
    public void theCloseButtonAndASecondTapStopTheSound() {
        grant();
        start();
        tap(0, R.id.fartdisplay);
        // Keeps this player's shadow, because the field changes after a stop. State END means the
        // player was released.
        ShadowMediaPlayer player = shadowOf(main.mediaPlayer);

        main.animCloseButton.performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(data("UnPressFart").get(0), tileImage(0));
        assertStopped(main.animationView.getDrawable());

        // The first tap starts a new player; a second tap on the same tile releases it and leaves
        // the field null.
        tap(0, R.id.fartdisplay);
        player = shadowOf(main.mediaPlayer);
        tap(0, R.id.fartdisplay);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertNull(main.mediaPlayer);
    }

    @Test
    public void saveCopiesTheSoundToTheAppFolderWithoutItsNumber() throws Exception {
        grant();
        start();
        tap(2, R.id.saveBtn);

        byte[] sound = Files.readAllBytes(new File(data("SoundFart").get(2)).toPath());
        assertArrayEquals(sound, Files.readAllBytes(copyOf(2, main.getString(R.string.app_name)).toPath()));
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsACopyOfTheSoundAndDeletesItWhenTheChooserReturns() throws Exception {
        grant();
        start();
        tap(3, R.id.shareBtn);

        File shared = copyOf(3, "sharedir");
        assertArrayEquals(Files.readAllBytes(new File(data("SoundFart").get(3)).toPath()), Files.readAllBytes(shared.toPath()));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Sharing starts the chooser for a result with code 5001, so its return can be handled.
        assertEquals(5001, started.requestCode);
        Intent send = chooserTarget(started.intent, "Share Sound File");
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Any result for that request is expected to remove the whole sharedir folder, not only
        // the copied file.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertFalse(shared.getParentFile().exists());
    }

    @Test
    public void withoutPermissionsSaveAndShareFinishOnceGrantedAndPlayWaitsForTheNextTap() {
        // Without grants, save asks for write only with code 2 and completes the copy once
        // granted. Share asks with code 1 and then opens its chooser. Play asks for write and
        // phone state with code 3.
        start();
        tap(1, R.id.saveBtn);
        ShadowActivity.PermissionsRequest request = answer(true);
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertTrue(copyOf(1, main.getString(R.string.app_name)).exists());

        // Write is revoked again so that the next action has to ask anew.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        tap(2, R.id.shareBtn);
        request = answer(true);
        assertEquals(1, request.requestCode);
        Intent send = chooserTarget(shadowOf(main).getNextStartedActivityForResult().intent, "Share Sound File");
        assertEquals(Uri.fromFile(copyOf(2, "sharedir")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        tap(0, R.id.fartdisplay);
        request = answer(true);
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE}, request.requestedPermissions);
        // After play's permissions are granted nothing plays; only the next tap starts the sound.
        assertNull(main.mediaPlayer);
        assertEquals(View.GONE, main.animLayout.getVisibility());
        tap(0, R.id.fartdisplay);
        assertTrue(main.mediaPlayer.isPlaying());
    }

    @Test
    public void aRefusedPermissionIsAskedForAgainOrLeadsToTheSettingsDialogWhichCancelCloses() {
        start();
        tap(0, R.id.saveBtn);
        // With the rationale flag true, a refusal shows a toast and asks again with the same code
        // 2.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        ShadowActivity.PermissionsRequest refused = answer(false);
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());
        assertNotSame(refused, shadowOf(main).getLastRequestedPermission());
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);

        // With the rationale flag false, the next refusal opens the "Permission Required" dialog,
        // whose positive button opens this package's app details settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        answer(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", main.getPackageName(), null), settings.getData());

        // The negative button only closes the dialog: no new request follows, so the last request
        // is still the refused one.
        refused = answer(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(refused, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void theOptionsShareTheAppRateItAndShowTheTerms() {
        start();
        main.optionButton.performClick();
        main.optionPopup.getContentView().findViewById(R.id.ShareLayout).performClick();
        assertEquals("text/plain", chooserTarget(shadowOf(main).getNextStartedActivity(), "Share using").getType());

        main.optionButton.performClick();
        main.optionPopup.getContentView().findViewById(R.id.RateLayout).performClick();
        assertTrue(main.optionRateDialog.isShowing());
        main.optionRateDialog.findViewById(R.id.mRateNowicon).performClick();
        assertStorePage(shadowOf(main).getNextStartedActivity());

        main.optionButton.performClick();
        main.optionPopup.getContentView().findViewById(R.id.termsLayout).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        // The terms intent is passed to a real Screen_Policy, and the terms text is read from the
        // first child of its layout's root view.
        Activity policy = Robolectric.buildActivity(Screen_Policy.class, terms).setup().get();
        ViewGroup content = policy.findViewById(android.R.id.content);
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(policy.getString(R.string.terms_text), text.getText().toString());
    }

    @Test
    public void backShowsTheRateDialogOnceThenTheFinishScreenWhichClosesTheApp() {
        grant();
        start();
        tap(0, R.id.fartdisplay);
        // Back during playback creates no rate dialog and starts no activity.
        main.onBackPressed();
        assertNull(main.rateDialog);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.animCloseButton.performClick();

        // After the sound is closed, the first back shows the rate dialog; rate now dismisses it
        // and opens the store page.
        main.onBackPressed();
        assertTrue(main.rateDialog.isShowing());
        main.rateNowButton.performClick();
        assertFalse(main.rateDialog.isShowing());
        assertStorePage(shadowOf(main).getNextStartedActivity());

        // Once the app is rated, back goes straight to Screen_Finish, whose exit button finishes
        // it.
        main.onBackPressed();
        Intent finish = shadowOf(main).getNextStartedActivity();
        assertEquals(Screen_Finish.class.getName(), finish.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(Screen_Finish.class, finish).setup().get();
        screen.findViewById(R.id.exitBtn).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Presses back once and reports whether the rate dialog showed. If it did, answers Later; if
     * not, asserts that Screen_Finish started instead.
     */
    private boolean backShowsRateDialog() {
        main.onBackPressed();
        if (main.rateDialog == null || !main.rateDialog.isShowing()) {
            assertEquals(Screen_Finish.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            return false;
        }
        main.laterButton.performClick();
        return true;
    }

    @Test
    public void theRateDialogComesBackOnlyWhileTheOpenCountIsFrom35To40UntilTheThirdLater() {
        // Open 1: the dialog shows and Later is answered once; a second back in the same open goes
        // to Screen_Finish.
        start();
        assertTrue(backShowsRateDialog());
        assertFalse(backShowsRateDialog());
        // Each restart is one more open, so the loop ends at open 34, which still goes to
        // Screen_Finish.
        for (int opens = 2; opens <= 34; opens++)
            restart();
        assertFalse(backShowsRateDialog());

        // Opens 35 and 36 show the dialog and two more Laters make three, so open 37 no longer
        // shows it although it lies within 35 to 40.
        restart();
        assertTrue(backShowsRateDialog());
        restart();
        assertTrue(backShowsRateDialog());
        restart();
        assertFalse(backShowsRateDialog());
    }

    @Test
    public void aCallStopsTheSoundAndTheReceiverListensOnlyWhileResumed() {
        grant();
        start();
        tap(0, R.id.fartdisplay);
        ShadowMediaPlayer player = shadowOf(main.mediaPlayer);
        Intent call = new Intent("android.intent.action.PHONE_STATE");

        // A PHONE_STATE broadcast must release the player and stop the animation.
        app.sendBroadcast(call);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertStopped(main.animationView.getDrawable());

        // Pausing must unregister the receiver, and resuming must register it again.
        controller.pause();
        assertFalse(shadowOf(app).hasReceiverForIntent(call));
        controller.resume();
        assertTrue(shadowOf(app).hasReceiverForIntent(call));
    }
}
