import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a single resource through DataInputStream and tracks the byte position itself, because
 * seek depends on it.
 */
public class EasyReadingSolitaryFile
        extends EasyReadingFile
{
    // ----- ПОЛЯ ----- //
    private DataInputStream stream;

    // --- МЕТОДЫ --- //
    public void close() throws IOException {
        stream.close();
    }

    public char readChar() throws IOException {
        char value;
        try {
            value = stream.readChar();
        } catch (NullPointerException e) {throw new IOException();}
        position += 2;
        return value;
    }

    public int readInt() throws IOException {
        int value;
        try {
            value = stream.readInt();
        } catch (NullPointerException e) {throw new IOException();}
        position += 4;
        return value;
    }

    public int readUnsignedByte() throws IOException {
        int value;
        try {
            value = stream.readUnsignedByte();
        } catch (NullPointerException e) {throw new IOException();}
        position++;
        return value;
    }

    public EasyReadingFile seek(long where) throws IOException {
        if (where == position) return this;
        // Moving backwards relies on reset() returning to the stream start. The position becomes
        // whatever skip actually managed to advance.
        if (where < position) {
            stream.reset();
            position = stream.skip(where);
        } else skipBytes((int)(where - position));
        return this;
    }

    public EasyReadingFile skipBytes(int length) throws IOException {
        stream.skip(length);
        position += length;
        return this;
    }


    // --- КОНСТРУКТОРЫ --- //
    public EasyReadingSolitaryFile(String path) throws IOException {
        try {
            // getResourceAsStream returns null for a missing path, which surfaces on the first
            // use.
            stream = new DataInputStream(PieceOfDictionary.getInstance().getClass().getResourceAsStream(path));
        } catch (NullPointerException e) {throw new IOException();}
    }
}
