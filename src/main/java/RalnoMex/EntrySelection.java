package RalnoMex;

import java.io.File;
import java.nio.file.Path;

/**
 * The entries of an archive component chosen for an extraction, and where each goes on disk.
 */
public class EntrySelection {
	private ArchiveWriter owner;
	private boolean[] selected;

	public EntrySelection(ArchiveWriter owner) {
		this.owner = owner;
		this.selected = new boolean[owner.getEntries().size()];
	}

	public void select(int index, boolean value) {
		selected[index] = value;
	}

	public void selectAll() {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = true;
		}
	}

	/**
	 * Takes the choice as made: the selected entries' sizes add up to the component's totalBytes, which
	 * the progress percentage counts against.
	 */
	public void apply() {
		long total = 0;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				total += getEntry(i).getSize();
			}
		}
		owner.totalBytes = total;
	}

	public boolean isSelected(int index) {
		return index < selected.length && selected[index];
	}

	public ArchiveWriter getOwner() {
		return owner;
	}

	public ArchiveEntry getEntry(int index) {
		return (ArchiveEntry) owner.getEntries().get(index);
	}

	/**
	 * Where the entry is written: its path and file name under the component's ExtractToPath.
	 */
	public File getTarget(int index) {
		ArchiveEntry entry = getEntry(index);
		File base = new File(owner.getExtractToPath().length() == 0 ? "." : owner.getExtractToPath());
		File target = new File(base, entry.getPath() + entry.getFileName());
		Path basePath = base.getAbsoluteFile().toPath().normalize();
		if (!target.getAbsoluteFile().toPath().normalize().startsWith(basePath)) {
			throw new IllegalArgumentException("Entry path lies outside the extraction folder: " + entry.getPath() + entry.getFileName());
		}
		return target;
	}
}
