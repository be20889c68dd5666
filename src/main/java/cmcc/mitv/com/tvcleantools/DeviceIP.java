/*
 * Walks the network interfaces the system reports and returns the text form of the first IPv4
 * address that is not loopback. The context argument is never read.
 */
package cmcc.mitv.com.tvcleantools;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** The TV's IPv4 address on the local network, "" when it has none. */
public class DeviceIP {
    private static final String TAG = "DeviceIP";

    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are visited in the order the system lists them. On a TV
            // with both wired and wireless links, that order decides which address is returned.
            // IPv6 addresses and 127.x addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces is only logged, and the method falls through to the
            // empty result.
            Log.w(TAG, "getIpAddress", e);
        }
        return "";
    }
}
