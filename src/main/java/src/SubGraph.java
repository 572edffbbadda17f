/*
 * Groups programs that share one skeleton, an ordered list of top-level modules, together with the
 * names of the programs recorded against it. isSame compares a candidate module list with the
 * stored one position by position, and addToPrograms records a program name. printMe reports the
 * skeleton only when at least two programs were recorded.
 */
package src;

import conf.Array;
import conf.Conf;
import conf.Element;
import conf.Keys;
import conf.Rules;

import java.util.Vector;

public class SubGraph {
	private Vector<String> programs;	//the programs the have this skeleton
	private Vector<Module> modules;	//the top-level modules in the skeleton
	
	SubGraph(){
		programs = new Vector<String>();
		modules = new Vector<Module>();
	}

	public Vector<String> getPrograms() {
		return programs;
	}

	public void addToPrograms(String s) {
		this.programs.add(s);;
	}

	public Vector<Module> getModules() {
		return modules;
	}

	public void setModules(Vector<Module> modules) {
		this.modules = modules;
	}
	
	/**
	 * Checks run cheapest first: the lengths must agree, then each position must have the same
	 * module type, then the same parameter shapes. The size check has to come first because both
	 * helpers index the stored list with the candidate's positions.
	 */
	public boolean isSame(Vector<Module> test){
		boolean same = true;
		if (test.size() != modules.size()){
			same = false;
			return same;
		}
		if (!checkTypes(test)){
			same = false;
			return same;
		}
		if(!checkParameters(test)){
			same = false;
			return same;
		}
		
		return same;
	}
	
	public void printMe(){
		// Prints the module types, a dash, the program names and their count. For example, types
		// fetch and filter with programs a and b print "fetch filter  - a b : 2".
		if (programs.size() < 2) return;
		for (int i=0; i<modules.size(); i++){
			System.out.print(modules.get(i).getType() + " ");
		}
		System.out.print(" - ");
		for (int i=0; i<programs.size(); i++){
			System.out.print(programs.get(i) + " ");
		}
		System.out.println(": " + programs.size());
	}
	
	private boolean checkTypes(Vector<Module> test){
		boolean same = true;
		for (int i=0; i<test.size(); i++){
			Module m = modules.get(i);
			Module t = test.get(i);
			if (!m.getType().equals(t.getType())){
				same = false;
				break;
			}
		}
		return same;
	}
	
	/**
	 * Parameters are compared by count per module and then pairwise by position through
	 * checkObjects, so this compares shape rather than values.
	 */
	private boolean checkParameters(Vector<Module> test){
		boolean same = true;
		for (int i=0; i<test.size(); i++){
			Module m = modules.get(i);
			Module t = test.get(i);
			Conf mc = m.getConf();
			Conf tc = t.getConf();
			if (mc.getParams().size() != tc.getParams().size()){
				same = false;
				break;
			}
			for (int j=0; j<mc.getParams().size(); j++){
				Object mo = mc.getParams().get(j);
				Object to = tc.getParams().get(j);
				if (!checkObjects(mo, to)){
					same = false;
					break;
				}
			}
		}
		return same;
	}
	
	/**
	 * Only sizes are compared, never contents, so two Rules holding three rules each match even if
	 * the rules differ. The branch is chosen by the first object's class, and any class other than
	 * the four listed counts as a match.
	 */
	private boolean checkObjects(Object first, Object second){
		boolean same = true;
		if (first instanceof Rules){
			Rules ra = (Rules) first;
			Rules rb = (Rules) second;
			if (ra.getAllRules().size() != rb.getAllRules().size()){
				same = false;
			}
		}
		else if (first instanceof Element){
			Element ea = (Element) first;
			Element eb = (Element) second;
			if (ea.getP().getSetOfPairs().size() != eb.getP().getSetOfPairs().size()){
				same = false;
			}
		}
		else if (first instanceof Array){
			Array aa = (Array) first;
			Array ab = (Array) second;
			if (aa.getElements().size() != ab.getElements().size()){
				same = false;
			}
		}
		else if (first instanceof Keys){
			Keys ka = (Keys) first;
			Keys kb = (Keys) second;
			if (ka.getAllKeys().size() != kb.getAllKeys().size()){
				same = false;
			}
		}
		return same;
	}
}
