package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;

/**
 * The descriptor of one entry of a map property as used in a query: named by the entry's key
 * and typed by the map's elements.
 */
public class MapPropertyDescriptor extends GSAPropertyDescriptor {

  /** The map property. */
  protected GSAPropertyDescriptor mMapProperty;

  /** Creates a descriptor with no map property. */
  public MapPropertyDescriptor() {
    super();
  }

  /** Creates the descriptor of the entry with the given key of the map property. */
  public MapPropertyDescriptor(GSAPropertyDescriptor pMapProperty, String pMapKey) {
    super(pMapKey);
    mMapProperty = pMapProperty;
    mCollectionOrMap = false;
    setItemDescriptor(pMapProperty.getItemDescriptor());
    setPropertyType(pMapProperty.getComponentPropertyType());
    setPropertyItemDescriptor(pMapProperty.getComponentItemDescriptor());
    setTable(pMapProperty.getTable());
    setColumnNames(pMapProperty.getColumnNames());
    if (pMapProperty.getComponentDataType() >= 0)
      setDataTypes(new int[] { pMapProperty.getComponentDataType() });
  }

  /** Returns the map property. */
  public GSAPropertyDescriptor getMapProperty() {
    return mMapProperty;
  }

  /** Entries of a map hold one value. */
  @Override
  public boolean isMultiValued() {
    return false;
  }
}
