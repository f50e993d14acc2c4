/*
 * Lists the employees of the company found in the local user record, loaded once from the server
 * when the screen opens. onCreate reads the company id, attaches an EmployeeAdapter to an empty
 * list and calls getAllEmployees, which posts that id. A successful response stores the
 * "employees" array in employeeArr and hands off to setData, which turns each entry into an
 * EmployeePojo and refreshes the adapter. Touches are blocked by showLoader until a callback calls
 * hideLoader. The menu's add item opens EmployeeForm.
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
import com.sellaza.asset_management.adapters.EmployeeAdapter;
import com.sellaza.asset_management.others.Common;
import com.sellaza.asset_management.others.VolleySingleton;
import com.sellaza.asset_management.pojo.EmployeePojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllEmployees extends AppCompatActivity {

    /**
     * Written by the response callback and read by setData; it is null when the response lacks an
     * "employees" array, because optJSONArray returns null then.
     */
    JSONArray employeeArr = null;
    /**
     * Passed to the adapter in onCreate and only appended to by setData.
     */
    ArrayList<EmployeePojo> employeeList;
    EmployeeAdapter adapter;
    RelativeLayout loaderrl;
    RecyclerView employeeRecycler;
    String userId = "";
    /**
     * Taken from column index 7 of the first local user row and posted as companyid; stays empty
     * when the table has no rows.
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
     * Only the add item is handled, by opening EmployeeForm; the superclass still receives every
     * selection and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        try{
            int id = item.getItemId();
            if(id==R.id.add){
                startActivity(new Intent(act,EmployeeForm.class));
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
        setContentView(R.layout.activity_all_employees);

        try{
            act = this;

            employeeRecycler = findViewById(R.id.employeeRecycler);
            loaderrl = findViewById(R.id.loaderrl);

            //get user data from local db
            db = new DatabaseHelper(act);
            // Only the first row of the local user table is read; an empty table leaves both ids
            // at their empty defaults.
            Cursor c1 = db.viewUser();
            if(c1.getCount()>0){
                if(c1.moveToNext()){
                    userId = c1.getString(0);
                    companyId = c1.getString(7);
                }
            }
            // Closed before the request, as only the two strings are needed from here on.
            c1.close();
            db.close();

            employeeList = new ArrayList<>();
            // Created before the request is queued so setData always has an adapter to notify.
            adapter = new EmployeeAdapter(act,employeeList);
            employeeRecycler.setItemAnimator(new DefaultItemAnimator());
            employeeRecycler.setAdapter(adapter);
            employeeRecycler.setLayoutManager(new LinearLayoutManager(act));

            getAllEmployees();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    //HttpMethod for fetching all employees of the company
    private void getAllEmployees(){
        try {
            // With no connection only a toast appears and nothing is requested.
            if(Common.isNetworkAvailable(act)){
                Log.d("inside ","getList");
                // Blocks touches until hideLoader runs in either callback.
                showLoader();
                StringRequest postRequest = new StringRequest(Request.Method.POST, Common.url+"GetAllEmployees.php",
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                try{
                                    Log.d("get response ","DAres "+response);
                                    // Called before parsing so the loader is removed whatever the
                                    // body holds.
                                    hideLoader();
                                    // A body failing Common.isJSONValid shows a toast with the raw
                                    // text; valid JSON with a StatusCode other than "100" is
                                    // dropped with no message.
                                    if(Common.isJSONValid(response.trim())==true){
                                        JSONObject jo = new JSONObject(response.trim());
                                        String status = jo.getString("StatusCode");
                                        if(status.equals("100")){
                                            // optJSONArray gives null instead of throwing when
                                            // "employees" is missing or not an array; setData
                                            // reports that case.
                                            employeeArr = jo.optJSONArray("employees");
                                            setData();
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
                                    // Any Volley failure clears the loader and touch block; the
                                    // error is only logged.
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
                        // The "" prefix sends the text "null" if companyId was set to null from
                        // the cursor.
                        params.put("companyid", ""+companyId);
                        return params;
                    }
                };
                // Queued on the shared VolleySingleton; results arrive later in the listeners
                // above.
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
     * A null array and an empty array both end in the same "No records found." toast. Otherwise
     * each element is mapped to an EmployeePojo from NAME, CONTACT, EMAILID, JOINDATE and
     * IMAGEPATH plus the full object, and the adapter is notified once after the loop, so three
     * entries add three rows. It relies on employeeArr having been set by a response first.
     */
    public void setData(){
        try{
            Log.d("inside ","showData");
            if(employeeArr !=null){
                int len = employeeArr.length();
                if(len>0){
                    for(int i=0;i<len;i++){
                        JSONObject jo = employeeArr.optJSONObject(i);
                        // optString fills "" for any missing key, so a partial record still
                        // produces a row.
                        employeeList.add(new EmployeePojo(jo.optString("NAME"),jo.optString("CONTACT"),jo.optString("EMAILID"),
                                jo.optString("JOINDATE"),jo.optString("IMAGEPATH"),jo));
                    }
                    adapter.notifyDataSetChanged();
                }
                else{
                    Toast.makeText(act,"No records found.",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(act,"No records found.",Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches until hideLoader clears it.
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
     * Hides the overlay and lifts the touch block; clearing an unset flag changes nothing.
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
