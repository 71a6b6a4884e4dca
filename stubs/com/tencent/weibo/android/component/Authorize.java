/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * The web sign-in page (extras APP_KEY, REDIRECT_URI). The request is taken and kept where a test can
 * see it (requests); no success is made up: the user closes the page, so it finishes with nothing.
 */
package com.tencent.weibo.android.component;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Authorize extends Activity {

    private static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();

    /** The app keys of the sign-ins asked for so far. */
    public static List<String> requests() {
        return new ArrayList<String>(REQUESTS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        REQUESTS.add(getIntent().getStringExtra("APP_KEY"));
        setResult(RESULT_CANCELED);
        finish();
    }
}
