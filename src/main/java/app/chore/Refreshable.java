/*
 * Single-method contract for objects that can be told to refresh.
 */
package app.chore;

public interface Refreshable {
    void refresh();
}
