// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api): the real one
// needs the Play services app. This one only keeps the context.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * A client that is always connected.
 */
public class GoogleApiClient {
    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * This does nothing here, while the real client connects asynchronously and can fail.
     */
    public void connect() {
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
