package com.galvivo.module;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** A Google sign-in module: signs in (with or without the user), signs out and gives the account. */
public interface GoogleSignInModule {

    /** The signed-in Google account. */
    interface GoogleAccount {
        String getOpenId();
        String getOpenIdToken();
        String getDisplayName();
        String getPhotoUrl();
        String getEmail();
        String getServerAuthCode();
    }

    /** Calls back with success, a message and the account. */
    void signIn(Function3<Boolean, String, GoogleAccount, Unit> listener);

    void silentSignIn(Function3<Boolean, String, GoogleAccount, Unit> listener);

    void signOut(Function2<Boolean, String, Unit> listener);

    GoogleAccount getCurrentAccount();

    String getGoogleAppId();

    String getGoogleServerClientId();

    void setRequestEmail(boolean requestOptionsEmail);

    void setRequestServerAuthCode(boolean requestOptionsServerAuthCode);
}
