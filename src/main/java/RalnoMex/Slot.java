package RalnoMex;

/**
 * One place of a Triple or a SlotGroup; its users only create it.
 */
class Slot {
}
