package atg.core.util;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * A simple regular-expression-like pattern interpreter for matching URIs.
 * It differs from the <code>java.util.regex.Pattern</code> class as follows:
 * 
 *   <li> Asterisk means "0 or more of any character excluding slash" instead of
 *        "0 or more of any character whatsoever"
 * 
 *   <li> Asterisks can only match within a single path segment.
 * 
 *   <li> Characters like '?' which have special meaning in regex expressions
 *        are not operators.  Patterns can specify only two operators:
 *        a backslash, which is used to quote, and asterisk, which is used
 *        to match anything.
 * 
 */
public class PagePattern {
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/PagePattern.java#3 $ $Change: 1174377 $";


  private PagePattern(Segment[] pSegments) {
    mSegments = pSegments;
  }

  protected Segment mSegments[];

  
  public String toString() {
    
    if (mSegments == null)
      return "[null pattern]";

    if (mSegments.length == 0)
      return "[empty pattern]";

    StringBuffer b = new StringBuffer();
    for (int n = 0; n < mSegments.length; n++)
      b.append(mSegments[n]).append(" ");

    return b.toString();
  }

  /**
   * Return a PagePattern from a string expression.
   */
  public static PagePattern compile (String pExpr) {
    LinkedList parts = new LinkedList();
    boolean quoting = false;
    StringBuffer text = new StringBuffer(100);

    int len = pExpr.length();
    for (int n = 0; n < len; n++) {
      char c = pExpr.charAt(n);
      // A backslash quotes the next character; "\\" yields one literal backslash, and "\x" yields
      // just "x".
      if (c == '\\') {
        if (quoting)
          text.append('\\');
	quoting = !quoting;
      } else if (c == '*') {
        if (quoting) {
          text.append('*');
	} else {
	  // This asterisk wasn't quoted.  Capture the literal text we've accumulated.
          if (text.length() > 0) {
	    parts.add(Segment.literal(text));
            text.setLength(0);
          }
	  parts.add(Segment.wildcard());

	  // Consume additional asterisks, because they're silly.
	  while (n + 1 < len && pExpr.charAt (n + 1) == '*')
	    n++;
        }
	quoting = false;
      } else {
        text.append(c);
	quoting = false;
      }
    }
    // A trailing lone backslash adds nothing to the text.
    if (text.length() > 0)
      parts.add(Segment.literal(text));

    Segment[] segments = new Segment[parts.size()];

    return new PagePattern((Segment[])parts.toArray(segments));
  }


  /** 
   * Returns whether the given input matches this pattern.
   */
  public boolean matches(String pInput) {
    
    Segment s;
    
    if (mSegments == null)
      return ((pInput == null) || (pInput.length() == 0));

    int offset = 0;
    int remaining = pInput.length();
    // A pattern with no segments matches only the empty string, because remaining must reach 0.
    int nseg = mSegments.length;
    
    for (int i = 0; i < nseg; i++) {
      s = mSegments[i];
      if (s.type == Segment.LITERAL) {
        int len = s.text.length();
        if (remaining < len)
          return false;
        if (pInput.regionMatches(offset, s.text, 0, len)) {
          offset += len;
          remaining -= len;
        } else {
          return false;
        }
      } else if (s.type == Segment.MATCH_ANY) {
        //
        // Forward scan until either we find
        //  1. the next matching section of text,
        // or
        //  2. a slash.
        // or
        //  3. the end of the string
        //
        if (i + 1 == nseg) {
          // Special case.
          // Doesn't match if one of the remaining characters is a slash.
          return (pInput.indexOf('/', offset) < 0);
        }
        //
        // Still here?
        //
        Segment next = mSegments[i + 1];
        int slash_pos = pInput.indexOf ('/', offset);
	int text_pos = pInput.indexOf (next.text, offset);
	while (text_pos >= 0 && (slash_pos < 0 || text_pos < slash_pos)
	       && !new PagePattern(Arrays.copyOfRange(mSegments, i + 1, nseg)).matches(pInput.substring(text_pos)))
	  text_pos = pInput.indexOf (next.text, text_pos + 1);
	int match_pos = -1;

	// The wildcard stops at whichever comes first, a slash or the next literal from which the rest
	// of the pattern matches. Stopping at a
	// slash leaves that literal to be matched at the slash itself, so "*.jsp" fails on "a/b.jsp".
	if (slash_pos >= 0 && (text_pos < 0 || slash_pos < text_pos)) {
	  match_pos = slash_pos;
	} else if (text_pos >= 0) {
	  match_pos = text_pos + next.text.length();
	  i++;	  // Advance past the matched text literal
	}

	// With neither found, the wildcard consumes the rest, and the next literal then fails because
	// remaining is 0.
	if (match_pos < 0) {
	  offset += remaining;
	  remaining = 0;
	} else {
	  int adjustment = (match_pos - offset);
	  offset += adjustment;
	  remaining -= adjustment;
        }
      } // END if (Literal)
    }
    return (remaining == 0);
  }


  static class Segment {
    private Segment (String pText, int pType) {
      text = pText;
      type = pType;
    }

    static Segment literal (StringBuffer pText) {
      return new Segment (pText.toString(), LITERAL);
    }
    
    static Segment wildcard() {
      return new Segment (null, MATCH_ANY);
    }
    
    final int type;
    final String text;

    private static final int LITERAL  = 0;
    private static final int MATCH_ANY = 1;
    
    public String toString() {
      if (type == MATCH_ANY)
        return "{ * }";
      else
        return "{ \"" + text + "\"}";
    }
  }


  public static void main(String[] args) {
    if (args.length != 2) {
      System.out.println("usage: PagePattern pattern path\n");
    } else {
      PagePattern p = PagePattern.compile (args[0]);
      if (p.matches (args[1])) {
        System.out.println(args[1] + " matches pattern " + p);
      } else {
        System.out.println(args[1] + " does not match pattern " + p);
      }
    }
  } 

}
