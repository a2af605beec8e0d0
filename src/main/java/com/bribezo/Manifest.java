/*
 * Holds one permission-name string constant, reached as Manifest.permission.C2D_MESSAGE.
 */
package com.bribezo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.chistesbuenosycortos.chistesparawhatsapp.permission.C2D_MESSAGE";
  }
}
