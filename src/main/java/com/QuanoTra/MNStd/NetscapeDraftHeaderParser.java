/*
 * Parses a header value as a run of name[=value] pairs separated by ';', from the cursor up to its
 * upper bound. parse takes the first pair as the element and every later pair as a parameter.
 * parseNameValue leaves the cursor after each pair, so the loop resumes there. Only ';' ends a
 * value, so a value may contain ',' or '=', and quotes get no special handling.
 */
package com.QuanoTra.MNStd;

import java.util.ArrayList;
import java.util.List;

public class NetscapeDraftHeaderParser
{
  /**
   * The parser holds no state, so one shared instance can serve every caller.
   */
  public static final NetscapeDraftHeaderParser INSTANCE = new NetscapeDraftHeaderParser();

  // Reads one "name[=value]" pair that ends at ';' or at the cursor's upper bound
  public final NameValuePair parseNameValue(CharArrayBuffer buffer, ParserCursor cursor)
  {
    int start = cursor.pos;
    int end = cursor.upperBound;
    int pos = start;
    boolean hasSeparator;
    boolean terminated;
    // Scans to the first '=' or ';'. A ';' found first ends the pair with no value.
    while (true)
    {
      hasSeparator = true;
      if (pos < end)
      {
        char ch = buffer.chars[pos];
        if (ch != '=')
        {
          if (ch == ';')
          {
            terminated = true;
            break;
          }
          pos++;
          continue;
        }
      }
      terminated = false;
      break;
    }
    String name;
    // Reaching the bound without '=' also means there is no value, and the rest becomes the name.
    if (pos == end)
    {
      name = buffer.substringTrimmed(start, end);
      terminated = true;
    }
    else
    {
      name = buffer.substringTrimmed(start, pos);
      // Steps over '=' so that value scanning starts after it.
      pos++;
    }
    // When the pair ended at ';', the pos++ above has already stepped past it. So "a;b" gives name
    // "a" with a null value and leaves the cursor on 'b'.
    if (terminated)
    {
      cursor.updatePos(pos);
      return new SimpleNameValuePair(name, null);
    }
    int valueEnd = pos;
    while (true)
    {
      if (valueEnd >= end)
      {
        // No ';' before the bound. terminated is false at this point, so hasSeparator becomes
        // false and the cursor stops at the bound. One past the bound would be rejected by
        // updatePos.
        hasSeparator = terminated;
        break;
      }
      if (buffer.chars[valueEnd] == ';') {
        break;
      }
      valueEnd++;
    }
    // The value is trimmed but stays an empty string rather than null when blank, e.g. "a= ;"
    // gives "".
    while ((pos < valueEnd) && (HttpConstants.isWhitespace(buffer.chars[pos])))
      pos++;
    int trimmedEnd = valueEnd;
    while ((trimmedEnd > pos) && (HttpConstants.isWhitespace(buffer.chars[(trimmedEnd - 1)])))
      trimmedEnd--;
    String value = buffer.substring(pos, trimmedEnd);
    // Moves past ';' only when one was found. For example, "a=b;c" leaves the cursor on 'c'.
    cursor.updatePos(hasSeparator ? valueEnd + 1 : valueEnd);
    return new SimpleNameValuePair(name, value);
  }

  public HeaderElement parse(CharArrayBuffer buffer, ParserCursor cursor)
  {
    MNStdUtils.requireNonNullParam(buffer, "Char array buffer");
    MNStdUtils.requireNonNullParam(cursor, "Parser cursor");
    // The first pair is the element's name and value. Every later pair up to the bound becomes a
    // parameter.
    NameValuePair nameValuePair = parseNameValue(buffer, cursor);
    List params = new ArrayList<>();
    // Each call moves the cursor forward by at least one character, or to the bound, so this loop
    // always ends.
    while (!cursor.atEnd()) {
      params.add(parseNameValue(buffer, cursor));
    }
    // The cast holds because parseNameValue only ever returns a SimpleNameValuePair.
    SimpleNameValuePair first = (SimpleNameValuePair)nameValuePair;
    // Parameters keep the order in which they appear in the header.
    return new SimpleHeaderElement(first.name, first.value, (NameValuePair[])params.toArray(new NameValuePair[params.size()]));
  }
}
