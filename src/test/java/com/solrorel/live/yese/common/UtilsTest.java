/*
 * Tests three Utils helpers: the signing-certificate check, the time comparisons behind the car
 * animation, and the parsing of update version lists. The signature test swaps the package's
 * signatures through Robolectric's package-manager shadow and computes the expected SHA-1 hex
 * itself. The time tests build their timestamps from the current clock with longToString, so they
 * hold at any run time.
 */
package com.solrorel.live.yese.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** The app's expected certificate hash, as VshowActivity passes it. */
    private static final String APP_SHA1 = "985F1C53A638A4D8D62C46BD67303F4D84B07A19";

    @Test
    public void signatureCheckAcceptsOnlyTheGivenCertificate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Whatever Robolectric reports for this package is not the app's certificate.
        assertFalse(Utils.validateAppSignature(context, APP_SHA1));

        // Arbitrary bytes used as the certificate; only their SHA-1 matters to the check.
        byte[] cert = "some other signing certificate".getBytes("UTF-8");
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        // Replaces the package's signatures in the shadow's package info, so validateAppSignature
        // now sees this one certificate.
        info.signatures = new Signature[]{new Signature(cert)};
        assertFalse(Utils.validateAppSignature(context, APP_SHA1));

        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cert)) {
            // b & 0xff keeps negative bytes from sign-extending, and %02X pads each byte to two
            // upper-case digits, e.g. 0x0A gives "0A".
            hex.append(String.format("%02X", b & 0xff));
        }
        assertTrue(Utils.validateAppSignature(context, hex.toString()));
        // The comparison is case-sensitive: the lower-case form of the same hash is rejected.
        assertFalse(Utils.validateAppSignature(context, hex.toString().toLowerCase()));
    }

    @Test
    public void carValidityTimesCompareAgainstNowAndTheSendTime() {
        long now = System.currentTimeMillis();
        // One minute back and one hour ahead, far enough from now that the test's own run time
        // cannot move them across it.
        String past = Utils.longToString(now - 60_000L);
        String future = Utils.longToString(now + 3_600_000L);

        // PlayerDataManager: only a product valid beyond now plays the car animation.
        assertTrue(Utils.TimeCompare(future));
        assertFalse(Utils.TimeCompare(past));
        // An empty time is treated as not valid.
        assertFalse(Utils.TimeCompare(""));

        // ChatViewWrapper: a joinChat sent before the product expired plays it.
        String sent = Utils.longToString(now);
        assertTrue(Utils.TimeCompareForSend(sent, future));
        assertFalse(Utils.TimeCompareForSend(sent, past));
    }

    @Test
    public void updateListsParseToVersionCodes() {
        // DataManager compares Utils.getVersionCode() with the forced/normal lists.
        assertEquals(Arrays.asList(105, 107), Utils.stringToList("[105, 107]"));
        // Relies on this build's version code being 100 or 107.
        assertTrue(Utils.stringToList("100,107").contains(Utils.getVersionCode()));
    }
}
