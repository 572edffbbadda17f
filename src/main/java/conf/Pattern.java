package conf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import src.Module;
import src.PipesConfiguration;

public class Pattern {
	
	// Pattern Structure
	// This is the general structure
	// as defined by the modules
	private Vector<Module> patternTemplate;
	
	// This is the set of all actual instances of the pattern
	// with all parameters in tact
	private Vector<Vector<Module>> patternInstances = new Vector<Vector<Module>>();
	
	// The pipes that contain this pattern
	private Vector<String> pipes = new Vector<String>();
	
	// frequency - how many times does this pattern appear
	// in the data set
	private int frequency;
	
	// *************************************************
	//           CONSTRUCTOR FOR PATTERN CLASS
	// *************************************************
	public Pattern(Vector<Module> pat) {
		// The template is also stored as the first instance, so frequency starts at 1. It equals
		// the instance count until instances are removed.
		patternTemplate = pat;
		patternInstances.add(pat);
		frequency = 1;
	}
	
	// *************************************************
	//             FUNCTION TO GET INSTANCE
	//              COUNT W/IN A PIPE
	// *************************************************
	public int getInstanceCount(String id) {
		// pipes may hold the same id more than once, one entry per occurrence, so this counts
		// them. An unknown id gives 0.
		int instance = 0;
		for (int i = 0; i < pipes.size(); i++)
			if (pipes.get(i).equals(id))
				instance++;
		return instance;
	}
	
	// *************************************************
	//  FUNCTION TO DETERMINE WHETHER OR NOT THIS
	//  PATTERN OCCURS W/IN A SINGLE PIPE OR FUNCTIONS
	//    AS A GLOBAL REUSABLE BUILDING BLOCK
	// *************************************************
	public boolean isGlobal() {
		// True only when pipes holds at least two different ids; e.g. ["a","a"] gives false and
		// ["a","b"] gives true. An empty or one-entry list is never global.
		boolean global = false;
		if (pipes.size() <= 1) return global;
		String first = pipes.get(0);
		for (int i = 1; i < pipes.size(); i++) {
			if (!(pipes.get(i).equals(first))) {
				global = true;
				break;
			}
		}
		return global;
	}
	
	// *************************************************
	//                     SETTERS
	// *************************************************
	public void addToPipes(String s) { pipes.add(s); }
	
	// *************************************************
	//                     GETTERS
	// *************************************************
	public String getFirstPipe() { return (pipes.size() > 0) ? pipes.get(0) : ""; }
	public boolean containsPipe(String id) {
		for (int i = 0; i < pipes.size(); i++)
			if (pipes.get(i).equals(id))
				return true;
		return false;
	}
	/**
	 * This returns the live vector, so changes made by the caller alter this pattern's pipe list.
	 */
	public Vector<String> getPipes() { return pipes; }
	
	// add an instance of this pattern (not just the general
	// template structure, but an actually pattern line
	// with real parameters - modules obtained from the
	// chopping process
	public void addPatternInstance(Vector<Module> inst) {
		frequency++;
		patternInstances.add(inst);
	}
	
	// *************************************************
	//                     GETTERS
	// *************************************************
	public Vector<Module> getPatternTemplate() { return patternTemplate; }
	/**
	 * This returns the live vector; the template is held in it as the first entry.
	 */
	public Vector<Vector<Module>> getPatternInstances() { return patternInstances; }
	public int getFrequency() { return frequency; }
	
	// *************************************************
	//     Function to return whether or not the 
	//     module and pattern in question are a subset
	//     pattern (a smaller pattern within a larger
	//     pattern).
	// *************************************************
	public boolean isSubPattern(Pattern master) {
		boolean sub = false;
		// True only when this template is strictly shorter and its types match master's leading
		// types position by position. For example, [fetch, sort] is a sub-pattern of [fetch, sort,
		// uniq] but not of itself. Ids and parameters are not compared.
		if (patternTemplate.size() >= master.getPatternTemplate().size())
			return sub;
		for (int i = 0; i < patternTemplate.size(); i++) {
			String type = patternTemplate.get(i).getType();
			if (!(master.getPatternTemplate().get(i).getType().equals(type)))
				return sub;
		}
		sub = true;
		return sub;
	}
	
	// *************************************************
	//     Function to remove any instance of this
	//     pattern that conflicts with the pattern
	//     that has been sent in for comparison
	//     Returns true if no instances remain
	// *************************************************
	public boolean removeInstancesThatConflictWithPattern(Pattern p) {
		// For each instance of p, this removes at most one instance of this pattern whose first
		// two module ids equal that instance's first two ids. Every instance on both sides must
		// hold at least two modules, or get(1) throws.
		boolean conflict = false;
		
		for (int i = 0; i < p.getPatternInstances().size(); i++) {
			Module m = p.getPatternInstances().get(i).firstElement();
			Module o = p.getPatternInstances().get(i).get(1);
			String mid = m.getId();
			String oid = o.getId();
			
			for (int j = 0; j < getPatternInstances().size(); j++) {
				Module n = getPatternInstances().get(j).firstElement();
				Module q = getPatternInstances().get(j).get(1);
				String qid = q.getId();
				String nid = n.getId();
				
				// delete any modules of same i/o
				if (mid.equals(nid) && qid.equals(oid)) {
					// Removing inside the index loop only works because of the break right after
					// it. Continuing would skip the element that shifts into slot j.
					getPatternInstances().remove(j);
					break;
				}
			}
			
		}
		
		// if pattern instance no longer exists, set flag
		if (patternInstances.size() == 0) conflict = true;
		
		// The template and frequency are left as they are, so after removals frequency can exceed
		// the number of instances held.
		return conflict;
	}
	
	// *************************************************
	//       Function to determine whether or not
	//       2 sort parameters are the same or not
	// *************************************************
	public boolean areSortParamsSame(Module m1, Module m2) {
		boolean same = false;
		// Both modules must carry Keys as their first parameter, or the cast throws.
		Keys keys1 = (Keys) m1.getConf().getParams().get(0);
		Keys keys2 = (Keys) m2.getConf().getParams().get(0);
		
		// check param count is same for both modules
		if (keys1.getAllKeys().size() != keys2.getAllKeys().size())
			return same;
		
		// retrieve all params and values for both modules
		// oversimplification to place all firsts in
		// and parsing issues will occur if
		// param existence somehow differs
		Map<String, String> params1 = new HashMap<String, String>();
		Map<String, String> params2 = new HashMap<String, String>();
		String val, term = "";
		NamedParamValuePair n;
		// Keys are paired by index, and each map is keyed by the first part's value. Two keys with
		// the same first value collapse to the last one written.
		for (int i = 0; i < keys1.getAllKeys().size(); i++) {
			Key key1 = keys1.getAllKeys().get(i);
			Key key2 = keys2.getAllKeys().get(i);
			n = key1.getFirst();
			val = n.getValueFromType("value");
			n = key1.getSecond();
			term = n.getValueFromType("value");
			params1.put(val, term);
			n = key2.getFirst();
			val = n.getValueFromType("value");
			n = key2.getSecond();
			term = n.getValueFromType("value");
			params2.put(val, term);
		}
		
		same = checkMaps(params1, params2);
		return same;
	}
	
	// function to examine maps to check parameter
	// KEY/VALUE pair equivalence
	public static boolean checkMaps(Map<String, String> params1, Map<String, String> params2) {
		// True when every key of params1 is present in params2 with an equal value; an empty
		// params1 gives true. A key present in params2 must not map to null, since equals is
		// called on it.
		boolean same = false;
		
		String temp, value;
		Iterator<String> itr = params1.keySet().iterator();
		
		while (itr.hasNext()) {
			temp = itr.next();
			value = params1.get(temp);
			
			// if key doesn't match break out
			if (!params2.containsKey(temp))
				return same;
			
			if (!(params2.get(temp).equals(value)))
				return same;
		}
		
		same = true;
		return same;
	}
	
	// function to check urlcount param size between
	// modules
	public static boolean areSameUrlCount(Module m1, Module m2) {
		boolean blank = false;
		// Only the number of array elements is compared, not their contents. The first parameter
		// of both modules must be an Array.
		Array a1 = (Array) m1.getConf().getParams().get(0);
		Array a2 = (Array) m2.getConf().getParams().get(0);
		if (a1.getElements().size() != a2.getElements().size())
			return blank;
		blank = true;
		return blank;
	}
	
	// PRINT :: basic print for this pattern
	// values to the entire module instance
	public void print (boolean pipes) {
		// The pipe list and the newline are printed only after the last module, so an empty
		// template prints nothing at all. The parameter shadows the field, hence this.pipes.
		for (int i = 0; i < patternTemplate.size(); i++) {
			Module m = patternTemplate.get(i);
			m.printMeBasic();
			System.out.print("(" + m.getConf().getComplexity() + ")");
			if ((i+1) < patternTemplate.size())
				System.out.print("--");
			else {
				if (pipes)
					for (int j = 0; j < this.pipes.size(); j++) {
						System.out.print(this.pipes.get(j) + " ");
					}
				System.out.print("\n");
			}
		}
	}
	
	// *************************************************
	//       Function to determine whether or not
	//       this pattern matches with a passed
	//       pattern structure pattern
	//		 That is same module types, but
	//		 different module ids
	// *************************************************
	public boolean doesPatternStructMatch(Vector<Module> pat, PipesConfiguration pc) {
		boolean match = false;
		
		// This requires equal length, an equal type at every position, and a different id at every
		// position. One shared id at the same position rejects the whole pattern.
		if (pat.size() != patternTemplate.size())
			return match;
		
		for (int i = 0; i < patternTemplate.size(); i++) {
			String type = patternTemplate.get(i).getType();
			
			if (!(pat.get(i).getType().equals(type)))
				return match;
			if (pat.get(i).getId().equals(patternTemplate.get(i).getId()))
				return match;
		}
		
		match = true;
		return match;
	}
	
	// *************************************************
	//       Function to determine whether or not
	//       this pattern matches with a passed
	//       pattern pattern
	// *************************************************
	public boolean doesPatternMatch(Vector<Module> pat, PipesConfiguration pc, boolean check) {
		boolean match = false;
		
		if (pat.size() != patternTemplate.size()) return match;
		
		for (int i = 0; i < patternTemplate.size(); i++) {
			String type = patternTemplate.get(i).getType();
			
			if (!(pat.get(i).getType().equals(type)))
				return match;
			// With check false, a module sharing its id with the template at the same position
			// rejects the match, so a pipe's own modules never count as a second instance. With
			// check true, ids are ignored and only types and parameters decide.
			if (!check && pat.get(i).getId().equals(patternTemplate.get(i).getId()))
				return match;
			
			Module m1 = patternTemplate.get(i);
			Module m2 = pat.get(i);
			
			// The type test above must pass first, because each comparator below casts the
			// module's parameters by position to the layout of that type. A mismatched pair would
			// throw ClassCastException.
			if (type.equals("sort")) {
				if (!areSortParamsSame(m1, m2))
					return match;
			}			
			else if (type.equals("filter")) {
				if (!areFilterParamsSame(m1, m2))
					return match;
			}
			else if (type.equals("regex")) {
				if (!areRegexParamsSame(m1, m2))
					return match;
			}
			else if (type.equals("uniq")) {
				if (!areUniqParamsSame(m1, m2))
					return match;
			}
			else if (type.equals("rename")) {
				if (!areRenameParamsSame(m1, m2))
					return match;
			}
			else if (type.equals("simplemath")) {
				if (!areSimpleMathParamsSame(m1, m2))
					return match;
			}
			else if (type.equals("flickr")) {
				// Flickr and simplemath modules never match at this level, since their comparators
				// always return false.
				if (!areFlickrParamsSame(m1, m2))
					return match;
			}
			else if (type.equals("subelement") || type.equals("translate")) {
				if (!areSubElementParamsSame(m1, m2))
					return match;
			}
			else if (type.equals("strconcat")) {
				if (!checkStrconcatCompatibility(m1, m2))
					return match;
				System.out.println("WE HAVE SAME STRCONCAT!");
			}
			else if (type.equals("loop") || type.equals("foreach") || type.equals("foreachannotate")) {
				if (!areLoopsParamsSame(m1, m2, pc))
					return match;
			}
			else if (type.equals("createrss")) {
				if (!checkRSSItemCompatibility(m1, m2))
					return match;
				System.out.println("WE HAVE SAME createrss!");
			}
			else if (type.equals("truncate") || type.equals("locationbuilder") || type.equals("tail") ||
					 type.equals("reverse") || type.equals("geotag") || type.equals("ca") ||
					 type.equals("count") || type.equals("fetchdata") || type.equals("webservice") ||
					 type.equals("output")) {
				// do nothing
			}
			else if (type.equals("feedautodiscovery") || type.equals("fetch") || type.equals("fetchsitefeed")) {
				if (!areSameUrlCount(m1, m2))
					return match;
			}
			else if (type.equals("urlbuilder")) {
				if (!areSameUrlBuilder(m1, m2))
					return match;
			}
			else System.out.println("### Check for " + type);
		}
		
		// Types in the pass-through group reach here on type alone. Unknown types also reach here,
		// after the message is printed.
		match = true;
		return match;
	}

	public int size() { return patternTemplate.size(); }
	
	// function to determine whether 2 url builders are the same
	// checks presence of element, array and keys params
	// and the sizes of arrays and keys
	private boolean areSameUrlBuilder(Module m1, Module m2) {
		boolean same = false;
		Conf c = m1.getConf();
		Element e = null; Array a = null; Keys k = null;
		Conf c2 = m2.getConf();
		Element e2 = null; Array a2 = null; Keys k2 = null;
		
		// If a module holds several params of one kind, the last one wins. Presence of each kind
		// must agree on both sides, and only array and key counts are compared, not their
		// contents.
		for (int i = 0; i < c2.getParams().size(); i++) {
			Object o = c2.getParams().get(i);
			if (o instanceof Element) e2 = (Element) o;
			else if (o instanceof Array) a2 = (Array) o;
			else if (o instanceof Keys) k2 = (Keys) o;
		}
		for (int i = 0; i < c.getParams().size(); i++) {
			Object o = c.getParams().get(i);
			if (o instanceof Element) e = (Element) o;
			else if (o instanceof Array) a = (Array) o;
			else if (o instanceof Keys) k = (Keys) o;
		}
		
		// check elements
		if ((e == null && e2 != null) ||
			(e != null && e2 == null))
			return same;
		
		// array size check
		if ((a == null && a2 != null) ||
			 a != null && a2 == null)
			return same;
		
		// check keys
		if (k == null && k2 != null || k != null && k2 == null)
			return same;
		
		// check array, keys sizes
		if (a != null && a.getElements().size() != a2.getElements().size()) return same;
		if (k!= null && k.getAllKeys().size() != k2.getAllKeys().size()) return same;
		
		same = true;
		return same;
	}
	
	// function to check subelement element parameters
	// which are all the same
	private boolean areSubElementParamsSame(Module m1, Module m2) {
		Conf c1 = m1.getConf();
		Conf c2 = m2.getConf();
		// Only the first param's literal value is compared, so that param must be an Element.
		Element e1 = (Element) c1.getParams().get(0);
		Element e2 = (Element) c2.getParams().get(0);
		String value1 = e1.getP().getValueFromType("value");
		String value2 = e2.getP().getValueFromType("value");
		return value1.equals(value2);
	}
	
	// function to check flickr parameters are same or not
	// parameters are not compared; always returns false
	private boolean areFlickrParamsSame(Module m1, Module m2) {
		boolean same = false;
		return same;
	}
	// function to check Simplemath parameters are same or not
	// parameters are not compared; always returns false
	private boolean areSimpleMathParamsSame(Module m1, Module m2) {
		boolean same = false;
		return same;
	}
	
	// function to check loop parameters are same or not
	private boolean areLoopsParamsSame(Module m1, Module m2, PipesConfiguration pc) {
		boolean same = false;
		Conf c1 = m1.getConf();
		Conf c2 = m2.getConf();
		Element e;
		String[] elements1 = null;
		String[] elements2 = null;
		
		// retrieve elements
		if (m1.getType().equals("loop")) {
			// Slots hold assign_to, emit_part, mode, with and assign_part in that order. The
			// branch is chosen by m1's type.
			elements1 = new String[5];
			elements2 = new String[5];
			for (int i = 0; i < c1.getParams().size(); i++) {
				e = (Element) c1.getParams().get(i);
				if (e.getName().equals("assign_to"))
					elements1[0] = e.getP().getValueFromType("value");
				else if (e.getName().equals("emit_part"))
					elements1[1] = e.getP().getValueFromType("value");
				else if (e.getName().equals("mode"))
					elements1[2] = e.getP().getValueFromType("value");
				else if (e.getName().equals("with"))
					elements1[3] = e.getP().getValueFromType("value");
				else if (e.getName().equals("assign_part"))
					elements1[4] = e.getP().getValueFromType("value");
			}
			for (int i = 0; i < c2.getParams().size(); i++) {
				e = (Element) c2.getParams().get(i);
				if (e.getName().equals("assign_to"))
					elements2[0] = e.getP().getValueFromType("value");
				else if (e.getName().equals("emit_part"))
					elements2[1] = e.getP().getValueFromType("value");
				else if (e.getName().equals("mode"))
					elements2[2] = e.getP().getValueFromType("value");
				else if (e.getName().equals("with"))
					elements2[3] = e.getP().getValueFromType("value");
				else if (e.getName().equals("assign_part"))
					elements2[4] = e.getP().getValueFromType("value");
			}
		}
		else if (m1.getType().equals("foreachannotate") || m2.getType().equals("foreach")) {
			elements1 = new String[1];
			elements2 = new String[1];
			for (int i = 0; i < c1.getParams().size(); i++) {
				e = (Element) c1.getParams().get(i);
				if (e.getName().equals("MODE")) {
					elements1[0] = e.getP().getValueFromType("value");
					break;
				}
			}
			for (int i = 0; i < c2.getParams().size(); i++) {
				e = (Element) c2.getParams().get(i);
				if (e.getName().equals("MODE")) {
					elements2[0] = e.getP().getValueFromType("value");
					break;
				}
			}
		}
		
		// check elements
		for (int i = 0; i < elements1.length; i++)
			if (!elements1[i].equals(elements2[i])) return same;
		
		// check interior module
		if (!m1.getInteriorModule().equals("dne") && m2.getInteriorModule().equals("dne") ||
			m1.getInteriorModule().equals("dne") && !m2.getInteriorModule().equals("dne"))
			return same;
		// Interior names of "dne" on both sides count as equal, and exactly one "dne" was
		// rejected above. Otherwise both interior modules are compared by type and then by
		// parameters.
		if (m1.getInteriorModule().equals("dne") && m2.getInteriorModule().equals("dne")) {
			same = true;
			return same;
		}
		
		Module im1 = m1.getInterior();
		Module im2 = m2.getInterior();
		if (im1 == null || im2 == null)
			return same;
		if (!im1.getType().equals(im2.getType()))
			return same;
		
		// check for particular tests specific to each
		// module type
		String type = im1.getType();
		// fetchsitefeed and unlisted interior types print a message and leave same false, so loops
		// around them never match.
		if (type.equals("fetchsitefeed"))
			System.out.println("Check me");
		else if (type.equals("strconcat"))
			same = checkStrconcatCompatibility(im1, im2);
		else if (type.equals("rssitembuilder"))
			same = checkRSSItemCompatibility(im1, im2);
		else if (type.equals("fetch"))
			same = areSameUrlCount(im1, im2);
		else if (type.equals("strreplace"))
			same = areStringReplaceParamsSame(im1, im2);
		else if (type.equals("termextraction"))
			same = checkTermExtraction(im1, im2);
		else if (type.equals("flickr"))
			same = checkFlickrCompatibility(im1, im2);
		else if (type.equals("ysearch"))
			same = checkYsearchCompatibility(im1, im2);
		else if (type.equals("strregex"))
			same = checkStrregexCompatibility(im1, im2);
		else if (type.equals("fetchpage"))
			same = checkFetchPageCompatibility(im1, im2);
		else if (type.equals("translatestring"))
			same = checkTranslateStringCompatibility(im1, im2);
		else if (type.equals("privatestring"))
			same = true;
		else if (type.equals("dateformat"))
			same = true;
		else System.out.println("### INSIDE LOOP " + type);
		return same;
	}
	
	// function to check translate string compatibility
	private boolean checkTranslateStringCompatibility(Module im1, Module im2) {
		boolean same = false;
		Element e1, e2;
		Vector<Object> o1 = im1.getConf().getParams();
		Vector<Object> o2 = im2.getConf().getParams();
		
		// Params are compared by position, and all must be Elements. m2 must have at least as many
		// params as m1, and any extra ones in m2 are ignored.
		for (int i = 0; i < o1.size(); i++) {
			e1 = (Element) o1.get(i);
			e2 = (Element) o2.get(i);
			String value1 = e1.getP().getValueFromType("value");
			String value2 = e2.getP().getValueFromType("value");
			if (!value1.equals(value2))
				return same;
		}
		same = true;
		return same;
	}
	
	// function to check fetchpage compatibility
	private boolean checkFetchPageCompatibility(Module im1, Module im2) {
		boolean same = false;
		Element e1, e2;
		Vector<Object> o1 = im1.getConf().getParams();
		Vector<Object> o2 = im2.getConf().getParams();
		
		// checking same elements
		for (int i = 0; i < o1.size(); i++) {
			e1 = (Element) o1.get(i);
			e2 = (Element) o2.get(i);
			if (!checkSetParamValuePairs(e1.getP(), e2.getP()))
				return same;
		}
		same = true;
		return same;
	}
	
	// function to check strregex compatibility
	private boolean checkStrregexCompatibility(Module im1, Module im2) {
		boolean same = false;
		NamedParamValuePair n;
		Key k;
		Conf c1 = im1.getConf();
		Conf c2 = im2.getConf();
		Keys keys1 = (Keys) c1.getParams().get(0);
		Keys keys2 = (Keys) c2.getParams().get(0);
		
		// check param count is same for both modules
		if (keys1.getAllKeys().size() != keys2.getAllKeys().size())
			return same;
		
		// retrieve all params and values for both modules
		// oversimplification to place all firsts in
		// and parsing issues will occur if
		// param existence somehow differs
		Map<String, String> params1 = new HashMap<String, String>();
		Map<String, String> params2 = new HashMap<String, String>();
		String key, value = "";
		for (int i = 0; i < keys1.getAllKeys().size(); i++) {
			k = keys1.getAllKeys().get(i);
			n = k.getFirst();
			key = n.getValueFromType("value");
			n = k.getSecond();
			value = n.getValueFromType("value");
			params1.put(key, value);
			k = keys2.getAllKeys().get(i);
			n = k.getFirst();
			key = n.getValueFromType("value");
			n = k.getSecond();
			value = n.getValueFromType("value");
			params2.put(key, value);
		}
		
		same = checkMaps(params1, params2);
		return same;
	}
	
	// function to check index terms compatibility
	private boolean checkTermExtraction(Module im1, Module im2) {
		Conf c1 = im1.getConf();
		Conf c2 = im2.getConf();
		// Only the first param's literal value is compared, so that param must be an Element.
		Element e1 = (Element) c1.getParams().get(0);
		Element e2 = (Element) c2.getParams().get(0);
		SetParamValuePair p1 = e1.getP();
		SetParamValuePair p2 = e2.getP();
		String value1 = p1.getValueFromType("value");
		String value2 = p2.getValueFromType("value");
		return value1.equals(value2);
	}
	
	// function to check RSS Item Builder Compatibility
	private boolean checkRSSItemCompatibility(Module im1, Module im2) {
		boolean same = false;
		Element e1, e2;
		Vector<Object> o1 = im1.getConf().getParams();
		Vector<Object> o2 = im2.getConf().getParams();
		SetParamValuePair s1, s2;
		
		// checking same elements
		for (int i = 0; i < o1.size(); i++) {
			e1 = (Element) o1.get(i);
			e2 = (Element) o2.get(i);
			s1 = e1.getP();
			s2 = e2.getP();
			if (!checkSetParamValuePairs(s1, s2))
				return same;
		}
		same = true;
		return same;
	}
	
	// function to check ysearch compatibility
	// making sure that the param sizes are the same
	// as these could vary per search
	private boolean checkYsearchCompatibility(Module im1, Module im2) {
		boolean same = false;
		
		Array a1 = null;
		Array a2 = null;
		Element e1 = null;
		Element e2 = null;
		
		// check param / element difference here
		for (int i = 0; i < im1.getConf().getParams().size(); i++) {
			// Any param that is not an Array is cast to Element, and the last of each kind wins.
			// Both modules must hold one Array and one Element, since both are read without a null
			// check.
			Object o = im1.getConf().getParams().get(i);
			if (o instanceof Array) a1 = (Array) o;
			else e1 = (Element) o;
		}
		for (int i = 0; i < im2.getConf().getParams().size(); i++) {
			Object o = im2.getConf().getParams().get(i);
			if (o instanceof Array) a2 = (Array) o;
			else e2 = (Element) o;
		}
		
		if (a1.getElements().size() != a2.getElements().size())
			return same;
		
		// check the element sizes to ensure that one
		// does not have subkey and the other doesn't
		if (e1.getP().containsType("subkey") && e2.getP().containsType("subkey")) {
			String temp1 = e1.getP().getValueFromType("subkey");
			String temp2 = e2.getP().getValueFromType("subkey");
			if (!temp1.equals(temp2))
				return same;
		} else if (e1.getP().containsType("value") && e2.getP().containsType("value")) {
			// do nothing
		} else return same;
		
		// check arrays compatibility
		for (int i = 0; i < a1.getElements().size(); i++) {
			SetParamValuePair s1 = a1.getElements().get(i);
			SetParamValuePair s2 = a2.getElements().get(i);
			if (!checkSetParamValuePairs(s1, s2))
				return same;
		}
		
		same = true;
		return same;
	}
	
	// function to check flickr compatibility
	// making sure that the text, location and number
	// params are the same
	private boolean checkFlickrCompatibility(Module m1, Module m2) {
		boolean same = false;
		Element e, text1, number1, location1, text2, number2, location2;
		text1 = null; number1 = null; location1 = null;
		text2 = null; number2 = null; location2 = null;
		
		Vector<Object> o1 = m1.getConf().getParams();
		Vector<Object> o2 = m2.getConf().getParams();
		
		// All three of number, location and text must be present in both modules, since their
		// parts are read without a null check.
		for (int i = 0; i < o1.size(); i++) {
			e = (Element) o1.get(i);
			if (e.getName().equals("number"))
				number1 = e;
			else if (e.getName().equals("location"))
				location1 = e;
			else if (e.getName().equals("text"))
				text1 = e;
		}
		for (int i = 0; i < o2.size(); i++) {
			e = (Element) o2.get(i);
			if (e.getName().equals("number"))
				number2 = e;
			else if (e.getName().equals("location"))
				location2 = e;
			else if (e.getName().equals("text"))
				text2 = e;
		}
		
		// checking same elements
		if (!checkSetParamValuePairs(text1.getP(), text2.getP()))
			return same;
		if (!checkSetParamValuePairs(location1.getP(), location2.getP()))
			return same;
		if (!checkSetParamValuePairs(number1.getP(), number2.getP()))
			return same;
		
		same = true;
		return same;
	}
	
	// function to check whether 2 set param value pairs
	// are the same or not. Are both same?
	private boolean checkSetParamValuePairs(SetParamValuePair s1, SetParamValuePair s2) {
		boolean okay = false;
		// If s1 has a subkey, s2 needs the same subkey. If s1 has only a literal value, s2 need
		// only have a value too, and the values themselves are not compared. An s1 with neither
		// always passes.
		if (s1.containsType("subkey")) {
			if (!s2.containsType("subkey"))
				return okay;
			if (!s1.getValueFromType("subkey").equals(s2.getValueFromType("subkey"))) {
				return okay;
			}
		} else if (s1.containsType("value") && !s2.containsType("value"))
			return okay;
		okay = true;
		return okay;
	}
	
	// function to check strconcat value compatibility
	// just want to ensure that elements are the same
	// both element numbers and types
	private boolean checkStrconcatCompatibility(Module im1, Module im2) {
		boolean same = false;
		Array a1 = (Array) im1.getConf().getParams().get(0);
		Array a2 = (Array) im2.getConf().getParams().get(0);
		if (a1.getElements().size() != a2.getElements().size())
			return same;
		for (int i = 0; i < a1.getElements().size(); i++) {
			// The same rule applies per element: literal values must line up by kind, and subkeys
			// must be equal.
			if (a1.getElements().get(i).containsType("value")) {
				if (!a2.getElements().get(i).containsType("value"))
					return same;
			} else if (a1.getElements().get(i).containsType("subkey")) {
				if (!a2.getElements().get(i).containsType("subkey"))
					return same;
				String tempa = a1.getElements().get(i).getValueFromType("subkey");
				String tempb = a2.getElements().get(i).getValueFromType("subkey");
				if (!tempa.equals(tempb))
					return same;
			}
		}
		same = true;
		return same;
	}
	
	// function to determine whether or not
	// 2 string replace parameters are the same or not
	private boolean areStringReplaceParamsSame(Module m1, Module m2) {
		boolean same = false;
		
		Conf c1 = m1.getConf();
		Conf c2 = m2.getConf();
		Rules rules1 = (Rules) c1.getParams().get(0);
		Rules rules2 = (Rules) c2.getParams().get(0);
		
		// same count of rules
		if (rules1.getAllRules().size() != rules2.getAllRules().size())
			return same;
		
		// have to retrieve all params and values
		// for param and find, all represented
		// in maps
		Map<String, String> params1 = new HashMap<String, String>();
		Map<String, String> params2 = new HashMap<String, String>();
		String key, value = "";
		Rule r;
		NamedParamValuePair n;
		for (int i = 0; i < rules1.getAllRules().size(); i++) {
			r = rules1.getAllRules().get(i);
			// Each rule maps its param value to the subkey of its find part. Rules are paired by
			// index, and a repeated param keeps the last find.
			n = r.getPartByName("param");
			key = n.getValueFromType("value");
			n = r.getPartByName("find");
			value = n.getValueFromType("subkey");
			params1.put(key, value);
			r = rules2.getAllRules().get(i);
			n = r.getPartByName("param");
			key = n.getValueFromType("value");
			n = r.getPartByName("find");
			value = n.getValueFromType("subkey");
			params2.put(key, value);
		}
		
		same = checkMaps(params1, params2);
		return same;
	}
	
	// function to check whether or not 2 param
	// renames are the same or not
	private boolean areRenameParamsSame(Module m1, Module m2) {
		boolean same = false;
		
		Conf c1 = m1.getConf();
		Conf c2 = m2.getConf();
		Rules rules1 = (Rules) c1.getParams().get(0);
		Rules rules2 = (Rules) c2.getParams().get(0);
		
		// same count of rules
		if (rules1.getAllRules().size() != rules2.getAllRules().size())
			return same;
		
		// have to retrieve all params and values
		// for field and op, all represented
		// in maps
		Map<String, String> params1 = new HashMap<String, String>();
		Map<String, String> params2 = new HashMap<String, String>();
		String key, value = "";
		Rule r;
		NamedParamValuePair n;
		for (int i = 0; i < rules1.getAllRules().size(); i++) {
			r = rules1.getAllRules().get(i);
			// Each rule maps its field value to its op value, paired by index.
			n = r.getPartByName("field");
			key = n.getValueFromType("value");
			n = r.getPartByName("op");
			value = n.getValueFromType("value");
			params1.put(key, value);
			r = rules2.getAllRules().get(i);
			n = r.getPartByName("field");
			key = n.getValueFromType("value");
			n = r.getPartByName("op");
			value = n.getValueFromType("value");
			params2.put(key, value);
		}
		
		same = checkMaps(params1, params2);
		return same;
	}
	
	// function to determine whether or not 2 uniq
	// modules have the same params
	private boolean areUniqParamsSame(Module m1, Module m2) {
		
		Conf c1 = m1.getConf();
		Conf c2 = m2.getConf();
		Element e1 = (Element) c1.getParams().get(0);
		Element e2 = (Element) c2.getParams().get(0);
		String value1 = e1.getP().getValueFromType("value");
		String value2 = e2.getP().getValueFromType("value");
		return value1.equals(value2);
	}
	
	// function to determine whether or not 2 regex
	// modules have the same params
	private boolean areRegexParamsSame(Module m1, Module m2) {
		boolean same = false;
		
		Conf c1 = m1.getConf();
		Conf c2 = m2.getConf();
		Rules rules1 = (Rules) c1.getParams().get(0);
		Rules rules2 = (Rules) c2.getParams().get(0);
		
		// same count of rules
		if (rules1.getAllRules().size() != rules2.getAllRules().size())
			return same;
		
		// map each field to its regex flag string
		Map<String, String> params1 = new HashMap<String, String>();
		Map<String, String> params2 = new HashMap<String, String>();
		String key, value = "";
		Rule r;
		NamedParamValuePair n;
		for (int i = 0; i < rules1.getAllRules().size(); i++) {
			r = rules1.getAllRules().get(i);
			n = r.getPartByName("field");
			key = n.getValueFromType("value");
			// Only the field and its four match flags are compared.
			value = getRegexValue(r);
			params1.put(key, value);
			r = rules2.getAllRules().get(i);
			n = r.getPartByName("field");
			key = n.getValueFromType("value");
			value = getRegexValue(r);
			params2.put(key, value);
		}
		
		same = checkMaps(params1, params2);
		return same;
	}
	
	// function to generate a boolean value string
	// for regex parsing
	public String getRegexValue(Rule r) {
		// Flags are in the order globalmatch, singlelinematch, multilinematch, casematch; e.g. a
		// rule with only globalmatch and casematch gives "1001".
		String value = "";
		if (r.hasPartByName("globalmatch"))
			value += "1";
		else value += "0";
		if (r.hasPartByName("singlelinematch"))
			value += "1";
		else value += "0";
		if (r.hasPartByName("multilinematch"))
			value += "1";
		else value += "0";
		if (r.hasPartByName("casematch"))
			value += "1";
		else value += "0";
		return value;
	}
	
	// function to determine whether or not 2 filter
	// modules have the same params
	private boolean areFilterParamsSame(Module m1, Module m2) {
		boolean same = false;
		
		Element e;
		String mode1 = "";
		String mode2 = "";
		String combine1 = "";
		String combine2 = "";
		Conf c1 = m1.getConf();
		Conf c2 = m2.getConf();
		Rules rules1 = null;
		Rules rules2 = null;
		
		// collect mode, combine and rules params
		for (int i = 0; i < c1.getParams().size(); i++) {
			Object o = c1.getParams().get(i);
			if (o instanceof Element) {
				e = (Element) o;
				if (e.getName().equals("MODE"))
					mode1 = e.getP().getValueFromType("value");
				else combine1 = e.getP().getValueFromType("value");
			}
			else if (o instanceof Rules) {
				rules1 = (Rules) o;
			}
		}
		for (int i = 0; i < c2.getParams().size(); i++) {
			Object o = c2.getParams().get(i);
			if (o instanceof Element) {
				e = (Element) o;
				if (e.getName().equals("MODE"))
					mode2 = e.getP().getValueFromType("value");
				else combine2 = e.getP().getValueFromType("value");
			}
			else if (o instanceof Rules) {
				rules2 = (Rules) o;
			}
		}
		
		// same count of rules
		if (rules1.getAllRules().size() != rules2.getAllRules().size())
			return same;
		
		// check mode is the same
		if (!(mode1.equals(mode2)))
			return same;
		
		// check combine is same
		if (!(combine1.equals(combine2)))
			return same;
		
		// put every field/op rule pair in maps
		Map<String, String> rulemap1 = new HashMap<String, String>();
		Map<String, String> rulemap2 = new HashMap<String, String>();
		Rule r;
		NamedParamValuePair n;
		String key, value;
		// Field and op pairs are mapped as in rename, paired by index.
		for (int i = 0; i < rules1.getAllRules().size(); i++) {
			r = rules1.getAllRules().get(i);
			n = r.getPartByName("field");
			key = n.getValueFromType("value");
			n = r.getPartByName("op");
			value = n.getValueFromType("value");
			rulemap1.put(key, value);
			
			r = rules2.getAllRules().get(i);
			n = r.getPartByName("field");
			key = n.getValueFromType("value");
			n = r.getPartByName("op");
			value = n.getValueFromType("value");
			rulemap2.put(key, value);
		}
		same = checkMaps(rulemap1, rulemap2);
		
		return same;
	}
}
