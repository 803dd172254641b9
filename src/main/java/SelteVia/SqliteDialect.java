/*
 * SQL dialect for the SQLite JDBC driver. It names column types, quotes identifiers with square
 * brackets, formats timestamp and time values as text, and reports supported features. Table
 * creation re-parses the query and rewrites DATEPART calls in the select list to strftime. It also
 * turns a single INTEGER primary-key identity column into PRIMARY KEY AUTOINCREMENT, then hands
 * the statement to a DialectFactory builder with this dialect's quoter.
 */
package SelteVia;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

class SqliteDialect extends SqlDialect
{
       public static final String DRIVER_CLASS_NAME = "org.sqlite.JDBC";
       /**
        * Each instance has its own formatters; newDialect creates a fresh instance with new ones.
        */
       SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
       SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
       
       public SqliteDialect()
       {
           super();
       }
       
       @Override
       public String getDriverClassName()
       {
           return DRIVER_CLASS_NAME;
       }

       @Override
       public Object formatValue(Object aValue, int aColumnType) throws SQLException
       {
           // DATE columns holding a Timestamp use the full timestamp pattern, time and
           // milliseconds included. Null stays null, and every other value goes to the base
           // dialect.
           if (aValue == null)
               return null;
           else if ((aColumnType == Types.TIMESTAMP || aColumnType == Types.DATE) && aValue instanceof Timestamp)
              return timestampFormat.format(aValue);
           else if (aColumnType == Types.TIME && aValue instanceof Time)
              return timeFormat.format(aValue);
           else
              return super.formatValue(aValue, aColumnType);
       }
       
       @Override
       public String getTimestampTypeName()
       {
           return "datetime";
       }
       
       @Override
       public String getDateTypeName()
       {
           return "datetime";
       }
       
       @Override
       public String getDoubleTypeName()
       {
           return "double";
       }
       
       @Override
       public boolean supportsSchemas()
       {
           return false;
       }
       
       @Override
       public String getDecimalTypeName(int precision, int scale)
       {
           // precision and scale are not part of the type name
           return "decimal";
       }
       
       @Override
       protected int getMaxIdentifierLength()
       {
           return 31;
       }
       
       @Override
       public String getLongTypeName()
       {
           return "bigint";
       }
       
       @Override
       public String getIntegerTypeName()
       {
           return "integer";
       }
       
       @Override
       public String getByteTypeName()
       {
           return "tinyint";
       }
               
       @Override
       public String getShortTypeName()
       {
           // Short values map to the same tinyint name as bytes.
           return "tinyint";
       }
       
       @Override
       public String getVarcharTypeName(int length)
       {
           // The length is placed into the name as given, so 50 gives nvarchar(50).
           return "nvarchar(" + length + ")"; 
       }
       
       @Override
       public String getQuoteIdentifierPattern()
       {
           // The identifier takes the place of %s, giving square-bracketed names.
           return "[%s]";
       }       
       
       @Override
       protected SqlDialect newDialect()
       {
    	   return new SqliteDialect();
       }
       
       protected String buildCreateTableSql(QueryHandle aQuery, boolean aRewriteFunctions) throws Exception
       {
           String r;
           ColumnFilterList v = null;
           
           // The text is parsed again so the changes below act on this copy and not on aQuery.
           QueryHandle tableQuery = QueryHandle.parse(aQuery.getText());
           
           // When rewriting, v collects every select item in order: function calls go through
           // rewriteFunction, and other items are kept.
           if (aRewriteFunctions && tableQuery.getSelectList() != null)
           {
               // rewrite the unsupported functions.
               v = new ColumnFilterList();
               for (Expression2 e : tableQuery.getSelectList().getItems())
               {
                   if (e instanceof FunctionCall)
                   {
                	   v.add(rewriteFunction((FunctionCall)e));
                   }   
                   else
                   {
                       // items that are not function calls are added as they are.
                       v.add(e);
                   }
               }
           }
           
   		// sqlite only allows auto-increment on a single INTEGER primary key column,
   		// so the identity column is turned into "PRIMARY KEY AUTOINCREMENT".
   		if (tableQuery.getCreateTable() != null)
   		{
   			ColumnDefinition autoIncCol = null;
   			int pkCnt = 0;
   			for (ColumnDefinition cd : tableQuery.getCreateTable().getColumnDefinitions())
   			{
   				// identity is only supported on a primary key column.
   				if (cd.identity != null && cd.identity.length() > 0)
   				{
   					// An identity column must be a primary key (406), must be the only identity
   					// column (407) and must have type INTEGER (408).
   					if (!cd.primaryKey)
   					{
   						throw ErrorFactory3.create(406);
   					}

   					if (autoIncCol != null)
   						throw ErrorFactory3.create(407);

   					if (!cd.typeName.equalsIgnoreCase("INTEGER"))
   						throw ErrorFactory3.create(408);

   					autoIncCol = cd;
   				}

   				if (cd.primaryKey)
   					pkCnt++;
   			}

   			if (autoIncCol != null)
   			{
   				// Another primary key column next to the identity column fails with 409, because
   				// the key has to be that single column.
   				if (pkCnt > 1)
   					throw ErrorFactory3.create(409);

   				// The key moves into the identity text and the primaryKey flag is cleared, so the
   				// key appears once, as PRIMARY KEY AUTOINCREMENT.
   				autoIncCol.primaryKey = false;
   				autoIncCol.identity = "PRIMARY KEY AUTOINCREMENT";
   			}
   		}
           
           DialectFactory cgi = DialectFactory.create();
           cgi.setQuoter(getIdentifierQuoter());
           cgi.setStatement(tableQuery.getStatement());
           
           // Without rewriting, the builder keeps the statement's own select list.
           if (v != null)
        	   cgi.setSelectList(v);

           r = cgi.build();
           
           return r;
       }
       
       @Override
       public String createTableSql(QueryHandle aQuery) throws Exception
       {
    	   // Table creation passes true, so DATEPART calls of a select list are rewritten.
    	   return buildCreateTableSql(aQuery, true);
       }
       
       private FunctionCall rewriteFunction(FunctionCall f)
       {
    	   FunctionCall rtFc = f;
    	   // The name matches in any case; only DATEPART is rewritten, and other calls are
    	   // returned unchanged.
    	   if (f.getName().toUpperCase().equals("DATEPART"))
    		   rtFc = rewriteDatePart(f);
    	   	   
    	   return rtFc;
       }
       
       private FunctionCall rewriteDatePart(FunctionCall fc)
       {
    	   // Only two-argument calls are rewritten. Both arguments are cast to Identifier, and the
    	   // first one's name is the date part.
    	   if (fc.getArguments().size() != 2)
    		   return fc;
    	   
    	   String datePart = String.valueOf(((Identifier)fc.getArguments().get(0)).getName());
    	   Identifier dateExpr = (Identifier)fc.getArguments().get(1);
    	   String dtFmt = "";
    	   
	       // if the "datePart" is one of the literals, rewrite the function!
	       if (datePart.toLowerCase().equals("year") || datePart.toLowerCase().equals("yy") || datePart.toLowerCase().equals("yyyy"))
	          dtFmt = "%Y";
	       else if (datePart.toLowerCase().equals("month") || datePart.toLowerCase().equals("mm") || datePart.toLowerCase().equals("m"))
	          dtFmt = "%m";
	       else if (datePart.toLowerCase().equals("day") || datePart.toLowerCase().equals("dd") || datePart.toLowerCase().equals("d"))
	          dtFmt = "%d";
	       else if(datePart.toLowerCase().equals("hour") || datePart.toLowerCase().equals("hh"))
	    	   dtFmt = "%H";
	       else if (datePart.toLowerCase().equals("minute") || datePart.toLowerCase().equals("mi") || datePart.toLowerCase().equals("n"))
	    	   dtFmt = "%M";
	       else if (datePart.toLowerCase().equals("second") || datePart.toLowerCase().equals("ss") || datePart.toLowerCase().equals("s"))
	    	   dtFmt = "%S";
    	   else if (datePart.toLowerCase().equals("week") || datePart.toLowerCase().equals("wk") || datePart.toLowerCase().equals("ww"))
    		 dtFmt = "%W";
	       else if (datePart.toLowerCase().equals("weekday") || datePart.toLowerCase().equals("dw"))
	    	   dtFmt = "%w";
    	    
	       // can't do a thing with this call, leave as is.
	       if (dtFmt.equals(""))
	    	   return fc;
	       
           // For example, DATEPART(mm, created) becomes strftime('%m', created) with the alias
           // kept; the format literal goes first because strftime takes the format before the time
           // value.
           ColumnFilterList aParms = new ColumnFilterList();
           aParms.add(new Literal(DataType.STRING, dtFmt));
           aParms.add(dateExpr);
          
           return new FunctionCall("strftime", fc.getAlias(), aParms);
     }
     
     @Override
     public boolean supportsLimit()
     {
        // LIMIT is reported as supported and OFFSET as not; auto-increment and transactions are
        // supported, foreign keys are not.
        return true;
     }
     
     @Override
     public boolean supportsOffset()
     {
         return false;
     }
     
   	 @Override
   	 public boolean supportsAutoIncrement() {
   		 return true;
   	 }
     
   	 @Override
   	 public boolean supportsForeignKeys() {
   		 return false;
   	 }
   	 
   	@Override
   	public boolean supportsTransactions() {
		return true;
	}
   	
	@Override
	public String renameTableSql(String aOldName, String aNewName) throws Exception
	{
		// Produces ALTER TABLE old RENAME TO new, with both names quoted by this dialect's
		// identifier quoter.
		StringBuilder sb = new StringBuilder();
		sb.append("ALTER TABLE ");
		sb.append(getIdentifierQuoter().quote(aOldName));
		sb.append(" RENAME TO ");
		sb.append(getIdentifierQuoter().quote(aNewName));
		
		return sb.toString();
	}
   	
}
