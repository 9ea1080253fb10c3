package com.QuanoTra.MNStd;

import java.io.Serializable;
import java.util.Comparator;

public class PathPrefixComparator implements Serializable, Comparator
{
  
  /**
   * A null path counts as "/", and a trailing slash is added, so "/a" and "/a/" compare equal.
   */
  public final String normalizePath(Cookie cookie)
  {
    String str = ((BasicCookie)cookie).path;
    if (str == null) {
      str = "/";
    }
    if (!str.endsWith("/")) {
      str = str + "/";
    }
    return str;
  }
  
  @Override
  public int compare(Object first, Object second)
  {
    Cookie firstCookie = (Cookie)first;
    Cookie secondCookie = (Cookie)second;
    String str1 = normalizePath(firstCookie);
    String str2 = normalizePath(secondCookie);
    int i = 0;
    if (!str1.equals(str2))
    {
      // The more specific path sorts first: "/a/b/" comes before "/a/". Paths where neither is a
      // prefix of the other compare equal.
      if (str1.startsWith(str2)) {
        return -1;
      }
      if (str2.startsWith(str1))
        i = 1;
    }
    return i;
  }
}
