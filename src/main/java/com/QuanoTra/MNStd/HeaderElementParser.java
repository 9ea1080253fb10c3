/*
 * Splits a header value into elements, each with a name, an optional value and optional
 * parameters. parseHeaderElements copies the string into a buffer with a cursor spanning it.
 * parseElements then calls parseElement repeatedly. parseElement reads one pair with
 * parseNameValuePair and, if that pair ended at ';', keeps reading parameters until one ends at
 * ',' or input runs out. The cursor is the shared state: each call moves pos past what it
 * consumed, delimiter included, and the next call resumes there.
 */
package com.QuanoTra.MNStd;

import java.util.ArrayList;
import java.util.List;

public class HeaderElementParser implements HeaderValueParser {
  /**
   * Either char ends a pair, and which one did tells parseElement whether parameters follow or the
   * element is finished.
   */
  public static final char[] PARAM_DELIMITERS = new char[] {';', ','};
  public static final HeaderElementParser INSTANCE = new HeaderElementParser();

  public static HeaderElement[] parseHeaderElements(final String value, HeaderValueParser parser) {
    MNStdUtils.requireNonNullParam(value, "Value");
    final CharArrayBuffer buffer = new CharArrayBuffer(value.length());
    buffer.append(value);
    final ParserCursor cursor = new ParserCursor(0, value.length());
    // A null parser falls back to INSTANCE; any other parser must be a HeaderElementParser or the
    // cast throws ClassCastException.
    return ((HeaderElementParser) (parser != null ? parser : HeaderElementParser.INSTANCE)).parseElements(buffer, cursor);
  }

  /**
   * Example: for "text/html; q=0.5, a" from 0, the first pair is text/html with a null value,
   * stopped at ';'; after skipping the space, q=0.5 is read and stops at ',', so the element gets
   * one parameter and the cursor rests on " a".
   */
  public HeaderElement parseElement(final CharArrayBuffer buffer, ParserCursor cursor) {
    MNStdUtils.requireNonNullParam(buffer, "Char array buffer");
    MNStdUtils.requireNonNullParam(cursor, "Parser cursor");

    NameValuePair nvp = parseNameValuePair(buffer, cursor, PARAM_DELIMITERS);

    NameValuePair params[] = null;

    if (!cursor.atEnd()) {
      // reached end of one header element and more header elements to follow. This implies that there are
      // parameters for this header element.
      int pos = cursor.pos - 1;
      // Here the pair ended at a delimiter, so the char before pos is ';' or ','; a ',' ends the
      // element and params stays null.
      if (buffer.chars[pos] != ',') {
      // skip leading white spaces before the parameters
      int indexFrom = cursor.pos;
      int indexTo = cursor.upperBound;
      while (indexFrom < indexTo) {
      if (!HttpConstants.isWhitespace(buffer.chars[indexFrom])) break; else indexFrom++;
      }
      cursor.updatePos(indexFrom);
      // Only whitespace after ';' gives an empty array rather than the null left for an element
      // without ';'.
      if (cursor.atEnd()) {
          params = new NameValuePair[0];
        } else {
          final List<NameValuePair> paramList = new ArrayList<NameValuePair>();
          while (!cursor.atEnd()) {
              final NameValuePair param = parseNameValuePair(buffer, cursor, PARAM_DELIMITERS);
              paramList.add(param);
              // If the cursor is currently pointing past a ',' character, then
              // return the elements immediately, otherwise keep trying to parse
              // additional parameters from the cursor state.
              pos = cursor.pos - 1;
              if (buffer.chars[pos] == ',') {
                  break;
                }
            }
          params = paramList.toArray(new NameValuePair[paramList.size()]);
        }

      }
    }

    // The cast relies on parseNameValuePair always returning a SimpleNameValuePair.
    SimpleNameValuePair pair = (SimpleNameValuePair) nvp;
    String tempName = pair.name;
    String tempValue = pair.value;
    return new SimpleHeaderElement(tempName, tempValue, params);
  }

  public HeaderElement[] parseElements(final CharArrayBuffer buffer, final ParserCursor cursor) {
    MNStdUtils.requireNonNullParam(buffer, "Char array buffer");
    MNStdUtils.requireNonNullParam(cursor, "Parser cursor");

    final List<HeaderElement> goodIdeas = new ArrayList<HeaderElement>();
    // The loop ends because each parseNameValuePair call moves pos forward by at least one char
    // while input remains.
    while (!cursor.atEnd()) {
       HeaderElement stupidIdea = parseElement(buffer, cursor);
       SimpleHeaderElement apparitionOfStupidity = (SimpleHeaderElement) stupidIdea;
       // Drops elements with an empty name and null value, such as the one between the two commas
       // in "a,,b".
       if (!(apparitionOfStupidity.name.length() == 0 && apparitionOfStupidity.value == null))
        goodIdeas.add(stupidIdea);
    }
    return goodIdeas.toArray(new HeaderElement[goodIdeas.size()]);
  }

  /**
   * A null array matches nothing.
   */
  public static boolean isOneOf(final char ch, final char[] chs) {
    if (chs != null) {
      for (int i = 0; i < chs.length; i++) {
        if (ch == chs[i]) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reads one name[=value] pair from cursor.pos up to upperBound and leaves the cursor just past
   * the delimiter that ended it, or at upperBound. A name without '=' gets a null value. A value
   * ends at a delimiter outside quotes, is trimmed, and loses one pair of enclosing quotes;
   * backslashes inside it are kept as written.
   */
  public NameValuePair parseNameValuePair(
    final CharArrayBuffer buffer,
    ParserCursor cursor,
    final char[] delimiters) {

    MNStdUtils.requireNonNullParam(buffer, "Char array buffer");
    MNStdUtils.requireNonNullParam(cursor, "Parser cursor");

    // Find name
    final int nameFrom = cursor.pos;
    final int nameTo = cursor.upperBound;
    int pos = nameFrom;
    boolean found = false;
    while (pos < nameTo) {
    char ch = buffer.chars[pos];
    if (ch == '=') {
      break;
    }
    if (isOneOf(ch, delimiters)) {
      found = true;
      break;
    }
    pos++;
    }

    final String name;
    // Running out of input with no '=' or delimiter also means a bare name, so found is set;
    // otherwise pos steps past the '=' or delimiter it stopped on.
    if (pos == nameTo) {
    name = buffer.substringTrimmed(nameFrom, nameTo);
            found = true;
    } else {
    name = buffer.substringTrimmed(nameFrom, pos);
    pos++;
    }

    if (found) {
    // Update the parser
    cursor.updatePos(pos);

    return new SimpleNameValuePair(name, null);
    }

    // Find value
    final int valueFrom = pos;
    final int valueTo = nameTo;

    boolean terminated = false;
    boolean quoted = false;
    boolean escaped = false;
    while (pos < valueTo) {
    final char ch = buffer.chars[pos];
    // A quote toggles quoting unless escaped, so in a="x;y"; b the value ends at the second ';'
    // and is x;y.
    if (ch == '"' && !escaped) {
        quoted = !quoted;
    }
    if (!quoted && !escaped && isOneOf(ch, delimiters)) {
        terminated = true;
        break;
    }
    // escaped is set only by a backslash inside quotes and lasts for one char, so a
    // backslash-escaped quote does not close the string.
    if (escaped || !quoted || ch != '\\') {
        escaped = false;
    } else {
        escaped = true;
    }
    pos++;
    }

    // Trim leading white spaces
    int valueStart = valueFrom;
    while (valueStart < pos) {
    if (HttpConstants.isWhitespace(buffer.chars[valueStart])) valueStart++; else break;
    }
    // Trim trailing white spaces
    int valueEnd = pos;
    while (valueEnd > valueStart) {
    if (!HttpConstants.isWhitespace(buffer.chars[valueEnd - 1])) break; else valueEnd--;
    }
    // Strip away quotes if necessary
    if (((valueEnd - valueStart) >= 2) && (buffer.chars[valueStart] == '"') && (buffer.chars[valueEnd - 1] == '"')) {
    valueStart++;
    valueEnd--;
    }

    final String value = buffer.substring(valueStart, valueEnd);
    // The delimiter is consumed only when it ended the value; otherwise pos already equals
    // upperBound.
    if (terminated) {
    pos++;
    }

    // Update the parser
    cursor.updatePos(pos);
    return new SimpleNameValuePair(name, value);
  }
}
