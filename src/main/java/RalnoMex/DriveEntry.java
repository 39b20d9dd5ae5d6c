package RalnoMex;

import java.util.UUID;

public class DriveEntry {
    public String name, description, ownerEmail, path, displayName, lastModified;
    public String originalName, currentName, etag, ownerName;
    public String kind, mimeKind, localPath;
    public String[] values;
    public boolean multiValued;
    public boolean readOnly, editable, deletable, shared;
    public boolean renamed, trashed;
    public int size;
    public String uuid = UUID.randomUUID().toString();

    public void setCurrentName(String title) {
        currentName = title;
        renamed = !StringUtils.equals(currentName, originalName);
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isRenamed() {
        return renamed;
    }

    public String getEffectiveName() {
        return renamed ? currentName : originalName;
    }

    public Object getValues() {
        return multiValued ? values : originalName;
    }
}
