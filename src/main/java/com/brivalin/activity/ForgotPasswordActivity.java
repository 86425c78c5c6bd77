/*
 * Sends a password reset request for one email address. The soft keyboard is forced open on start.
 * The reset button checks that the email is non-empty and then that its format passes
 * Utils.isValidEmaillId. ForgetPassCheck then posts it with Volley and shows a progress dialog
 * until a reply or an error arrives. When ResponseCode is "1", it opens LoginActivity and closes
 * this screen; otherwise it shows the server's message.
 */
package com.brivalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivalin.CloudUKApplication;
import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.common.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack;
    EditText edtEmail;
    /**
     * Set when the button is clicked, and read later by getParams when Volley builds the request
     * body.
     */
    private String email = "";
    Button btnResetPass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard without focus on any field. Any exception here is
            // only logged.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    private void init() {
        llBack = findViewById(R.id.llBack);
        edtEmail = findViewById(R.id.edtEmail);
        btnResetPass = findViewById(R.id.btnResetPass);

        llBack.setOnClickListener(this);
        btnResetPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before finish so it does not stay open over the previous screen.
        if (v == llBack) {
            try {
                Utils.hideSoftKeyboard(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
        if (v == btnResetPass) {

            email = edtEmail.getText().toString();
            if (email.equals("")) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.forgot_email_null));
                edtEmail.requestFocus();
            } else if (!Utils.isValidEmaillId(email)) {
                Utils.ShowSnackBar(baseContext, getResources().getString(R.string.forgot_email_invalid));
                edtEmail.requestFocus();
            } else {
                try {
                    Utils.hideSoftKeyboard(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ForgetPassCheck();
            }
        }
    }

    /**
     * Builds a form-encoded POST to the forgot-password endpoint and shows the progress dialog
     * before queuing it. Both the response and error listeners dismiss the dialog.
     */
    private void ForgetPassCheck() {

        String url = Constants.MAIN_URL + Constants.FORGOT_PASSWORD;
        Utils.Pdialog(baseContext);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Utils.printLog("!_@@_Forg_Pass_resp_==> ", "" + response);
                        try {

                            JSONObject job = new JSONObject(response);
                            String Res_msg = job.getString("ResponseMsg");
                            // The code is compared ignoring case, and only "1" counts as success.
                            if (job.getString("ResponseCode").equalsIgnoreCase("1")) {

                                // LoginActivity starts and this activity finishes. The message is
                                // then shown through baseContext.
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();

                                Utils.ShowSnackBar(baseContext, Res_msg);

                            } else {
                                Utils.ShowSnackBar(baseContext, Res_msg);
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON, or that lacks ResponseMsg or ResponseCode,
                            // shows the exception text as the message.
                            Utils.ShowSnackBar(baseContext, "" + e);
                        }
                        // Runs after the success branch, the failure branch and the catch alike.
                        Utils.Pdialog_dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error or timeout is only logged. The dialog closes without any message
                // to the user.
                Utils.printLog("ERROR ==> ", "" + error);
                Utils.Pdialog_dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);

                Log.e("!_@@_Forget_prms::->", "" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", Constants.Server_key);
                return params;
            }
        };

        // The app's one queue takes the request. The timeout is 60000 ms with 0 retries, so one
        // attempt waits up to 60 seconds.
        RequestQueue requestQueue = CloudUKApplication.getInstance().getRequestQueue();
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
}
