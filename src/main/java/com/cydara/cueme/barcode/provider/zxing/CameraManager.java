/*
 * Owns the single Camera for the capture screen and turns its one-shot preview and auto-focus
 * callbacks into Handler messages. openDriver must run before startPreview, and frame or focus
 * requests are ignored unless the camera is open and previewing. Each request stores one handler
 * and message code, and the callback sends once and then clears the handler, so every further
 * frame or focus result needs a new request. stopPreview also clears both pending handlers, so
 * callbacks that arrive late are dropped.
 */
package com.cydara.cueme.barcode.provider.zxing;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * This wraps the device camera. Each frame or auto focus request is answered once, as a message to
 * the handler that asked for it.
 */
final class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {

  private final boolean capturePictureEnabled;

  /**
   * Null before openDriver and after closeDriver; the tests read it directly to drive the shadow
   * camera.
   */
  Camera camera;

  /**
   * Keeps startPreview and stopPreview from acting twice in a row.
   */
  private boolean previewing;

  private Handler previewHandler;
  private int previewMessage;
  private Handler autoFocusHandler;
  private int autoFocusMessage;

  CameraManager(boolean capturePictureEnabled) {
    this.capturePictureEnabled = capturePictureEnabled;
  }

  void openDriver(SurfaceHolder holder) throws IOException {
    camera = Camera.open();
    // If this throws, camera is already assigned, so closeDriver still has to run to release it.
    camera.setPreviewDisplay(holder);
  }

  void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;
    }
  }

  void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      // A frame or focus result that arrives after stopping finds no handler and is never
      // forwarded.
      previewHandler = null;
      autoFocusHandler = null;
      previewing = false;
    }
  }

  boolean isCapturePictureEnabled() {
    return capturePictureEnabled;
  }

  /** The frame goes to the handler as message.obj, with its width in arg1 and height in arg2. */
  void requestPreviewFrame(Handler handler, int message) {
    if (camera != null && previewing) {
      previewHandler = handler;
      previewMessage = message;
      // The callback is removed after one frame, which matches the single stored handler.
      camera.setOneShotPreviewCallback(this);
    }
  }

  void requestAutoFocus(Handler handler, int message) {
    if (camera != null && previewing) {
      autoFocusHandler = handler;
      autoFocusMessage = message;
      // A second request before the first answer replaces the stored handler, so only the latest
      // requester is answered.
      camera.autoFocus(this);
    }
  }

  void takePicture(Camera.PictureCallback jpegCallback) {
    // No shutter or raw callbacks are passed, so only the JPEG bytes reach jpegCallback.
    camera.takePicture(null, null, jpegCallback);
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (previewHandler != null) {
      // The size is read from the current parameters on each frame, so the dimensions match the
      // preview setting the bytes came from.
      Camera.Size size = camera.getParameters().getPreviewSize();
      previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
      previewHandler = null;
    }
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (autoFocusHandler != null) {
      // success is boxed into message.obj; arg1 and arg2 are left unused.
      autoFocusHandler.obtainMessage(autoFocusMessage, success).sendToTarget();
      autoFocusHandler = null;
    }
  }
}
