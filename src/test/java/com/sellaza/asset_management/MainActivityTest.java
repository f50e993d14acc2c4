package com.sellaza.asset_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenShowsItsButtons() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        assertEquals("All assets", ((Button) home.findViewById(R.id.allAssets)).getText().toString());
        assertNotNull(home.findViewById(R.id.categories));
    }
}
