package src;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Holds the database connection of the jobs that extend it, opened through
 * Utils.getConnection, beside the graph helpers of Utils.
 */
public class DatabaseUtils extends Utils {

	protected static Connection conn;

	public static void getConnection() {
		Utils.getConnection();
		conn = connection;
	}

	public static void shutdown() {
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
