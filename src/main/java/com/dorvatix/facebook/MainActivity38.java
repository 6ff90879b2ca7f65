/*
 * Shows the activity_main38 layout with the support action bar hidden as soon as the screen is
 * created, and does nothing more.
 */
package com.dorvatix.facebook;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity38 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main38);
       ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }
}
