/*
 * Reads a packed archive: a header with a signature, a version and a table of entries, followed by
 * the entries' bytes stored back to back. The constructor parses the header. seekEntry or
 * nextEntry then picks an entry, and read() returns at most that entry's size in bytes before
 * giving -1. Entries are only read forward from the end of the header, so one stream suits a
 * single named seek or reading entries in table order.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class AJPackInputStream extends InputStream {

	private DataInputStream in;
	private AJFileEntry[] toc;
	private int currentEntry = -1;
	private int byteCount = 0, byteTotal = 0;
	private int entries;
	public static final String ID = "AJPK";
	public static final byte VERSION = 16;// 10hex

	public AJPackInputStream(InputStream is) throws IOException {
		in = new DataInputStream(is);
		processHeader();
	}

	/**
	 * Returns the entry size, or -1 when the name is not found. The skip counts the offset from
	 * the start of the data, so it lands correctly only while the stream still sits there, as it
	 * does just after construction.
	 */
	public int seekEntry(String entryName) throws IOException {
		AJFileEntry entry = getEntry(entryName);
		if (entry == null) {
			return -1;
		}
		byteCount = 0;
		byteTotal = entry.getSize();
		in.skipBytes(entry.getOffset());
		return byteTotal;
		
	}

	/**
	 * Moves to the next table entry without skipping any bytes, so the previous entry must have
	 * been read to its end.
	 */
	public int nextEntry() {
		currentEntry++;
		if (currentEntry < toc.length) {
			AJFileEntry entry = toc[currentEntry];
			byteCount = 0;
			byteTotal = entry.getSize();
			return byteTotal;
		}
		return -1;
	}

	public int read() throws IOException {

		// Past the entry's size this gives -1 without touching the stream, which ends bulk reads
		// at the entry boundary.
		return byteCount++ < byteTotal ? in.read() : -1;

	}
	
	public Image[] getAllImages() throws IOException {
		Image[] imgs=new Image[entries];
		for(int i=0;i<entries;i++) {
			imgs[i]=getNextImage();	
		}
		return imgs;
	}

	public Image getNextImage() throws IOException {
		return getImage(nextEntry());
	}

	public Image getImage(String fileName) throws IOException {
		return getImage(seekEntry(fileName));
	}

	/**
	 * A size of 0, or the -1 from a missing name or a finished table, becomes this exception.
	 */
	private Image getImage(int size) throws IOException {
		if (size <= 0) {
			throw new IOException("No more files");
		}
		byte[] data = new byte[size];
		read(data);
		Image img = null;
		try {
			img = Image.createImage(data, 0, size);
		} catch (Exception e) {
			throw new IOException("Image failed to load");
		}
		data = null;
		return img;
	}

	public void close() throws IOException {
		in.close();
		for (int i = 0; i < toc.length; i++) {
			toc[i] = null;
		}
		toc = null;
		System.gc();
	}

	private AJFileEntry getEntry(String fileName) {
		for (int i = 0, len = toc.length; i < len; i++) {
			if (toc[i].getId().equals(fileName)) {
				currentEntry = i;
				return toc[i];
			}
		}
		return null;
	}

	private void processHeader() throws IOException {
		byte[] signature = new byte[ID.length()];
		in.read(signature);
		String sig = new String(signature);
		if (sig.equals(ID)) {
			byte ver = (byte) in.read();
			if (ver == VERSION) {
				entries = in.readShort();// entries
				int offset = 0;// absolute offset
				toc = new AJFileEntry[entries];
				for (int e = 0; e < entries; e++) {
					toc[e] = new AJFileEntry(in);
					// Offsets add up the sizes of the entries before each one, so sizes 100, 40
					// and 60 give offsets 0, 100 and 140.
					toc[e].setOffset(offset);
					offset += toc[e].getSize();
				}
			} else {
				throw new IOException("incompatible version");
			}
		}

		else {
			throw new IOException("Invalid file");
		}
	}
}
