package SelteVia;

/** Finds a script run's files; BigQueryDriver.createConnection gives one over a render context. */
public class FileLocator {
}
