package RalnoMex;

import java.io.IOException;

/**
 * Where a coder or an archive hands the bytes it produces.
 */
public interface ArchiveComponent {
	void writeBytes(byte[] data, int offset, int length) throws IOException;
}
