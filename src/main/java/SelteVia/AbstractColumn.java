/*
 * Base for column references in a parsed query. A column either holds a value fixed at resolve
 * time, from a literal or a bound parameter in its source identifier, or reads its value from a
 * row position set by the caller. resolve must run before readValue, getValue or compareTo give
 * meaningful results for sourced columns; it builds value and info once, and later calls return
 * early. The aggregation, grouping, sorting and visibility flags all come from the owning
 * expression, and setGroupIndex hands the index to the owner unless this column is itself grouped.
 */
package SelteVia;

import java.util.List;

public abstract class AbstractColumn implements ColumnKey {

	public static String CONST_MARKER = "@Const@";

	/**
	 * -1 means no row position is assigned. A column without a source reads row.valueAt(rowIndex)
	 * in readValue, and a pseudo-column still at -1 yields NULL instead.
	 */
	private int rowIndex = -1;
	/**
	 * -1 means no slot in a grouped row, and readIndexedValue returns null while it is negative.
	 */
	private int groupIndex = -1;
	private ColumnExpr owner;
	private Value value;
	private String name;
	private String tableName;
	private String label;
	private TableRef metadata;
	private Identifier column;
	private AttributeType info;
	/**
	 * Guards resolve so the value and info are built only once per instance.
	 */
	private boolean resolved = false;
	private boolean pseudoColumn = false;

	protected AbstractColumn(Identifier column, String name,
			TableRef metadata, String tableName, String label, ColumnExpr owner) {
		this.column = column;
		this.name = name;
		this.metadata = metadata;
		this.tableName = tableName;
		// With no label given, the table reference's name is used, or null when there is no
		// reference either.
		this.label = (label == null) ? (metadata == null ? null :   metadata.getName()) : label;
		this.owner = owner;
	}

	@Override
	public boolean isPlaceholder() {
		// True when the parser judges the source identifier to be a query parameter; resolve then
		// looks the value up in the evaluation context instead of reading a literal.
		return SqlParser.isParameter(column);
	}

	protected void setOwner(ColumnExpr owner) {
		this.owner = owner;
	}

	protected void setName(String name) {
		this.name = name;
	}

	@Override
	public void setMetadata(TableRef metadata) {
		this.metadata = metadata;
	}

	@Override
	public ColumnKey copy(int position, ClauseResolver.ColumnIndex.ColumnBucket type) throws Exception {
		// The subclass builds the new instance, then the resolved value and both indexes are
		// carried over so the copy reads the same data and slots.
		AbstractColumn copy = createCopy(position, type);
		copy.value = this.value;
		copy.groupIndex = this.groupIndex;
		copy.rowIndex = this.rowIndex;
		return copy;
	}

	protected abstract AbstractColumn createCopy(int position, ClauseResolver.ColumnIndex.ColumnBucket type)
			throws Exception;

	protected ColumnExpr getOwner() {
		return owner;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public TableRef getMetadata() {
		return metadata;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isAggregated() {
		// Each of these flags is false for a column with no owner, and otherwise mirrors the
		// owner's flag.
		return getParent() != null && getParent().isAggregated();
	}

	@Override
	public boolean isGrouped() {
		return getParent() != null && getParent().isGrouped();
	}

	@Override
	public boolean isSorted() {
		return getParent() != null && getParent().isSorted();
	}

	@Override
	public boolean hasSource() {
		// Having a source identifier means the value comes from the query text, a literal or a
		// parameter, rather than from a row.
		return column != null;
	}

	@Override
	public boolean isHidden() {
		return getParent() != null && getParent().isHidden();
	}

	@Override
	public boolean isFixed() {
		return getParent() != null && getParent().isFixed();
	}

	@Override
	public boolean isSummary() {
		return getParent() != null && getParent().isSummary();
	}

	@Override
	public ColumnExpr getParent() {
		return owner;
	}

	@Override
	public Object getValue() {
		return value.getObject();
	}

	@Override
	public void setAttachment(Object av) {
		// This base class keeps no attachments, so attach, reset and bind calls are ignored.
		return;
	}

	@Override
	public void resetAttachment(Object av) {
		return;
	}

	private QueryParameter findParameter(String pname, EvalContext context) throws Exception {
		List<QueryParameter> ps = context.getParameters();

		if (ps != null && !ps.isEmpty()) {
			if (pname.charAt(0) == '@'
					|| (pname.charAt(0) == '?' && pname.length() > 1))
				pname = pname.substring(1);

			for (QueryParameter p : ps) {
				String name2 = p.getName();
				if (name2.charAt(0) == '@'
						|| (name2.charAt(0) == '?' && name2.length() > 1))
					name2 = name2.substring(1);
				if (Comparator2.isEqual(pname, name2))
					return p;
			}
			throw new Exception("Parameter '" + pname + "' not found");
		} else {
			throw new Exception("Parameters not assigned");
		}
	}

	@Override
	public void bind(Bound key, Bound filter) {
		return;
	}

	@Override
	public void resolve(EvalContext context) throws Exception {
		if (resolved)
			return;
		// Columns without a source leave value and info untouched here and fetch their value per
		// row in readValue.
		if (hasSource()) {
			if (isPlaceholder()) {
				QueryParameter p = findParameter(((Literal) column).getText(), context);
				// The parameter's value is wrapped together with its text, and info records the
				// length of the wrapped value's string form.
				Value v = new  NullValue(p.getValue(), p
						.getText());
				value = v;
				String fkName = v.toString();
				info = new AttributeType(p.getName(), p
						.getDataType(), fkName.length());

			} else {
				// A literal is converted to a Java value according to the descriptor's type, and
				// stays null when the descriptor holds no value. For example, a NUMBER literal
				// becomes a Double, and its text form, "<null>" when empty, travels with it.
				ValueDescriptor vd = column.getDescriptor();
				String fkName = vd.asString("<null>"); 
				if (vd.getType() == DataType.BOOLEAN) {
					value = new  NullValue(
							(vd.getValue() != null) ? vd.asBoolean(false) : null, fkName);
				} else if (vd.getType() == DataType.DATETIME) {
					value = new  NullValue(
							(vd.getValue() != null) ? vd.asDateTime((DateTimeValue) null) : null,
									fkName);
				} else if (vd.getType() == DataType.NUMBER) {
					value = new  NullValue(
							(vd.getValue() != null) ? vd.asDouble(Double.NaN) : null, fkName);
				} else if (vd.getType() == DataType.NULL) {
					value = NullValue.NULL;
				} else if (vd.getType() == DataType.STRING) {
					value = new  NullValue(vd.asString((String) null),
							fkName);
				} else {
					value = new  NullValue(vd.getValue(), fkName);
				}
				fkName = vd.asString("<null>");
				// info takes the literal's text as its name and that text's length as its size.
				info = new AttributeType(fkName, vd.getDeclaredType(), fkName.length());
			}
		}

		// The pseudo-column flag is read from the ISPSEUDOCOLUMN attribute of info, and is false
		// when no info was built.
		pseudoColumn = (info != null && Comparator2.isEqual(info.getAttribute("ISPSEUDOCOLUMN"), "true"));
		resolved = true;
	}

	@Override
	public Value readValue(Row row) throws Exception {
		// A pseudo-column that never got a row position yields NULL rather than reading index -1.
		if (isPseudoColumn() && rowIndex < 0) {
			return NullValue.NULL;
		}
		// Sourced columns return the value fixed by resolve; the others fetch and cache the row's
		// value at rowIndex on each call.
		if (!hasSource())
			value = row.valueAt(rowIndex);
		return value;
	}

	@Override
	public Value readIndexedValue(Row row) throws Exception {
		// Returns null when the column has no group slot, or the row is null or too short, e.g.
		// groupIndex 3 on a row of 3 values.
		return (groupIndex >= 0 && row != null && row.size() > groupIndex) ? row
				.valueAt(groupIndex) : null;
	}

	@Override
	public int compareTo(Value val) {
		// Two nulls compare equal. A null own value sorts before any non-null argument, and a null
		// argument sorts after any non-null own value. Integer.MIN_VALUE + 1 can be negated
		// without overflow, unlike Integer.MIN_VALUE.
		return (this.value == null) ? ((val == null) ? 0 : Integer.MIN_VALUE + 1)
				: ((val == null) ? Integer.MAX_VALUE : this.value.compare(val));
	}

	@Override
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	@Override
	public void setGroupIndex(int groupIndex) {
		// A grouped column stores the index itself, and an aggregated, hidden or fixed one ignores
		// it. Any other column passes it to its owner, so only an ownerless column stores it
		// locally.
		if (isGrouped())
			this.groupIndex = groupIndex;
		else if (isAggregated() || isHidden() || isFixed()) {
			return;
		} else if (getParent() != null) {
			getParent().setGroupIndex(groupIndex);
		} else
			this.groupIndex = groupIndex;
	}

	@Override
	public int getGroupIndex() {
		return this.groupIndex;
	}

	@Override
	public boolean isNullValue() {
		// True both before any value has been set by resolve or readValue and when the value is
		// null.
		return (this.value == null) || this.value.isNull();
	}

	@Override
	public List<Bound> getSortKeys() {
		// This column contributes no sort keys of its own.
		return null;
	}

	@Override
	public boolean sameAs(ColumnKey b) {
		// Two columns match when both their names and their table references' names are equal.
		return Comparator2.isEqual(getName(), b.getName()) &&
				Comparator2.isEqual(getMetadata().getName(), b.getMetadata().getName());
	}

	@Override
	public boolean isPseudoColumn() {
		return pseudoColumn;
	}

	@Override
	public int getDataType() {
		// Reports the NULL type code while no value has been set.
		return (value == null) ? TypeCodes.Kind.NULL.code() : value.getType();
	}

	@Override
	public String getFullName() {
		return getName();
	}

	@Override
	public Identifier getSource() {
		return column;
	}

	@Override
	public ColumnExpr[] asArray() {
		// Wraps itself so callers expecting a list of expressions can treat a single column the
		// same way.
		return new ColumnExpr[] { this };
	}

	@Override
	public AttributeType describe(int index) {
		// Builds positional metadata from the info created by resolve or assignFrom; info stays
		// null for an unresolved column without a source.
		return new AttributeType(index, info);
	}

	@Override
	public void assignFrom(int index, AttributeType meta) {
		// Takes the name and table name from the given metadata, records index as the row position
		// that readValue uses, and rebuilds info with this column's schema, label, full name and
		// table name. A table reference must be set, since its schema is read.
		this.name = meta.getIdentifier();
		this.tableName = meta.getDisplayName();
		this.rowIndex = index;

		this.info = new AttributeType(meta.getTypeCode(), meta
				.getName(), meta.getNamespace(), meta.getPrefix(),
				this.getMetadata().getSchema(), this.getLabel(), this.getFullName(), this
				.getTableName(), meta.getPrecision(), meta.getScale(), meta
				.getMaxLength(), meta.getNullability(), meta
				.getDescription(), meta.isSigned(), meta.isCaseSensitive(),
				meta.isCurrency(), meta.isAutoIncrement(),
				meta.isReadOnly(), meta.isWritable(),
				meta.isSearchable(), meta.getComment(), meta.getRemarks(),
				meta.getAttributes());
	}

	@Override
	public int getSqlType() { return getDataType(); }

	@Override
	public abstract void assign(ColumnKey b) throws Exception;

	@Override
	public abstract ClauseResolver.ColumnIndex.ColumnBucket getColumnBucket();

	@Override
	public abstract String evaluate() throws Exception;
}
