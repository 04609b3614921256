package atg.deployment.file;

import atg.deployment.DeploymentData;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.Marker;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.vfs.VirtualFileSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The files of one deployment data item: files of a source virtual file
 * system to add, update or delete in a destination folder of a file agent.
 */
public class FileDeploymentData
  implements DeploymentData, Cloneable
{
  /** One file of the deployment. */
  public static class FileMarker
    implements Marker
  {
    String mFilePath;
    int mAction;
    String mForwardSourceDevelopmentLineID;
    String mRollbackSourceDevelopmentLineID;
    long mIndex;
    RepositoryItem mRepositoryItem;

    public FileMarker(String pFilePath, int pAction, String pForward, String pRollback)
    {
      mFilePath = pFilePath;
      mAction = pAction;
      mForwardSourceDevelopmentLineID = pForward;
      mRollbackSourceDevelopmentLineID = pRollback;
    }

    public String getFilePath() { return mFilePath; }
    public int getAction() { return mAction; }
    public String getForwardSourceDevelopmentLineID() { return mForwardSourceDevelopmentLineID; }
    public String getRollbackSourceDevelopmentLineID() { return mRollbackSourceDevelopmentLineID; }
    public long getIndex() { return mIndex; }
    public void setIndex(long pIndex) { mIndex = pIndex; }
    public RepositoryItem getRepositoryItem() { return mRepositoryItem; }

    static final String[] ACTIONS = { ADD_STR, UPDATE_STR, DELETE_STR };

    public void persist(MutableRepository pRepository, RepositoryItem pItem)
      throws RepositoryException
    {
      MutableRepositoryItem item = (MutableRepositoryItem) pItem;
      item.setPropertyValue("filePath", mFilePath);
      item.setPropertyValue("action", ACTIONS[mAction]);
      item.setPropertyValue("forwardSourceDevelopmentLineID", mForwardSourceDevelopmentLineID);
      item.setPropertyValue("rollbackSourceDevelopmentLineID", mRollbackSourceDevelopmentLineID);
      pRepository.updateItem(item);
      mRepositoryItem = pItem;
    }
  }

  VirtualFileSystem mSourceFileSystem;
  FileDeploymentDestination mDestination;
  String mDestinationPath;
  List<FileMarker> mMarkers = new ArrayList<FileMarker>();
  RepositoryItem mRepositoryItem;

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
    FileMarker m = new FileMarker(pPath, pAction, pForward, pRollback);
    m.setIndex(mMarkers.size());
    mMarkers.add(m);
    return m;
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

  //---------------------------------------
  // DeploymentData
  //---------------------------------------

  public void persist(MutableRepository pRepository, MutableRepositoryItem pDataHolder)
    throws DistributedDeploymentException
  {
    pDataHolder.setPropertyValue("type", "File");
    if (mSourceFileSystem instanceof GenericService)
      pDataHolder.setPropertyValue("source", ((GenericService) mSourceFileSystem).getAbsoluteName());
    pDataHolder.setPropertyValue("destinationServer", mDestination == null ? null : mDestination.getServer());
    pDataHolder.setPropertyValue("destination", mDestinationPath);
    try {
      pRepository.updateItem(pDataHolder);
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }
    mRepositoryItem = pDataHolder;
  }

  public RepositoryItem getRepositoryItem()
  {
    return mRepositoryItem;
  }

  public Collection getNextSetOfMarkers(int pCurrentPosition, int pNumberOfMarkers)
  {
    int from = Math.min(Math.max(0, pCurrentPosition), mMarkers.size());
    int to = Math.min(mMarkers.size(), from + Math.max(0, pNumberOfMarkers));
    return new ArrayList<FileMarker>(mMarkers.subList(from, to));
  }

  public int getMarkerCount()
  {
    return mMarkers.size();
  }

  public Object clone()
  {
    FileDeploymentData copy = new FileDeploymentData(mSourceFileSystem, mDestination, mDestinationPath);
    for (FileMarker m : mMarkers)
      copy.add(m.mFilePath, m.mAction, m.mForwardSourceDevelopmentLineID, m.mRollbackSourceDevelopmentLineID);
    copy.mRepositoryItem = mRepositoryItem;
    return copy;
  }

  /**
   * Turns the files into their rollback: the rollback development line
   * becomes the source, added files are deleted and deleted files added.
   */
  public void convertToRollbackData()
  {
    for (FileMarker m : mMarkers) {
      String forward = m.mForwardSourceDevelopmentLineID;
      m.mForwardSourceDevelopmentLineID = m.mRollbackSourceDevelopmentLineID;
      m.mRollbackSourceDevelopmentLineID = forward;
      if (m.mAction == Marker.ADD_INT)
        m.mAction = Marker.DELETE_INT;
      else if (m.mAction == Marker.DELETE_INT)
        m.mAction = Marker.ADD_INT;
    }
  }
}
