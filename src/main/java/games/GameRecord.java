/*
 * Mutable holder for one game row, filled field by field by CursorRowMapper.
 */
package games;

public class GameRecord {
    public int id;
    public String name;
    public int size;
    public String icon;
    public String emulator;
    public int downloadState;
}
