/**
 * Keeps the most recent capacity items in a ring and overwrites the oldest item once full.
 * elementAt(0) is the newest item, and out-of-range positions return null.
 */
public class LimitedVector
{
    // ----- ПОЛЯ ----- //
    private final int capacity;
    private Object[] items;
    private int start; // первая позиция заполненной области
    private int count;
    private boolean full;

    // --- МОДИФИКАТОРЫ --- //
    public Object elementAt(int position) {
        if (position >= count || position < 0)
            return null;
        position = count - position - 1;
        // Example: capacity 3 after adding a, b, c, d holds [d, b, c] with start 1. Position 0
        // maps to 2, then wraps to slot 0, giving d.
        return items[(position + start < capacity) ? (position + start) : (position + start - capacity)];
    }

    public void addElement(Object item) {
        if (full) {
            items[start++] = item;
            if (start == capacity) {
                start = 0;
                return;
            }
        } else {
            items[count++] = item;
            full = (count >= capacity);
        }
    }

    public int size() {return count;}

    // --- КОНСТРУКТОРЫ --- //
    public LimitedVector(int capacity) {
        if (capacity <= 0)
            throw new IllegalArgumentException();
        items = new Object[this.capacity = capacity];
        start = 0;
    }
}
