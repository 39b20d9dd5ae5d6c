/*
 * The constructor sets sizes 12 and 4 through setSizes.
 */
package RalnoMex;

class DecimalType extends TypeDescriptor {
	public DecimalType() {
		this.setSizes(12, 4);
	}
}
