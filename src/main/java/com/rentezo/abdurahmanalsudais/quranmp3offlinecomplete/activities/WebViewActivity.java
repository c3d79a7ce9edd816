/*
 * Hosts a WebFragment that shows the URL passed in the "link" intent extra, under a black status
 * bar. The fragment is added to frame_container only on a fresh start, so the link is read into a
 * new fragment just once.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.webview.WebFragment;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        // Null when the caller sets no "link" extra; it is passed to WebFragment.newInstance
        // unchanged.
        String link = intent.getStringExtra("link");

        getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));

        // On recreation (a rotation, say) the fragment manager restores the fragment added before.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction= fragmentManager.beginTransaction();
            WebFragment webFragment=WebFragment.newInstance(link);
            fragmentTransaction.add(R.id.frame_container,webFragment);
            fragmentTransaction.commit();
        }
    }
}
