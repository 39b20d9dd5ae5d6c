/*
 * Groups four Slot objects, each created in the constructor so none of the public fields starts
 * null.
 */
package RalnoMex;

class SlotGroup {
    public Slot first;
    public Slot second;
    public Slot third;
    public Slot fourth;

    public SlotGroup() {
        first = new Slot();
        second = new Slot();
        third = new Slot();
        fourth = new Slot();
    }
}
