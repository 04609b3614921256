package atg.repository;

import atg.core.exception.ContainerException;

/**
 * A RepositoryException is thrown by repository operations.
 **/
public class RepositoryException extends ContainerException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryException.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // Repository ID for this repository item, may be null
    String mId;

    //-------------------------------------
    public void setId(String pId) {
        // Can be set after construction by whoever builds the exception. Both the id and the
        // descriptor name may stay null.
        this.mId = pId;
    }


    //-------------------------------------
    public String getId() {
        return mId;
    }

    //-------------------------------------
    // Name of the item descriptor this repository item is in, may be null
    String mItemDescriptorName;

    //-------------------------------------
    public void setItemDescriptorName(String pItemDescriptorName) {
        mItemDescriptorName = pItemDescriptorName;
    }


    //-------------------------------------
    public String getItemDescriptorName() {
        return mItemDescriptorName;
    }

    //-------------------------------------
    /**
     * Create a new RepositoryException without a message.
     **/
    public RepositoryException() {
    }

    //-------------------------------------
    /**
     * Create a new RepositoryException with an item ID and item descriptor
     * @param  pId - repository ID for this repository item, may be null
     * @param  pItemDescriptorName - Name of the item descriptor this repository item is in, may be null
     **/
    public RepositoryException(String pId, String pItemDescriptorName) {
        // This constructor sets no message or cause; only the id and the descriptor name are kept.
        mId = pId;
        mItemDescriptorName = pItemDescriptorName;
    }

    //-------------------------------------
    /**
     * Create a new RepositoryException with a message.
     * @param  pStr - the exception message
     **/
    public RepositoryException(String pStr) {
        super(pStr);
    }

    //-------------------------------------
    /**
     * Create a new RepositoryException with the given throwable.
     * @param pSourceException - source exception for this exception
     **/
    public RepositoryException(Throwable pSourceException) {
        // The source exception is handed to ContainerException; id and descriptor name stay null
        // unless set later.
        super(pSourceException);
    }

    //-------------------------------------
    /**
     * Create a new RepositoryException with the given message and throwable.
     * @param pStr - error message
     * @param pSourceException - source exception for this exception
     **/
    public RepositoryException(String pStr, Throwable pSourceException) {
        super(pStr, pSourceException);
    }

    //-------------------------------------
}
