/*
 * Drives the home screen against a seeded stub server. It checks that the spinners load the lists,
 * that the buttons open the list and form screens, and that picking a category or a department
 * opens Assets with that entry's ID and a type tag.
 */
package com.sellaza.asset_management;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void homeScreenReachesTheListsTheFormAndTheAssetsOfACategoryOrDepartment() throws Exception {
        String it = backend.add("Category", "IT", "");
        String finance = backend.add("Department", "Finance", "");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Spinner categories = home.findViewById(R.id.categories);
        Spinner departments = home.findViewById(R.id.departments);
        // Each spinner holds one seeded entry after an extra item at position 0, so a count of 2
        // means the load has finished and IT sits at position 1.
        Backend.waitFor(() -> categories.getCount() == 2 && departments.getCount() == 2);
        assertEquals("IT", categories.getItemAtPosition(1));

        home.findViewById(R.id.allAssets).performClick();
        // getNextStartedActivity also takes the intent off the queue, so each later check sees
        // only the intent from its own click.
        assertEquals(AllAssets.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.allEmployees).performClick();
        assertEquals(AllEmployees.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.addAsset).performClick();
        assertEquals(AssetForm.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        categories.setSelection(1);
        // peek waits without consuming the intent, and the get that follows removes it, so the
        // department wait cannot be satisfied by the category's intent.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent byCategory = shadowOf(home).getNextStartedActivity();
        assertEquals(Assets.class.getName(), byCategory.getComponent().getClassName());
        assertEquals(it, byCategory.getStringExtra("ID"));
        assertEquals("cate", byCategory.getStringExtra("type"));
        departments.setSelection(1);
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent byDepartment = shadowOf(home).getNextStartedActivity();
        assertEquals(finance, byDepartment.getStringExtra("ID"));
        assertEquals("dept", byDepartment.getStringExtra("type"));
    }
}
