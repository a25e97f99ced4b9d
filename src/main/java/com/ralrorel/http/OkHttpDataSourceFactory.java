package com.ralrorel.http;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.OkHttpClient;

/**
 * Makes the player's http(s) data sources over the app's OkHttp client, so media requests carry
 * the same headers and connection pool as the image loads.
 */
public class OkHttpDataSourceFactory implements HttpDataSource.Factory {
    private final OkHttpClient client;
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, TransferListener<? super DataSource> listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new OkHttpDataSource(client, userAgent, listener);
    }
}
