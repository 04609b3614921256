package atg.diff;

/**
 * Finds changes with the first of its finders that handles the values; equal values give the
 * empty change, values no finder handles a replacement.
 */
public class CompositeChangeFinder extends AbstractChangeFinder
{
  ChangeFinder[] mFinders;

  /** Creates the finder trying the finders in order. */
  public CompositeChangeFinder(ChangeFinder[] pFinders) {
    mFinders = pFinders;
  }

  public ChangeFinder[] getFinders() { return mFinders; }

  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    if (pSource == pTarget || (pSource != null && pSource.equals(pTarget) &&
                               !(pSource instanceof java.util.Collection) && !(pSource instanceof java.util.Map)))
      return Changes.EMPTY_CHANGE;
    if (pSource != null && pTarget != null)
      for (ChangeFinder f : mFinders) {
        Change c = f.difference(pSource, pTarget, pChangeFinder);
        if (c != null)
          return c;
      }
    return new Replacement(pSource, pTarget);
  }
}
