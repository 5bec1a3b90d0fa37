/*
 * Declares an empty public class that has no fields, methods or state.
 */
package xyz.velrorix.android.db;

public class Database {
}
