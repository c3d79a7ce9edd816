/*
 * Displays a pushed message. onCreate reads the extras, parses the JSON map with Gson, and fills
 * the title, body, button text and button link from it, turning any missing key into an empty
 * string. The photo is downloaded on a background thread and posted back to the UI thread. The
 * button opens the visit link as an ACTION_VIEW intent.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.OtherUtils;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Shows a push message forwarded by SplashActivity: KEY_MAP holds the message as Gson JSON and
 * KEY_TYPE tells where it came from.
 */
public class NotificationActivity extends AppCompatActivity {
    private static final String TAG = "NotificationActivity";

    TextView tvTitle, tvBody;
    ImageView ivPhoto;
    Button btnVisit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        tvTitle = findViewById(R.id.tvTitle);
        tvBody = findViewById(R.id.tvBody);
        ivPhoto = findViewById(R.id.ivPhoto);
        btnVisit = findViewById(R.id.btnVisit);

        Intent intent = getIntent();
        // The type is only logged; it does not change what is shown.
        int type = intent.getIntExtra(OtherUtils.KEY_TYPE, 0);
        Log.d(TAG, "onCreate: type " + type);
        // The TypeToken keeps the generic Map type for Gson. Numeric values come back as Double,
        // so getValue would show 3 as "3.0".
        Map<String, Object> map = new Gson().fromJson(intent.getStringExtra(OtherUtils.KEY_MAP),
                new TypeToken<Map<String, Object>>() {
                }.getType());

        tvTitle.setText(getValue(map, OtherUtils.KEY_TITLE));
        tvBody.setText(getValue(map, OtherUtils.KEY_BODY));

        // The layout's word stays when the message has no button text.
        String buttonText = getValue(map, OtherUtils.KEY_BUTTON_TEXT);
        if (!buttonText.isEmpty()) {
            btnVisit.setText(buttonText);
        }
        String visitLink = getValue(map, OtherUtils.KEY_VISIT_LINK);
        btnVisit.setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(visitLink))));

        // The photo is fetched off the main thread; on any failure the ImageView stays empty.
        String photoLink = getValue(map, OtherUtils.KEY_PHOTO_LINK);
        new Thread(() -> {
            try (InputStream inputStream = new URL(photoLink).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // Views may only be touched on the main thread, hence the post. decodeStream
                // returns null for data it cannot decode, and a null bitmap leaves the view empty.
                runOnUiThread(() -> ivPhoto.setImageBitmap(bitmap));
            } catch (Exception e) {
                Log.d(TAG, "photo not loaded: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Missing keys and null values become "", so setText and the isEmpty check never receive null.
     */
    private String getValue(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value != null ? value.toString() : "";
    }
}
