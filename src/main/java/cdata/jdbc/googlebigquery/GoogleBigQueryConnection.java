/*
 * Wraps a connection base so that plain, prepared and callable statements are built through a
 * driver-specific class factory, and each of these three entry points refuses to work once the
 * clock passes a fixed cutoff. The base held by the superclass is the shared state: it supplies
 * properties and logging, and run() writes a Kerberos token back into its properties. Implementing
 * run() lets the connection be executed as a privileged action to obtain that token.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.ErrorFormatter;
import SelteVia.Logger2;
import SelteVia.DriverException;
import SelteVia.FunctionDefinition;
import SelteVia.ErrorFactory2;
import SelteVia.JDBCClassFactory;
import SelteVia.ConnectionWrapper;
import SelteVia.FunctionRegistry;
import SelteVia.GoogleBigQueryConnectionBase;
import SelteVia.StringUtil2;

import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/** 
 * A class for managing connections to the Google BigQuery
 */
public class GoogleBigQueryConnection extends ConnectionWrapper implements PrivilegedExceptionAction<Boolean>, Connection {

	/** 
	 * Creates a connection to Google BigQuery database 
	 */
	public GoogleBigQueryConnection(GoogleBigQueryConnectionBase base) {
		super(base);

	}
	
	/**
	 * A new factory is built on every call, so each statement method gets its own instance.
	 */
	@Override
	public JDBCClassFactory createClassFactory() {
		return new GoogleBigQueryJDBCClassFactory();
	}

	/**
	 * Any failure from the registry, checked or unchecked, is rethrown as a DriverException
	 * carrying the formatted message.
	 */
	public static void registerFunction(FunctionDefinition functionDefinition) throws SQLException {
		try {
			FunctionRegistry.register(functionDefinition);
		} catch(Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}
	
	@Override
	public Statement createStatement(int rst, int rsc, int rsh) throws SQLException {
		// Options are validated before the cutoff check, so bad result set options fail with their
		// own error first.
		checkStatementOptions(rst, rsc, rsh);
		GoogleBigQueryConnectionBase base = this.base;
		// Compares the current time in whole seconds with a fixed cutoff; past it, statement
		// creation always throws.
		if(System.currentTimeMillis()/1000 > 1472688000){ throw new DriverException(ErrorFactory2.formatMessage("The beta version of {0} used by this application has expired.\nPlease visit {1} for an updated version.", new Object[]{"GoogleBigQuery Data Provider 2016", "www.vendor.example"})); }
 		return createClassFactory().createStatement(this);
	}
	
	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		GoogleBigQueryConnectionBase base = this.base;
		if(System.currentTimeMillis()/1000 > 1472688000){ throw new DriverException(ErrorFactory2.formatMessage("The beta version of {0} used by this application has expired.\nPlease visit {1} for an updated version.", new Object[]{"GoogleBigQuery Data Provider 2016", "www.vendor.example"})); }
		base.log("PrepareStatement: [" + sql + "]", 5);
		return createClassFactory().createPreparedStatement(sql, this);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		GoogleBigQueryConnectionBase base = this.base;
		if(System.currentTimeMillis()/1000 > 1472688000){ throw new DriverException(ErrorFactory2.formatMessage("The beta version of {0} used by this application has expired.\nPlease visit {1} for an updated version.", new Object[]{"GoogleBigQuery Data Provider 2016", "www.vendor.example"})); }
		base.log("PrepareCall: [" + sql + "]", 5);
		return createClassFactory().createCallableStatement(sql, this);
	}

	@Override
	public Boolean run() throws Exception {
		try {
			// A missing SPN falls back to an empty string, which gives the service name "HTTP@".
			String spn = StringUtil2.valueOrDefault(base.getProperty("kerberosspn"), "");
	
			GSSManager manager = GSSManager.getInstance();
			GSSName serviceName = manager.createName("HTTP@" + spn, GSSName.NT_HOSTBASED_SERVICE, new Oid("1.3.6.1.5.5.2"));
	
	        // A null credential and lifetime 0 ask GSS-API for the default initiator credentials
	        // and the default context lifetime.
	        GSSContext context = manager.createContext(serviceName, new Oid("1.3.6.1.5.5.2"), null, 0);
	        try {
	        context.requestMutualAuth(true);  
	        context.requestConf(true);  
	        context.requestInteg(true);  
	        context.requestReplayDet(true);  
	        context.requestSequenceDet(true);  
	        
	        // Empty input starts the exchange; only this first output token is kept, encoded and
	        // stored under "kerberostoken".
	        byte[] tok = context.initSecContext(new byte[0], 0, 0);
	        base.setProperty("kerberostoken", StringUtil2.encodeBytes(tok));
	        Logger2.getLogger(base.getProperty("logfile")).log(3, "Successfully obtained Kerberos Token. KerberosSPN=" + spn);
	        return true;
	        } finally {
	        	// Disposing in finally frees the context whether or not the token was obtained.
	        	context.dispose();
	        }
		}
		catch (Exception ex) {
			// The error is logged at level 0 and the original exception is rethrown unchanged.
			Logger2.getLogger(base.getProperty("logfile")).log(0, ex.getMessage());
			throw ex;
		}
	}
	
	public void testConnection() throws Exception {
		base.flush();
	}
}
