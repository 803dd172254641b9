/*
 * Walks a parsed query clause by clause and lets subclasses replace items through overridable
 * hooks. Conditions and function calls are rebuilt only when something beneath them changed. Each
 * hook returns the same object to leave an item unchanged, a new object to replace it, or null to
 * remove it where removal is allowed. Identity comparison then decides whether a setter runs and
 * whether the walk reports a change. rewriteScope records the current clause and scope for the
 * hooks and recurses into subqueries, restoring both afterwards.
 */
package SelteVia;

/**
 * SQL 重写器的基类。它遍历一个查询的各个子句（列、表、条件、分组、HAVING、排序），
 * 并通过子类覆写的 rewrite 方法对其中的项进行修改。
 */
public abstract class QueryRewriter {
    /**
     * Clause being walked, visible to hooks through currentClause; NONE outside a walk.
     */
    public enum Clause {
        NONE,
        COLUMNS,
        TABLE,
        CRITERIA,
        GROUPBY,
        HAVING,
        ORDERBY;

        /**
         * 获取所有的子句为 Clause 数组
         */
        public static Clause[] all() {
            return (Clause[]) values().clone();
        }

        /**
         * 通过名称获取子句
         */
        public static Clause fromName(String name) {
            // The name must match a constant exactly, for example GROUPBY; Enum.valueOf throws
            // IllegalArgumentException for any other name.
            return Enum.valueOf(Clause.class, name);
        }
    }
    
    protected QueryRewriter() {
        currentClause = Clause.NONE;
    }

    /**
     * 遍历一个查询并返回是否修改了。
     */
    public boolean rewrite(QueryHandle query) throws Exception {
        // True only when a setter ran on the top scope. Edits inside a FROM subquery are applied
        // in place but do not count.
        return rewriteScope(query.getScope());
    }

    /**
     * 默认实现：如果是函数调用，则重写其参数列表；参数有变化时返回一个新的函数调用。
     */
    protected Expression2 rewriteStatement(Expression2 selectItem) throws Exception {
        // Only function calls get a default rewrite. rewriteList returns the same list when
        // nothing changed, so a new call, with the same name and qualifier, is built only on
        // change.
        if (selectItem instanceof FunctionCall) {
            FunctionCall func = (FunctionCall) selectItem;
            ColumnList args = func.getArguments();
            ColumnList changedArgs = rewriteList(args);

            if (args != changedArgs) {
                return new FunctionCall(func.getName(), func.getQualifier(), changedArgs);
            }
        }

        return selectItem;
    }

    protected TableRef rewriteFrom(TableRef fromItem) throws Exception {
        // A FROM subquery is walked as its own scope and edited in place. The same reference is
        // returned, so the enclosing table list sees no change.
        if (fromItem != null && fromItem.getSubquery() != null) {
            rewriteScope(fromItem.getSubquery());
        }
        return fromItem;
    }

    /**
     * 默认实现：
     * 如果表达式为Expression2，调用rewriteStatement；
     * 如果表达式是AbstractHandler，则调用rewriteCondition；
     * 否则返回该表达式。
     */
    protected Identifier rewriteExpression(Identifier expression) throws Exception {
        // Checked in this order, so an object that is both an Expression2 and an AbstractHandler
        // goes to rewriteStatement.
        if (expression instanceof Expression2)
            return rewriteStatement((Expression2) expression);
        if (expression instanceof AbstractHandler)
            return rewriteCondition((AbstractHandler) expression);
        return expression;
    }

    /**
     * 默认实现：不改变 node。
     */
    protected SqlTerm rewriteTerm(SqlTerm node) throws Exception {
        // Terms reach this hook through lists, where returning null removes the term.
        return node;
    }

    /**
     * 默认实现：重写条件中的表达式和子查询，有变化时返回一个新的条件对象，否则返回原条件。
     * 不支持删除的表达式被删除（返回 null）时抛出异常。
     */
    protected AbstractHandler rewriteCondition(AbstractHandler condition) throws Exception {
        // A null condition matches no branch and comes back unchanged, so an absent criteria or
        // having clause is left alone.
        if (condition instanceof BinaryCondition) {
            BinaryCondition qsql = (BinaryCondition) condition;

            Identifier lexp = rewriteExpression(qsql.getLeft());
            Identifier rexp = rewriteExpression(qsql.getRight());

            // Removing one side keeps the other when it is itself a condition; for example, A AND
            // B with A removed becomes B. Removing both sides is refused, because the null right
            // side is not a condition.
            if (lexp == null) {
                if (rexp instanceof AbstractHandler) {
                    return (AbstractHandler) rexp;
                }
                throw new Exception(Messages.get("Deleting the left or right expression of SqlCondition is not supported."));
            }

            if (rexp == null) {
                if (lexp instanceof AbstractHandler) {
                    return (AbstractHandler) lexp;

                }
                throw new Exception(Messages.get("Deleting the left or right expression of SqlCondition is not supported."));
            }

            // Compared by identity, so a hook that returns an equal but new object still triggers
            // a rebuild.
            if (lexp != qsql.getLeft() || rexp != qsql.getRight()) {
                return new BinaryCondition(lexp, qsql.getOperator(), rexp);
            }
        } else if (condition instanceof UnaryCondition) {
            UnaryCondition isNull = (UnaryCondition) condition;
            Identifier exp = rewriteExpression(isNull.getOperand());
            // A removed operand removes the whole unary condition.
            if (exp == null) {
                return null;
            }
            if (exp != isNull.getOperand()) { 
                return new UnaryCondition(exp);
            }
        } else if (condition instanceof SubqueryCondition) {
            SubqueryCondition likeCondition = (SubqueryCondition) condition;
            Identifier left = rewriteExpression(likeCondition.getExpression());
            // The subquery is edited in place, so the rebuilt condition reuses the same subquery
            // object. Removing the left expression is refused.
            boolean hasChange = rewriteScope(likeCondition.getSubquery());
            if (left == null) {
                throw new Exception(Messages.get("Deleting the left or right expression of SqlCondition is not supported."));
            }
            if (left != likeCondition.getExpression() || hasChange) {
                return new SubqueryCondition(left, likeCondition.getSubquery(), likeCondition.getOperator(), likeCondition.getQuantifier());
            }
        } else if (condition instanceof ValueNode) { 
            ValueNode ujbcond = (ValueNode) condition;
            // The source scope is edited in place. A change only wraps it in a new ValueNode, so
            // the parent sees a new reference.
            boolean newCtx = rewriteScope(ujbcond.getSource());
            if (newCtx) {
                return new ValueNode(ujbcond.getSource());
            }
        } else if (condition instanceof BetweenPredicate) {
            BetweenPredicate BetweenCondition = (BetweenPredicate) condition;
            Identifier target = rewriteExpression(BetweenCondition.getTarget());

            // Without a lower bound, only the target is rewritten and the upper bound is carried
            // over unchanged.
            if (BetweenCondition.getLowerBound() == null) {
                if (target == null) {
                    throw new Exception(Messages.get("Deleting the left or right expression of SqlCondition is not supported."));
                }
                if (target != BetweenCondition.getTarget()) {
                    return new BetweenPredicate(target, BetweenCondition.isNegated(), BetweenCondition.getMode(), null, BetweenCondition.getUpperBound());
                }
            } else {
                Identifier min = rewriteExpression(BetweenCondition.getLowerBound());
                Identifier max = rewriteExpression(BetweenCondition.getUpperBound());
                // The target and the lower bound may not be removed.
                if (target == null || min == null) {
                    throw new Exception(Messages.get("Deleting the left or right expression of SqlCondition is not supported."));
                }
                if (target != BetweenCondition.getTarget() || min != BetweenCondition.getLowerBound() || max != BetweenCondition.getUpperBound()) {
                    return new BetweenPredicate(target, BetweenCondition.isNegated(), BetweenCondition.getMode(), min, max);
                }
            }
        }
        
        return condition;
    }

    // 有项被修改时返回新列表（结果为 null 的项被移除），否则返回原列表。
    @SuppressWarnings("unchecked")
    protected  <T> ColumnList<T> rewriteList(ColumnList<T> selectItems) throws Exception {
        // Always fills a fresh list but returns it only on change. A null from a hook both counts
        // as a change and drops the item, so [a, b, c] with b removed becomes [a, c].
        boolean hasChange = false;
        ColumnFilterList<T> result = new ColumnFilterList<T>();

        for (T item : selectItems) {
            T newItem = rewriteItem(item);
            if (item != newItem) {
                hasChange = true;
            }
            if (newItem != null) {
                result.add(newItem);
            }
        }
        return hasChange ? result : selectItems;
    }

    /**
     * Walks one scope in a fixed order: columns, then tables, then criteria, then, for SelectQuery
     * only, group by, having and order by. Each result is written back only when its reference
     * changed.
     */
    private boolean rewriteScope(AbstractResource scope) throws Exception {
        boolean hasChange = false;
        // Saved so a nested walk, started from FROM or from a condition's subquery, restores the
        // outer clause and scope when it returns.
        Clause oldClause = currentClause;
        AbstractResource oldCurrentScope = currentScope;

        currentClause = Clause.COLUMNS;
        currentScope = scope;
        ColumnList columns = scope.getFields();
        ColumnList newColumns = rewriteList(columns);

        if (newColumns != columns) {
            scope.setFields(newColumns);
            hasChange = true;
        }

        currentClause = Clause.TABLE;
        // A SelectQuery has a table list; any other scope has a single root table.
        if (scope instanceof SelectQuery) {
        	SelectQuery select = (SelectQuery) scope;
        	ColumnList from = select.getTables();
        	ColumnList newfrom = rewriteList(from);
			if (newfrom != from) {
				select.setTables(newfrom);
        		hasChange = true;
			}
        } else {
        	TableRef from = scope.getRoot();
        	TableRef newfrom = rewriteFrom(from);
        	if (newfrom != from) {
        		scope.setRoot(newfrom);
        		hasChange = true;
        	}
        }
        
        currentClause = Clause.CRITERIA;
        AbstractHandler conditions = scope.getSource();
        AbstractHandler newConditions = rewriteCondition(conditions);
        if (newConditions != conditions) {
            scope.setSource(newConditions);
            hasChange = true;
        }

        if (scope instanceof SelectQuery) {
            SelectQuery select = (SelectQuery) scope;
            currentClause = Clause.GROUPBY;
            ColumnList groupby = select.getGroupBy();
            ColumnList newGroupby = rewriteList(groupby);
        	if (newGroupby != groupby) {
        		// The existing group-by option is passed back with the new list.
        		select.setGroupBy(newGroupby, select.getGroupByOption());
        		hasChange = true;
        	} 

            currentClause = Clause.HAVING;
        	conditions = select.getHaving();
        	newConditions = rewriteCondition(conditions);
            if (newConditions != conditions) {
                select.setHaving(newConditions);
                hasChange = true;
            }

            currentClause = Clause.ORDERBY;
            ColumnList orderby = select.getOrderBy();
            ColumnList newOrderby = rewriteList(orderby);
            

            if (newOrderby != orderby) {
                select.setOrderBy(newOrderby);
                hasChange = true;
             }
        }
        
        // 恢复现场
        currentClause = oldClause;
        currentScope = oldCurrentScope;
        return hasChange;
    }

    /**
     * Routes a list item to the hook for its type, in the order Expression2, TableRef, Identifier,
     * SqlTerm; anything else is returned unchanged.
     */
    @SuppressWarnings("unchecked")
    private <T> T rewriteItem(T item) throws Exception {
        Object result = item;
        if (item instanceof Expression2) {
            result = rewriteStatement((Expression2) item);
        } else if (item instanceof TableRef) {
            result = rewriteFrom((TableRef) item);
        } else if (item instanceof Identifier) {
            result = rewriteExpression((Identifier) item);
        } else if (item instanceof SqlTerm) {
            result = rewriteTerm((SqlTerm) item);
        }
        return (T) result;
    }

    /**
     * Clause and scope currently being walked, for hooks that need context; NONE and null before a
     * walk starts.
     */
    protected Clause currentClause;
    protected AbstractResource currentScope;

    /** The query over the table with the cursor's columns in place of its select list (CachedQuery.cacheQuery). */
    public static QueryHandle bind(QueryHandle query, RowCursor cursor) throws Exception {
        // Edits the query in place: the select list is cleared and refilled with one column
        // reference on the main table for each cursor column, in cursor order.
        ColumnList<ColumnMapping> columns = query.getSelect().getColumns();
        TableRef table = query.getSelect().getMainTable();
        columns.clear();
        for (AttributeType column : cursor.getColumns())
            columns.add(new ColumnRef(table, column.getIdentifier()));
        return query;
    }

    /** The query after the clause walk, which rebuilds function calls whose arguments change. */
    public static QueryHandle rewrite(QueryHandle query, PreparedQuery owner) throws Exception {
        // No hooks are overridden, so only the default rules apply. The change flag is discarded
        // and the same query object is returned.
        new QueryRewriter() {
        }.rewrite(query);
        return query;
    }
}
