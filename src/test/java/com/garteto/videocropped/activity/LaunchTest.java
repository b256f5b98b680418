/*
 * Starts the app from its launcher through AppHost and checks that it lands on VideoHomeActivity,
 * whose grid adapter has eight tiles with 剪辑 as the first tile's title.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.garteto.videocropped.host.AppHost;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLeadsToHomeWithEightTiles() throws Exception {
        AppHost.prepare();
        Activity home = AppHost.launch();
        assertTrue(home instanceof VideoHomeActivity);
        GridView grid = home.findViewById(R.id.home_grid);
        assertEquals(8, grid.getAdapter().getCount());
        grid.measure(0, 0);
        // Inflates the first tile on its own through the adapter rather than reading an on-screen
        // child.
        TextView title = grid.getAdapter().getView(0, null, grid).findViewById(R.id.home_grid_txt);
        assertEquals("剪辑", title.getText().toString());
    }
}
