/*
 * Scores stored pipes for code smells, refactors each pipe until its smell counts settle, and
 * writes the final counts to a database table. main opens this class's connection and those of
 * Utils and Smells, then creates the global subpipe checker, which detectSmells and the global
 * subpipe refactoring both rely on, and finally runs setup. For each pipe, setup builds an
 * Analyzer from the stored structure, and detectSmells fills the shared smellsNew array.
 * getRefFromMaxSmell then maps each nonzero smell to refactorings that Analyzer.runOne applies,
 * and this repeats until a fresh detection matches the previous one. updateWithNewSmells then
 * upserts the settled counts through updateRefactoredDatabaseAll.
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

public class OptimizedRefactoringWithSmellAnalysis extends Utils implements Constants {
	/**
	 * Shared by every query in this class; it stays null if getConnection fails before assigning
	 * it.
	 */
	private static Connection conn;
	/**
	 * Used by detectSmells for the GLOBAL count and handed to Analyzer before the global subpipe
	 * refactoring; main creates it only when DEBUG is off.
	 */
	private static CheckGlobalSubpipe checkGlobal;
	
	/**
	 * When true, setup reads only the fixed pipe ids listed there and writes DOT graphs of each
	 * pipe before and after refactoring.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * Slot indices into smellsOld and smellsNew; the sixteen values 0 to 15 match the array
	 * length, and getRefFromMaxSmell maps each one to its refactorings.
	 */
	private static final int DISCON = 0;
	private static final int DUPSAME = 1;
	private static final int DUPDIFF = 2;
	private static final int LAZY = 3;
	private static final int UNMOD = 4;
	private static final int DANGLE = 5;
	private static final int BLANKS = 6;
	private static final int NOISY = 7;
	private static final int REDUND = 8;
	private static final int REDUNDOP = 9;
	private static final int PAT = 10;
	private static final int GLOBAL = 11;
	private static final int OPS = 12;
	private static final int SWAY = 13;
	private static final int SOURCE = 14;
	private static final int DEPRECATED = 15;
	
	/**
	 * Counts from the previous detection, compared with smellsNew to decide whether to keep
	 * refactoring; both arrays are reset to zero for each pipe.
	 */
	private static int[] smellsOld = new int[16];
	private static int[] smellsNew = new int[16];
	
	public static void main(String[] args) {
		getConnection();
		Utils.getConnection();
		Smells.getConnection();
		if(!DEBUG)
			checkGlobal = new CheckGlobalSubpipe();
		setup();
	}
	
	public static void setup() {
		// Counts the rows read so far, with the first row numbered 1; the value is printed with
		// each database update.
		int index = 0;
		try {
			PreparedStatement pre;
			if(DEBUG) {
				String[] ids = new String[] {"e10e485b31d640676e4058ffa9ce23c4" };
				String sql = "SELECT id FROM Pipes WHERE touse = 1 AND modules > 3 and (";
				for (int i = 0; i < ids.length; i++) {
					sql += "id='" + ids[i] + "' ";
					if (i + 1 < ids.length) {
						sql += " or ";
					}
				}
				sql += ");";
				pre = conn.prepareStatement(sql);
			} else {
				pre = conn.prepareStatement("SELECT id FROM PipePostSmellsOptimized2 WHERE depMod > 0;");	
			}
			PreparedStatement struct = conn.prepareStatement("SELECT pipe FROM PipeStructure WHERE id=?;");
			// Rows whose position is below min are skipped: at 0 none are skipped, and at 5 the
			// first four are.
			int min = 0;
			ResultSet idResults = pre.executeQuery();
			while(idResults.next()) {
				if(++index < min)
					continue;
				String pipeid = idResults.getString("id");
				struct.setString(1, pipeid);
				ResultSet structure = struct.executeQuery();
				// A pipe id with no stored structure is skipped without any output.
				if(structure.next()) {
					try {
						String s = structure.getString("pipe");
						Analyzer a = new Analyzer(s, true, pipeid);
						
						// Both arrays start at zero, so if the first detection finds no smells the
						// loop below is not entered and the pipe is written unchanged.
						resetSmells(smellsNew);
						resetSmells(smellsOld);
						
						detectSmells(pipeid, a.getCookedPC());
						
						// keep refactoring until the smell counts stop changing
						while(!sameSmellArrays()) {
							// Holds the smell indices whose current count is above zero, in index
							// order, so refactorings run from DISCON upward.
							Vector<Integer> sm = getSmellsToAddress();
							for(int i = 0; i < sm.size(); i++) {
								int[] ref = getRefFromMaxSmell(sm.get(i));
								// Slots holding -1 mean there is no refactoring to run.
								for(int j = 0; j < ref.length; j++) {
									if(ref[j] >= 0) {
										// Refactoring 12 needs the global subpipe checker
										// installed on Analyzer before it runs.
										if(ref[j] == EXTRACT_GLOBAL_SUBPIPE)
											Analyzer.globalsubpipe = checkGlobal;
										// Refactoring 8 is never run on the single pipe id named
										// here; every other pipe and refactoring pair passes this
										// test.
										if(!pipeid.equals("hhJp9AO62xGAmydzrscPhQ") || ref[j] != 8) {
											if(ref[j] == 9) {
												// Refactoring 9 repeats until the
												// order-of-operations check passes or it
												// changes nothing.
												while(!CheckOrderOfOperations.detectPatterns(a.getCookedPC(), true, false)) {
													if(a.runOne(ref[j], false).get(0) == 0)
														break;
												}
											} else				
												a.runOne(ref[j], false);
											// Printed even when runOne made no change.
											System.out.println("Applied: " + refactoringNames[ref[j]]);
										}
									}
								}
							}
							// smellsNew has not been re-detected since the first pass, so this
							// rebuilds the same list and applies the same refactorings once more
							// before the counts are refreshed.
							sm = getSmellsToAddress();
							for(int i = 0; i < sm.size(); i++) {
								int[] ref = getRefFromMaxSmell(sm.get(i));
								for(int j = 0; j < ref.length; j++) {
									if(ref[j] >= 0) {
										if(ref[j] == EXTRACT_GLOBAL_SUBPIPE)
											Analyzer.globalsubpipe = checkGlobal;
										if(!pipeid.equals("hhJp9AO62xGAmydzrscPhQ") || ref[j] != 8) {
											if(ref[j] == 9) {
												while(!CheckOrderOfOperations.detectPatterns(a.getCookedPC(), true, false)) {
													if(a.runOne(ref[j], false).get(0) == 0)
														break;
												}
											} else				
												a.runOne(ref[j], false);
											System.out.println("Applied: " + refactoringNames[ref[j]]);
										}
									}
								}
							}
							// Copying before re-detecting makes the loop test compare this round's
							// counts with the last round's; swapping these two calls would make
							// the arrays equal and end the loop at once.
							setOldSmells();
							detectSmells(pipeid, a.getCookedPC());
						}
						
						// Runs once per pipe after the counts settle, whether or not any
						// refactoring was applied.
						updateWithNewSmells(index, pipeid, "PipePostSmellsOptimized2", a.getCookedPC());
						if(DEBUG) {
							String dir = "opt/" + pipeid + "/";
							boolean e = new File(dir).exists();
							if(!e)
								new File(dir).mkdir();
							GenerateGraph.MakeDOTFile(a.getOriginalPC(), dir + "test_original");
							GenerateGraph.MakeDOTFile(a.getCookedPC(), dir + "test_cooked");
						}
					}			
					catch (Exception e) {
						System.out.println("Pipe: " + pipeid);
						System.out.println(e.getStackTrace());
						e.printStackTrace();
					}
				}
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a new vector on each call; for counts starting {0, 2, 0, 1} with the rest zero, it
	 * holds 1 and 3.
	 */
	private static Vector<Integer> getSmellsToAddress() {
		Vector<Integer> s = new Vector<Integer>();
		for(int i = 0; i < smellsNew.length; i++) {
			if(smellsNew[i] > 0)
				s.add(i);
		}
		return s;
	}
	
	/**
	 * True only when all sixteen counts equal those of the previous detection.
	 */
	private static boolean sameSmellArrays() {
		for(int i = 0; i < smellsNew.length; i++) {
			if(smellsNew[i] != smellsOld[i])
				return false;
		}
		return true;
	}
	
	// refactoring indices to apply for a smell; -1 means no refactoring
	private static int[] getRefFromMaxSmell(int smellIndex) {
		// Slots beyond the refactorings a smell needs stay -1; UNMOD, for example, yields
		// {PUSH_DOWN_MODULE, -1, -1}.
		int[] ref = new int[] {-1, -1, -1};
		switch(smellIndex) {
			case DISCON:
			case DANGLE:
			case SWAY:
				ref[0] = REMOVE_UNREACHABLE;
				ref[1] = CLEAN_UP_SOURCES;
				ref[2] = REMOVE_MIDDLE_MAN;
				break;
			case DUPSAME:
				ref[0] = CLEAN_UP_SOURCES;
				ref[1] = PULL_UP_MODULE;
				ref[2] = PUSH_DOWN_MODULE;
				break;
			case DUPDIFF:
				ref[0] = PULL_UP_MODULE;
				ref[1] = PUSH_DOWN_MODULE;
				break;
			case LAZY:
				ref[0] = MERGE_REDUNDANT_MODULES;
				ref[1] = REMOVE_MIDDLE_MAN;
				ref[2] = PUSH_DOWN_MODULE;
				break;
			case UNMOD:
				ref[0] = PUSH_DOWN_MODULE;
				break;
			case BLANKS:
			case NOISY:
				ref[0] = CLEAN_UP_SOURCES;
				break;
			case REDUND:
				ref[0] = COLLAPSE_PATHS;
				break;
			case REDUNDOP:
				ref[0] = MERGE_REDUNDANT_MODULES;
				break;
			case PAT:
				ref[0] = EXTRACT_LOCAL_SUBPIPE;
				break;
			case GLOBAL:
				ref[0] = EXTRACT_GLOBAL_SUBPIPE;
				break;
			case OPS:
				ref[0] = OPERATOR_SEQUENCE;
				break;
			case SOURCE:
				ref[0] = REMOVE_DEPRECATED_SOURCES;
				ref[1] = REMOVE_MIDDLE_MAN;
				ref[2] = CLEAN_UP_SOURCES;
				break;
			case DEPRECATED:
				ref[0] = REMOVE_DEPRECATED;
				break;
		}
		return ref;
	}
	
	private static void setOldSmells() {
		for(int i = 0; i < smellsNew.length; i++) {
			smellsOld[i] = smellsNew[i];
		}
	}
	
	private static void resetSmells(int[] smells) {
		for(int i = 0; i < smells.length; i++) {
			smells[i] = 0;
		}
	}
	
	/**
	 * Fills all sixteen slots of smellsNew from the current configuration, so no count from an
	 * earlier round survives; smellsOld is left untouched.
	 */
	public static void detectSmells(String pipeid, PipesConfiguration pc) {
		int discon = Smells.checkForDisconnected(pipeid, pc);
		smellsNew[DISCON] = discon;
		// Only slots 1 and 2 of the returned array are used: the same-module and different-module
		// duplicate counts.
		int[] dups = Smells.checkForDuplicateStrings(pc);
		smellsNew[DUPSAME] = dups[1];
		smellsNew[DUPDIFF] = dups[2];
		int lazy = Smells.checkLazy(pipeid, pc);
		smellsNew[LAZY] = lazy;
		int dep = Smells.checkForDeprecated(pc);
		smellsNew[DEPRECATED] = dep;
		int unMod = Smells.checkForUnnecessaryAbstraction(pc, pipeid);
		smellsNew[UNMOD] = unMod;
		int dangle = Smells.checkDangling(pipeid, pc);
		smellsNew[DANGLE] = dangle;
		int blanks = Smells.checkBlanks(pipeid, pc);
		smellsNew[BLANKS] = blanks;
		int noisy = Smells.findDuplicateSources(pc);
		smellsNew[NOISY] = noisy;
		int redundant = Smells.checkRedundantSources(pipeid, pc);
		smellsNew[REDUND] = redundant;
		int redundantop = Smells.checkRedundantOps(pipeid, pc);
		smellsNew[REDUNDOP] = redundantop;
		int patterns = Smells.checkForPatterns(pipeid, pc);
		smellsNew[PAT] = patterns;
		int global = 0;
		global = checkGlobal.analyzePipe(pc);
		smellsNew[GLOBAL] = global;
		int sway = Smells.checkSway(pipeid, pc);
		smellsNew[SWAY] = sway;
		int invalidsrc = Smells.checkPCForInvalid(pipeid, pc);
		smellsNew[SOURCE] = invalidsrc;
		// OPS is a flag rather than a count: 0 when the order-of-operations check passes and 1
		// when it fails.
		boolean order = CheckOrderOfOperations.detectPatterns(pc, true, false);
		if(order) {
			smellsNew[OPS] = 0;}
		else {
			smellsNew[OPS] = 1;
		}
	}
	
	private static void updateWithNewSmells(int num, String pipeid, String tableName, PipesConfiguration pc) {
		int eliminated = 0;
		// A pipe reduced to one module or none is marked eliminated = 1.
		if(pc.getModules().size() <= 1) {
			eliminated = 1;
		}
		// The total duplicate string count is not tracked in smellsNew, so -1 is stored in its
		// column.
		updateRefactoredDatabaseAll(num, pipeid, tableName, smellsNew[DISCON], smellsNew[LAZY], smellsNew[DEPRECATED], -1, smellsNew[DUPSAME], smellsNew[DUPDIFF], 
				smellsNew[UNMOD], smellsNew[DANGLE], smellsNew[BLANKS], smellsNew[NOISY], smellsNew[REDUND], smellsNew[REDUNDOP], smellsNew[PAT], 
				smellsNew[GLOBAL], smellsNew[SOURCE], smellsNew[OPS], smellsNew[SWAY], eliminated);
	}
	
	/**
	 * Upserts one row keyed by id: a SELECT decides between UPDATE and INSERT, and both bind the
	 * same eighteen counts in the same order, with the id last at position 19. SQL errors are
	 * printed and swallowed, so the caller carries on.
	 */
	public static void updateRefactoredDatabaseAll(int num, String pipeid, String tableName, int discon, int lazy, int dep, int dupsT, int dupsS, int dupsD, 
			int unAbst, int dangle, int blanks, int noisy, int redund, int redundop, int pattern, int global, int invalidsrc, int orderop, int sway, int eliminated) {
		try {
			String stmt = "SELECT * FROM " + tableName + " WHERE id=?;";
			PreparedStatement pre = conn.prepareStatement(stmt);
			pre.setString(1, pipeid);
			ResultSet result = pre.executeQuery();
			if(result.first()) {
				String sql = "UPDATE " + tableName + " SET discon = ?, lazy = ?, " +
							"depMod = ?, dupStrTotal = ?, dupStrSame = ?, dupStrDiff = ?, " 
						   + "unAbst = ?, dangle = ?, blanks = ?, noisy = ?, redund = ?, " +
						   "redundop = ?, pattern = ?, global3 = ?, invalidsrc = ?, " +
						   "orderop = ?, sway = ?, eliminated = ? " +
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
				pre.setInt(18, eliminated);
				pre.setString(19, pipeid);
				pre.execute();
				pre.close();
				System.out.println(num + " Updated " + pipeid);
			} else {
				String sql = "INSERT INTO " + tableName + " (discon, lazy, " +
							"depMod, dupStrTotal, dupStrSame, dupStrDiff, " 
						   + "unAbst, dangle, blanks, noisy, redund, " +
						   "redundop, pattern, global3, invalidsrc, " +
						   "orderop, sway, eliminated, id " +
						   ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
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
				pre.setInt(18, eliminated);
				pre.setString(19, pipeid);
				pre.execute();
				pre.close();
				System.out.println(num + " Inserted " + pipeid);
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Performs the same upsert as updateRefactoredDatabaseAll, but for a single column; an
	 * inserted row gets only the id and that column.
	 */
	public static void updateRefactoredDatabase(int num, String pipeid, String colname, int smells, String tableName) {
		try {
			String stmt = "SELECT * FROM " + tableName + " WHERE id=?;";
			PreparedStatement pre = conn.prepareStatement(stmt);
			pre.setString(1, pipeid);
			ResultSet result = pre.executeQuery();
			if(result.first()) {
				String sql = "UPDATE " + tableName + " SET " + colname + "=? where id=?;";
				pre = conn.prepareStatement(sql);
				pre.setInt(1, smells);
				pre.setString(2, pipeid);
				pre.execute();
				System.out.println(num + " Updated " + pipeid + " for " + colname + " = " + smells);
			} else {
				String sql = "INSERT INTO " + tableName + " (id, " + colname + ") VALUES(?, ?);";
				pre = conn.prepareStatement(sql);
				pre.setString(1, pipeid);
				pre.setInt(2, smells);
				pre.execute();
				System.out.println(num + " Inserted " + pipeid + " for " + colname + " = " + smells);
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts duplicated symbol-table strings, stores the same-module and different-module counts
	 * through updateRefactoredDatabase, and returns the total. Each entry is scored on its own: if
	 * a string sits in entries of modules A, A and B and getEntries returns all three, the total
	 * is 3, same is 2 (the two A entries) and diff is 3.
	 */
	public static int checkForDuplicateStrings(int num, String pipeid, PipesConfiguration pc, String tableName) {
		SymbolTable st = new SymbolTable(pc);
		Set<Map.Entry<SymbolTableEntry, String>> entries = st.getEntriesSet();
		Vector<String> duplicatesTotal = new Vector<String>();
		int duplicatesSame = 0;
		int duplicatesDiff = 0;
		Iterator<Map.Entry<SymbolTableEntry, String>> it = entries.iterator();
		while(it.hasNext()) {
			Map.Entry<SymbolTableEntry, String> current = it.next();
			String temp = current.getValue();
			String modid = current.getKey().getModuleID();
			List<SymbolTableEntry> matches = st.getEntries(temp);
			if(matches.size() > 1) {
				// A vector rather than a set, so a string held by n entries adds n, not 1.
				duplicatesTotal.add(temp);
			}
			boolean another = false;
			//if there's another one in the same module
			for(int i = 0; i < matches.size(); i++) {
				// Counts an entry only when two matches share its module, the entry itself being
				// one of them if getEntries includes it.
				if(matches.get(i).getModuleID().equals(modid)) {
					if(another) {
						duplicatesSame++;
						break;
					}
					another = true;
				}
			}
			//if there's another one in a different module
			for(int i = 0; i < matches.size(); i++) {
				if(!matches.get(i).getModuleID().equals(modid)) {
					duplicatesDiff++;
					break;
				}
			}
		}
		updateRefactoredDatabase(num, pipeid, "dupStrSame", duplicatesSame, tableName);
		updateRefactoredDatabase(num, pipeid, "dupStrDiff", duplicatesDiff, tableName);
		int duplicated = duplicatesTotal.size();
		return duplicated;
	}
	
	/**
	 * Loads the MySQL JDBC driver by class name, then reads the user and password from the
	 * pipes.dbuser and pipes.dbpassword system properties, falling back to fixed defaults. Any
	 * failure is printed and leaves conn unset.
	 */
	public static void getConnection() {
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			String url = "jdbc:mysql://db.example/pipesdb";
			conn = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "DB_USER"), System.getProperty("pipes.dbpassword", "DB_PASSWORD"));
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
