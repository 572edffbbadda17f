/*
 * Batch job over stored pipes: it selects pipe ids, loads each pipe's structure text, runs the
 * deprecated-module transformation through Analyzer, then measures code smells on the transformed
 * configuration and writes the counts to a results table. All queries go through the static conn,
 * so getConnection must run before setup. Each write is an upsert: a SELECT by id, then an UPDATE
 * if a row exists or an INSERT if not. checkForDuplicateStrings is a separate path that stores two
 * duplicate-string columns one at a time.
 */
package src;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RefactorThenSmellAnalysis extends Utils implements Constants {

	//Database connection
	private static Connection conn;
	/**
	 * Only created when DEBUG is false, and detectSmells only calls it under the same condition,
	 * so the two guards must change together.
	 */
	private static CheckGlobalSubpipe checkGlobal;
	/**
	 * When true, the job uses a sample query, writes DOT graphs under viz/, and skips the
	 * global-subpipe check, leaving global at 0.
	 */
	private static boolean DEBUG = false;

	public static void main(String[] args) {
		// All three connections are opened before setup, because setup, detectSmells and the
		// Smells checks each query through their own class's connection.
		getConnection();
		Utils.getConnection();
		Smells.getConnection();
		if (!DEBUG)
			checkGlobal = new CheckGlobalSubpipe();
		
		setup();
	}
	
	/**
	 * @comments
	 * 			Sets up the analysis of the SQL dump.  This retrieves the pipes, parses them
	 * 			and begins running the transformations and checking for code smells.
	 */
	public static void setup() {
		String sql;
		int index = 0;
		PreparedStatement pre;
		PreparedStatement struct;
		ResultSet idResults;
		// Rows whose running position is below min are skipped; index is incremented before the
		// test, so min = 0 processes every row and min = 5 skips rows 1 to 4.
		int min = 0;
		try {
			if (DEBUG) {
				String[] ids = {};
				sql = "SELECT id FROM Pipes WHERE touse = 1 AND modules > 3 and (";
				for (int i = 0; i < ids.length; i++) {
					sql += "id='" + ids[i] + "' ";
					if (i+1 < ids.length)
						sql += " or ";
				}
				sql += ");";
				pre = conn.prepareStatement(sql);
				pre = conn.prepareStatement("SELECT id FROM Pipes WHERE touse = 1 AND modules > 3 LIMIT 60;");
			} else {
					pre = conn.prepareStatement("SELECT id FROM PipePostSmellsOptimized2 WHERE depMod > 0;");

			}
			// Prepared once and reused for every id, with the id rebound on each pass.
			struct = conn.prepareStatement("SELECT pipe FROM PipeStructure WHERE id=?;");
			
			idResults = pre.executeQuery();
			while (idResults.next()) {
				index++;
				if (index < min)
					continue;
				String pipeid; String s;
				pipeid = idResults.getString("id");
				struct.setString(1, pipeid);
				ResultSet structure = struct.executeQuery();
				// A pipe id with no PipeStructure row is passed over without any message.
				if (structure.next()) {
					// A failure inside one pipe prints its id and stack trace, and the loop goes
					// on to the next id.
					try {
						s = structure.getString("pipe");
						//Set up the transformation analyzer
						Analyzer a = new Analyzer(s, true, pipeid);
						
						a.runOne(REMOVE_DEPRECATED, false);
						//Check all the code smells and update the database
						detectSmells(index, pipeid, a.getCookedPC(), "PipePostSmellsDeprecatedModules");
						if (DEBUG) {
							String dir = "viz/" + pipeid + "/";
							boolean e = (new File(dir)).exists();
							if (!e)
								(new File(dir)).mkdir();
							GenerateGraph.MakeDOTFile(a.getOriginalPC(), dir + "test_original");
							GenerateGraph.MakeDOTFile(a.getCookedPC(), dir + "test_cooked");
						}
					} catch (Exception e) {
						System.out.println("Pipe: " + pipeid);
						System.out.println(e.getStackTrace());
						e.printStackTrace();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public static void detectSmells(int num, String pipeid, PipesConfiguration pc, String tableName) {
		// Each check returns a count for one smell, and these counts become the columns written by
		// updateRefactoredDatabaseAll.
		int discon = Smells.checkForDisconnected(pipeid, pc);
		// Holds three counts in order: index 0 goes to dupStrTotal, 1 to dupStrSame and 2 to
		// dupStrDiff.
		int[] dups = Smells.checkForDuplicateStrings(pc);
		int lazy = Smells.checkLazy(pipeid, pc);
		int dep = Smells.checkForDeprecated(pc);
		int unMod = Smells.checkForUnnecessaryAbstraction(pc, pipeid);
		int dangle = Smells.checkDangling(pipeid, pc);
		int blanks = Smells.checkBlanks(pipeid, pc);
		int noisy = Smells.findDuplicateSources(pc);
		int redundant = Smells.checkRedundantSources(pipeid, pc);
		int redundantop = Smells.checkRedundantOps(pipeid, pc);
		int patterns = Smells.checkForPatterns(pipeid, pc);
		int global = 0;
		if (!DEBUG)
			global = checkGlobal.analyzePipe(pc);
		int sway = Smells.checkSway(pipeid, pc);
		int invalidsrc = Smells.checkPCForInvalid(pipeid, pc);
		// orderop is stored as 0 when detectPatterns returns true and 1 when it returns false.
		boolean order = CheckOrderOfOperations.detectPatterns(pc, true, false);
		int orderop = 0;
		if (order)	
			orderop = 0;
		else
			orderop = 1;
		
		
		updateRefactoredDatabaseAll(num, pipeid, tableName, discon, lazy, dep, dups[0], dups[1], dups[2], unMod, dangle, blanks, noisy, redundant, redundantop, patterns, global, invalidsrc, orderop, sway);
	}
	
	/**
	 * The int parameters map to placeholders 1 to 17 in this exact order, and pipeid is bound last
	 * as 18, so any new column needs matching edits in both SQL strings and both setter blocks.
	 */
	public static void updateRefactoredDatabaseAll(int num, String pipeid, String tableName, 
			int discon, int lazy, int dep, int dupsT, int dupsS, int dupsD, int unAbst, int dangle, int blanks, int noisy, int redund, 
			int redundop, int pattern, int global, int invalidsrc, int orderop, int sway) {
		PreparedStatement pre;
		String stmt, sql;
		ResultSet result;
		try {
			stmt = "SELECT * FROM " + tableName + " WHERE id=?;";
			pre = conn.prepareStatement(stmt);
			pre.setString(1, pipeid);
			result = pre.executeQuery();
			// A row found for the id means UPDATE; otherwise INSERT. The SELECT statement is
			// closed before pre is reassigned, so it is not left open.
			if (result.first()) {
				sql = "UPDATE " + tableName + " SET discon = ?, lazy = ?, " +
						"depMod = ?, dupStrTotal = ?, dupStrSame = ?, dupStrDiff = ?, " +
						"unAbst = ?, dangle = ?, blanks = ?, noisy = ?, redund = ?, " +
						"redundop = ?, pattern = ?, global3 = ?, invalidsrc = ?, orderop = ?, sway = ? " +
						"where id=?";
				
				pre.close();
				pre = conn.prepareStatement(sql);
				pre.setInt(1, discon);
				pre.setInt(2, lazy);
				pre.setInt(3, dep);
				pre.setInt(4, dupsT);
				pre.setInt(5, dupsS);
				pre.setInt(6, dupsD);
				pre.setInt(7, unAbst);
				pre.setInt(8, dangle);
				pre.setInt(9, blanks);
				pre.setInt(10, noisy);
				pre.setInt(11, redund);
				pre.setInt(12, redundop);
				pre.setInt(13, pattern);
				pre.setInt(14, global);
				pre.setInt(15, invalidsrc);
				pre.setInt(16, orderop);
				pre.setInt(17, sway);
				pre.setString(18, pipeid);
				
				pre.execute();
				pre.close();
				System.out.println(num + " Updated " + pipeid);
			} else {
				// id is listed last so the same indexes 1 to 18 used for the UPDATE apply
				// unchanged.
				sql = "INSERT INTO " + tableName + " (discon, lazy, " +
						"depMod, dupStrTotal, dupStrSame, dupStrDiff, " +
						"unAbst, dangle, blanks, noisy, redund, " +
						"redundop, pattern, global3, invalidsrc, orderop, sway, id " +
						") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
				pre.close();
				pre = conn.prepareStatement(sql);
				pre.setInt(1, discon);
				pre.setInt(2, lazy);
				pre.setInt(3, dep);
				pre.setInt(4, dupsT);
				pre.setInt(5, dupsS);
				pre.setInt(6, dupsD);
				pre.setInt(7, unAbst);
				pre.setInt(8, dangle);
				pre.setInt(9, blanks);
				pre.setInt(10, noisy);
				pre.setInt(11, redund);
				pre.setInt(12, redundop);
				pre.setInt(13, pattern);
				pre.setInt(14, global);
				pre.setInt(15, invalidsrc);
				pre.setInt(16, orderop);
				pre.setInt(17, sway);
				pre.setString(18, pipeid);
				
				pre.execute();
				pre.close();
				System.out.println(num + " Inserted " + pipeid);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts a single column; a new row gets only id and that column. colname and tableName are
	 * joined into the SQL text, so they must be plain column and table names.
	 */
	public static void updateRefactoredDatabase(int num, String pipeid, String colname, int smells, String tableName) {
		PreparedStatement pre;
		String stmt, sql;
		ResultSet result;
		try {
			stmt = "SELECT * FROM " + tableName + " WHERE id=?;";
			pre = conn.prepareStatement(stmt);
			pre.setString(1, pipeid);
			result = pre.executeQuery();
			if (result.first()) {
				sql = "UPDATE " + tableName + " SET " + colname + "=? where id=?;";
				pre.close();
				pre = conn.prepareStatement(sql);
				pre.setInt(1, smells);
				pre.setString(2, pipeid);
				pre.execute();
				pre.close();
				System.out.println(num + " Updated " + pipeid + " for " + colname + " = " + smells);
			} else {
				sql = "INSERT INTO " + tableName + " (id, " + colname + ") VALUES(?, ?);";
				pre.close();
				pre = conn.prepareStatement(sql);
				pre.setString(1, pipeid);
				pre.setInt(2, smells);
				pre.execute();
				pre.close();
				System.out.println(num + " Inserted " + pipeid + " for " + colname + " = " + smells);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * For each symbol-table entry, matches holds the entries with the same string. If it holds
	 * every such entry, then for "x" in modules A, A and B, the A entries add one same-module and
	 * one other-module hit each, and B adds only an other-module hit. That gives dupStrSame 2,
	 * dupStrDiff 3 and a returned total of 3.
	 */
	public static int checkForDuplicateStrings(int num, String pipeid, PipesConfiguration pc, String tableName) {
		List<SymbolTableEntry> matches;
		SymbolTable st = new SymbolTable(pc);
		Set<Map.Entry<SymbolTableEntry,String>> entries = st.getEntriesSet();
		Vector<String> duplicatesTotal = new Vector<String>();
		int duplicatesSame = 0;
		int duplicatesDiff = 0;
		Iterator<Map.Entry<SymbolTableEntry,String>> it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry<SymbolTableEntry,String> current = it.next();
			String temp = current.getValue();
			String modid = current.getKey().getModuleID();
			matches = st.getEntries(temp);
			// The string is added once per entry that has a match, with no de-duplication, so the
			// returned size counts entries rather than distinct strings.
			if (matches.size() > 1) {
				duplicatesTotal.add(temp);
			}
			
			boolean another = false;
			//Find duplicate strings in the same module
			for (int i = 0; i < matches.size(); i++) {
				if (matches.get(i).getModuleID().equals(modid)) {
					if (another) {
						duplicatesSame++;
						break;
					}
					another = true;
				}
			}
			//Find duplicate strings in the other modules
			for (int i = 0; i < matches.size(); i++) {
				if (!matches.get(i).getModuleID().equals(modid)) {
					duplicatesDiff++;
					break;
				}
			}
			
		}
		// The total is returned to the caller, while the same-module and other-module counts are
		// written as two separate upserts.
		updateRefactoredDatabase(num, pipeid, "dupStrSame", duplicatesSame, tableName);
		updateRefactoredDatabase(num, pipeid, "dupStrDiff", duplicatesDiff, tableName);
		int duplicated = duplicatesTotal.size();
		return duplicated;
	}

	/**
	 * This function opens up a connection to the database for later querying.
	 */
	public static void getConnection() {
		try 
		{ 
			// Loading the MySQL driver class registers it with DriverManager before the URL is
			// resolved.
			Class.forName("com.mysql.jdbc.Driver").newInstance(); 
		        
			String url = "jdbc:mysql://db.example/pipesdb"; 
			// The user name and password come from the pipes.dbuser and pipes.dbpassword system
			// properties, with fallbacks when unset. On any failure the exception is printed and
			// conn stays null, so later prepareStatement calls throw.
			conn = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "DB_USER"), System.getProperty("pipes.dbpassword", "DB_PASSWORD"));
		}
		catch (InstantiationException e) { 
	        e.printStackTrace(); 
	    } 
	    catch (IllegalAccessException e) { 
	        e.printStackTrace(); 
	    } 
	    catch (ClassNotFoundException e) { 
	        e.printStackTrace(); 
	    } 
	    catch (SQLException e) 
	    { 
	        e.printStackTrace(); 
	    }         
	}

}
