package SelteVia;

/** Another name of the file service. */
public interface FileServiceHandle extends FileService {
}
