/*
 * Runs the capture screen end to end under Robolectric. Each test starts it through Host, feeds
 * the shadow camera synthetic NV21 frames drawn with zxing's writer, and drains the decode and
 * main loopers with Host.settle. It then checks the result intent, the views and the camera state.
 * Frames are built at the Robolectric preview size, so the decoder reads them at the dimensions
 * CameraManager reports.
 */
package com.cydara.cueme.barcode.provider.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.chubb.na.prsautocard.R;
import com.cydara.cueme.config.CuemeConfiguratorTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

  /**
   * An all-white frame has nothing to decode, so it forces a failure.
   */
  private static final byte[] BLANK = Host.nv21((x, y) -> 255);

  private ActivityController<CaptureActivity> controller;

  @After
  public void resetTrustKit() throws Exception {
    // The application starts TrustKit again for each test, so its static instance is cleared to
    // let the next start begin from none.
    CuemeConfiguratorTest.resetTrustKit();
  }

  private CaptureActivity start(Intent intent) {
    controller = Host.start(intent);
    return controller.get();
  }

  private ShadowCamera camera() {
    // Reads the camera through the current CameraManager, which each onResume replaces.
    return shadowOf(controller.get().cameraManager.camera);
  }

  private void show(byte[] frame) {
    // Delivers the frame to the pending one-shot callback, and settle then lets the decode and its
    // reply run.
    camera().invokePreviewCallback(frame);
    Host.settle();
  }

  private static byte[] frame(BarcodeFormat format, String text) throws WriterException {
    // Dark modules become luminance 0 and light ones 255, and the symbol fills the whole
    // Host.WIDTH by Host.HEIGHT frame.
    BitMatrix matrix = new MultiFormatWriter().encode(text, format, Host.WIDTH, Host.HEIGHT);
    return Host.nv21((x, y) -> matrix.get(x, y) ? 0 : 255);
  }

  private static Intent result(Activity activity) {
    return shadowOf(activity).getResultIntent();
  }

  @Test
  public void scanShowsTheBarcodeAndHandsBackItsTextAndFormat() throws Exception {
    CaptureActivity activity = start(new Intent());
    show(frame(BarcodeFormat.CODE_128, "PRS-2024-0042"));

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("PRS-2024-0042", result(activity).getStringExtra(CaptureActivity.RESULT_TEXT));
    assertEquals("CODE_128", result(activity).getStringExtra(CaptureActivity.RESULT_FORMAT));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.image_logo).getVisibility());
  }

  @Test
  public void aFrameWithoutBarcodeAsksForAnotherAndFocusRearmsOnlyWhilePreviewing() throws Exception {
    CaptureActivity activity = start(new Intent());
    // A finished focus during preview is expected to lead to a new focus request.
    camera().invokeAutoFocusCallback(true, null);
    Host.settle();
    assertTrue(camera().hasRequestedAutoFocus());

    show(BLANK);
    // The blank frame fails to decode, yet another frame is still requested, as the QR frame below
    // shows.
    assertNull(result(activity));
    show(frame(BarcodeFormat.QR_CODE, "second frame"));
    assertEquals("second frame", result(activity).getStringExtra(CaptureActivity.RESULT_TEXT));

    camera().invokeAutoFocusCallback(true, null);
    Host.settle();
    // After a barcode is decoded, a focus callback is expected not to ask again.
    assertFalse(camera().hasRequestedAutoFocus());
  }

  @Test
  public void decodeModeLimitsTheFormatsLookedFor() throws Exception {
    CaptureActivity activity = start(new Intent().putExtra(CaptureActivity.DECODE_MODE, "QR_CODE"));
    // CODE_128 is outside the QR_CODE hint, so it fails to decode and no result is set.
    show(frame(BarcodeFormat.CODE_128, "not looked for"));
    assertNull(result(activity));
    show(frame(BarcodeFormat.QR_CODE, "looked for"));
    assertEquals("QR_CODE", result(activity).getStringExtra(CaptureActivity.RESULT_FORMAT));
  }

  @Test
  public void withoutBeginScanningNothingIsDecodedUntilTheRetakeButtonRestarts() throws Exception {
    CaptureActivity activity = start(new Intent().putExtra(CaptureActivity.BEGIN_SCANNING, false));
    // With BEGIN_SCANNING false, this frame is expected to be ignored.
    show(frame(BarcodeFormat.QR_CODE, "first"));
    assertNull(result(activity));

    // The click reaches the handler as a message, so settle has to run before the next frame.
    activity.findViewById(R.id.button_retake).performClick();
    Host.settle();
    show(frame(BarcodeFormat.QR_CODE, "first"));
    assertEquals("first", result(activity).getStringExtra(CaptureActivity.RESULT_TEXT));

    activity.findViewById(R.id.button_retake).performClick();
    Host.settle();
    // A second retake is expected to hide the previous barcode image.
    assertEquals(View.GONE, activity.findViewById(R.id.image_logo).getVisibility());
    show(frame(BarcodeFormat.QR_CODE, "again"));
    assertEquals("again", result(activity).getStringExtra(CaptureActivity.RESULT_TEXT));
  }

  @Test
  public void mirrorTestSavesAPhotoUnderTheFileProviderAndOpensIt() throws Exception {
    CaptureActivity activity = start(new Intent().putExtra(CaptureActivity.CAPTURE_PICTURE, true));
    show(frame(BarcodeFormat.QR_CODE, "mirror"));

    // The mirror path is expected to open the saved photo with ACTION_VIEW through its content Uri
    // and to set no result.
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("content://com.chubb.na.prsautocard.fileprovider/sharefolder/mirror_test.jpg",
        opened.getDataString());
    assertTrue(new File(activity.getFilesDir(), "sharefolder/mirror_test.jpg").exists());
    assertNull(result(activity));
  }

  @Test
  public void pauseQuitsDecodingReleasesTheCameraAndDropsTheQueuedResult() throws Exception {
    CaptureActivity activity = start(new Intent());
    ShadowCamera camera = camera();
    // The frame is delivered but not settled, so its decode reply is still queued when pause runs.
    camera.invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "too late"));
    controller.pause();
    // Running the main looper after pause shows that the queued reply never sets a result.
    shadowOf(Looper.getMainLooper()).idle();

    assertNull(result(activity));
    assertFalse(camera.isPreviewing());
    assertTrue(camera.isReleased());
  }
}
