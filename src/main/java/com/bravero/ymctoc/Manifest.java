package com.bravero.ymctoc;

public final class Manifest {
  public static final class permission {
    /**
     * The permission name is prefixed with the application id com.bravero.ymctoc.
     */
    public static final String MIPUSH_RECEIVE = "com.bravero.ymctoc.permission.MIPUSH_RECEIVE";
  }
}
