// --- МЕТОДЫ --- //
public interface Collection {

    /**
     * LRUCache calls this to fetch any element missing from its window.
     */
    public Object elementAt(int index) throws IndexOutOfSomeBoundsException;

}
