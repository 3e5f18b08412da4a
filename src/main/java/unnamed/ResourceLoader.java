/*
 * Loads images, string tables, sprite sheets and record tables from classpath resources or byte
 * arrays, and each reader wraps its source in a DataInputStream. Every reader closes its stream in
 * a finally block and prints I/O failures instead of throwing them, so callers get null or a
 * partly filled result rather than an exception. The sprite and record readers also request
 * garbage collection after closing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Returns null, after printing the stack trace, when the image cannot be read.
     */
    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Returns null for a null path or a resource that is not found; a path such as "data/x.bin"
     * becomes "/data/x.bin".
     */
    public static DataInputStream openResource(String path) {
        DataInputStream dataStream = null;
        if (path != null) {
            if (!path.startsWith("/")) {
                path = "/" + path;
            }

            InputStream stream;
            // This class is only an anchor for the lookup (the byte[] class is in the host's own
            // module on Java 9 and later, which holds none of the game's resources). With the
            // leading slash, its package plays no part. A missing resource returns null.
            if ((stream = ResourceLoader.class.getResourceAsStream(path)) != null) {
                dataStream = new DataInputStream(stream);
            }
        }
        return dataStream;
    }

    public static DataInputStream wrapBytes(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Format: an int count, then that many modified-UTF-8 strings, each trimmed. A negative count
     * gives null. A read failure partway returns the array with the unread entries left null.
     */
    public static String[] readStringTable(String path) {
        String[] strings = null;
        DataInputStream stream = openResource(path);

        try {
            if (stream != null) {
                int i;
                if ((i = stream.readInt()) >= 0) {
                    strings = new String[i];

                    for (i = 0; i < strings.length; ++i) {
                        strings[i] = stream.readUTF().trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strings;
    }

    public static Frame loadSpriteSheet(String path, byte[] data) {
        return readSpriteSheet(wrapBytes(data), path);
    }

    public static Frame loadSpriteSheetFile(String path) throws Exception {
        return readSpriteSheet(openResource(path), path);
    }

    /**
     * Format: a short frame id, an int image byte length, the image bytes, then a short cell count
     * followed by four shorts per cell. A null stream, a non-positive length, or a stream that
     * ends before the image is complete gives null. A failure while reading cells returns the
     * Frame with only the cells read so far.
     */
    private static Frame readSpriteSheet(DataInputStream stream, String path) {
        if (stream == null) {
            return null;
        }
        Frame frame = null;

        try {
            short frameId = stream.readShort();

            int imageSize;
            if ((imageSize = stream.readInt()) > 0) {
                byte[] imageBytes = new byte[imageSize];
                int read = 0;
                int n;
                // A single read call may return fewer bytes than asked for, so reading goes on
                // until the image is complete or the stream ends. If it ends first, no Frame
                // is built.
                while (read < imageSize && (n = stream.read(imageBytes, read, imageSize - read)) > 0) {
                    read += n;
                }
                if (read == imageSize) {
                    frame = new Frame(frameId);
                    frame.image = Image.createImage(imageBytes, 0, read);

                    short cellCount;
                    // A count of zero or less leaves frame.cells unassigned here.
                    if ((cellCount = stream.readShort()) > 0) {
                        frame.cells = new short[cellCount][4];

                        for (short i = 0; i < cellCount; ++i) {
                            frame.cells[i][0] = stream.readShort();
                            frame.cells[i][1] = stream.readShort();
                            frame.cells[i][2] = stream.readShort();
                            frame.cells[i][3] = stream.readShort();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.gc();

            }

        }

        return frame;
    }

    public static short[][] readRecordsFile(String path) {
        return readRecords(openResource(path));
    }

    public static short[][] parseRecords(byte[] data) {
        return readRecords(wrapBytes(data));
    }

    /**
     * Format: a short count, then two shorts and one byte per record. A read failure partway
     * returns the array with the remaining rows all zero.
     */
    private static short[][] readRecords(DataInputStream stream) {
        if (stream == null) {
            return (short[][]) null;
        }
        short[][] records = (short[][]) null;

        try {
            short count;
            records = new short[count = stream.readShort()][3];

            for (int i = 0; i < count; ++i) {
                records[i][0] = stream.readShort();
                records[i][1] = stream.readShort();
                // The stored byte is one higher than the value kept: a byte of 0 becomes -1, and a
                // byte of 5 becomes 4.
                records[i][2] = (short)(stream.readByte() - 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.gc();

            }

        }

        return records;
    }
}
