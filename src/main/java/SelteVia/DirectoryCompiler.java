package SelteVia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compiles the scripts of a directory (.rsb, .rsd, .rst) into Java sources beside them, one class
 * per script named after the file. run returns the number of scripts that failed.
 */
public class DirectoryCompiler {
  private String directory;
  private RenderContext context;

  public DirectoryCompiler(String directory, RenderContext context) {
    this.directory = directory;
    this.context = context;
  }

  public int run() throws SqlException {
    int failed = 0;
    File[] files = new File(directory).listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      String name = files[i].getName();
      if (!(name.endsWith(".rsb") || name.endsWith(".rsd") || name.endsWith(".rst")))
        continue;
      try {
        TemplateText text = new TemplateText(files[i].getPath());
        text.parseScriptFile();
        CodeWriter writer = new CodeWriter();
        String className = CodeWriter.toClassName(name.substring(0, name.lastIndexOf('.')));
        text.writeSourceFile(writer, className);
        FileOutputStream out = new FileOutputStream(new File(directory, className + ".java"));
        try {
          out.write(StringUtil2.toBytes(writer.toString()));
        } finally {
          out.close();
        }
      } catch (SqlException | IOException e) {
        context.errorLog.log("Could not compile " + name + ".", e);
        failed++;
      }
    }
    return failed;
  }

  public void close() {
  }
}
