/*
 * Lists the videos saved in the app's output folder in a two-column grid, loads them from
 * MediaStore on a worker thread and binds them through VideoAdapter. Tapping an item opens
 * playback. A long press opens VideoActionPopup, whose callbacks rename, cut, merge, share, show
 * the path of or delete that one item. selectedPaths is one list shared by the adapter, the check
 * callback, the popup's delete action and confirmDelete; the dialog's OK and cancel buttons empty
 * it in place. Search filters the loaded videoList by path and rebinds it, and leaving search
 * reloads from MediaStore. The banner's visibility follows LoginUtils.isHideAds on resume and
 * whenever an ad is shown.
 */
package com.garteto.videocropped.video_editer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.common.BaseActivity;
import com.cysano.login.utils.LoginUtils;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.activity.editvideo.VideoCutActivity;
import com.garteto.videocropped.activity.editvideo.VideoMergeActivity;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.utils.ClearEditText;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.LogUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.video_selector.VideoSegment;
import com.garteto.videocropped.video_play.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyVideoActivity extends BaseActivity {

    private RecyclerView videoRecycler;
    private VideoAdapter adapter;

    /**
     * Full result of the latest load, newest first. Filtered lists are built from it but never
     * stored in it, so clearing the search can rebind the whole set without a new query.
     */
    private ArrayList<VideoSegment> videoList = new ArrayList<>();
    /**
     * Paths marked for deletion. The same instance is handed to the adapter, so adds from
     * onItemCheck and onDelete are visible to it without rebinding.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    private boolean inSearchMode = false;
    /**
     * Taken from the "SelectedCount" extra (0 when absent) and passed to the adapter as its
     * selection limit only when the adapter is first created.
     */
    private int selectedCount = 0;

    ClearEditText searchEdit;

    private static final String TAG = MyVideoActivity.class.getCanonicalName();
    VideoActionPopup popupMenu;

    public FrameLayout bannerContainer;
    private ImageView closeAdButton;
    /**
     * Both labels are read once in onCreate and joined with the trimmed path in onShowPath.
     */
    String currentVideoPathLabel = "";
    String phoneStorageLabel = "";

    public RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_my_video);
        currentVideoPathLabel = getString(R.string.msg_current_video_path);
        phoneStorageLabel = getString(R.string.phone_storage);
        // When UiUtils.setStatusBarColor returns false, the myVideo_isLowVersion view is hidden.
        if (!UiUtils.setStatusBarColor(this,R.color.navigationColor)) {
            findViewById(R.id.myVideo_isLowVersion).setVisibility(View.GONE);
        }

        // initViews must run before readIntentExtras, because the load result is bound into
        // videoRecycler. The result is posted to the UI thread, so it arrives after onCreate
        // returns and after popupMenu exists.
        initViews();
        readIntentExtras();
        popupMenu = new VideoActionPopup(this);

        bannerContainer = (FrameLayout) findViewById(R.id.home_banner_view_container);
        closeAdButton = (ImageView) findViewById(com.cysano.xiaomiad.R.id.iv_adclose);
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                bannerContainer.setVisibility(View.GONE);
            }
        });

        setupAd();
    }


    /**
     * Does nothing for an empty path. The new file keeps the old folder and extension, so path is
     * expected to contain a '.' before its extension.
     */
    private void showRenameDialog(final Context context, final String path, final String oldName, final VideoSegment item, final int position){
        if (!TextUtils.isEmpty(path)){
            new MaterialDialog.Builder(context)
                    .title(getString(R.string.gallery_rename)).inputType(InputType.TYPE_CLASS_TEXT)
                    .input(null, oldName, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            // The input hint is drawn in white.
                            dialog.getInputEditText().setHintTextColor(context.getResources().getColor(android.R.color.white));
                            // Runs as the user types. An unchanged name, or that of another file of
                            // the folder, disables the confirm button and shows a message. An empty
                            // name only shows a message.
                            if (input.toString().equals(oldName) || new File(new File(path).getParent(), input + path.substring(path.lastIndexOf("."))).exists()) {
                                dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).setEnabled(false); // disable
                                dialog.setContent(getString(R.string.same_file_name));
                            } else if (TextUtils.isEmpty(input)){
                                dialog.setContent(getString(R.string.file_not_empty));
                            } else {
                                dialog.setContent((CharSequence) null);
                            }
                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            String newName = dialog.getInputEditText().getText().toString();
                            // Example: path "/a/VideoCut/clip.mp4" and newName "trip" give
                            // "/a/VideoCut/" + "trip" + ".mp4" = "/a/VideoCut/trip.mp4".
                            String newPath = path.substring(0, path.lastIndexOf("/") + 1) + newName + path.substring(path.lastIndexOf("."), path.length());
                            File file = new File(path);
                            // The rename is tried only while the original is still a regular file;
                            // otherwise the dialog closes silently.
                            if (file.exists() && file.isFile()) {
                                if (!TextUtils.isEmpty(newPath)) {

                                    boolean succeed = file.renameTo(new File(newPath));
                                    if (succeed) {
                                        Toast toast = Toast.makeText(context, getString(R.string.user_change_successful), Toast.LENGTH_SHORT);
                                        toast.show();
                                        if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                            com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
                                        }
                                        // Asks the media scanner to index the new path, so a later
                                        // loadVideos query can find the renamed file.
                                        MediaScannerConnection.scanFile(context,
                                                new String[]{newPath}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                                    }
                                                });
                                        // Only the pressed item's title, path and its row are refreshed;
                                        // the list is not reloaded. position is the adapter
                                        // position captured at long-press time.
                                        item.setTitle(newName);
                                        item.setPath(newPath);
                                        adapter.notifyItemChanged(position);
                                    }else {
                                        Toast toast = Toast.makeText(context,getString(R.string.modify_fail), Toast.LENGTH_SHORT);
                                        toast.show();
                                        if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                            com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
                                        }
                                    }
                                }
                            }

                        }
                    }).alwaysCallInputCallback().show();
        }
    }

    /**
     * The first call creates the adapter, gives it selectedPaths and the limit, and attaches the
     * item listener. Later calls only swap the data. Both paths end in notifyDataSetChanged.
     */
    private void bindVideoList(ArrayList<VideoSegment> videoList) {
        if (adapter == null) {
            adapter = new VideoAdapter(this, videoList,selectedPaths);
            adapter.setSelectionLimit(selectedCount);
            videoRecycler.setAdapter(adapter);
            adapter.setItemListener(new VideoAdapter.VideoItemListener() {
                @Override
                public void onItemClick(final VideoSegment item) {
                    // The "type" extra picks an analytics event: 1 for crop, 2 for merge, and any
                    // other value records nothing.
                    int type = getIntent().getIntExtra("type", 0);
                    if (type ==1) {
                        AnalyticsEvents.TCEvents.trackCropVideoPlay(MyVideoActivity.this);
                        Log.d(TAG, "onselect: crop_video_play");
                    } else if (type ==2){
                        AnalyticsEvents.TCEvents.trackMergeVideoPlay(MyVideoActivity.this);
                        Log.d(TAG, "onselect: merge_video_play");
                    }

                    Intent intent = new Intent(MyVideoActivity.this,VideoPlayActivity.class);
                    intent.putExtra("selectedVideo",item);
                    // Every launch from this screen uses request code 1004.
                    UiUtils.startActivityWithRequest(MyVideoActivity.this, intent,1004);
                }

                @Override
                public void onItemLongClick(final VideoSegment item, View v,final int position) {
                    // Places the popup against the item's top edge on screen. Example: screen
                    // 1920, popup 400, item at y 1500: 1500+400+100 = 2000 > 1920, so the popup is
                    // shifted up by 500 and uses the bomb_two bubble. Otherwise it is shifted up
                    // by 40 and uses bomb_one.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int y = location[1];
                    popupMenu.setOffsetX(-240);
                    if (y + popupMenu.getHeight()+100 > popupMenu.getScreenHeight()){
                        popupMenu.setOffsetY(-popupMenu.getHeight()-100);
                        popupMenu.getClickToDismissView().setBackgroundResource(R.drawable.bomb_two);
                    }else {
                        popupMenu.setOffsetY(-40);
                        popupMenu.getClickToDismissView().setBackgroundResource(R.drawable.bomb_one);
                    }
                    // The listener is replaced on each long press, so every callback acts on the
                    // item and position captured here.
                    popupMenu.setListener(new VideoActionPopup.VideoActionListener() {
                        @Override
                        public void onRename() {
                            LogUtils.log(TAG, item.getTitle());
                            showRenameDialog(MyVideoActivity.this,item.getPath(),item.getTitle(),item,position);
                        }

                        @Override
                        public void onCut() {
                            Intent intent = new Intent(MyVideoActivity.this, VideoCutActivity.class);
                            // Cut receives only the path string; merge receives a one-item list of
                            // VideoSegment. Both close this screen after launching.
                            intent.putExtra("selectedVideo",item.getPath());
                            UiUtils.startActivityWithRequest(MyVideoActivity.this,intent,1004);
                            finish();
                        }
                        @Override
                        public void onMerge() {
                            ArrayList<VideoSegment> selectedVideos = new ArrayList<VideoSegment>();
                            selectedVideos.add(item);
                            Intent intent = new Intent(MyVideoActivity.this, VideoMergeActivity.class);
                            intent.putParcelableArrayListExtra("selectVideos", selectedVideos);
                            UiUtils.startActivityWithRequest(MyVideoActivity.this, intent,1004);
                            finish();
                        }
                        @Override
                        public void onShare() {
                            FileUtils.shareFile(MyVideoActivity.this, "video/*", new File(item.getPath()));
                        }

                        @Override
                        public void onShowPath() {
                            // Keeps everything from the '/' after "0". Example:
                            // "/storage/emulated/0/VideoCut/a.mp4" has "/0/" at index 17, so the
                            // start is 19 and the text is "/VideoCut/a.mp4". Without "/0/",
                            // indexOf gives -1, the start becomes 1, and only the first character
                            // is dropped.
                            int startIndex = item.getPath().indexOf("/0/") + 2;
                            int endIndex = item.getPath().length();
                            String path = item.getPath().substring(startIndex,endIndex);
                            UiUtils.showTitledDialog(MyVideoActivity.this,currentVideoPathLabel, phoneStorageLabel + path);
                        }

                        @Override
                        public void onDelete() {
                            // A single delete goes through the same confirm flow as a multi-select
                            // delete, by putting this one path into selectedPaths.
                            selectedPaths.add(item.getPath());
                            confirmDelete();
                        }


                    });
                    // The listener above is set either way, but the popup opens only outside
                    // delete mode.
                    if (!adapter.isDeleteMode())popupMenu.showPopupWindow(v);
                }

                @Override
                public void onItemCheck(VideoSegment item, boolean checked) {
                    // Unchecking removes the first entry equal to the path.
                    if (checked) {
                        selectedPaths.add(item.getPath());
                    }else selectedPaths.remove(item.getPath()) ;
                }

            });
        }else {
            // The same selectedPaths instance is handed back, so the adapter and the activity stay
            // in sync after a rebind.
            adapter.setSelectedPaths(selectedPaths);
            adapter.updateData(videoList);
        }
        adapter.notifyDataSetChanged();
    }

    private void readIntentExtras() {
        // The limit has to be read before loadVideos, because the adapter is created with it when
        // the first result is bound.
        selectedCount = getIntent().getIntExtra("SelectedCount",0);
       loadVideos();

    }

    /**
     * Queries MediaStore on a worker thread into a list of its own; the UI thread then puts the
     * result in place of videoList and binds it. If the cursor is null, nothing is rebound.
     */
    private void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<VideoSegment> videos = new ArrayList<>();
                String[] projection = new String[]{
                        MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.DATE_MODIFIED,
                        MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.Video.VideoColumns.SIZE};

                // Trailing % makes the LIKE match any path that starts with the output folder.
                // Rows come sorted by DATE_MODIFIED ascending and are reversed later, so the
                // newest is shown first.
                String path = FileUtils.getOutputDir(MyVideoActivity.this)+"%";

                //根据路径查找视频
                String selection = MediaStore.Video.Media.DATA + " like ?";
                String[] selectionArgs = new String[]{path};

                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, MediaStore.Video.VideoColumns.DATE_MODIFIED);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                        String dateModified = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                        String durationString = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                        // Bytes to KB by integer division, e.g. 2,500,000 / 1024 = 2441. A
                        // negative stored size falls back to the file's length on disk, divided
                        // the same way.
                        long vSizeLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)) / 1024;
                        if (vSizeLong < 0) {
                            LogUtils.log("dml", "this video size < 0 " + videoPath);
                            File videoFile = new File(videoPath);
                            vSizeLong = videoFile.length();
                            vSizeLong /= 1024;
                        }
                        //只保留剪辑输出目录里的视频
                        if (videoPath.contains("/VideoCut/")) {
                            // The existence check drops MediaStore rows whose file is gone, e.g.
                            // after a delete that the index has not caught up with.
                            File file = new File(videoPath);
                            if (file != null && file.exists()) {
                                // An empty duration becomes "0", so Long.valueOf below does not
                                // fail on it.
                                if (TextUtils.isEmpty(durationString)) {
                                    durationString = "0";
                                }
                                // MediaStore may report the duration with a fractional part, which
                                // Long.valueOf cannot parse either.
                                if (durationString.contains(".")) {
                                    // Example: "12345.6" becomes "12345".
                                    durationString = durationString.substring(0, durationString.indexOf("."));
                                }
                                VideoSegment videoSegment = new VideoSegment(videoPath,
                                        title, dateModified, durationString, vSizeLong,
                                        null, 0L, Long.valueOf(durationString));
                                videos.add(videoSegment);
                            }
                        }
                    }
                    cursor.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // removeAll(videoList) empties the list in place, keeping the same
                            // instance that filterVideos reads from.
                            videoList.removeAll(videoList);
                            videoList.addAll(videos);
                            Collections.reverse(videoList);
                            bindVideoList(videoList);
                        }
                    });
                }
            }
        }).start();
    }

    private void initViews() {
        videoRecycler = (RecyclerView) findViewById(R.id.myVideo_recycleView);
        // Two columns per row.
        videoRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        searchEdit = (ClearEditText)findViewById(R.id.myVideo_seachEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, including setText("") when search opens, which rebinds
                // the full list.
                filterVideos(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * An empty word shows the whole list. Otherwise the match is a case-sensitive substring of the
     * full path, folders included. Example: "VideoCut" matches every loaded item, because each
     * kept path contains "/VideoCut/".
     */
    public void filterVideos(String searchWord) {
        if (TextUtils.isEmpty(searchWord)) {
            bindVideoList(videoList);
            return;
        }
        ArrayList<VideoSegment> filteredVideos = new ArrayList<>();
        for (VideoSegment video : videoList) {
            if (video.getPath().contains(searchWord)) {
                filteredVideos.add(video);
            }
        }
        bindVideoList(filteredVideos);
    }


    @Override
    public ViewGroup getAdContainer() {
        // The container is looked up once and cached for later calls.
        if(adContainer==null) {
            adContainer = (RelativeLayout) findViewById(R.id.rl_ad);
        }
        return adContainer;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden when the touch lands outside the focused view. The
        // event is still passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//获取当前获得焦点的View
            View v = getCurrentFocus();//调用方法判断是否需要隐藏键盘
            if (UiUtils.isTouchOutsideView(v, ev)) {
                UiUtils.hideKeyboard(this, v.getWindowToken());
            }
        }//必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAdShown(int errcode) {
        super.onAdShown(errcode);
        // The banner's visibility follows the login state each time an ad reports back.
        updateBannerVisibility();
        // Error code 9 hides the close button only when AdConfig.hideCloseButton is set and an ad
        // container is found.
        if (errcode == 9 && com.cysano.adadapter.AdConfig.hideCloseButton && getAdContainer()!=null) {
            closeAdButton.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (bannerContainer != null) {
            // The banner is checked again on each resume, so a change to the hide-ads state made
            // on another screen is picked up here.
            if (LoginUtils.isHideAds((Context) this)) {
                bannerContainer.setVisibility(View.GONE);
            } else {
                bannerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateBannerVisibility() {
        if (LoginUtils.isHideAds((Context) this)) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * OK deletes every selected file, leaves delete mode, empties the selection, resets the button
     * text and reloads. The reload query also drops rows whose file is now gone. Cancel does the
     * same reset without deleting or reloading. Touching outside closes the dialog without either
     * callback, so the selection is kept.
     */
    protected void confirmDelete() {

        new MaterialDialog.Builder(this)
                .content(getString(R.string.msg_sure_to_delete))
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                        for (int i=0; i< selectedPaths.size(); i++) {
                            FileUtils.deleteFile(new File(selectedPaths.get(i)));
                        }
                        adapter.setDeleteMode(false);
                        // The list is emptied in place, so the adapter's reference sees it empty
                        // too.
                        selectedPaths.removeAll(selectedPaths);
                        adapter.setSelectedPaths(selectedPaths);

                        ((TextView)findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
                        adapter.notifyDataSetChanged();
                        loadVideos();
                    }
                })
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                        materialDialog.dismiss();
                        adapter.setDeleteMode(false);
                        selectedPaths.removeAll(selectedPaths);
                        adapter.setSelectedPaths(selectedPaths);
                        ((TextView)findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
                        adapter.notifyDataSetChanged();
                    }
                })
                .canceledOnTouchOutside(true)
                .show();
    }

    /**
     * myVideo_goEdit has several roles. In search it cancels the search. In delete mode with a
     * selection it asks to delete; in delete mode without one it just leaves delete mode.
     * Otherwise it enters delete mode.
     */
    public void myVideoNavigationAction(View v) {
        switch (v.getId()) {
            case R.id.myVideo_back:
                finish();
                break;
            case R.id.myVideo_seach:
                inSearchMode = true;
                searchEdit.setVisibility(View.VISIBLE);
                // Clearing the text fires the TextWatcher, which rebinds the full list.
                searchEdit.setText("");
                searchEdit.setHint(getString(R.string.search));
                ((TextView)findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.button_cancel));
                findViewById(R.id.myVideo_back).setVisibility(View.GONE);
                UiUtils.showKeyboard(searchEdit,this);
                break;
            case R.id.myVideo_goEdit:
                LogUtils.log(TAG,getString(R.string.gallery_edit));
                if (inSearchMode) {
                    inSearchMode = false;
                    searchEdit.setVisibility(View.GONE);
                    adapter.setDeleteMode(false);
                    selectedPaths.removeAll(selectedPaths);
                    adapter.setSelectedPaths(selectedPaths);
                    // Leaving search reloads from MediaStore instead of rebinding videoList.
                    loadVideos();
                    ((TextView)findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
                    findViewById(R.id.myVideo_back).setVisibility(View.VISIBLE);
                }else {
                    if (adapter.isDeleteMode()) {
                        if (selectedPaths.size() > 0) {
                            confirmDelete();
                        }else {
                            adapter.setDeleteMode(false);
                            selectedPaths.removeAll(selectedPaths);
                            adapter.setSelectedPaths(selectedPaths);
                            ((TextView)findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
                        }
                    }else {
                        adapter.setDeleteMode(true);
                        ((TextView)findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_delete));
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode and reloads, instead of closing the screen. Unlike the
        // cancel button, it leaves delete mode and the selection as they are.
        if (inSearchMode) {
            inSearchMode = false;
            searchEdit.setVisibility(View.GONE);
            loadVideos();
            findViewById(R.id.myVideo_back).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.myVideo_goEdit)).setText(getString(R.string.gallery_edit));
        }else {
            super.onBackPressed();
        }
    }

}
