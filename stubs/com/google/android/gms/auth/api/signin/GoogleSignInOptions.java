// Stand-in for Google Sign-In's GoogleSignInOptions: keeps what the app requests.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, new ArrayList<>());

    final boolean email;
    final String idTokenClient;
    final List<Scope> scopes;

    private GoogleSignInOptions(boolean email, String idTokenClient, List<Scope> scopes) {
        this.email = email;
        this.idTokenClient = idTokenClient;
        this.scopes = scopes;
    }

    public static final class Builder {
        private boolean email;
        private String idTokenClient;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            idTokenClient = options.idTokenClient;
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        /**
         * Keeps any id as given, null or empty included; the library's builder rejects an empty
         * server client id.
         */
        public Builder requestIdToken(String serverClientId) {
            idTokenClient = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, idTokenClient, scopes);
        }
    }
}
