package SelteVia;

/** Reads the result rows of a query job (GoogleBigQueryGetQueryResultsJob) under the name BigQueryCommand uses. */
public class TableFetchAction extends GoogleBigQueryGetQueryResultsJob {
}
