/*
 * Stand-in for the wallet plugin's server (part of the stand-in for the mall's servers, see
 * MallServer), a billing service: /plugin/install (PluginFramework.API_INSTALL, on the host that
 * meta-data WALLET_SERVER names) offers the plugin as an archive that holds no plugin and carries
 * no signature, which the app's plugin host refuses. No wallet runs here, so nothing is ever paid
 * through it (see PayServer).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WalletServer {

    /** The plugin's archive for /plugin/install; null for other paths. */
    public byte[] answer(String path, Map<String, String> form) throws IOException {
        if (!path.equals("/plugin/install")) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in for the " + form.get("name") + " plugin: unsigned, holds no plugin.\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
