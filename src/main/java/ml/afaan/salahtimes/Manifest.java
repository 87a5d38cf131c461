/*
 * Defines a permission-name string constant, nested under permission, for other code.
 */
package ml.afaan.salahtimes;

public final class Manifest {
  public final static class permission {
    public final static String C2D_MESSAGE = "ml.afaan.salahtimes.permission.C2D_MESSAGE";
  }
}
