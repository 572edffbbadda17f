/*
 * Adds each selected PipeSmells row's count of invalid UrlsFSE10 urls to its stored noisy value
 * and writes the total back. main opens the connection through DatabaseUtils, and gatherIds fills
 * the shared static map with ids and their current noisy values. addNoisesFromUrls then adds the
 * invalid-url counts, and updatePipeSmells writes the totals. The map must be filled first,
 * because the later two steps only walk its keys.
 */
package src;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateNoisyInDatabase extends DatabaseUtils {
	
	private static Map<String, Integer> pipesAndNoisy = new HashMap<String, Integer>();
	
	private static PreparedStatement pre;
	private static String sql;
	private static ResultSet rs;
	
	public static void main(String[] args) {
		DatabaseUtils.getConnection();
		
		gatherIds();
		addNoisesFromUrls();
		updatePipeSmells();
		DatabaseUtils.shutdown();
	}
	
	private static void addNoisesFromUrls() {
		sql = "SELECT count(url) from UrlsFSE10 WHERE id = ? AND valid = false;";
		Iterator<String> it = pipesAndNoisy.keySet().iterator();
		int idx = 0;
		while(it.hasNext()) {
			String id = it.next();
			idx++;
			try {
				pre = conn.prepareStatement(sql);
				pre.setString(1, id);
				rs = pre.executeQuery();
				if(rs.next()) {
					// previous is the value stored by gatherIds. For example, noisy 2 plus 3
					// invalid urls stores 5.
					int previous = pipesAndNoisy.get(id);
					int additional = rs.getInt(1);
					pipesAndNoisy.put(id, previous+additional);
					System.out.println(idx + " Stored " + id + " with " + (previous+additional));
				}
				pre.close();
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void updatePipeSmells() {
		sql = "Update PipeSmells set noisy = ? where id = ?;";
		Iterator<String> it = pipesAndNoisy.keySet().iterator();
		int idx = 0;
		while(it.hasNext()) {
			idx++;
			String id = it.next();
			int value = pipesAndNoisy.get(id);
			// Totals of zero or less are not written, so those rows keep their noisy column
			// unchanged.
			if(value > 0) {
				try {
					pre = conn.prepareStatement(sql);
					pre.setInt(1, value);
					pre.setString(2, id);
					pre.execute();
					pre.close();
					System.out.println(idx + " Updated " + id);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void gatherIds() {
		sql = "SELECT PipeSmells.id, PipeSmells.noisy from PipeSmells JOIN Pipes WHERE PipeSmells.id = Pipes.id and Pipes.modules > 3 and Pipes.touse = 1;";
		try {
			pre = conn.prepareStatement(sql);
			rs = pre.executeQuery();
			while(rs.next()) {
				// If the join returns the same id twice, the later row's noisy value replaces the
				// earlier one.
				pipesAndNoisy.put(rs.getString("id"), rs.getInt("noisy"));
			}
		} catch(SQLException e) {
			throw new RuntimeException(e); // no ids, nothing could be updated
		}
	}
}
