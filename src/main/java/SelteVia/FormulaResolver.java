/*
 * Rewrites a statement's condition tree and field list by resolving literals and function calls,
 * and returns a new statement built through DialectFactory and wrapped in a QueryHandle, or null
 * when nothing changed. resolveReference rewrites only the condition. resolveExpression also
 * rewrites the fields, and it returns null at once for inserts with a source query, updates with a
 * subquery and deletes with an exists clause. Both entry points store the statement in
 * currentExpression before any helper runs, because resolveFunctionCall reads it to find the table
 * name. Throughout, a null result from a helper means "unchanged", so callers keep the original
 * node.
 */
package SelteVia;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;

class FormulaResolver {
    private GoogleBigQueryConnectionBase registry;

    private PreparedQuery factory;

    /**
     * The statement being resolved. It is shared mutable state, so two interleaved calls on one
     * instance would see each other's statement.
     */
    private AbstractResource currentExpression;
	
	public FormulaResolver(GoogleBigQueryConnectionBase app, PreparedQuery factory) {
		this.registry = app;
		this.factory = factory;
	}
	
	/**
	 * Only the condition (getSource) is resolved. A null expr or an unchanged condition gives
	 * null, so the caller keeps its statement as is.
	 */
	public QueryHandle resolveReference(ResultSetInfo expr, List<QueryParameter> input) throws Exception {
		this.currentExpression = expr;
		if (currentExpression != null) {
			AbstractHandler expression = (AbstractHandler) resolveNode(currentExpression.getSource(), input);
            if (expression != null) {
                DialectFactory vendorExpression = DialectFactory.newInstance();
                vendorExpression.setStatement(currentExpression);
                vendorExpression.setCondition(expression);
                return QueryHandle.of(vendorExpression.build());
            }
        }
        return null;
	}
	
	public QueryHandle resolveExpression(AbstractResource expr, List<QueryParameter> input) throws Exception {
        currentExpression = expr;
        if (currentExpression != null) {
            boolean unchangedInsert = currentExpression instanceof InsertQuery &&
                    ((InsertQuery) currentExpression).getSourceQuery() != null;
            boolean unchangedInErrors = currentExpression instanceof UpdateStatement &&
                    ((UpdateStatement) currentExpression).getSubquery() != null;
            boolean unchangedDelete = currentExpression instanceof DeleteStatement &&
                    ((DeleteStatement) currentExpression).getExistsClause() != null;
            // These statement shapes are never rewritten, whatever their condition or fields
            // contain.
            if (unchangedInsert || unchangedInErrors || unchangedDelete)
                return null;
            ColumnFilterList vendorColumns = resolveArguments(currentExpression);
            AbstractHandler vendorExpression = (AbstractHandler)resolveNode(currentExpression.getSource(), input);
            // A rebuild happens when either the fields or the condition changed. The part that did
            // not change is not set on the factory.
            if (vendorExpression != null || vendorColumns != null) {
                DialectFactory vendorExpression2 = DialectFactory.newInstance();
                vendorExpression2.setStatement(currentExpression);
                if (vendorColumns != null)
                    vendorExpression2.setColumns(vendorColumns);
                if (vendorExpression != null)
                    vendorExpression2.setCondition(vendorExpression);
                return QueryHandle.of(vendorExpression2.build());
            }
        }
        return null;
    }
	
	/**
	 * Copies every field in order, replacing each function call that resolves. Passing null as the
	 * column expression makes resolveFunctionCall use the call's own value. For example, fields
	 * [a, f(5)] where f(5) resolves give [a, f'(5)]. If no field changed, or there are no fields,
	 * the result is null.
	 */
	private ColumnFilterList<ColumnMapping> resolveArguments(AbstractResource src) throws Exception {
        ColumnFilterList dest = new ColumnFilterList();
        boolean modified = false;
        if (src.getFields() != null)
            for (ColumnMapping field : src.getFields()) {
                FunctionCall2 update = null;
                if (field instanceof FunctionCall2)
                    update = resolveFunctionCall((FunctionCall2)field, (Identifier)null);
                if (update != null) {
                    dest.add(update);
                    modified = true;
                } else {
                    dest.add(field);
                }
            }
        return modified ? dest : null;
    }
	
    /**
     * Returns a rebuilt node when something in the subtree changed and null otherwise. Node types
     * other than binary, unary and comparison always give null.
     */
    private Identifier resolveNode(Identifier option, List<QueryParameter> values) throws Exception {
        if (option instanceof BinaryExpression) {
            BinaryExpression expression = (BinaryExpression)option;
            Identifier left = resolveNode(expression.getLeft(), values);
            Identifier right = resolveNode(expression.getRight(), values);
            if (left == null && right == null)
                return null;
            // Only one side may have changed, so the other side is reused. For example, in "a AND
            // b" where only b resolves, the result is BinaryExpression(a, AND, b').
            if (left == null)
                left = expression.getLeft();
            if (right == null)
                right = expression.getRight();
            return new BinaryExpression(left, expression.getOperator(), right);
        } else if (option instanceof UnaryExpression) {
        	UnaryExpression expression1 = (UnaryExpression)option;
        	Identifier operand = resolveNode(expression1.getOperand(), values);
        	if (operand != null) {
        		return new UnaryExpression(operand);
        	} else {
                return null;
            }
        } else if (option instanceof ComparisonExpression) {
            boolean modified = false;
            Identifier leftExpression = ((ComparisonExpression)option).getLeft();
            CompareOperator csl = ((ComparisonExpression)option).getOperator();
            String alias = ((ComparisonExpression)option).getAlias();
            Identifier columnExpression = ((ComparisonExpression)option).getRight();
            // A comparison whose left side is a subquery is returned itself. Because it is
            // non-null, callers treat it as changed and build around it.
            if (leftExpression instanceof SubqueryExpression)
                return option;
            // A literal left side is always replaced by a fresh Literal typed from its Java value:
            // null gives NULL, a numeric value gives NUMBER, a Boolean gives BOOLEAN, and anything
            // else gives STRING. The text comes from asString(null). This alone marks the
            // comparison as modified.
            if (SqlParser.isLiteral(leftExpression) && leftExpression != null) {
                DataValue dv = ((Literal)leftExpression).getDataValue();
                Literal literal;
                Object obj = dv.getValue();
                if (obj == null) {
                    literal = new Literal(DataType.NULL, null);
                } else if (SettingsParser.isNumeric(obj)) {
                    literal = new Literal(DataType.NUMBER, dv.asString((String) null));
                } else if (obj instanceof Boolean) {
                    literal = new Literal(DataType.BOOLEAN, dv.asString((String) null));
                } else {
                    literal = new Literal(DataType.STRING, dv.asString((String) null));
                } 
                leftExpression = literal;
                modified = true;
            } 
            // A function call on the left is resolved against the comparison's right side as its
            // value.
            if (leftExpression instanceof FunctionCall2) {
                leftExpression = resolveFunctionCall((FunctionCall2)leftExpression, columnExpression);
                if (leftExpression != null)
                    modified = true;
            } 
            return modified ? (Identifier)new ComparisonExpression(leftExpression, csl, alias, columnExpression) : null;
        } 
        return null;
    }

    /**
     * Resolves a call only when its value (the given column expression, or else the call's own
     * value expression) is a literal whose type kind is not NULL. The result is a copy of the call
     * carrying that literal and keeping the alias if there is one. Any other value gives null.
     */
    private FunctionCall2 resolveFunctionCall(FunctionCall2 option, Identifier columnExpression) throws Exception {
        // Needs currentExpression to be set, which both public entry points ensure before any path
        // reaches here.
        String tableName = currentExpression.getDisplayName().toLowerCase();
        String functionName = option.getName();
        if (columnExpression == null)
            columnExpression = option.getValueExpression();
        if (columnExpression instanceof Literal) {
            DataValue dataValue = (columnExpression == null) ? null : columnExpression.getDataValue();
            if (dataValue != null && dataValue.getTypeKind() != DataType.NULL) {
                String newValue = dataValue.asString((String) null);
                if (isNumericType(dataValue.getTypeKind())) {
                    ColumnCollection columns = lookupFunction(tableName);
                    newValue = formatValue(columns, functionName, newValue);
                    // The rebuilt literal keeps the original type kind but carries the reformatted
                    // text.
                    columnExpression = new Literal(dataValue.getTypeKind(), newValue);
                } 
                if (option.hasAlias())
                    return new FunctionCall2(option.getTable(), option.getName(), option.getAlias(), columnExpression);
                return new FunctionCall2(option.getTable(), option.getName(), columnExpression);
            } 
        } 
        return null;
    }

    // Reformatting of numeric literals is switched off: this always returns false.
    private boolean isNumericType(DataType dataType) {
        boolean valid = false;
        if (dataType == DataType.NUMBER) {
        }
        return valid;
    }

    /**
     * Chooses a formatting rule from the column type registered for functionName. The type
     * defaults to 12 when the column is absent or the type lookup throws. Type 8 is parsed as a
     * double and re-formatted. Type 3 is parsed exactly. Type 93 is re-rendered as a date-time
     * only when the registry has date-time conversion turned on. Any parse failure leaves the
     * value unchanged.
     */
    private String formatValue(ColumnCollection columns, String functionName, String newValue) {
        // A null or empty value, or a missing or empty column collection, is returned untouched.
        if (newValue == null || newValue.length() <= 0 || columns == null || columns.size() <= 0)
            return newValue;
        int type = 12;
        if (columns.containsColumn(functionName))
            try {
                type = columns.getColumnType(functionName);
            } catch (Exception exception) {}
        if (type == 8) {
            try {
                double delta = Double.parseDouble(newValue);
                newValue = StringUtil2.formatNumber(Double.valueOf(delta));
            } catch (Exception exception) {}
        } else if (type == 3) {
            try {
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2147483647);
                // Parsing to BigDecimal keeps every digit, so "0.1" stays exactly 0.1 rather than
                // a double approximation.
                df.setParseBigDecimal(true);
                Number objDelta = df.parse(newValue);
                newValue = StringUtil2.formatNumber(objDelta);
            } catch (Exception exception) {}
        } else if (type == 93 && this.registry != null && this.registry.isDateTimeConverted()) {
            try {
                DateTimeValue newDate = DateTimeValue.parse(newValue);
                newValue = newDate.toString();
            } catch (SqlException exception) {}
        } 
        return newValue;
    }

    /**
     * Looks up the column collection in the factory's table map under the lower-cased name. It
     * returns null when the map is missing or the name is absent, so map keys must be lower-case
     * to match.
     */
    private ColumnCollection lookupFunction(String tableName) throws Exception {
        Hashtable lookup = this.factory.getTableColumns();
        tableName = tableName.toLowerCase();
        if (lookup != null && lookup.containsKey(tableName))
            return (ColumnCollection)lookup.get(tableName);
        return null;
    }
}
