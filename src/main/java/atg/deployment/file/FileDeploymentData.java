/*
 * Collects the file changes of one deployment data item as markers, each holding a file path, an
 * action code and forward and rollback strings, and records where the item goes. The three public
 * add methods pass an ADD, UPDATE or DELETE action constant of Marker through add to the base
 * class's addMarker. The source file system, destination and destination path are fixed at
 * construction. persistEnds writes the item's type, source, destination server and path onto a
 * repository item, while each marker's persistTarget writes only its own path.
 */
package atg.deployment.file;

import atg.deployment.Marker;
import atg.deployment.MarkerDeploymentData;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.vfs.VirtualFileSystem;

/**
 * The files of one deployment data item: files of a source virtual file
 * system to add, update or delete in a destination folder of a file agent.
 */
public class FileDeploymentData
  extends MarkerDeploymentData<FileDeploymentData.FileMarker>
{
  /** One file of the deployment. */
  public static class FileMarker
    extends MarkerDeploymentData.DataMarker
  {
    String mFilePath;

    public FileMarker(String pFilePath, int pAction, String pForward, String pRollback)
    {
      super(pAction, pForward, pRollback);
      mFilePath = pFilePath;
    }

    public String getFilePath() { return mFilePath; }

    protected void persistTarget(MutableRepositoryItem pItem)
    {
      // The path is written under the property name "filePath", so the marker item must define
      // that property.
      pItem.setPropertyValue("filePath", mFilePath);
    }
  }

  VirtualFileSystem mSourceFileSystem;
  FileDeploymentDestination mDestination;
  String mDestinationPath;

  public FileDeploymentData(VirtualFileSystem pSourceFileSystem,
                            FileDeploymentDestination pDestination,
                            String pDestinationPath)
  {
    mSourceFileSystem = pSourceFileSystem;
    mDestination = pDestination;
    mDestinationPath = pDestinationPath;
  }

  public VirtualFileSystem getSourceFileSystem() { return mSourceFileSystem; }
  public FileDeploymentDestination getDestination() { return mDestination; }
  public String getDestinationPath() { return mDestinationPath; }

  FileMarker add(String pPath, int pAction, String pForward, String pRollback)
  {
    return addMarker(new FileMarker(pPath, pAction, pForward, pRollback));
  }

  public void addNewFileByFileString(String pPath, String pForward, String pRollback)
  {
    add(pPath, Marker.ADD_INT, pForward, pRollback);
  }

  public void addFileForUpdateByFileString(String pPath, String pForward, String pRollback)
  {
    add(pPath, Marker.UPDATE_INT, pForward, pRollback);
  }

  public void addFileForDeleteByFileString(String pPath, String pForward, String pRollback)
  {
    add(pPath, Marker.DELETE_INT, pForward, pRollback);
  }

  protected void persistEnds(MutableRepositoryItem pDataHolder)
  {
    pDataHolder.setPropertyValue("type", "File");
    // Only a source that is a GenericService gets its absolute name recorded; any other file
    // system leaves "source" unset.
    if (mSourceFileSystem instanceof GenericService)
      pDataHolder.setPropertyValue("source", ((GenericService) mSourceFileSystem).getAbsoluteName());
    // A null destination stores a null server instead of failing, while the destination path is
    // stored either way.
    pDataHolder.setPropertyValue("destinationServer", mDestination == null ? null : mDestination.getServer());
    pDataHolder.setPropertyValue("destination", mDestinationPath);
  }
}
