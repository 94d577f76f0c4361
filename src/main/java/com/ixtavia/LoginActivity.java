package com.ixtavia;

import androidx.appcompat.app.AppCompatActivity;

/** A plain stand-in screen: the sign-in service behind the log-in is not rebuilt here. */
public class LoginActivity extends AppCompatActivity {
}
