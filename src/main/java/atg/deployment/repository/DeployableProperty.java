package atg.deployment.repository;

/**
 * Declare an interface that Properties need to be considered
 * by DPS during Export/Import.  Just by including this tag
 * on his property definition, the developer has given us
 * some knowledge about the property -- it should be exported
 * and imported, and that any references to other objects
 * (contained or ID-based) need to be resolved.
 */

public interface DeployableProperty {

    /** The class version string. **/
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/deployment/repository/DeployableProperty.java#2 $$Change: 1180345 $";

}
