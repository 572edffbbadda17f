package src;

import java.util.Vector;

/**
 * Keeps subgraphs in insertion order. Only SubGraph.isSame decides whether two subgraphs are
 * equal.
 */
public class FindSubGraphs {
	Vector<SubGraph> graphs=new Vector<SubGraph>();
	
	/**
	 * add a subgraph to a collection of subgraphs
	 * @param modules: a list of modules that constitute a subgraph
	 * @param programName: name of the program that has this subgraph
	 */
	public void addSubGraph(Vector<Module> modules,String programName){
		// Appends without looking for an equal subgraph; calling hasGraph first keeps entries
		// distinct.
		SubGraph sub=new SubGraph();
		sub.setModules(modules);
		sub.addToPrograms(programName);
		graphs.add(sub);
	}

	/**
	 * 
	 * @return: a collection of subgraphs
	 */
	public Vector<SubGraph> getGraphs() {
		// Returns the live vector, so changes made by callers alter this collection.
		return graphs;
	}
	
	/**
	 * check if a subgraph already exists in the collection
	 * @param modules: a list of modules expected to be a subgraph
	 * @param programName: name of the program that has this subgraph
	 * if a subgraph is in the collection, then the program is added to its list of programs
	 * @return true if the subgraph is already in the collection
	 */
	public boolean hasGraph(Vector<Module> modules, String programName){
		// Stops at the first match and records programName on it as a side effect.
		for(int i=0; i<graphs.size(); i++){
			if (graphs.get(i).isSame(modules)){
				graphs.get(i).addToPrograms(programName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * print all the subgraphs in all the programs
	 */
	public void printAllGraphs(){
		for (int i=0; i<graphs.size(); i++){
			graphs.get(i).printMe();
		}
	}

}
