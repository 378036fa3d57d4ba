/*
 * Holds shared helpers and two runnable entry points. scan turns any image file into a greyscale
 * NV21 frame at the preview size and prints what the screen did with it. container prints the
 * configurator's tables and tries to build a pinned socket factory. start, settle and nv21 give
 * every test a surface the camera can open on, loopers drained in a fixed order, and frames in the
 * layout the decoder reads.
 */
package com.cydara.cueme.barcode.provider.zxing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.chubb.na.prsautocard.R;
import com.cydara.cueme.config.CuemeConfigurator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Not a test: the host's part, run by the README's commands under Robolectric, which plays the
 * device. scan() starts the capture screen with an Intent and shows the camera the image that
 * -Dimage names; container() reads the configurator as the host container does.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

  /** The preview size of Robolectric's camera. */
  static final int WIDTH = 640;
  /**
   * 640 by 480 gives NV21 frames of 640*480*3/2 = 460800 bytes.
   */
  static final int HEIGHT = 480;

  @Test
  public void scan() throws Exception {
    // The image property is required, since new File(null) throws NullPointerException. An absent
    // mode means every format, and Boolean.getBoolean reads the mirror property as false unless it
    // is "true".
    BufferedImage image = ImageIO.read(new File(System.getProperty("image")));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
        .putExtra(CaptureActivity.DECODE_MODE, System.getProperty("mode"))
        .putExtra(CaptureActivity.CAPTURE_PICTURE, Boolean.getBoolean("mirror"));
    CaptureActivity activity = start(intent).get();
    shadowOf(activity.cameraManager.camera).invokePreviewCallback(nv21((x, y) -> {
      // Nearest-neighbour scaling, e.g. for a 1280-wide image, x = 320 samples column 320*1280/640
      // = 640.
      int rgb = image.getRGB(x * image.getWidth() / WIDTH, y * image.getHeight() / HEIGHT);
      // Luminance is the plain mean of red, green and blue, e.g. 30, 60 and 90 give 60.
      return ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
    }));
    settle();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    Intent result = shadowOf(activity).getResultIntent();
    // A started activity is checked first because the mirror path opens the photo and sets no
    // result.
    if (opened != null) {
      System.out.println("Opened: " + opened.getAction() + " " + opened.getData());
    } else if (result != null) {
      System.out.println("Result: " + result.getStringExtra(CaptureActivity.RESULT_FORMAT) + " "
          + result.getStringExtra(CaptureActivity.RESULT_TEXT));
    } else {
      System.out.println("No barcode found");
    }
  }

  @Test
  public void container() {
    System.out.println("DM server URL: " + CuemeConfigurator.getDMServerUrl(null));
    System.out.println("Workbench: " + CuemeConfigurator.getCuemeWorkbenchProperties());
    System.out.println("Log: " + CuemeConfigurator.getLogProperties());
    System.out.println("Browser: " + CuemeConfigurator.getMMIBrowserProperties());
    System.out.println("Error codes: " + CuemeConfigurator.getErrorCodes());
    System.out.println("Plugins: " + CuemeConfigurator.getContainerPlugins());
    String host = System.getProperty("host");
    try {
      // Errors are caught so the printed tables remain; a host the pin configuration rejects
      // throws IllegalArgumentException, as CuemeConfiguratorTest shows.
      System.out.println("Pinned socket factory for " + host + ": "
          + CuemeConfigurator.getSSLSocketFactoryWithSSLPinning(host));
    } catch (RuntimeException e) {
      System.out.println("Pinned socket factory for " + host + " failed: " + e);
    }
  }

  /** Starts the capture screen as Android does, and creates its preview surface. */
  static ActivityController<CaptureActivity> start(Intent intent) {
    ActivityController<CaptureActivity> controller =
        Robolectric.buildActivity(CaptureActivity.class, intent).setup();
    SurfaceView preview = controller.get().findViewById(R.id.preview_view);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
    // Walks a copy, so a callback that changes the holder's list cannot disturb the loop.
    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
      callback.surfaceCreated(holder);
    }
    return controller;
  }

  /** Lets the decode thread finish its work, then runs what it sent to the main thread. */
  static void settle() {
    // Background loopers run first, so the decode thread's reply is queued before the main looper
    // handles it.
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      if (looper != Looper.getMainLooper()) {
        shadowOf(looper).idle();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** An NV21 preview frame with the given luminance (0 to 255) at each pixel and no colour. */
  static byte[] nv21(IntBinaryOperator luminance) {
    // A Y plane of WIDTH*HEIGHT bytes, followed by interleaved VU at quarter resolution: 307200 +
    // 153600 = 460800.
    byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
    // 128 is neutral chroma, so the frame has no colour; the Y plane is overwritten below.
    Arrays.fill(frame, (byte) 128);
    for (int y = 0; y < HEIGHT; y++) {
      for (int x = 0; x < WIDTH; x++) {
        // Values above 127 wrap to negative bytes but read back as the same unsigned luminance.
        frame[y * WIDTH + x] = (byte) luminance.applyAsInt(x, y);
      }
    }
    return frame;
  }
}
