// Stand-in sign-in screen for FirebaseUI's phone sign-in (a sign-in service, not rebuilt): one
// phone-number field and one button that signs that number in, now, and returns RESULT_OK.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class PhoneSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText phone = new EditText(this);
        phone.setHint("Phone number, e.g. +15550001111");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String number = phone.getText().toString().trim();
            if (number.isEmpty()) {
                return;
            }
            // Signs in at once; real Firebase phone sign-in first verifies by SMS.
            FirebaseAuth.getInstance().signInWithPhoneNumber(number);
            setResult(RESULT_OK);
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(phone);
        layout.addView(signIn);
        setContentView(layout);
    }
}
