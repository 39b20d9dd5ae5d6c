/*
 * Sets sizes 9 and 6 with a false sign flag, and kind 3.
 */
package RalnoMex;

class TimeType extends TypeDescriptor {
	public TimeType() {
		this.setSizesAndSign(9, 6, false);
		this.kind = 3;
	}
}
