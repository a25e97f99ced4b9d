package com.ralrorel.http;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads an http(s) URI with OkHttp, from the asked position on (a Range request; a server that
 * ignores the range has the leading bytes skipped here).
 */
class OkHttpDataSource implements HttpDataSource {
    private final OkHttpClient client;
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    private Response response;
    private InputStream stream;

    OkHttpDataSource(OkHttpClient client, String userAgent, TransferListener<? super DataSource> listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (dataSpec.position > 0) {
            request.header("Range", "bytes=" + dataSpec.position + "-");
        }
        response = client.newCall(request.build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            int code = response.code();
            closeQuietly();
            throw new IOException("Response code " + code + " for " + dataSpec.uri);
        }
        stream = body.byteStream();
        long length = body.contentLength();
        // 200 instead of 206: the whole content came, so the bytes before the position are dropped.
        if (response.code() == 200 && dataSpec.position > 0) {
            long left = dataSpec.position;
            while (left > 0) {
                long skipped = stream.skip(left);
                if (skipped <= 0) {
                    closeQuietly();
                    throw new IOException("Position " + dataSpec.position + " is past the end of " + dataSpec.uri);
                }
                left -= skipped;
            }
            if (length >= 0) {
                length -= dataSpec.position;
            }
        }
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        int read = stream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public void close() {
        if (response != null && listener != null) {
            listener.onTransferEnd(this);
        }
        closeQuietly();
    }

    private void closeQuietly() {
        if (response != null) {
            response.close();
        }
        response = null;
        stream = null;
    }
}
