/*
 * Declares a package-private subclass of CommandBase that adds no members.
 */
package RalnoMex;

class SheetsCommandBase extends CommandBase {

}
