/*
 * Home screen that links to the asset list, the employee list and the asset form. It also offers
 * two spinners that open the assets of one category or department. onCreate reads the company id
 * from the local user table before getList posts it, so the order of those steps matters. getList
 * stores the server's two arrays and refills the spinners from them. A Picker then maps each
 * picked position back to its entry in those arrays.
 */
package com.sellaza.asset_management;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellaza.asset_management.others.Common;
import com.sellaza.asset_management.others.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screen: the lists, the asset form, and the assets of one category or department.
 */
public class MainActivity extends AppCompatActivity {
    Activity act;
    Spinner categories, departments;
    /**
     * The adapters wrap these same list objects, so getList fills them in place and the spinners
     * show the result.
     */
    ArrayList<String> cateList = new ArrayList<>(), departmentList = new ArrayList<>();
    ArrayAdapter<String> mCateAdapter, mDepartmentAdapter;
    /**
     * Kept so that a picked position can be turned back into its entry's ID; both stay null until
     * a reply with StatusCode "100" arrives.
     */
    JSONArray cateJson, departmentJson;
    /**
     * Stays "" when the user table has no row; getList sends it as it is.
     */
    String companyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            act = this;
            // Each of these buttons just starts its screen with no extras.
            open(findViewById(R.id.allAssets), AllAssets.class);
            open(findViewById(R.id.allEmployees), AllEmployees.class);
            open(findViewById(R.id.addAsset), AssetForm.class);
            categories = findViewById(R.id.categories);
            departments = findViewById(R.id.departments);
            mCateAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, cateList);
            mDepartmentAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, departmentList);
            categories.setAdapter(mCateAdapter);
            departments.setAdapter(mDepartmentAdapter);
            categories.setOnItemSelectedListener(new Picker("cate"));
            departments.setOnItemSelectedListener(new Picker("dept"));

            // Only the company id is needed here; the user id is not read.
            DatabaseHelper db = new DatabaseHelper(act);
            Cursor cur = db.viewUser();
            if (cur.moveToNext()) {
                companyId = cur.getString(7);
            }
            cur.close();
            db.close();
            // Called last, because getParams reads companyId when the request is sent.
            getList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen class is captured, so each button keeps its own target.
     */
    private void open(Button button, final Class<? extends Activity> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(act, screen));
            }
        });
    }

    /**
     * Picking a category ("cate") or a department ("dept") opens Assets for it; position 0 is the
     * placeholder. The spinner then goes back to its placeholder, so the same entry can be picked
     * again.
     */
    class Picker implements AdapterView.OnItemSelectedListener {
        final String type;

        Picker(String type) {
            this.type = type;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Before getList fills the spinners they have no entries, so no positive position can
            // reach an array while it is null.
            if (position > 0) {
                JSONArray arr = type.equals("cate") ? cateJson : departmentJson;
                Intent i = new Intent(act, Assets.class);
                // The placeholder shifts every entry by one: position 3 reads element 2 of the
                // array.
                i.putExtra("ID", arr.optJSONObject(position - 1).optString("ID"));
                i.putExtra("type", type);
                startActivity(i);
                // Returning to position 0 fires this listener again, and the check above ignores
                // it.
                parent.setSelection(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Fetches categories and departments in one request for companyId; there is no retry, so a
     * failure leaves both spinners empty.
     */
    private void getList() {
        if (Common.isNetworkAvailable(act)) {
            StringRequest request = new StringRequest(Request.Method.POST, Common.url + "GetAllList.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Common.isJSONValid(response.trim())) {
                            JSONObject j = new JSONObject(response.trim());
                            // A reply with any other code leaves the spinners as they were and
                            // shows no message.
                            if (j.getString("StatusCode").equals("100")) {
                                cateJson = j.optJSONArray("categories");
                                departmentJson = j.optJSONArray("departments");
                                AssetForm.setSpinnerList(cateList, mCateAdapter, cateJson, "Select Category");
                                AssetForm.setSpinnerList(departmentList, mDepartmentAdapter, departmentJson, "Select Department");
                            }
                        } else {
                            Toast.makeText(act, "Error occured." + response, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged; the spinners stay empty.
                    Log.d("error:->", "error Occured" + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("companyid", companyId);
                    return params;
                }
            };
            VolleySingleton.getInstance(act).addRequestQueue(request);
        } else {
            Toast.makeText(act, "No Internet available.", Toast.LENGTH_SHORT).show();
        }
    }
}
