/*
 * Serializable record of one trail as shown in lists and search results. Its natural order is by
 * score, highest first.
 */
package app.trail;

import java.io.Serializable;

public final class Trail implements Comparable, Serializable {

  public int id;
  public String title;
  public String pic;
  public double distance;
  public double duration;
  public String district;
  public String city;
  public int state;
  public String startPlace;
  public String endPlace;
  public long startTime;
  public long endTime;
  public int index;
  public int sort;
  public Long createTime;
  public String cover;
  public String author;
  public int score;
  public Integer likeCount;
  public Integer favCount;
  public int level;

  @Override
  public final int compareTo(final Object o) {
    final Trail t = (Trail) o;
    // Returns other minus this, so higher scores sort first. If this has score 90 and the other
    // 70, the result is 70 - 90 = -20, and this sorts earlier. The int subtraction can wrap for
    // scores near the int limits. A non-Trail argument throws ClassCastException.
    return t.score - this.score;
  }
}
