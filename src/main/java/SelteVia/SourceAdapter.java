/*
 * Connection on the Google BigQuery base that uses StatementFactory as its dialect.
 */
package SelteVia;

public class SourceAdapter extends GoogleBigQueryConnectionBase{

    public SourceAdapter(String str) {
        super(str);
    }

    @Override
    protected Dialect createDialect() {
        return new StatementFactory();
    }
}
