/*
 * Opens account verification for the number held by the app's login manager. It strips a leading
 * country code from the number and passes number and code to a VerifyAccountFragment. On
 * recreation it relies on the restored fragment. The lifecycle overrides only delegate to the
 * superclass.
 */
package com.yy.pomodoro.activity.account;

import android.os.Bundle;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;

public class VerifyAccountActivity extends BaseFragmentActivity {
    public VerifyAccountActivity() {}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_verify_account);
        if (savedInstanceState != null) {
            return;
        }
        VerifyAccountFragment fragment = new VerifyAccountFragment();
        String phoneNumber = AppModel.INSTANCE.getLoginManager().getPhoneText().toString();
        String countryCode = AppModel.INSTANCE.getLoginManager().getCountryCode();
        // For example, phone text "8612345" with code "86" becomes "12345". A number without that
        // prefix is passed as it is.
        if (phoneNumber.startsWith(countryCode)) {
            phoneNumber = phoneNumber.replaceFirst(countryCode, "");
        }

        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        args.putString("country_code", countryCode);
        fragment.setArguments(args);
        this.getSupportFragmentManager().beginTransaction().add(R.id.fl_verify_container, fragment, "").commit();
    }

    /**
     * This and the following overrides only call super.
     */
    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void finish() {
        super.finish();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
