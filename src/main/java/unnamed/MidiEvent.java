/*
 * Keeps a delta time and data bytes; the status argument is dropped.
 */
package unnamed;

public final class MidiEvent{
    public int deltaTime;
    public byte eventData[];

    public MidiEvent(int delta, byte type, byte event[]){
        deltaTime = delta;

        eventData = event;
    }
    
}
