/*
 * Sign-up screen that checks the form, posts name, email, password and referral code to
 * Constant.SignUp_URL with Volley. On a status of "1" it saves the returned user id, name and
 * referral code to the "Mypref" preferences, then opens MainActivity and closes itself. The signup
 * click handler validates the form and calls CallApi(View), whose success path fires
 * CallApi(String) to post the new user id with blank account fields. Both overloads share the
 * static requestQueue, created lazily on the application context, and read activity fields that
 * the click handler sets before any request is queued.
 */
package com.garledex.pyramidads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    Button Signup;
    EditText User_Name,Email,Password,Con_Password,Referral_Code;
    TextView Login;
    String user_Name,email,password,con_password,referral_code;
    ProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    /** One queue, on the application context, serves every request of the app. */
    static RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Signup = findViewById(R.id.btn_signup);

        User_Name = findViewById(R.id.user_name);
        Email = findViewById(R.id.user_email);
        Password = findViewById(R.id.user_password);
        Con_Password = findViewById(R.id.user_con_password);
        Referral_Code = findViewById(R.id.fererral_code);

        // Opens LoginActivity without finishing this one, so Back returns to the form.
        Login = findViewById(R.id.btu_sin_login);
        Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
            }
        });

        Signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are copied into fields because getParams in CallApi(View) reads them
                // when Volley builds the request body.
                user_Name = User_Name.getText().toString();
                email = Email.getText().toString();
                password = Password.getText().toString();
                con_password = Con_Password.getText().toString();
                referral_code = Referral_Code.getText().toString();

                // Comparing with an empty string only matches a truly empty field, so
                // whitespace-only input passes. The checks stop at the first failure, so one error
                // is shown at a time.
                if (user_Name.equalsIgnoreCase("")){
                    User_Name.setError("Field Empty");
                }else if (email.equalsIgnoreCase("")){
                    Email.setError("Field Empty");
                }else if(password.equalsIgnoreCase("")){
                    Password.setError("Field Empty");
                }else if(!password.equals(con_password)){
                    Snackbar.make(v, "Password Not Match", Snackbar.LENGTH_LONG)
                            .show();
                }else {
                    user_Name = User_Name.getText().toString();
                    email = Email.getText().toString();
                    password = Password.getText().toString();
                    con_password = Con_Password.getText().toString();
                    referral_code = Referral_Code.getText().toString();
                    CallApi(v);
                }
            }
        });
    }

    /**
     * Each call builds a new ProgressDialog that replaces the field. Every response path, including
     * a parse failure and a network error, dismisses it.
     */
    private  void CallApi(final View v){
        // Built on the application context so the static queue keeps no reference to this
        // activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Constant.SignUp_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response is logged at error level under the tag ResisterRes.
                        Log.e("ResisterRes", ""+response);
                        try {
                            // A body that is not JSON and a body missing status both throw
                            // JSONException and end in the Sign up failed message.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Only "1" counts as success. "2", "404" and any other value all show
                            // "msg" the same way; a missing "msg" throws and goes to the catch.
                            if (status.equalsIgnoreCase("1")){
                                progressDialog.dismiss();
                                // Only the first entry of info is read. An empty array or a
                                // missing key throws before the editor runs, so nothing is saved.
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                JSONObject obj = jsonArray.getJSONObject(0);
                                String user_id = obj.getString("user_Id");
                                String name = obj.getString("name");
                                String refferal_code = obj.getString("refferal_code");

                                // commit writes synchronously, so the Check flag and the user id
                                // are stored before MainActivity starts.
                                sharedpreferences = getSharedPreferences("Mypref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("Check","true" );
                                editor.putString("User_Id",user_id);
                                editor.putString("Name",name);
                                editor.putString("Refferal_code",refferal_code);
                                editor.commit();
                                // The account-detail request is queued before this activity
                                // finishes; its listeners touch no views, so it can complete after
                                // the screen is gone.
                                CallApi(user_id);
                                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                                startActivity(intent);
                                finish();
                            }else if (status.equalsIgnoreCase("2")){
                                String msg = jsonObject.getString("msg");
                                Snackbar.make(v, msg, Snackbar.LENGTH_LONG)
                                        .show();
                                progressDialog.dismiss();
                            }else if (status.equalsIgnoreCase("404")){
                                String msg = jsonObject.getString("msg");
                                Snackbar.make(v, msg, Snackbar.LENGTH_LONG)
                                        .show();
                                progressDialog.dismiss();
                            }else {
                                String msg = jsonObject.getString("msg");
                                Snackbar.make(v, msg, Snackbar.LENGTH_LONG)
                                        .show();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(v, "Sign up failed", Snackbar.LENGTH_LONG)
                                    .show();
                        }
                        // Reached after every branch and after the catch, so the dialog closes
                        // even when parsing fails.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or HTTP error only closes the dialog, and no message is shown.
                        progressDialog.dismiss();
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("name",user_Name);
                params.put("email",email);
                params.put("password",password);
                params.put("referralcode", referral_code);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the new user id with acc_holder_name, branch_address, account_number and ifsc_code all
     * set to empty strings.
     */
    private  void CallApi(final String user_id) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Constant.Account_Detail_Add,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("detailRes", ""+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // The response only reaches the log; no branch of this listener or of
                            // the error listener changes state or the UI.
                            if (status.equalsIgnoreCase("1")){

                            }else if (status.equalsIgnoreCase("0")){
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("user_id",user_id);
                params.put("acc_holder_name","");
                params.put("branch_address","");
                params.put("account_number","");
                params.put("ifsc_code","");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
