/*
 * Lists three push-related permission kinds: auto start, notification and no-clean.
 */
package com.velrorix.lib.pushpermission.settings;

public enum PushPermissionType {
  PERM_AUTO_START,
  PERM_NOTIFICATION,
  PERM_NO_CLEAN
}
