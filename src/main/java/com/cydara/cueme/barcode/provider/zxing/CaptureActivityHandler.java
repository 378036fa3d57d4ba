/*
 * Runs a barcode capture session by reacting to messages. It starts a decode thread and the camera
 * preview, then asks the camera to send a preview frame to the decode thread and an auto focus
 * callback back to this handler. Decode results come back as messages: they return the state to
 * SUCCESS and pass the Result, plus an optional bitmap from the message bundle, to the activity.
 * Other messages restart scanning, open a URL or set the activity result. The state field gates
 * the flow: restartPreviewAndDecode acts only from SUCCESS, and auto focus repeats only in
 * PREVIEW.
 */
package com.cydara.cueme.barcode.provider.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chubb.na.prsautocard.R;
import com.google.zxing.Result;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureActivityHandler extends Handler {

  private final CaptureActivity activity;

  private State state;

  private CameraManager cameraManager;

  private enum State {
    PREVIEW,
    SUCCESS,
    DONE
  }

  private final DecodeThread decodeThread;

  CaptureActivityHandler(CaptureActivity activity, String decodeMode, boolean beginScanning, CameraManager cameraManager) {
    this.activity = activity;

    this.cameraManager = cameraManager;

    decodeThread = new DecodeThread(activity, decodeMode, cameraManager);
    decodeThread.start();
    // State starts at SUCCESS so that restartPreviewAndDecode passes its guard. When beginScanning
    // is false, scanning waits for the restart message.
    state = State.SUCCESS;

    // Start ourselves capturing previews and decoding.
    cameraManager.startPreview();
    if(beginScanning){
      restartPreviewAndDecode();
    }
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case R.xml.authorized_file_paths:
        // When one auto focus pass finishes, start another while previewing.
        if (state == State.PREVIEW) {
          cameraManager.requestAutoFocus(this, R.xml.authorized_file_paths);
        }
        break;
      case com.cydara.mmi.ink.res.R.id.button_retake:
        state = State.PREVIEW;
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.xml.network_security_config);
        break;
      case com.cydara.mmi.ink.res.R.id.image_logo:
        state = State.SUCCESS;
        Bundle bundle = message.getData();
        Bitmap barcode = (bundle == null) ? null : bundle.getParcelable("barcode_bitmap");
        // With picture capture enabled, the bitmap is ignored and only the Result goes to the
        // activity.
        if(cameraManager.isCapturePictureEnabled()){
          activity.handleMirrorTestBarcodeSuccessResult((Result) message.obj);
        }else {
          activity.handleDecode((Result) message.obj, barcode);
        }
        break;
      case com.cydara.mmi.ink.res.R.id.layout_photosaved:
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) message.obj)));
        break;
      case 2131165192:
        restartPreviewAndDecode();
        break;
      case 2131165193:
        activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
        break;
    }
  }

  public void quitSynchronously() {
    // Setting DONE first stops further auto focus requests, since focus repeats only in PREVIEW.
    state = State.DONE;
    cameraManager.stopPreview();
    Message quit = Message.obtain(decodeThread.getHandler(), 2131165191);
    quit.sendToTarget();
    try {
      // Wait for the decode thread to finish
      decodeThread.join();
    } catch (InterruptedException e) {
      // continue
    }

    // Be absolutely sure we don't send any queued up messages
    removeMessages(com.cydara.mmi.ink.res.R.id.image_logo);
    removeMessages(com.cydara.mmi.ink.res.R.id.button_retake);
  }

  private void restartPreviewAndDecode() {
    if (state == State.SUCCESS) {
      state = State.PREVIEW;
      cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.xml.network_security_config);
      cameraManager.requestAutoFocus(this, R.xml.authorized_file_paths);
      activity.drawViewfinder();
    }
  }

}
