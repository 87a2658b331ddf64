/*
 * Enumerates ExifTagTable's tag groups, one map per call in table order. In mode 0 each map keys a
 * group's ExifTag entries by their name field, and a later entry replaces an earlier one with the
 * same name. hasMoreElements checks the length of groupTags while nextElement indexes tagGroups;
 * each nextElement call advances index by one.
 */
package app.exif;

import java.util.Enumeration;
import java.util.HashMap;

public final class IfdMapEnumerator implements Enumeration {

    public final int mode;
    public int index;

    /*  
       mode = 0 → 返回真实 map：建立 name → ExifTag 的映射  
       其他 mode → 返回空 map  
    */
    public IfdMapEnumerator(int mode) {
        this.mode = mode;
        this.index = 0;
    }

    @Override
    public boolean hasMoreElements() {
        if (mode == 0) {
            return index < ExifTagTable.groupTags.length;
        } else {
            return index < ExifTagTable.groupTags.length;
        }
    }

    @Override
    public Object nextElement() {
        if (mode == 0) {
            HashMap map = new HashMap<>();

            ExifTag[] array = ExifTagTable.tagGroups[index];
            for (ExifTag entry : array) {
                map.put(entry.name, entry);
            }

            index++;
            return map;
        } else {
            index++;
            return new HashMap<>();
        }
    }
}
