package unnamed;

/**
 * One foot's move in a lesson cue: index and row are the x and y steps, column the foot sprite
 * (-1 keeps the sprite shown).
 */
public final class Cursor {
    public int index, row, column;
}
