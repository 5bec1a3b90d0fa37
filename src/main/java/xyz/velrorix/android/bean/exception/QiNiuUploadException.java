/*
 * Checked exception with no members of its own; constructors are not inherited, so only the
 * no-argument form exists.
 */
package xyz.velrorix.android.bean.exception;

public class QiNiuUploadException extends Exception {
}
