import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a single resource, held in memory, through DataInputStream and tracks the byte position
 * itself, because seek depends on it.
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
        // Moving backwards resets to the start of the bytes held in memory, then skips to where.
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
            // getResourceAsStream returns null for a missing path. The host's resource streams
            // support no reset(), so the resource (a chunk is at most 20 KB) is read into memory.
            InputStream resource = PieceOfDictionary.getInstance().getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[0x1000];
            for (int length; (length = resource.read(buffer)) > 0; )
                bytes.write(buffer, 0, length);
            resource.close();
            stream = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        } catch (NullPointerException e) {throw new IOException();}
    }
}
