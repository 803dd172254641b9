/*
 * Adds SQL text, row limit, timeout and parameter accessors to a JDBC Statement.
 */
package SelteVia;

import java.util.List;

public interface ConnectionContext2 extends java.sql.Statement {
    SqlText getConfig();
    
    int getMaxRows();
    
    int getTimeout();
    
    List<QueryParameter> getEntries();
}
