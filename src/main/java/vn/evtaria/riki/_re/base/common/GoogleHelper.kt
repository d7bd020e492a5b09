/*
 * Lazily builds one Google sign-in client and caches it. The client requests an ID token, a server
 * auth code and the email, and both request calls use the same server id resource. logout signs
 * that cached client out, and the companion object holds a shared instance.
 */
package vn.evtaria.riki._re.base.common

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import vn.evtaria.riki.R

class GoogleHelper {

    private var googleSignInClient: GoogleSignInClient? = null

    fun getGoogleSignInClient(context: Context): GoogleSignInClient? {
        // Only the first caller's context builds the client; later contexts are ignored once the
        // cache is filled.
        if (googleSignInClient == null) {
            val googleSignInOptions =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(R.string.google_server_id))
                    .requestServerAuthCode(context.getString(R.string.google_server_id))
                    .requestEmail()
                    .build()

            googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions)
        }
        return googleSignInClient
    }

    /**
     * Does nothing if no client has been built yet.
     */
    fun logout() {
        googleSignInClient?.signOut()
    }

    companion object {
        val INSTANCE = GoogleHelper()
    }
}
