/*
 * Stand-in for a part of the Android host that Robolectric lacks: the name lookup of a network that
 * an app asked for (android.net.Network.getAllByName, which Android answers through that network's
 * DNS with a libcore call the JVM has not). Robolectric's host has one network, so a name is looked
 * up the JVM's way; everything else stays Robolectric's ShadowNetwork.
 */
package stubs.host;

import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class ShadowNetworkLookup extends ShadowNetwork {

    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
