/*
 * Adds one employee for the signed-in user's company and stays open for the next one. onCreate
 * copies the user and company ids from the local user table, then wires the join-date picker and
 * the save button. Save checks the name, packs the fields and both ids into a JSON object and
 * hands it to addEmployee. addEmployee posts it through the shared Volley queue. showLoader blocks
 * touches until one of the two listeners calls hideLoader.
 */
package com.sellaza.asset_management;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellaza.asset_management.others.Common;
import com.sellaza.asset_management.others.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The add-employee screen. AssetForm opens it for a result (request code 1) and reloads its lists
 * when it returns.
 */
public class EmployeeForm extends AppCompatActivity {
    EditText name, contact, email;
    TextView joindate;
    Button save;
    RelativeLayout loaderrl;
    Activity act;
    /**
     * Holds the last picked join date, so the picker reopens on it; before any pick it holds the
     * current date and time.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Sent with every new employee; they change only if onCreate finds a user row.
     */
    String userId = "";
    String companyId = "";
    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_form);
        try {
            act = this;
            name = findViewById(R.id.name);
            contact = findViewById(R.id.contact);
            email = findViewById(R.id.email);
            joindate = findViewById(R.id.joindate);
            save = findViewById(R.id.save);
            loaderrl = findViewById(R.id.loaderrl);

            // The row is read once and the database closed at once, so each later save reuses
            // these copied ids instead of querying again.
            db = new DatabaseHelper(act);
            Cursor cur = db.viewUser();
            if (cur.moveToNext()) {
                userId = cur.getString(0);
                companyId = cur.getString(7);
            }
            cur.close();
            db.close();

            joindate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // date is a field built when the activity is constructed, so it already exists
                    // by the time this click can arrive.
                    new DatePickerDialog(act, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only the name is required; an empty contact, email or join date is sent
                        // as an empty string.
                        if (name.getText().toString().equals("")) {
                            name.setError("Required!");
                            name.requestFocus();
                        } else {
                            JSONObject jo = new JSONObject();
                            // The "" + prefix makes each value a String before it goes into the
                            // object.
                            jo.put("name", "" + name.getText().toString());
                            jo.put("contact", "" + contact.getText().toString());
                            jo.put("email", "" + email.getText().toString());
                            jo.put("joindate", "" + joindate.getText().toString());
                            jo.put("userid", "" + userId);
                            jo.put("companyid", "" + companyId);
                            addEmployee(jo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing but toast when there is no connection; otherwise the reply, not this method,
     * decides what the user sees.
     */
    private void addEmployee(final JSONObject jo) {
        try {
            if (Common.isNetworkAvailable(act)) {
                // The overlay shows and the window stops taking touches, so save cannot be pressed
                // again while the request runs.
                showLoader();
                StringRequest request = new StringRequest(Request.Method.POST, Common.url + "AddEmployee.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing, so the screen takes touches again even when
                            // the code below throws.
                            hideLoader();
                            Log.d("get response ", "DAres " + response);
                            if (Common.isJSONValid(response.trim())) {
                                JSONObject j = new JSONObject(response.trim());
                                // "100" is the only success code; the fields are then cleared for
                                // the next entry, and any other code shows the server's Message.
                                if (j.getString("StatusCode").equals("100")) {
                                    Toast.makeText(act, "" + j.getString("Status"), Toast.LENGTH_SHORT).show();
                                    name.setText("");
                                    contact.setText("");
                                    email.setText("");
                                    joindate.setText("");
                                } else {
                                    Toast.makeText(act, "Error occured." + j.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A reply that is neither a JSON object nor a JSON array is shown
                                // to the user as it came.
                                Toast.makeText(act, "Error occured." + response, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request gives the window its touches back but shows the user no
                        // message; the error is only logged.
                        hideLoader();
                        Log.d("error:->", "error Occured" + error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The whole employee goes as a single form field named json that holds the
                        // object's text.
                        params.put("json", "" + jo.toString());
                        return params;
                    }
                };
                VolleySingleton.getInstance(act).addRequestQueue(request);
            } else {
                Toast.makeText(act, "No Internet available.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear counts from zero, as Calendar does, so it is stored unchanged; picking
            // index 2 gives 03 in the yyyy-MM-dd text.
            myCalendar.set(year, monthOfYear, dayOfMonth);
            joindate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(myCalendar.getTime()));
        }
    };

    private void showLoader() {
        loaderrl.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches until hideLoader clears the flag.
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideLoader() {
        loaderrl.setVisibility(View.GONE);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
