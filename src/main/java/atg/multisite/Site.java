package atg.multisite;

import atg.repository.RepositoryItem;

import java.io.Serializable;

/**
 * A Site is a repository item that carries site information, such as
 * the site identifier, within a SiteContext.
 */
public interface Site extends RepositoryItem, Serializable {

  /**
   * <code> CLASS_VERSION </code> contains revision information
   * about this interface.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/Site.java#3 $$Change: 1174377 $";

  /**
   * Returns the site ID for a site that a Site object represents.
   * @return the site ID as a String, or null if the site ID is not set.
   */
  public String getId();
}
