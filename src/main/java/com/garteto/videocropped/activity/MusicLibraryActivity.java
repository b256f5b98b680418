/*
 * Lets the user pick an audio file from the device's media store, plays a preview while a track is
 * selected, and returns its path, name and duration to the caller. onCreate builds the views and
 * starts loadMusic. loadMusic queries audio on a background thread into allMusic, then on the UI
 * thread creates the adapter and applies any search text already typed. filterMusic rebuilds
 * filteredMusic from allMusic as the search field changes. The selection callback reads the chosen
 * item from filteredMusic when it holds entries, and from allMusic otherwise. A single MediaPlayer
 * is kept in player and released on deselection, new selection, finish and destroy.
 */
package com.garteto.videocropped.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tracking.sdk.aop.hook.TrackHook;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.adapter.MusicAdapter2;
import com.garteto.videocropped.activity.View.SortListView;
import com.garteto.videocropped.model.music.MusicItem;
import com.garteto.videocropped.utils.ClearEditText;
import com.garteto.videocropped.utils.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class MusicLibraryActivity extends Activity {
	/**
	 * Whether the search field is shown; the back button and back arrow close it before they leave
	 * the screen.
	 */
	boolean searchVisible = false;
	ClearEditText searchEdit;
	ArrayList<MusicItem> allMusic = new ArrayList<MusicItem>();
	ArrayList<MusicItem> filteredMusic = new ArrayList<MusicItem>();
	RecyclerView recyclerView;
	SortListView sortListView;
	ImageView sortHideImage;
	MusicAdapter2 adapter;
	MediaPlayer player;
	/**
	 * Set by the adapter's selection callback; carryoutClick returns a result only while this is
	 * true.
	 */
	boolean hasSelection = false; 
	int selectedPosition = 0;
	int playIndex = -1;
	String selectedPath = "";
	String selectedName = "";
	long selectedDuration = 0;
	/**
	 * Read from the isMp3 intent extra in onCreate.
	 */
	boolean mp3Only = false;
	/**
	 * Columns requested from MediaStore in loadMusic; each is looked up by name with
	 * getColumnIndexOrThrow, so dropping one from this array makes that lookup throw.
	 */
	String[] queryColumns = { 
			MediaStore.Audio.Media.DISPLAY_NAME, 
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION, 
			MediaStore.Audio.Media.ALBUM, 
			MediaStore.Audio.Media._ID, 
			MediaStore.Audio.Media.ALBUM_ID, 
			MediaStore.Audio.Media.DATE_MODIFIED, 
			MediaStore.Audio.Media.SIZE};
	/**
	 * Called on the UI thread after loading finishes, and does nothing if initViews has not found
	 * the RecyclerView. The adapter starts on allMusic, and filterMusic swaps its data afterwards.
	 */
	private void setupAdapter(){
		if(recyclerView==null)return;
		adapter = new MusicAdapter2(allMusic);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemSelectListener(new MusicAdapter2.OnItemSelectListener() {
			@Override
			public void onItemSelect(int index, boolean selected) {
				selectedPosition = index;
				hasSelection = selected;
				if (hasSelection) {
					// Any preview already playing is stopped and released first, so at most one
					// MediaPlayer is held at a time.
					if (player != null) {
						player.pause();
						player.release();
						player = null;
					}
					// A non-empty filteredMusic means a search is active and the index refers to
					// the filtered rows; otherwise the index is read against allMusic.
					if (filteredMusic.size() > 0) {
						MusicItem item = filteredMusic.get(selectedPosition);

						// MediaPlayer.create returns null when the file cannot be prepared; the
						// selected path, name and duration then keep their previous values.
						player = MediaPlayer.create(MusicLibraryActivity.this,
								Uri.parse(item.getPath()));

						if (player != null) {
							player.start();
							selectedPath = filteredMusic.get(selectedPosition)
									.getPath();
							selectedName = filteredMusic.get(selectedPosition)
									.getName();
							// Duration comes from the prepared player in milliseconds, not from
							// the media store column.
							selectedDuration = player.getDuration();

							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									player.start();
									player.setLooping(true);
								}
							});
						}

					} else {
						playIndex = index;
						MusicItem item = allMusic.get(selectedPosition);

						player = MediaPlayer.create(MusicLibraryActivity.this,
								Uri.parse(item.getPath()));

						if (player != null) {
							player.start();
							selectedPath = allMusic.get(selectedPosition)
									.getPath();
							selectedName = allMusic.get(selectedPosition)
									.getName();
							selectedDuration = player.getDuration();

							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									player.start();
									player.setLooping(true);
								}
							});
						}
					}
				} else {
					// Deselecting stops the preview but keeps the stored path, name and duration;
					// carryoutClick ignores them because hasSelection is false.
					if (player != null) {
						player.pause();
						player.release();
						player = null;
					}
				}
			}
		});

	}
	 
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (UiUtils.isTouchOutsideView(v,ev))
				UiUtils.hideKeyboard(this, v.getWindowToken());
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		super.finish();
		if (player != null) {
			player.pause();
			player.release();
			player = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (searchVisible) {
			searchVisible = false;
			searchEdit.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.setTransparentStatusBar(this);
		setContentView(R.layout.activity_music_library);

		// When UiUtils.setStatusBarColor returns false, a top placeholder view in the layout is
		// shown instead.
		if(!UiUtils.setStatusBarColor(this , R.color.navigationColor))
			findViewById(R.id.tobar_top_view).setVisibility(View.VISIBLE);
		
		mp3Only = getIntent().getBooleanExtra("isMp3", false);
		// initViews must run before loadMusic, since the loader's UI-thread step reads searchEdit
		// and recyclerView.
		initViews();
		loadMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.pause();
			player.release();
			player = null;
		}
	}

	/**
	 * Toggles searchVisible and the search field's visibility together.
	 */
	public void sortClick(View view) {
		searchVisible = !searchVisible;
		if (searchVisible)
			searchEdit.setVisibility(View.VISIBLE);
		else
			searchEdit.setVisibility(View.GONE);
	}

	void initViews() {
		sortListView = (SortListView) findViewById(R.id.sort_lv);
		sortHideImage = (ImageView) findViewById(R.id.sort_Hide_ImageVIew);
		recyclerView = (RecyclerView) findViewById(R.id.musicLibraryRecycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		findViewById(R.id.music_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				TrackHook.onClick(this, view);
				if(searchVisible){
					searchVisible = false;
					searchEdit.setVisibility(View.GONE);
				}else{
					finish();
				}
			}
		});
		
		searchEdit = (ClearEditText) findViewById(R.id.music_seachEdit);
		// Every text change refilters immediately; the before and after callbacks are left empty.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterMusic(s.toString());
			}
		});
	}

	/**
	 * Matching is a case-sensitive substring test on the display name: text "lo" keeps "Hello.mp3"
	 * but not "LOVE.mp3". Empty text shows allMusic and leaves filteredMusic cleared, which steers
	 * the selection callback to allMusic.
	 */
	public void filterMusic(String text) {
		// Text typed while the list is still loading is applied once the adapter is set.
		if (adapter == null) return;
		filteredMusic.clear();
		if (TextUtils.isEmpty(text)) {
			adapter.setData(allMusic);
		} else {
			for (MusicItem item : allMusic) {
				if (item.getName().contains(text)) {
					filteredMusic.add(item);
				}
			}
			adapter.setData(filteredMusic);
		}
		adapter.notifyDataSetChanged();
	}

	void loadMusic() {
		// A single-thread executor runs the media store query off the UI thread; items are
		// appended to allMusic there and handed to the UI thread only after the cursor is
		// exhausted.
		Executors.newSingleThreadExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// Only rows with a duration above zero are returned, newest modification first.
				Cursor c = getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queryColumns,
						MediaStore.Audio.Media.DURATION + ">?",
						new String[] { "0" },
						MediaStore.Audio.Media.DATE_MODIFIED + " desc", null);
				// If the query returns null nothing is posted, so the adapter stays unset.
				if (c != null) {
					while (c.moveToNext()) {
						String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
						String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						String artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						int duration = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
						String album = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
						long id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						long dateModify = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
						long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
						String fileExtension = UiUtils.getFileExtension(name);
						// Names whose extension is 3gpp are skipped; every other row becomes a
						// MusicItem built from its path, name, modification date and size.
						if(!"3gpp".equals(fileExtension)){
						MusicItem item = new MusicItem(path, name,
								dateModify, size, false);
						
							allMusic.add(item);
						
						}
					}
					c.close();
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							setupAdapter();
							filterMusic(searchEdit.getText().toString());
						}});
				}
			}
		});
	}

	/**
	 * Returns musicPath, musicName and musicDuration in milliseconds with RESULT_OK and closes the
	 * screen; without a selection it shows a toast and stays open.
	 */
	public void carryoutClick(View v) {
		if (hasSelection) {
			Intent data = new Intent();
			data.putExtra("musicPath", selectedPath);
			data.putExtra("musicName", selectedName);
			data.putExtra("musicDuration", selectedDuration);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.msg_no_selected),
					Toast.LENGTH_SHORT);
			toast.show();
			// let the instrumentation hook see the shown toast
			if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
				TrackHook.trackToastShow(toast);
			}
		}
	}
}
