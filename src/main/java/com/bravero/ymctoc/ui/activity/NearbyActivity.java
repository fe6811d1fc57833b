/*
 * Displays the nearby_for_activity layout, adding nothing beyond BaseActivity's own onCreate
 * handling.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;

import com.bravero.ymctoc.R;

public class NearbyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_for_activity);

    }
}
