/*
 * Shows a splash image for about two seconds, then opens HomeActivity and finishes itself so Back
 * does not return to the splash. The wait runs on a separate thread, so the UI thread stays free
 * to draw the splash.
 */
package com.pelmeren.marketplace;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        ImageView img = findViewById(R.id.splash_bg);
        // With an identity matrix the image is drawn at its own size from the top-left corner when
        // the view uses matrix scaling.
        img.setImageMatrix(new Matrix());

        Thread timerThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                finish();
            }
        });
        timerThread.start();
    }
}
