package atg.servlet.sessionsaver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * A federation of sessions: sessions on different servers that belong to one user and share
 * their data. It is held as the pairs (SessionDuples) of sessions known to belong together;
 * get and size see the pairs, and listIterator runs over the distinct sessions (nodes) of
 * all pairs, which is what a broadcast to every member needs.
 */
public class Federation implements Serializable
{
  private static final long serialVersionUID = 1L;

  final List<SessionDuple> mDuples = new ArrayList<SessionDuple>();

  /** Adds a pair of sessions that belong together */
  public synchronized void addDuple(SessionDuple pDuple) {
    if (!mDuples.contains(pDuple))
      mDuples.add(pDuple);
  }

  /** Returns the pair at an index */
  public synchronized SessionDuple get(int pIndex) {
    return mDuples.get(pIndex);
  }

  /** Returns the number of pairs */
  public synchronized int size() {
    return mDuples.size();
  }

  /** Returns an iterator over the distinct sessions of the federation */
  public synchronized ListIterator<SessionIdNode> listIterator() {
    Set<SessionIdNode> nodes = new LinkedHashSet<SessionIdNode>();
    for (SessionDuple d : mDuples) {
      if (d.getFirstNode() != null)
        nodes.add(d.getFirstNode());
      if (d.getSecondNode() != null)
        nodes.add(d.getSecondNode());
    }
    return new ArrayList<SessionIdNode>(nodes).listIterator();
  }

  @Override
  public synchronized String toString() {
    return "Federation" + mDuples;
  }
}
