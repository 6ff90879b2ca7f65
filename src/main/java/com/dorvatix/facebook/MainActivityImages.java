package com.dorvatix.facebook;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Full screen image (extra "URLimage": a URL or a local path, GIFs included).
 */
public class MainActivityImages extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_images);
        getSupportActionBar().hide();
        ImageView image = findViewById(R.id.imageView);
        Glide.with(this).load(getIntent().getStringExtra("URLimage")).into(image);
    }
}
