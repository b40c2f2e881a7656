/*
 * Maps four dimension names to integer identifiers in mutable static fields.
 */
package app.res;

public abstract class DimenResources {
  public static int h1 = 2131099799;

  public static int h2 = 2131099800;

  public static int h3 = 2131099801;

  public static int page_edge = 2131100450;
}
