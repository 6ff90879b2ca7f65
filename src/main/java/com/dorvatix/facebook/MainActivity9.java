/*
 * Shows the activity_main9 layout and holds no other logic.
 */
package com.dorvatix.facebook;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity9 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main9);
    }
}
