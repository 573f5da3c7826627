// Part of the NFC tag stand-in: takes the place of Robolectric's ShadowBasicTagTechnology (whose connect and close never reach the tag), so Ndef and NdefFormatable run the framework's own code against the tag's service (NfcTagStandIn).
package device;

import org.robolectric.annotation.Implements;

/** Registered in robolectric.properties; with no implementations of its own, every BasicTagTechnology method is the framework's. */
@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class FrameworkTagTechnology {
}
