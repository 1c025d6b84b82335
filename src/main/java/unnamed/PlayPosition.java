package unnamed;

/**
 * Holds two cursors together with their indices.
 */

public final class PlayPosition {
    public int index = -1;
    public Cursor first,second;
    public int row, column;
    /**
     * Both cursors start at index 0, row 0, column -1, and both indices start at -1.
     */
    public PlayPosition(){
        first = new Cursor();
        first.index = 0;
        first.row = 0;
        first.column = -1;
        second = new Cursor();
        second.index = 0;
        second.row = 0;
        second.column = -1;
        row = -1;column=-1;
    }
    /**
     * Copies the three fields rather than keeping a reference to n.
     */
    public final void setFirst(Cursor n){
     first.index = n.index;
     first.row = n.row;
     first.column = n.column;
    }
    public final void setSecond(Cursor n){
     second.index = n.index;
     second.row = n.row;
     second.column = n.column;
    }
}
