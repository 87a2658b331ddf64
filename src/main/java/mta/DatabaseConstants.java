/*
 * Holds one constant, the database file name, assigned once in a static initializer.
 */
package mta;

import java.io.File;

/**
 * 数据库名
 */
public abstract class DatabaseConstants {
	public static final String databaseName;
	
	static {
		String separator = File.separator;
		databaseName = "wxop_tencent_analysis.db";
    }
}
