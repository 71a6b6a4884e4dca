/*
 * Stand-in for the Tencent QQ / QZone open SDK (obfuscated names as the share code calls them), which no registry
 * serves.
 * The activity the SDK needs declared in the app's manifest to take the QQ app's sign-in answer. Nothing
 * answers here, so it closes at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
