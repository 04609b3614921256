/*
 * Parses RQL text into a tree of query and expression objects, plus ORDER BY sort keys and RANGE
 * bounds, and then runs it against a repository view. parseRqlStatement hands the text to the
 * nested recursive-descent Parser, which reads one token ahead and fills this statement's fields.
 * Later, buildQuery turns the tree into a repository Query with the view's builder, and
 * getQueryOptions resolves the range and sort order from the same parameter array. executeQuery
 * chains both steps, so ?n parameters feed the query and the range alike.
 */
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed RQL statement: a query, optionally followed by ORDER BY and RANGE, run against a
 * repository view with positional parameters ?0, ?1 ...
 * <pre>
 *   age &gt;= 21 AND NOT (name STARTS WITH IGNORECASE "a" OR tags INCLUDES ANY {"x", "y"})
 *     ORDER BY name SORT DESC CASE IGNORECASE RANGE 10+5
 * </pre>
 */
public class RqlStatement
{
  /**
   * Root of the parsed query tree, set by the parser's parseStatement.
   */
  RqlQuery mQuery;
  /**
   * Entries keep the order in which they appear after ORDER BY, and getSortDirectives adds them in
   * that order.
   */
  List<Object[]> mSortKeys = new ArrayList<Object[]>();   // {String property, Boolean descending, Boolean caseSensitive}
  Object mRangeStart;   // Integer or ParameterExpression, null if none
  /**
   * With RANGE +n only the count is set; with RANGE s+ only the start is set.
   */
  Object mRangeCount;   // Integer or ParameterExpression, null if none
  /**
   * Set from the parser's text, which is empty when the input was null.
   */
  String mText;

  RqlStatement(String pText) {
    mText = pText;
  }

  /** Returns the query part of the statement. */
  public RqlQuery getQuery() {
    return mQuery;
  }

  /**
   * Parses an RQL statement; throws RepositoryException on a syntax error.
   */
  public static RqlStatement parseRqlStatement(String pStatement) throws RepositoryException {
    // The parser reads its first token in its constructor, so parsing starts with a current token
    // ready. Any text left after the statement raises an error instead of being ignored.
    return new Parser(pStatement).parseStatement();
  }

  /**
   * Parses an RQL statement whose query may (pCacheable true) or may not be kept in a query
   * cache.
   */
  public static RqlStatement parseRqlStatement(String pStatement, boolean pCacheable)
    throws RepositoryException {
    RqlStatement s = parseRqlStatement(pStatement);
    // Set on the root only; NotQuery forwards the flag to its operand itself.
    s.mQuery.setCacheable(pCacheable);
    return s;
  }

  /**
   * Builds the repository query for the view with the parameter values.
   */
  public Query buildQuery(RepositoryView pView, Object[] pParams) throws RepositoryException {
    // Checked here because the query builder comes from the view.
    if (pView == null)
      throw new RepositoryException(Constants.NULL_REPOSITORY_VIEW);
    QueryBuilder b = pView.getQueryBuilder();
    // Parameters are bound at this point, so one parsed statement can build different queries for
    // different parameter arrays.
    return mQuery.createQuery(b, pView, pParams);
  }

  /** Returns the sort order of ORDER BY, or null if there is none. */
  public SortDirectives getSortDirectives() {
    // Returns null, not an empty SortDirectives, when there is no ORDER BY.
    if (mSortKeys.isEmpty())
      return null;
    SortDirectives sds = new SortDirectives();
    // Each key becomes one directive: k[1] picks descending or ascending, and k[2] is passed as
    // the case flag. For ORDER BY name SORT DESC CASE IGNORECASE the key is {"name", true, false},
    // which gives a descending directive with false as its case argument.
    for (Object[] k : mSortKeys)
      sds.addDirective(new SortDirective((String) k[0],
        ((Boolean) k[1]).booleanValue() ? SortDirective.DIR_DESCENDING : SortDirective.DIR_ASCENDING,
        ((Boolean) k[2]).booleanValue()));
    return sds;
  }

  /**
   * Resolves one RANGE bound. A literal Integer is returned as is. A parameter is looked up in
   * pParams: a Number is converted with intValue, and anything else is parsed from its trimmed
   * text. For RANGE ?0+?1 with parameters {"10", 5L}, the start is 10 and the count is 5.
   */
  int rangeValue(Object pValue, Object[] pParams, String pOutOfRange, String pNotNumber)
    throws RepositoryException {
    if (pValue instanceof Integer)
      return ((Integer) pValue).intValue();
    // Anything that is not an Integer is a ParameterExpression, because parseRangeValue produces
    // only these two kinds.
    ParameterExpression p = (ParameterExpression) pValue;
    // The lexer reads only digits after ?, so the index is never negative and only the upper bound
    // needs checking.
    if (pParams == null || p.getIndex() >= pParams.length)
      throw new RepositoryException(MessageFormat.format(pOutOfRange, new Object[] { Integer.valueOf(p.getIndex()) }));
    Object v = pParams[p.getIndex()];
    // A Number is narrowed to int, so a parameter of 7.9 gives 7.
    if (v instanceof Number)
      return ((Number) v).intValue();
    try {
      // Text such as " 12 " gives 12. A null value becomes the text "null" and fails with the
      // not-a-number message.
      return Integer.parseInt(String.valueOf(v).trim());
    }
    catch (NumberFormatException e) {
      throw new RepositoryException(MessageFormat.format(pNotNumber, new Object[] { Integer.valueOf(p.getIndex()), v }));
    }
  }

  /** Returns the query options of ORDER BY and RANGE for the parameter values. */
  public QueryOptions getQueryOptions(Object[] pParams) throws RepositoryException {
    // Without RANGE the start is 0 and the end is END_INDEX_ALL.
    int start = 0;
    int end = RepositoryView.END_INDEX_ALL;
    if (mRangeStart != null)
      start = rangeValue(mRangeStart, pParams, Constants.START_PARAM_OUT_OF_RANGE, Constants.START_PARAM_NOT_NUMBER);
    if (mRangeCount != null)
      end = start + rangeValue(mRangeCount, pParams, Constants.COUNT_PARAM_OUT_OF_RANGE, Constants.COUNT_PARAM_NOT_NUMBER);
    return new QueryOptions(start, end, getSortDirectives(), null);
  }

  /**
   * Runs the statement against the view; returns the matching items (sorted and cut by
   * ORDER BY and RANGE), or null if none match.
   */
  public RepositoryItem[] executeQuery(RepositoryView pView, Object[] pParams)
    throws RepositoryException {
    // The query is built before the options, so a bad parameter in the query fails before the
    // range is resolved.
    Query q = buildQuery(pView, pParams);
    return pView.executeQuery(q, getQueryOptions(pParams));
  }

  /**
   * Returns the number of items of the view that match the query.
   */
  public int executeCountQuery(RepositoryView pView, Object[] pParams)
    throws RepositoryException {
    // Only the query is built here, so ORDER BY and RANGE have no effect on the count.
    return pView.executeCountQuery(buildQuery(pView, pParams));
  }

  public String toString() {
    // Rebuilds text from the parsed parts rather than returning the stored text, so default words
    // such as ASC are not printed back.
    StringBuilder sb = new StringBuilder(String.valueOf(mQuery));
    if (!mSortKeys.isEmpty()) {
      sb.append(" ORDER BY ");
      for (int i = 0; i < mSortKeys.size(); i++) {
        Object[] k = mSortKeys.get(i);
        if (i > 0) sb.append(", ");
        sb.append(k[0]);
        if (((Boolean) k[1]).booleanValue()) sb.append(" SORT DESC");
        // Only non-default settings are printed: SORT DESC for descending and CASE IGNORECASE for
        // case-insensitive.
        if (!((Boolean) k[2]).booleanValue()) sb.append(" CASE IGNORECASE");
      }
    }
    if (mRangeStart != null || mRangeCount != null) {
      sb.append(" RANGE ");
      // A range prints as start+count, +count or start+. A bare RANGE n was stored as a count
      // only, so it prints back as +n.
      if (mRangeStart != null) sb.append(mRangeStart).append('+');
      else sb.append('+');
      if (mRangeCount != null) sb.append(mRangeCount);
    }
    return sb.toString();
  }

  //-------------------------------------
  // the parser

  /**
   * Recursive-descent parser of RQL. Keywords are case-insensitive; strings are in double
   * quotes with backslash escapes.
   */
  static class Parser
  {
    /**
     * Token kinds of the lexer. A T_SYM token holds either a single punctuation character or one
     * of the two-character comparison operators.
     */
    static final int T_EOF = 0, T_IDENT = 1, T_STRING = 2, T_NUMBER = 3, T_PARAM = 4, T_SYM = 5;

    String mText;
    int mPos;
    int mType;
    String mToken;
    /**
     * mPos is the index just after the current token, and mTokenStart is where that token began;
     * error messages report the latter.
     */
    int mTokenStart;

    /**
     * Null text parses as empty. The first token is read at once so every parse method sees a
     * current token; an empty statement therefore fails with an expected-operand error.
     */
    Parser(String pText) throws RepositoryException {
      mText = pText == null ? "" : pText;
      next();
    }

    /**
     * Formats the parse-error resource with the whole text, the offset of the current token and
     * the detail; callers throw the exception it returns.
     */
    RepositoryException error(String pMessage) {
      return new RepositoryException(MessageFormat.format(Constants.getStringResource("PARSE_ERROR"),
        new Object[] { mText, Integer.valueOf(mTokenStart), pMessage }));
    }

    /**
     * Skips whitespace and reads one token. At the end of the text it sets T_EOF with an empty
     * token, and later calls keep returning T_EOF.
     */
    void next() throws RepositoryException {
      while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
        mPos++;
      mTokenStart = mPos;
      if (mPos >= mText.length()) {
        mType = T_EOF;
        mToken = "";
        return;
      }
      char c = mText.charAt(mPos);
      // Inside a string, \n, \t and \r become control characters, and any other escaped character
      // stands for itself, so \" does not end the string and \\ gives one backslash.
      if (c == '"') {
        StringBuilder sb = new StringBuilder();
        mPos++;
        while (true) {
          if (mPos >= mText.length())
            throw error("unterminated string");
          char d = mText.charAt(mPos++);
          if (d == '"') break;
          // A backslash as the last character is kept literally; the missing closing quote then
          // raises an unterminated-string error.
          if (d == '\\' && mPos < mText.length()) {
            char e = mText.charAt(mPos++);
            switch (e) {
              case 'n': sb.append('\n'); break;
              case 't': sb.append('\t'); break;
              case 'r': sb.append('\r'); break;
              default: sb.append(e);
            }
          }
          else
            sb.append(d);
        }
        mType = T_STRING;
        mToken = sb.toString();
      }
      else if (c == '?') {
        // Input ?12 gives a T_PARAM token "12"; at least one digit is required.
        int s = ++mPos;
        while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos)))
          mPos++;
        if (s == mPos)
          throw error("missing parameter number after ?");
        mType = T_PARAM;
        mToken = mText.substring(s, mPos);
      }
      else if (Character.isDigit(c) ||
               (c == '-' && mPos + 1 < mText.length() && Character.isDigit(mText.charAt(mPos + 1)))) {
        // A number may start with a minus sign followed by a digit and continues over digits and
        // dots, so -3 and 2.50 are single tokens. A minus not followed by a digit becomes a
        // symbol.
        int s = mPos++;
        while (mPos < mText.length() &&
               (Character.isDigit(mText.charAt(mPos)) || mText.charAt(mPos) == '.'))
          mPos++;
        mType = T_NUMBER;
        mToken = mText.substring(s, mPos);
      }
      else if (Character.isJavaIdentifierStart(c)) {
        // Identifiers may contain hyphens after the first character, so a-b is one name, not a
        // subtraction. Keywords are ordinary identifiers, compared later without regard to case.
        int s = mPos++;
        while (mPos < mText.length() && (Character.isJavaIdentifierPart(mText.charAt(mPos)) ||
                                          mText.charAt(mPos) == '-'))
          mPos++;
        mType = T_IDENT;
        mToken = mText.substring(s, mPos);
      }
      else {
        // Two-character operators are tried first. <> is stored as != so that later code checks
        // only one spelling.
        String two = mPos + 1 < mText.length() ? mText.substring(mPos, mPos + 2) : "";
        if (two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("<>")) {
          mPos += 2;
          mToken = two.equals("<>") ? "!=" : two;
        }
        else {
          // Any other character becomes a one-character symbol, and the parse method that doesn't
          // expect it rejects it.
          mPos++;
          mToken = String.valueOf(c);
        }
        mType = T_SYM;
      }
    }

    boolean isKeyword(String pKeyword) {
      return mType == T_IDENT && mToken.equalsIgnoreCase(pKeyword);
    }

    /**
     * Consumes the keyword only when it is the current identifier, so optional keywords can be
     * tried one after another.
     */
    boolean acceptKeyword(String pKeyword) throws RepositoryException {
      if (isKeyword(pKeyword)) {
        next();
        return true;
      }
      return false;
    }

    void expectKeyword(String pKeyword) throws RepositoryException {
      if (!acceptKeyword(pKeyword))
        throw error("expected " + pKeyword + " but found '" + mToken + "'");
    }

    boolean isSym(String pSym) {
      return mType == T_SYM && mToken.equals(pSym);
    }

    void expectSym(String pSym) throws RepositoryException {
      if (!isSym(pSym))
        throw error("expected '" + pSym + "' but found '" + mToken + "'");
      next();
    }

    /**
     * The grammar is the query, then an optional ORDER BY, then an optional RANGE, then the end of
     * text. A RANGE placed before ORDER BY therefore fails as an unexpected token.
     */
    RqlStatement parseStatement() throws RepositoryException {
      RqlStatement st = new RqlStatement(mText);
      st.mQuery = parseOr();
      if (acceptKeyword("ORDER")) {
        expectKeyword("BY");
        do {
          String prop = parsePath();
          boolean desc = false;
          boolean caseSensitive = true;
          // SORT before DESC or ASC is optional, and ASC is accepted but changes nothing. CASE
          // must be followed by IGNORECASE.
          if (acceptKeyword("SORT")) {
            if (acceptKeyword("DESC")) desc = true;
            else acceptKeyword("ASC");
          }
          else if (acceptKeyword("DESC")) desc = true;
          else acceptKeyword("ASC");
          if (acceptKeyword("CASE")) {
            expectKeyword("IGNORECASE");
            caseSensitive = false;
          }
          st.mSortKeys.add(new Object[] { prop, Boolean.valueOf(desc), Boolean.valueOf(caseSensitive) });
        } while (acceptSymComma());
      }
      // RANGE forms: +n sets only the count, s+n sets both, s+ sets only the start, and a lone n
      // is taken as a count, so RANGE 5 gives start 0 and end 5.
      if (acceptKeyword("RANGE")) {
        if (isSym("+")) {
          next();
          st.mRangeCount = parseRangeValue();
        }
        else {
          Object v = parseRangeValue();
          if (isSym("+")) {
            next();
            st.mRangeStart = v;
            // The count after + is read only when a number or parameter follows, which lets RANGE
            // 10+ end the statement.
            if (mType == T_NUMBER || mType == T_PARAM)
              st.mRangeCount = parseRangeValue();
          }
          else
            st.mRangeCount = v;
        }
      }
      // Any token left over, such as a stray ) or a misplaced keyword, is an error.
      if (mType != T_EOF)
        throw error("unexpected '" + mToken + "'");
      return st;
    }

    boolean acceptSymComma() throws RepositoryException {
      if (isSym(",")) {
        next();
        return true;
      }
      return false;
    }

    Object parseRangeValue() throws RepositoryException {
      if (mType == T_NUMBER) {
        Integer v;
        try {
          // Range literals must fit in an int, so 2.5 or a value beyond int range fails here; a
          // negative literal such as -1 is accepted.
          v = Integer.valueOf(mToken);
        }
        catch (NumberFormatException e) {
          throw error("expected an integer in RANGE but found '" + mToken + "'");
        }
        next();
        return v;
      }
      if (mType == T_PARAM) {
        ParameterExpression p = new ParameterExpression(Integer.parseInt(mToken));
        next();
        return p;
      }
      throw error("expected a number or parameter in RANGE");
    }

    /**
     * Joins a dotted property path into one string. ORDER BY keeps it joined, while
     * parseExpression splits it again for PropertyExpression.
     */
    String parsePath() throws RepositoryException {
      if (mType != T_IDENT)
        throw error("expected a property name but found '" + mToken + "'");
      StringBuilder sb = new StringBuilder(mToken);
      next();
      while (isSym(".")) {
        next();
        if (mType != T_IDENT)
          throw error("expected a property name after '.'");
        sb.append('.').append(mToken);
        next();
      }
      return sb.toString();
    }

    /**
     * Precedence goes OR, then AND, then NOT, then primaries, so a OR b AND c groups as a OR (b
     * AND c). A single operand is returned without a wrapper node.
     */
    RqlQuery parseOr() throws RepositoryException {
      List<RqlQuery> l = new ArrayList<RqlQuery>();
      l.add(parseAnd());
      while (acceptKeyword("OR"))
        l.add(parseAnd());
      return l.size() == 1 ? l.get(0) : new OrQuery(l.toArray(new RqlQuery[l.size()]));
    }

    RqlQuery parseAnd() throws RepositoryException {
      List<RqlQuery> l = new ArrayList<RqlQuery>();
      l.add(parseNot());
      while (acceptKeyword("AND"))
        l.add(parseNot());
      return l.size() == 1 ? l.get(0) : new AndQuery(l.toArray(new RqlQuery[l.size()]));
    }

    RqlQuery parseNot() throws RepositoryException {
      // NOT recurses on itself, so NOT NOT q nests two negations.
      if (acceptKeyword("NOT"))
        return new NotQuery(parseNot());
      return parsePrimary();
    }

    RqlQuery parsePrimary() throws RepositoryException {
      if (isSym("(")) {
        // a parenthesized query
        next();
        RqlQuery q = parseOr();
        expectSym(")");
        return q;
      }
      if (acceptKeyword("ALL"))
        return new AllQuery();
      // ID starts an ID IN {...} query only when IN follows. Otherwise the lexer state is rewound
      // to the ID token so that it parses as a property named id.
      if (isKeyword("ID")) {
        int save = mPos, saveStart = mTokenStart;
        String saveToken = mToken;
        next();
        if (acceptKeyword("IN"))
          return new IdInQuery(parseStringList());
        // "id" used as a property name
        mPos = save;
        mTokenStart = saveStart;
        mToken = saveToken;
        // The type is restored by hand because the saved token was an identifier.
        mType = T_IDENT;
      }
      if (isKeyword("IN")) {
        next();
        expectKeyword("FOLDERS");
        return new InFoldersQuery(parseStringList());
      }
      // Anything else is an operand followed by an operator; the operator keywords are checked
      // before the symbols.
      RqlExpression left = parseExpression();
      if (acceptKeyword("IS")) {
        boolean not = acceptKeyword("NOT");
        expectKeyword("NULL");
        // IS NULL becomes an equality with a null constant, and IS NOT NULL wraps that in a
        // NotQuery.
        RqlQuery q = new ComparisonQuery(left, new ConstantExpression(null), ComparisonQuery.EQUAL);
        return not ? new NotQuery(q) : q;
      }
      if (acceptKeyword("INCLUDES")) {
        int op = ComparisonQuery.INCLUDES;
        // Plain INCLUDES, INCLUDES ANY and INCLUDES ALL choose three different operators; the
        // right side may be any operand.
        if (acceptKeyword("ANY")) op = ComparisonQuery.INCLUDES_ANY;
        else if (acceptKeyword("ALL")) op = ComparisonQuery.INCLUDES_ALL;
        return new ComparisonQuery(left, parseExpression(), op);
      }
      if (acceptKeyword("STARTS")) {
        expectKeyword("WITH");
        return patternQuery(left, ComparisonQuery.STARTS_WITH, ComparisonQuery.STARTS_WITH_IGNORECASE);
      }
      if (acceptKeyword("ENDS")) {
        expectKeyword("WITH");
        return patternQuery(left, ComparisonQuery.ENDS_WITH, ComparisonQuery.ENDS_WITH_IGNORECASE);
      }
      if (acceptKeyword("CONTAINS"))
        return patternQuery(left, ComparisonQuery.CONTAINS, ComparisonQuery.CONTAINS_IGNORECASE);
      if (acceptKeyword("EQUALS"))
        return patternQuery(left, ComparisonQuery.EQUALS, ComparisonQuery.EQUALS_IGNORECASE);
      if (mType == T_SYM) {
        int op;
        if (mToken.equals("=")) op = ComparisonQuery.EQUAL;
        else if (mToken.equals("!=")) op = ComparisonQuery.NOT_EQUAL;
        else if (mToken.equals("<")) op = ComparisonQuery.LESS_THAN;
        else if (mToken.equals(">")) op = ComparisonQuery.GREATER_THAN;
        else if (mToken.equals("<=")) op = ComparisonQuery.LESS_THAN_OR_EQUAL;
        else if (mToken.equals(">=")) op = ComparisonQuery.GREATER_THAN_OR_EQUAL;
        else throw error("unexpected '" + mToken + "'");
        next();
        return new ComparisonQuery(left, parseExpression(), op);
      }
      throw error("expected an operator but found '" + mToken + "'");
    }

    RqlQuery patternQuery(RqlExpression pLeft, int pOp, int pIgnoreCaseOp) throws RepositoryException {
      // IGNORECASE right after the operator word selects the case-insensitive variant, as in name
      // STARTS WITH IGNORECASE "a".
      boolean ignoreCase = acceptKeyword("IGNORECASE");
      return new ComparisonQuery(pLeft, parseExpression(), ignoreCase ? pIgnoreCaseOp : pOp);
    }

    /**
     * Reads {a, b, ...} of strings, numbers or identifiers as raw token text, so {007} stays
     * "007". An empty {} gives an empty array.
     */
    String[] parseStringList() throws RepositoryException {
      expectSym("{");
      List<String> l = new ArrayList<String>();
      if (!isSym("}")) {
        do {
          if (mType != T_STRING && mType != T_NUMBER && mType != T_IDENT)
            throw error("expected an id but found '" + mToken + "'");
          l.add(mToken);
          next();
        } while (acceptSymComma());
      }
      expectSym("}");
      return l.toArray(new String[l.size()]);
    }

    RqlExpression parseExpression() throws RepositoryException {
      RqlExpression e;
      // COUNT is checked before identifiers, so COUNT must be followed by a parenthesized operand.
      if (isKeyword("COUNT")) {
        next();
        expectSym("(");
        e = new CountExpression(parseExpression());
        expectSym(")");
      }
      else if (mType == T_PARAM) {
        e = new ParameterExpression(Integer.parseInt(mToken));
        next();
      }
      else if (mType == T_STRING) {
        e = new ConstantExpression(mToken);
        next();
      }
      else if (mType == T_NUMBER) {
        e = new ConstantExpression(number(mToken));
        next();
      }
      else if (isKeyword("TRUE") || isKeyword("FALSE")) {
        // Lower-casing makes TRUE, True and true all give Boolean.TRUE.
        e = new ConstantExpression(Boolean.valueOf(mToken.toLowerCase()));
        next();
      }
      else if (isKeyword("NULL")) {
        e = new ConstantExpression(null);
        next();
      }
      else if (isSym("{")) {
        // A list literal holds constants only, including nested lists, and its values are
        // unwrapped into an Object[]. So {1, "a"} becomes an array of an Integer and a String,
        // while a parameter or property inside the list is rejected.
        next();
        List<Object> l = new ArrayList<Object>();
        if (!isSym("}")) {
          do {
            RqlExpression v = parseExpression();
            if (!(v instanceof ConstantExpression))
              throw error("a list may hold constants only");
            l.add(((ConstantExpression) v).getValue());
          } while (acceptSymComma());
        }
        expectSym("}");
        e = new ConstantExpression(l.toArray());
      }
      else if (mType == T_IDENT) {
        // The joined path is split back into names; the regex escapes the dot.
        e = new PropertyExpression(parsePath().split("\\."));
      }
      else
        throw error("expected an operand but found '" + mToken + "'");
      // Any number of [index] suffixes may follow an operand, each wrapping the expression built
      // so far, so tags[0][1] nests two element-of expressions.
      while (isSym("[")) {
        next();
        RqlExpression index = parseExpression();
        expectSym("]");
        e = new ElementOfExpression(e, index);
      }
      return e;
    }

    /**
     * A number with a dot becomes a BigDecimal. Others become an Integer when they fit and a Long
     * otherwise, so 3000000000 becomes a Long.
     */
    static Object number(String pText) {
      if (pText.indexOf('.') >= 0)
        return new BigDecimal(pText);
      long l = Long.parseLong(pText);
      if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
        return Integer.valueOf((int) l);
      return Long.valueOf(l);
    }
  }
}
