/*
 * Decodes frames with zxing on its own Looper thread, so the work stays off the main thread. The
 * constructor fixes the set of formats once. run creates the handler and then releases the latch,
 * and getHandler blocks until that happens, so callers may ask for the handler right after start.
 * Each frame message is decoded and answered with one message to the activity's handler: a result
 * carrying a thumbnail bitmap, or a bare failure.
 */
package com.cydara.cueme.barcode.provider.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chubb.na.prsautocard.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images. The decode mode is a comma
 * separated list of zxing BarcodeFormat names; without one, every format zxing reads is tried.
 */
final class DecodeThread extends Thread {

  private final CaptureActivity activity;
  /**
   * Used only from this thread, and reset after every frame.
   */
  private final MultiFormatReader multiFormatReader = new MultiFormatReader();
  /**
   * Counted down once, after run has created handler.
   */
  private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
  private Handler handler;

  DecodeThread(CaptureActivity activity, String decodeMode, CameraManager cameraManager) {
    this.activity = activity;
    Set<BarcodeFormat> formats = EnumSet.allOf(BarcodeFormat.class);
    if (decodeMode != null && !decodeMode.isEmpty()) {
      formats.clear();
      for (String format : decodeMode.split(",")) {
        // Each part is trimmed and must be an exact enum name, e.g. "QR_CODE, EAN_13" gives two
        // formats, while "qr_code" makes valueOf throw IllegalArgumentException.
        formats.add(BarcodeFormat.valueOf(format.trim()));
      }
    }
    multiFormatReader.setHints(Map.of(DecodeHintType.POSSIBLE_FORMATS, formats));
  }

  Handler getHandler() {
    try {
      // The latch also makes the handler written in run visible to this thread.
      handlerInitLatch.await();
    } catch (InterruptedException e) {
      // continue
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new Handler(Looper.myLooper()) {
      @Override
      public void handleMessage(Message message) {
        // A frame message carries the bytes in obj and the width and height in arg1 and arg2, as
        // CameraManager sends them.
        if (message.what == R.xml.network_security_config) {
          decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == 2131165191) {
          // Ends Looper.loop, so run returns and the thread finishes.
          Looper.myLooper().quit();
        }
      }
    };
    handlerInitLatch.countDown();
    Looper.loop();
  }

  /** Decodes one NV21 frame and answers success, with the barcode's bitmap, or failure. */
  private void decode(byte[] data, int width, int height) {
    // The whole frame is read with no crop, and only its first width*height bytes are luminance,
    // e.g. 640*480 = 307200 of a 460800-byte NV21 array.
    PlanarYUVLuminanceSource source =
        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    Message message;
    try {
      // decodeWithState reuses the format hints set in the constructor instead of setting them
      // again per frame.
      Result result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
      message = Message.obtain(activity.getHandler(), R.id.image_logo, result);
      Bundle bundle = new Bundle();
      // A greyscale rendering of the luminance source travels in the data bundle under
      // barcode_bitmap.
      bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
          source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
      message.setData(bundle);
    } catch (ReaderException e) {
      message = Message.obtain(activity.getHandler(), R.id.button_retake);
    } finally {
      // Reset in finally, so state from this frame never carries into the next, whether or not it
      // decoded.
      multiFormatReader.reset();
    }
    // Both outcomes share this one send.
    message.sendToTarget();
  }
}
