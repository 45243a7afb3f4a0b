/*
 * Plain data holder grouping a map Point with the int values bend and itemBox.
 */
package game;

public final class RecordData {
   Point mapPoint;
    int bend;
    int itemBox;
}
