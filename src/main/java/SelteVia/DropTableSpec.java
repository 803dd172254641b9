package SelteVia;

/** A DROP TABLE statement: the table and whether IF EXISTS was given. */
public class DropTableSpec {
	private final TableRef tableRef;
	private final boolean ifExists;

	public DropTableSpec(TableRef tableRef, boolean ifExists) {
		this.tableRef = tableRef;
		this.ifExists = ifExists;
	}

	public TableRef getTableRef() {
		return tableRef;
	}

	public String getName() {
		return tableRef.getName();
	}

	public boolean isIfExists() {
		return ifExists;
	}
}
