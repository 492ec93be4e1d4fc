package com.syvefen.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvefen.MainActivity;
import com.syvefen.util.TextLinkifier;

/**
 * Target of a notification tap. "https://activity" opens the news on MainActivity; an item's
 * instagram:// link opens its user, medium or location; any other link goes to ACTION_VIEW.
 */
public class ReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        String url = data != null ? data.toString() : "";

        if (url.equals("https://activity")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("userActivity", true);
            startActivity(intent);
        } else if (url.startsWith("instagram://user")) {
            TextLinkifier.openUserProfile(this, url.substring(url.lastIndexOf("=") + 1));
        } else if (url.startsWith("instagram://media")) {
            TextLinkifier.openMedia(this, url.substring(url.lastIndexOf("=") + 1));
        } else if (url.startsWith("instagram://location")) {
            TextLinkifier.openLocation(this, url.substring(url.lastIndexOf("=") + 1));
        } else if (data != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, data));
            } catch (ActivityNotFoundException e) {
                // Nothing on the device opens this link.
            }
        }

        finish();
    }
}
