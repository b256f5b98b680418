/*
 * Lets the user pick videos from device storage, preview them, and hand the choice to the editing
 * screen chosen by the "type" extra. onCreate reads the extras and sets the selection cap, then
 * initViews starts VideoLoadTask when videos are to be loaded. The task queries MediaStore and
 * sorts each accepted video into an "all videos" album and a per-folder album in loadedAlbumMap.
 * onPostExecute then publishes that map as albumMap and shows the all-videos album. Selection is
 * kept per album in selectedPaths and selectedItems, and every count or list of chosen videos sums
 * over albumMap. goNext starts the matching editor and finishes this screen.
 */
package com.garteto.videocropped.video_selector;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.adadapter.AdConfig;
import com.cysano.common.BaseActivity;
import com.cysano.login.user.UserManager;
import com.cysano.paycommon.LoginManager;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.VideoApplication;
import com.garteto.videocropped.activity.DingyueActivity;
import com.garteto.videocropped.activity.View.VipGuideDialog;
import com.garteto.videocropped.activity.editvideo.VideoCutActivity;
import com.garteto.videocropped.activity.editvideo.VideoCuttingActivity;
import com.garteto.videocropped.activity.editvideo.VideoDivideActivity;
import com.garteto.videocropped.activity.editvideo.VideoFilterActivity;
import com.garteto.videocropped.activity.editvideo.VideoMergeActivity;
import com.garteto.videocropped.activity.editvideo.VideoMusicActivity;
import com.garteto.videocropped.activity.editvideo.VideoReplayActivity;
import com.garteto.videocropped.activity.editvideo.VideoSpeedActivity;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.utils.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class PhotoSelectorActivity extends BaseActivity {

    GridView gridView;
    /**
     * Album shown in the grid. The load task sets it to the all-videos album, picking an album in
     * the popup replaces it, and a result for request 2000 prepends the new file to it.
     */
    PhotoSelectorConfig currentAlbum;
    /**
     * Assigned by the load task the number of paths in the all-videos album, updated after each
     * accepted video.
     */
    int videoCount;
    //菜单
    AlbumPopupWindow albumPopup;
    //顶部条
    View topBar;
    TextView titleText;
    TextView nextButton;
    /**
     * Albums keyed by directory path, or by the external storage root for the all-videos album. It
     * is read on the UI thread, and selection counts and lists are summed across all its values.
     */
    HashMap<String, PhotoSelectorConfig> albumMap
            = new HashMap<String, PhotoSelectorConfig>();
    // Filled by the load task off the UI thread; onPostExecute hands it over as albumMap.
    private HashMap<String, PhotoSelectorConfig> loadedAlbumMap
            = new HashMap<String, PhotoSelectorConfig>();
    /**
     * Cap on the total selected count across all albums. onCreate sets it to 1 for every type
     * except 2, which gets 5, and a successful request 520 sets it back to 5.
     */
    private int maxSelect = 5;
    /**
     * initViews starts the load task only when this is VEDIO. With the IMAGE default nothing is
     * loaded unless the intent carries a "loadType" extra naming VEDIO.
     */
    private PhotoSelectorConfig.MediaType2 loadType = PhotoSelectorConfig.MediaType2.IMAGE;
    private VideoGridAdapter adapter;
    private VideoLoadTask loadTask;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Parallel to videoDurations: entry i of one belongs to entry i of the other. Both are filled
     * by queryVideos, and a duration may be null.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    private ArrayList<String> videoDurations = new ArrayList<>();
    /**
     * Paths from the "selectedPaths" extra, or null when that extra is absent. Loaded videos whose
     * path is in this list start out selected.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Editing operation picked by the caller. Type 2 selects several videos and goes to the merge
     * screen; every other handled type selects one.
     */
    private int type;
    private K4LVideoTrimmer videoTrimmer;
    /**
     * Path last checked or clicked in the grid, first taken from the "selectedVideo" extra. Every
     * single-video editor receives this value instead of the selected items.
     */
    private String selectedVideo;
    /**
     * onActivityResult acts on request 2000 only when this is non-null and the file exists.
     */
    private File tempFile;
    private ImageView defaultImage;
    private ImageView adCloseButton;
    private LinearLayout vipLayout;
    /**
     * Created in onCreate before initViews, used by loadDuration to parse media, and released in
     * onDestroy.
     */
    private LibVLC libVlc = null;
    /**
     * Player built on libVlc in onCreate. onStop pauses it, releases it and sets it to null.
     */
    public MediaPlayer mediaPlayer;
    public FrameLayout bannerContainer;
    public RelativeLayout adContainer;

    public PhotoSelectorActivity() {
    }

    /**
     * Finds or creates the album for the file's parent directory in loadedAlbumMap. Runs on the
     * load task's thread. A new album takes the directory name as its title and this first file as
     * its cover. Each call appends path, type, date, duration and size in the same order, so the
     * album's lists stay aligned by index. Example: "/sdcard/DCIM/Camera/a.mp4" uses the key
     * "/sdcard/DCIM/Camera" and the name "Camera".
     */
    private PhotoSelectorConfig getParentAlbum(File file, String fileType, String fileDate, String duration, Long fileSize) {
        File parentDir = file.getParentFile();
        String dirPath = parentDir.getPath();
        PhotoSelectorConfig album;
        if (!this.loadedAlbumMap.containsKey(dirPath)){
            album = new PhotoSelectorConfig(dirPath);
            album.name = parentDir.getName();
            this.loadedAlbumMap.put(dirPath, album);
            album.coverPath = file.getPath();
            album.addPath(file.toString());
            album.addType(fileType);
            album.addDate(fileDate);
            album.addDuration(duration);
            album.addSize(fileSize);
        } else{
            album = this.loadedAlbumMap.get(dirPath);
            album.addPath(file.toString());
            album.addType(fileType);
            album.addDate(fileDate);
            album.addDuration(duration);
            album.addSize(fileSize);
        }
        return album;
    }

    /**
     * Binds the grid to the album through a new adapter, so the selection listener is attached
     * again on every call. A null album, which happens when the load accepted no video, only shows
     * the "no videos" toast and leaves the grid as it was.
     */
    private void showAlbum(final PhotoSelectorConfig album){
        if (album== null){
            UiUtils.showToast(this,getString(R.string.have_no_videos));
        } else{
            this.titleText.setText(album.name);
            this.adapter = new VideoGridAdapter(this, album);
            // Single-select for every type except 2. This matches the maxSelect values set in
            // onCreate.
            if (type != 2){
                this.adapter.setSingleSelect(true);
            } else{
                this.adapter.setSingleSelect(false);
            }
            this.gridView.setAdapter(this.adapter);
            this.adapter.setOnVideoSelectListener(new VideoGridAdapter.OnVideoSelectListener() {
                // Called when an item's check box changes. The cap check counts selections in all
                // albums, not just this one, before the new path is added. Example: with type 2
                // and five videos already chosen, checking a sixth fails 5 >= 5 and shows the
                // toast.
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked, PhotoSelectorConfig album, String path, VideoSegment segment) {
                    if (checked){
                        if (PhotoSelectorActivity.this.getSelectedCount() >= PhotoSelectorActivity.this.maxSelect){
                            // A cap of 5 shows a plain toast with the limit. Any other cap, in
                            // practice the single-select cap of 1, shows the VIP guide dialog.
                            if (PhotoSelectorActivity.this.maxSelect == 5){
                                Toast toast=Toast.makeText(PhotoSelectorActivity.this, getString(R.string.most_choice) + PhotoSelectorActivity.this.maxSelect, Toast.LENGTH_SHORT);
                                    toast.show();
                                // Passes the toast to the tracking hook only when the hook reports
                                // Toast.show as hooked.
                                if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                    com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
                                }
                            } else{
                                VipGuideDialog vipDialog = new VipGuideDialog(PhotoSelectorActivity.this, "", new VipGuideDialog.VipGuideListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                    // A user who is not VIP gets the login manager's VIP dialog. A
                                    // VIP user opens DingyueActivity with request 520, and
                                    // onActivityResult handles the result.
                                    @Override
                                    public void onConfirm() {
                                        if (!UserManager.isVip((Context) PhotoSelectorActivity.this)) {
                                            LoginManager.getInstance().showVipDialog(PhotoSelectorActivity.this);
                                        } else{
                                            Intent intent = new Intent(PhotoSelectorActivity.this, DingyueActivity.class);
                                            PhotoSelectorActivity.this.startActivityForResult(intent, 520);
                                        }
                                    }
                                });
                                vipDialog.show();
                                boolean shown;
                                // Checks in turn whether the hook reports the dialog's show as
                                // hooked for the dialog, toast, time picker and popup menu
                                // classes. The shown flag stops the checks at the first match, so
                                // only one tracking call is made.
                                if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("com/garteto/videocropped/activity/View/CustomDiaLog", "show",
                                        "()V", "android/app/Dialog")) {
                                    com.tracking.sdk.aop.hook.TrackHook.trackDialogShow(vipDialog);
                                    shown = true;
                                } else {
                                    shown = false;
                                }
                                if (!shown && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("com/garteto/videocropped/activity/View/CustomDiaLog",
                                        "show", "()V", "android/widget/Toast")) {
                                    com.tracking.sdk.aop.hook.TrackHook.trackToastShow((Toast) (Object) vipDialog);
                                    shown = true;
                                }
                                if (!shown && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("com/garteto/videocropped/activity/View/CustomDiaLog",
                                        "show", "()V", "android/app/TimePickerDialog")) {
                                    com.tracking.sdk.aop.hook.TrackHook.trackTimePickerShow((TimePickerDialog) (Object) vipDialog);
                                    shown = true;
                                }
                                if (!shown && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("com/garteto/videocropped/activity/View/CustomDiaLog",
                                        "show", "()V", "android/widget/PopupMenu")) {
                                    com.tracking.sdk.aop.hook.TrackHook.trackPopupMenuShow((PopupMenu) (Object) vipDialog);
                                }
                            }
                            // A rejected check is undone in both places: the box is unchecked
                            // again, and the path and every item with that path leave the album's
                            // selection lists.
                            button.setChecked(false);
                            album.selectedPaths.remove(path);
                            Iterator iterator = album.selectedItems.iterator();
                            while (iterator.hasNext()) {
                                VideoSegment item = (VideoSegment) iterator.next();
                                if (item.getPath().equals(path)){
                                    album.selectedItems.remove(item);
                                }
                            }
                        } else{
                            // An accepted check records the path as selectedVideo and adds both
                            // the path and its segment. Counts come from selectedPaths and goNext
                            // reads selectedItems, so the two lists must stay in step.
                            PhotoSelectorActivity.this.selectedVideo = path;
                            album.selectedPaths.add(path);
                            album.selectedItems.add(segment);
                        }
                    } else{
                        // Unchecking removes the path and every segment whose path matches it.
                        album.selectedPaths.remove(path);
                                for (int i = 0; i < album.selectedItems.size(); i++) {
                                    VideoSegment fileInfo = album.selectedItems.get(i);
                                    if (fileInfo.getPath().equals(path)) {
                                        album.selectedItems.remove(fileInfo);
                                    }
                                }
                    }
                    // Runs after every change so the button's count and color match the new
                    // selection.
                    PhotoSelectorActivity.this.updateNextButton();
                }
                // A click always makes the path the current video. In single-select mode it clears
                // the selection in every album and then selects only this item, so exactly one
                // item stays selected. The preview then starts with the segment's duration string
                // parsed as milliseconds. With no segment or no duration, loadDuration asks LibVLC
                // for the length first.
                @Override
                public void onItemClick(String path, VideoSegment segment) {
                    PhotoSelectorActivity.this.selectedVideo = path;
                    //单选模式
                    if (PhotoSelectorActivity.this.maxSelect == 1){
                        for (PhotoSelectorConfig each : PhotoSelectorActivity.this.albumMap.values()) {
                            each.selectedPaths.clear();
                            each.selectedItems.clear();
                        }
                        album.selectedPaths.add(path);
                        album.selectedItems.add(segment);
                        PhotoSelectorActivity.this.updateNextButton();
                        PhotoSelectorActivity.this.adapter.notifyDataSetChanged();
                        Log.e("PhotoSelector -- ", "onItemClick : path 1 - " + path);
                    }

                    if (null != segment) {
                        String durationText = segment.getDuration();
                        if (durationText != null) {
                            long duration = Long.parseLong(durationText);
                            PhotoSelectorActivity.this.playInTrimmer(path,duration);
                            Log.e("PhotoSelector -- ", "onItemClick : path 2 - " + path);
                        } else {
                            PhotoSelectorActivity.this.loadDuration(path);
                            Log.e("PhotoSelector -- ", "onItemClick : path 3 - " + path);
                        }
                    } else{
                        PhotoSelectorActivity.this.loadDuration(path);
                        Log.e("PhotoSelector -- ", "onItemClick : path 4 - " + path);
                    }
                }
            });
        }
    }

    /**
     * Loads the path into the trimmer view with the given duration and starts playback. All
     * previews go through here.
     */
    private void playInTrimmer(String path, long duration){
        this.videoTrimmer.setVideo(path, Long.valueOf(duration));
        this.videoTrimmer.setVideoSize(0);
        this.videoTrimmer.play();
    }

    /**
     * If the platform says a rationale should be shown, a dialog explains why first. Its OK button
     * makes the request, and its cancel button only closes it. Otherwise the request is made at
     * once. Either way the answer arrives in onRequestPermissionsResult with requestCode.
     */
    private void requestPermission(final String permission, String message, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.please_open_perssion));
            builder.setMessage(message);
            builder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           com.tracking.sdk.aop.hook.TrackHook.onClick(this,dialog,which);
                                           ActivityCompat.requestPermissions(PhotoSelectorActivity.this, new String[]{permission}, requestCode);
                                       }
                                   }
            );
            builder.setNegativeButton(this.getString(R.string.button_cancel), null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Asks the media scanner to index the file so it can appear in MediaStore queries. The
     * completion callback is empty, so nothing waits for the scan.
     */
    public void scanMedia(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
            }
        });
    }

    /**
     * Queries every row of the external video table, with no filter and no sort order, through the
     * application's content resolver. It reads the file path and duration of each row. Paths go
     * into the list passed in and durations into the videoDurations field. The caller passes the
     * videoPaths field, which keeps the two lists aligned. A null cursor leaves both lists
     * unchanged.
     */
    private void queryVideos(ArrayList<String> videoPaths) {
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.SIZE
        };

        // Run from doInBackground, so the query is off the UI thread.
        Cursor cursor = VideoApplication.getInstance().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null, null, null
        );


        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                Log.d("getVideo", "getVideo: " + duration);
                videoPaths.add(path);
                videoDurations.add(duration);
            }
            cursor.close();
        }
    }

    /**
     * Same bookkeeping as getParentAlbum, but keyed by the external storage root and titled with
     * the "all videos" string. Every accepted video passes through here, so this album holds all
     * of them, and its first video becomes its cover.
     */
    private PhotoSelectorConfig getAllVideosAlbum(File file, String fileType, String fileDate, String duration, Long fileSize) {
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            PhotoSelectorConfig album;
            if (!this.loadedAlbumMap.containsKey(rootPath)) {
                album = new PhotoSelectorConfig(rootPath);
                album.name = this.getString(R.string.all_videos);
                this.loadedAlbumMap.put(rootPath, album);
                album.coverPath = file.getPath();
                album.addPath(file.toString());
                album.addType(fileType);
                album.addDate(fileDate);
                album.addDuration(duration);
                album.addSize(fileSize);
            } else {
                album = this.loadedAlbumMap.get(rootPath);
                album.addPath(file.toString());
                album.addType(fileType);
                album.addDate(fileDate);
                album.addDuration(duration);
                album.addSize(fileSize);
            }
        return album;
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a running task does not keep
     * a closed screen in memory. It checks the activity again before the work and before touching
     * views. The return value is always null; results pass through the activity's fields.
     */
    private static class VideoLoadTask extends AsyncTask<Void, Integer, List<String>> {

        private final WeakReference<PhotoSelectorActivity> activityRef;
        VideoLoadTask(PhotoSelectorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        /**
         * Returns early when there is no activity or it is closing. onPostExecute still runs
         * afterwards and applies the same check.
         */
        @Override
        protected List<String> doInBackground(Void... params) {
            PhotoSelectorActivity activity = activityRef.get();
            if (activity== null || activity.isFinishing()|| activity.isDestroyed()){
                return null;
            }
            activity.queryVideos(activity.videoPaths);
            // With no rows, nothing is built. onPostExecute then finds currentAlbum null, and
            // showAlbum shows the "no videos" toast.
            if (activity.videoPaths.size() == 0){
                return null;
            } else{
                for (int i = 0; i < activity.videoPaths.size(); i++) {
                    // Checked once per video, so cancel from onDestroy stops the loop at the next
                    // item.
                    if (isCancelled()){
                        break;
                    }
                    String filePath = activity.videoPaths.get(i);
                    FileUtils.VideoInfo videoData = FileUtils.getVideoInfo(filePath);
                    String fileSize = videoData.getSize();
                    String fileType = videoData.getType();
                    Long fileDate = videoData.getDate();
                    boolean videoExists = FileUtils.isVideoFile(filePath);
                    // Keeps a row only if FileUtils treats it as a video, the path is non-empty
                    // and the reported size parses to at least 1.
                    if (videoExists && !TextUtils.isEmpty(filePath) && Integer.valueOf(fileSize) >= 1){
                        long duration = 0;
                        String durationText = activity.videoDurations.get(i);
                        if (durationText != null) {
                            // MediaStore may report the duration with a fractional part
                            if (durationText.contains(".")){
                                // Example: "12345.6" becomes "12345", giving 12345 ms. A null
                                // duration stays 0 and is then rejected by the one-second check
                                // below.
                                durationText = durationText.substring(0, durationText.indexOf("."));
                            }
                            duration = Long.valueOf(durationText).longValue();

                        }
                        File videoFile = new File(filePath);
                        if (videoFile != null && videoFile.exists()){
                            // Only videos of at least 1000 ms are added. Example: a 999 ms clip is
                            // skipped, and a 1000 ms clip goes into both albums.
                            if (!TextUtils.isEmpty(String.valueOf(duration)) && duration >= 1000){
                                PhotoSelectorConfig allVideosAlbum = activity.getAllVideosAlbum(videoFile, fileType, String.valueOf(fileDate), String.valueOf(duration),
                                        Long.valueOf(fileSize));
                                PhotoSelectorConfig parentAlbum = activity.getParentAlbum(videoFile, fileType, String.valueOf(fileDate), String.valueOf(duration),
                                        Long.valueOf(fileSize));
                                if (parentAlbum != null && allVideosAlbum != null){
                                    parentAlbum.setMediaType(PhotoSelectorConfig.MediaType2.VEDIO);
                                    allVideosAlbum.setMediaType(PhotoSelectorConfig.MediaType2.VEDIO);
                                    // Updated after every accepted video, so when the loop ends
                                    // the all-videos album is the one shown first.
                                    activity.videoCount = allVideosAlbum.paths.size();
                                    activity.currentAlbum = allVideosAlbum;

                                    // Preselects videos named by the caller. They are added to the
                                    // per-folder album only, so the all-videos album does not show
                                    // them as checked.
                                    if (activity.selectedPaths != null && activity.selectedPaths.contains(filePath)){
                                        Log.d("hhhh", "doInBackground: ggg");
                                        parentAlbum.selectedPaths.add(filePath);
                                        VideoSegment fileInfo = new VideoSegment(filePath,
                                                fileType, String.valueOf(fileDate), String.valueOf(duration), Long.valueOf(fileSize), null, 0, duration);
                                        parentAlbum.selectedItems.add(fileInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Overridden only to call the base method; the task never publishes progress.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. It publishes loadedAlbumMap as albumMap by reference, so both
         * fields then name the same map. It shows the current album, refreshes the button and
         * hides the placeholder image and loading indicator.
         */
        @Override
        protected void onPostExecute(List<String> mData) {
            super.onPostExecute(mData);
            PhotoSelectorActivity activity = activityRef.get();
            if (activity== null || activity.isFinishing()|| activity.isDestroyed()){
                return;
            }
            activity.albumMap = activity.loadedAlbumMap;
            activity.showAlbum(activity.currentAlbum);
            activity.updateNextButton();
            activity.defaultImage.setVisibility(View.GONE);
            activity.loadingIndicator.setVisibility(View.GONE);
            // With any queried row, single-select types let the adapter select its first item.
            // Type 2 instead previews the first queried path straight from videoPaths, without
            // selecting it.
            if (activity.videoPaths.size()>0){
               if (activity.type!=2){
                   if (activity.adapter != null){
                       activity.adapter.selectFirst();
                   }
               }else {
                   String durationText = activity.videoDurations.get(0);
                   // Used as the length when the first row has no duration. A value such as "12.5"
                   // becomes 12.
                   long duration = 10001;
                   if (durationText != null) {
                       duration = Long.parseLong(durationText.contains(".") ? durationText.substring(0, durationText.indexOf(".")) : durationText);
                   }
                   activity.playInTrimmer(activity.videoPaths.get(0),duration);

               }
            }
        }
    }

    private void loadDuration(String path){
        String s = "file://" + path;
        Media media = new Media(libVlc, Uri.parse(s));
        media.parse();
        long duration = media.getDuration();
        media.release();
        playInTrimmer(path,duration);
    }

    /**
     * Reads the caller's options. A "loadType" string must name a MediaType2 constant, because
     * valueOf throws IllegalArgumentException for any other name.
     */
    private void readIntent() {
        selectedPaths = getIntent().getStringArrayListExtra("selectedPaths");
        if (getIntent().hasExtra("loadType")) {
            loadType = PhotoSelectorConfig.MediaType2.valueOf(getIntent().getStringExtra("loadType"));
        }
        if (getIntent().hasExtra("sizeLimit")) {
            int sizeLimit = 1024;
            sizeLimit = getIntent().getIntExtra("sizeLimit", sizeLimit);
        }
    }

    /**
     * True only when loadType is VEDIO, which is what starts the video load.
     */
    private boolean isVideoMode() {
        boolean videoMode;
        if (this.loadType == PhotoSelectorConfig.MediaType2.VEDIO) {
            videoMode = true;
        } else {
            videoMode = false;
        }
        return videoMode;
    }

    /**
     * Finds the views and starts the load, then sets up the album popup and the next button. The
     * views the task touches are found before execute. defaultImage is found afterwards, which
     * still works because onPostExecute is posted to the UI thread and cannot run before onCreate
     * returns.
     */
    private void initViews() {
        this.gridView = (GridView) this.findViewById(R.id.gv_photos);
        this.titleText = (TextView) this.findViewById(R.id.tv_top_bar_title);
        this.nextButton = (TextView) this.findViewById(R.id.btn_next);
        this.loadingIndicator = (AVLoadingIndicatorView) this.findViewById(R.id.select_LoadeAVI);
        this.videoTrimmer = (K4LVideoTrimmer) this.findViewById(R.id.player);
        // Hides the trimmer's information and trimming views, so the trimmer only previews the
        // video.
        this.videoTrimmer.setVideoInformationVisibility(false);
        this.videoTrimmer.setVideoTrimerViewVisibility(false);
        if (this.isVideoMode()) {
            this.loadTask = new VideoLoadTask(this);
            this.loadTask.execute(new Void[0]);
        }
        // The popup spans the full screen width and half its height. Taps outside it dismiss it.
        this.albumPopup = new AlbumPopupWindow(this.getApplicationContext(), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() / 2);
        this.albumPopup.setOutsideTouchable(true);
        this.topBar = this.findViewById(R.id.ly_top_bar);
        // Clears the title's selected state whenever the popup closes, including after an album is
        // picked.
        this.albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleText.setSelected(false);
            }
        });
        // Each album row carries its PhotoSelectorConfig as the view tag. Picking one makes it
        // current, rebuilds the grid and closes the popup.
        this.albumPopup.setOnAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this,view);
                PhotoSelectorConfig album = (PhotoSelectorConfig) view.getTag();
                currentAlbum = album;
                titleText.setText(album.name);
                showAlbum(currentAlbum);
                albumPopup.dismiss();
            }
        });
        this.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this,view);
                PhotoSelectorActivity.this.goNext(view);
            }
        });
        this.defaultImage = (ImageView) this.findViewById(R.id.def_img);
    }

    /**
     * Returns true only if write access to external storage is already granted. Otherwise it
     * starts a request with code 1002 and returns false, without waiting for the answer.
     */
    private boolean checkStoragePermission() {
        boolean granted = true;
        // Request code 1002 is matched in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            this.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.getString(R.string.please_open_perssion), 1002);
        }

        return granted;
    }

    /**
     * Looks up the ad layout on first use and caches it for later calls.
     */
    @Override
    public ViewGroup getAdContainer() {
        if (this.adContainer == null){
            this.adContainer = (RelativeLayout) this.findViewById(R.id.rl_ad);
        }
        return this.adContainer;
    }

    /**
     * Refreshes the banner for the user's VIP state. For module 9, when AdConfig asks for it, it
     * also hides the ad close button.
     */
    @Override
    public void onAdShown(int module) {
        super.onAdShown(module);
        this.updateBannerVisibility();
        if (module == 9 && AdConfig.hideCloseButton && this.getAdContainer() != null) {
            this.adCloseButton.setVisibility(View.GONE);
        }
    }

    public void goBack(View view) {
        this.finish();
    }

    /**
     * Does nothing when no item is selected in any album. The format check reads the last entry of
     * getSelectedItems, whose order follows the album map, not the order of selection. Any
     * extension containing "ts" is refused; for example both "ts" and "mts" show the toast. Every
     * handled type starts its editor with request 1004 and then finishes this screen, and a type
     * with no case does nothing.
     */
    public void goNext(View view) {
        if (this.getSelectedItems().size() > 0) {
            String extension = FileUtils.getExtension(getSelectedItems().get(getSelectedItems().size() - 1).getPath());
            if (extension.contains("ts")) {
                Toast toast=Toast.makeText(this, getString(R.string.can_not_support_video) + extension, Toast.LENGTH_SHORT);
                toast.show();
                if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
                }
            } else{
                switch (type){
                    case 1:
                        AnalyticsEvents.TCEvents.trackCropPickVideoDone(this);
                        //裁剪
                        Intent intent = new Intent(PhotoSelectorActivity.this, VideoCutActivity.class);
                        // Single-video editors receive selectedVideo, the last checked or clicked
                        // path, together with the type.
                        intent.putExtra("selectedVideo", selectedVideo);
                        intent.putExtra("type", type);
                        UiUtils.startActivityWithRequest(this, intent, 1004);
                        PhotoSelectorActivity.this.finish();
                        break;
                    case 2:
                        AnalyticsEvents.TCEvents.trackMergePickVideoDone(this);
                        //合并
                        if (getSelectedItems().size() > 1) {
                            for (int i = 0; i < getSelectedItems().size(); i++) {
                                String path = getSelectedItems().get(i).getPath();
                                String pathExtension = FileUtils.getExtension(path);
                                // The merge is refused as soon as any selected video's extension
                                // contains "vob" or "ts". The toast names the first such extension
                                // found.
                                if (pathExtension.contains("vob") || pathExtension.contains("ts")) {
                                    Toast toasts=Toast.makeText(this, getString(R.string.can_not_support_video) + pathExtension, Toast.LENGTH_SHORT);
                                    toasts.show();
                                    if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                        com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toasts);
                                    }
                                    return;
                                }
                            }
                            Intent intent1 = new Intent(PhotoSelectorActivity.this, VideoMergeActivity.class);
                            // Hands over the full list of selected segments, gathered from every
                            // album, as a parcelable list.
                            intent1.putParcelableArrayListExtra("selectVideos", getSelectedItems() );
                            intent1.putExtra("type", type);
                            UiUtils.startActivityWithRequest(this, intent1, 1004);
                            PhotoSelectorActivity.this.finish();
                        }
                        break;
                    case 3:
                        //音乐
                        Intent intent2 = new Intent(PhotoSelectorActivity.this, VideoMusicActivity.class);
                        intent2.putExtra("selectedVideo", selectedVideo);
                        intent2.putExtra("type", type);
                        UiUtils.startActivityWithRequest(this, intent2, 1004);
                        PhotoSelectorActivity.this.finish();
                        break;
                    case 4:
                        //倒放
                        Intent intent3 = new Intent(PhotoSelectorActivity.this, VideoReplayActivity.class);
                        intent3.putExtra("selectedVideo", selectedVideo);
                        intent3.putExtra("type", type);
                        UiUtils.startActivityWithRequest(this, intent3, 1004);
                        PhotoSelectorActivity.this.finish();
                        break;
                    case 5:
                        //裁剪
                        Intent intent4 = new Intent(PhotoSelectorActivity.this, VideoCuttingActivity.class);
                        intent4.putExtra("selectedVideo", selectedVideo);
                        intent4.putExtra("type", type);
                        UiUtils.startActivityWithRequest(this, intent4, 1004);
                        PhotoSelectorActivity.this.finish();
                        break;
                    case 6:
                        //拆分
                        Intent intent5 = new Intent(PhotoSelectorActivity.this, VideoDivideActivity.class);
                        intent5.putExtra("selectedVideo", selectedVideo);
                        intent5.putExtra("type", type);
                        UiUtils.startActivityWithRequest(this, intent5, 1004);
                        PhotoSelectorActivity.this.finish();
                        break;
                    case 7:
                        //变速
                        Intent intent6 = new Intent(PhotoSelectorActivity.this, VideoSpeedActivity.class);
                        intent6.putExtra("selectedVideo", selectedVideo);
                        intent6.putExtra("type", type);
                        UiUtils.startActivityWithRequest(this, intent6, 1004);
                        PhotoSelectorActivity.this.finish();
                        break;
                    case 8:
                        //滤镜
                        Intent intent7 = new Intent(PhotoSelectorActivity.this, VideoFilterActivity.class);
                        intent7.putExtra("selectedVideo", selectedVideo);
                        intent7.putExtra("type", type);
                        UiUtils.startActivityWithRequest(this, intent7, 1004);
                        PhotoSelectorActivity.this.finish();
                        break;
                }
            }
        }
    }

    /**
     * VIP users get no banner; all others see it. bannerContainer must already be found, which
     * onCreate does before setupAd.
     */
    public void updateBannerVisibility(){
        if (UserManager.isVip((Context) this)) {
            this.bannerContainer.setVisibility(View.GONE);
        } else{
            this.bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the type from the intent again, which gives the same value as the type field.
     * Single-select types always show a plain "next" label in the accent color. For type 2 the
     * label carries the count, and only two or more selections turn it to the accent color.
     * Example: 0 selected shows "next", 1 shows "next(1)", 3 shows "next(3)" highlighted.
     */
    public void updateNextButton(){
        if (getIntent().getIntExtra("type",0) != 2){
            nextButton.setSelected(true);
            nextButton.setText(getString(R.string.next));
            nextButton.setTextColor(getResources().getColor(R.color.video_next_button_color));
        } else {
            nextButton.setSelected(false);
            if (getSelectedCount() == 0){
                nextButton.setText(getString(R.string.next));
                nextButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
            }else if (getSelectedCount() == 1) {
                nextButton.setText(getString(R.string.next) +"("+ getSelectedCount() +")");
                nextButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
            }else {
                nextButton.setText(getString(R.string.next) +"("+ getSelectedCount() +")");
                nextButton.setTextColor(getResources().getColor(R.color.video_next_button_color));
            }
        }
    }

    /**
     * Sums selectedPaths sizes over every album in albumMap. Before the load finishes the map is
     * empty and the count is 0.
     */
    public int getSelectedCount() {
        int i = 0;
        Iterator keyIterator = this.albumMap.keySet().iterator();

        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            i += this.albumMap.get(key).selectedPaths.size();
        }
        Log.i("caonima", "count :" + i);
        return i;
    }

    /**
     * Builds a new list on each call by joining every album's selectedItems in the map's iteration
     * order. Changes to the returned list do not change any album.
     */
    public ArrayList<VideoSegment> getSelectedItems() {
        ArrayList<VideoSegment> selectedItems = new ArrayList<VideoSegment>();
        Iterator iterators = this.albumMap.keySet().iterator();

        while (iterators.hasNext()) {
            String key = (String) iterators.next();
            selectedItems.addAll(this.albumMap.get(key).selectedItems);
        }

        return selectedItems;
    }

    /**
     * For request 2000 with an existing file, the file is scanned and then put at index 0 of each
     * of the current album's lists, which keeps them aligned. It is also marked selected and
     * shown. If setDataSource throws IllegalArgumentException, the error is only printed and the
     * steps go on. For request 520, the cap returns to 5 and a VIP user no longer sees the VIP
     * layout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == RESULT_OK && this.tempFile != null && this.tempFile.exists()) {
            this.scanMedia(this.tempFile.getPath());
            this.currentAlbum.selectedPaths.add(this.tempFile.getPath());
            this.currentAlbum.paths.add(0, this.tempFile.getPath());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                retriever.setDataSource(this, Uri.fromFile(this.tempFile));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (retriever == null) {
                return;
            }

            this.currentAlbum.types.add(0, FileUtils.getType(this.tempFile.getPath()));
            this.currentAlbum.dates.add(0, String.valueOf(System.currentTimeMillis() / 1000L));
            // The duration is a millisecond string, the date is seconds since the epoch, and the
            // size is recorded as 0.
            this.currentAlbum.durations.add(0, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            this.currentAlbum.sizes.add(0, 0L);
            VideoSegment segment = new VideoSegment(this.tempFile.getPath(), FileUtils.getType(this.tempFile.getPath()), String.valueOf(System.currentTimeMillis() / 1000L), retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0L, "", 0L, Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            this.currentAlbum.selectedItems.add(segment);
            this.showAlbum(this.currentAlbum);
            this.updateNextButton();
        }
        if(requestCode == 520 && resultCode == RESULT_OK){
            maxSelect = 5;
            if (UserManager.isVip((Context) PhotoSelectorActivity.this) && vipLayout!= null){
                vipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters here. type and maxSelect are set before initViews, because the load and
     * showAlbum read them. libVlc exists before any click can reach loadDuration. The banner and
     * close button are found after initViews, and ads are set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_photo_selector);
        // When the status bar color cannot be set, the layout's navigation placeholder view is
        // hidden.
        if (!UiUtils.setStatusBarColor(this,R.color.navigationColor)){
            View navigationView = this.findViewById(R.id.photo_selsetotNavigation);
            navigationView.setVisibility(View.GONE);
        }
        this.type = this.getIntent().getIntExtra("type", 0);
        this.selectedVideo = this.getIntent().getStringExtra("selectedVideo");
        if (this.type != 2){
            this.maxSelect = 1;
        } else{
            this.maxSelect = 5;
        }
        ArrayList<String> options = new ArrayList<>();
        // Creates the LibVLC instance with its verbose logging option.
        options.add("-vvv");
        this.libVlc = new LibVLC(this, options);
        this.mediaPlayer = new MediaPlayer(this.libVlc);
        this.readIntent();
        this.initViews();
        this.bannerContainer = (FrameLayout) this.findViewById(R.id.home_banner_view_container);
        this.adCloseButton = (ImageView) this.findViewById(com.cysano.xiaomiad.R.id.iv_adclose);
        this.adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this,view);
                PhotoSelectorActivity.this.bannerContainer.setVisibility(View.GONE);
            }
        });
        this.setupAd();
    }

    /**
     * Releases the trimmer, cancels a load that is still running and releases LibVLC. After
     * cancel, AsyncTask does not call onPostExecute, so the views are not touched once the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoTrimmer != null) {
            this.videoTrimmer.destroy();
        }

        if (loadTask!= null && loadTask.getStatus() == AsyncTask.Status.RUNNING){
            loadTask.cancel(true);
            loadTask= null;
        }

        if (libVlc != null) {
            libVlc.release();
        }
    }

    /**
     * For code 1002, a grant runs the check again and a refusal does nothing. Other codes go to
     * the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                // Checking again confirms the grant, and asks again if it is still missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.checkStoragePermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows or hides the banner on each return to the screen, since the VIP state can change while
     * another screen is open. The null check covers a call made before onCreate has found the
     * container.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if (this.bannerContainer != null){
            if (UserManager.isVip((Context) this)) {
                bannerContainer.setVisibility(View.GONE);
            } else {
                bannerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resumes the trimmer on each start, paired with the stop call in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.videoTrimmer.resume();
    }

    /**
     * The null check on mediaPlayer makes later stops skip the release, since the first stop has
     * already set it to null.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (videoTrimmer != null){
            videoTrimmer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Log.e("PhotoSelector -- ", "onStop");
    }

//弹出目录
    public void popImageDir(View view) {
        // Toggles the album popup and keeps the tapped view's selected state in step with it.
        // Opening it passes the current albumMap and anchors the popup to the top bar.
        if (this.albumPopup.isShowing()) {
            this.albumPopup.dismiss();
            view.setSelected(false);
        } else{
            this.albumPopup.showAlbums(this.albumMap, this.topBar);
            view.setSelected(true);
        }
    }

}
