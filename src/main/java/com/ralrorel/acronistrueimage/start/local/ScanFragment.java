package com.ralrorel.acronistrueimage.start.local;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.StartFragment;
import com.ralrorel.acronistrueimage.start.listeners.LocalStartListener;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads the QR code a computer's backup service shows and signs in to that computer with it.
 * The camera's preview frames (NV21, whose first width*height bytes are the luminance) are
 * decoded one by one until one holds a QR code. Its text is a JSON object:
 * {"login": "&lt;computer address&gt;", "user": "...", "password": "...",
 * "discovery_config": {...}} (discovery_config may be left out).
 * The camera permission is held before this screen is shown (StartLocalActivity.scanWithCamera).
 */
public class ScanFragment extends StartFragment<LocalStartListener> implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    private static final String LOG_TAG = ScanFragment.class.getName();

    private SurfaceView previewView;
    private TextView messageText;

    Camera camera;
    private int frameWidth;
    private int frameHeight;
    private boolean surfaceReady = false;

    /**
     * The last text handled, so a code held in front of the camera is handled once.
     */
    private String lastText;

    private final QRCodeReader reader = new QRCodeReader();

    public static ScanFragment newInstance()
    {
        return new ScanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_local_scan, container, false);
        previewView = (SurfaceView) view.findViewById(R.id.camera_preview);
        messageText = (TextView) view.findViewById(R.id.scan_message);
        messageText.setText(R.string.accounts_scan_hint);
        previewView.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        releaseCamera();
    }

    private void openCamera()
    {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.e(LOG_TAG, "openCamera", e);
            camera = null;
        }
        // No back-facing camera, or another app holds it.
        if (camera == null) {
            messageText.setText(R.string.accounts_scan_camera_unavailable);
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewCallback(this);
        if (surfaceReady)
            startPreview();
    }

    private void startPreview()
    {
        try {
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(LOG_TAG, "startPreview", e);
            messageText.setText(R.string.accounts_scan_camera_unavailable);
        }
    }

    private void releaseCamera()
    {
        if (camera == null)
            return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceReady = true;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceReady = false;
        if (camera != null)
            camera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        String text = decode(data);
        if (text == null || text.equals(lastText))
            return;
        lastText = text;
        handleCode(text);
    }

    /**
     * @return the text of the QR code in the frame, or null when the frame holds none
     */
    private String decode(byte[] data)
    {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight,
                    0, 0, frameWidth, frameHeight, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * A code that does not give a computer's login and credentials is named on the screen, and
     * scanning goes on.
     */
    void handleCode(String text)
    {
        try {
            JSONObject details = new JSONObject(text);
            String login = details.optString("login");
            String user = details.optString("user");
            String password = details.optString("password");
            if (TextUtils.isEmpty(login) || TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
                messageText.setText(R.string.accounts_scan_not_computer_code);
                return;
            }
            messageText.setText(getString(R.string.accounts_scan_connecting, login));
            listener.connectBackend(login, new Credentials(user, password),
                    details.optJSONObject("discovery_config"), false);
        } catch (JSONException e) {
            messageText.setText(R.string.accounts_scan_not_computer_code);
        }
    }
}
