package atg.repository;

/**
 * A secured variant of the <CODE>RepositoryView</CODE> interface.
 *
 * <P><LI> SecuredRepositoryViews don't support any operations.
 *         Metadata access is allowed.
 * <P><LI>The security on the repository services for the RepositoryView is based on what is available in 
 *        the Repository Item Descriptors for the relevant Repositories Item Descriptor.  See 
 *        SecuredRepositoryItemDescriptor for information on the security policy used.
 * </P>
 *
 **/

public interface SecuredRepositoryView 
  extends RepositoryView
{
  // -----------------------------------
  // class version string
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/SecuredRepositoryView.java#3 $$Change: 1174377 $";
} // end of SecuredRepositoryView
