/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registries): only the
 * classes and members the app calls (VideoDetailFragment, http.OkHttpDataSourceFactory); the video
 * is played through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads file:// (or schemeless paths) and content:// URIs itself, and hands any other URI
 * (http, https) to its base data source.
 */
public final class DefaultDataSource implements DataSource {
    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource baseDataSource;

    private DataSource openBase;
    private InputStream stream;
    private AssetFileDescriptor descriptor;
    private Uri uri;

    public DefaultDataSource(Context context, TransferListener<? super DataSource> listener,
                             DataSource baseDataSource) {
        this.context = context;
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        long length;
        // A schemeless or file URI is read straight from the file here, even under
        // /android_asset/, and an asset: URI goes to the base data source; ExoPlayer's
        // DefaultDataSource reads both of those from the app's assets instead.
        if (scheme == null || "file".equals(scheme)) {
            FileInputStream file = new FileInputStream(dataSpec.uri.getPath());
            stream = file;
            length = file.getChannel().size() - dataSpec.position;
            skip(dataSpec.position);
        } else if ("content".equals(scheme)) {
            descriptor = context.getContentResolver().openAssetFileDescriptor(dataSpec.uri, "r");
            if (descriptor == null)
                throw new IOException("Could not open " + dataSpec.uri);
            stream = descriptor.createInputStream();
            long declared = descriptor.getLength();
            length = declared == AssetFileDescriptor.UNKNOWN_LENGTH ? -1 : declared - dataSpec.position;
            skip(dataSpec.position);
        } else {
            openBase = baseDataSource;
            length = openBase.open(dataSpec);
        }
        if (openBase == null && listener != null)
            listener.onTransferStart(this, dataSpec);
        return length;
    }

    private void skip(long bytes) throws IOException {
        long left = bytes;
        while (left > 0) {
            long skipped = stream.skip(left);
            if (skipped <= 0)
                throw new IOException("Position " + bytes + " is past the end of " + uri);
            left -= skipped;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (openBase != null)
            return openBase.read(buffer, offset, readLength);
        if (readLength == 0)
            return 0;
        int read = stream.read(buffer, offset, readLength);
        if (read > 0 && listener != null)
            listener.onBytesTransferred(this, read);
        return read;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        try {
            if (openBase != null) {
                openBase.close();
            } else {
                if (stream != null)
                    stream.close();
                if (descriptor != null)
                    descriptor.close();
                if (listener != null && stream != null)
                    listener.onTransferEnd(this);
            }
        } finally {
            openBase = null;
            stream = null;
            descriptor = null;
        }
    }
}
