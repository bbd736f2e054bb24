package selromex;

/**
 * What the header of a PLY file tells beside its elements.
 */
public class Header {
    public FileType fileType;
    // byte position of the first data byte, just after the end_header line
    public int dataOffset;

    Header(FileType fileType) {
        this.fileType = fileType;
    }
}
