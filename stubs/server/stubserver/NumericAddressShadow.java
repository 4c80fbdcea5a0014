/*
 * Takes only IP literals; a bracketed IPv6 literal such as "[::1]" gives null here, unlike
 * Android, which strips the brackets first.
 */
package stubserver;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric setting for runs against {@link StubServer}: tells IP literals from host names as
 * Android does. Robolectric's own shadow of libcore's InetAddressUtils calls
 * InetAddress.getByName, so every resolvable name ("localhost" too) passes for a numeric address;
 * the OSS SDK then takes the storage endpoint localhost for an IP and refuses it over https.
 * Named in src/test/resources/robolectric.properties (shadows=).
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
public class NumericAddressShadow {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null) return null;
        boolean v4 = address.matches("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");
        boolean v6 = address.contains(":") && address.matches("[0-9A-Fa-f:.]+(%[\\w.]+)?");
        if (!v4 && !v6) return null;
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
