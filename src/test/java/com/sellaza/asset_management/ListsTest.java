/*
 * Robolectric tests of the asset and employee list screens against the stub server that the
 * Backend rule starts fresh for each test. Each test seeds data with HTTP posts, launches a
 * screen, and then calls Backend.waitFor, which idles the main looper until the network answer
 * shows up as list rows or as a toast.
 */
package com.sellaza.asset_management;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sellaza.asset_management.others.Common;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule
    public Backend backend = new Backend();

    /** Stores one asset; returns the IDs of what it names. */
    private JSONObject storeAsset() throws Exception {
        JSONObject ids = backend.seed();
        // Parsing ids into a new JSONObject keeps the asset fields out of the map this method
        // returns, so callers get only the list and employee IDs.
        backend.post("AddAsset.php", "json", new JSONObject(ids.toString()).put("aname", "MacBook").put("company", "Apple")
                .put("cost", "1200").put("companyid", "").toString());
        return ids;
    }

    private static int rows(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static Assets assets(String id, String type) {
        return Robolectric.buildActivity(Assets.class, new Intent().putExtra("ID", id).putExtra("type", type)).setup().get();
    }

    @Test
    public void allAssetsListsTheStoredAssetsAndARowOpensItsDetails() throws Exception {
        storeAsset();
        AllAssets screen = Robolectric.setupActivity(AllAssets.class);
        RecyclerView list = screen.findViewById(R.id.assetRecycler);
        // Rows appear only after the response has been handled on the main looper, so the check
        // polls instead of reading the list at once.
        Backend.waitFor(() -> list.getChildCount() == 1);
        assertEquals("MacBook", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.getChildAt(0).performClick();
        // The click's intent is fed into AssetDetails, so the assertions prove that the extras it
        // carries resolve every seeded name: IT, Laptop, HQ and Bob.
        Intent details = shadowOf(screen).getNextStartedActivity();
        AssetDetails shown = Robolectric.buildActivity(AssetDetails.class, details).setup().get();
        assertEquals("MacBook", text(shown, R.id.name));
        assertEquals("Apple", text(shown, R.id.manufacturer));
        assertEquals("IT", text(shown, R.id.category));
        assertEquals("Laptop", text(shown, R.id.subcategory));
        assertEquals("HQ", text(shown, R.id.location));
        assertEquals("Bob", text(shown, R.id.empname));
    }

    @Test
    public void aBodyThatIsNoJsonShowsAnError() throws Exception {
        // A separate in-process server answers every path with the five bytes "oops!", which match
        // the declared length of 5.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("oops!".getBytes());
            exchange.close();
        });
        html.start();
        try {
            // This replaces the URL the Backend rule set, so the screen talks only to the server
            // that sends back text that is not JSON.
            Common.url = "http://localhost:" + html.getAddress().getPort() + "/";
            Robolectric.setupActivity(AllAssets.class);
            Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The expected toast is a fixed prefix followed directly by the raw body, with no
            // space between them.
            assertEquals("Error occured.oops!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping in finally frees the port even when the wait or the assertion fails.
            html.stop(0);
        }
    }

    @Test
    public void addMenusOpenTheForms() {
        AllAssets assets = Robolectric.setupActivity(AllAssets.class);
        // No wait is needed here, because clicking a menu item starts the form synchronously, with
        // no network round trip.
        shadowOf(assets).clickMenuItem(R.id.add);
        assertEquals(AssetForm.class.getName(), shadowOf(assets).getNextStartedActivity().getComponent().getClassName());
        AllEmployees employees = Robolectric.setupActivity(AllEmployees.class);
        shadowOf(employees).clickMenuItem(R.id.add);
        assertEquals(EmployeeForm.class.getName(), shadowOf(employees).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allEmployeesListsTheStoredEmployeesOrSaysThereAreNone() throws Exception {
        // The fresh server holds no employees, so the first launch must report that no records
        // were found.
        Robolectric.setupActivity(AllEmployees.class);
        Backend.waitFor(() -> "No records found.".equals(ShadowToast.getTextOfLatestToast()));

        backend.seed();
        AllEmployees screen = Robolectric.setupActivity(AllEmployees.class);
        // seed stores exactly one employee, Bob, so a second launch shows one row.
        Backend.waitFor(() -> rows(screen, R.id.employeeRecycler) == 1);
    }

    @Test
    public void assetsOfOneCategoryOrDepartment() throws Exception {
        JSONObject ids = storeAsset();
        String otherCategory = backend.add("Category", "Furniture", "");
        Assets byCategory = assets(ids.getString("category"), "cate");
        // The Assets screen fills the list whose view ID is subcategory, and the one stored asset
        // matches both its category and its department.
        Backend.waitFor(() -> rows(byCategory, R.id.subcategory) == 1);
        Assets byDepartment = assets(ids.getString("department"), "dept");
        Backend.waitFor(() -> rows(byDepartment, R.id.subcategory) == 1);

        // Furniture exists but owns no asset, which the screen reports as "No Data".
        assets(otherCategory, "cate");
        Backend.waitFor(() -> "No Data".equals(ShadowToast.getTextOfLatestToast()));
        // An empty ID gets an error back from the server, and the screen shows that error as a
        // toast.
        assets("", "cate");
        Backend.waitFor(() -> "Error : ID is required".equals(ShadowToast.getTextOfLatestToast()));
    }
}
