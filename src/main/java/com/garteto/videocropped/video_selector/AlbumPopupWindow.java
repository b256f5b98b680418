/*
 * Lists the selector's albums in a ListView inside a popup shown below an anchor view. showAlbums
 * copies the album map's values into the adapter's list and refreshes it before showing. Each row
 * carries its album as its tag and the one shared click listener, so the listener reads the tapped
 * album with getTag. Call setOnAlbumClickListener before showAlbums, because the listener is
 * attached as rows are built.
 */
package com.garteto.videocropped.video_selector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lixiangdonewg.viewcutter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drop-down list of the selector's albums: cover, name and number of videos. A tapped row is
 * handed to the album click listener with its PhotoSelectorConfig as the view's tag.
 */
public class AlbumPopupWindow extends PopupWindow {

    private Context context;
    private ListView listView;
    private View.OnClickListener albumClickListener;
    /**
     * Refilled on every showAlbums call; the adapter reads from it directly.
     */
    private List<PhotoSelectorConfig> albums = new ArrayList<PhotoSelectorConfig>();

    public AlbumPopupWindow(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        listView = new ListView(context);
        listView.setBackgroundColor(context.getResources().getColor(R.color.navigationColor));
        listView.setAdapter(new AlbumAdapter());
        setContentView(listView);
        // Focusable, so the popup takes key events, the back key included; the transparent
        // background set next lets it close on back and on touches outside.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnAlbumClickListener(View.OnClickListener listener) {
        this.albumClickListener = listener;
    }

    public void showAlbums(HashMap<String, PhotoSelectorConfig> albumMap, View anchor) {
        albums.clear();
        // The order follows the HashMap's values, which have no set order, so albums may appear in
        // any order.
        albums.addAll(albumMap.values());
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        showAsDropDown(anchor);
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the cover, texts, tag and listener are all set again below and a
            // reused row shows only its new album.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
            }
            PhotoSelectorConfig album = albums.get(position);
            VideoGridAdapter.loadThumbnail((ImageView) convertView.findViewById(R.id.iv_album_cover), album.coverPath);
            ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(album.name);
            ((TextView) convertView.findViewById(R.id.tv_album_count)).setText(String.valueOf(album.paths.size()));
            convertView.setTag(album);
            convertView.setOnClickListener(albumClickListener);
            return convertView;
        }
    }
}
