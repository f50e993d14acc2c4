/*
 * Robolectric tests that drive AssetForm and EmployeeForm through their views against the Backend
 * rule. The tests then check results by posting to that backend, as the app does. The helpers wait
 * for the lists to load, pick spinner entries and then let the main looper run. Each helper must
 * finish before the next step, because the screens fill their spinners and show toasts only when
 * replies arrive.
 */
package com.sellaza.asset_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities on the JVM, and each test starts from its own Backend instance.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetFormTest {
    @Rule
    public Backend backend = new Backend();

    /** The spinners in the order the save checks them. */
    private static final List<Integer> SPINNERS = Arrays.asList(R.id.category, R.id.subCategory, R.id.location,
            R.id.department, R.id.status, R.id.supplier, R.id.employee);

    /**
     * The employee spinner is the one the test waits on; once it has any entry, the form is ready
     * to use.
     */
    private static AssetForm open() throws InterruptedException {
        AssetForm form = Robolectric.setupActivity(AssetForm.class);
        Backend.waitFor(() -> spinner(form, R.id.employee).getCount() > 0);
        return form;
    }

    private static Spinner spinner(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Idling the main looper lets the selection listener run, for example to refill the
     * sub-category spinner, before the next step reads it.
     */
    private static void pick(Activity screen, int spinner, int position) throws InterruptedException {
        spinner(screen, spinner).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /**
     * The toast record is cleared first, so the wait ends on this save's toast and not on an
     * earlier one.
     */
    private static void save(AssetForm form, String expectedToast) throws InterruptedException {
        ShadowToast.reset();
        form.findViewById(R.id.save).performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    /** Fills the name and picks the first entry of every spinner. */
    private static void fill(AssetForm form) throws InterruptedException {
        ((EditText) form.findViewById(R.id.edtName)).setText("MacBook");
        // Position 1 is the first real entry, because position 0 holds each spinner's placeholder.
        for (int spinner : SPINNERS) {
            pick(form, spinner, 1);
        }
    }

    /**
     * Asks with company id "", as the screens send it while the user table is empty, and returns
     * the first stored asset.
     */
    private JSONObject storedAsset() throws Exception {
        return backend.post("GetAllAssets.php", "companyid", "").getJSONArray("assets").getJSONObject(0);
    }

    /**
     * Each expected field comes from the first entry that seed stored for its list.
     */
    @Test
    public void savesAnAssetWithItsPickedEntriesAndClearsTheForm() throws Exception {
        backend.seed();
        AssetForm form = open();
        fill(form);
        ((EditText) form.findViewById(R.id.edtcompany)).setText("Apple");
        ((EditText) form.findViewById(R.id.edtcost)).setText("1200");
        // After saving, the form is cleared and the category spinner is back on its placeholder.
        save(form, "Asset added.");

        JSONObject asset = storedAsset();
        assertEquals("MacBook", asset.getString("NAME"));
        assertEquals("Apple", asset.getString("MANUFACTURER"));
        assertEquals("Laptop", asset.getString("SUBCATEGORY"));
        assertEquals("In use", asset.getString("STATUS"));
        assertEquals("Bob", asset.getString("EMPLOYEE"));
        assertEquals("", text(form, R.id.edtName));
        assertEquals(0, spinner(form, R.id.category).getSelectedItemPosition());
    }

    /**
     * Each save names only the first spinner still on its placeholder, so picking one moves the
     * message on to the next spinner in SPINNERS order.
     */
    @Test
    public void saveAsksForTheNameThenEachSpinnerInTurn() throws Exception {
        backend.seed();
        AssetForm form = open();
        form.findViewById(R.id.save).performClick();
        assertEquals("Required!", ((EditText) form.findViewById(R.id.edtName)).getError().toString());

        ((EditText) form.findViewById(R.id.edtName)).setText("MacBook");
        String[] asks = {"Category", "Sub-Category", "Location", "Department", "Status", "Supplier", "Employee"};
        for (int i = 0; i < asks.length; i++) {
            save(form, "Select " + asks[i]);
            pick(form, SPINNERS.get(i), 1);
        }
        // The last pick is not followed by a save, so the backend must still hold no assets.
        assertEquals(0, backend.post("GetAllAssets.php", "companyid", "").getJSONArray("assets").length());
    }

    /**
     * Sub-categories follow the picked category. Furniture, at position 2, gives 2 entries: the
     * placeholder and Desk. The seeded category gives 3: the placeholder, its seeded sub-category
     * and Phone.
     */
    @Test
    public void pickingACategoryShowsOnlyItsSubCategories() throws Exception {
        String it = backend.seed().getString("category");
        String furniture = backend.add("Category", "Furniture", "");
        backend.add("Sub-Category", "Desk", furniture);
        backend.add("Sub-Category", "Phone", it);
        AssetForm form = open();
        Spinner subCategory = spinner(form, R.id.subCategory);
        pick(form, R.id.category, 2);
        assertEquals(2, subCategory.getCount());
        assertEquals("Desk", subCategory.getItemAtPosition(1));
        pick(form, R.id.category, 1);
        assertEquals(3, subCategory.getCount());
        assertEquals("Phone", subCategory.getItemAtPosition(2));
    }

    /**
     * The first add has no category, so it is refused with a toast. After a category is picked,
     * the new entry is stored and shows third in the sub-category spinner, after the placeholder
     * and the seeded entry.
     */
    @Test
    public void quickAddStoresTheEntryAndItsSpinnerShowsIt() throws Exception {
        backend.seed();
        AssetForm form = open();
        form.findViewById(R.id.addSubCate).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.name)).setText("Tablet");
        popup.findViewById(R.id.add).performClick();
        assertEquals("Select category", ShadowToast.getTextOfLatestToast());
        ((Spinner) popup.findViewById(R.id.category)).setSelection(1);
        popup.findViewById(R.id.add).performClick();

        pick(form, R.id.category, 1);
        Backend.waitFor(() -> spinner(form, R.id.subCategory).getCount() == 3);
        assertEquals("Tablet", spinner(form, R.id.subCategory).getItemAtPosition(2));
    }

    /**
     * Nothing is seeded, so the employee spinner starts with only its placeholder. After the
     * return it holds 2 entries, and AllEmployees lists exactly 1 employee.
     */
    @Test
    public void anEmployeeAddedFromTheFormIsListedAndOfferedOnReturn() throws Exception {
        AssetForm form = open();
        form.findViewById(R.id.addEmployee).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // Request code 1 is the one AssetForm watches for to reload its lists.
        assertEquals(1, started.requestCode);
        EmployeeForm employee = Robolectric.buildActivity(EmployeeForm.class, started.intent).setup().get();
        EditText name = employee.findViewById(R.id.name);
        employee.findViewById(R.id.save).performClick();
        assertEquals("Required!", name.getError().toString());
        name.setText("Carol");
        ((EditText) employee.findViewById(R.id.email)).setText("carol@example.com");
        // An email is typed so that the employee is not sent with only a name.
        employee.findViewById(R.id.save).performClick();
        Backend.waitFor(() -> "Employee added.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", name.getText().toString());

        // The form reloads even on RESULT_CANCELED, so returning at all is enough to reload it.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Backend.waitFor(() -> spinner(form, R.id.employee).getCount() == 2);
        assertEquals("Carol", spinner(form, R.id.employee).getItemAtPosition(1));
        AllEmployees list = Robolectric.setupActivity(AllEmployees.class);
        Backend.waitFor(() -> ((RecyclerView) list.findViewById(R.id.employeeRecycler)).getAdapter().getItemCount() == 1);
    }

    /**
     * The picker counts months from zero, so month index 2 must show as 03 in the field.
     */
    @Test
    public void arrivalDateIsPickedAsYearMonthDay() throws Exception {
        AssetForm form = Robolectric.setupActivity(AssetForm.class);
        form.findViewById(R.id.arrival_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-07", text(form, R.id.arrival_date));
    }

    /**
     * The camera intent must point at the app's file provider. The test then writes a 40 by 30
     * JPEG where the camera would put it, and after saving it checks that the stored IMAGE_PATH is
     * served by the backend.
     */
    @Test
    public void aPhotoFromTheCameraIsShownUploadedAndServed() throws Exception {
        backend.seed();
        AssetForm form = open();
        form.findViewById(R.id.asset_image).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.sellaza.asset_management.provider", output.getAuthority());
        // the camera writes its photo to the file behind that uri
        try (FileOutputStream photo = new FileOutputStream(form.imagePath.replace("file:", ""))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(((BitmapDrawable) ((ImageView) form.findViewById(R.id.asset_image)).getDrawable()).getBitmap());

        fill(form);
        save(form, "Asset added.");
        String path = storedAsset().getString("IMAGE_PATH");
        try (InputStream served = new URL(backend.url + path).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
    }

    /**
     * A RESULT_OK reply puts the SCAN_RESULT extra into the barcode field, while a cancel shows
     * its own toast and leaves the field alone.
     */
    @Test
    public void aScannedBarcodeFillsItsFieldAndACancelIsToldApart() throws Exception {
        AssetForm form = Robolectric.setupActivity(AssetForm.class);
        form.findViewById(R.id.edtbarcode).performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        assertEquals("4006381333931", text(form, R.id.edtbarcode));
        shadowOf(form).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("you cancelled scanning", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Back does not just close the form; it starts MainActivity and finishes the form.
     */
    @Test
    public void backGoesHome() {
        AssetForm form = Robolectric.setupActivity(AssetForm.class);
        form.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }
}
