/*
 * Reads binary PLY element data from the shared ply.stream and turns each scalar into a double.
 * ElementReader.read drives it: it calls skipToData first, then readProperty or readListProperty
 * for each property of a selected element and skipElement for the rest, so every call moves one
 * stream position forward in file order. The byte order is chosen for each value from
 * ply.plyHeader.fileType: the big-endian type uses the stream's own reads, and any other type is
 * decoded here low byte first.
 */
package selromex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class BinaryElementReader extends ElementReader {

    BinaryElementReader(Ply ply) {
        super(ply);
    }

    @Override
    public void skipToData(int dataOffset) {
        try {
            ply.stream.reset();
            ply.stream.skipBytes(dataOffset);
        } catch (IOException ex) {
            Logger.getLogger(BinaryElementReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public double readProperty(DType dtype) throws IOException {   //Need to allocate 8 spaces for doubles
        double data;
        if (ply.plyHeader.fileType == FileType.BINARY_BIG_ENDIAN_1) {
            switch (dtype) {
                case CHAR:
                    data = ply.stream.readByte();
                    break;
                case UCHAR:
                    // Masking gives the unsigned value, so byte 0xFF reads as 255 instead of -1.
                    data = ply.stream.readByte() & 0xFF;
                    break;
                case SHORT:
                    data = ply.stream.readShort();
                    break;
                case USHORT:
                    data = (ply.stream.readUnsignedShort());
                    break;
                case INT:
                    data = (ply.stream.readInt());
                    break;
                case UINT:
                    // The int is widened to long before masking, so 0xFFFFFFFF gives 4294967295
                    // instead of -1.
                    data = (ply.stream.readInt() & 0xFFFFFFFFL);
                    break;
                case FLOAT:
                    data = ply.stream.readFloat();
                    break;
                case DOUBLE:
                    data = ply.stream.readDouble();
                    break;
                default:
                    throw new IOException("Invalid type read: " + dtype.toString());
            }
        } else {
            // Eight bytes fit the widest type, DOUBLE; each case fills only as many leading bytes
            // as its type is wide.
            byte[] byteBuffer = new byte[8];
            switch (dtype) {
                case CHAR:
                    ply.stream.readFully(byteBuffer, 0, 1);
                    data = byteBuffer[0];
                    break;
                case UCHAR:
                    ply.stream.readFully(byteBuffer, 0, 1);
                    data = byteBuffer[0] & 0xFF;
                    break;
                case SHORT:
                    ply.stream.readFully(byteBuffer, 0, 2);
                    // Byte 1 is the high byte: bytes {0x34, 0x12} give 0x1234 = 4660. The short
                    // cast brings back the sign for values above 0x7FFF.
                    data = (short) (((byteBuffer[1] & 0xFF) << 8) | (byteBuffer[0] & 0xFF));
                    break;
                case USHORT:
                    ply.stream.readFully(byteBuffer, 0, 2);
                    data = (((byteBuffer[1] & 0xFF) << 8)
                            | (byteBuffer[0] & 0xFF));
                    break;
                case INT:
                    ply.stream.readFully(byteBuffer, 0, 4);
                    // The top byte is left unmasked so its sign spreads through the int, which
                    // keeps negative values negative.
                    data = (((byteBuffer[3]) << 24)
                            | ((byteBuffer[2] & 0xFF) << 16)
                            | ((byteBuffer[1] & 0xFF) << 8)
                            | (byteBuffer[0] & 0xFF));
                    break;
                case UINT:
                    ply.stream.readFully(byteBuffer, 0, 4);
                    // The top byte is widened to long before the shift, so bytes FF FF FF FF give
                    // 4294967295 rather than a negative int.
                    data = ((((long) (byteBuffer[3] & 0xFF)) << 24)
                            | ((byteBuffer[2] & 0xFF) << 16)
                            | ((byteBuffer[1] & 0xFF) << 8)
                            | (byteBuffer[0] & 0xFF));
                    break;
                case FLOAT:
                    ply.stream.readFully(byteBuffer, 0, 4);
                    // The four bytes are put together in the same order as INT, and the resulting
                    // bit pattern is read as an IEEE 754 float.
                    data = Float.intBitsToFloat((((byteBuffer[3]) << 24)
                            | ((byteBuffer[2] & 0xFF) << 16)
                            | ((byteBuffer[1] & 0xFF) << 8)
                            | (byteBuffer[0] & 0xFF)));
                    break;
                case DOUBLE:
                    ply.stream.readFully(byteBuffer, 0, 8);
                    data = Double.longBitsToDouble((((long) (byteBuffer[7])) << 56)
                            | (((long) (byteBuffer[6] & 0xFF)) << 48)
                            | (((long) (byteBuffer[5] & 0xFF)) << 40)
                            | (((long) (byteBuffer[4] & 0xFF)) << 32)
                            | (((long) (byteBuffer[3] & 0xFF)) << 24)
                            | (((long) (byteBuffer[2] & 0xFF)) << 16)
                            | (((long) (byteBuffer[1] & 0xFF)) << 8)
                            | ((long) (byteBuffer[0] & 0xFF)));
                    break;
                default:
                    throw new IOException("Invalid type read: " + dtype.toString());
            }
        }
        return data;
    }

    @Override
    public ArrayList readListProperty(DType indexDType, DType dtype) throws IOException {
        // The count is read with the index type from the header and cut to int; a count of zero
        // returns an empty list. Each item is widened to double and boxed.
        int numItems = (int) readProperty(indexDType);
        ArrayList data = new ArrayList();

        for (int i = 0; i < numItems; i++) {
            data.add(Double.valueOf(readProperty(dtype)));
        }
        return data;
        
    }

    @Override
    public void skipElement(String elementName) throws IOException {
        Element e = ply.plyData.getElement(elementName);

        // Rows are skipped one at a time, because each list row has its own count.
        for (int row = 0; row < e.size; row++) {
            // sizeBytes holds the bytes of this row that are still to be skipped. Each fixed-size
            // property adds its size. At a list, the count is read and sizeBytes becomes the
            // list's item bytes, so any fixed properties after it add onto that and all go in the
            // one skip at the row's end.
            int sizeBytes = 0;
            for (Property p : e.properties) {
                if (p.getClass().equals(ListProperty.class)) {
                    // A list row is a count of the header's type followed by that many items; with
                    // a uchar count and 3 int items a row takes 1 + 4*3 = 13 bytes. The bytes
                    // before the count are skipped first, so that the count is read in place.
                    ply.stream.skipBytes(sizeBytes);
                    int numItems = (int) readProperty(((ListProperty) p).indexDType);
                    sizeBytes = DType.sizeBytes(p.dtype) * numItems;
                } else {
                    sizeBytes += p.sizeBytes();
                }
            }

            ply.stream.skipBytes(sizeBytes);
        }
    }
}
