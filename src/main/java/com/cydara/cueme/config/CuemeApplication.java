/*
 * Starts TrustKit once per process, before any activity runs, reading the pins from the network
 * security config resource.
 */
package com.cydara.cueme.config;

import android.app.Application;

import com.chubb.na.prsautocard.R;
import com.datatheorem.android.trustkit.TrustKit;

/**
 * The app's start. TrustKit is initialised once, from the same network security config that the
 * manifest names, before CuemeConfigurator.getSSLSocketFactoryWithSSLPinning can be used.
 */
public class CuemeApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    TrustKit.initializeWithNetworkSecurityConfiguration(this, R.xml.network_security_config);
  }
}
