/*
 * Pair of ints; the Integer constructor unboxes its argument, so null throws.
 */
package unnamed;

public final class IntPair{
    public int first,second;
    public IntPair(int f,Integer s){
        first = f;
        second = s;
    }
    public IntPair(int f,int s){
        first = f;
        second = s;
    }
}
