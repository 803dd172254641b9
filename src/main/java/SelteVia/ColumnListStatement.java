/*
 * Runs a SELECT that has no FROM clause by evaluating each built-in function in the column list
 * once. The results become a single-row MemoryResultSet that is handed to initResults. A query
 * with a FROM clause does nothing here. Errors are reported as QueryException with code 16.
 */
package SelteVia;

import java.util.Arrays;
import java.util.Vector;

public class ColumnListStatement extends Statement {
	
	/////////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	/////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void execute(ConnectionContext conn, QueryHandle dsResults, Object[] parameters) throws QueryException {
	    try {
	        if (dsResults.getSelect().getFrom() == null) {
	        	
	            ColumnInfo cd[] = new ColumnInfo[dsResults.getSelect().getColumns().size()];
	            int cdCount = 0;
	            Vector dataColumns = new Vector();        
	            Vector rowData = new Vector();       
	            GoogleBigQueryConnectionBase c;
	            // The connection is requested with an empty name and passed to each function
	            // evaluation.
	            c =  conn.getConnection("");
	            
	            for (Expression2 column : dsResults.getSelect().getColumns()) {
	            	if (column instanceof FunctionCall) {
	            		FunctionCall function = (FunctionCall)column;
	            		// Lookup is by the column's name. A name with no built-in match goes to
	            		// the else branch and aborts the whole statement.
	            		AbstractFunction searchFunction = BuiltInFunction.lookup(column.getName());

	            		if (searchFunction != null) {
	            			DataType2 dt = searchFunction.getDataType();        		
	            			cd[cdCount++] = ColumnInfoFactory.create(column.getAlias(), dt.type, (int)dt.size, dt.precision, dt.scale, false, false, false);
	                   		// rowData collects values in the same order as cd, so value i lines up
	                   		// with column i.
	                   		rowData.add(BuiltInFunction.evaluate(c, function));

	            		} else {
	            			throw new QueryException(16,
	            					Messages.unknownFunction(column.getName().toUpperCase()));
	            		}
	            	}
	            }

	            // dataColumns holds exactly one row, the vector of evaluated values.
	            dataColumns.add(rowData);            
	            
	            Vector columns = ColumnInfoFactory.toColumns(Arrays.copyOf(cd, cdCount), (ColumnOptions)null);
	            MemoryResultSet dsMemory = new MemoryResultSet(columns, dataColumns);
	            initResults(conn, dsMemory, (short) 0, false);
	        }            
	    } catch (QueryException se) {
	    	// Rethrown as is, so the catch below does not wrap a QueryException a second time.
	    	throw se;
	    } catch (Exception e) {
	        // Any other failure, such as an error thrown inside a function evaluation, becomes
	        // code 16 with a formatted message.
	        throw new QueryException(
	        		16,
	        		ErrorFormatter.format(e));
	    }
	}
}
