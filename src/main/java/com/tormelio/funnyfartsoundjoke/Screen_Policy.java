/*
 * Does nothing beyond inflating the screen_policy layout as its content.
 */
package com.tormelio.funnyfartsoundjoke;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's terms.
 */
public class Screen_Policy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_policy);
    }
}
