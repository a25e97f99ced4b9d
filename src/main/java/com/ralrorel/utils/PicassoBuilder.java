package com.ralrorel.utils;

import android.content.Context;
import android.net.Uri;

import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.exceptions.EngineNullException;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds the Picasso instances of one screen part (a grid, a detail page) over the app's OkHttp
 * client, and shuts them down again in release(). Each injection gets its own builder, so one
 * part's release() leaves the others' instances working. The OkHttp client is shared by the whole
 * app: it adds the engine's headers to every request and keeps a disk cache of the downloads.
 */
public class PicassoBuilder {
    private static final String LOG_TAG = PicassoBuilder.class.getName();
    private static final String CACHE_DIR = "picasso-cache";
    private static final long CACHE_SIZE = 50L * 1024 * 1024;

    private static OkHttpClient sOkHttpClient;

    private final Context mContext;
    private final List<Picasso> mInstances = new ArrayList<>();

    public PicassoBuilder(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * A new Picasso instance that downloads through getOkHttpClient(); it lives until release().
     */
    public synchronized Picasso newPicassoInstance() {
        Picasso picasso = new Picasso.Builder(mContext)
                .downloader(new OkHttp3Downloader(getOkHttpClient()))
                .build();
        mInstances.add(picasso);
        return picasso;
    }

    /**
     * Shuts down every instance this builder made: their requests are cancelled and their memory
     * caches dropped. The shared client stays.
     */
    public synchronized void release() {
        for (Picasso picasso : mInstances) {
            picasso.shutdown();
        }
        mInstances.clear();
    }

    public OkHttpClient getOkHttpClient() {
        synchronized (PicassoBuilder.class) {
            if (sOkHttpClient == null) {
                sOkHttpClient = new OkHttpClient.Builder()
                        .cache(new Cache(new File(mContext.getCacheDir(), CACHE_DIR), CACHE_SIZE))
                        .addInterceptor(PicassoBuilder::addEngineHeaders)
                        .build();
            }
            return sOkHttpClient;
        }
    }

    /**
     * The storage the media comes from wants the headers the engine names (who asks).
     */
    private static Response addEngineHeaders(Interceptor.Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for (Object entry : getEngineHeaders().entrySet()) {
            Map.Entry header = (Map.Entry) entry;
            request.header(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
        }
        return chain.proceed(request.build());
    }

    private static Map getEngineHeaders() {
        try {
            Map headers = AppContextHolder.getComponent().getBackupHost().getEngine().getAdditionalHeaders();
            return headers != null ? headers : Collections.emptyMap();
        } catch (EngineNullException e) {
            LogUtils.w(LOG_TAG, "No engine for the request headers");
            return Collections.emptyMap();
        }
    }

    /**
     * Picasso 2.5's downloader interface served by OkHttp 3; Picasso's network policy becomes
     * the request's cache control.
     */
    private static final class OkHttp3Downloader implements Downloader {
        private final OkHttpClient mClient;

        OkHttp3Downloader(OkHttpClient client) {
            mClient = client;
        }

        @Override
        public Response load(Uri uri, int networkPolicy) throws IOException {
            Request.Builder request = new Request.Builder().url(uri.toString());
            if (networkPolicy != 0) {
                if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                    request.cacheControl(CacheControl.FORCE_CACHE);
                } else {
                    CacheControl.Builder cacheControl = new CacheControl.Builder();
                    if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                        cacheControl.noCache();
                    }
                    if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                        cacheControl.noStore();
                    }
                    request.cacheControl(cacheControl.build());
                }
            }

            okhttp3.Response response = mClient.newCall(request.build()).execute();
            int code = response.code();
            ResponseBody body = response.body();
            if (code >= 300 || body == null) {
                response.close();
                throw new ResponseException(code + " " + response.message(), networkPolicy, code);
            }
            boolean fromCache = response.cacheResponse() != null;
            return new Response(body.byteStream(), fromCache, body.contentLength());
        }

        /**
         * The client is the app's, shared: nothing of it is closed with one Picasso instance.
         */
        @Override
        public void shutdown() {
        }
    }
}
