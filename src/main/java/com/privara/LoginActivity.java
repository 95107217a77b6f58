package com.privara;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The login screen that the document screen opens when the token must be regenerated. Logging in
 * belongs to the larger app and is not part of this code.
 */
public class LoginActivity extends AppCompatActivity {
}
