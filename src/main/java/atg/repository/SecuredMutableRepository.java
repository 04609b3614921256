package atg.repository;

/**
 * A combination of the <CODE>SecuredRepository</CODE>
 * interface and the <CODE>MutableRepository</CODE> interface.
 *
 * <P><LI>The SecuredRepository provides a security policy (SecuredRepository.getSecurityPolicy())
 * to allow users to check access on the that repository.
 *
 * <DL>
 * <DT><B>Deployment descriptor parameters:</B></DT>
 * <DD><IL>None</IL></DD>
 * </DL>
 **/

public interface SecuredMutableRepository
  extends SecuredRepository, MutableRepository
{
  // -----------------------------------
  // class version string
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/SecuredMutableRepository.java#3 $$Change: 1174377 $";
} // end of SecuredMutableRepository
