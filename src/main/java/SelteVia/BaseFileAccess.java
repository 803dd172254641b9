package SelteVia;

/** Base of the file system accesses. */
public abstract class BaseFileAccess implements FileSystemAccess {
}
