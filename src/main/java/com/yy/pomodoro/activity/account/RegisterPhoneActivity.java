/*
 * Hosts phone registration in a single container. On first creation it adds a
 * RegisterInputFragment built from the intent extras. When toVerifySmsPage, the
 * VerifySmsPageListener callback, is called, it swaps in a PhoneRegisterConfirmFragment. The back
 * key and the email-registration link follow whichever of the two pages is in the container: the
 * link is hidden on the confirmation page and restored when back returns to input.
 */
package com.yy.pomodoro.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;

public class RegisterPhoneActivity extends BaseFragmentActivity implements VerifySmsPageListener {
    private TextView emailRegisterView;

    public RegisterPhoneActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_phone_register);
        View rootView = this.findViewById(R.id.root);
        this.emailRegisterView = (TextView)this.findViewById(R.id.tv_email_register);
        // Switching to email registration replaces this activity instead of stacking on top of it.
        this.emailRegisterView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Intent intent = new Intent(RegisterPhoneActivity.this, RegisterEmailActivity.class);
                RegisterPhoneActivity.this.startActivity(intent);
                RegisterPhoneActivity.this.finish();
            }
        });

        // After recreation the fragment manager restores the fragments itself, so adding another
        // one here would give duplicates.
        if (savedInstanceState != null) {
            return;
        }
        RegisterInputFragment inputFragment = new RegisterInputFragment();
        Bundle data = new Bundle();
        data.putBoolean("action_register", true);
        Intent intent = this.getIntent();
        // Missing extras are stored as null strings; the input fragment checks for emptiness
        // before using them.
        if (intent != null) {
            String countryCode = intent.getStringExtra("country_code");
            String phoneNumber = intent.getStringExtra("phone_number");
            String countryName = intent.getStringExtra("country_name");
            data.putString("country_code", countryCode);
            data.putString("phone_number", phoneNumber);
            data.putString("country_name", countryName);
        }
        inputFragment.setArguments(data);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_register_container, inputFragment, "input_fragment");
        // The first page is itself on the back stack, so popping it would leave the container
        // empty. For that reason onBackPressed finishes the activity on the input page instead of
        // popping.
        transaction.addToBackStack((String)null);
        transaction.commitAllowingStateLoss();
    }

    public void toVerifySmsPage(String phoneNumber, String countryCode) {
        // Replace with addToBackStack keeps the input page recoverable, so popping this entry
        // brings it back.
        PhoneRegisterConfirmFragment phoneConfirmFragment = new PhoneRegisterConfirmFragment();
        Bundle data = new Bundle();
        data.putString("phone_number", phoneNumber);
        data.putString("country_code", countryCode);
        phoneConfirmFragment.setArguments(data);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_register_container, phoneConfirmFragment, "verify_fragment");
        transaction.addToBackStack((String)null);
        // When the fragment manager is already destroyed, nothing is committed and the activity
        // just closes.
        if (!this.getSupportFragmentManager().isDestroyed()) {
            transaction.commitAllowingStateLoss();
            // The email registration link is hidden while the confirmation page is shown.
            this.emailRegisterView.setVisibility(View.GONE);
        } else {
            this.finish();
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        // On the confirmation page, back pops to the input page and shows the email link again.
        // Exceptions from the pop are swallowed. On the input page, back closes the activity.
        if (this.getSupportFragmentManager().findFragmentByTag("verify_fragment") != null) {
            try {
                super.onBackPressed();
                this.emailRegisterView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ;
            }
        } else {
            this.finish();
        }
    }
}
