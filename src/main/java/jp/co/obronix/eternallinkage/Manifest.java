/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package jp.co.obronix.eternallinkage;

public final class Manifest {
   public static final class permission {
      public static final String C2D_MESSAGE = "jp.co.obronix.eternallinkage.permission.C2D_MESSAGE";
   }
}
