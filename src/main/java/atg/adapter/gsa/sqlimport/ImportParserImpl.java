/*
 * Reads an XML import file with StAX, once for each of three passes. The first pass only records
 * in a new manifest the repository, item descriptor and id of each add-item, update-item and
 * remove-item element, and rejects duplicates. The later passes rebuild a parsed item at each of
 * those elements and apply its set-property children. On the item's end tag they ask the manifest
 * for an import unit and put it on the shared operation queue. Pass 2 applies properties that are
 * not bidirectional and is the only pass that queues removals, while pass 3 applies only
 * bidirectional ones; every pass stops early once the shared status leaves RUNNING.
 */
package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionUtils;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.Workspace;
import atg.xml.XMLFileEntityResolver;

import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/** This class is the parser for the GSA SQL import tool. It's main job
 * to be able to identify all of the "independent units" in the import file.
 *  The import operation is divided into 3 phases.
 * 
 */
public class ImportParserImpl
implements ImportParser
{
  //-------------------------------------
  // member variables
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportParserImpl.java#4 $$Change: 1179550 $";
  
  // Element names as they appear in the xml
  private static final String TAG_REMOVE_ITEM = "remove-item";
  private static final String TAG_UPDATE_ITEM = "update-item";
  private static final String TAG_ADD_ITEM = "add-item";
  
  // Attribute names as they appear in the xml
  private static final String ATTR_REPOSITORY = "repository";
  private static final String ATTR_ITEM_DESCRIPTOR = "item-descriptor";
  private static final String ATTR_ID = "id";  
  /**
   * These are typed Object but hold Strings, so String.equals still matches local names by
   * content; set-property is matched as an element name, not an attribute.
   */
  private static final Object ATTR_SET_PROPERTY = "set-property";
  private static final Object ATTR_NAME = "name";
  private static final Object ATTR_VALUE =  "value";
  private static final Object ATTR_ADD = "add";
  private static final Object ATTR_REMOVE = "remove";
  
  /**
   * When true, ids generated for items with no id attribute are reserved in the manifest; defaults
   * to true.
   */
  boolean  mReserveIdsFlag = true;
  
  public void setReserveIdsFlag(boolean pReserveIdsFlag)
  {
    mReserveIdsFlag = pReserveIdsFlag;
  }
  
  public boolean getReserveIdsFlag()
  {
    return mReserveIdsFlag;
  }
  
  //-------------------------------------
  // methods
  //-------------------------------------
  
  /**
   * First pass of the file, in which this parser finds all of the items that
   * are going to be importeded or updated in some way.
   */
  @Override
  public ImportManifest parseFirstPass(InputStream pIn, 
                                       ImportStatus pStatus, 
                                       String pDefaultRepositoryPath,
                                       Workspace pWorkspace)
    throws ImportException
  {
    // Collects one entry per item element; the default repository path given here is what each
    // element without a repository attribute falls back to.
    ImportManifestImpl importManifestImpl =
      new ImportManifestImpl(pDefaultRepositoryPath,pWorkspace);
    
    try
    {
      XMLInputFactory f = XMLInputFactory.newInstance();
      
      // Uses the same reader settings as the later passes, so every pass sees the same event
      // stream.
      setParserParameters(f);
      
      XMLStreamReader r = f.createXMLStreamReader(pIn);
      XMLEventReader eventReader = f.createXMLEventReader(r);
      // Checking the state before each event lets another thread stop the pass, for example when
      // addError marks the status FAILED.
      while(eventReader.hasNext() && pStatus.getState().equals(ImportState.RUNNING))
      {
        XMLEvent event = eventReader.nextEvent();
        if(event.getEventType() == XMLStreamReader.START_ELEMENT)
        {
          StartElement startElement = event.asStartElement();
          // All three item tags are handled alike in this pass: only their identity is recorded,
          // and their child elements are ignored.
          if(startElement.getName().getLocalPart().equals(TAG_ADD_ITEM))
          {
            addItemToManifest(startElement.getAttributes(), importManifestImpl);
          }
          else if(startElement.getName().getLocalPart().equals(TAG_UPDATE_ITEM))
          {
            addItemToManifest(startElement.getAttributes(), importManifestImpl);
          }
          else if(startElement.getName().getLocalPart().equals(TAG_REMOVE_ITEM))
          {
            addItemToManifest(startElement.getAttributes(), importManifestImpl);
          }
        }
      } 
    }
    catch(FactoryConfigurationError | XMLStreamException e)
    {
      // Factory and parse failures are wrapped so callers deal with a single exception type.
      throw new ImportException(e);
    }
    
    return importManifestImpl;
  }
  
  /**
   * This is the second pass parser of the file.  This finds all of the UN-Managed
   * relationships.
   */
  @Override
  public void parseSecondPass(InputStream pIn, 
                              ImportStatus pStatus, 
                              final BlockingQueue<IndependentImportUnit> pOperationQueue, 
                              ImportManifest pManifest) 
    throws ImportException
  {
    parse(pIn, pStatus, pOperationQueue, pManifest, 2);
  }
  
/**
 * This is the third pass parser of the file.  This finds all of the Managed
 * relationships.
 * @throws ImportException is something goes wrong.
 */
@Override
public void parseThirdPass(InputStream pIn,
                             ImportStatus pStatus, 
                             final BlockingQueue<IndependentImportUnit> pOperationQueue, 
                             ImportManifest pManifest)
    throws ImportException
  {
    parse(pIn, pStatus, pOperationQueue, pManifest, 3);
  }
  
  /**
   * Parses the xml looking for all of the properties that should be set in pass 2 or 3.
   * When a property element is found the property is set on the current item; when the
   * item element ends, its import unit is placed into the pOperationQueue.   
   */
  public void parse(InputStream pIn, 
                    ImportStatus pStatus, 
                    final BlockingQueue<IndependentImportUnit> pOperationQueue, 
                    ImportManifest pManifest,
                    int pPhase)
    throws ImportException
  {    
    // Runs before the reader is built, so the manifest is flushed even if the stream then fails to
    // open.
    pManifest.flush();
    XMLInputFactory f = XMLInputFactory.newInstance();
    setParserParameters(f);
    try
    {
      XMLStreamReader r = f.createXMLStreamReader(pIn);
      XMLEventReader eventReader = f.createXMLEventReader(r);
      // The item whose set-property children are being read; it is replaced at each item start tag
      // and still holds the last item after that item's end tag.
      ParsedRepositoryItem currentItem = null;
      while(eventReader.hasNext() && pStatus.getState().equals(ImportState.RUNNING))
      {
        XMLEvent event = eventReader.nextEvent();
        if(event.getEventType() == XMLStreamReader.START_ELEMENT)
        {
          StartElement startElement = event.asStartElement();
          if(startElement.getName().getLocalPart().equals(TAG_ADD_ITEM))
          {
            Iterator attributes = startElement.getAttributes(); 
            currentItem = createParsedItem(attributes, 
                                           pManifest, 
                                           OperationType.ADD,
                                           pManifest.getWorkspace());
          }
          else if(startElement.getName().getLocalPart().equals(TAG_UPDATE_ITEM))
          {
            Iterator attributes = startElement.getAttributes(); 
            currentItem = createParsedItem(attributes, 
                                           pManifest, 
                                           OperationType.UPDATE,
                                           pManifest.getWorkspace());
          }
          else if(startElement.getName().getLocalPart().equals(TAG_REMOVE_ITEM))
          {
            Iterator attributes = startElement.getAttributes(); 
            currentItem = createParsedItem(attributes, 
                                           pManifest, 
                                           OperationType.REMOVE,
                                           pManifest.getWorkspace());
          }
          else if(startElement.getName().getLocalPart().equals(ATTR_SET_PROPERTY))
          {
            // Reads the property name, an inline value and the add/remove flags;
            // Boolean.parseBoolean gives true only for a case-insensitive "true", so add="yes"
            // leaves isAdd false.
            Iterator attributes = startElement.getAttributes();
            String propertyName = null;
            String valueString = null;
            boolean isAdd = false;
            boolean isRemove = false;
            while(attributes.hasNext())
            {
              Attribute attr = (Attribute) attributes.next();
              if(attr.getName().getLocalPart().equals(ATTR_NAME))
              {
                propertyName = attr.getValue();
              }
              else if(attr.getName().getLocalPart().equals(ATTR_VALUE))
              {
                valueString = attr.getValue();
              }
              else if(attr.getName().getLocalPart().equals(ATTR_ADD))
              {
                isAdd = Boolean.parseBoolean(attr.getValue());
              }
              else if(attr.getName().getLocalPart().equals(ATTR_REMOVE))
              {
                isRemove = Boolean.parseBoolean(attr.getValue());
              }
            }            
            // Value as an attribute wasn't found so it should be within the element
            if(valueString == null)
            {
              // With coalescing on, the element text arrives as one Characters event. Events
              // marked as CDATA are read as well, and the search stops at the element's end tag.
              while(eventReader.hasNext())
              {
                // Takes only the first text event. If the element has no text, its end tag is
                // consumed here and the outer loop never sees it, which does no harm because that
                // loop ignores set-property end tags.
                XMLEvent innerEvent = eventReader.nextEvent();
                if(innerEvent.isCharacters()) 
                {
                  Characters characters = innerEvent.asCharacters();
                  valueString = characters.getData();
                  break;
                }
                if(innerEvent.isEndElement())
                {
                  break;
                }
              } 
            }
            
            // Each property is applied in exactly one of the later passes: a non-bidirectional
            // property is set in pass 2 and skipped in pass 3, and a bidirectional one the other
            // way round. Any other phase value throws at the first set-property, not on entry.
            switch(pPhase)
              {
                case 2:
                  if(!isBidirectionalProperty(currentItem, propertyName))
                  {
                    currentItem.setPropertyValue(propertyName, valueString, isAdd, isRemove);
                  }
                  break;
                  
                case 3:
                  if(isBidirectionalProperty(currentItem, propertyName))
                  {
                    currentItem.setPropertyValue(propertyName, valueString, isAdd, isRemove);
                  }
                  break;
                default:
                  throw new RuntimeException("Incorrect input parameter pPhase '" + pPhase +"'"); 
              }
          }          
        }
        else if(event.getEventType() == XMLStreamReader.END_ELEMENT)
        {
          EndElement endElement = event.asEndElement();           

          if(endElement.getName().getLocalPart().equals(TAG_ADD_ITEM))
          {
            // Add and update units are queued in both passes, each carrying only the properties
            // that its pass applied.
            IndependentImportUnit SQL = pManifest.getSQL(currentItem, OperationType.ADD);
            Utils.putIntoQueue(pStatus, pOperationQueue, SQL);            
          }
          else if(endElement.getName().getLocalPart().equals(TAG_UPDATE_ITEM))
          {
            IndependentImportUnit SQL = pManifest.getSQL(currentItem, OperationType.UPDATE);
            Utils.putIntoQueue(pStatus, pOperationQueue, SQL);            
          }
          else if(endElement.getName().getLocalPart().equals(TAG_REMOVE_ITEM))
          {
            // Removals are only queued during the second phase.
            if( pPhase == 2 ) {
            	// In pass 3 a remove-item is still built and its properties read, but no unit is
            	// queued.
            	IndependentImportUnit SQL = pManifest.getSQL(currentItem, OperationType.REMOVE);
            	Utils.putIntoQueue(pStatus, pOperationQueue, SQL);            
            }
          }
        }      
      }   
    }
    catch(RepositoryException | XMLStreamException | InterruptedException e)
    {
      // XML, repository and interruption failures all surface as ImportException.
      throw new ImportException(e);
    }
  }
  
  /**
   * Tests to see if this property is one of the bidrectional properties.
   */
  private boolean isBidirectionalProperty(ParsedRepositoryItem pCurrentItem, String pPropertyName)
      throws RepositoryException, ImportException
  {
    // Only versioned item descriptors can report bidirectional properties; for any other
    // descriptor every property counts as non-bidirectional and so is set in pass 2.
    RepositoryItemDescriptor itemDescriptor = pCurrentItem.getItemDescriptor();
    if(itemDescriptor instanceof VersionItemDescriptor)
    {
      VersionItemDescriptor versionItemDescriptor = (VersionItemDescriptor) itemDescriptor;
      return VersionUtils.isBidirectionalProperty(versionItemDescriptor, pPropertyName);
    }
    return false;
  }

  /**
   * The coalescing setting is what lets parse take an element's whole text from a single
   * Characters event.
   */
  private void setParserParameters(XMLInputFactory f)
  {
    // Coalesce adjacent character data into a single event
    f.setProperty( "javax.xml.stream.isCoalescing", Boolean.TRUE );

    // Enables DTD support
    f.setProperty( "javax.xml.stream.supportDTD", Boolean.TRUE );

    // External entities are not expanded
    f.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
    
    // Resolves entities through the XML file entity resolver
    f.setProperty( XMLInputFactory.RESOLVER, new XMLFileEntityResolver() );
  }

  /**
   * Resolves the target repository from the default path, replaced by any repository attribute,
   * then reads the id and descriptor name and wraps them in a ParsedRepositoryItem. For GSA item
   * descriptors a missing id is generated, and a given id is checked by converting it, which
   * throws if it does not fit the descriptor's id format.
   */
  private ParsedRepositoryItem createParsedItem(Iterator attributes, 
                                                ImportManifest pManifest, 
                                                OperationType pOperationType,
                                                Workspace pWorkspace) 
    throws ImportException, 
           RepositoryException
  {
    ParsedRepositoryItem parsedItem = null;
    String id = null;
    String itemDescriptorName = null;
    String repositoryPath = pManifest.getDefaultRepositoryPath();    
    MutableRepository repository = null;
    if(repositoryPath != null)
    {
      // A null lookup result also fails the instanceof test, so an unresolved default path fails
      // here with the class reported as null.
      Object obj = Nucleus.getGlobalNucleus().resolveName(repositoryPath);
      if (!(obj instanceof MutableRepository)) {
        throw new ImportException("Expected a MutableRepository but found '" + ((obj == null)?null:obj.getClass()) + "' for repository '" + repositoryPath + "'");
      }
      repository = (MutableRepository) obj;
    }
    while(attributes.hasNext())
    {
      Attribute attr = (Attribute) attributes.next();
      if(attr.getName().getLocalPart().equals(ATTR_ID))
      {
        id = attr.getValue();
      }
      else if(attr.getName().getLocalPart().equals(ATTR_ITEM_DESCRIPTOR))
      {
        itemDescriptorName = attr.getValue();
      }
      else if(attr.getName().getLocalPart().equals(ATTR_REPOSITORY))
      {
        // A repository attribute replaces the default; if an attribute repeats, its last value
        // wins, as it does for id and item-descriptor.
        repositoryPath = attr.getValue();
        Object obj = Nucleus.getGlobalNucleus().resolveName(attr.getValue());
        if (!(obj instanceof MutableRepository)) {
          throw new ImportException("Expected a MutableRepository but found '" + ((obj == null)?null:obj.getClass()) + "' for repository '" + repositoryPath + "'");
        }
        repository = (MutableRepository) obj;            
      }
    }    
    GSARepository gsaRepository = getGSARepository(repository);
    RepositoryItemDescriptor itemDescriptor = gsaRepository.getItemDescriptor(itemDescriptorName);
    if(itemDescriptor instanceof GSAItemDescriptor)
    {
      GSAItemDescriptor gsaItemDescriptor = (GSAItemDescriptor) itemDescriptor;
      if(id == null)
      {
        // With no id attribute the descriptor supplies a new id, and its string form becomes the
        // item's id.
        GSAId newId = gsaItemDescriptor.getNewId();
        if (getReserveIdsFlag ( ) ) {
        	pManifest.reserveId(gsaItemDescriptor, newId);
        }
        id = newId.toString();
      }
      else
      {
      
        // convert and see if an error is thrown, if the id is invalid it will throw an exception
        gsaItemDescriptor.stringToRawId(id);
      }
    }
    
    // The item holds the unwrapped GSA repository, not a secured wrapper, because getGSARepository
    // unwraps it.
    parsedItem = new ParsedRepositoryItem(id, itemDescriptorName, gsaRepository, pOperationType, pWorkspace);
    return parsedItem;
  }
  
  /**
   * Checks that the element's repository resolves, then records the repository's absolute name,
   * descriptor name and id in the manifest. Unlike createParsedItem it neither generates nor
   * validates ids, so an element without an id is recorded with a null id.
   */
  private void addItemToManifest(Iterator attributes, ImportManifestImpl pImportManifest) 
    throws ImportException
  {
    String id = null;
    String itemDescriptorName = null;
    String repositoryPath = pImportManifest.getDefaultRepositoryPath();    
    Repository repository = null;
    if (repositoryPath != null) {
      // The cast does not test whether the path resolved; a null result is dealt with after the
      // attribute loop.
      repository = (MutableRepository) Nucleus.getGlobalNucleus().resolveName(repositoryPath);
    }
    while(attributes.hasNext())
    {
      Attribute attr = (Attribute) attributes.next();
      if(attr.getName().getLocalPart().equals(ATTR_ID))
      {
        id = attr.getValue();
      }
      else if(attr.getName().getLocalPart().equals(ATTR_ITEM_DESCRIPTOR))
      {
        itemDescriptorName = attr.getValue();
      }
      else if(attr.getName().getLocalPart().equals(ATTR_REPOSITORY))
      {
        String path = attr.getValue();
        repository = (MutableRepository) Nucleus.getGlobalNucleus().resolveName(path);
        // A repository attribute that resolves to nothing fails at once, naming the path taken
        // from the file.
        if(repository == null)
        {
          throw new ImportException("Repository with path '" + path + "' not found. This path was specified in the input data file.");
        }
      }
    }
    // The repository can be null here only when no repository attribute was given and the default
    // path is null or did not resolve; this branch covers the unresolved default.
    if(repository == null && repositoryPath != null)
    {
      throw new ImportException("Repository with path '" + repositoryPath + "' not found.");
    }    
    // With neither a default path nor a repository attribute there is nothing to look up.
    if(repositoryPath == null && repository == null)
    {
      throw new ImportException("repository attribute was not found for item-descriptor='" + itemDescriptorName + "' id='" + id + "' and no default repository was specified.");
    }    
    GSARepository gsaRepository = getGSARepository(repository);
    // A true result from add means the item is already in the manifest; for example, two add-item
    // elements with id "a" for the same descriptor and repository fail on the second.
    if(pImportManifest.add(gsaRepository.getAbsoluteName(), itemDescriptorName, id))
    {
      throw new ImportException("Duplicate item ID specified in import input file. item-descriptor='" + itemDescriptorName + "' id='" + id + "'");
    }
  }
  
  /**
   * Unwraps GenericSecuredRepository layers recursively, so a secured wrapper around another
   * secured wrapper around a GSA repository still yields the GSA repository; anything else ends in
   * ImportException.
   */
  static GSARepository getGSARepository(Object o) throws ImportException {
    if (o instanceof GSARepository) {
      return (GSARepository)o;
    } else if (o instanceof GenericSecuredRepository) {
      GenericSecuredRepository gsr = (GenericSecuredRepository)o;
      return getGSARepository(gsr.getRepository());
    } else {
      throw new ImportException("Non GSA repositories are not supported." + o.getClass());
    }
  }
}
