/*
 * Checks the values CuemeConfigurator hands out and how its pinned socket factory depends on
 * TrustKit. The table test reads each table, then changes the returned tables to show that later
 * calls are not affected. The pinning tests rely on the application start having set up TrustKit,
 * and on resetTrustKit to put it back in its unset state.
 */
package com.cydara.cueme.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.datatheorem.android.trustkit.TrustKit;
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CuemeConfiguratorTest {

  /** TrustKit keeps its state in statics, which Robolectric does not reset between tests. */
  @After
  public void tearDown() throws Exception {
    resetTrustKit();
  }

  /**
   * Both fields are static, so they are set through a null instance; if either is absent,
   * getDeclaredField throws NoSuchFieldException.
   */
  public static void resetTrustKit() throws ReflectiveOperationException {
    for (Field field : new Field[] {TrustKit.class.getDeclaredField("trustKitInstance"),
        TrustManagerBuilder.class.getDeclaredField("baselineTrustManager")}) {
      // The fields are private, so access has to be opened first.
      field.setAccessible(true);
      field.set(null, null);
    }
  }

  @Test
  public void tablesHoldTheConfigurationAndEachCallerGetsItsOwnCopy() throws Exception {
    assertEquals(BuildConfig.DM_SERVER_URL, CuemeConfigurator.getDMServerUrl(null));
    // The argument is expected to be ignored: an object naming another url still gives the build's
    // URL.
    assertEquals(BuildConfig.DM_SERVER_URL, CuemeConfigurator.getDMServerUrl(new JSONObject("{\"url\":\"x\"}")));

    Hashtable<String, String> workbench = CuemeConfigurator.getCuemeWorkbenchProperties();
    assertEquals("300000", workbench.get("offline.authentication.interval"));
    assertEquals(BuildConfig.DM_SERVER_DELAY_MESSAGE, workbench.get("container.optimization.serverDelayMessage"));
    assertEquals("4", CuemeConfigurator.getLogProperties().get("log.level"));

    Hashtable<String, String> browser = CuemeConfigurator.getMMIBrowserProperties();
    assertEquals("false", browser.get("container.security.cleartextTrafficPermitted"));
    assertEquals(BuildConfig.FILE_PROVIDER_PATH, browser.get("file.provider.authority"));
    assertEquals(BuildConfig.NOTIFICATION_SENDER_ID, browser.get("notification.sender.id"));

    Hashtable<String, String> errors = CuemeConfigurator.getErrorCodes();
    assertEquals("Protocol version not supported.", errors.get("115"));
    // Codes 116 and 126 are expected to be missing from the table, even though the codes on either
    // side are present.
    assertNull(errors.get("116"));
    assertNull(errors.get("126"));
    assertEquals("Application Launch Failed", errors.get("127"));
    assertTrue(CuemeConfigurator.getContainerPlugins().isEmpty());

    // The returned tables are changed here; the next calls must still give the original values, so
    // each call hands out its own copy.
    workbench.clear();
    browser.put("container.security.cleartextTrafficPermitted", "true");
    assertEquals("300000", CuemeConfigurator.getCuemeWorkbenchProperties().get("offline.authentication.interval"));
    assertEquals("false", CuemeConfigurator.getMMIBrowserProperties().get("container.security.cleartextTrafficPermitted"));
  }

  @Test
  public void pinnedSocketFactoryComesFromTrustKitStartedByTheApp() {
    // A host the pin configuration accepts gets a factory, and a host it does not know gets
    // IllegalArgumentException.
    assertNotNull(CuemeConfigurator.getSSLSocketFactoryWithSSLPinning("example.com"));
    assertThrows(IllegalArgumentException.class,
        () -> CuemeConfigurator.getSSLSocketFactoryWithSSLPinning("mobile-portal.example"));
  }

  @Test
  public void pinnedSocketFactoryBeforeStartThrows() throws Exception {
    // Clears what the application start set up, so the call runs as if TrustKit had never been
    // initialised.
    resetTrustKit();
    IllegalStateException error = assertThrows(IllegalStateException.class,
        () -> CuemeConfigurator.getSSLSocketFactoryWithSSLPinning("example.com"));
    // The exact message comes from TrustKit itself.
    assertEquals("TrustKit has not been initialized", error.getMessage());
  }
}
