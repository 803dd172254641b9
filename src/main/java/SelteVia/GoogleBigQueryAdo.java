/*
 * Runs a Google BigQuery operation chosen by the input's Operation name. execute reads the
 * connection, query and parameters from the context and selects an adapter. It calls the prepare
 * hook and invokes the adapter with this object as the row listener. When the error message is
 * exactly the "response too large" text, it makes sure a temporary dataset exists and reruns
 * BigQueryCommand with NeedsLargeResultSet set. Afterwards, if collecting is set, emitResults
 * turns the gathered rows into a LastResultInfo table. Otherwise a POST action gets a one-row
 * non-query summary. getOptions separately parses the connection's option string.
 */
package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class GoogleBigQueryAdo implements ActionInterface, RowListener {

	public ActionInterface adapter;
	public String action;
	public String label;
	public OperationContext context;

	/**
	 * Shared by processRow and execute: when true, rows are stored in results and reported by
	 * emitResults instead of being pushed one by one.
	 */
	protected boolean collecting = false;
	/**
	 * The number of rows emitResults expects; when results has a different size, it writes
	 * synthetic CREATED rows instead.
	 */
	protected int rowCount = 0;
	/**
	 * Holds ItemSlot values taken from ResultRow instances in processRow; emitResults reads them
	 * back by cast.
	 */
	protected Vector results = new Vector();
	protected GoogleBigQueryAttributeBuilder options = new GoogleBigQueryAttributeBuilder();
	protected GoogleBigQueryConnectionBase connection = null;
	protected QueryHandle query;
	protected List<ParameterItem> parameters;
	static String vendorTag = "_CDataSoftware";
	/** The dataset for large results when TempTableDataset is unset. */
	static final String DEFAULT_TEMP_DATASET = "CDataTempTableDataset";

	@Override
	public String getInfo() {
		StringBuilder res = new StringBuilder();
		res.append("<rsb:info                     desc='Performs the desired Google Big Query ADO Operation, setting up the connection first.'>");
		res.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		res.append("<output name='id'             desc='Id of the returned entity.' />");
		res.append("<output name='*'              desc='Entities may be returned with many values.' />");
		res.append("</rsb:info>");
		return res.toString();
	}

	@Override
	public void execute(OperationContext context) throws CacheException {
		this.context = context;
		connection = (GoogleBigQueryConnectionBase) this.context.getObject("connection");
		query = (QueryHandle) this.context.getObject("query");
		parameters = (List<ParameterItem>) this.context.getObject("parameters");

		Column col = this.context.createItem();
		col.merge(this.context.getInput());

		RequestUtil.initialize(this.context, col);

		// Names are matched case-insensitively. An empty Operation skips the mapping without
		// error; any other unknown name throws.
		String name = CacheStrings.defaultIfEmpty(col.getAttribute("Operation"), "");
		if (name.equalsIgnoreCase("googleauthGetOAuthAccessToken")) {
			adapter = new OAuthTokenOperation();
		} else if (name.equalsIgnoreCase("googleauthGetUserAuthorizationURL")) {
			adapter = new OAuthUrlOperation();
		} else if (name.equalsIgnoreCase("googlebigqueryDatasetsList")) {
			adapter = new DatasetsListOperation();
		} else if (name.equalsIgnoreCase("googlebigqueryProjectsList")) {
			adapter = new ProjectsListOperation();
		} else if (name.equalsIgnoreCase("googlebigqueryTablesList")) {
			adapter = new ListTables();
		} else if (name.equalsIgnoreCase("googlebigqueryTablesDelete")) {
			adapter = new TablesDeleteOperation();
		} else if (name.equalsIgnoreCase("googlebigqueryJobsInsert")) {
			adapter = new InsertQueryJob();
		} else if (name.equalsIgnoreCase("googlebigqueryJobsGet")) {
			adapter = new JobsGetOperation();
		} else if (name.equalsIgnoreCase("oputilshttpCloseHttpConnection")) {
			adapter = new CloseConnectionOperation();
		} else if (!name.equals("")) {
			throw ErrorFactory.create("GoogleBigQueryAdoCore",
					"The operation {0} has not been mapped.", new Object[] {
							name });
		}
		// Defaults to an empty string so the POST comparison after the call cannot hit null.
		this.action = CacheStrings.defaultIfEmpty(col.getAttribute("Action"), "");
		// Hook that lets subclasses adjust the merged input before the adapter runs.
		prepare(col);
		try {
			this.context.invoke(adapter, col, this);
		} catch (Exception ex) {
			// Only an exact match of the whole message triggers the retry; any other failure is
			// rethrown as InvalidArgumentException.
			if (CacheStrings
					.getErrorMessage(ex)
					.equals("403:Response too large to return. Consider setting allowLargeResults to true in your job configuration. For more information, see https://cloud.google.com/bigquery/troubleshooting-errors")) {
				Column[] datasetList = this.context
						.callForRows(new DatasetsListOperation(), col);
				
				// When TempTableDataset is unset, the dataset is looked up and created
				// under the default name.
				String tempDataset = CacheStrings.defaultIfEmpty(col.getAttribute("TempTableDataset"), DEFAULT_TEMP_DATASET);
				boolean found = false;
				for (Column data : datasetList ) {
					// The dataset id comparison is exact and case-sensitive, and the scan
					// continues after a match.
					if (data.getAttribute("datasetReference_datasetId").equals(tempDataset)) {
						found = true;
					}
				}
				if (!found) {
					// need to add the dataset
					Column addRow = this.context.createItem();
					// The new dataset request inherits the caller's attributes, such as the
					// project settings, before its own DatasetId is set.
					CacheStrings.copyAttributes(col, addRow, false);
					addRow.setAttribute("DatasetId", tempDataset);
					addRow.setAttribute("TempTableExpirationTime", "3600000");  // this dataset will be deleted in one hour
					this.context.callForRows(new InsertDataset(), addRow);
				}
				// request a large result set and run the command once more
				col.setAttribute("NeedsLargeResultSet", "True");
				// The retry uses call rather than invoke with this listener.
				this.context.call(new BigQueryCommand(),col);
				
			} else {
				throw new InvalidArgumentException(ex);
			}		
		}

		// An action that is neither collected nor POST produces no summary row here.
		if (collecting) {
			emitResults(results);
		} else if (action.equalsIgnoreCase("POST")) {
			this.context.addOutput("@isnonquery", "true");
			this.context.addOutput("affectedrows", "1");
			this.context.pushItem();
		}
		return;
	}

	/**
	 * Provided for sub classes to inspect the row and take action before
	 * populating the vector of results.
	 */
	protected void beforeRow(Column result) throws CacheException {
	}

	protected void prepare(Column header) throws CacheException {
	}

	@Override
	public void processRow(Column result) throws CacheException {
		beforeRow(result);
		if (this.collecting) {
			// The cast requires every collected row to be a ResultRow, or a ClassCastException
			// follows.
			this.results.add(((ResultRow) result).toSlot());
		} else {
			this.context.pushItem();
		}
	}

	/**
	 * Builds a LastResultInfo table with one row per batch entry and then pushes a single
	 * non-query summary item. The table and its column are declared before any row is added,
	 * because addRow targets that table by name.
	 */
	public void emitResults(Vector resultRows) throws CacheException {
		ResultChannel resultChannel = connection.getSchemaBuilder();
		try {
			resultChannel.createTable("LastResultInfo");
			resultChannel
					.setColumns(new ColumnDefinition[] { new ColumnDefinition("Index",
							12, 30) });
		} catch (Exception e) {
			throw new CacheException("", ExceptionFormatter.format(e));
		}

		// For example, rowCount 3 with 2 collected results writes three CREATED rows with Index 0,
		// 1 and 2, and reports affectedrows 3.
		if (resultRows.size() != rowCount) {
			/**
			 * If the expected number of result rows does not match the actual
			 * number of results then just fill in created status for each index
			 * we expected to see.
			 */
			for (int i = 0; i < rowCount; i++) {
				Column resultRow = NodeFactory.createEmptyNode();
				resultRow.setAttribute("Success", "True");
				resultRow.setAttribute("ErrorStatusCode", "0");
				resultRow.setAttribute("ErrorMessage", "");
				resultRow.setAttribute("ErrorDescription", "CREATED");
				resultRow.setAttribute("Index", CacheStrings.fromInt(i));

				try {
					resultChannel.addRow("LastResultInfo", resultRow);
				} catch (Exception e) {
					throw new InvalidArgumentException(ExceptionFormatter
							.format(e));
				}
			}
			this.context.addOutput("@isnonquery", "true");
			this.context.addOutput("affectedrows", CacheStrings.fromInt(this.rowCount));
			this.context.pushItem();
			return;
		}

		ArrayList resultItems = new ArrayList(resultRows.size());
		for (int i = 0; i < resultRows.size(); i++) {
			ItemSlot slot = (ItemSlot) resultRows.get(i);
			String message = slot.getValue("message");
			String index = slot.getValue("index");

			Column resultRow = NodeFactory.createEmptyNode();
			// An empty or missing message means success: Success True and code 0. Any message
			// gives False and 1.
			resultRow.setAttribute("Success",
					CacheStrings.isNullOrEmpty(message) ? "True" : "False");
			resultRow.setAttribute("ErrorStatusCode",
					CacheStrings.isNullOrEmpty(message) ? "0" : "1");
			resultRow.setAttribute("ErrorMessage", message);
			resultRow.setAttribute("ErrorDescription",
					slot.getValue("errors_debuginfo"));
			resultRow.setAttribute("Index", index);
			// Rows are ordered by their index. A missing index, or one at or beyond the current
			// size, is appended; a smaller one is inserted at that position. For example, indexes
			// 2, 0, 1 produce [2], then [0,2], then [0,1,2].
			int newIndex = CacheStrings.toInt(index, -1);
			// Indexes that cannot be parsed become -1, which takes the append branch.
			if (newIndex < 0 || newIndex >= resultItems.size()) {
				resultItems.add(resultRow);
			} else {
				resultItems.add(newIndex, resultRow);
			}
		}

		for (int i = 0; i < resultItems.size(); i++) {
			try {
				resultChannel.addRow("LastResultInfo",
						(Column) resultItems.get(i));
			} catch (Exception e) {
				throw new InvalidArgumentException(ExceptionFormatter
						.format(e));
			}
		}

		this.context.addOutput("@isnonquery", "true");
		// When every row is reported individually, the summary reports zero affected rows.
		this.context.addOutput("affectedrows", "0");
		this.context.pushItem();
	}

	/**
	 * Parses GoogleBigQueryOptions as comma-separated key=value pairs. For example,
	 * "gbqoA=1,gbqoB=2" gives {gbqoA=1, gbqoB=2}. A repeated key keeps its last value.
	 */
	public static Hashtable<String, String> getOptions(
			GoogleBigQueryConnectionBase connection) throws CacheException {
		Hashtable<String, String> optionsMap = new Hashtable<String, String>();
		String optionsString = connection.getProperty("GoogleBigQueryOptions");
		String[] optionsArray = CacheStrings.split(optionsString, ",");
		if (optionsArray == null) {
			return optionsMap;
		}
		// An empty first element is read as "no options", so nothing further is checked.
		if (CacheStrings.isNullOrEmpty(optionsArray[0])) {
			return optionsMap;
		}
		for (String optionEntry : optionsArray) {
			String[] optionsEntryArray = CacheStrings.split(optionEntry, "=");
			// Every key needs the gbqo prefix, so "foo=1" or an entry without exactly one key and
			// one value aborts the whole parse.
			if (optionsEntryArray.length != 2
					|| !optionsEntryArray[0].startsWith("gbqo")) {
				throw new CacheException("GoogleBigQueryConnection",
						"Invalid Option specified: " + optionEntry);
			}
			optionsMap.put(optionsEntryArray[0], optionsEntryArray[1]);
		}
		return optionsMap;
	}
}
