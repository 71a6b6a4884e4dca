/*
 * Stand-in for the Tencent QQ / QZone open SDK (obfuscated names as the share code calls them), which no registry
 * serves.
 * The helper activity the SDK needs declared in the app's manifest. Nothing answers here, so it closes
 * at once.
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.os.Bundle;

public class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
