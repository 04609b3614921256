package atg.repository.loader;

import atg.repository.MutableRepository;
import atg.repository.content.ContentRootPathProvider;
import atg.service.idgen.IdGenerator;
import atg.servlet.pagecompile.PageEncodingTyper;

/**
 * Describes how a set of properties of an item is constructed from a description
 * within a content-driven Repository.
 */
public interface TypeMapping
{
	/**
	 * A mapping binds one item descriptor to its repository, content handler, id generator and
	 * update configuration. The job id space is the generation space passed to the id generator.
	 * isValidConfig returns null when no problem is found, so callers treat any non-null return as
	 * a readable error message.
	 */
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/TypeMapping.java#3 $$Change: 1174377 $";

	/** Set the item descriptor name. */
	public void setItemDescriptorName(String pItemDescriptorName);
	/** Get the item descriptor name. */
	public String getItemDescriptorName();

	/** Set the path property name. */
	public void setPathPropertyName(String pPathPropertyName);
	/** Get the path property name. */
	public String getPathPropertyName();

	/** Set the content handler. */
	public void setContentHandler(ContentHandler pContentHandler);
	/** Get the content handler. */
	public ContentHandler getContentHandler();

	/** Set the repository. */
	public void setRepository(MutableRepository pRepository);
	/** Get the repository. */
	public MutableRepository getRepository();

	/** Set the update configuration. */
	public void setUpdatePropertyConfiguration(UpdatePropertyConfiguration pUpdatePropertyConfiguration);
	/** Get the update configuration. */
	public UpdatePropertyConfiguration getUpdatePropertyConfiguration();	
	
	/** Get the repository's content root path provider. */
	public ContentRootPathProvider getContentRootPathProvider();
	
	/** Set the content root path provider. */
	public void setContentRootPathProvider(ContentRootPathProvider pContentRootPathProvider);
	/** Set the id generator. */
	public void setIdGenerator(IdGenerator pIdGenerator);
	/** Get the id generator. */
	public IdGenerator getIdGenerator();

	/** Set the id generation space (used by the id generator). */
	public void setJobIdSpace(String pJobIdSpace);
	/** Get the id generation space (used by the id generator). */
	public String getJobIdSpace();

	/** Set the encoding typer. */
    public void setEncodingTyper(PageEncodingTyper pEncodingTyper);
    /** Get the encoding typer. */
    public PageEncodingTyper getEncodingTyper();
    
    /** 
     * Enables or disables parsing of the file's contents for a tag <repository-update-id>
     * to be used as the repository id.
     * To parse the contents, the file must be XML.
     */
    public void setParseContent(boolean pParseContent);
    
    /**
     * Returns the flag set by setParseContent. When it is true, the content must be XML, because
     * the repository-update-id tag is read from it.
     */
    public boolean isParseContent();
    
    /** 
     * Sets whether content contains XML. 
     */
    public void setContentIsXML(boolean pContentIsXML);
    
    /** 
     * Returns whether content contains XML. 
     */
    public boolean isContentIsXML();
    /** 
     * Validate the state of this typemapper. Return a human readable
     * message describing any detected problem, or null if no issues
     * were found.
     */
	public String isValidConfig();
    
}
