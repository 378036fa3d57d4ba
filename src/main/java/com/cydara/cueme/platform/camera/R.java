package com.cydara.cueme.platform.camera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {

        public static final int camera_arrow_back_white_24       = 2130837597;
        public static final int camera_info_white_24           = 2130837598;
        public static final int camerashutter = 2130837599;
        public static final int camerashutter_active = 2130837600;
        public static final int close = 2130837601;

        public static final int barcode_camera_shutter = 2130837591;
        public static final int barcode_camera_shutter_active = 2130837592;
        public static final int flash_auto = 2130837627;
        public static final int flash_off = 2130837628;
        public static final int flash_on = 2130837629;
        public static final int playback = 2130837650;
        public static final int record_start = 2130837651;
        public static final int record_stop = 2130837652;
    }
  public static final class string {
    public static final int app_name = 2131230780;
  }
}
