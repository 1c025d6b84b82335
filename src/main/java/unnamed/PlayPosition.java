package unnamed;

/**
 * Holds two cursors (A and B) together with their indices.
 */

public final class PlayPosition {
    public int index = -1;
    public unnamed.Cursor posA,posB;
    public int ia, ib;
    /**
     * Both cursors start at track 0, event 0, tick -1, and both indices start at -1.
     */
    public PlayPosition(){
        posA = new unnamed.Cursor();
        posA.track = 0;
        posA.event = 0;
        posA.tick = -1;
        posB = new unnamed.Cursor();
        posB.track = 0;
        posB.event = 0;
        posB.tick = -1;
        ia = -1;ib=-1;
    }
    /**
     * Copies the three fields rather than keeping a reference to n.
     */
    public final void setA(unnamed.Cursor n){
     posA.track = n.track;
     posA.event = n.event;
     posA.tick = n.tick;
    }
    public final void setB(unnamed.Cursor n){
     posB.track = n.track;
     posB.event = n.event;
     posB.tick = n.tick;
    }
}
