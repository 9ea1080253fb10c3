/*
 * Orders cookies so a more specific path comes before any path that is its prefix; equal or
 * unrelated paths compare as 0.
 */
package com.QuanoTra.MNStd;

import java.io.Serializable;
import java.util.Comparator;

public class PathPrefixComparator implements Serializable, Comparator
{
  
  /**
   * A null path becomes "/" and "/a" becomes "/a/", so "/ab" is not treated as under "/a".
   */
  public final String normalizePath(Cookie cookie)
  {
    String path = ((BasicCookie)cookie).path;
    if (path == null) {
      path = "/";
    }
    if (!path.endsWith("/")) {
      path = path + "/";
    }
    return path;
  }
  
  @Override
  public int compare(Object first, Object second)
  {
    Cookie firstCookie = (Cookie)first;
    Cookie secondCookie = (Cookie)second;
    String firstPath = normalizePath(firstCookie);
    String secondPath = normalizePath(secondCookie);
    int i = 0;
    if (!firstPath.equals(secondPath))
    {
      if (firstPath.startsWith(secondPath)) {
        return -1;
      }
      if (secondPath.startsWith(firstPath))
        i = 1;
    }
    return i;
  }
}
