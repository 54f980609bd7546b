/*
 * Reads the "picurl" extra and passes it to Picasso, which loads the image into the full-screen
 * ImageView; the page does nothing else.
 */
package com.evvitix.bourseapp;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Shows one image full screen; its URL comes in the "picurl" extra.
 */
public class activity_show_img extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);

        ImageView imageView = (ImageView) findViewById(R.id.Img_ActShowImg);

        String url = getIntent().getStringExtra("picurl");
        // Picasso fetches the image off the main thread and sets the bitmap when it is ready.
        Picasso.with(this).load(url).into(imageView);
    }
}
