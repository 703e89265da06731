/**
 * Caches a sliding window of capacity consecutive indices of a source Collection in a circular
 * array and fetches misses from the source. head is the slot holding index first. A request just
 * outside the window shifts it and clears the slots that fall out. A null slot means not cached,
 * so null elements are fetched again on every request.
 */
public class LRUCache
        implements Collection
{
    // ----- КОНСТАНТЫ ----- //
    private final int capacity;

    // ----- ПОЛЯ ----- //
    private boolean empty; // buffer кешируемой коллекции - пустой?
    private Collection source; // кешируемая коллекция
    private Object[] buffer;
    private int head, first; // first - позиция элемента, расположенного в head-й ячейке

    // --- МЕТОДЫ --- //
    private int slot(int index) {
        int result;
        // Adds capacity when % gives a negative remainder for an index before first. Example:
        // capacity 4, first 10, head 0: index 8 gives -2, then 2.
        return ((result = (index - first + head) % capacity) < 0) ? (result + capacity) : result; // % capacity - циклизация
    }

    public Object elementAt(int index) throws IndexOutOfSomeBoundsException {
        Object result;
        // put throws when the index is capacity or more before first, or 2*capacity or more past
        // it.
        if (index < first || index - first >= capacity || (result = buffer[slot(index)]) == null)
            put(result = source.elementAt(index), index);
        return result;
    }

    private Object put(Object entity, int newPlace) throws IndexOutOfSomeBoundsException { // возвращает сущность, которую вытеснило на своё место
        if (empty) {
            buffer[0] = entity;
            first = newPlace;
            head = 0;
            empty = false;
            return null;
        }
        Object result;
        int newSlot;
        if (newPlace < first) {  // сдвиг окна назад
            if (newPlace <= first - capacity)
                throw new IndexOutOfSomeBoundsException(); // перешли границу
            // Clears the slots of the window's tail, which drops out. Example: capacity 4, first
            // 10, head 0: requesting 8 clears slots 2 and 3, then head becomes 2 and first becomes
            // 8.
            for (int place = newPlace; place < first; place++)
                buffer[slot(place)] = null;


            buffer[newSlot = slot(newPlace)] = entity;
            head = newSlot;
            first = newPlace;

        } else if (newPlace >= first + capacity) {
            if (newPlace >= first + (capacity << 1))
                throw new IndexOutOfSomeBoundsException(); // перешли границу
            // обнулить слоты
            if ((newSlot = slot(newPlace)) < head) {
                for (int slot = head; slot < capacity; slot++)
                    buffer[slot] = null;
                for (int slot = 0; slot < newSlot; slot++)
                    buffer[slot] = null;
            } else
                for (int slot = head; slot < newSlot; slot++)
                    buffer[slot] = null;

            buffer[newSlot] = entity;
            // Computed before first changes. Example: capacity 4, first 10, head 0, index 15: slot
            // 0 is cleared, slot 1 is written, head becomes 2 and first becomes 12.
            head = slot(newPlace + 1);
            first = newPlace - capacity + 1;

        } else {
            result = buffer[newSlot = slot(newPlace)];
            buffer[newSlot] = entity;
            return result;
        }
        return null;
    }

    public void removeAllElements() {
        if (!empty) {
            for (int i = 0; i < capacity; i++)
                buffer[i] = null;
            empty = true;
        }
    }

    // --- КОНСТРУКТОРЫ --- //
    private LRUCache(int capacity) {
        if (capacity < 1)
            throw new IllegalArgumentException();
        this.empty = true;
        this.capacity = capacity;
        this.buffer = new Object[this.capacity];
        this.head = 0;
        this.first = 0;
    }

    public LRUCache(int capacity, Collection source) {
        this(capacity);
        this.source = source;
    }

    // --- МУТАТОРЫ --- //
    public void setList(Collection collection) {
        // An unequal collection empties the cache; collection must not be null.
        if (!collection.equals(source)) {
            removeAllElements();
            source = collection;
        }
    }
}
