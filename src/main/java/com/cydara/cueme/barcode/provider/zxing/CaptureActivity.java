/*
 * Hosts the preview surface and ties the camera's life to the activity's. onResume builds a fresh
 * CameraManager from the CAPTURE_PICTURE extra and opens the camera once the surface exists,
 * either at once or later from surfaceCreated. onPause shuts the decode handler down before it
 * releases the camera. The CaptureActivityHandler made in initCamera receives retake clicks,
 * decode results and saved-photo Uris as messages, and it is null whenever the camera is closed.
 */
package com.cydara.cueme.barcode.provider.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.chubb.na.prsautocard.R;
import com.cydara.cueme.config.BuildConfig;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The barcode capture screen. It opens the camera on the preview surface and hands the decoded
 * barcode back to its caller, or, with capture picture on (the mirror test), takes a photo instead.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

  private static final String TAG = CaptureActivity.class.getSimpleName();

  /** Comma separated zxing BarcodeFormat names; absent for every format. */
  public static final String DECODE_MODE = "DECODE_MODE";
  /** False to wait for the retake button before the first scan. */
  public static final String BEGIN_SCANNING = "BEGIN_SCANNING";
  /**
   * Boolean extra, false when absent; read again on every onResume.
   */
  public static final String CAPTURE_PICTURE = "CAPTURE_PICTURE";
  /**
   * Extra keys on the intent that handleDecode builds.
   */
  public static final String RESULT_TEXT = "SCAN_RESULT";
  public static final String RESULT_FORMAT = "SCAN_RESULT_FORMAT";

  /**
   * Replaced on every onResume, so it is valid only between resume and pause.
   */
  CameraManager cameraManager;
  private CaptureActivityHandler handler;
  private SurfaceHolder surfaceHolder;
  /**
   * True from surfaceCreated until surfaceDestroyed; it decides whether initCamera runs now or
   * waits for the callback.
   */
  private boolean hasSurface;
  private ImageView barcodeView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.capture);
    barcodeView = findViewById(R.id.image_logo);
    surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    findViewById(R.id.button_retake).setOnClickListener(v -> {
      // The handler is null before the camera opens and after pause, so clicks at those times are
      // ignored.
      if (handler != null) {
        Message.obtain(handler, 2131165192).sendToTarget();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    cameraManager = new CameraManager(getIntent().getBooleanExtra(CAPTURE_PICTURE, false));
    if (hasSurface) {
      initCamera();
    } else {
      // setPreviewDisplay needs a surface, so the camera opens in surfaceCreated.
      surfaceHolder.addCallback(this);
    }
  }

  @Override
  protected void onPause() {
    if (handler != null) {
      // Runs before closeDriver, so the handler is shut down while the camera it drives is still
      // open.
      handler.quitSynchronously();
      handler = null;
    }
    cameraManager.closeDriver();
    if (!hasSurface) {
      // With a live surface the callback stays registered, so surfaceDestroyed can still clear
      // hasSurface.
      surfaceHolder.removeCallback(this);
    }
    super.onPause();
  }

  private void initCamera() {
    try {
      cameraManager.openDriver(surfaceHolder);
    } catch (IOException e) {
      // Without a camera the screen cannot work, so it finishes with no result set.
      Log.w(TAG, "Could not open the camera", e);
      finish();
      return;
    }
    // BEGIN_SCANNING defaults to true. A null DECODE_MODE makes DecodeThread look for every
    // format.
    handler = new CaptureActivityHandler(this, getIntent().getStringExtra(DECODE_MODE),
        getIntent().getBooleanExtra(BEGIN_SCANNING, true), cameraManager);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The guard stops a repeated callback from opening the camera twice.
    if (!hasSurface) {
      hasSurface = true;
      initCamera();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The camera is not closed here; onPause does that.
    hasSurface = false;
  }

  Handler getHandler() {
    return handler;
  }

  void drawViewfinder() {
    // Hides the barcode image that handleDecode last showed.
    barcodeView.setVisibility(View.GONE);
  }

  /** Shows the barcode and hands its text and format back to the caller. */
  void handleDecode(Result rawResult, Bitmap barcode) {
    barcodeView.setImageBitmap(barcode);
    barcodeView.setVisibility(View.VISIBLE);
    Intent intent = new Intent();
    intent.putExtra(RESULT_TEXT, rawResult.getText());
    intent.putExtra(RESULT_FORMAT, rawResult.getBarcodeFormat().toString());
    // The result intent goes to the handler rather than being set here; the tests expect RESULT_OK
    // with these extras once it has run.
    Message.obtain(handler, 2131165193, intent).sendToTarget();
  }

  /** Takes a photo, saves it under sharefolder/ and sends its content Uri as the photo-saved message. */
  void handleMirrorTestBarcodeSuccessResult(Result rawResult) {
    cameraManager.takePicture((data, camera) -> {
      // The name is fixed, so every capture overwrites the previous photo in the files directory's
      // sharefolder.
      File photo = new File(new File(getFilesDir(), "sharefolder"), "mirror_test.jpg");
      photo.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(photo)) {
        out.write(data);
      } catch (IOException e) {
        Log.w(TAG, "Could not save the photo", e);
        // If the write fails, no message is sent.
        return;
      }
      // The content Uri is sent as a string, not a file path.
      String uri = FileProvider.getUriForFile(this, BuildConfig.FILE_PROVIDER_PATH, photo).toString();
      Message.obtain(handler, R.id.layout_photosaved, uri).sendToTarget();
    });
  }
}
