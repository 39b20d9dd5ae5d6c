/*
 * Routes each file operation to a handler chosen from the location's URI scheme, then delegates
 * the call unchanged. A fresh handler is chosen on every call. http and https go to an HTTP
 * handler, file goes to a file service built on the path resolver, and locations that fail to
 * parse as a URI use the factory's default access.
 */
package RalnoMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class FileServiceRouter implements FileAccess {
  private PathResolver resolver;
  public FileServiceRouter(PathResolver resolver) {
    this.resolver = resolver;
  }
  @Override
  public InputStream openInputStream(String fromloc, String mode, boolean binary)
      throws IOException, ApiException {
    return this.resolveHandler(fromloc).openInputStream(fromloc, mode, binary);
  }
  @Override
  public OutputStream openOutputStream(String toloc, String mode, boolean binary)
      throws IOException, ApiException {
    return this.resolveHandler(toloc).openOutputStream(toloc, mode, binary);
  }
  @Override
  public String getFullPath(String location) throws IOException, ApiException {
    return this.resolveHandler(location).getFullPath(location);
  }
  @Override
  public long lastModified(String location) throws IOException, ApiException {
    return this.resolveHandler(location).lastModified(location);
  }
  private FileAccess resolveHandler(String file) throws ApiException {
    // Backslashes become slashes so that Windows paths can parse as URIs. For example,
    // C:\data\x.csv becomes C:/data/x.csv, which parses with scheme C and so falls through to the
    // default access. Callers still pass their own unmodified string to the chosen handler.
    file = file.replace('\\', '/');
    URI uri = null;
    try {
      // URI.create throws on illegal syntax such as a space, as in my file.txt, and such locations
      // go to the default access.
      uri = URI.create(file);
    } catch (Exception ex) {
      return FileAccessFactory.create(this.resolver);
    }
    if (uri.getScheme() != null
        && (uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
      return new HttpFileAccess();
    } else if (uri.getScheme() != null && uri.getScheme().equals("file")) {
      return new FileService(this.resolver);
    } else if (!uri.isAbsolute() && uri.getScheme() != null) {
      throw new ApiException("file_service", "The URI scheme " + uri.getScheme()
          + " is not supported by file service.");
    }
    // any other location goes to the default file access
    return FileAccessFactory.create(this.resolver);
  }
  @Override
  public FileEntry[] listFiles(String dir, String pattern, String listType)
      throws IOException, ApiException {
    return this.resolveHandler(dir).listFiles(dir, pattern, listType);
  }
  @Override
  public boolean exists(String path, String entryType) throws IOException,
      ApiException {
    return this.resolveHandler(path).exists(path, entryType);
  }
  @Override
  public String getType(String path, String entryType) throws IOException,
      ApiException {
    return this.resolveHandler(path).getType(path, entryType);
  }
  @Override
  public String getParent(String filePath) throws IOException, ApiException {
    return this.resolveHandler(filePath).getParent(filePath);
  }
}
