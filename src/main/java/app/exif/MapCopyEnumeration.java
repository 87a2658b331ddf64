/*
 * Walks the maps in an ExifData's attributes collection, in its iteration order, and returns each
 * one as a new HashMap copy, so callers can change the returned map without touching the source.
 * The copy is shallow: keys and values are shared with the original.
 */
package app.exif;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class MapCopyEnumeration implements Enumeration {
    /** 
     * @param enumeration 数据来源，其 attributes 中的每个元素都是一个 Map
     */
    public MapCopyEnumeration(ExifData enumeration) {
        Collection values = enumeration.attributes;
        this.delegate = Collections.enumeration(values);
    }

    public final Enumeration delegate;

    @Override
    public boolean hasMoreElements() {
        return delegate.hasMoreElements();
    }

    @Override
    public Object nextElement() {
        // 取出原始映射
        Map original = (Map) delegate.nextElement();

        // 创建一个新的映射，内容为原始映射的副本
        HashMap copy = new HashMap(original);

        // 返回这个副本
        return copy;
    }
}
