/*
 * Records one file-system change: the affected path and the WatchEvent kind reported for it.
 */
package atg.core.util;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

public class PathChange {

  public Path mTarget;
  public WatchEvent.Kind mKind;

  public PathChange (Path pTarget, WatchEvent.Kind pKind) {
    mTarget = pTarget;
    mKind = pKind;
  }

  public String toString () {
    // Throws on a null target; the inherited Object string tells apart otherwise identical
    // entries.
    return "Target: " + mTarget.toString () + " Kind: " + mKind + " Object: " + super.toString();
  }
}
