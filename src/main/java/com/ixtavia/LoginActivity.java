package com.ixtavia;

import a.b.k.h;

/** A plain stand-in screen: the sign-in service behind the log-in is not rebuilt here. */
public class LoginActivity extends h {
}
