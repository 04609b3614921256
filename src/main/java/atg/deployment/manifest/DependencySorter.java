package atg.deployment.manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders a fixed number of objects, known by index, so that each comes after the ones it
 * depends on.
 */
public class DependencySorter {

  private final int mCount;
  private final List<int[]> mEdges = new ArrayList<>();

  /**
   * Create a sorter for the objects 0 .. pCount-1.
   */
  public DependencySorter(int pCount) {
    mCount = pCount;
  }

  /**
   * Record that the object at pDependent depends on the object at pDependedOn.
   * Indexes out of range (such as -1 for an object not in the list) are ignored.
   */
  public void add(int pDependent, int pDependedOn) {
    if (pDependent < 0 || pDependent >= mCount || pDependedOn < 0 || pDependedOn >= mCount)
      return;
    mEdges.add(new int[] { pDependent, pDependedOn });
  }

  /**
   * Return every index once, each after all indexes it depends on; among free indexes the lower
   * comes first. Indexes caught in a cycle follow the others in index order.
   */
  public int[] sort() {
    int[] pending = new int[mCount];
    for (int[] e : mEdges)
      pending[e[0]]++;
    boolean[] done = new boolean[mCount];
    int[] result = new int[mCount];
    int n = 0;
    boolean progress = true;
    while (progress) {
      progress = false;
      for (int i = 0; i < mCount; i++) {
        if (!done[i] && pending[i] == 0) {
          done[i] = true;
          result[n++] = i;
          for (int[] e : mEdges) {
            if (e[1] == i)
              pending[e[0]]--;
          }
          progress = true;
          break;
        }
      }
    }
    for (int i = 0; i < mCount; i++) {
      if (!done[i])
        result[n++] = i;
    }
    return result;
  }
}
