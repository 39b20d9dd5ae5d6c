/*
 * Holds three Slot values, all created in the constructor.
 */
package RalnoMex;

class Triple {
	public Slot	first;
	public Slot	second;
	public Slot	third;

	public Triple() {
		this.first = new Slot();
		this.second = new Slot();
		this.third = new Slot();
	}
}
