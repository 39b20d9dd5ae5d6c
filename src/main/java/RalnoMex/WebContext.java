package RalnoMex;

/**
 * The web application a component runs in: mapPath gives the file path of a path in it (~/ is the
 * application's folder).
 */
public interface WebContext {
  String mapPath(String path);
}
