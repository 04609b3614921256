package atg.repository.query;

import atg.repository.RepositoryPropertyDescriptor;

/**
 * Describes one entry of a map property. It is named by the entry's key and typed by the map's
 * component type and item descriptor.
 */
public class MapPropertyDescriptor
  extends RepositoryPropertyDescriptor {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/MapPropertyDescriptor.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  
  RepositoryPropertyDescriptor mMapProperty;
  
  //-------------------------------------
  // property: MapProperty
  //-------------------------------------
  public RepositoryPropertyDescriptor getMapProperty() {
    return mMapProperty;
  }
  
  //-------------------------------------
  // constructor
  //-------------------------------------
  MapPropertyDescriptor (RepositoryPropertyDescriptor pMapProperty,
			 String pMapKey) {
    mMapProperty = pMapProperty;
    
    // One map entry holds a single value, so it is neither a collection nor a map, and
    // isMultiValued returns false to match.
    mCollectionOrMap = false;
    // The key becomes the name, so entries of the same map differ in equals and hashCode only by
    // key.
    setName(pMapKey);

    setPropertyType(mMapProperty.getComponentPropertyType());
    setPropertyItemDescriptor(mMapProperty.getComponentItemDescriptor());
  }

  //-------------------------------------  
  // isMultiValued()
  //-------------------------------------
  /**
   * returns true if this is a multi-valued property
   * @return true/false
   **/
  public boolean isMultiValued() {
    return false;
  }

  //-------------------------------------
  /**
   * Computes the hash code
   * @return the hash code
   **/
  public int hashCode() {
    // Uses the two values equals compares. A null name or map property throws NullPointerException
    // here and in equals.
    return 31 * getMapProperty().hashCode() +
      getName().hashCode();
  }

  //-------------------------------------
  /**
   * Compares two MapPropertyDescriptor instances for equality
   * @return true if they are the same object or if they are equal.
   **/
  public boolean equals(Object pOther) {
    if (this == pOther)
      return true;
    
    if ((pOther != null) &&
	(pOther instanceof MapPropertyDescriptor)) {
      MapPropertyDescriptor that = (MapPropertyDescriptor)pOther;
      return (this.getMapProperty().equals(that.getMapProperty()) &&
	      this.getName().equals(that.getName()));
    }
    return false;
  }
}
