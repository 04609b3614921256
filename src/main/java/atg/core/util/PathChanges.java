/*
 * Collects PathChange records for one watched path, keeping them in the order add receives them.
 */
package atg.core.util;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class PathChanges {

  List<PathChange> mChanges;
  public Path mWatched;

  public PathChanges (Path pWatched) {
    mChanges = new ArrayList<PathChange> ();
    mWatched = pWatched;
  }

  public void add (PathChange pChange) {
    mChanges.add (pChange);
  }

  /**
   * Returns the internal list itself, so edits by the caller change this collection.
   */
  public List<PathChange> getChanges () {
    return mChanges;
  }

  Path getWatched () { 
    return mWatched;
  }
}
