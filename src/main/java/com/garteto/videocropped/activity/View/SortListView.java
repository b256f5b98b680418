/*
 * Presents a sort bar for date, name and size, where each tap either picks a new sort key or flips
 * the direction of the current one. initViews inflates the layout into this view, wires the three
 * containers to onClick and selects date ascending. onClick passes the key to selectSortType,
 * which updates sortType, isAsc and the arrow icons. It then reports the new state to the
 * SortTypeListener if one is set.
 */
package com.garteto.videocropped.activity.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lixiangdonewg.viewcutter.R;
import com.tracking.sdk.aop.hook.TrackHook;

public class SortListView extends LinearLayout implements View.OnClickListener {
    private LinearLayout rootLayout;
    private ImageView dateArrow;
    private ImageView nameArrow;
    private ImageView sizeArrow;
    private LinearLayout dateContainer;
    private LinearLayout nameContainer;
    private LinearLayout sizeContainer;
    // 1 = date, 2 = name, 3 = size
    private int sortType;
    /**
     * Shared by all three keys. Switching to another key keeps the current direction, and only a
     * repeat tap on the same key flips it.
     */
    private boolean isAsc = true;
    private SortTypeListener sortTypeListener;


    public SortListView(Context context) {
        super(context);
        initViews(context);
    }

    public SortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout under this view and returns this, so
        // rootLayout is the view itself.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sort_list_layout, this);
        dateContainer = (LinearLayout) rootLayout.findViewById(R.id.date_container);
        dateContainer.setOnClickListener(this);
        nameContainer = (LinearLayout) rootLayout.findViewById(R.id.name_container);
        nameContainer.setOnClickListener(this);
        sizeContainer = (LinearLayout) rootLayout.findViewById(R.id.size_container);
        sizeContainer.setOnClickListener(this);
        nameArrow = (ImageView) rootLayout.findViewById(R.id.name_arrow);
        dateArrow = (ImageView) rootLayout.findViewById(R.id.date_arrow);
        sizeArrow = (ImageView) rootLayout.findViewById(R.id.size_arrow);
        // sortType starts at 0, so this call takes the new-key branch and shows only the date
        // arrow, with the ascending icon.
        selectSortType(1);
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public void onClick(View v) {
        TrackHook.onClick(this, v);
        switch (v.getId()) {
            case R.id.date_container:
                // The listener is called after selectSortType, so it receives the already toggled
                // direction.
                selectSortType(1);
                if (null != sortTypeListener)
                    sortTypeListener.onSortTypeChanged(1, isAsc);
                break;
            case R.id.name_container:
                selectSortType(2);
                if (null != sortTypeListener)
                    sortTypeListener.onSortTypeChanged(2, isAsc);
                break;
            case R.id.size_container:
                selectSortType(3);
                if (null != sortTypeListener)
                    sortTypeListener.onSortTypeChanged(3, isAsc);
                break;
        }
    }

    /**
     * Example: from date ascending, tapping name gives name ascending, and tapping name again
     * gives name descending. Arrows of unselected keys become INVISIBLE rather than GONE, so the
     * row keeps its spacing.
     */
    private void selectSortType(int newSortType) {
        if (newSortType == sortType) {
            isAsc = !isAsc;
            updateArrowIcon(newSortType, isAsc);
        } else {
            sortType = newSortType;
            dateArrow.setVisibility(newSortType == 1 ? VISIBLE : INVISIBLE);
            nameArrow.setVisibility(newSortType == 2 ? VISIBLE : INVISIBLE);
            sizeArrow.setVisibility(newSortType == 3 ? VISIBLE : INVISIBLE);
            updateArrowIcon(newSortType, isAsc);
        }
    }

    private void updateArrowIcon(int selectedSort, boolean isAsc) {
        // ic_selected marks ascending and ic_share marks descending. Only the selected key's arrow
        // is updated; hidden arrows keep their last icon.
        Drawable drawable = getResources().getDrawable(isAsc ? R.mipmap.ic_selected : R.mipmap.ic_share);
        switch (selectedSort) {
            case 3:
                sizeArrow.setImageDrawable(drawable);
                break;
            case 2:
                nameArrow.setImageDrawable(drawable);
                break;
            case 1:
                dateArrow.setImageDrawable(drawable);
                break;
        }
    }

    public void setSortTypeChangeListener(SortTypeListener listener) {
        this.sortTypeListener = listener;
    }


    public interface SortTypeListener {
        void onSortTypeChanged(int sortType, boolean isAsc);
    }
}
