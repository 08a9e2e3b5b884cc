package com.elvivan.jgo.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvivan.jgo.CreditsDialogCloser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.EnumSet;

import javax.imageio.ImageIO;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test support: runs the module's web application (src/main/webapp with its
 * web.xml) in an embedded Jetty on a loopback ephemeral port, once per test
 * JVM, and browses it with Browsers that each keep their own session.
 */
public final class WebAppServer implements Filter
{
  private static String base = null;
  private static volatile HttpSession lastSession = null;

  public static synchronized void start() throws Exception
  {
    if (base != null)
      return;
    CreditsDialogCloser.install();  // the servlets make views
    Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    WebAppContext app = new WebAppContext("src/main/webapp", "/");
    app.setParentLoaderPriority(true);
    app.addFilter(WebAppServer.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    server.setHandler(app);
    server.start();
    base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
  }

  // keeps the session of the request, for the Browser that sent it
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws java.io.IOException, javax.servlet.ServletException
  {
    lastSession = ((HttpServletRequest)req).getSession(true);
    chain.doFilter(req, res);
  }

  /** A client with its own cookies, and so its own session. */
  public static class Browser
  {
    private HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager()).build();
    private HttpSession session;

    public HttpResponse<byte[]> get(String path) throws Exception
    {
      HttpResponse<byte[]> r = http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
      session = lastSession;
      return r;
    }

    /** The body of an answer whose content type starts with the given one. */
    public String text(String path, String contentType) throws Exception
    {
      HttpResponse<byte[]> r = get(path);
      assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith(contentType), path);
      return new String(r.body(), "ISO-8859-1");
    }

    public BufferedImage image(String path) throws Exception
    {
      HttpResponse<byte[]> r = get(path);
      assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("image/jpeg"), path + " " + r.statusCode());
      return ImageIO.read(new ByteArrayInputStream(r.body()));
    }

    public Object attribute(String name)
    {
      return session.getAttribute(name);
    }
  }
}
