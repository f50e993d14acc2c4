/*
 * Lists the assets of one category or one department, chosen by the "type" and "ID" intent extras.
 * onCreate sets up an AssetAdapter over an empty list, reads the company id from the local user
 * row and calls getData. getData posts the id and company to AssetsByCategory.php when type is
 * "cate" and to AssetsByDepartment.php otherwise. A status of "100" with a non-empty "assets"
 * array goes to showdata, which appends one AssetPojo per entry and notifies the adapter.
 */
package com.sellaza.asset_management;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Assets extends AppCompatActivity {
    RecyclerView assetRecycler;
    List<AssetPojo> mList;
    /**
     * Sent as the ID parameter; read from the "ID" extra and holds a category or department id
     * depending on type.
     */
    public String categoryId = "";
    /**
     * "cate" selects the category endpoint; any other value selects the department one.
     */
    public String type = "";
    JSONArray assetArr;
    AssetAdapter adapter;
    Activity act;
    DatabaseHelper db;
    String companyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);

        try{
            act = this;

            categoryId = getIntent().getStringExtra("ID");
            type = getIntent().getStringExtra("type");

            // The recycler has the layout id subcategory.
            assetRecycler = findViewById(R.id.subcategory);

            mList = new ArrayList<>();
            adapter = new AssetAdapter(act,mList,act);
            assetRecycler.setLayoutManager(new LinearLayoutManager(act));
            assetRecycler.setItemAnimator(new DefaultItemAnimator());
            assetRecycler.setAdapter(adapter);

            //get user data from local db
            db = new DatabaseHelper(act);
            // Only column index 7 of the first user row is read; with no rows companyId stays
            // empty.
            Cursor c1 = db.viewUser();
            if(c1.getCount()>0){
                if(c1.moveToNext()){
                    companyId = c1.getString(7);
                }
            }
            c1.close();
            db.close();

            // Called after companyId is set, because getParams reads it when the request is built.
            getData();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void getData(){
        // Without a network only a toast appears; no request is made and the list stays empty.
        if(Common.isNetworkAvailable(act)){
            String urlPath = "";
            if(type.equals("cate")){
                urlPath = "AssetsByCategory.php";
            }
            else{
                urlPath = "AssetsByDepartment.php";
            }

            StringRequest postRequest = new StringRequest(Request.Method.POST, Common.url+urlPath,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try{
                                // Runs for every response, including error statuses, and attaches
                                // the layout animation before any rows are added.
                                animation();

                                Log.d("response =",""+response);
                                // There is no validity check here: a non-JSON body throws, the
                                // catch logs it, and the user sees nothing.
                                JSONObject jo = new JSONObject(response.trim());
                                // optString yields "" when StatusCode is absent, so that case
                                // takes the error branch, whose toast also shows "" if Message is
                                // absent.
                                String status = jo.optString("StatusCode");
                                if(status.equals("100")){
                                    assetArr = jo.optJSONArray("assets");
                                    // An empty array shows "No Data" and leaves the list
                                    // unchanged.
                                    if(assetArr.length()>0){
                                        showdata();
                                    }
                                    else{
                                        Toast.makeText(act,"No Data",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else{
                                    Toast.makeText(act,"Error : "+jo.optString("Message"),Toast.LENGTH_SHORT).show();
                                }
                            }catch(Exception e)
                            {
                                Log.d("exception occured",""+e.toString());
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Any Volley failure shows a generic toast; only a
                            // NullPointerException raised while showing it is caught.
                            Log.d("error:->","error Occured"+error.getMessage());
                            try{
                                Toast.makeText(act,"Network error.",Toast.LENGTH_SHORT).show();
                            }catch(NullPointerException e)
                            {
                                Log.d("error:->","NullPointerException "+error.getMessage());

                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // Both values come from onCreate: the "ID" extra and the stored company id.
                    params.put("ID",categoryId);
                    params.put("companyid", companyId);
                    return params;
                }
            };
            VolleySingleton.getInstance(act).addRequestQueue(postRequest);
        }
        else{
            try{
                Toast.makeText(act,"No internet connection.",Toast.LENGTH_SHORT).show();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Each element is parsed in its own try, so an entry that is not a JSON object makes
     * getJSONObject throw and is skipped while the rest are still added. With entries [object, 5,
     * object], two rows are added. The adapter is notified once, after the loop.
     */
    public void showdata(){
        try{
            int length = assetArr.length();
            Log.d("assetData",""+length);
            Log.d("assetData",""+assetArr.toString());

            for(int i=0;i<length;i++) {
                try {
                    JSONObject obj = assetArr.getJSONObject(i);
                    mList.add(new AssetPojo(obj.optString("ID"),obj.optString("SUBCATEGORY"),obj.optString("NAME"),obj.optString("COST"),
                            obj.optString("ARRIVAL_DATE"),obj.optString("STATUS"),obj.optString("IMAGE_PATH"),obj));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("exception",""+e);
                }
            }
            Log.d("mlist",""+mList.size());
            adapter.notifyDataSetChanged();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    //layout animation on the list
    public void animation(){
        // Loads the layout animation resource and attaches it to the recycler so its children
        // animate with it.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(act, R.anim.layout_animation);
        assetRecycler.setLayoutAnimation(controller);
    }
}
