/*
 * Outcome of a push permission check. NO_SUPPORT covers types or devices whose state cannot be
 * determined.
 */
package com.velrorix.lib.pushpermission.settings;

public enum PushStatus {
  OPENED,
  CLOSED,
  NO_SUPPORT
}
