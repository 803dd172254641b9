// Jetty's part of the scripts' web start only: it serves SelteVia.RsbServlet (the start itself) over a
// script directory in Jetty's javax servlet container, on loopback. Built with the test sources.
package stubs.jetty;

import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;

import SelteVia.RsbServlet;

public class ScriptHost {
  /** Serves the scripts of a directory on a loopback port (0: a free one, see getURI). */
  public static Server start(String directory, int port) throws Exception {
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler context = new ServletContextHandler(server, "/");
    context.setBaseResourceAsPath(Path.of(directory).toAbsolutePath());
    context.addServlet(RsbServlet.class, "/*");
    server.start();
    return server;
  }

  /** ScriptHost DIRECTORY PORT */
  public static void main(String[] args) throws Exception {
    Server server = start(args[0], Integer.parseInt(args[1]));
    System.out.println("Serving " + args[0] + " at " + server.getURI());
    server.join();
  }
}
