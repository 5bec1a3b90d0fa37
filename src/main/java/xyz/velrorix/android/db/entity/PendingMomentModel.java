/*
 * Holds one queued item with a type, text content and local file path, which
 * PendingMomentModelAdapter persists keyed on uuid. Each new instance gets a random UUID string,
 * status 0 and a creation time in epoch milliseconds, so callers only fill the descriptive fields.
 */
package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.UUID;

public class PendingMomentModel extends BaseModel {
    private String uuid;

    private String type;
    private String content;
    private String localPath;
    private int status;
    private long createAt;
    /**
     * Generates the key and defaults on every construction, including the instances the adapter's
     * newModel creates before loading a row, which loadFromCursor then overwrites.
     */
    public PendingMomentModel() {
        this.uuid = UUID.randomUUID().toString();
        this.status = 0;
        this.createAt = System.currentTimeMillis();
    }

    public PendingMomentModel(String type, String localPath, String content) {
        // Chained first so the uuid, status and timestamp defaults are set before the three given
        // fields.
        this();
        this.type = type;
        this.localPath = localPath;
        this.content = content;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Replacing the uuid changes which row update, delete and exists address.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
