/*
 * Collects an email and a password entered twice, checks them on the device, and passes them on to
 * AfterRegisterActivity when every check succeeds. On creation it offers email suggestions taken
 * from the device's accounts; the log button switches to LoginActivity instead. No data is sent
 * anywhere from this screen: the registration button only validates the input and starts the next
 * activity with the values as extras.
 */
package org.draratra.sirphoenix.asap.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.draratra.sirphoenix.asap.R;

public class RegisterActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_MAIL=1;


    List<String> emails;
    AutoCompleteTextView acEmail;
    /**
     * Validation result for the current click: 1 while every check has passed, 0 after any
     * failure. It is reset at the start of each click.
     */
    int c=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        acEmail = (AutoCompleteTextView) findViewById(R.id.email);
        final EditText et_pass=(EditText)findViewById(R.id.input_password);
        final EditText et_cpass=(EditText)findViewById(R.id.input_cpassword);
        // Must run after acEmail is looked up, since addEmailsToAutoComplete sets that view's
        // adapter.
        emails = getEmails();
        addEmailsToAutoComplete(emails);

        Button login=(Button)findViewById(R.id.log);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(i);
                // finish() keeps the back button from returning to this screen after switching to
                // login.
                finish();
            }
        });

        Button reg=(Button)findViewById(R.id.reg);

        reg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pass=et_pass.getText().toString();
                String cpass=et_cpass.getText().toString();
                String email=acEmail.getText().toString();

                // Any failed check below blocks registration
                c=1;
                // The checks are independent ifs rather than else-ifs, so one click can show
                // several toasts; for example, an empty email fails both this check and the "@"
                // check below.
                if(TextUtils.isEmpty(email)){
                    c=0;
                    Toast.makeText(RegisterActivity.this,"Email cannot be empty!",Toast.LENGTH_SHORT).show();
                    // Every failed check clears both password fields, so the user must retype them
                    // even when only the email was wrong.
                    et_cpass.setText("");
                    et_pass.setText("");
                }
                if(!email.contains("@")){
                    c=0;
                    Toast.makeText(RegisterActivity.this,"Enter a valid email!",Toast.LENGTH_SHORT).show();
                    et_cpass.setText("");
                    et_pass.setText("");
                }
                if(pass.equals("")){
                    c=0;
                    Toast.makeText(RegisterActivity.this,"Password cannot be empty!",Toast.LENGTH_SHORT).show();
                    et_cpass.setText("");
                    et_pass.setText("");
                }
                if(cpass.equals("")){
                    c=0;
                    Toast.makeText(RegisterActivity.this,"Please confirm the password!",Toast.LENGTH_SHORT).show();
                    et_cpass.setText("");
                    et_pass.setText("");
                }

                // With pass "abc" and cpass "abd" only this check fails. With both fields empty,
                // the two empty checks fail but this one passes.
                if(!pass.equals(cpass)){
                    c=0;
                    Toast.makeText(RegisterActivity.this,"Password mismatch!",Toast.LENGTH_SHORT).show();
                    et_cpass.setText("");
                    et_pass.setText("");
                }

                // Email and password are handed over as plain intent extras named "Email" and
                // "Password".
                if(c==1){
                    Intent i=new Intent(RegisterActivity.this,AfterRegisterActivity.class);
                    i.putExtra("Email",email);
                    i.putExtra("Password",pass);
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    public void addEmailsToAutoComplete(List<String> emailList){
        //Create adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_list_item, emailList);

        // Suggestions appear once at least two characters have been typed.
        acEmail.setThreshold(2);
        acEmail.setAdapter(adapter);

    }

    /**
     * Keeps only account names that match Android's email address pattern, in the order
     * AccountManager returns them. An empty list just leaves the field without suggestions.
     */
    public List getEmails(){
        List<String> emails = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                emails.add(possibleEmail);
            }
        }
        return emails;
    }
    /**
     * Only tests for an "@" character, the same test onClick applies inline.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@") ;
    }
}
