package SelteVia;

/**
 * A script or template file loaded for rsb:include and rsb:render: the ProjectFile of a file in a
 * directory. load parses it; node is its parsed root element.
 */
public class TemplateText extends ProjectFile {
  public RsbElement node;
  private String file;

  public TemplateText(String filePath, String baseDir) {
    super(RsbUtils.resolveAgainstBase(null, baseDir, filePath));
    this.file = RsbUtils.resolveAgainstBase(null, baseDir, filePath);
  }

  public TemplateText(String name) {
    super(name, null);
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
