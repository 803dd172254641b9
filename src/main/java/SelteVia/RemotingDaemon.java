/*
 * Starts a remoting server from parsed command-line options plus an optional INI configuration
 * file, and defines those options. buildOptions registers every option; parseArgs turns raw
 * arguments into ParsedArgs with it, and runServer uses a fresh copy to print help. runServer
 * settles settings in a fixed order: built-in defaults, then the config file, then command-line
 * flags, which override both for most settings. It then registers users and databases, grants
 * access, tests the connection, and only then sets the port and limits and calls start. Any
 * exception is logged, help is printed, the server is stopped and a generic startup exception is
 * thrown.
 */
package SelteVia;

import java.util.Hashtable;
import java.util.Vector;

public class RemotingDaemon {
    /**
     * Each option has a one-letter flag, used by runServer to read the parsed line, and a long
     * key, used for the option's long name and for INI keys. These are public static fields that
     * are not final, so changing one at runtime changes both what buildOptions registers and what
     * runServer looks up.
     */
    public static String CONNECTION_FLAG = "c";
    public static String CONNECTION_KEY = "connection";

    public static String DATABASE_FLAG = "d";
    public static String DATABASE_KEY = "database";

    public static String CONFIG_FLAG = "f";
    public static String CONFIG_FILE_KEY = "config-file";

    public static String LOG_FLAG = "g";
    public static String LOG_FILE_KEY = "logfile";
    public static String LOG_FORMAT_KEY = "logformat";
    public static String LOG_FORMAT_FLAG = "F";

    public static String HELP_FLAG = "h";
    public static String HELP_KEY = "help";

    public static String LICENSE_FLAG = "l";
    public static String LICENSE_KEY = "license";

    public static String MAX_CONNECTIONS_FLAG = "m";
    public static String MAX_CONNECTIONS_KEY = "max-connections";

    public static String NODE_ID_FLAG = "n";
    public static String NODE_ID_KEY = "nodeid";

    public static String BUILD_FLAG = "b";
    public static String BUILD_KEY = "build";

    public static String PORT_FLAG = "P";
    public static String PORT_KEY = "port";

    public static String PASSWORD_FLAG = "p";
    public static String PASSWORD_KEY = "password";

    /**
     * Session timeout has no short flag: buildOptions registers it with a null flag, and runServer
     * reads it from the parsed line by this long name.
     */
    public static String SESSION_TIMEOUT_KEY = "session-timeout";

    public static String PROTOCOL_FLAG = "t";
    public static String PROTOCOL_KEY = "protocol";
    /**
     * The test option also has no short flag; it is registered with a required argument named
     * "Database" and is read by this long name.
     */
    public static String TEST_KEY = "test";

    public static String USER_FLAG = "u";
    public static String USER_KEY = "user";

    public static String VERBOSITY_FLAG = "v";
    public static String VERBOSITY_KEY = "verbosity";
    public static String VERSION_KEY = "version";

    /**
     * Only TDS is compared, ignoring case, to choose the tdsd section and enable the config
     * section; any other protocol value uses the mysqld section.
     */
    public static String TDS_PROTOCOL = "TDS";
    public static String MYSQL_PROTOCOL = "MYSQL";

    public static String SSL_CERT_KEY = "ssl-cert";
    public static String SSL_SUBJECT_KEY = "ssl-subject";
    public static String SSL_PASSWORD_KEY = "ssl-password";

    public static String INSTALL_SERVICE_KEY = "install-service";
    public static String UNINSTALL_SERVICE_KEY = "uninstall-service";
    public static String RUN_AS_SERVICE_KEY = "runAsAService";

    /**
     * INI section names read by runServer. Exactly one of mysqld or tdsd supplies port, limits,
     * logging and SSL settings, depending on the final protocol.
     */
    public static String MYSQLD_SECTION = "mysqld";
    public static String TDSD_SECTION = "tdsd";
    public static String USERS_SECTION = "users";
    public static String COMMON_SECTION = "common";
    public static String DATABASES_SECTION = "databases";
    public static String ACL_SECTION = "acl";
    public static String MYSQL_VARS_SECTION = "mysql_vars";
    public static String CONFIG_SECTION = "config";

    /**
     * Config path used when no -f flag is given. If no file exists at this path, the config step
     * is skipped and only command-line values and defaults apply.
     */
    public static String DEFAULT_CONFIG_FILE = "CData.JDBC.GoogleBigQuery.Remoting.ini";

    /**
     * The three shorter overloads all delegate here: this one adds no argument, the next adds an
     * optional argument, and the String one adds a required argument with a display name.
     */
    static void addOption(ItemCollection options, String key, String flag, String description) throws CacheException {
        addOption(options, key, flag, description, false, false, null);
    }


    static void addOption(ItemCollection options, String key, String flag, String description, boolean hasArg) throws CacheException {
        addOption(options, key, flag, description, hasArg, false, null);
    }

    static void addOption(ItemCollection options, String key, String flag, String description, String argName) throws CacheException {
        addOption(options, key, flag, description, true, true, argName);
    }

    /**
     * Options with a required argument are built with build() and no flag, so they are reachable
     * only by long name. An optional argument is named after the key itself. For example, "test"
     * becomes a long-only option whose required argument is shown as "Database".
     */
    static void addOption(ItemCollection options, String key, String flag, String description, boolean hasArg, boolean argRequired,
                          String argName) throws CacheException {

        if (hasArg) {
            if (argRequired) {
                options.add(new OptionDefBuilder().withLongName(key).withArgument().withArgName(argName).requireArgument().withDescription(description).build());
            } else {
                options.add(new OptionDefBuilder().withLongName(key).withArgument().withArgName(key).withDescription(description).build(flag));
            }
        } else {
            options.add(new OptionDefBuilder().withLongName(key).withDescription(description).build(flag));
        }
    }

    /**
     * Command-line values usually win over config values. For example, if the config gives port
     * 3307 and -P 4000 is passed, portNum ends as 4000. Protocol is the exception: a protocol in
     * the config common section replaces the -t value.
     */
    public static void runServer(RemotingServer s, ParsedArgs line, String serviceName) throws Exception {
	    String dbName = "";
	    String userName = "";
        String password = "";

        // Defaults used when neither the config file nor the command line sets a value: port 3306,
        // 25 connections and a 20-second session timeout.
        int portNum = 3306;
        int maxConnections = 25;
        int sessionTimeout = 20;

        String protocol = MYSQL_PROTOCOL;
        s.setServiceName(serviceName);
        String connection = null;
        String dbKey = "";

        int verbosity = 1;
        LogRotation logFmt = LogRotation.Weekly;
        String logFileName = null;

        String configFile = DEFAULT_CONFIG_FILE;
        IniFile config = null;

        Vector usersList = null;
        Vector dbList = null;

        // Maps each database name, trimmed and upper-cased, to its connection string, so logging
        // and the -test lookup can match names ignoring case.
        Hashtable dbListHash = new Hashtable();
        Vector aclDBList = null;
        
        // Filled only from the acl section. Each key is a database name, and its value is the
        // array of user names taken from that key's comma-separated value.
        Hashtable userMap = new Hashtable();

        String sslCertFile = "";
        String sslCertSubject = "";
        String sslCertPassword = "";

        ItemCollection opts = buildOptions();
        HelpFormatter formatter = new HelpFormatter();
        try {
            //
            // help
            //
            if (line.has(HELP_FLAG)) {
                // Help is printed and the method returns before any setting is applied or the
                // server is started.
                formatter.printHelp(serviceName, opts);
                return;
            }

            if (line.has(PROTOCOL_FLAG)) {
                protocol = line.get(PROTOCOL_FLAG);
            }
            // The protocol is applied before the config file is read, so the server is already
            // configured for the command-line or default protocol if no config file exists.
            s.setProtocol(protocol);

            if (line.has(CONFIG_FLAG)) {
                configFile = line.get(CONFIG_FLAG);
            }

            s.applyProtocol();

            if (!StringUtil2.isEmpty(configFile)) {
                if (StringUtil2.fileExists(configFile)) {
                    config = IniFile.load(configFile);
                    if (config!= null) {
                        // common properties
                        if (config.hasSection(COMMON_SECTION)) {
                            // A protocol in the common section overrides -t and is applied again,
                            // so the protocol section chosen next matches it.
                            if (!StringUtil2.isEmpty(config.getValue(COMMON_SECTION, PROTOCOL_KEY))) {
                                protocol = config.getValue(COMMON_SECTION, PROTOCOL_KEY);
                                s.setProtocol(protocol);
                                s.applyProtocol();
                            }
                        }

                        // The section is chosen only after the protocol is final. For example,
                        // protocol "tds" in any letter case reads the tdsd section; anything else
                        // reads mysqld.
                        String protocolSection = MYSQLD_SECTION;
                        if (protocol != null && protocol.equalsIgnoreCase(TDS_PROTOCOL)) {
                            protocolSection = TDSD_SECTION;
                        }

                        if (config.hasSection(protocolSection)) {
                            if (!StringUtil2.isEmpty(config.getValue(protocolSection, PORT_KEY))) {
                                String portStr = config.getValue(protocolSection, PORT_KEY);
                                // Integer.parseInt throws on a non-numeric value. The outer catch
                                // then aborts startup, and the same applies to the other numeric
                                // settings.
                                portNum = Integer.parseInt(portStr);
                            }

                            if (!StringUtil2.isEmpty(config.getValue(protocolSection, MAX_CONNECTIONS_KEY))) {
                                String maxstr = config.getValue(protocolSection, MAX_CONNECTIONS_KEY);
                                maxConnections = Integer.parseInt(maxstr);
                            }

                            if (!StringUtil2.isEmpty(config.getValue(protocolSection, SESSION_TIMEOUT_KEY))) {
                                String sstr = config.getValue(protocolSection, SESSION_TIMEOUT_KEY);
                                sessionTimeout = Integer.parseInt(sstr);
                            }

                            if (!StringUtil2.isEmpty(config.getValue(protocolSection, VERBOSITY_KEY))) {
                                String verbosityStr = config.getValue(protocolSection, VERBOSITY_KEY);
                                verbosity = Integer.parseInt(verbosityStr);
                            }

                            // Unlike the neighbouring keys, this is assigned without an emptiness
                            // check, so whatever getValue returns replaces the null default.
                            logFileName = config.getValue(protocolSection, LOG_FILE_KEY);

                            if (!StringUtil2.isEmpty(config.getValue(protocolSection, SSL_CERT_KEY))) {
                                sslCertFile = config.getValue(protocolSection, SSL_CERT_KEY);
                            }

                            if (!StringUtil2.isEmpty(config.getValue(protocolSection, SSL_SUBJECT_KEY))) {
                                sslCertSubject = config.getValue(protocolSection, SSL_SUBJECT_KEY);
                            }

                            if (!StringUtil2.isEmpty(config.getValue(protocolSection, SSL_PASSWORD_KEY))) {
                                sslCertPassword = config.getValue(protocolSection, SSL_PASSWORD_KEY);
                            }

                            if (!StringUtil2.isEmpty(config.getValue(protocolSection, LOG_FORMAT_KEY))) {
                                String intStr = config.getValue(protocolSection, LOG_FORMAT_KEY);
                                // The config value is mapped through toRotation, so any number
                                // outside 0..3 becomes Daily.
                                logFmt = toRotation(Integer.parseInt(intStr));
                            }
                        }

                        // users section
                        if (config.hasSection(USERS_SECTION)) {
                            // Only key names are kept here. Each user's password is read later
                            // with getValue when users are registered.
                            usersList = config.getKeys(USERS_SECTION);
                        }

                        if (config.hasSection(DATABASES_SECTION)) {
                            dbList = config.getKeys(DATABASES_SECTION);
                        }

                        // ACL list
                        if (config.hasSection(ACL_SECTION)) {
                            aclDBList = config.getKeys(ACL_SECTION);
                            for (java.util.Iterator it = aclDBList.iterator(); it.hasNext(); ) {
                                String dbn = (String)it.next();
                                String users = config.getValue(ACL_SECTION, dbn);
                                // Each entry is split on commas; the resulting names are trimmed
                                // only when grantAccess is called.
                                userMap.put(dbn, StringUtil2.split(users, ","));
                            }
                        }

                        // MySQL Server Variables
                        if (config.hasSection(MYSQL_VARS_SECTION)) {
                            Vector tList = config.getKeys(MYSQL_VARS_SECTION);
                            if (tList != null) {
                                java.util.Iterator it = tList.iterator();
                                String name;
                                while (it.hasNext()) {
                                    name = (String)it.next();
                                    String value = config.getValue(MYSQL_VARS_SECTION, name);
                                    s.setVariable(name.trim(), value.trim());
                                }
                            }
                        }

                        // TDS configuration values
                        if (protocol.equalsIgnoreCase(TDS_PROTOCOL) && config.hasSection(CONFIG_SECTION)) {
                            Vector tList = config.getKeys(CONFIG_SECTION);
                            if (tList != null) {
                                java.util.Iterator it = tList.iterator();
                                String name;
                                while (it.hasNext()) {
                                    name = (String)it.next();
                                    String value = config.getValue(CONFIG_SECTION, name);
                                    s.setVariable(name.trim(), value.trim());
                                }
                            }
                        }
                    }
                }
            }

            //
            // connection
            //
            if (line.has(CONNECTION_FLAG)) {
                // Command-line values below are read after the config file, so each one present
                // replaces the config or default value for that setting.
                connection = line.get(CONNECTION_FLAG);
            }

            //
            // database
            //
            if (line.has(DATABASE_FLAG)) {
                dbName = line.get(DATABASE_FLAG);
            }

            //
            // user
            //
            if (line.has(USER_FLAG)) {
                userName = line.get(USER_FLAG);
            }

            //
            // password
            //
            if (line.has(PASSWORD_FLAG)) {
                password = line.get(PASSWORD_FLAG);
            }

            //
            // port
            //
            if (line.has(PORT_FLAG)) {
                String value = line.get(PORT_FLAG);
                portNum = Integer.parseInt(value);
            }

            //
            // max-connections
            //
            if (line.has(MAX_CONNECTIONS_FLAG)) {
                String value = line.get(MAX_CONNECTIONS_FLAG);
                maxConnections = Integer.parseInt(value);
            }

            //
            // session-timeout
            //
            if (line.has(SESSION_TIMEOUT_KEY)) {
                String value = line.get(SESSION_TIMEOUT_KEY);
                sessionTimeout = Integer.parseInt(value);
            }

            //
            // verbosity
            //
            if (line.has(VERBOSITY_FLAG)) {
                String value = line.get(VERBOSITY_FLAG);
                verbosity = Integer.parseInt(value);
            }

            //
            // logfile
            //
            if (line.has(LOG_FLAG)) {
                logFileName = line.get(LOG_FLAG);
            }

            //
            // logformat
            //
            if (line.has(LOG_FORMAT_FLAG)) {
                String intStr = line.get(LOG_FORMAT_FLAG);
                logFmt = toRotation(Integer.parseInt(intStr));
            }

            // Logging settings are pushed to the server only after both sources are merged, so
            // they reflect the final precedence.
            s.setVariable(RemotingServer.VERBOSITY, verbosity);
            s.setVariable(RemotingServer.LOG_FILE, logFileName);
            s.setVariable(RemotingServer.LOG_ROTATION, logFmt);


            // sslType stays 6 unless the certificate file has a .pfx extension, ignoring case, in
            // which case 2 is passed. A configured certificate path with no file behind it is
            // skipped without error.
            int sslType = 6;
            if (!StringUtil2.isEmpty(sslCertFile)) {
                if (StringUtil2.fileExists(sslCertFile)) {
                    String ft = StringUtil2.getExtension(sslCertFile);
                    if (StringUtil2.equalsIgnoreCase(".pfx", ft)) {
                        sslType = 2;
                    }
                    s.setSslCertificate(sslType, sslCertFile, sslCertPassword, sslCertSubject);
                }
            }

            // overwrite users list with values passed in
            if (StringUtil2.isEmpty(userName)) {
                // no user name was given so use config list if possible
                if (config != null && usersList != null) {
                    // Without -u, every key in the users section is added with its config value as
                    // the password.
                    for (java.util.Iterator it = usersList.iterator(); it.hasNext();) {
                        String uname = (String)it.next();
                        s.addUser(uname.trim(), config.getValue(USERS_SECTION, uname));
                    }
                }
            } else {
                // With both -u and -p, only that user and password are added, and the users
                // section is not consulted.
                if (!StringUtil2.isEmpty(password)) {
                    // user was provided with a password
                    s.addUser(userName.trim(), password);
                } else {
                    // user shortcut was used
                    if (config != null && usersList != null) {
                        // With -u but no -p, only config users whose trimmed name matches ignoring
                        // case are added, with the config password. If none match, no user is
                        // added.
                        for (java.util.Iterator it = usersList.iterator(); it.hasNext();) {
                            String uname = (String)it.next();
                            // only add the given user if it is in the list
                            if (StringUtil2.equalsIgnoreCase(uname.trim(), userName.trim())) {
                                s.addUser(uname.trim(), config.getValue(USERS_SECTION, uname));
                            }
                        }
                    }
                }
            }
            // Without -d, every entry in the databases section is registered. If -c was given,
            // each of those databases gets that one connection string instead of its config value.
            if (StringUtil2.isEmpty(dbName)) {
                if (config != null && dbList != null) {
                    // database name wasn't provided so, fall back to the
                    // config file
                    // check if a connection string was provided
                    boolean useConfig = true;
                    String dbn = "";
                    if (!StringUtil2.isEmpty(connection)) {
                        useConfig = false;
                    }
                    for (java.util.Iterator it = dbList.iterator(); it.hasNext();) {
                        dbn = (String)it.next();
                        
                        String connString;
                        if (useConfig) {
                            connString = config.getValue(DATABASES_SECTION, dbn);
                        } else {
                            connString = connection;
                        }

                        String absConnString = ConnectionStrings.normalize(connString);
                        dbn = dbn.trim();
                        s.addDatabase(dbn, absConnString.trim());
                        // The key is upper-cased so later lookups by name ignore case.
                        dbListHash.put(dbn.toUpperCase(), absConnString.trim());
                    }
                    // if database is null and dbList isn't null then we need
                    // to restore connection string
                    if (useConfig && dbList != null && dbList.size()>0) {
                        // When config strings were used, the first listed database's string
                        // becomes the default connection. For example, entries Sales then HR make
                        // Sales's normalized string the connection that is checked and tested
                        // below.
                        connection = (String) dbListHash.get(((String)dbList.get(0)).trim().toUpperCase());
                    }
                }
            } else {
                // With both -d and -c, that single database is registered with the normalized -c
                // string, and config databases are ignored.
                if (!StringUtil2.isEmpty(connection)) {
                    connection = ConnectionStrings.normalize(connection);
                    s.addDatabase(dbName.trim(), connection.trim());
                } else {
                    // With -d but no -c, the first config entry whose trimmed name matches
                    // ignoring case supplies the connection, and break stops at that match. With
                    // no match, connection stays null and the emptiness check below ends startup.
                    if (config != null && dbList != null) {
                        // we didn't get a connection string so try reading it
                        // from the config file
                        for (java.util.Iterator it = dbList.iterator(); it.hasNext();) {
                            String dbn = (String)it.next();

                            // only add the given database if it is in the list
                            if (StringUtil2.equalsIgnoreCase(dbn.trim(), dbName.trim())) {
                                connection = config.getValue(DATABASES_SECTION, dbn);

                                connection = ConnectionStrings.normalize(connection);
                                s.addDatabase(dbn.trim(), connection.trim());
                                break;
                            }
                        }
                    }
                }
                // set connection in hash; with no connection the empty check below stops the start
                if (connection != null) {
                    dbListHash.put(dbName.trim().toUpperCase(), connection.trim());
                }
            }

            // If an acl section exists, EnableGrant is set and only the listed users are granted
            // access to the listed databases. Otherwise, when both config lists exist, every
            // config user is granted every config database, even when -u or -d narrowed the
            // registered users or databases. Otherwise a single grant is made from the -d and -u
            // values, which may be empty strings.
            if (null != aclDBList) {
                // set EnableGrant property
                s.setVariable("EnableGrant", "TRUE");
                Object userList;
                for (java.util.Iterator it = aclDBList.iterator(); it.hasNext();) {
                    String dbn = (String)it.next();
                    // all the users that have been granted access
                    userList = userMap.get(dbn);
                    if (userList != null) {
                        for (int i = 0; i < ((String[])userList).length; i++) {
                            String user = ((String[])userList)[i];
                            s.grantAccess(dbn.trim(), user.trim());
                        }
                    }
                }
            } else if (dbList != null && usersList != null) {
                if (dbList != null && usersList != null) {
                    for (java.util.Iterator it = dbList.iterator(); it.hasNext();) {
                        String dbn = (String)it.next();
                        for (java.util.Iterator it2 = usersList.iterator(); it2.hasNext();) {
                            String user = (String)it2.next();
                            s.grantAccess(dbn.trim(), user.trim());
                        }
                    }
                }
            } else {
                s.grantAccess(dbName.trim(), userName.trim());
            }

            try {
                // A log-file write failure is only reported through logError and does not stop
                // startup.
                StringUtil2.appendToFile(Messages.format("{0} remoting server is starting.", new Object[]{serviceName}), s.getLogFile());
            } catch (CacheException ce) {
                s.logError(Messages.format("The remoting server can't write to the log file at '{0}'. Error: {1}.",
                        new Object[]{s.getLogFile(), ce.getMessage()}));
            }

            // This check runs inside the try block, so an empty connection is reported through the
            // catch block as a generic startup failure.
            if (StringUtil2.isEmpty(connection)) {
                throw Messages.createException("", "The connection string cannot be empty.", new Object[0]);
            }

            if (!StringUtil2.isEmpty(dbName)) {
                // Connection strings are logged only after maskSecrets has been applied to them.
                s.logInfo(Messages.format("The database [{0}] connection string is {1}.", new Object[]{dbName, StringUtil2.maskSecrets(connection)}));
            } else if (dbList != null) {
                for (java.util.Iterator it = dbList.iterator(); it.hasNext();) {
                    String dbn = (String)it.next();
                    // The name is trimmed and upper-cased the same way as the keys stored in
                    // dbListHash, so each listed database finds its string.
                    String cStr = (String)dbListHash.get(dbn.trim()
                            .toUpperCase());
                    s.logInfo(Messages.format("The database [{0}] connection string is {1}.", new Object[]{dbn, StringUtil2.maskSecrets(cStr)}));
                }
            }

            // A -test name that is found in dbListHash, ignoring case, selects that database's
            // string. An empty or unknown name falls back to the default connection. The test runs
            // before start, so a failing connection keeps the server from listening.
            if (line.has(TEST_KEY)) {
                String value = line.get(TEST_KEY);
                if (!StringUtil2.isEmpty(value)
                        && dbListHash.containsKey(value.toUpperCase())) {
                    connection = (String) dbListHash.get(value.toUpperCase());
                    s.testConnection(connection);
                } else {
                    s.testConnection(connection);
                }
            } else {
                s.testConnection(connection);
            }
            s.logInfo(Messages.get("Connection test successful."));

            // Port and limits are applied only after the connection test has passed, and
            // immediately before start.
            s.setPort(portNum);
            s.setMaxConnections(maxConnections);
            s.setSessionTimeout(sessionTimeout);
            s.start();

            s.logInfo(Messages.format("{0} running on port {1}.", new Object[]{s.getServerName(), "" + portNum}));
        } catch (Exception e) {
            // The catch block logs the error, prints help, tries to stop the server while ignoring
            // errors from stop, and throws a generic exception. The original cause is kept only in
            // the log message.
            s.logError(Messages.format("Error: {0}", new Object[]{StringUtil2.getErrorMessage(e)}));
            formatter.printHelp(serviceName, opts);
            if (s != null) {
                try {
                    s.stop();
                } catch (Exception ignore) {
                }
            }
            throw Messages.createException("RemotingException", "The remoting daemon cannot be started.", new Object[0]);
        }
    }

    /**
     * A new collection is built on each call, so parseArgs and runServer each hold separate
     * copies. The nodeid, build, license and version options are registered here, but runServer
     * never reads them.
     */
    public static ItemCollection buildOptions() throws CacheException {
        ItemCollection opts = new ItemCollection();

        // help
        addOption(opts, HELP_KEY, HELP_FLAG, Messages.get("Display this help and exit."));

        // database
        addOption(opts, DATABASE_KEY, DATABASE_FLAG, Messages.get("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."), true);

        // user
        addOption(opts, USER_KEY, USER_FLAG, Messages.get("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."), true);

        // password
        addOption(opts, PASSWORD_KEY, PASSWORD_FLAG, Messages.get("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored."), true);

        // connection
        addOption(opts, CONNECTION_KEY, CONNECTION_FLAG, Messages.get("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."), true);

        // port
        addOption(opts, PORT_KEY, PORT_FLAG, Messages.get("The port number to use to listen for TCP/IP connections. The default is 3306."), true);

        // max-connections
        addOption(opts, MAX_CONNECTIONS_KEY, MAX_CONNECTIONS_FLAG, Messages.get("The maximum number of allowed TCP/IP connections. The default value is 25 connections."), true);

        // session-timeout
        addOption(opts, SESSION_TIMEOUT_KEY, null, Messages.get("The session timeout time in seconds. The default is 20."), true);

        // config-file
        addOption(opts, CONFIG_FILE_KEY, CONFIG_FLAG, Messages.get("The path of the configuration file for the daemon."), true);

        // protocol
        addOption(opts, PROTOCOL_KEY, PROTOCOL_FLAG, Messages.get("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL."), true);

        // logfile
        addOption(opts, LOG_FILE_KEY, LOG_FLAG, Messages.get("The path of the logfile."), true);

        // logformat
        addOption(opts, LOG_FORMAT_KEY, LOG_FORMAT_FLAG, Messages.get("The log rotation: 0 (none), 1 (daily), 2 (weekly) or 3 (monthly). The default is 2."), true);

        // verbosity
        addOption(opts, VERBOSITY_KEY, VERBOSITY_FLAG, Messages.get("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1."), true);

        // test
        addOption(opts, TEST_KEY, "", Messages.get("The database to test the connection with. If this property is not specified, the default database is used."), "Database");

        // nodeid
        addOption(opts, NODE_ID_KEY, NODE_ID_FLAG, Messages.get("Displays the NodeId of this machine."));

        // build
        addOption(opts, BUILD_KEY, BUILD_FLAG, Messages.get("Displays the build number of this JDBC driver."));

        // license
        addOption(opts, LICENSE_KEY, LICENSE_FLAG, Messages.get("Installs the license on this machine. This option will prompt you for the type of license and other details."));


        // version
        addOption(opts, VERSION_KEY, null, Messages.get("Displays the version of the driver."));

        return opts;
    }

    public static ParsedArgs parseArgs(String[] args) throws Exception {
        ItemCollection opts = buildOptions();
        ArgsParser parser = new ArgsParser();
        // Parsing uses the same option set that runServer prints as help, so flags accepted here
        // match the help text.
        return parser.parse(opts, args);
    }

    /**
     * Maps 0, 1, 2 and 3 to None, Daily, Weekly and Monthly. Any other value falls back to Daily,
     * not to the Weekly default; for example, -F 7 gives Daily.
     */
    private static LogRotation toRotation(int frmt) {
        switch (frmt) {
            case 0:
                return LogRotation.None;
            case 1:
                return LogRotation.Daily;
            case 2:
                return LogRotation.Weekly;
            case 3:
                return LogRotation.Monthly;
        }

        return LogRotation.Daily;
    }
}
