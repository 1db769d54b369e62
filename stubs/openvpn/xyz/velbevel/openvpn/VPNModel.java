// Stand-in for the maker's xyz.velbevel.openvpn.VPNModel (its VPN library is not published): the profile
// and credentials a VPN connection is started from.
package xyz.velbevel.openvpn;

import android.net.Uri;

public class VPNModel {
    public String path;
    public String name;
    public String packageName;
    /** "url" or "file". */
    public String certificateType;
    public String username;
    public String password;
    public String filePath;
    public String fileName;
    /** A document picked under scoped storage; read instead of path when set. */
    public Uri fileUri;
    /** 1 no credentials, 2 username and password, 3 private key password. */
    public int authType;
}
