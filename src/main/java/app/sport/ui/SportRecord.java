/*
 * Holds one sport record as plain serializable fields, copied field by field with copyFrom and
 * sorted by its numeric timestamp string, newest first.
 */
package app.sport.ui;

import java.io.Serializable;

public final class SportRecord implements Serializable, Comparable {
    
    public int recordId;
    public String title;
    public String timestamp;
    public String startDate;
    public String category;
    public String location;
    public String endTime;
    public String remark;
    public String distance;
    public String createdBy;
    public int status;
    public int sortOrder;
    public int state;
    public int memberLimit;
    public int joinCount;

    public int trailId;

    public String extraTag;
    public String extraNote;
    public String photoPath;

    /**
     * Defaults to not joined until set or copied.
     */
    public boolean joined = false;

    public SportRecord() {}

    /**
     * Copies the stored fields but not trailId, extraTag or extraNote.
     */
    public void copyFrom(SportRecord other) {
        this.recordId = other.recordId;
        this.title = other.title;
        this.timestamp = other.timestamp;
        this.startDate = other.startDate;
        this.category = other.category;
        this.location = other.location;
        this.endTime = other.endTime;
        this.remark = other.remark;
        this.distance = other.distance;
        this.createdBy = other.createdBy;
        this.memberLimit = other.memberLimit;
        this.state = other.state;
        this.joinCount = other.joinCount;
        this.joined = other.joined;
        this.photoPath = other.photoPath;
        this.status = other.status;
        this.sortOrder = other.sortOrder;
    }

    @Override
    public int compareTo(Object o) {
        // Arguments are swapped for descending order: this "100" against other "200" gives 1, so
        // larger timestamps sort first. A null or non-numeric timestamp throws.
        return Long.compare(Long.parseLong(((SportRecord) o).timestamp), Long.parseLong(this.timestamp));
    }

}
