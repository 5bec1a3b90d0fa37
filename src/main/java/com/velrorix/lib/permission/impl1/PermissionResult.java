/*
 * Serializable so that one permission's outcome can travel as an Intent extra in the local
 * broadcast.
 */
package com.velrorix.lib.permission.impl1;

import java.io.Serializable;

public class PermissionResult implements Serializable {
  public String name;
  public boolean granted;
  public boolean shouldShowRequestPermissionRationale;
}
