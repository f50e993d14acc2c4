/*
 * Shows every stored field of one asset from a JSON object passed as text in the "data" intent
 * extra; apart from the optional image, nothing is fetched.
 */
package com.sellaza.asset_management;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellaza.asset_management.others.Common;

import org.json.JSONObject;

public class AssetDetails extends AppCompatActivity {

    /**
     * Parsed from the "data" extra; every text view below is filled from it.
     */
    JSONObject jo;
    Activity act;
    TextView empname,name,manufacturer,cost,location,category,subcategory,
            description,arrivaldate,department,status,supplier,barcode;
    ImageView assetImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_details);

        try{
            // Parsing runs before any view is looked up, so text that is not a valid JSON object
            // throws into the catch and leaves every view at its layout default.
            jo = new JSONObject(getIntent().getStringExtra("data"));

            act = this;

            empname = findViewById(R.id.empname);
            name  = findViewById(R.id.name);
            manufacturer = findViewById(R.id.manufacturer);
            cost = findViewById(R.id.cost);
            location = findViewById(R.id.location);
            category = findViewById(R.id.category);
            subcategory = findViewById(R.id.subcategory);
            description = findViewById(R.id.description);
            arrivaldate = findViewById(R.id.arrivaldate);
            department = findViewById(R.id.department);
            status = findViewById(R.id.status);
            supplier = findViewById(R.id.supplier);
            barcode = findViewById(R.id.barcode);

            assetImage = findViewById(R.id.assetImage);

            // optString returns "" for an absent key, so a missing field shows as blank rather
            // than failing.
            empname.setText(jo.optString("EMPLOYEE"));
            name.setText(jo.optString("NAME"));
            manufacturer.setText(jo.optString("MANUFACTURER"));
            cost.setText(jo.optString("COST"));
            location.setText(jo.optString("LOCATION"));
            category.setText(jo.optString("CATEGORY"));
            subcategory.setText(jo.optString("SUBCATEGORY"));
            description.setText(jo.optString("DESCRIPTION"));
            arrivaldate.setText(jo.optString("ARRIVAL_DATE"));
            department.setText(jo.optString("DEPARTMENT"));
            status.setText(jo.optString("STATUS"));
            supplier.setText(jo.optString("SUPPLIER"));
            barcode.setText(jo.optString("BARCODE"));

            // Only a non-empty IMAGE_PATH triggers a load. The path is appended to Common.url, the
            // same base used for the server scripts, and Glide fetches it asynchronously into
            // assetImage.
            if(!jo.optString("IMAGE_PATH").equals("")) {
                Glide.with(act).load(Common.url+jo.optString("IMAGE_PATH")).into(assetImage);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
