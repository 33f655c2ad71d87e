/*
 * Lets the user change the password through a form posted to changePasswordUrl. The save button
 * checks that the new password is not empty and matches the confirmation, and only then starts a
 * PostRequest. preparePostData fills in the current, new and confirmation fields. preexecute shows
 * a modal progress dialog, and processResponse turns a 400 body into errorMessage. postexecute
 * then closes the dialog and shows a toast chosen by the status code.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements Callbacks{

    EditText oldPassword, newPassword, confirmPassword;
    Button saveButton;
    ProgressDialog progressDialog;

    /**
     * Written by processResponse and shown by postexecute for status 400.
     */
    String errorMessage;

    private String changePasswordUrl = "https://shop.example/user/change-password/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        // The user cannot close the dialog, so only postexecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        oldPassword = (EditText) findViewById(R.id.oldPass);
        newPassword = (EditText) findViewById(R.id.newPass);
        confirmPassword = (EditText) findViewById(R.id.confirmPass);
        saveButton = (Button) findViewById(R.id.save);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The old password is not checked here; it is sent exactly as typed.
                if (newPassword.getText().toString().length() == 0) {
                    Utils.showToast("Please enter a new password", ChangePassword.this);
                    return;
                }

                // The comparison is exact and case-sensitive.
                if (newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                    new PostRequest(ChangePassword.this, changePasswordUrl, ChangePassword.this);
                } else {
                    Utils.showToast("Passwords do not match", ChangePassword.this);
                }

            }

        });

    }

    @Override
    public void postexecute(String url, int statusCode) {

        progressDialog.dismiss();

        // 200 reports success, and 400 shows the field messages gathered in processResponse. Any
        // other code shows the generic message.
        if (statusCode == 200) {
            Utils.showToast("Password updated", this);
        } else if (statusCode == 400) {
            Utils.showToast(errorMessage, this);
        } else {
            Utils.showToast("Something went wrong, please try again.", this);
        }

    }

    @Override
    public void preexecute(String url) {
        progressDialog.setMessage("Updating password, please wait...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {

        // Shown when the body can't be read or parsed.
        errorMessage = "Something went wrong, please try again.";
        try {
            String responseData = Utils.convertInputStreamToString(response.getEntity().getContent());
            System.out.println("device id registration response: " + responseData);

            // Each top-level field other than status and errors adds one line. The substring
            // strips two characters from each end, so ["Too short"] becomes Too short. Values
            // shorter than four characters are shown whole.
            if (response.getStatusLine().getStatusCode() == 400) {

                JSONObject jsonObject = new JSONObject(responseData);
                errorMessage = "";
                // For a 400 response the message is rebuilt from empty, one line ending in \r\n
                // per field. A body with status, errors and new_password keys yields only the
                // new_password text.
                for (int i = 0; i < jsonObject.names().length(); i++) {
                    if (!jsonObject.names().getString(i).equalsIgnoreCase("status") && !jsonObject.names().getString(i).equalsIgnoreCase("errors")) {
                        String s = jsonObject.getString(jsonObject.names().getString(i));
                        errorMessage += (s.length() < 4 ? s : s.substring(2, s.length()-2)) + "\r\n";
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httppost) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // The three values are the raw texts of the inputs, under the field names the request
        // sends.
        nameValuePairs.add(new BasicNameValuePair("current_password", oldPassword.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("new_password", newPassword.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("confirm_password", confirmPassword.getText().toString()));

        try {
            // If encoding fails, the post is still returned, only without a body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httppost;

    }


}
