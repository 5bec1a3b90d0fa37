/*
 * Checked exception with no members, so it has only the implicit no-argument constructor and no
 * message or cause can be passed in.
 */
package xyz.velrorix.android.bean.exception;

public class QiNiuTokenFailException extends Exception {
}
