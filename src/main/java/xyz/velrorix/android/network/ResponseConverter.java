/*
 * Single-method contract that turns a raw response body Object into an IResponse.
 */
package xyz.velrorix.android.network;

public interface ResponseConverter {
    IResponse convert(Object body);
}
