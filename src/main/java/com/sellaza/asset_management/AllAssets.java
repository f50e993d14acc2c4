/*
 * Shows every asset of the company stored in the local user record as a scrolling list loaded from
 * the server. onCreate reads the company id from the first local user row, attaches an
 * AssetAdapter to an empty list, then calls getAllAssets. getAllAssets posts that id and, on a
 * matching status code, appends one AssetPojo per returned entry and asks the adapter to redraw.
 * showLoader and hideLoader bracket the request, blocking touches while it is in flight. The
 * menu's add item opens AssetForm.
 */
package com.sellaza.asset_management;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellaza.asset_management.adapters.AssetAdapter;
import com.sellaza.asset_management.others.Common;
import com.sellaza.asset_management.others.VolleySingleton;
import com.sellaza.asset_management.pojo.AssetPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllAssets extends AppCompatActivity {

    /**
     * Holds the raw "assets" array from the last successful response; null until one arrives.
     */
    JSONArray assetArr = null;
    /**
     * Backing list handed to the adapter in onCreate; rows are only ever appended here, never
     * cleared.
     */
    ArrayList<AssetPojo> assetList;
    AssetAdapter adapter;
    RelativeLayout loaderrl;
    RecyclerView assetRecycler;
    String userId = "";
    /**
     * Filled from column index 7 of the first local user row and posted as companyid; stays empty
     * if the table has no rows.
     */
    String companyId = "";
    Activity act;
    DatabaseHelper db;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.category_item, menu);
        return true;
    }

    /**
     * Only the add item is handled, by opening AssetForm; every selection still goes to the
     * superclass, whose result is returned. An exception from starting the activity is only
     * logged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        try{
            int id = item.getItemId();
            if(id==R.id.add){
                startActivity(new Intent(act,AssetForm.class));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_assets);

        try{
            act = this;

            assetRecycler = findViewById(R.id.assetRecycler);
            // Overlay made visible by showLoader while the request runs.
            loaderrl = findViewById(R.id.loaderrl);

            //get user data from local db
            db = new DatabaseHelper(act);
            // viewUser returns a cursor over the local user table; only the first row is read, and
            // both getCount and moveToNext guard an empty table, so the ids keep their empty
            // defaults.
            Cursor c1 = db.viewUser();
            if(c1.getCount()>0){
                if(c1.moveToNext()){
                    userId = c1.getString(0);
                    companyId = c1.getString(7);
                }
            }
            // The cursor and database are closed before any network work, since only the two
            // strings are needed afterwards.
            c1.close();
            db.close();

            // List and adapter exist before getAllAssets is called, so the response callback
            // always has something to fill and notify.
            assetList = new ArrayList<>();
            adapter = new AssetAdapter(act,assetList,act);
            assetRecycler.setItemAnimator(new DefaultItemAnimator());
            assetRecycler.setAdapter(adapter);
            assetRecycler.setLayoutManager(new LinearLayoutManager(act));

            getAllAssets();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    //HttpMethod for fetching all assets of the company
    private void getAllAssets(){
        try {
            // Without a connection no request is queued; the user only sees a toast and the list
            // stays empty.
            if(Common.isNetworkAvailable(act)){
                Log.d("inside ","getList");
                // Blocks touches before queueing, so the screen stays unusable until one of the
                // two callbacks runs hideLoader.
                showLoader();
                // Volley calls getParams below to build the form body of this POST and delivers
                // onResponse or onErrorResponse on the main thread, where they touch views
                // directly.
                StringRequest postRequest = new StringRequest(Request.Method.POST, Common.url+"GetAllAssets.php",
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                try{
                                    Log.d("get response ","DAres "+response);
                                    // Runs first so the overlay and touch block are removed
                                    // whatever the body contains.
                                    hideLoader();
                                    // A body failing Common.isJSONValid shows a toast with the raw
                                    // text; valid JSON whose StatusCode is not exactly "100" is
                                    // ignored with no message.
                                    if(Common.isJSONValid(response.trim())==true){
                                        JSONObject jo = new JSONObject(response.trim());
                                        String status = jo.getString("StatusCode");
                                        if(status.equals("100")){
                                            assetArr = jo.optJSONArray("assets");
                                            // Each element becomes one AssetPojo built from
                                            // selected fields plus the whole object; optString
                                            // yields "" for a missing key. With three entries the
                                            // list grows by three and the adapter is notified once
                                            // after the loop.
                                            for(int i=0;i<assetArr.length();i++){
                                                JSONObject obj = assetArr.optJSONObject(i);
                                                assetList.add(new AssetPojo(obj.optString("ID"),obj.optString("SUBCATEGORY"),obj.optString("NAME"),obj.optString("COST"),
                                                        obj.optString("ARRIVAL_DATE"),obj.optString("STATUS"),obj.optString("IMAGE_PATH"),obj));
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    else{
                                        Toast.makeText(act,"Error occured."+response,Toast.LENGTH_SHORT).show();
                                    }
                                }catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try{
                                    // Clears the loader on any Volley failure so the window is not
                                    // left untouchable; the error is only logged, nothing is shown
                                    // to the user.
                                    hideLoader();
                                    Log.d("error:->","error Occured"+error.getMessage());

                                }catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<>();
                        // The "" prefix turns a null companyId into the text "null" instead of
                        // putting a null value in the map.
                        params.put("companyid", ""+companyId);
                        return params;
                    }
                };
                // Queued on the app-wide VolleySingleton; the call returns at once and the result
                // arrives later in the listeners above.
                VolleySingleton.getInstance(act).addRequestQueue(postRequest);
            }
            else{
                Toast.makeText(act,"No Internet available.",Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until it is cleared, so every
     * showLoader must be matched by hideLoader on each callback path.
     */
    private void showLoader(){
        try{
            loaderrl.setVisibility(View.VISIBLE);
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay and clears the touch block; clearing a flag that is not set changes
     * nothing.
     */
    private void hideLoader(){
        try{
            loaderrl.setVisibility(View.GONE);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
