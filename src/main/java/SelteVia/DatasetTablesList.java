/*
 * Lists the columns of one table as output rows, each with a mapped system data type. The input's
 * TableName is copied into TableId and the table listing request is run. Each returned row that is
 * not a RECORD becomes one column. A RECORD is walked by addFields, which reads its sub-fields
 * from numbered attribute prefixes and recurses into nested records. Every leaf field goes through
 * addColumn, which writes the output attributes and pushes one item. The context field is set by
 * execute and is read by addColumn, so the helpers work only during an execute call.
 */
package SelteVia;

public class DatasetTablesList implements ActionInterface {

  /**
   * Set at the start of execute; addColumn writes every output through it.
   */
  public OperationContext context;

  @Override
  public String getInfo() {
    StringBuilder res = new StringBuilder();
    res.append("<rsb:info                     desc='Lists tables available for the dataset in the specified project.'>");
    res.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    res.append("<output name='id'             desc='Id of the returned entity.' />");
    res.append("<output name='*'              desc='Entities may be returned with many values.' />");
    res.append("</rsb:info>");
    return res.toString();
  }

  @Override
  public void execute(OperationContext context) throws CacheException {
    this.context = context;
    Column col = this.context.createItem();
    col.merge(this.context.getInput());
    RequestUtil.initialize(context, col);
    String tableItemName = col.getAttribute("TableName");
    // The listing request receives the table through TableId, and the output rows keep TableName.
    col.setAttribute("TableId",tableItemName);
    for (Column row: context.callForRows(new ListTablesRequest(),col)){
        	// Missing attributes become empty strings, so the comparisons and outputs below never
        	// see null.
        	String aggregate = CacheStrings.defaultIfEmpty(row.getAttribute("Type"), "");
        	String fieldName = CacheStrings.defaultIfEmpty(row.getAttribute("Name"), "");
        	String mode = CacheStrings.defaultIfEmpty(row.getAttribute("mode"), "");
        	String desc = CacheStrings.defaultIfEmpty(row.getAttribute("description"), "");
        	String tableType = CacheStrings.defaultIfEmpty(row.getAttribute("Table_Type"), "");
        	// A top-level RECORD is expanded into its sub-fields. Other top-level columns are
        	// emitted with their mode and description and with isNested false.
        	if (aggregate.equalsIgnoreCase("record")){
        		// this is a nested row...handle its fields recursively.
        		addFields(row, "",tableItemName,fieldName,true,tableType);
        	} else {
        		addColumn(tableItemName, fieldName, aggregate, mode, desc, false, tableType);
        	}
    }
  }

  /**
   * Flattens one record's sub-fields into dotted column names; the record itself gets no column of
   * its own. Sub-fields are read as flat attributes: the first uses prefix + "fields_", and later
   * ones use prefix + "fields_1_", prefix + "fields_2_" and so on. For example, record "addr" with
   * fields_name=city and fields_type=STRING, plus fields_1_name=zip and fields_1_type=INTEGER,
   * gives columns addr.city and addr.zip. A nested record recurses with its own prefix, such as
   * "fields_fields_".
   */
  private void addFields(Column row, String prefix, String tableItemName, String fieldName, boolean isNested, String tableType) 
	        throws CacheException {
		int counter = 0;
		String localPrefix = (counter == 0)? prefix + "fields_" : prefix + "fields_" + counter + "_";
		// Enumeration stops at the first index with no type, so any sub-field after a gap is never
		// read.
		while (!CacheStrings.isNullOrEmpty(row.getAttribute(localPrefix + "type"))) {
			String aggregate = row.getAttribute(localPrefix + "type");
			String nestedFieldName = fieldName + "."+ CacheStrings.defaultIfEmpty(row.getAttribute(localPrefix + "name"), "");
			String mode = CacheStrings.defaultIfEmpty(row.getAttribute(localPrefix + "mode"), "");
			String desc = CacheStrings.defaultIfEmpty(row.getAttribute(localPrefix + "description"), "");
			if (aggregate.equalsIgnoreCase("Record")){
	              addFields(row, localPrefix, tableItemName, nestedFieldName, isNested, tableType);
	        } else {
	        	  addColumn(tableItemName, nestedFieldName, aggregate, mode, desc, isNested, tableType);
	        }
	    counter += 1;
		localPrefix = prefix + "fields_" + counter + "_";
		}
	}
  
  
  
  /**
   * Emits one output item per column and maps the source type to SystemDataType by a
   * case-insensitive match. For example, mode NULLABLE with type INTEGER gives long and Required
   * false.
   */
  private void addColumn(String tableItemName, String name, String type,
          String mode, String description, boolean isNested, String tableType) throws CacheException {
    context.addOutput("ColumnName", name);
    context.addOutput("TableName", tableItemName);
    context.addOutput("IsKey", "false");
    context.addOutput("other:dataType", type);
    context.addOutput("other:mode", mode);
    context.addOutput("other:isNested", CacheStrings.fromBoolean(isNested));
    context.addOutput("other:tableType", tableType);
    // Mode is checked first, so a REPEATED field maps to string whatever its type, and a REPEATED
    // field never reaches the invalid-type error.
    if (mode.equalsIgnoreCase("REPEATED")) { 
      context.addOutput("SystemDataType", "string");
    } else if (type.equalsIgnoreCase("String")) {
      context.addOutput("SystemDataType", "string");
    } else if (type.equalsIgnoreCase("Integer")) {
      context.addOutput("SystemDataType", "long");
    } else if (type.equalsIgnoreCase("Float")) {
      context.addOutput("SystemDataType", "double");
    } else if (type.equalsIgnoreCase("Boolean")) {
      context.addOutput("SystemDataType", "boolean");
    } else if (type.equalsIgnoreCase("Timestamp")) {
      context.addOutput("SystemDataType", "datetime");
    } else if (type.equalsIgnoreCase("Record")) {
      context.addOutput("SystemDataType", "string");
      context.addOutput("other:aggregate", "True");
    } else {
      // The outputs added above are not pushed for this column, because pushItem is never reached.
      throw ErrorFactory.create(
              "GoogleBigQueryAdoOps.SysTableColumns", 
              "Invalid data type '{0}' found in Google BigQuery response.", 
              new Object[]{type});
    }
    
    // An empty or missing mode counts as not required.
    if (mode.equalsIgnoreCase("Required")) {
      context.addOutput("Required", "true");
    } else {
      context.addOutput("Required", "false");
    }
    context.addOutput("IsReadOnly", "false");
    context.addOutput("Description", description);

    // Commits the outputs added since the last push as one result row.
    context.pushItem();
  }
  
}
