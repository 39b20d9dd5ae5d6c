/*
 * Root segment that holds group and artifact coordinates and finds nested elements by a
 * slash-separated path. findNode strips one leading slash, splits off the first segment and
 * recurses on the rest. At each level it looks for a child whose name matches, and falls back to
 * matching the tag only if no name matches. findElement returns a node only when its kind is 1.
 */
package RalnoMex;

public class MetadataNode extends Segment
{
  private String prefix = "";
  private String groupId = "";
  private String artifactId = "";
  
  public MetadataNode()
  {
    super.reset(0);
  }
  
  public String getCoordinates()
  {
    // With the empty defaults this returns "-".
    return this.groupId + '-' + this.artifactId;
  }
  
  public String getArtifactId()
  {
    return this.artifactId;
  }
  
  public String getGroupId()
  {
    return this.groupId;
  }
  
  public ElementNode findElement(String path)
  {
    Segment node = findNode(this, path);
    // A node that is found but has another kind gives null, the same as a missing path.
    if (node != null && node.getKind() == 1)
    {
      return (ElementNode)node;
    }
    return null;
  }

  /**
   * Removes a leading / from the path
   */
  private static String stripLeadingSlash(String path)
  {
    if (path.startsWith("/"))
    {
      return path.substring(1);
    }
    return path;
  }

  private static Segment findNode(Segment node, String path)
  {
    path = stripLeadingSlash(path);
    
    String currentName = path;
    String nextPath = null;
    
    // split the path so we can use recursion
    int slashIndex = path.indexOf('/');
    
    // only do the split if / is found
    if (slashIndex > 0)
    {
      // "a/b/c" splits into "a" and "b/c"; a second leading slash gives index 0, so no split is
      // made and the rest is used as one name.
      currentName = currentName.substring(0, slashIndex);
      nextPath = path.substring(slashIndex + 1);
    }
    
    Segment child = null;
    
    // try to find a matching name first
    for (int i = 0; i < node.getChildCount(); i++)
    {
      child = node.getChild(i);
      
      if (currentName.equals(child.getName()))
      {
        break;
      }
      
      child = null;
    }

    // if not found then try matching the tag
    if (child == null)
    {
      // Tags are searched only when no child name matched, so a name match wins over a tag match.
      for (int i = 0; i < node.getChildCount(); i++)
      {
        child = node.getChild(i);
        
        if (currentName.equals(child.getTag()))
        {
          break;
        }
        
        child = null;
      }
    }
    
    if (child != null)
    {
      if (nextPath == null)
      {
        // The first matching child is used; later children with the same name are never reached.
        return child;
      }
      return findNode(child, nextPath);
    }
    return null;
  }
}
