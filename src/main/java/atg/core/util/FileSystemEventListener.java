/*
 * Callback receiving each batch of path changes for one watched directory.
 */
package atg.core.util;

public interface FileSystemEventListener
{

  public void watchEvent(PathChanges pChanges);
}
