/**
 * Checked exception for an index too far outside a cache window.
 */
public class IndexOutOfSomeBoundsException
    extends Exception
{
}
