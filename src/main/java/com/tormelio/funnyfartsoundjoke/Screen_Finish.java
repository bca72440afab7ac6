/*
 * Shows the screen_finish layout. Its exit button calls finishAffinity, which closes this activity
 * and every activity below it in the same task.
 */
package com.tormelio.funnyfartsoundjoke;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Offers to leave the app; back returns to the main screen.
 */
public class Screen_Finish extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_finish);
        findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
    }
}
