/*
 * Hosts the app's home screen by inflating activity_main and placing a MainFragment in its root
 * container.
 */
package com.beldezo.core.vpattern;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldezo.core.vpattern.fragments.MainFragment;
import com.lockscreen.lucyagilar.lock.pattern.R;

/**
 * The launcher: its root view holds the home settings screen, MainFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another one here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root, new MainFragment())
                    .commit();
        }
    }
}
