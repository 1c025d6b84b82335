/*
 * A Vector of items plus a count this class never updates.
 */
package unnamed;

import java.util.Vector;

public final class EventList {
    public Vector items ;
    public int count;

    public EventList(){
 
        items = new Vector();
    }
    
    
}
