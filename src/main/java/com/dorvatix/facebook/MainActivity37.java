package com.dorvatix.facebook;

import android.os.Bundle;
import android.view.View;

/**
 * Gold badge panel: the admin panel without its admin-only rows (name, age and country changes,
 * badge attribution), as the badge screen lists them for the admin badge alone.
 */
public class MainActivity37 extends MainActivity39 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.nom).setVisibility(View.GONE);
        findViewById(R.id.age).setVisibility(View.GONE);
        findViewById(R.id.pays).setVisibility(View.GONE);
        findViewById(R.id.button12).setVisibility(View.GONE);
    }
}
