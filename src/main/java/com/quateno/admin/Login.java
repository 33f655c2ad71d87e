/*
 * Sign-in runs as two requests through the Callbacks methods. The button click starts a
 * HeadRequest to the csrf url. In postexecute the finished url is compared with the two stored
 * urls to tell the steps apart. The csrf step then starts a PostRequest to the login url, whose
 * form body preparePostData builds from the two fields. processResponse fills the preferences or
 * errorMessage, and postexecute reads errorMessage and clears it after showing it.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quateno.admin.DataBase.HeadRequest;
import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a csrf cookie, then posts the email and password. A 200 answer stores the user and the
 * session in the "Users" preferences; any other answer shows the shop's message.
 */
public class Login extends AppCompatActivity implements Callbacks {

    EditText email, password;
    ProgressDialog progressDialog;
    /**
     * Filled by processResponse on a non-200 answer and reset to empty once postexecute has shown
     * it.
     */
    String errorMessage = "";
    /**
     * preexecute and postexecute match the url they receive against these two strings to tell
     * which step is running.
     */
    String csrfUrl = "https://store.example/user/login/?type=csrf";
    String loginUrl = "https://store.example/user/login/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        // SignUp passes the registered email and password.
        email.setText(getIntent().getStringExtra("uname"));
        password.setText(getIntent().getStringExtra("password"));
        // Not cancelable, so the user cannot dismiss it mid-request; postexecute dismisses it
        // after either step.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the text is sent as typed.
                if (email.getText().toString().length() == 0) {
                    Utils.showToast("Please enter email", Login.this);
                } else if (password.getText().toString().length() == 0) {
                    Utils.showToast("Please enter password", Login.this);
                } else {
                    // Starts the chain; the login post itself is sent later, from postexecute,
                    // once this request ends.
                    new HeadRequest(Login.this, csrfUrl, Login.this);
                }
            }
        });
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, SignUp.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void preexecute(String url) {
        // Same dialog for both steps, with only the message changed, so one dismiss in postexecute
        // closes it.
        if (url.equalsIgnoreCase(csrfUrl))
            progressDialog.setMessage("initializing secure connection, please wait...");
        else
            progressDialog.setMessage("Logging in, please wait...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            // The body is parsed for both requests. For a 200 csrf answer without a user object,
            // getJSONObject throws, the exception is only printed, and nothing is stored for that
            // step.
            String result = Utils.convertInputStreamToString(response.getEntity().getContent());
            JSONObject jsonObject = new JSONObject(result);
            if (response.getStatusLine().getStatusCode() == 200) {
                // first_name and id are required: getString throws when either is missing, and
                // commit is then skipped, so nothing is saved. email and contact fall back to
                // empty text through optString.
                JSONObject user = jsonObject.getJSONObject("user");
                SharedPreferences.Editor editor = getSharedPreferences("Users", MODE_PRIVATE).edit();
                editor.putString("userName", user.getString("first_name"));
                editor.putString("userId", user.getString("id"));
                editor.putString("userEmail", user.optString("email"));
                editor.putString("userContact", user.optString("contact"));
                // The raw header value, e.g. "sessionid=abc; Path=/"; the requests cut it at "; ".
                for (Header header : response.getHeaders("Set-Cookie")) {
                    if (header.getValue().startsWith("sessionid=")) {
                        editor.putString("sessionid", header.getValue());
                    }
                }
                // commit writes synchronously, so the stored user and session are on disk before
                // this method returns.
                editor.commit();
            } else {
                errorMessage = jsonObject.optString("message");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        if (url.equalsIgnoreCase(csrfUrl)) {
            // The csrf step's status is not looked at: whatever came back, the login post is sent
            // next.
            new PostRequest(this, loginUrl, this);
        } else if (url.equalsIgnoreCase(loginUrl) && status == 200) {
            Utils.showToast("Logged in successfully", this);
            finish();
        } else if (errorMessage.length() != 0) {
            Utils.showToast(errorMessage, this);
            // Reset so that a later failure without a message gets the generic toast instead of
            // this old text.
            errorMessage = "";
        } else {
            Utils.showToast("Something went wrong, please try again.", this);
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The email is sent in the field named username.
        nameValuePairs.add(new BasicNameValuePair("username", email.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
        try {
            // The two pairs are url-encoded into the body. On an encoding error the exception is
            // only printed, and the post goes out without this body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }
}
