/*
 * Fetches up to twenty testimonials when the screen is created and lists them using the platform's
 * two-line row layout. The work is split across the three Callbacks methods. preexecute shows a
 * blocking dialog, processResponse parses a 200 body into feedbacks, and postexecute dismisses the
 * dialog. It then either toasts on a non-200 status or turns each Feedback into a name/feedback
 * row for a SimpleAdapter. The request is made once, in onCreate, and there is no refresh or
 * paging.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quateno.admin.DataBase.Feedback;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Lists the shop's testimonials, a row per feedback with its name and text.
 */
public class Testimonials extends AppCompatActivity implements Callbacks {

    /**
     * limit=20 caps the list at twenty rows, because no later page is ever requested.
     */
    String testimonialUrl = "http://store.example/store/api/data/testimonial/?format=json&limit=20";
    ProgressDialog progressDialog;
    /**
     * Starts as an empty list, so postexecute's loop has nothing to add rather than failing when
     * the parser never ran.
     */
    ArrayList<Feedback> feedbacks = new ArrayList<Feedback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonials);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Because the dialog is not cancelable, back cannot close it; only the dismiss in
        // postexecute hides it.
        progressDialog.setCancelable(false);
        new GetRequest(this, testimonialUrl, this);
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
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        if (response.getStatusLine().getStatusCode() == 200) {
            feedbacks = Parser.getFeedbacks(response, this);
        }
    }

    @Override
    public void postexecute(String url, int status) {
        // Dismissed before the status check, so the dialog is gone on the error path as well as
        // the success path.
        progressDialog.dismiss();
        if (status != 200) {
            Utils.showToast("Something went wrong, please try again.", this);
            return;
        }
        // The keys "name" and "feedback" must match the from array below, because SimpleAdapter
        // binds from[i] to to[i]: the name goes to text1 and the feedback text to text2.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Feedback feedback : feedbacks) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", feedback.getName());
            row.put("feedback", feedback.getFeedback());
            rows.add(row);
        }
        ((ListView) findViewById(R.id.testimonialList)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "feedback"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }
}
