/*
 * Represents a log record in one of two kinds. Kind 1 joins message parts into a "[a,b] " prefix,
 * enforces a 23-character tag limit, and finds the lowest level that is loggable for its tag. Kind
 * 0 holds an explicit tag, message and level, and its toString renders them as JSON together with
 * fixed mid, ts and ver values.
 */
package mta;

import android.util.Log;

import common.Checks;

import org.json.JSONException;
import org.json.JSONObject;

import app.exif.JsonUtils;

public final class LogEntry
{
  public int level;
  public final String message;
  public final String tag;
  public final int kind;
  
  /**
   * Example: {"a","b"} gives "[a,b] ", and an empty array gives "". The comma is added only after
   * something beyond the opening bracket has been appended.
   */
  private static String joinTags(String[] tags)
  {
    int size = tags.length;
    if (size == 0) {
      return "";
    }
    StringBuilder r = new StringBuilder();
    r.append('[');
    for (int i = 0; i < size; i++)
    {
      String tag = tags[i];
      if (r.length() > 1) {
        r.append(",");
      }
      r.append(tag);
    }
    r.append("] ");
    return r.toString();
  }
  
  public LogEntry(String tag, String[] message)
  {
	  this.kind = 1;
	  this.message = joinTags(message);
	  this.tag = tag;
	  
	  // Checks.check is given the condition, a format string and its arguments. The limit of 23
	  // characters is passed in as the %d value.
	  Checks.check(tag.length() <= 23, "tag \"%s\" is longer than the %d character maximum", new Object[] { tag, Integer.valueOf(23) });
	  
	int level = 2;
	  // Scans levels 2 through 7 and stops at the first one Log.isLoggable accepts for the tag. If
	  // no level is accepted, level ends at 8.
	  while (level <= 7)
	  {
	    boolean l = Log.isLoggable(this.tag, level);
	    if (l) {
	      break;
	    }
	    level++;
	  }
	  this.level = level;
  }

  public LogEntry(String tag, String message, int level) {
    this.kind = 0;
    this.tag = tag;
    this.message = message;
    this.level = level;
  }

  @Override
  public String toString() {
	  
	// In the JSON, the tag goes under "ui" and the message under "mc". Kind 1 entries fall back to
	// Object.toString.
	switch (this.kind) {
	case 0:
		JSONObject ret = new JSONObject();
		try {
			JsonUtils.putString(ret, "ui", this.tag);
			JsonUtils.putString(ret, "mc", this.message);
			JsonUtils.putString(ret, "mid", "0");
			ret.put("ts", 0L);
			ret.put("ver", 0);
		} catch (JSONException e) {
		}
		return ret.toString();
	default:
		return super.toString();
	}
  }
}
