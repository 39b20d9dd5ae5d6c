/*
 * Reads name/value pairs from the children of the RSSBusGlobalProfile root of a WEB-INF/RSSBus.xml
 * file into a map keyed by lower-cased element name. The path is fixed at construction: mapped
 * through the current web context when one exists, otherwise joined to the given base directory,
 * otherwise relative to the working directory. Each lookup rereads and reparses the file. Any
 * failure is swallowed and returns the entries gathered so far, and a missing file gives an empty
 * map.
 */
package RalnoMex;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class GlobalProfileReader {
  public GlobalProfileReader(String baseDirectory) {
    WebContext context = ContextHolder.current();
    if (context != null) {
      profilePath = context.mapPath("~/WEB-INF/RSSBus.xml");
    }
    else if (baseDirectory != null) {
      profilePath = PathUtils.combine(baseDirectory, "WEB-INF/RSSBus.xml");
    }
    else {
      profilePath = "WEB-INF/RSSBus.xml";
    }
  }
  public Hashtable loadProfiles() {
    Hashtable profileMap = null;
    FileInputStream fis = null;
    try {
      if (profileMap == null) {
        profileMap = new Hashtable();
        if (!StringUtils.isNullOrEmpty(profilePath)
          && StringUtils.fileExists(new File(profilePath))) {
          // read entries from the config file
          XmlReader elem =
              new XmlReader(this, this);
          elem.setLenient(true);
          fis = new FileInputStream(profilePath);
          ByteStore baos = new ByteStore();
          byte[] data = new byte[4096];
          int size = 0;
          while ((size = fis.read(data)) > 0) {
            baos.appendRange(data, 0, size);
          }
          elem.load(TextDecoder.decode(baos.toByteArray()));
          elem.setXPath("/RSSBusGlobalProfile/");
          // XPath child positions are 1-based. The path is reset to the root after each child so
          // that the next index is resolved from the root.
          for (int i = 1; i <= elem.element.childCount(); i++) {
            elem.setXPath("/RSSBusGlobalProfile/[" + i + "]");
            String name = elem.getElementName();
            String value = elem.getElementText();
            profileMap.put(name.toLowerCase(), value);
            elem.setXPath("/RSSBusGlobalProfile/");
          }
        }
      }
    } catch (Throwable t) {
    } finally {
      if (fis != null)
        try {
          fis.close();
        } catch (Exception ex) {
        }
    }

    return profileMap;
  }
  public String getValue(String name) {
    // Lookups ignore case because keys are stored lower-cased. An absent name gives null.
    return (String)this.loadProfiles().get(name.toLowerCase());
  }
  private String profilePath = null;
}
