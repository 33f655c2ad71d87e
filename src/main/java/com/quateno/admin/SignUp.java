/*
 * Collects sign-up details, validates them locally, and registers the user in two chained
 * requests. A valid form starts a HEAD request to the CSRF URL, and that request's postexecute
 * starts the POST to the register URL, whose form body comes from preparePostData. processResponse
 * sets the shared registered and errorMessage fields from the register response. postexecute then
 * reads them to open the login screen or show the error.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quateno.admin.DataBase.HeadRequest;
import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements Callbacks{

    Toolbar toolbar;
    ProgressDialog progressDialog;
    EditText firstName, lastName, email, password, confirmPassword, contact;
    private Pattern pattern;
    private Matcher matcher;
    /**
     * Filled by processResponse from a failed register response and cleared once shown, so an old
     * message is not repeated.
     */
    String  errorMessage="";
    String csrfUrl, registerUrl;
    /**
     * Set only while handling the register response; postexecute uses it to tell a successful
     * registration from a failed one.
     */
    boolean registered = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //set home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstName = (EditText) findViewById(R.id.fname);
        lastName = (EditText) findViewById(R.id.lname);
        email = (EditText) findViewById(R.id.email);
        contact = (EditText) findViewById(R.id.contact);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.c_password);
        csrfUrl = "https://store.example/user/login/?type=csrf";
        registerUrl = "https://store.example/user/register/";
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickSignup(View view) {
        // The HEAD request is made only after local validation passes; registration itself is
        // chained from postexecute.
        if(validate_input()) {
            new HeadRequest(SignUp.this, csrfUrl,this);
        }
    }

    public void onClickLogin(View view) {
        finish();
    }

    /**
     * Checks the fields in order and shows a toast for the first one that fails. The contact must
     * be exactly 10 characters, but its content is not checked.
     */
    public boolean validate_input() {
        boolean valid = false;
        if(firstName.getText().toString().length()==0) {
            Utils.showToast("Please enter first name",this);
        } else if(lastName.getText().toString().length()==0) {
            Utils.showToast("Please enter last name",this);
        } else if(email.getText().toString().length()==0 || !isValidEmail(email.getText().toString())) {
            Utils.showToast("Please enter valid email",this);
        } else if (contact.getText().toString().length() != 10){
            Utils.showToast("Please enter valid contact number", this);
        } else if(password.getText().toString().length() ==0) {
            Utils.showToast("Please enter password", this);
        } else if(!confirmPassword.getText().toString().equals(password.getText().toString())) {
            Utils.showToast("Passwords do not match, Please enter same passwords",this);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void postexecute(final String url, int responseCode) {
        progressDialog.dismiss();
        // The CSRF response body is not read; its completion only triggers the register POST.
        if (url.equalsIgnoreCase(csrfUrl)) {
            new PostRequest(this, registerUrl, this);
        } else if (url.equalsIgnoreCase(registerUrl) && registered) {
            startLoginActivity();
        } else {
            // Reached when registration failed, or for any other URL; an empty message, such as
            // when the error body could not be parsed, falls back to a generic toast.
            if(errorMessage.length()!=0) {
                Utils.showToast(errorMessage,this);
                errorMessage="";
            }
            else
                Utils.showToast("connection problem", this);
        }
    }

    @Override
    public void preexecute(String url) {
        // For any other URL the dialog keeps its previous message.
        if(url.equalsIgnoreCase(csrfUrl))
            progressDialog.setMessage("initializing secure connection, please wait...");
        else if(url.equalsIgnoreCase(registerUrl))
            progressDialog.setMessage("registering user, please wait...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            String responseData = Utils.convertInputStreamToString(response.getEntity().getContent());
            if (url.equalsIgnoreCase(registerUrl)) {
                // Only status 200 counts as success; any other code is expected to carry a JSON
                // body of field errors.
                if (response.getStatusLine().getStatusCode() == 200) {
                        registered = true;
                } else {
                        registered = false;
                        JSONObject jsonObject = new JSONObject(responseData);
                        // When both "contact" and "email" are present they are joined, for example
                        // "taken , exists".
                        if (jsonObject.has("contact"))
                            errorMessage = jsonObject.getString("contact");
                        if (jsonObject.has("email")) {
                            if (errorMessage.length() != 0)
                                errorMessage += " , " + jsonObject.getString("email");
                            else
                                errorMessage = jsonObject.getString("email");
                        }
                    }
            }
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost postData) {
        // Field names sent in the URL-encoded form body of the register POST.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("firstname", firstName.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("lastname", lastName.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("confirm_password", password.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("contact", this.contact.getText().toString()));
        try {
            postData.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postData;
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, Login.class);
        // Passes the entered email as "uname", along with the password, to the login screen.
        intent.putExtra("uname", email.getText().toString());
        intent.putExtra("password", password.getText().toString());
        startActivity(intent);
    }

    //validate email
    private boolean isValidEmail(String email){
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        // The pattern is recompiled on every call and stored in the pattern and matcher fields.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
