/*
 * Decides, for every usable pipe, whether each run of adjacent sort, filter and uniq modules is in
 * an allowed order, and writes the verdict to the PipeSmells table. main must call the steps in
 * order: open the connection, load ids into allids, analyse each pipe, then write results.
 * collectPatterns loads each pipe's JSON from PipeStructure and hands it to analyzePipe, which
 * decodes it, prepares the graph and calls detectPatterns. detectPatterns walks runs of these
 * modules with getOpPath and judges them with conforms. The static fields carry state between
 * steps: pipeid names the pipe being analysed, counted holds the modules already placed in a run
 * for that pipe, and conforms collects one verdict per pipe.
 */
package src;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

public class CheckOrderOfOperations extends DatabaseUtils implements Constants{

	/**
	 * Only read by collectPatterns, which first replaces it with allids.
	 */
	private static Vector<String> ids = new Vector<String>();
	/**
	 * Ids of pipes marked for use that have more than three modules, filled by getAllIds.
	 */
	private static Vector<String> allids = new Vector<String>();
	/**
	 * Pattern string to the number of runs with that pattern, filled only when detectPatterns runs
	 * with eval false.
	 */
	private static Map<String, Integer> orders = new HashMap<String, Integer>();
	/**
	 * Pipe id to true if every run in that pipe conforms; printConformanceAndUpdate writes one row
	 * per entry.
	 */
	private static Map<String, Boolean> conforms = new HashMap<String, Boolean>();
	private static String pipeid;
	/**
	 * Only used in the clone threshold of the getIds query.
	 */
	private static int cloneLimit = 10;
	/**
	 * Module ids already claimed by a run in the current pipe; detectPatterns creates a new map
	 * for each pipe.
	 */
	private static Map<String, Boolean> counted;
	
	public static void main(String args[]){
		getConnection();
		getAllIds();
		collectPatterns(true);
		printConformanceAndUpdate();
		shutdown();
	}
	
	//For storing in DB
	private static void printConformanceAndUpdate(){
		// One prepared statement is reused for every pipe: a conforming pipe gets orderop 0 and a
		// nonconforming one gets 1.
		Iterator<String> it = conforms.keySet().iterator();
		String current;
		String sql = "Update PipeSmells SET orderop = ? where id = ?;";
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			int num = 0;
			while(it.hasNext()){
				current = it.next();
				boolean value = conforms.get(current);
				System.out.println(num + ": " + value + ": " + current);
				if(value)
					pre.setInt(1, 0);
				else
					pre.setInt(1, 1);
				pre.setString(2, current);
				pre.execute();
				num++;
			}
			pre.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//Prints the pattern counts collected by runOpOrder
	private static void printPatterns(){
		Iterator<String> it = orders.keySet().iterator();
		String current;
		while(it.hasNext()){
			current = it.next();
			int value = orders.get(current);
			System.out.println(value + ": " + current);
		}
	}
	
	private static void getAllIds(){
		String sql = "SELECT id FROM Pipes WHERE touse = 1 AND modules > 3;";
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			while (rs.next()) {
				allids.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e); // no ids, nothing could be checked
		}
	}
	
	private static void getIds(){
		String sql = "SELECT id FROM Pipes WHERE touse = 1 AND modules > 3 AND clones > " + String.valueOf(cloneLimit) + ";";
		try {
			PreparedStatement pre = conn.prepareStatement(sql);
			ResultSet rs = pre.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private static void collectPatterns(boolean evaluate){
		String sql = "SELECT pipe from PipeStructure where id=?;";
		// Every id from getAllIds is analysed, not only pipes above the clone limit.
		ids = allids;
		for(int i = 0; i < ids.size(); i++){
			// Set before analyzePipe because detectPatterns files the verdict under this id.
			pipeid = ids.get(i);
			System.out.println(i + " " + pipeid);
			try {
				PreparedStatement pre = conn.prepareStatement(sql);
				pre.setString(1, pipeid);
				ResultSet rs = pre.executeQuery();
				// A pipe with no PipeStructure row gets no entry in conforms, so its PipeSmells
				// row is not updated.
				if (rs.next()) {
					String s = rs.getString(1);
					analyzePipe(s, evaluate);
				}
				pre.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		System.out.print("\n");
	}
	
	private static void analyzePipe(String s, boolean eval){
		PipesConfiguration pc = JSONDecoder.decodeString(s);
		buildGraph(pc);
		createConnected(pc);
		detectPatterns(pc, eval, true);
	}
	
	/**
	 * Joins module types, writing a type once for each stretch of identical neighbours, so sort,
	 * sort, filter, sort gives "sortfiltersort".
	 */
	public static String getStringRep(Vector<Module> mods){
		String rep = "";
		String name = "";
		for(int i = 0; i < mods.size(); i++){
			Module m = mods.get(i);
			if(!m.getType().equals(name)){
				rep += m.getType();
				name = m.getType();
			}
		}
		return rep;
	}
	
	public static String getStringRep(LinkedList<Module> mods){
		String rep = "";
		String name = "";
		for(int i = 0; i < mods.size(); i++){
			Module m = mods.get(i);
			if(!m.getType().equals(name)){
				rep += m.getType();
				name = m.getType();
			}
		}
		return rep;
	}
	
	//Start at start - continue until not order independent, going in both directions returning each (one streak at a time)
	public static String getOpOrders(PipesConfiguration pc, Module start){
		LinkedList<Module> mods = new LinkedList<Module>();
		String rep = "";
		if(isOrderIndep(start)){
			mods.add(start);
			Module current = start;
			Module before;
			// Follows the single input of each module upstream and stops at a module that is not
			// an operator or is already claimed, so no module joins two runs. The start module is
			// not marked here; the caller marks it.
			while(((before = pc.getInput(current)) != null) && isOrderIndep(before) && !counted.containsKey(before.getId())){
				counted.put(before.getId(), true);
				mods.addFirst(before);
				current = before;
			}
			current = start;
			Module after;
			// The downstream walk stops at claimed modules and marks the ones it adds, like the
			// upstream walk.
			while(((after = pc.getOutput(current)) != null) && isOrderIndep(after) && !counted.containsKey(after.getId())){
				counted.put(after.getId(), true);
				mods.addLast(after);
				current = after;
			}
			if(mods.size() > 1)
				rep = getStringRep(mods);
			return rep;
		}else
			return rep;
	}
	
	/**
	 * Performs the same two walks as getOpOrders but returns the modules in flow order, or an
	 * empty list when start is not sort, filter or uniq.
	 */
	public static LinkedList<Module> getOpPath(PipesConfiguration pc, Module start){
		LinkedList<Module> mods = new LinkedList<Module>();
		if(isOrderIndep(start)){
			mods.add(start);
			Module current = start;
			Module before;
			while(((before = pc.getInput(current)) != null) && isOrderIndep(before) && !counted.containsKey(before.getId())){
				counted.put(before.getId(), true);
				mods.addFirst(before);
				current = before;
			}
			current = start;
			Module after;
			while(((after = pc.getOutput(current)) != null) && isOrderIndep(after) && !counted.containsKey(after.getId())){
				counted.put(after.getId(), true);
				mods.addLast(after);
				current = after;
			}
			return mods;
		}else
			return mods;
	}
	
	public static boolean isOrderIndep(Module m){
		// Only these three module types can form a run.
		if(m.getType().equals("sort") || m.getType().equals("filter") || m.getType().equals("uniq"))
			return true;
		else
			return false;
	}
	
	public static Vector<Module> getModuleType(PipesConfiguration pc, String type){
		Vector<Module> matches = new Vector<Module>();
		Iterator<Module> it = pc.getModules().values().iterator();
		while(it.hasNext()){
			Module m = it.next();
			if(m.getType().equals(type))
				matches.add(m);
		}
		return matches;
	}
	
	//Bulk of work is finding and counting patterns where modules of a type are found close together
	public static boolean detectPatterns(PipesConfiguration pc, boolean eval, boolean internal){
		// Reset here so that claims from the previous pipe do not block this one.
		counted = new HashMap<String, Boolean>();
		Vector<Module> sorts = getModuleType(pc, "sort");
		Vector<Module> filters = getModuleType(pc, "filter");
		Vector<Module> uniques = getModuleType(pc, "uniq");
		if(!eval){
			runOpOrder(pc, sorts);
			runOpOrder(pc, filters);
			runOpOrder(pc, uniques);
			return true;
		}else{
			// Runs are seeded from filters first, then uniq modules, then sorts. Each run grows in
			// both directions, so any module in a run yields the same list.
			Vector<Module> allOps = new Vector<Module>();
			allOps.addAll(filters);
			allOps.addAll(uniques);
			allOps.addAll(sorts);
			boolean conf = evaluateConformance(allOps, pc);
			// Only when internal is true is the verdict stored under the current pipeid.
			if(internal)
				conforms.put(pipeid, conf);
			return conf;
		}
	}
	
	private static boolean evaluateConformance(Vector<Module> mods, PipesConfiguration pc){
		boolean conf = true;
		for(int i = 0; i < mods.size(); i++){
			Module current = mods.get(i);
			// The start is marked before the walk so that neither direction can add it a second
			// time.
			if(!counted.containsKey(current.getId())){
				counted.put(current.getId(), true);
				LinkedList<Module> opSequence = getOpPath(pc, current);
				if(opSequence.size() > 1){
					// A run of one module cannot be out of order. The first run that fails ends
					// the check with false.
					conf = conforms(opSequence);
					if(!conf)
						return conf;
				}
			}
		}
		return conf;
	}
	
	//Check for any sorts or uniqs before a filter, and any sorts before a uniq (all bad)
	public static boolean conforms(LinkedList<Module> mods){
		boolean conf = true;
		int index = mods.size() - 1;
		boolean hasFilter = false;
		// Scans from the end to find the last filter, so every module before it is checked. For
		// example, sort then filter gives index 1, and the sort at index 0 fails.
		while(!hasFilter && index >= 0){
			Module current = mods.get(index);
			if(current.getType().equals("filter"))
				hasFilter = true;
			else
				index--;
		}
		if(hasFilter){
			Module current = mods.get(0);
			for(int i = 0; i < index; i++){
				Module next = mods.get(i);
				if(next.getType().equals("sort") || next.getType().equals("uniq")){
					
					conf = false;
					return conf;
				}
			}
		}
		index = mods.size() - 1;
		boolean hasUniq = false;
		// Same scan for the last uniq, which only a sort may not precede. For example, filter,
		// uniq, sort passes both checks.
		while(!hasUniq && index >= 0){
			Module current = mods.get(index);
			if(current.getType().equals("uniq"))
				hasUniq = true;
			else
				index--;
		}
		if(hasUniq){
			Module current = mods.get(0);
			for(int i = 0; i < index; i++){
				Module next = mods.get(i);
				if(next.getType().equals("sort")){
					conf = false;
					return conf;
				}
			}
		}
		return conf;
	}
	
	/**
	 * Counts each run's pattern string once. The string is "" for a single module or a
	 * non-operator, and such runs are not counted.
	 */
	public static void runOpOrder(PipesConfiguration pc, Vector<Module> mods){
		for(int i = 0; i < mods.size(); i++){
			Module current = mods.get(i);
			if(!counted.containsKey(current.getId())){
				counted.put(current.getId(), true);
				String rep = getOpOrders(pc, current);
				if(!rep.equals("")){			
					if(orders.containsKey(rep)){
						int value = orders.get(rep);
						orders.put(rep, value+1);
					}else
						orders.put(rep, 1);
				}
			}
		}
	}
}
