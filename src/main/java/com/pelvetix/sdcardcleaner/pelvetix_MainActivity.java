/*
 * Activity that only sets its main layout when created; it keeps no state and handles no input.
 */
package com.pelvetix.sdcardcleaner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class pelvetix_MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelvetix_activity_main);
    }
}
