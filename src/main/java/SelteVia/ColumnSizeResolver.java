/*
 * Works out a column-size string from the current row of a RowCursor for use as a ColumnFunction;
 * getCall and getDefinition return null and play no part in it.
 */
package SelteVia;

class ColumnSizeResolver implements ColumnFunction {

    @Override
    public FunctionCall getCall() {
        return null;
    }

    @Override
    public FunctionDefinition getDefinition() {
        return null;
    }

    @Override
    public Object evaluate(Object crs) throws Exception {
        // These defaults apply when the argument is not a RowCursor or the cursor has no such
        // column. With no cursor the result is "2000"; if DATA_TYPE is 4 the result is "10"; if
        // COLUMN_SIZE does not parse, the size becomes -1 and the result is null.
        int dataType = 12;
        int cSize = 2000;
        if (crs instanceof RowCursor) {
            ColumnCollection cols = new ColumnCollection(((RowCursor) crs).getColumns());
            int index = cols.indexOf("DATA_TYPE", null);
            if (index > -1) {
                int val = (Integer) ((RowCursor) crs).getValue(index, 4);
                dataType = val;
            }
            index = cols.indexOf("COLUMN_SIZE", null);
            if (index > -1) {
                int val = StringUtil2.toInt((String) ((RowCursor) crs).getValue(index, 12), -1);
                cSize = val;
            }
        }
        if (cSize > -1) {
            switch (dataType) {
                case 4: {
                    return "10";
                }
                default: {
                    return (cSize + "");
                }
            }
        }
        return null;
    }

}
