/*
 * Immutable description of one join in a FROM clause: the join type, joined table, condition, and
 * deferred and outer flags. getJoinKeyword renders the SQL text, adding OUTER only for LEFT, RIGHT
 * and FULL when the outer flag is set; COMMA gives a bare comma and any other type an empty
 * string.
 */
package SelteVia;

public final class JoinSpec implements SqlNode {
    private final JoinType joinType;
    private final TableRef table;
    private final AbstractHandler condition;
    private final boolean deferred;
    private final boolean outer;

    public JoinSpec(JoinType joinType, TableRef table, AbstractHandler condition,
                  boolean deferred, boolean outer)
    {
        this.joinType = joinType;
        this.table = table;
        this.condition = condition;
        this.deferred = deferred;
        this.outer = outer;
    }

    public JoinSpec(JoinType joinType, TableRef table, AbstractHandler condition,
                  boolean deferred)
    {
        this(joinType, table, condition, deferred, false);
    }

    /**
     * Defaults deferred and outer to false.
     */
    public JoinSpec(JoinType joinType, TableRef table, AbstractHandler condition) {
        this(joinType, table, condition, false, false);
    }

    public JoinType getType() { return joinType; }
    
    public String getJoinKeyword() {
        if (joinType == JoinType.LEFT) {
        	return ((outer) ? "LEFT OUTER JOIN" : "LEFT JOIN");
        } else if (joinType == JoinType.RIGHT) {
        	return ((outer) ? "RIGHT OUTER JOIN" : "RIGHT JOIN");
        } else if (joinType == JoinType.FULL) {
        	return ((outer) ? "FULL OUTER JOIN" : "FULL JOIN");
        } else if (joinType == JoinType.INNER) {
        	return "INNER JOIN";
        } else if (joinType == JoinType.CROSS) {
        	return "CROSS JOIN";
        } else if (joinType == JoinType.NATURAL) {
        	return "NATURAL JOIN";
        } else if (joinType == JoinType.COMMA) {
        	return ",";
        } else {
        	return "";
        }
    }

    /**
     * Each call hands out table.clone() rather than the stored reference, or null when there is no
     * table.
     */
    public TableRef getTable() { return (table == null ? null : (TableRef)table.clone()); }

    public AbstractHandler getCondition() { return condition; }

    /**
     * Uses the qualified name when a qualifier is set, otherwise the bare name; null when there is
     * no table.
     */
    public String getTableName() {
        return (table != null ?
                (table.getQualifier() != null ? table.getQualifiedName() : table.getName())
                : null);
    }

    public boolean isDeferred() { return deferred; }

    public boolean isOuter() { return outer; }
        
    @Override
    public Object clone() {
        // Passes the same table and condition references, so the copy shares them, unlike what
        // getTable hands out.
        return new JoinSpec(joinType, table, condition, deferred, outer);
    }
}
