/*
 * Base screen that shows a numbered list of texts under a navigation bar with a close button,
 * styled by values the subclass supplies. onCreate reads the texts, a color resource id and an
 * image resource id from the subclass, and initViews then finds the views. applyConfig styles the
 * bar and button, attaches TextListAdapter and sizes the ListView to fit all rows.
 */
package com.garteto.videocropped.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.sdk.aop.hook.TrackHook;
import com.lixiangdonewg.viewcutter.R;

public abstract class TextListActivity extends AppCompatActivity {
    private RelativeLayout navigationBar;
    private ListView listView;
    private String[] texts;
    private ImageView finishButton;
    private int backgroundColor;
    private int imageResource;

    /**
     * May return null, in which case applyConfig shows a toast instead of attaching an adapter.
     */
    public abstract String[] getTexts();

    /**
     * A color resource id, not a color value; 0 keeps the layout's bar background.
     */
    public abstract int getBackgroundColor();

    /**
     * A drawable resource id for the close button; 0 keeps the layout's image.
     */
    public abstract int getImageResource();

    private void initViews() {
        navigationBar = (RelativeLayout) findViewById(R.id.navigationBar);
        listView = (ListView) findViewById(R.id.listView);
        finishButton = (ImageView) findViewById(R.id.finishbtn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackHook.onClick(this, view);
                finish();
            }
        });
    }

    private void applyConfig() {
        //背景颜色不为0时设置导航栏背景颜色
        if (backgroundColor != 0) {
            navigationBar.setBackgroundColor(getResources().getColor(backgroundColor));
        }

        //图片资源不为0时设置返回按钮图片
        if (imageResource != 0) {
            finishButton.setImageResource(imageResource);
        }

        // With null texts no adapter is set, so setListHeight below leaves the height unchanged.
        if (texts != null) {
            listView.setAdapter(new TextListAdapter(this, texts));
        } else {
            Toast toast = Toast.makeText(this, "数据源为空请重写 getTexts() 方法", Toast.LENGTH_SHORT);
            toast.show();
            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow(toast);
            }
        }

        setListHeight(listView);
    }

    /**
     * 从子类获取文字集合、背景颜色和图片资源
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_to_illustrate);
        texts = getTexts();
        backgroundColor = getBackgroundColor();
        imageResource = getImageResource();
        initViews();
        applyConfig();
    }

    /**
     * Each row is inflated anew without reusing the recycled view and is labeled from 1, so index
     * 0 with text "Intro" reads "(1) Intro".
     */
    public class TextListAdapter extends BaseAdapter {

        private Context context;
        private String[] texts;

        public TextListAdapter(Context context, String[] texts) {
            this.context = context;
            this.texts = texts;
        }

        @Override
        public int getCount() {
            return texts.length;
        }

        @Override
        public Object getItem(int i) {
            return texts[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.list_view_item_layout, viewGroup, false).findViewById(R.id.text);
            tv.setText("(" + (i + 1) + ") " + texts[i]);
            return tv;
        }
    }

    /**
     * Sets the ListView height to the sum of each row measured with unspecified size, plus one
     * divider between each pair of rows. For example, three 40px rows with a 2px divider give 120
     * + 4 = 124px, so the whole list fits without inner scrolling. Does nothing if no adapter is
     * set.
     */
    public void setListHeight(ListView listview) {
        ListAdapter adapter = listview.getAdapter();
        if (adapter != null) {
            int total = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, listview);
                view.measure(0, 0);
                total += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = listview.getLayoutParams();
            layoutParams.height =
                    total + listview.getDividerHeight()
                            * (adapter.getCount() - 1);
            listview.setLayoutParams(layoutParams);
        }
    }
}
