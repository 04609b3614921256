/*
 * Stand-in for java.security.acl.Permission, which the JDK dropped in version 14;
 * atg.security.AccessRight extends it. At run time it must be loaded from the boot
 * class path (-Xbootclasspath/a:target/boot), as every class of a java.* package.
 */
package java.security.acl;

/**
 * A permission, such as the right to read or write a resource.
 */
public interface Permission {

  /**
   * Return true if the given object is the same permission as this one.
   */
  public boolean equals(Object pOther);

  /**
   * Return a printable form of this permission.
   */
  public String toString();
}
