/*
 * Records a new asset. The form is filled from server lookup lists, the user can add new lookup
 * entries, and the finished record is posted to the server. onCreate reads the user and company
 * IDs from the local DatabaseHelper, wires the views and calls getList. getList posts the company
 * ID to GetAllList.php, stores the seven returned JSONArrays and loads them into spinners whose
 * position 0 is a placeholder. The asset photo goes from openCamera through getOutputMediaFile to
 * onActivityResult and showImage, which share imagePath, tempImagePath and tempURI. The save
 * button checks the form, builds a JSONObject from the selections and posts it with addAsset; the
 * add buttons post through showform and addData, which then reloads every list with getList.
 */
package com.sellaza.asset_management;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sellaza.asset_management.others.Common;
import com.sellaza.asset_management.others.ConvertImage;
import com.sellaza.asset_management.others.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetForm extends AppCompatActivity {
    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    ImageView asset_image;
    Spinner category, subCategory, location, supplier, employee, department, status;
    EditText edtName, edtcompany, edtcost, edtdescp, edtbarcode;
    Button save;
    ImageButton addStatus, addDepartment, addSupplier, addLocation, addEmployee, addSubCate, addCate;
    Activity act;
    TextView arrival_date;
    /**
     * Keeps the last date the user picked, so the next date picker opens on that date; clearAll
     * does not reset it.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Only the value 1 is ever assigned, and updateLabel writes to arrival_date only when it is 1.
     */
    int calType = 1;
    /**
     * Taken from column 0 of the first row of db.viewUser() in onCreate and sent as "userid" with
     * every added asset or lookup entry.
     */
    String userId = "";
    AlertDialog alertDialog;
    /**
     * Path of the current photo, read by showImage and imageToString; an empty string means no
     * photo. Below or at Marshmallow it is a plain file path; above it, it carries a "file:"
     * prefix.
     */
    String imagePath = "";
    /**
     * Copy of imagePath made just before a new capture target is chosen, so a cancelled capture
     * can put the earlier photo back.
     */
    String tempImagePath = "";
    String mCurrentPhotoPath = "";
    /**
     * Output Uri handed to the camera app; onActivityResult reads its path on Marshmallow and
     * below.
     */
    Uri tempURI;
    DatabaseHelper db;
    /**
     * Taken from column 7 of the local user row. It scopes the lookup lists in getList and is sent
     * with each record.
     */
    String companyId = "";
    /**
     * Request code for the camera intent, also passed to showImage so the bitmap is put into
     * asset_image.
     */
    private final int imageCode = 20;
    /**
     * Folder under external storage root where captured photos are written, with its leading slash
     * included.
     */
    String IMAGE_DIRECTORY_NAME = "/SSKAsset";
    boolean isImage = false;
    RelativeLayout loaderrl;
    /**
     * Initial barcode from the launching intent, or the last scan result; it pre-fills edtbarcode.
     */
    String barcode = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tempuri", "" + tempURI + "\n" + "requestCode:" + requestCode);
        Log.d("inside", "imageCapture");
        // A cancelled scan comes back as RESULT_CANCELED; it goes to the ZXing parser too, which
        // then gives no contents.
        if (resultCode == RESULT_OK || requestCode == IntentIntegrator.REQUEST_CODE) {
            try {
                if (requestCode == imageCode) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        imagePath = tempURI.getPath();
                    }
                    try {
                        showImage(imageCode, imagePath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // parseActivityResult returns null when the request code is not the scanner's,
                    // so other results fall through with nothing done.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {
                        //if the scan has nothing in it
                        if (result.getContents() == null) {
                            Toast.makeText(this, "you cancelled scanning", Toast.LENGTH_SHORT).show();
                        } else {
                            //if the scan contains data
                            try {
                                barcode = result.getContents();
                                edtbarcode.setText(barcode);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this, "Invalid input", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                // getOutputMediaFile may have pointed imagePath at a file the camera never wrote
                // (above Marshmallow), so a cancelled capture restores the previous path saved in
                // tempImagePath.
                if (requestCode == imageCode) {
                    imagePath = tempImagePath;
                }
                Log.d("capture ", "cancel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Request code 1 is only used for EmployeeForm. Reloading on RESULT_CANCELED refreshes the
        // employee spinner after returning from that screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                getList();
            }
        }
    }

    /**
     * Raw lookup arrays from GetAllList.php. Spinner position p (p > 0) maps to array index p - 1,
     * because position 0 holds the placeholder.
     */
    JSONArray cateJson, subCateJson, locationJson, supplierJson, employeeJson, departmentJson, statusJson;
    ArrayList<String> cateList, subCateList, locationList, supplierList, employeeList, departmentList, statusList;
    /**
     * Subcategory IDs kept in step with subCateList by setSubCateList. Index 0 is "0" for the
     * placeholder, so the spinner position indexes it directly, without subtracting one.
     */
    ArrayList<String> subCateID;
    ArrayAdapter<String> mCateAdapter, msubCateAdapter, mLocationAdapter, mSupplierAdapter, mEmployeeAdapter, mDepartmentAdapter, mStatusAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_form);
        try {
            act = this;
            // A barcode passed in by the launching screen pre-fills the field. Otherwise the field
            // starts empty and a tap on it opens the scanner.
            if (getIntent().getStringExtra("barcode") != null) {
                barcode = getIntent().getStringExtra("barcode");
            }
            edtName = findViewById(R.id.edtName);
            edtcompany = findViewById(R.id.edtcompany);
            edtcost = findViewById(R.id.edtcost);
            edtdescp = findViewById(R.id.edtdescp);
            edtbarcode = findViewById(R.id.edtbarcode);
            asset_image = findViewById(R.id.asset_image);
            category = findViewById(R.id.category);
            subCategory = findViewById(R.id.subCategory);
            location = findViewById(R.id.location);
            supplier = findViewById(R.id.supplier);
            employee = findViewById(R.id.employee);
            department = findViewById(R.id.department);
            status = findViewById(R.id.status);
            arrival_date = findViewById(R.id.arrival_date);
            save = findViewById(R.id.save);
            addStatus = findViewById(R.id.addStatus);
            addDepartment = findViewById(R.id.addDepartment);
            addSupplier = findViewById(R.id.addSupplier);
            addLocation = findViewById(R.id.addLocation);
            addEmployee = findViewById(R.id.addEmployee);
            addSubCate = findViewById(R.id.addSubCate);
            addCate = findViewById(R.id.addCate);
            loaderrl = findViewById(R.id.loaderrl);
            edtbarcode.setText(barcode);
            cateList = new ArrayList<>();
            subCateList = new ArrayList<>();
            locationList = new ArrayList<>();
            supplierList = new ArrayList<>();
            employeeList = new ArrayList<>();
            departmentList = new ArrayList<>();
            statusList = new ArrayList<>();
            subCateID = new ArrayList<>();
            mCateAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, cateList);
            mCateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            category.setAdapter(mCateAdapter);
            msubCateAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, subCateList);
            msubCateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subCategory.setAdapter(msubCateAdapter);
            mLocationAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, locationList);
            mLocationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            location.setAdapter(mLocationAdapter);
            mSupplierAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, supplierList);
            mSupplierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            supplier.setAdapter(mSupplierAdapter);
            mEmployeeAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, employeeList);
            mEmployeeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            employee.setAdapter(mEmployeeAdapter);
            mDepartmentAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, departmentList);
            mDepartmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            department.setAdapter(mDepartmentAdapter);
            mStatusAdapter = new ArrayAdapter<String>(act, R.layout.spinner_item, statusList);
            mStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            status.setAdapter(mStatusAdapter);
            db = new DatabaseHelper(act);
            // Only the first row of the local user table is read; with no rows, userId and
            // companyId stay empty and getList is sent an empty company ID.
            Cursor cur = db.viewUser();
            if (cur.getCount() > 0) {
                if (cur.moveToNext()) {
                    userId = cur.getString(0);
                }
                companyId = cur.getString(7);
            }
            cur.close();
            db.close();
            asset_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openCamera(imageCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            edtbarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        scanBarcode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a real category (not the placeholder) narrows the subcategory
                    // spinner to that category's entries. The ID comes from cateJson at position -
                    // 1.
                    if (position > 0) {
                        setSubCateList(cateJson.optJSONObject(position - 1).optString("ID"));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            addCate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showform("Category");
                }
            });

            addSubCate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showform("Sub-Category");
                }
            });

            // Employees are added in a separate activity rather than the shared popup. Its result
            // arrives in onActivityResult under request code 1.
            addEmployee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(act, EmployeeForm.class);
                    startActivityForResult(i, 1);
                }
            });

            addLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showform("Location");
                }
            });

            addSupplier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showform("Supplier");
                }
            });

            addDepartment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showform("Department");
                }
            });

            addStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showform("Status");
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Checks run in order and stop at the first failure. Name is required,
                        // then each spinner must be off its placeholder; cost, company,
                        // description, barcode, date and photo may be empty.
                        if (edtName.getText().toString().equals("")) {
                            edtName.setError("Required!");
                            edtName.requestFocus();
                        } else if (category.getSelectedItemPosition() == 0) {
                            Toast.makeText(act, "Select Category", Toast.LENGTH_SHORT).show();
                        } else if (subCategory.getSelectedItemPosition() == 0) {
                            Toast.makeText(act, "Select Sub-Category", Toast.LENGTH_SHORT).show();
                        } else if (location.getSelectedItemPosition() == 0) {
                            Toast.makeText(act, "Select Location", Toast.LENGTH_SHORT).show();
                        } else if (department.getSelectedItemPosition() == 0) {
                            Toast.makeText(act, "Select Department", Toast.LENGTH_SHORT).show();
                        } else if (status.getSelectedItemPosition() == 0) {
                            Toast.makeText(act, "Select Status", Toast.LENGTH_SHORT).show();
                        } else if (supplier.getSelectedItemPosition() == 0) {
                            Toast.makeText(act, "Select Supplier", Toast.LENGTH_SHORT).show();
                        } else if (employee.getSelectedItemPosition() == 0) {
                            Toast.makeText(act, "Select Employee", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject jo = new JSONObject();
                            // The photo is sent inline as Base64 JPEG text. If imageToString
                            // cannot read the file, the field is also sent as an empty string.
                            if (imagePath.equals("")) {
                                jo.put("imagepath", "");
                            } else {
                                jo.put("imagepath", "" + imageToString(imagePath));
                            }
                            jo.put("arrivaldate", "" + arrival_date.getText().toString());
                            jo.put("barcode", "" + edtbarcode.getText().toString());
                            jo.put("aname", "" + edtName.getText().toString());
                            jo.put("cost", "" + edtcost.getText().toString());
                            jo.put("company", "" + edtcompany.getText().toString());
                            // Each selected position is shifted by one to skip the placeholder.
                            // Location position 3, for example, sends the "ID" of locationJson
                            // element 2.
                            jo.put("location", "" + locationJson.optJSONObject(location.getSelectedItemPosition() - 1).optString("ID"));
                            jo.put("category", "" + cateJson.optJSONObject(category.getSelectedItemPosition() - 1).optString("ID"));
                            // The subcategory spinner only lists the chosen category's entries, so
                            // its ID comes from the parallel subCateID list and not from
                            // subCateJson.
                            jo.put("subcategory", "" + subCateID.get(subCategory.getSelectedItemPosition()));
                            jo.put("description", "" + edtdescp.getText().toString());
                            jo.put("department", "" + departmentJson.optJSONObject(department.getSelectedItemPosition() - 1).optString("ID"));
                            jo.put("status", "" + statusJson.optJSONObject(status.getSelectedItemPosition() - 1).optString("ID"));
                            jo.put("supplier", "" + supplierJson.optJSONObject(supplier.getSelectedItemPosition() - 1).optString("ID"));
                            jo.put("empid", "" + employeeJson.optJSONObject(employee.getSelectedItemPosition() - 1).optString("ID"));
                            jo.put("userid", "" + userId);
                            jo.put("companyid", "" + companyId);
                            addAsset(jo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            arrival_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calType = 1;
                    // The picker opens on myCalendar's current date; the chosen date comes back
                    // through the date listener.
                    DatePickerDialog d = new DatePickerDialog(act, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    d.show();
                }
            });
            // Runs last so every adapter and listener exists before the response fills the
            // spinners.
            getList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity and finishes this screen, so the form is dropped instead of
        // returning to whatever was below it.
        startActivity(new Intent(act, MainActivity.class));
        finish();
    }

    private void scanBarcode() {
        try {
            IntentIntegrator integrator = new IntentIntegrator(act);
            // Only one-dimensional barcode formats are accepted. Camera 0 is used, with no beep
            // and no captured barcode image.
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt("Scan");
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(false);
            // Launches the scanner activity; its result arrives in onActivityResult with
            // IntentIntegrator.REQUEST_CODE.
            integrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the asset JSON to AddAsset.php as the single form field "json", but only when
     * Common.isNetworkAvailable reports a connection. On a server StatusCode of "100", it shows
     * the returned Status and clears the form for the next asset.
     */
    private void addAsset(final JSONObject jo) {
        try {
            if (Common.isNetworkAvailable(act)) {
                Log.d("inside ", "addAsset");
                // The loader blocks touches until a response or error arrives. Both listeners call
                // hideLoader first, so the screen is released either way.
                showLoader();
                StringRequest request = new StringRequest(Request.Method.POST, Common.url + "AddAsset.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideLoader();
                            Log.d("get response ", "DAres " + response);
                            if (Common.isJSONValid(response.trim())) {
                                JSONObject j = new JSONObject(response.trim());
                                // "100" is the only success code checked. Any other code shows the
                                // server's Message, and text that is not JSON is shown as-is.
                                if (j.getString("StatusCode").equals("100")) {
                                    Toast.makeText(act, "" + j.getString("Status"), Toast.LENGTH_SHORT).show();
                                    clearAll();
                                } else {
                                    Toast.makeText(act, "Error occured." + j.getString("Message"), Toast.LENGTH_SHORT).show();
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
                        try {
                            hideLoader();
                            Log.d("error:->", "error Occured" + error.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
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

    /**
     * Resets every input so another asset can be entered. Spinners go back to the placeholder at
     * position 0, so the save checks will ask for each selection again.
     */
    public void clearAll() {
        try {
            edtName.setText("");
            edtcompany.setText("");
            edtcost.setText("");
            edtdescp.setText("");
            edtbarcode.setText("");
            category.setSelection(0);
            subCategory.setSelection(0);
            location.setSelection(0);
            supplier.setSelection(0);
            employee.setSelection(0);
            department.setSelection(0);
            status.setSelection(0);
            arrival_date.setText("");
            // Both path fields are emptied so the next save sends no photo unless a new one is
            // taken.
            asset_image.setImageBitmap(null);
            imagePath = "";
            tempImagePath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the photo at imagePath, re-encodes it as JPEG and returns the bytes as Base64 text. It
     * returns an empty string when the file is missing or decoding fails.
     */
    public String imageToString(String imagePath) {
        String imageText = "";
        try {
            // Marshmallow and below store a plain path. Newer releases store "file:" plus the
            // absolute path, which is stripped before checking the file.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Log.d("path = ", "" + imagePath);
                Log.d("inside", "marsh");
                if (new File(imagePath).exists()) {
                    Log.d("file", " present h");
                    Bitmap b = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        b = new ConvertImage().decodeFile(imagePath);
                        bos = new ByteArrayOutputStream();
                        // Quality 40 keeps the Base64 payload small. Base64.DEFAULT wraps the
                        // output with line breaks.
                        b.compress(Bitmap.CompressFormat.JPEG, 40, bos); //100 is the best quality possible
                        byte[] bb = bos.toByteArray();
                        imageText = Base64.encodeToString(bb, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("M : file exists", " no");
                }
            } else {
                Log.d("inside", "naugat path = " + imagePath);
                Log.d("path = ", "" + imagePath);
                Uri imageUri;
                // Removing "file:" leaves an absolute path, so Uri.parse gives a Uri whose getPath
                // is that same path.
                imageUri = Uri.parse(imagePath.replace("file:", ""));
                if (new File(imageUri.getPath()).exists()) {
                    Log.d("inside", " nougat file exists");
                    imageText = "";
                    Bitmap b = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        b = new ConvertImage().decodeFile(imageUri.getPath());
                        bos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 40, bos); //100 is the best quality
                        byte[] bb = bos.toByteArray();
                        imageText = Base64.encodeToString(bb, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    imageText = "";
                }

            }
            if (imageText.equals("")) {
                Log.d("imageText", " empty");
            } else {
                Log.d("imageText", "not empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result on any failure lets the caller post an empty "imagepath" instead of
        // failing the save.
        return imageText;
    }

    public Uri getOutputMediaFileUri(int type, int id) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                uri = Uri.fromFile(getOutputMediaFile(type));
            } else {
                // The authority string has to match a FileProvider declared in the app manifest,
                // or getUriForFile throws and this method returns null.
                uri = FileProvider.getUriForFile(act, "com.sellaza.asset_management.provider", getOutputMediaFile(type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Builds a new JPEG file path in the photo folder, creating the folder when needed. It returns
     * null if the folder cannot be made or the type is not MEDIA_TYPE_IMAGE.
     */
    private File getOutputMediaFile(int type) {

        File mediaFile = null;
        try {
            // Saves the current photo path first, because the code below may overwrite imagePath
            // before the camera has written anything.
            tempImagePath = imagePath;
            File mediaStorageDir;
            mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_DIRECTORY_NAME);
            try {
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                        // A null file reaches Uri.fromFile or getUriForFile in
                        // getOutputMediaFileUri; the failure is caught there and the camera gets a
                        // null output Uri.
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Names are unique to the second, so two captures in the same second would target the
            // same file name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // Above Marshmallow the path is recorded here with a "file:" prefix, because
                    // onActivityResult cannot recover it from the content Uri.
                    mCurrentPhotoPath = "file:" + mediaFile.getAbsolutePath();
                    imagePath = mCurrentPhotoPath;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * Chooses an output file, keeps its Uri in tempURI for onActivityResult, and starts the system
     * camera with fileCode as the request code.
     */
    public void openCamera(int fileCode) {
        try {
            tempURI = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, fileCode);
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the full image to that Uri, so
            // onActivityResult reads the file and not the returned intent.
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, tempURI);
            startActivityForResult(cameraIntent, fileCode);
        } catch (Exception e) {
            Log.d("camera error :::", " " + e.toString());
            e.printStackTrace();
            Toast.makeText(act, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when the user confirms a date in the picker. It stores the date in myCalendar and
     * writes it to arrival_date.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker months are zero-based like Calendar.MONTH, so the value passes
                // straight through; March arrives as 2 and is later shown as "03".
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateLabel() {
        try {
            String myFormat = "yyyy-MM-dd";
            // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device language, since
            // this text is sent as "arrivaldate".
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            if (calType == 1) {
                arrival_date.setText(sdf.format(myCalendar.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches every lookup list for companyId from GetAllList.php in one POST. It stores the
     * arrays and refills all seven spinners; on any status other than "100" it leaves them
     * unchanged.
     */
    private void getList() {
        try {
            if (Common.isNetworkAvailable(act)) {
                Log.d("inside ", "getList");
                showLoader();
                StringRequest request = new StringRequest(Request.Method.POST, Common.url + "GetAllList.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("get response ", "DAres " + response);
                            hideLoader();
                            if (Common.isJSONValid(response.trim())) {
                                JSONObject j = new JSONObject(response.trim());
                                if (j.getString("StatusCode").equals("100")) {
                                    cateJson = j.optJSONArray("categories");
                                    subCateJson = j.optJSONArray("subcategories");
                                    locationJson = j.optJSONArray("locations");
                                    supplierJson = j.optJSONArray("suppliers");
                                    employeeJson = j.optJSONArray("employees");
                                    departmentJson = j.optJSONArray("departments");
                                    statusJson = j.optJSONArray("statuses");
                                    // Each call rewrites the list that backs an adapter, placing
                                    // the placeholder at index 0. Spinner position p therefore
                                    // matches JSON index p - 1.
                                    setSpinnerList(cateList, mCateAdapter, cateJson, "Select Category");
                                    setSpinnerList(subCateList, msubCateAdapter, subCateJson, "Select Sub-category");
                                    setSpinnerList(locationList, mLocationAdapter, locationJson, "Select Location");
                                    setSpinnerList(supplierList, mSupplierAdapter, supplierJson, "Select Supplier");
                                    setSpinnerList(employeeList, mEmployeeAdapter, employeeJson, "Select Employee");
                                    setSpinnerList(departmentList, mDepartmentAdapter, departmentJson, "Select Department");
                                    setSpinnerList(statusList, mStatusAdapter, statusJson, "Select Status");
                                    // Must follow the subcategory setSpinnerList call, because it
                                    // replaces that unfiltered list with only the current
                                    // category's entries and rebuilds subCateID to match.
                                    setSubCateList(cateJson.optJSONObject(category.getSelectedItemPosition() - 1).optString("ID"));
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
                        try {
                            hideLoader();
                            Log.d("error:->", "error Occured" + error.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The lists are scoped by the company ID read from the local user row in
                        // onCreate.
                        params.put("companyid", companyId);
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

    /**
     * Posts a new lookup entry to AddCategory.php for every popup type; the "type" field in the
     * JSON names which list it belongs to. On success it calls getList so the new entry appears in
     * the spinners.
     */
    private void addData(final JSONObject jo) {
        try {
            if (Common.isNetworkAvailable(act)) {
                Log.d("inside ", "getList");
                showLoader();
                StringRequest request = new StringRequest(Request.Method.POST, Common.url + "AddCategory.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("get response ", "DAres " + response);
                            hideLoader();
                            if (Common.isJSONValid(response.trim())) {
                                JSONObject j = new JSONObject(response.trim());
                                if (j.getString("StatusCode").equals("100")) {
                                    getList();
                                } else {
                                    Toast.makeText(act, "Error : " + j.getString("Message"), Toast.LENGTH_SHORT).show();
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
                        try {
                            hideLoader();
                            Log.d("error:->", "error Occured" + error.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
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

    /**
     * Shows a non-cancellable popup for adding one lookup entry of the given type. It shows only
     * the fields that type uses, checks the name, and sends the entry through addData.
     */
    public void showform(final String type) {
        try {
            View v1 = LayoutInflater.from(act).inflate(R.layout.adddata, null);
            final Spinner popupCate = v1.findViewById(R.id.category);
            final EditText popupName = v1.findViewById(R.id.name);
            final EditText popupAddress = v1.findViewById(R.id.address);
            final EditText popupContact = v1.findViewById(R.id.contact);
            Button popupAdd = v1.findViewById(R.id.add);
            Button popupCancel = v1.findViewById(R.id.cancel);
            // The popup's category spinner shares mCateAdapter with the main form, so it lists the
            // same categories with the placeholder at position 0.
            popupCate.setAdapter(mCateAdapter);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(v1);
            builder.setMessage("Add " + type)
                    .setCancelable(false);
            // Category, Location, Department and Status show only the name field. Sub-Category
            // adds the category spinner, and Supplier adds address and contact. Any other type
            // string leaves every field visible.
            if (type.equals("Category")) {
                popupCate.setVisibility(View.GONE);
                popupAddress.setVisibility(View.GONE);
                popupContact.setVisibility(View.GONE);
            } else if (type.equals("Sub-Category")) {
                popupAddress.setVisibility(View.GONE);
                popupContact.setVisibility(View.GONE);
            } else if (type.equals("Location")) {
                popupCate.setVisibility(View.GONE);
                popupAddress.setVisibility(View.GONE);
                popupContact.setVisibility(View.GONE);
            } else if (type.equals("Department")) {
                popupCate.setVisibility(View.GONE);
                popupAddress.setVisibility(View.GONE);
                popupContact.setVisibility(View.GONE);
            } else if (type.equals("Status")) {
                popupCate.setVisibility(View.GONE);
                popupAddress.setVisibility(View.GONE);
                popupContact.setVisibility(View.GONE);
            } else if (type.equals("Supplier")) {
                popupCate.setVisibility(View.GONE);
            }
            popupAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (popupName.getText().toString().equals("")) {
                            popupName.setError("Required!");
                            popupName.requestFocus();
                        } else if (type.equals("Sub-Category") && popupCate.getSelectedItemPosition() == 0) {
                            Toast.makeText(act, "Select category", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject jo = new JSONObject();
                            jo.put("name", "" + popupName.getText().toString());
                            // Popup position p maps to cateJson index p - 1, matching the main
                            // category spinner. The placeholder sends an empty cateid.
                            if (popupCate.getSelectedItemPosition() > 0) {
                                jo.put("cateid", "" + cateJson.optJSONObject(popupCate.getSelectedItemPosition() - 1).optString("ID"));
                            } else {
                                jo.put("cateid", "");
                            }
                            // Hidden address and contact fields are still sent, as empty strings
                            // unless something was typed.
                            jo.put("address", "" + popupAddress.getText().toString());
                            jo.put("contact", "" + popupContact.getText().toString());
                            jo.put("userid", "" + userId);
                            jo.put("companyid", "" + companyId);
                            jo.put("type", "" + type);
                            // The dialog closes as soon as the request is queued. The outcome
                            // shows up later as a toast or as refreshed spinners.
                            addData(jo);
                            alertDialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            popupCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            // Stored in a field so the button listeners can close it; they only run after show, by
            // which time this is set.
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites list as the placeholder followed by each element's "NAME", so list index i + 1
     * is jArray index i. The list must be the one backing adapter for the spinner to update.
     */
    public static void setSpinnerList(ArrayList<String> list, ArrayAdapter<String> adapter, JSONArray jArray, String placeholder) {
        try {
            list.clear();
            list.add(placeholder);
            int jLen = jArray.length();
            for (int i = 0; i < jLen; i++) {
                list.add("" + jArray.optJSONObject(i).optString("NAME"));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the subcategory spinner with only the entries whose CATEGORY_ID equals ID, keeping the
     * names and their IDs in the parallel lists subCateList and subCateID.
     */
    public void setSubCateList(String ID) {
        try {
            subCateList.clear();
            subCateID.clear();
            subCateList.add("Select Sub-category");
            // "0" pairs with the placeholder, so subCateID.get(position) stays aligned with the
            // spinner. Example: for ID "2" and subcategories (7, cat 2), (9, cat 3), (11, cat 2),
            // subCateID becomes "0","7","11"; position 2 sends "11".
            subCateID.add("0");
            int jLen = subCateJson.length();
            for (int i = 0; i < jLen; i++) {
                JSONObject jo = subCateJson.optJSONObject(i);
                // IDs are compared as strings, so "2" and "02" count as different categories.
                if (jo.optString("CATEGORY_ID").equals(ID)) {
                    subCateList.add("" + jo.optString("NAME"));
                    subCateID.add("" + jo.optString("ID"));
                }
                // The adapter wraps subCateList, so it must be notified for the spinner to show
                // the rebuilt list.
                msubCateAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading overlay before each network request. Every response and error listener
     * calls hideLoader, which undoes both steps.
     */
    private void showLoader() {
        try {
            loaderrl.setVisibility(View.VISIBLE);
            // block touches while a request is running
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay and clears FLAG_NOT_TOUCHABLE, so the form takes input again.
     */
    private void hideLoader() {
        try {
            loaderrl.setVisibility(View.GONE);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a reduced copy of the photo at path and shows it in asset_image, but only for
     * imageCode. Paths above Marshmallow have their "file:" prefix stripped first, as in
     * imageToString; an empty or null path does nothing.
     */
    public void showImage(int requestCode, String path) {
        if (path != null && !path.equals("")) {
            int sdk = Build.VERSION.SDK_INT;
            try {
                if (sdk <= Build.VERSION_CODES.M) {
                    try {
                        Bitmap photo = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The decoder rounds the sample size down to a power of two, so 6 decodes
                        // at one quarter size. A 4000x3000 photo becomes 1000x750, which keeps the
                        // preview's memory small.
                        options.inSampleSize = 6;
                        Log.d("insample size = ", "" + options.inSampleSize);
                        options.inJustDecodeBounds = false;
                        photo = BitmapFactory.decodeFile(path, options);
                        if (requestCode == imageCode) {
                            asset_image.setImageBitmap(photo);
                            isImage = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Strips the "file:" prefix added in getOutputMediaFile, so getPath gives
                        // the plain file path for BitmapFactory.
                        Uri imageUri = Uri.parse(path.replace("file:", ""));
                        Bitmap photo;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 6;
                        Log.d("insample size = ", "" + options.inSampleSize);
                        options.inJustDecodeBounds = false;
                        photo = BitmapFactory.decodeFile(imageUri.getPath(), options);
                        if (requestCode == imageCode) {
                            asset_image.setImageBitmap(photo);
                            isImage = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
