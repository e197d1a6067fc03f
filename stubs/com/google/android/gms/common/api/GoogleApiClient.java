// Stand-in for Google Play services' GoogleApiClient: "connected" simply means an account is set.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final String accountName;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        this.accountName = builder.accountName;
        this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    /**
     * With an account name: connects at once and then tells every ConnectionCallbacks, from the
     * main looper. Without one: stays disconnected and reports SIGN_IN_REQUIRED the same way.
     */
    public void connect() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (accountName != null && accountName.length() > 0) {
            // This client counts as connected as soon as connect() returns, before onConnected
            // runs, unlike the real client, which reports connecting until the service answers.
            connected = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!connected) {
                        return;
                    }
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            });
        } else {
            connected = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnectionResult result =
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            });
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The account the client was built for (null if none); the Drive stand-in stores by it. */
    public String getAccountName() {
        return accountName;
    }

    public static final class Builder {

        private String accountName;
        /**
         * The APIs and scopes gathered here are never read: the built client ignores them, while
         * the real client requests each one when it connects.
         */
        private final List<Api> apis = new ArrayList<Api>();
        private final List<Scope> scopes = new ArrayList<Scope>();
        private final List<ConnectionCallbacks> connectionCallbacks =
                new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        /**
         * The context is ignored here, unlike the real builder, which keeps it to reach Google
         * Play services.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
