package com.velreno.aprovado;

public final class Manifest {
  
  // android.permission group

  public static final class permission {
    /**
     * Full permission name, prefixed with the application package com.velreno.aprovado.
     */
    public static final String C2D_MESSAGE = "com.velreno.aprovado.permission.C2D_MESSAGE";
  }

}
