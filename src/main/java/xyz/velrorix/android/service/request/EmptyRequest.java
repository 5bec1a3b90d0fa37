/*
 * Field-less request body, passed where a call needs a body but carries no data.
 */
package xyz.velrorix.android.service.request;

public class EmptyRequest {
}
