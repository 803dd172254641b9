package SelteVia;

/**
 * Writable settings for the firewall definition.
 * This class refuses to change settings while it is connected.
 */

public class FirewallSettings extends BaseObject {

    /**
     * Checked by every setter that guards itself. Only setConnected changes it.
     */
    private boolean connected = false;
    
    private String authorization = "";
    private String host = "";
    private String password = "";
    private int port = 0;
    private int type = 0; 
    private String user = "";
    private boolean autoDetect = false;

    private String firewallScheme = "";

    private String firewallRealm = "";

    /**
     * Returns the private instance variable authorization.
     */
    public String getAuthorization() { return authorization; }

    /**
     * Returns the private instance variable host.
     */
    public String getHost() { return host; }

    /**
     * Returns the private instance variable password.
     */
    public String getPassword() { return password; }

    /**
     * Returns the private instance variable port.
     */
    public int getPort() { return port; }

    /**
     * Returns the private instance variable type.
     */
    public int getType() { return type; }

    /**
     * Returns the private instance variable user.
     */
    public String getUser() { return user; }

    /**
     * Returns the private instance variable connected.
     */
    public boolean isConnected() { return connected; }

    /**
     * Returns the private instance variable autodetect.
     */
    public boolean isAutoDetect() { return autoDetect; }

    /**
     * Returns the private instance variable firewall scheme.
     */
    public String getFirewallScheme() { return firewallScheme; }

    /**
     * Returns the private instance variable firewall realm.
     */
    public String getFirewallRealm() { return firewallRealm; }


    /**
     * Sets the authorization value.
     * Pass the empty string to remove it.
     * @exception Pop3Exception  Thrown when connected.
     * @param authorization  Authorization value.
     */
    public void setAuthorization( String authorization ) throws Pop3Exception {
        if (connected)
            throw new Pop3Exception(211, "Cannot change Firewall Authorization while connected.");
        // Set as given. A later setUser or setPassword recomputes and overwrites it.
        this.authorization = (authorization == null)? "" : authorization;
    }


    /**
     * Sets the host name of the Internet firewall system.
     * Pass the empty string to remove it.
     * @exception Pop3Exception  Thrown when connected.
     * @param h  Host name.
     */
    public void setHost( String h ) {
        if (connected)
            throw new Pop3Exception(211, "Cannot change Firewall Host while connected.");
        host = (h == null)? "" : h;
    }


    /**
     * Sets the password for authentication.
     * Pass the empty string to remove it.
     * @exception Pop3Exception  Thrown when connected.
     * @param password  Password.
     */
    public void setPassword( String password ) {
        if (connected)
            throw new Pop3Exception(211, "Cannot change Firewall Password while connected.");
        this.password = (password == null)? "" : password;
        // Both setUser and setPassword recompute the value, so the order of the two calls does not
        // matter.
        updateAuthorization();
    }


    /**
     * Sets the port of the Internet firewall system.
     * Pass 0 to set it to the default -- the port will be derived from
     * the firewall type.
     * @exception Pop3Exception  Thrown when connected.
     * @param port  Firewall port.
     */
    public void setPort( int port ) {
        if (connected)
            throw new Pop3Exception(211, "Cannot change Firewall Port while connected.");
        this.port = port;
    }


    /**
     * Sets the Internet firewall system type.
     * If no port is set, it becomes 80 for type 1 and 1080 otherwise.
     * @exception Pop3Exception  Thrown when connected.
     * @param ftype  Firewall type.
     */
    public void setType( int ftype ) {
        if (connected)
            throw new Pop3Exception(211, "Cannot change Firewall Type while connected.");
        type = ftype;
        // Only a zero port is filled. setType(1) gives 80, and a later setType(2) keeps 80. Call
        // setPort before setType to keep a chosen port.
        if (port == 0)
            port = ((type == 1)?80:1080);
    }


    /**
     * Sets the user name for authentication.
     * Pass the empty string to remove it.
     * @exception Pop3Exception  Thrown when connected.
     * @param user  User name.
     */
    public void setUser( String user ) {
        if (connected)
            throw new Pop3Exception(211, "Cannot change Firewall User while connected.");
        this.user = (user == null)? "" : user;
        updateAuthorization();
    }

    /**
     * Sets whether the firewall settings are automatically detected.
     */
    public void setAutoDetect( boolean s ) {
        // The platform check runs before the connected check, so enabling it where unsupported
        // fails with 702 even while connected. Disabling skips this check.
        if (s && !CommonUtil.isEnabled(Features.PROXY_AUTO_DETECT)) throw new Pop3Exception(702, "Automatic firewall detection functionality is not available in android.");

        if (connected)
            throw new Pop3Exception(211, "Cannot change Firewall AutoDetect while connected.");
        autoDetect = s;
    }

    /**
     * Sets the Firewall scheme.
     */
    public void setFirewallScheme(String s) { firewallScheme = s; }

    /** 
     * Sets the Firewall realm.
     */
    public void setFirewallRealm(String s) { firewallRealm = s; }

    /**
     * Updates the authentication.
     * If user is empty and password is empty, authorization is cleared.
     */
    private void updateAuthorization() {
        if (user.length() == 0 && password.length() == 0) {
            authorization = "";
        }
        else {
            authorization = Base64Encoder.encodeBase64(user + ":" + password);
        }
    }

    /**
     * Marks the settings as connected.
     * @param b Connection state.
     */
    public void setConnected(boolean b) {
        connected = b;
    }
}
