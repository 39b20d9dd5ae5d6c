package RalnoMex;

/**
 * The web application of the current thread (set by the host that serves the request), or null outside
 * one.
 */
public class ContextHolder {
  private static ThreadLocal<WebContext> current = new ThreadLocal<WebContext>();

  public static WebContext current() {
    return current.get();
  }

  public static void set(WebContext context) {
    current.set(context);
  }
}
