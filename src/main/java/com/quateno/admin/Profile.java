/*
 * Reads four strings from the private "Users" preferences and writes each one, after a fixed
 * label, into its own TextView; a key that was never stored comes back as the "" default, so only
 * the label shows. The toolbar's up arrow closes the screen through onOptionsItemSelected.
 */
package com.quateno.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the signed-in user's details that Login stored in the "Users" preferences.
 */
public class Profile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These key names must match the ones written to "Users" exactly; a misspelled key gives
        // no error and only shows an empty label.
        SharedPreferences preferences = getSharedPreferences("Users", MODE_PRIVATE);
        ((TextView) findViewById(R.id.name)).setText("Name: " + preferences.getString("userName", ""));
        ((TextView) findViewById(R.id.email)).setText("Email: " + preferences.getString("userEmail", ""));
        ((TextView) findViewById(R.id.contact)).setText("Contact: " + preferences.getString("userContact", ""));
        ((TextView) findViewById(R.id.userId)).setText("User id: " + preferences.getString("userId", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow turned on just above; finish() goes back to the
        // previous screen, and any other item is left to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
