/*
 * Rewrites the 4-byte operands of x86 call and jump opcodes in place. It adds the running stream
 * position when encoding and subtracts it when decoding. filter returns how many leading bytes are
 * finished and advances processedCount by that count, while prevMask carries state into the next
 * call.
 */
package RalnoMex;

class X86BranchFilter implements ByteFilter {
	/**
	 * processedCount is the stream offset of the buffer's first byte; reset clears only prevMask.
	 */
	int processedCount = 0, prevMask;

	@Override
	public void reset() {
		prevMask = 0;
	}

	@Override
	public int filter(byte[] data, int size, boolean forEncoding) {
		int filteredBytes = decodeBranches(data, size, this.processedCount, prevMask, forEncoding);
		this.processedCount += filteredBytes;

		return filteredBytes;
	}

	@Override
	public void init(byte[] props) {
	}

	private static boolean isBranchByte(int value) {
		value &= 0xFF;
		return value == 0 || value == 0xFF;
	}

	// converts the targets of E8/E9 branch instructions between relative and absolute form
	private int decodeBranches(byte[] buffer, int size, int processedCount, int prevMask, boolean forEncoding) {
		int bufPos = 0, prevPos = -1;
		int mask = prevMask & 0x7;
		byte[] maskAllowed = new byte[] { 1, 1, 1, 0, 1, 0, 0, 0 };
		byte[] maskBitNumber = new byte[] { 0, 1, 2, 2, 3, 3, 3, 3 };

		// Fewer than 5 bytes cannot hold an opcode and operand, so nothing is finished and the
		// caller must supply more.
		if (size < 5) {
			return 0;
		}

		// The position added or subtracted is measured from the end of the 5-byte instruction.
		processedCount += 5;
		// Scanning stops 4 bytes early so an operand never runs past size. The returned bufPos
		// leaves any unfinished tail for the next call.
		size -= 4;

		int i = bufPos;
		for (;;) {
			for (; i < size; i++) {
				// Clearing the low bit makes this test match both E8 and E9.
				if ((buffer[i] & 0xFE) == 0xE8) {
					break;
				}
			}

			bufPos = i;

			if (i >= size) {
				break;
			}

			int d = bufPos - prevPos;
			prevPos = bufPos;
			if (d > 3) {
				mask = 0;
			} else {
				mask = mask << (d - 1) & 0x7;
				if (mask != 0 && (maskAllowed[mask] == 0 || isBranchByte(buffer[i + 4 - maskBitNumber[mask]]))) {
					mask = mask << 1 & 0x7;
					mask |= 1;
					bufPos++;

					i = bufPos;
					continue;
				}
			}

			// An operand is rewritten only when its high byte is 0x00 or 0xFF; otherwise the scan
			// moves on by one byte.
			if (isBranchByte(buffer[i + 4])) {
				int src = buffer[i + 4] << 24 & 0xff000000 | buffer[i + 3] << 16 & 0xff0000
						| buffer[i + 2] << 8 & 0xff00 | buffer[i + 1] & 0xff;

				int dest = 0;
				for (;;) {
					int v = 0;
					if (forEncoding) {
						v = src + processedCount + bufPos;
					} else {
						v = src - (processedCount + bufPos);
					}

					if (mask == 0) {
						dest = v;
						break;
					}

					int bitNum = maskBitNumber[mask] * 8;
					if (!isBranchByte((v >> (24 - bitNum)) & 0xFF)) {
						dest = v;
						break;
					}

					src = v ^ ((1 << (32 - bitNum)) - 1);
				}

				// The high byte is set to 0x00 or 0xFF according to bit 24 of dest, so a rewritten
				// operand passes the same high-byte test when decoded.
				buffer[i + 4] = (byte) (~(((dest >> 24) & 1) - 1) & 0xFF);
				buffer[i + 3] = (byte) ((dest >> 16) & 0xFF);
				buffer[i + 2] = (byte) ((dest >> 8) & 0xFF);
				buffer[i + 1] = (byte) (dest & 0xFF);

				i = bufPos + 5;
				bufPos = i;
			} else {
				mask = mask << 1 & 0x7;
				mask |= 1;
				i = bufPos + 1;
				bufPos = i;
			}
		}

		// The mask is shifted by the distance from the last opcode to the stop point so the next
		// call resumes with matching state.
		int d = bufPos - prevPos;
		if (d > 3) {
			this.prevMask = 0;
		} else {
			this.prevMask = mask << (d - 1) & 0x7;
		}

		return bufPos;
	}
}
