import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry record of an AJPK pack table: the entry's name and its size in bytes. The offset is
 * not stored; AJPackInputStream sets it from the sizes before it.
 */
public class AJFileEntry {
	private String id;
	private int size;
	private int offset;

	public AJFileEntry(DataInputStream in) throws IOException {
		id = in.readUTF();
		size = in.readInt();
	}

	public String getId() {
		return id;
	}

	public int getSize() {
		return size;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
