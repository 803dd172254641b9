/*
 * Holds proxy host, port, credentials, authentication mode and type, and an auto-detect flag. It
 * keeps a cached authorization header in step with the username and password. Setting the username
 * or password normalizes the value and calls updateAuthorization, which builds a Basic header only
 * in mode 0. Setting the mode or a raw header clears or replaces that cache. The static helpers
 * read the proxy switch, server and bypass list from the Windows Internet Settings registry key
 * and ignore instance state.
 */
package SelteVia;

public class ProxySettings extends BaseObject {

    public ProxySettings() { }

    public ProxySettings(String hostName, int portNumber) {
        this(hostName, portNumber, "", "", 0, false);
    }

    public ProxySettings(String hostName, int portNumber, String password, String userName) {
        this(hostName, portNumber, password, userName, 0, false);
    }

    /**
     * Fields are set through the setters, so names and passwords are normalized and the cached
     * header is rebuilt. setAutoDetect runs last and throws 702 when auto-detection is asked for
     * and PROXY_AUTO_DETECT is off; the shorter constructors ask for none.
     */
    public ProxySettings(String hostName, int portNumber, String password, String userName, int authenticationScheme, boolean autoDetect) {
        setHost(hostName);
        setUsername(userName);
        setPort(portNumber);
        setAuthType(authenticationScheme);
        setPassword(password);
        setAutoDetect(autoDetect);
    }

    /**
     * This is the cached header value. It is public, so code can overwrite it directly without
     * changing m_authMode, unlike setAuthorization.
     */
    public String authorization = "";

    public int getAuthMode() {
        return m_authMode;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getUsername() {
        return m_user;
    }

    public int getPort() {
        return m_port;
    }

    public String getHost() {
        return m_host;
    }

    /**
     * Maps auth type 0 to 3 only when the caller asks for the auto-detected value; every other
     * stored type is returned unchanged.
     */
    public int resolveAuthType(boolean useAutoDetected) {
        if (m_authType == 0 && useAutoDetected) {
            return 3;
        }
        return m_authType;
    }

    public int getAuthType() {
        return m_authType;
    }

    public String getPassword() {
        return m_password;
    }

    public boolean isAutoDetect() {
        return m_autoDetect;
    }

    /**
     * A real mode change drops the cached header, and mode 3 also clears the credentials. The
     * header is not rebuilt here, so in mode 0 it stays empty until the username or password is
     * set again.
     */
    public void setAuthMode(int mode) {
        if (m_authMode != mode) {
            authorization = "";
            if (mode == 3) {
                m_user = "";
                m_password = "";
            }
        }
        m_authMode = mode;
    }

    /**
     * Null becomes empty, and the mode becomes 2. updateAuthorization has no case for 2, so later
     * credential changes keep this header unless one of them is empty, which clears it.
     */
    public void setAuthorization(String pAuthorization) {
        authorization = pAuthorization == null ? "" : pAuthorization;
        m_authMode = 2;
    }

    /**
     * Setting the username and the password in either order works, since each call rebuilds the
     * header from both current values.
     */
    public void setUsername(String value) {
        m_user = CommonUtil.normalize(value);
        updateAuthorization();
    }

    public void setPort(int pPort) {
        m_port = pPort;
    }

    public void setHost(String pHost) {
        m_host = pHost != null ? pHost : "";
    }

    public void setAuthType(int authType) {
        m_authType = authType;
    }

    public void setPassword(String pValue) {
        m_password = CommonUtil.normalize(pValue);
        updateAuthorization();
    }

    /**
     * Only turning detection on is checked; turning it off always succeeds.
     */
    public void setAutoDetect(boolean autoDetect) {
        if (autoDetect && !CommonUtil.isEnabled(Features.PROXY_AUTO_DETECT)) {
            throw new BitStreamException(702, "Automatic proxy detection functionality is not available in android.");
        }
        m_autoDetect = autoDetect;
    }

    /**
     * Returns true only when the ProxyEnable value equals "1". Any failure, including a missing
     * value, either becomes BitStreamException code 0 or yields false, depending on throwError.
     */
    public static boolean isProxyEnabled(boolean throwError) throws BitStreamException {
        try {
            String keyPath = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
            String valName = "ProxyEnable";
            return WindowsRegistry.readValue(keyPath, valName).equals("1");
        } catch (Exception e) {
            if (throwError) {
                throw new BitStreamException(0, BitStreamException.messageOf(e));
            }
        }
        return false;
    }

    /**
     * On failure this returns an empty string unless throwError asks for BitStreamException.
     */
    public static String readProxyServer(boolean throwError) throws BitStreamException {
        try {
            String keyPath = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
            String valName = "ProxyServer";
            return WindowsRegistry.readValue(keyPath, valName);
        } catch (Exception e) {
            if (throwError) {
                throw new BitStreamException(0, BitStreamException.messageOf(e));
            }
        }
        return "";
    }

    /**
     * The tests run in order: scheme, then port, then host, and the first hit returns true. Any
     * exception while reading or matching gives false, as does an empty list.
     */
    public static boolean isBypassed(String host, int port, String scheme) {
        // ProxyOverride holds a ';' separated list of schemes, ports and host
        // patterns (which may contain '*') that do not use the proxy.
        String keyPath = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
        String valName = "ProxyOverride";
        try {
            String overrideList = WindowsRegistry.readValue(keyPath, valName);
            if (overrideList == null || overrideList.trim().length() == 0) {
                return false;
            }
            String[] entries = overrideList.split(";");
            for (int index = 0; index < entries.length; index++) {
                // Entries are trimmed and lowercased once, so each later comparison uses the
                // lowercased caller values.
                entries[index] = entries[index].trim().toLowerCase();
            }
            if (entries.length == 0) {
                return false;
            }
            // Check for an entry of the form "<scheme>://".
            if (scheme != null && scheme.trim().length() > 0) {
                String serverTest = scheme.trim().toLowerCase();
                if (!serverTest.endsWith("://")) {
                    serverTest = serverTest + "://";
                }
                for (int index = 0; index < entries.length; index++) {
                    if (entries[index].equals(serverTest)) {
                        return true;
                    }
                }
            }
            // Check for port
            if (port > 0) {
                // A port matches only an entry that is exactly its decimal text, such as "8080".
                for (int index = 0; index < entries.length; index++) {
                    if (entries[index].equals(port + "")) {
                        return true;
                    }
                }
            }
            // Check for host
            if (host != null && host.trim().length() > 0) {
                // Entries without '*' match only by equality; wildcard entries go through the loop
                // below, which shortens the pattern and the host in step.
                String serverTest = host.trim().toLowerCase();
                for (int index = 0; index < entries.length; index++) {
                    if (entries[index].toLowerCase().equals(serverTest)) {
                        return true;
                    }
                    // Check for '*'
                    if (entries[index].contains("*")) {
                        String overrideNoMatch = entries[index];
                        String testMatch = serverTest;
                        boolean match = false;
                        while (testMatch.length() > 0 && overrideNoMatch.length() > 0) {
                            if (overrideNoMatch == "*") {
                                match = true;
                                break;
                            }
                            if (overrideNoMatch.charAt(0) == '*') {
                                // Consecutive stars collapse into one; a pattern made only of
                                // stars matches any remaining host.
                                while (overrideNoMatch.length() > 0 && overrideNoMatch.charAt(0) == '*') {
                                    overrideNoMatch = overrideNoMatch.substring(1);
                                }
                                if (overrideNoMatch.length() == 0) {
                                    match = true;
                                    break;
                                }
                                // The literal run up to the next '*' may occur anywhere in the
                                // rest of the host, and the host is cut to start at it (at its
                                // last occurrence when no '*' follows the run). For
                                // "*.local" and "srv.local" the run ".local" is found at 3, and
                                // the next pass compares ".local" exactly.
                                int nextCharIndex = overrideNoMatch.indexOf("*");
                                nextCharIndex = nextCharIndex < 0 ? overrideNoMatch.length() : nextCharIndex;
                                String substr = overrideNoMatch.substring(0, nextCharIndex);
                                int idx = substr.length() == overrideNoMatch.length() ? testMatch.lastIndexOf(substr) : testMatch.indexOf(substr);
                                if (idx >= 0) {
                                    testMatch = testMatch.substring(idx);
                                } else {
                                    break;
                                }
                            } else {
                                int nextCharIndex = -1;
                                if ((nextCharIndex = overrideNoMatch.indexOf("*")) < 0) {
                                    match = overrideNoMatch.equals(testMatch);
                                    break;
                                } else if (testMatch.startsWith(overrideNoMatch.substring(0, nextCharIndex))) {
                                    testMatch = testMatch.substring(nextCharIndex);
                                    overrideNoMatch = overrideNoMatch.substring(nextCharIndex);
                                } else {
                                    break;
                                }
                            }
                        }
                        if (match) {
                            return true;
                        }
                    }
                }
            } else {
                // An empty or null host cannot match once the scheme and port tests have failed.
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * An empty username or password always clears the header, whatever the mode.
     */
    private void updateAuthorization() {
        if (m_password.length() == 0 || m_user.length() == 0) {
            authorization = "";
            return;
        }
        switch (m_authMode) {
            case 0: {
                // For user "u" and password "p" the header is "Basic " followed by
                // CommonUtil.encode of "u:p".
                authorization = "Basic " + CommonUtil.encode(1, m_user + ":" + m_password);
                break;
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private int m_authMode = 0;

    private String m_user = "";

    /**
     * The port is 80 until a constructor or setPort sets another value.
     */
    private int m_port = 80;

    private String m_host = "";

    private int m_authType = 0;

    private String m_password = "";

    private boolean m_autoDetect = false;
}
