package SelteVia;

/**
 * A script or template file loaded for rsb:include and rsb:render: the ProjectFile of a file in a
 * directory. load parses it; node is its parsed root element.
 */
public class TemplateText extends ProjectFile {
  public RsbElement node;

  /** A file name taken relative to the directory, unless absolute or the directory is not one. */
  public TemplateText(String filePath, String baseDir) {
    super(baseDir == null || new java.io.File(filePath).isAbsolute() || !new java.io.File(baseDir).isDirectory() ? filePath
        : new java.io.File(baseDir, filePath).getPath());
  }

  public TemplateText(String path) {
    super(path);
  }

  public void load() throws SqlException {
    parseScriptFile();
    node = rootElement;
  }

  public void loadFile() throws SqlException {
    load();
  }

  /** Parses template text given directly. */
  public void loadText(String workingDirectory, String name, String text, String prefix, String postfix) throws SqlException {
    parseWith(name, workingDirectory == null ? "" : workingDirectory, text, prefix, postfix);
    node = rootElement;
  }
}
