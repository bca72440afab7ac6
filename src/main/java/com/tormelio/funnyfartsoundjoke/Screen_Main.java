/*
 * Unpacks a bundled zip of tile images, sounds and animation frame folders into app storage on
 * first launch, then shows them in a two-column grid where a tap plays the tile's sound over a
 * looping frame animation. Each tile can also save or share its sound file to external storage.
 * The sorted path lists are matched by index, so position i in each refers to the same tile.
 * playingIndex decides which tile shows its pressed image, and the single mediaPlayer is released
 * on every stop path. Actions that need permissions go through requestStoragePermissions, and
 * pendingIndex lets onRequestPermissionsResult finish a save or share after the user grants
 * access. Ads, rate prompts and a phone-state receiver that is live only between onResume and
 * onPause surround this flow.
 */
package com.tormelio.funnyfartsoundjoke;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.pe.burt.android.lib.faimageview.FAImageView;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class Screen_Main  extends AppCompatActivity implements View.OnClickListener{
    /**
     * Grid position whose sound is playing, or -1 when none is. onBindViewHolder shows the pressed
     * image only for this position. The completion listener, the close button and the phone-state
     * receiver each reset it to -1 before rebinding.
     */
    int playingIndex = -1;
    /**
     * Position of the tile whose play, save or share tap started a permission request.
     * onRequestPermissionsResult reads it to finish a save or share for that tile after a grant.
     */
    int pendingIndex = -1;
    /**
     * Set when showRateDialog builds its dialog, so onBackPressed offers it at most once per
     * activity instance and later back presses go straight to the finish screen.
     */
    boolean rateShown = false;
    public Dialog optionRateDialog;
    PopupWindow optionPopup;
    InterstitialAd interstitialAd;
    ImageView optionButton, animCloseButton, rateNowIcon;
    RelativeLayout animLayout;

    /**
     * Raw directory listings from the last load of each folder. The rest of the class works from
     * the sorted path lists built from them.
     */
    File[] unpressFiles, pressFiles, soundFiles, animFiles;

    FartListAdapter adapter;
    RecyclerView recyclerView;
    MediaPlayer mediaPlayer;
    FAImageView animationView;

    /**
     * Parallel lists, each sorted by path string and matched by index: entry i of the
     * unpressed-image, pressed-image and sound lists describes the same tile. animDirNames follows
     * the same rule for animation folders. The folders must therefore hold matching counts of
     * files whose names sort in the same order.
     */
    ArrayList<String> unpressPaths = new ArrayList<>();
    ArrayList<String> pressPaths = new ArrayList<>();
    ArrayList<String> soundPaths = new ArrayList<>();

    // animation path'leri için (zip'ten çıkan klasör adları)
    ArrayList<String> animDirNames = new ArrayList<>();
    /**
     * Frame image paths of the animation currently loaded into animationView. loadAnimFrames
     * rebuilds it on every play.
     */
    ArrayList<String> animPaths = new ArrayList<>();
    Dialog rateDialog;
    ImageView rateNowButton, laterButton;
    private AdView adView;
    private PhoneStateReceiver phoneStateReceiver;

    /**
     * Builds a title-less dialog that cannot be cancelled, so the user can only leave it with one
     * of its two buttons. Later adds one to a stored counter. Rate now marks rating done at once
     * and opens this package's store listing.
     */
    private void showRateDialog() {
        rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rateDialog.setCancelable(false);
        rateDialog.setContentView(R.layout.fart_alayout);
        rateNowButton = rateDialog.findViewById(R.id.aRateNowBtn);
        laterButton = rateDialog.findViewById(R.id.aLaterBtn);
        rateShown = true;
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
                // The counter reaches exactly 3 on the third press: a stored 2 becomes 3, the
                // check holds, and rating is marked done so onBackPressed stops offering the
                // dialog. The first two presses only store the count.
                int laterCount = AppPreferences.getLaterCount() + 1;
                AppPreferences.setLaterCount(laterCount);
                if(laterCount == 3)
                    AppPreferences.setRateDone(true);
            }
        });
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
                AppPreferences.setRateDone(true);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName()));
                startActivity(intent);
            }
        });

        // Dims the activity behind the dialog at 0.8. The changed attributes are written back
        // through setAttributes so the window applies them.
        WindowManager.LayoutParams wmlp = rateDialog.getWindow().getAttributes();
        wmlp.dimAmount = 0.8f;
        rateDialog.getWindow().setAttributes(wmlp);
        rateDialog.show();
    }
    /**
     * Copies src to dst in 1 KB chunks, creating or truncating dst. dst's parent directory must
     * already exist, which is why callers run createAppDir or createShareDir first. The nested
     * finally blocks close the output and then the input even when a read or write throws, and the
     * IOException reaches the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];

                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

    }

    /**
     * Copies the stream into the app's private files directory under fileName and closes both
     * streams on success. On an IOException it logs and returns null instead of a file. extractZip
     * hands the result straight to ZipFile.
     */
    private File saveStreamToFile(InputStream inputStream, String fileName) {
        try {
            File file = new File(getFilesDir() + "/" + fileName);
            OutputStream output = new FileOutputStream(file);
            byte[] buffer =new byte[1024];
            int len ;
            while((len = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
            output.close();
            inputStream.close();
            return file;
        } catch (IOException e) {
            Log.e("error", e.getMessage());
            return null;
        }
    }

    /**
     * Rebuilds animPaths from the named folder under FartData/AnimFart, sorts it as plain strings,
     * then replaces all frames in animationView with one decoded bitmap per file. A missing folder
     * leaves animPaths empty, so the view is reset with no frames. Sorting is lexicographic: files
     * 10.png and 2.png load as 10 then 2, so frame names need equal width (01, 02, ...) to play in
     * numeric order.
     */
    final void loadAnimFrames(String animFolderName){
        File dir = new File(getFilesDir()+"/FartData/AnimFart/"+animFolderName);

        animPaths.clear();
        if (dir.isDirectory())
        {
            animFiles = dir.listFiles();
            animPaths = new ArrayList<>();
            for (int i =0; i < animFiles.length; i++)
                animPaths.add(animFiles[i].getAbsolutePath());
            Collections.sort(animPaths, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        // Önceki animasyon karelerini temizle
        animationView.reset();

        for(int i = 0; i < animPaths.size(); i++) {
            // Frames are decoded at full size on the UI thread on every tap; nothing is cached
            // between plays.
            Bitmap bmp = BitmapFactory.decodeFile(animPaths.get(i));
            animationView.addImageFrame(new BitmapDrawable(bmp));
        }
    }

    // AnimFart klasöründeki alt dizinleri listeye al
    private void loadAnimDirs(String animBaseFolder){
        // The base folder must exist, because listFiles returns null for a missing directory and
        // the for-each loop would throw. Only subdirectories are kept, and their sorted names line
        // up by index with the sorted image and sound lists.
        File animDir = new File(getFilesDir() + "/FartData/" + animBaseFolder);
        animDirNames.clear();
        for (File f : animDir.listFiles()) {
            if (f.isDirectory()) {
                animDirNames.add(f.getName());
            }
        }
        Collections.sort(animDirNames, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
    }

    /**
     * Rate prompt opened from the options popup. Unlike showRateDialog it can be cancelled, writes
     * nothing to AppPreferences, and has a single icon that opens the store listing.
     */
    private void showRateIconDialog() {
        optionRateDialog = new Dialog(this);
        optionRateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionRateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionRateDialog.setCancelable(true);
        optionRateDialog.setContentView(R.layout.fart_mlayout);
        rateNowIcon = optionRateDialog.findViewById(R.id.mRateNowicon);
        rateNowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionRateDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()));
                startActivity(intent);
            }
        });
        WindowManager.LayoutParams wmlp = optionRateDialog.getWindow().getAttributes();
        wmlp.dimAmount = 0.8f;
        optionRateDialog.getWindow().setAttributes(wmlp);
        optionRateDialog.show();
    }
    /**
     * Called from onResume and undone in onPause, so phone-state broadcasts are only handled while
     * the activity is in the foreground. A new receiver object is created on each resume.
     */
    private void registerPhoneStateReceiver(){
        phoneStateReceiver = new PhoneStateReceiver();
        IntentFilter filter = new IntentFilter();
        // Raw form of the PHONE_STATE action. The system sends this broadcast only to holders of
        // READ_PHONE_STATE, which requestStoragePermissions asks for with request code 3.
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStateReceiver, filter);
    }

    /**
     * On any phone-state change (ringing, off-hook or idle alike) it does the close button's reset
     * without the ad. It releases the player, clears playingIndex, stops and hides the animation,
     * and rebinds the grid so the tile shows its unpressed image again.
     */
    private class PhoneStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.intent.action.PHONE_STATE")){
                // Telefon durumu değişti -> çalan sesi durdur + UI resetle
                if (mediaPlayer != null){
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playingIndex = -1;
                animationView.stopAnimation();
                animLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Deletes depth first: plain files in a directory are removed, subdirectories are emptied by
     * recursion, then the directory itself is deleted. The return value reflects only the final
     * delete of the top-level path; failures deeper down are not reported. For a path that does
     * not exist it returns the false result of delete.
     */
    public static boolean deleteRecursively(File file){
        if (file.exists()){
            File[] files = file.listFiles();
            if(files == null)
                return true;
            for (int i =0; i< files.length;i++){
                if (files[i].isDirectory()){
                    deleteRecursively(files[i]);
                }else
                    files[i].delete();
            }
        }
        return (file.delete());
    }

    /**
     * Used after a denial for which the system offers no rationale. The positive button opens this
     * app's system details screen, where permissions can be changed by hand; Cancel just closes
     * the dialog.
     */
    private void showPermissionDialog (final int requestCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle ("Permission Required").setCancelable(false)
                .setMessage("This app may not work correcttly without the requested permission. Open the app setting screen to modify app permission")
                .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Returns true only when everything needed is already granted: write-storage always, plus
     * READ_PHONE_STATE when requestCode is 3. Otherwise it requests just the missing ones and
     * returns false, and the answer arrives later in onRequestPermissionsResult with the same code
     * (1 share, 2 save, 3 play). Example: storage granted, phone state denied, code 3 gives a
     * one-entry request and false.
     */
    boolean requestStoragePermissions(int requestCode)
    {
        int storageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 0 equals PackageManager.PERMISSION_GRANTED, so for codes other than 3 phone state counts
        // as granted and is never requested.
        int phoneStateResult = 0;
        if (requestCode == 3)
            phoneStateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> perms = new ArrayList<>();
        if (storageResult != PackageManager.PERMISSION_GRANTED)
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (requestCode == 3 && phoneStateResult != PackageManager.PERMISSION_GRANTED )
            perms.add(Manifest.permission.READ_PHONE_STATE);

        if(perms.isEmpty())
        {
            return true;
        } else {
            ActivityCompat.requestPermissions(this,
                    perms.toArray(new String[perms.size()]),
                    requestCode);
        }
        return false;
    }

    /**
     * Starts Screen_Finish on top of this activity; this activity itself is not finished here.
     */
    public void openFinishScreen()
    {
        Intent intent = new Intent(Screen_Main.this, Screen_Finish.class);
        startActivity(intent);
    }

    /**
     * Never calls super, so back never closes this activity directly, and a press while the
     * animation overlay is visible is ignored. If rating is not done and no dialog was built in
     * this instance, the stored open count decides. A count from 35 to 40 inclusive, or a dialog
     * never shown before, brings up the rate dialog instead of leaving. For example, 37 shows it,
     * while 41 with the flag already set goes to the finish screen.
     */
    @Override
    public void onBackPressed()
    {
        if (animLayout.getVisibility() == View.GONE) {
            if (!rateShown && !AppPreferences.isRateDone()) {
                int openCount = AppPreferences.getOpenCount();
                boolean rateDialogShown = AppPreferences.isRateDialogShown();
                if ((openCount >= 35 && openCount <=40) || !rateDialogShown ) {
                    AppPreferences.setRateDialogShown(true);
                    showRateDialog();
                    return;
                } else {
                    openFinishScreen();
                }
            }else {
                openFinishScreen();
            }
        }
    }

    /**
     * Creates the sharedir folder at the external storage root, where share copies are written.
     * mkdirs returns false when the folder already exists as well as on failure. A real failure
     * surfaces later as an IOException from copyFile.
     */
    public void createShareDir()
    {
        File myNewFolder = new File(Environment.getExternalStorageDirectory() + "/sharedir");
        boolean result = myNewFolder.mkdirs();
        if (!result)
        {
            result = myNewFolder.mkdirs();
        }
    }

    /**
     * First-launch extraction task. onPreExecute shows a non-cancelable progress dialog on the UI
     * thread, and doInBackground extracts the asset zip off it. onPostExecute, back on the UI
     * thread, loads the extracted folders and installs a new adapter before closing the dialog.
     * doInBackground returns null.
     */
    public class UnzipDataTask extends AsyncTask<String, String, String> {

        String zipName;
        String zipPassword;
        String zipPath;
        ProgressDialog progressDialog;

        UnzipDataTask(String zipName, String zipPassword, String zipPath){
            this.zipName = zipName;
            this.zipPassword = zipPassword;
            this.zipPath = zipPath;
        }

        @Override
        protected String doInBackground(String... strings) {
            extractZip(zipName, zipPassword, zipPath);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The loaders assign fresh list objects to the fields, while the adapter set in
            // onCreate still holds the earlier empty lists. A new adapter built from the fields is
            // needed for the grid to show the data.
            loadUnpressFiles("UnPressFart");
            loadPressFiles("PressFart");
            loadSoundFiles("SoundFart");
            // animasyon klasör adlarını yükle
            loadAnimDirs("AnimFart");

            adapter = new FartListAdapter(unpressPaths, pressPaths, soundPaths);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Screen_Main.this);
            progressDialog.setMessage("Load data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Creates a folder named by the app_name string at the external storage root, where saved
     * sounds are copied. mkdirs behaves as in createShareDir.
     */
    public void createAppDir()
    {
        File myNewFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        boolean result = myNewFolder.mkdirs();
        if (!result)
        {
            result = myNewFolder.mkdirs();
        }
    }

    /**
     * Replaces pressPaths with the sorted absolute paths of every entry in FartData/<folder>;
     * subdirectories are not filtered out. If the folder is missing, the field keeps its previous
     * list. loadSoundFiles and loadUnpressFiles follow the same pattern for their folders.
     */
    public void loadPressFiles(String pressFolderName)
    {
        File pressDir = new File(getFilesDir() + "/FartData/" + pressFolderName);
        if (pressDir.isDirectory())
        {
            pressFiles = pressDir.listFiles();
            pressPaths = new ArrayList<>();
            for (int i =0; i < pressFiles.length; i++)
                pressPaths.add(pressFiles[i].getAbsolutePath());
            Collections.sort(pressPaths, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

        }
    }

    /**
     * The resulting paths are given to MediaPlayer through Uri.parse on play and copied by save
     * and share.
     */
    public void loadSoundFiles(String soundFolderName)
    {
        File soundDir = new File(getFilesDir() + "/FartData/" + soundFolderName);
        if (soundDir.isDirectory())
        {
            soundFiles = soundDir.listFiles();
            soundPaths = new ArrayList<>();
            for (int i =0; i < soundFiles.length; i++)
                soundPaths.add(soundFiles[i].getAbsolutePath());
            Collections.sort(soundPaths, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

        }
    }

    /**
     * This list sets the grid size through getItemCount, so it decides how many tiles exist.
     */
    public void loadUnpressFiles(String unpressFolderName)
    {
        File unpressDir = new File(getFilesDir() + "/FartData/" + unpressFolderName);
        if (unpressDir.isDirectory())
        {
            unpressFiles = unpressDir.listFiles();
            unpressPaths = new ArrayList<>();
            for (int i =0; i < unpressFiles.length; i++)
                unpressPaths.add(unpressFiles[i].getAbsolutePath());
            Collections.sort(unpressPaths, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

        }
    }

    /**
     * Copies asset zipAssetName to files/zipName, because ZipFile here opens a File rather than a
     * stream. The password is set only when the archive reports encryption, then everything is
     * extracted into the files directory root. onCreate checks files/FartData to decide whether to
     * extract again, so the archive must produce that folder. Any ZipException or IOException is
     * logged and gives false.
     */
    public boolean extractZip(String zipAssetName, String password, String zipName)
    {
        try{
            InputStream inputStream = getAssets().open(zipAssetName);
            File file = saveStreamToFile(inputStream, zipName);
            try{
                ZipFile zipFile = new ZipFile(file);
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password);
                }
                zipFile.extractAll(getFilesDir() + "/");
                return true;
            } catch (ZipException e) {
                Log.e("error", e.getMessage());
                return false;
            }
        } catch (IOException e){
            Log.e("error", e.getMessage());
            return false;
        }
    }

    /**
     * Starts ads and wires the views, with the overlay and options clicks going to this activity's
     * onClick. If FartData is missing, extraction runs in the background; otherwise the lists load
     * right away. Either way an adapter is installed at once. After a fresh extraction it shows no
     * tiles until onPostExecute replaces it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        MobileAds.initialize(this, getString(R.string.app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // A shown interstitial cannot be shown again, so a new one is requested when it closes,
        // keeping isLoaded true for the next completion or close-button show.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        new AppPreferences(this);
        optionButton = findViewById(R.id.optionBtn);
        animLayout = findViewById(R.id.animlayout);
        animationView = findViewById(R.id.animationView);
        // The overlay cycles through the loaded frames at interval 250, starting over after the
        // last one, until stopAnimation is called.
        animationView.setInterval(250);
        animationView.setLoop(true);
        animCloseButton = findViewById(R.id.animCloseBtn);
        optionButton.setOnClickListener(this);
        animLayout.setOnClickListener(this);
        animCloseButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.fartRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Only the folder's presence is checked, not its contents.
        File data = new File(getFilesDir(), "/FartData");
        if (!data.exists()) {
            new UnzipDataTask("FartData.zip", "ZIP_PASSWORD", "FartData.zip").execute();
        } else{
            loadUnpressFiles("UnPressFart");
            loadPressFiles("PressFart");
            loadSoundFiles("SoundFart");
            // animasyon klasör adlarını yükle
            loadAnimDirs("AnimFart");

        }
        adapter = new FartListAdapter(unpressPaths, pressPaths, soundPaths);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Request 5001 is the share chooser. When it returns, the whole sharedir folder with the
     * copied sound is deleted, whether or not anything was sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5001)
            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/sharedir"));
    }
    /**
     * Grid adapter over the parallel path lists, held by reference. Each tile has an image that
     * plays on tap, plus save and share buttons. Listeners are reattached on every bind and
     * capture the bound position, so the full notifyDataSetChanged calls keep them matched to the
     * data.
     */
    class FartListAdapter extends RecyclerView.Adapter<FartListAdapter.FartViewHolder>{
        ArrayList<String> cUnpressPaths;
        ArrayList<String> cPressPaths;
        ArrayList<String> cSoundPaths;

        public FartListAdapter(ArrayList<String> uPaths, ArrayList<String> pPaths, ArrayList<String> sPaths)
        {
            cUnpressPaths = uPaths;
            cPressPaths = pPaths;
            cSoundPaths = sPaths;
        }

        @Override
        public FartListAdapter.FartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fartadapteritem, parent, false);
            return new FartViewHolder(view);
        }

        @Override
        public int getItemCount() {

            // Only the unpressed list sets the count. The pressed, sound and animation-folder
            // lists need at least as many entries, or taps on the last tiles throw
            // IndexOutOfBoundsException.
            return cUnpressPaths.size();
        }

        @Override
        public void onBindViewHolder(final FartViewHolder holder, final int position) {
            // Glide replaces this request with the load at the end of this method for the same
            // ImageView.
            Glide.with(Screen_Main.this).load(cUnpressPaths.get(position)).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Eğer bu pozisyonda zaten oynuyorsak durdur
                    if (playingIndex == position)
                    {
                        // A second tap on the playing tile stops and releases the player and
                        // restores the unpressed image; playingIndex, the overlay and the
                        // animation are left as they are here. Once the sound has ended,
                        // completion has already reset playingIndex, so a tap starts it again.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            Glide.with(Screen_Main.this).load(cUnpressPaths.get(position)).into(holder.image);
                            return;
                        }
                    }

                    // M ve sonrası sürümlerde izin kontrolü
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The position is remembered before asking. Code 3 also asks for
                        // READ_PHONE_STATE, which the phone-state receiver depends on. If anything
                        // is missing, this tap ends here.
                        pendingIndex = position;
                        boolean granted = requestStoragePermissions(3);
                        if(!granted)
                            return;
                    }

                    // --- Animasyonu başlat ---
                    playingIndex = position;
                    // The pressed image is swapped in at once. The notifyDataSetChanged below
                    // rebinds, and the bind-time choice by playingIndex keeps it pressed while
                    // turning any earlier playing tile back.
                    Glide.with(Screen_Main.this).load(cPressPaths.get(position)).into(holder.image);

                    // animasyon klasör adını al ve kareleri yükle
                    String animFolder = animDirNames.get(position);
                    // The folder is picked by position in the sorted animDirNames, so the k-th
                    // sorted animation folder belongs to the k-th sorted image.
                    loadAnimFrames(animFolder);

                    // animasyon layout'unu aç ve animasyonu başlat
                    animLayout.setVisibility(View.VISIBLE);
                    animationView.startAnimation();

                    // Önceki sesi durdur
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    // Yeni sesi başlat
                    if (mediaPlayer == null) {
                        // create returns an already prepared player, so start can follow directly.
                        // It returns null when the file cannot be opened.
                        mediaPlayer = MediaPlayer.create(Screen_Main.this,
                                Uri.parse(cSoundPaths.get(position)));
                        mediaPlayer.start();
                    }

                    // When playback ends on its own, the tile, overlay and playingIndex are reset
                    // as the close button does. Then an interstitial is shown on M and later, if
                    // one is loaded. A player stopped by hand does not fire this listener.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            Glide.with(Screen_Main.this).load(cUnpressPaths.get(position)).into(holder.image);

                            playingIndex = -1;
                            // playingIndex yokken animasyonu durdur
                            animationView.stopAnimation();
                            animLayout.setVisibility(View.GONE);

                            notifyDataSetChanged();
                            // M ve sonrası sürümlerde oynatma bitiminde interstitial göster
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });

                    // Full rebind so only the tile at playingIndex shows its pressed image.
                    notifyDataSetChanged();
                }

            });

            // Save needs storage permission (code 2) on M and later. When a request has to be
            // made, onRequestPermissionsResult repeats this copy after a grant. The sound goes
            // into the app folder under its trimmed name, and a toast confirms a successful copy.
            holder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIndex = position;
                        boolean granted = requestStoragePermissions(2);
                        if (!granted)
                            return;
                    }
                    createAppDir();
                    File sound = new File(cSoundPaths.get(position));

                    // substring(3) drops the first three characters: xyzrain.mp3 is saved as
                    // rain.mp3. Names shorter than three characters throw
                    // StringIndexOutOfBoundsException, and an existing file with the trimmed name
                    // is overwritten.
                    String outPath = sound.getName().substring(3);
                    File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) +"/" + outPath);

                    try{
                        copyFile(sound, dest);
                        Toast.makeText(Screen_Main.this,"Save", Toast.LENGTH_SHORT).show();
                    } catch (IOException e){
                        e.printStackTrace();
                        Log.i("_test", "Exception : " + e.getMessage());
                    }

                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIndex = position;
                        boolean granted = requestStoragePermissions(1);
                        if(!granted)
                            return;
                    }
                    createShareDir();
                    File sound = new File(cSoundPaths.get(position));

                    String outPath = sound.getName().substring(3);
                    File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sharedir/" + outPath);

                    try{
                        copyFile(sound, dest);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.i("_test", "Exception : " + e.getMessage());
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_TEXT, "Download this sound from " + getResources().getString(R.string.app_name) + ". click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));
                    startActivityForResult(Intent.createChooser(intent, "Share Sound File"), 5001);

                }
            });

            // Choosing the image by playingIndex on every bind is how the notifyDataSetChanged
            // calls elsewhere turn the previous tile back to unpressed.
            String imagePath = playingIndex == position?cPressPaths.get(position): cUnpressPaths.get(position);
            Glide.with(Screen_Main.this).load(imagePath).into(holder.image);
        }

        /**
         * Holds the tile's image and its two buttons, looked up once per inflated view.
         */
        public class FartViewHolder extends RecyclerView.ViewHolder{
            ImageView image;
            ImageView shareButton;
            ImageView saveButton;

            public FartViewHolder(View view){
                super(view);
                image = view.findViewById(R.id.fartdisplay);
                shareButton = view.findViewById(R.id.shareBtn);
                saveButton = view.findViewById(R.id.saveBtn);
            }
        }
    }

    /**
     * Handles the options button and the overlay close button. animLayout is also registered with
     * this listener but has no case, so taps on the overlay are consumed and do nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.optionBtn:
                // A new popup is built on every press. Focusable together with outside-touchable
                // lets a tap outside it, or back, dismiss it, and each row also dismisses it as
                // part of its action.
                optionPopup = new PopupWindow(this);
                optionPopup.setBackgroundDrawable(new BitmapDrawable());

                View popupView = getLayoutInflater().inflate(R.layout.optionlayout, null);
                optionPopup.setContentView(popupView);
                LinearLayout shareLayout = popupView.findViewById(R.id.ShareLayout);
                LinearLayout rateLayout = popupView.findViewById(R.id.RateLayout);
                LinearLayout termsLayout = popupView.findViewById(R.id.termsLayout);

                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + getResources().getString(R.string.app_name) +" .click the link to download now http://play.google.com/store/apps/details?id="+getPackageName());
                        startActivity(Intent.createChooser(intent, "Share using"));
                        optionPopup.dismiss();
                    }
                });

                rateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionPopup.dismiss();
                        showRateIconDialog();
                    }
                });
                termsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionPopup.dismiss();
                        Intent intent = new Intent(Screen_Main.this, Screen_Policy.class);
                        startActivity(intent);
                    }
                });

                optionPopup.setFocusable(true);
                optionPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                optionPopup.setOutsideTouchable(true);
                optionPopup.showAsDropDown(v,0,1);
                break;

            // Same reset as on completion, except that a loaded interstitial is shown on any
            // Android version.
            case R.id.animCloseBtn:
                // Sesi durdur
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playingIndex = -1;
                // Animasyonu durdur
                animationView.stopAnimation();
                animLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
        }
    }
    /**
     * Unregisters the receiver and clears the field, keeping this balanced with onResume's
     * registration. Unregistering the same receiver twice would throw IllegalArgumentException.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (phoneStateReceiver != null){
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }

    }
    /**
     * An empty result, given when a request is interrupted, is ignored. Only grantResults[0] is
     * checked, the first permission requested, which is storage whenever storage was missing. For
     * codes 1 and 2 a grant repeats the share or save for pendingIndex from the activity's
     * soundPaths, the list the adapter was built with. A denial either re-asks or opens the
     * settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults == null || grantResults.length <= 0)
            return;
        switch (requestCode)
        {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    createShareDir();
                    File sound = new File(soundPaths.get(pendingIndex));
                    String outPath = sound.getName().substring(3);
                    File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sharedir/" + outPath);
                    try {
                        copyFile(sound, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("_test", "Exception : " + e.getMessage());
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_TEXT, "Download this sound from " + getResources().getString(R.string.app_name) + ". click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));
                    startActivityForResult(Intent.createChooser(intent, "Share Sound File"), 5001);
                }
                else {
                    // A true rationale means the user denied without choosing not to be asked
                    // again, so a toast and a new request follow. After a permanent denial it is
                    // false, and showPermissionDialog points to system settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                        requestStoragePermissions(requestCode);
                        break;
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                    {
                        requestStoragePermissions(requestCode);
                        break;
                    } else
                        showPermissionDialog(requestCode); // request for "never Ask" style dialog
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    createAppDir();
                    File sound = new File(soundPaths.get(pendingIndex));
                    String outPath = sound.getName().substring(3);
                    File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) +"/" + outPath);
                    try {
                        copyFile(sound, dest);
                        Toast.makeText(this,"Save", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("_test", "Exception : " + e.getMessage());
                    }
                }
                else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                        requestStoragePermissions(requestCode);
                        break;
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                    {
                        requestStoragePermissions(requestCode);
                        break;
                    } else
                        showPermissionDialog(requestCode); // request for "never Ask" style dialog
                }
                break;

            case 3:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                }
                else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                        requestStoragePermissions(requestCode);
                        break;
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                    {
                        requestStoragePermissions(requestCode);
                        break;
                    } else
                        showPermissionDialog(requestCode); // request for "never Ask" style dialog
                }
                break;

            default:
                break;
        }
    }

    /**
     * Registers a fresh phone-state receiver on each resume, matched by the unregister in onPause.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        registerPhoneStateReceiver();
    }

    /**
     * Stops and releases any remaining player so playback ends with the activity and its resources
     * are freed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
