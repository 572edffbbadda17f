/*
 * Mines recurring module chains from a sample of stored pipe definitions, then counts how often
 * those chains recur in a wider set of pipes and writes each pipe's count back to the database.
 * main loads pipes with more than cloneLimit clones, decodes each one, wires its modules together
 * and records every chain of two to four pattern-type modules that starts at a fetch-style module
 * as a Pattern in pats. Only patterns seen more than once, with at least three modules and
 * reported as global, are kept, and their per-pipe instance counts seed globals. The wider set is
 * then matched against the kept patterns, and updateSmells stores each pipe's count, or 0, in
 * PipeSmells. All state is static and shared, so pipeid and connected must be set before any
 * pattern check reads them.
 */
package src;

import conf.Pattern;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class CheckGlobalSubpipe implements Constants {
	/**
	 * Single connection opened by getConnection and used by every query until shutdown closes it.
	 */
	private static Connection conn;
	/**
	 * Sample pipes with more than cloneLimit clones; patterns are mined from these.
	 */
	private static Vector<String> ids = new Vector<String>();
	/**
	 * Every usable pipe with more than three modules; this set is matched against the kept
	 * patterns and then updated.
	 */
	private static Vector<String> otherids = new Vector<String>();
	public static Vector<Pattern> pats = new Vector<Pattern>();
	/**
	 * Ids of modules reachable from the output of the pipe last passed to createConnected; every
	 * pattern scan reads it.
	 */
	private static Vector<String> connected;
	/**
	 * Pipe currently being processed; it tags matching patterns through addToPipes and is the key
	 * used in globals.
	 */
	private static String pipeid;
	private static int cloneLimit = 10;
	/**
	 * Pipe id to number of matched global pattern instances; a pipe missing here is written as 0.
	 */
	private static Map<String, Integer> globals = new HashMap<String, Integer>();
	private static int totalPipes;
	private static int affectedPipes;
	/**
	 * Name of the PipeSmells column to update; it is concatenated into the SQL because
	 * placeholders can bind only values.
	 */
	private static String tableName = "global3";

	public static void main(String[] args) {
		// collectPatterns must finish before checkAllPipesForPatterns so that pats holds only the
		// kept patterns when the wider set is matched.
		init();
		collectPatterns();
		printGlobals();
		getAllOtherIds();
		checkAllPipesForPatterns();
		printGlobals();
		updateSmells();
		shutdown();
	}

	/**
	 * Opens the connection and mines patterns so that the instance analyzePipe can count against
	 * them; the connection stays open.
	 */
	public CheckGlobalSubpipe() {
		init();
		collectPatterns();
	}

	private static void updateSmells() {
		Iterator<String> it = otherids.iterator();
		while(it.hasNext()) {
			pipeid = it.next();
			alterTable(pipeid);
		}
	}

	// writes the global pattern count of the pipe, 0 if it has none
	private static void alterTable(String p) {
		String sql = new StringBuilder().append("Update PipeSmells SET ")
				.append(tableName).append(" = ? WHERE id =?;").toString();
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			int value = 0;
			if(globals.containsKey(p)) {
				value = globals.get(p);
			}
			pre.setInt(1, value);
			pre.setString(2, p);
			pre.execute();
			pre.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private static void printGlobals() {
		Iterator<String> it = globals.keySet().iterator();
		int frequency;
		// Each key in globals is one pipe with at least one match, so the key count is the
		// affected total; for example, 50 of 400 prints 0.125, and a totalPipes of 0 prints NaN.
		affectedPipes = 0;
		while(it.hasNext()) {
			affectedPipes++;
			String s = it.next();
			frequency = globals.get(s);
		}
		System.out.println("\nTotal Pipes: "+affectedPipes+"/"+ totalPipes
				+" = " +(double)affectedPipes/totalPipes);
	}

	private static void checkAllPipesForPatterns() {
		String sql = "SELECT pipe from PipeStructure where id=?;";
		// Reset so the second printGlobals ratio is taken over the wider set rather than the
		// sample.
		totalPipes = otherids.size();
		for(int i = 0; i < otherids.size(); i++) {
			pipeid = otherids.get(i);
			System.out.print("*");
			// Progress output: one mark per pipe, with the index printed at 0, 100, 200 and so on.
			if(i % 100 == 0) {
				System.out.print("\n"+i);
			}
			try {
				PreparedStatement pre = conn.prepareStatement(sql);
				pre.setString(1, pipeid);
				ResultSet rs = pre.executeQuery();
				// Only the first row is used, and a pipe with no stored structure is skipped.
				if(rs.next()) {
					String s = rs.getString(1);
					analyzeOtherPipes(s);
				}
				pre.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		System.out.print("\n");
		patternsAndPrint();
	}

	private static void collectPatterns() {
		String sql = "SELECT pipe from PipeStructure where id=?;";
		totalPipes = ids.size();
		for(int i = 0; i < ids.size(); i++) {
			pipeid = ids.get(i);
			System.out.print(".");
			if(i % 100 == 0) {
				System.out.print("\n"+i);
			}
			try {
				PreparedStatement pre = conn.prepareStatement(sql);
				pre.setString(1, pipeid);
				ResultSet rs = pre.executeQuery();
				if(rs.next()) {
					String s = rs.getString(1);
					analyzePipe(s);
				}
				pre.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		System.out.print("\n");
		// Pruning waits until every sample pipe is processed, because a pattern's frequency is
		// only final then.
		removeSubPatternsAndPrint();
	}

	private static void analyzePipe(String s) {
		PipesConfiguration pc = JSONDecoder.decodeString(s);
		// buildGraph must run before createConnected, because reachability follows the source and
		// destination lists it fills.
		buildGraph(pc);
		createConnected(pc);		
		detectPatternStartingWith("fetch", pc);
		detectPatternStartingWith("fetchsitefeed", pc);
		detectPatternStartingWith("feedautodiscovery", pc);
	}
	
	private static void analyzeOtherPipes(String s) {
		// Sample pipes already seeded from mining are skipped, and a new pipe is recorded only if
		// it has at least one match.
		if(!globals.containsKey(pipeid)) {
			PipesConfiguration pc = JSONDecoder.decodeString(s);
			buildGraph(pc);
			createConnected(pc);	
			int p = 0;
			p += countPatternStartingWith("fetch", pc, true);
			p += countPatternStartingWith("fetchsitefeed", pc, true);
			p += countPatternStartingWith("feedautodiscovery", pc, true);
			if(p > 0) {
				globals.put(pipeid, p);
			}
		}
	}
	
	/**
	 * Does not call buildGraph, so pc must already have its destination lists filled; it returns
	 * the total matches for the three start types and, like the static scan, adds each match to
	 * its pattern under the current static pipeid.
	 */
	public int analyzePipe(PipesConfiguration pc) {	
		createConnected(pc);	
		int p = 0;
		p += countPatternStartingWith("fetch", pc, true);
		p += countPatternStartingWith("fetchsitefeed", pc, true);
		p += countPatternStartingWith("feedautodiscovery", pc, true);
		return p;
	}
	
	/**
	 * Uses the module keyed _OUTPUT if present, and otherwise the first module of type output in
	 * map iteration order; if neither exists, it prints an error and passes null on.
	 * Smells.getConnected receives the output module and the list, and that list is then copied
	 * into connected.
	 */
	public static void createConnected(PipesConfiguration pc) {
		Vector<String> reachable = new Vector<String>();
		connected = new Vector<String>();
		Module output = pc.getModules().get("_OUTPUT");
		if (output == null) {
			Iterator<String> it = pc.getModules().keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				boolean contains = false;
				if (pc.getModules().get(id).getType().equals("output")) {
					output = pc.getModules().get(id);
					for (int i = 0; i < reachable.size(); i++) {
						if (reachable.get(i).equals(id)) {
							contains = true;
							break;
						}
					}
					if (!contains)
						reachable.add(id);
					break;
				}
			}
			if (output == null) {
				System.out.println("ERROR getting OUTPUT module for " + pipeid);
			}
		} else {
			reachable.add("_OUTPUT");
		}
		Smells.getConnected(output, pc, reachable, 0);
		connected = (Vector<String>) reachable.clone();
	}
	
	/**
	 * Only the first destination is followed at each step, and every prefix is registered, so a
	 * chain A, B, C, D where B, C and D are pattern types yields candidates AB, ABC and ABCD.
	 */
	public static void detectPatternStartingWith(String type, PipesConfiguration pc) {
		for(int i = 0; i < connected.size(); i++) {
			// Empty ids have no module entry, so looking them up would fail.
			if (connected.get(i).equals("")) continue;
			if (pc.getModules().get(connected.get(i)).getType().equals(type)) {
				Vector<Module> tryme = new Vector<Module>();
					Module m1 =  pc.getModules().get(connected.get(i));
					if(m1.destinations.size()>0){
						Module m2 = pc.getModules().get(m1.destinations.get(0));
						if(Smells.isPatternType(m2)) {	
							tryme.add(m1);
							tryme.add(m2);
							handlePatternCheck(tryme, pc);		
							if (m2.destinations.size() > 0) {
								Module m3 = pc.getModules().get(m2.destinations.get(0));
								if (Smells.isPatternType(m3)) {
									tryme = new Vector<Module>();
									tryme.add(m1);
									tryme.add(m2);
									tryme.add(m3);
									handlePatternCheck(tryme, pc);
									if (m3.destinations.size() > 0) {
										Module m4 = pc.getModules().get(
												m3.destinations.get(0));
										if (Smells.isPatternType(m4)) {
											tryme = new Vector<Module>();
											tryme.add(m1);
											tryme.add(m2);
											tryme.add(m3);
											tryme.add(m4);
											handlePatternCheck(tryme, pc);
										}
									}
								}
							}
						}
					}
			}
		}
	}
	
	// returns the number of chains that match a known pattern
	public static int countPatternStartingWith(String type, PipesConfiguration pc, boolean external) {
		int global = 0;
		for(int i = 0; i < connected.size(); i++) {
			if (connected.get(i).equals("")) continue;
			if (pc.getModules().get(connected.get(i)).getType().equals(type)) {
				Vector<Module> tryme = new Vector<Module>();
					Module m1 =  pc.getModules().get(connected.get(i));
					if(m1.destinations.size()>0){
						Module m2 = pc.getModules().get(m1.destinations.get(0));
						if(Smells.isPatternType(m2)) {	
							tryme.add(m1);
							tryme.add(m2);
							// A match also records the instance on that pattern and tags it with
							// pipeid, so counting changes pats, while an unmatched chain never
							// creates a new pattern.
							if(containsPatternCheck(tryme, pc, external)) {
								global++;
							}
							if (m2.destinations.size() > 0) {
								Module m3 = pc.getModules().get(m2.destinations.get(0));
								if (Smells.isPatternType(m3)) {
									tryme = new Vector<Module>();
									tryme.add(m1);
									tryme.add(m2);
									tryme.add(m3);
									if(containsPatternCheck(tryme, pc, external)) {
										global++;
									}
									if (m3.destinations.size() > 0) {
										Module m4 = pc.getModules().get(
												m3.destinations.get(0));
										if (Smells.isPatternType(m4)) {
											tryme = new Vector<Module>();
											tryme.add(m1);
											tryme.add(m2);
											tryme.add(m3);
											tryme.add(m4);
											if(containsPatternCheck(tryme, pc, external)) {
												global++;
											}
										}
									}
								}
							}
						}
					}
			}
		}
		return global;
	}
	
	/**
	 * Walks chains like countPatternStartingWith but returns the matching chains themselves; a
	 * fresh vector is built for each length, so stored chains are not changed later.
	 */
	public Vector<Vector<Module>> collectPatternStartingWith(String type, PipesConfiguration pc, boolean external) {	
		Vector<Vector<Module>> patterns = new Vector<Vector<Module>>();
		for(int i = 0; i < connected.size(); i++) {
			String s = connected.get(i);
			if (s.equals("")) continue;
			if (pc.getModules().get(s).getType().equals(type)) {
				Vector<Module> tryme = new Vector<Module>();
					Module m1 =  pc.getModules().get(connected.get(i));
					if(m1.destinations.size()>0){
						Module m2 = pc.getModules().get(m1.destinations.get(0));
						if(Smells.isPatternType(m2)) {	
							tryme.add(m1);
							tryme.add(m2);
							Vector<Module> p; 
							if((p = getPatternCheck(tryme, pc, external)) != null) {
								patterns.add(p);
							}
							if (m2.destinations.size() > 0) {
								Module m3 = pc.getModules().get(m2.destinations.get(0));
								if (Smells.isPatternType(m3)) {
									tryme = new Vector<Module>();
									tryme.add(m1);
									tryme.add(m2);
									tryme.add(m3);
									if((p = getPatternCheck(tryme, pc, external)) != null) {
										patterns.add(p);
									}
									if (m3.destinations.size() > 0) {
										Module m4 = pc.getModules().get(
												m3.destinations.get(0));
										if (Smells.isPatternType(m4)) {
											tryme = new Vector<Module>();
											tryme.add(m1);
											tryme.add(m2);
											tryme.add(m3);
											tryme.add(m4);
											if((p = getPatternCheck(tryme, pc, external)) != null) {
												patterns.add(p);
											}
										}
									}
								}
							}
						}
					}
			}
		}
		return patterns;
	}

	

	public static void patternsAndPrint() {
		Iterator<Pattern> it = pats.iterator();
		while(it.hasNext()) {
			Pattern p = it.next();
			System.out.print(p.getFrequency() +" ");
			p.print(true);
		}
	}


	/**
	 * Keeps a pattern only if its frequency exceeds 1, it has at least three modules and isGlobal
	 * holds; removal goes through the iterator so the loop over pats stays valid.
	 */
	public static void removeSubPatternsAndPrint() {
		Iterator<Pattern> it = pats.iterator();
		while(it.hasNext()) {
			Pattern p = it.next();
			if(p.getFrequency()>1 && p.size()>=3){
				if(p.isGlobal()) {
					System.out.print(p.getFrequency() +" ");
					p.print(false);
					populateGlobals(p);
				} else it.remove();
			}
			else it.remove();
		}
	}
	
	/**
	 * Adds each distinct pipe's instance count once; for pipes [a, a, b], a is skipped at index 1
	 * because its first index is 0.
	 */
	private static void populateGlobals(Pattern p) {
		for(int i = 0; i < p.getPipes().size(); i++) {
			String pipe = p.getPipes().get(i);
			if(p.getPipes().indexOf(pipe) < i) continue; // getInstanceCount counts every entry of the pipe
			if(globals.containsKey(pipe)) {
				int value = globals.get(pipe);
				int additional = p.getInstanceCount(pipe);
				globals.put(pipe, value + additional);
			} else {
				int additional = p.getInstanceCount(pipe);
				globals.put(pipe, additional);
			}
		}
	}

	/**
	 * The first matching pattern wins because of the break, matching always passes false for the
	 * third argument, and an unmatched chain starts a new pattern tagged with pipeid.
	 */
	public static void handlePatternCheck(Vector<Module> mod, PipesConfiguration pc) {
		boolean hasPattern = false;
		for(int i = 0; i < pats.size(); i++) {
			Pattern p = pats.get(i);
			if(p.doesPatternMatch(mod, pc, false)){
				p.addPatternInstance(mod);
				p.addToPipes(pipeid);
				hasPattern = true;
				break;
			}
		}
		if(!hasPattern) {
			Pattern p = new Pattern(mod);
			p.addToPipes(pipeid);
			pats.add(p);
		}
	}
	
	public static boolean containsPatternCheck(Vector<Module> mod, PipesConfiguration pc, boolean external) {
		boolean hasPattern = false;
		for(int i = 0; i < pats.size(); i++) {
			Pattern p = pats.get(i);
			if(p.doesPatternMatch(mod, pc, external)){
				p.addPatternInstance(mod);
				p.addToPipes(pipeid);
				hasPattern = true;
				break;
			}
		}
		return hasPattern;
	}
	
	/**
	 * Returns the same vector it was given when a pattern matches, otherwise null.
	 */
	public static Vector<Module> getPatternCheck(Vector<Module> mod, PipesConfiguration pc, boolean external) {
		for(int i = 0; i < pats.size(); i++) {
			Pattern p = pats.get(i);
			if(p.doesPatternMatch(mod, pc, external)){
				p.addPatternInstance(mod);
				p.addToPipes(pipeid);
				return mod;
			}
		}
		return null;
	}


	private static void buildGraph(PipesConfiguration pc) {
		Iterator<Wire> it = pc.getWires().iterator();
		while(it.hasNext()) {
			Wire w = it.next();
			String source = w.getSrc().getModuleId();
			String destination = w.getTgt().getModuleId();
			// Self-loop wires are ignored; edges are appended, so running this twice on one
			// configuration would list each edge twice.
			if(source.equals(destination)) continue;
			pc.getModules().get(source).destinations.add(destination);
			pc.getModules().get(destination).sources.add(source);
		}
	}

	private static void getIds() {
		// With cloneLimit 10, only pipes with 11 or more clones are selected.
		String sql = new StringBuilder()
				.append("SELECT id FROM Pipes WHERE touse = 1 AND modules > 3 AND clones > ")
				.append(String.valueOf(cloneLimit)).append(";").toString();
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			// Results are appended, so each call to init adds the ids again.
			while(rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private static void getAllOtherIds() {
		// The clone filter is absent, so the sample pipes are included; analyzeOtherPipes skips
		// those already in globals.
		String sql = "SELECT id FROM Pipes WHERE touse = 1 AND modules > 3;";
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			while(rs.next()) {
				otherids.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private static void init() {
		// The connection must exist before getIds runs its query.
		getConnection();
		getIds();
	}

	private static void shutdown() {
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The user and password come from the pipes.dbuser and pipes.dbpassword system properties,
	 * with defaults; on any failure the stack trace is printed and conn stays unset.
	 */
	public static void getConnection() {
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
	
			String url = "jdbc:mysql://db.example/pipesdb";
			conn = DriverManager.getConnection(url, System.getProperty("pipes.dbuser", "dbuser"), System.getProperty("pipes.dbpassword", "PASSWORD"));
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
