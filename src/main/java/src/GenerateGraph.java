package src;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes a configuration as a Graphviz DOT digraph of boxes, with one node per module and one edge
 * per wire.
 */
public class GenerateGraph {
	/**
	 * This function generates a .dot file from a Pipes configuration
	 * @param pc The configuration
	 * @param fileName the file to write to
	 */
	public static void MakeDOTFile(PipesConfiguration pc, String fileName) {
		StringBuilder builder = new StringBuilder();
		
		//open graph
		builder.append("digraph test1 { node [shape=box] ");
		
		//add modules to graph
		builder.append(addModules(pc.getModules()));
		
		//add wires to graph
		builder.append(addWires(pc.getWires()));
		
		//close graph
		builder.append("}");
			
		writeToFile(builder.toString(),fileName);
	}
	
	/**
	 * @param mods Put into a graph
	 * @return a string that represents the modules
	 */
	private static String addModules(Map<String,Module> mods) {
		Iterator<String> keys = mods.keySet().iterator();
		StringBuilder builder = new StringBuilder();
		while(keys.hasNext()) {
			String current = keys.next();
			Module module = mods.get(current);
			// Node names are the map keys. Labels read id:type:complexity, and "_interior" is
			// appended inside the quotes for interior modules.
			builder.append("\"" + current +"\""+" [label=\""+module.getId()+":"+module.getType()+":"+module.getConf().getComplexity());
			// if the current module is marked as interior
			if (module.isInteriorModule){
				builder.append("_interior");
			}
			builder.append("\"];");
		}
		return builder.toString();
	}
	
	/**
	 * @param wires Put into a graph
	 * @return a string that represents the graph edges 
	 * (in form of connecting modules + labels of the edges which represent the wires)
	 */
	private static String addWires(List<Wire> wires) {
		StringBuilder builder = new StringBuilder();
		Iterator<Wire> wireIterator = wires.iterator();
		while(wireIterator.hasNext()) {
			Wire current = wireIterator.next();
			// Edges name nodes by the wires' module IDs. An ID matching no map key makes Graphviz
			// add an unlabeled node instead of joining the declared one.
			builder.append("\"" + current.getSrc().getModuleId() + "\""+" -> "+
					"\"" + current.getTgt().getModuleId()+"\"" + " [label=\"" + current.getId()+"\"];");
		}
		return builder.toString();
	}
	
	/**
	 * writes the graph string to a .dot file
	 * @param toWrite
	 * @param fileName
	 */
	private static void writeToFile(String toWrite,String fileName) {
		// ".dot" is always appended, so passing "graph.dot" writes "graph.dot.dot". An existing
		// file is overwritten, and write errors are only printed.
		fileName += ".dot";
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName))) {
		    out.write(toWrite);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
