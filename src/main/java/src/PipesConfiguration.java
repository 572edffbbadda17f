/*
 * Holds a pipe as a graph: modules keyed by id, and wires that link a source module's port to a
 * port or field of a target module. Callers fill it with modules and wires, then run the metric
 * passes. The profile pass derives counts, conf complexity, wired and computed fields, module-type
 * variety, subpipes and fan-out, and stores them in fields that the getters read. The URL pass
 * gathers address strings from URL-carrying module types and counts loop modules. Metric fields
 * hold their defaults until those passes run.
 */
package src;

import conf.Array;
import conf.Conf;
import conf.Element;
import conf.Key;
import conf.Keys;
import conf.SetParamValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PipesConfiguration implements Cloneable {

	/**
	 * Keyed by module id: addModule refuses an id already present, and get returns null for an
	 * unknown id.
	 */
	private Map<String, Module> modules = new HashMap<String, Module>();

	/**
	 * Created in the constructor. Order matters because getInput takes the first matching wire and
	 * removeWire removes the first wire with a given id.
	 */
	private List<Wire> wires;
	
	/**
	 * Filled by printProfile; numModules() and numWires() also refresh their own counts.
	 */
	private int numModules;
	private int numWires;
	private int complexity;
	private int height;
	private int fieldsWired;
	private int fieldsComputed;
	private int uniqueModuleTypes;
	private int subpipes;
	private int totalFanOut;
	/**
	 * Derived ratios set by printProfile, and 0.0 when there are no modules.
	 */
	private double averageFanOut;
	private double wiresToModules;
	/**
	 * Overwritten by populateUrls with the number of "loop" modules.
	 */
	private int advancedModules;
	
	private Vector<String> urls = new Vector<String>();

	/**
	 * Get the module with the given id.
	 * 
	 * @param id
	 * @return the module, or null if there is none with this id
	 */
	public Module get(String id) {
		if (modules.containsKey(id))
			return modules.get(id);
		else
			return null;
	}

	/**
	 * Scans wires in list order for the first one whose target is m's "_INPUT" port, and returns
	 * that wire's source module. Returns null if there is no such wire or if the source id is not
	 * in modules.
	 */
	public Module getInput(Module m) {
		Module input = null;
		for (int i=0; i < wires.size(); i++) {
			Wire w = wires.get(i);
			if (w.getTgt().getModuleId().equals(m.getId()) && w.getTgt().getId().equals("_INPUT")) {
				String s = w.getSrc().getModuleId();
				return this.get(s);
			}
		}
		return input;
	}
	
	/**
	 * Reads the first id in m.destinations rather than the wires, and returns null when that list
	 * is empty.
	 */
	public Module getOutput(Module m) {
		Module output = null;
		if (m.destinations.size() > 0) {
			String s = m.destinations.get(0);
			return this.get(s);
		}
		
		return output;
	}
	/**
	 * Replaces urls on each call, so repeated calls do not pile up entries. Modules come in
	 * HashMap iteration order, so URL order does not follow insertion order.
	 */
	public void populateUrls() {
		//Check each module of a url-carrying type and grab all of its conf entries marked value; count loop modules
		Iterator<String> itr = modules.keySet().iterator();
		int loops = 0;
		urls = new Vector<String>();
		Vector<String> mod_urls = new Vector<String>();
		while (itr.hasNext()) {
			String current = itr.next();
			Module mod = modules.get(current);
			if (typeContainsUrls(mod.getType())) {
				//add all possible urls to the url list
				mod_urls = new Vector<String>();
				mod_urls = getUrlsFromMod(mod);
				for (int i = 0; i < mod_urls.size(); i++)
					urls.add(mod_urls.get(i));
			}
			else if (mod.getType().equals("loop")) {
				loops++;
			}
		}
		// Overwrites the count; it does not add to an earlier value.
		advancedModules = loops;	
	}
	
	private String getUrlFromUrlBuilder(Conf c) {
		String url = "";
		String buildingUrl = "";
		String base = "";
		Vector<String> path = new Vector<String>();
		Vector<String> query = new Vector<String>();
		Vector<String> params = new Vector<String>();
		for (int i = 0; i < c.getParams().size(); i++) {
			Object o = c.getParams().get(i);
			if (o instanceof Element) {
				Element e = (Element) o;
				if (e.getP().containsType("value"))
					base = e.getP().getValueFromType("value");
				else
					return url;
				}
			else if (o instanceof Array) {
				Array a = (Array) o;
				for (int j = 0; j < a.getElements().size(); j++) {
					SetParamValuePair s = a.getElements().get(j);
					if (s.containsType("value")) {
						if (!s.getValueFromType("value").equals("")) {
							path.add(s.getValueFromType("value"));
						}
					}	
					else
						return url;
				}
			}
			else if (o instanceof Keys) {
				Keys ks = (Keys) o;
				for (int j = 0; j< ks.getAllKeys().size(); j++) {
					Key k = ks.getAllKeys().get(j);
					if (k.getFirst().containsType("value") && k.getSecond().containsType("value")) {
						// A pair is kept when either side is non-empty. The stored strings are
						// read from the parts named "key" and "value", not from first and second.
						if (!k.getFirst().getValueFromType("value").equals("") || !k.getSecond().getValueFromType("value").equals("")) {
							query.add(k.getNPVPByName("key").getValueFromType("value"));
							params.add(k.getNPVPByName("value").getValueFromType("value"));
						}
					}
					else
						return url;
				}
				
			}
		}
		
		//build together all the bits from above
		buildingUrl = base;
		String encoder = "UTF-8";
		
		// If encoding throws, the method returns "" instead of a partial URL.
		try {
			if (path.size() > 0) {
				// The trailing slash is trimmed so that joining path segments with "/" does not
				// produce "//".
				if (buildingUrl.endsWith("/"))
					buildingUrl = buildingUrl.substring(0, buildingUrl.length()-1);
				for (int i = 0; i < path.size(); i++) {
					buildingUrl += "/";
					buildingUrl += URLEncoder.encode(path.get(i),encoder);
				}
			}
			if (query.size() > 0) {
				buildingUrl += "?";
				for (int i = 0; i < query.size(); i++) {
					buildingUrl += URLEncoder.encode(query.get(i),encoder);				
					buildingUrl += "=";      
					buildingUrl += URLEncoder.encode(params.get(i),encoder);
					// Puts "&" only between pairs, never after the last one.
					if ((i+1) < query.size())
						buildingUrl += "&";
				}
			}
		}
		catch (Exception e) {
			return url;
		}
		url = buildingUrl;
		return url;
	}
	
	
	
	/**
	 * Runs once per conf parameter and lets the module type pick which parameters yield URLs. A
	 * urlbuilder hands the whole conf to the builder once and then stops, and a conf with no
	 * parameters yields nothing for any type.
	 */
	private Vector<String> getUrlsFromMod(Module m) {
		Vector<String> u = new Vector<String>();
		Conf c = m.getConf();
		String type = m.getType();
		for (int i = 0; i < c.getParams().size(); i ++) {
			Object o = c.getParams().get(i);
			if (type.equals("urlbuilder")) {
				String builtUrl = getUrlFromUrlBuilder(c);
				if (!builtUrl.equals(""))
					u.add(builtUrl);
				break;
			}
			else if (type.equals("fetch") || type.equals("fetchsitefeed") || type.equals("feedautodiscovery")) {
				if (o instanceof Array) {
					Array a = (Array) o;
					for (int j = 0; j < a.getElements().size(); j++) {
						SetParamValuePair s = a.getElements().get(j);
						if (s.containsType("value"))
							u.add(s.getValueFromType("value"));
					}
				}	
			}
			else if (type.equals("fetchpage") || type.equals("fetchdata")) {
				if (o instanceof Element) {
					Element e = (Element) o;
					SetParamValuePair s = e.getP();
					if (e.getName().equals("URL") && s.containsType("value"))
						u.add(s.getValueFromType("value"));
				}
			}
			else if (type.equals("ysearch")) {
				if (o instanceof Array) {
					Array a = (Array) o;
					for (int j = 0; j < a.getElements().size(); j++) {
						SetParamValuePair s = a.getElements().get(j);
						if (s.containsType("value"))
							u.add(s.getValueFromType("value"));
					}
				}
			}
			else if (type.equals("flickr")) {
				// This fixed address is added once per conf parameter, so a conf with three
				// parameters yields three identical entries; the same holds for gbase and ylocal.
				u.add("http://www.flickr.com/");
			}
			
			else if (type.equals("gbase")) {
				u.add("http://www.google.com/");
			}
			else if (type.equals("ylocal")) {
				u.add("http://www.yahoo.com/");
			}
			
			else if (type.equals("csv")) {
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.getName().equals("URL")) {
						SetParamValuePair s = e.getP();
						if (s.containsType("value"))
							u.add(s.getValueFromType("value"));
					}
				}
			}
			else if (type.equals("yql")) {
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.getName().equals("envURL")) {
						SetParamValuePair s = e.getP();
						if (s.containsType("value"))
							u.add(s.getValueFromType("value"));
					}
				}
			}
			
			else if (type.equals("urlinput")) {
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.getName().equals("default")) {
						SetParamValuePair s = e.getP();
						if (s.containsType("value"))
							u.add(s.getValueFromType("value"));
					}
				}
			}
			else
				System.out.println("Error with getting urls");
			
		}
		
		return u;
	}
	
	/**
	 * The accepted types match the branches of getUrlsFromMod. As a result, populateUrls never
	 * reaches that method's error branch.
	 */
	public boolean typeContainsUrls(String s) {
		if (s.equals("fetch") || s.equals("urlbuilder") || s.equals("feedautodiscovery") || 
		    s.equals("fetchsitefeed") || s.equals("fetchdata")|| s.equals("fetchpage") || 
		    s.equals("ysearch") || s.equals("urlinput") || s.equals("gbase") || s.equals("flickr") ||
		    s.equals("ylocal") || s.equals("csv") || s.equals("yql"))
			return true;
		else
			return false;
	}

	
	/**
	 * modules and urls are already created where they are declared, and the double ratios default
	 * to 0.0.
	 */
	public PipesConfiguration() {
		wires = new Vector<Wire>();
		
		numModules = 0;
		numWires = 0;
		complexity = 0;
		height = 0;
		subpipes = 0;
		fieldsWired = 0;
		fieldsComputed = 0;
		totalFanOut = 0;
		advancedModules = 0;
	}

	/**
	 * Returns "" on success or a message on a duplicate id; an existing module is never replaced.
	 */
	public String addModule(String id, Module m) {
		if (modules.containsKey(id))
			return "Another Module Exists with this ID";

		modules.put(id, m);
		return "";
	}

	public String removeModule(String id) {
		if (modules.remove(id) == null)
			return "The ID does not exist";
		return "";
	}

	/**
	 * Does no duplicate or endpoint check and always returns "".
	 */
	public String addWire(Wire w) {
		wires.add(w);
		return "";
	}

	/**
	 * Removes only the first wire with this id. Returning right after the removal keeps the loop
	 * from reading past the shrunk list.
	 */
	public String removeWire(String id) {
		int size = wires.size();
		for (int i = 0; i < size; i++) {
			Wire current = wires.get(i);
			if (current.getId().equals(id)) {
				wires.remove(i);
				return "";
			}
		}

		return "The ID does not exist";
	}

	public Map<String, Module> getModules() {
		return modules;
	}

	public List<Wire> getWires() {
		return wires;
	}

	private void setModules(Map<String, Module> mods) {
		modules = mods;
	}

	private void setWires(List<Wire> wires) {
		this.wires = wires;
	}

	/**
	 * Both endpoint ids of every wire must be in modules, or get returns null and the print call
	 * throws.
	 */
	public void printBasic() {
		int size = wires.size();
		for (int i = 0; i < size; i++) {
			Wire current = wires.get(i);
			modules.get(current.getSrc().getModuleId()).printMeBasic();
			System.out.print(" -- ");
			modules.get(current.getTgt().getModuleId()).printMeBasic();
			System.out.print("\n");
		}
	}

	public void printModules() {
		Collection<Module> c = modules.values();
		Iterator<Module> itr = c.iterator();
		while (itr.hasNext())
			itr.next().printMeComplete();
	}

	public void printWires() {
		int size = wires.size();
		for (int i = 0; i < size; i++) {
			wires.get(i).printMeComplete();
			// Puts a newline between wires but not after the last one.
			if (i < size - 1)
				System.out.print("\n");
		}
	}

	/**
	 * Builds a fresh instance through the constructor, so metric fields and urls start at their
	 * defaults. Modules are re-keyed by the clone's getId(), not the old map key, and each module
	 * and wire goes through its own clone.
	 */
	@Override
	public PipesConfiguration clone() {
		PipesConfiguration pc = new PipesConfiguration();
		// Add all modules
		Iterator<Module> itr = modules.values().iterator();
		while (itr.hasNext()) {
			Module m = itr.next();
			Module cloned = m.clone();
			pc.addModule(cloned.getId(), cloned);
		}
		// Add all wires
		Iterator<Wire> wireItr = wires.iterator();
		while (wireItr.hasNext()) {
			Wire w = wireItr.next();
			Wire wCloned = w.clone();
			pc.addWire(wCloned);
		}

		return pc;
	}

	/**
	 * Does a linear equals() search; a null element in the list would throw.
	 */
	public boolean hasValue(List<String> list, String value) {
		boolean hasValue = false;

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(value)) {
				hasValue = true;
				return hasValue;
			}
		}

		return hasValue;

	}

	/**
	 * Recounts modules and wires, and sums conf complexity, unique types, "pipe"-prefixed subpipes
	 * and destinations fan-out. It stores everything and returns one tab-separated row. hgt is
	 * stored as given, not computed. Example: complexity 10 with 3 field wires gives computed 7,
	 * and 4 modules with fan-out 6 give an average of 1.5.
	 */
	public String printProfile(int hgt) {
		int numMods = this.numModules();
		int numWirs = this.numWires();
		List<String> moduleTypes = new ArrayList<String>();
		int complex = 0;

		int wired = 0;
		// These fields are summed in place, so they are reset here to keep repeated calls from
		// adding up.
		subpipes = 0;
		totalFanOut = 0;
		Iterator<String> it = this.modules.keySet().iterator();
		while (it.hasNext()) {
			String temp = it.next();
			Module m = this.modules.get(temp);

			if (m.getType().startsWith("pipe"))
				subpipes++;
			
			complex += m.getConf().getComplexity();

			if (!hasValue(moduleTypes, m.getType()))
				moduleTypes.add(m.getType());
			
			totalFanOut += m.destinations.size();
		}

		// count wires that feed a field rather than a module input
		for (int i = 0; i < this.wires.size(); i++) {
			Wire w = this.wires.get(i);
			// Wires into "_INPUT" or "_OTHER", "_OTHER1" to "_OTHER3" feed module inputs. Any
			// other target id counts as a wired field.
			if (!(w.getTgt().getId().equals("_INPUT")) && !(w.getTgt().getId().equals("_OTHER")) && !(w.getTgt().getId().equals("_OTHER1")) &&
					!(w.getTgt().getId().equals("_OTHER2")) && !(w.getTgt().getId().equals("_OTHER3")))
				wired++;
		}

		int computed = complex - wired;

		uniqueModuleTypes = moduleTypes.size();
		
		// The column order is modules, wires, complexity, height, wired, computed, unique types,
		// subpipes.
		String profile = " " + numMods + "\t " + numWirs + "\t" + complex + "\t"+ hgt + "\t" + 
		wired + "\t" + computed + "\t" + uniqueModuleTypes + "\t"+ subpipes;

		numModules = numMods;
		numWires = numWirs;
		complexity = complex;
		height = hgt;
		fieldsWired = wired;
		fieldsComputed = computed;
		// Guards the divisions: with zero modules the ratios are set to 0.0 rather than left as
		// NaN.
		if (numModules > 0) {
			averageFanOut = (double) totalFanOut / numModules;
			wiresToModules = (double) fieldsWired / numModules;
		}
		else {
			averageFanOut = 0.0;
			wiresToModules = 0.0;
		}
		
		return profile;

	}

	/**
	 * Refreshes the stored count from the map before returning it, while getNumModules returns
	 * whatever was last stored.
	 */
	public int numModules() {
		this.setNumModules();
		return numModules;
	}

	public int numWires() {
		this.setNumWires();
		return numWires;
	}

	public int getNumModules() {
		return numModules;
	}

	public void setNumModules() {
		this.numModules = modules.values().size();
	}

	public int getNumWires() {
		return numWires;
	}

	public void setNumWires() {
		this.numWires = wires.size();
		this.numWires = numWires;
	}

	public int getComplexity() {
		return complexity;
	}

	public void setComplexity(int complexity) {
		this.complexity = complexity;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getFieldsWired() {
		return fieldsWired;
	}

	public void setFieldsWired(int fieldsWired) {
		this.fieldsWired = fieldsWired;
	}

	public int getFieldComputed() {
		return fieldsComputed;
	}

	public void setFieldComputed(int fieldComputed) {
		this.fieldsComputed = fieldComputed;
	}

	public int getUniqueModuleTypes() {
		return uniqueModuleTypes;
	}

	public void setUniqueModuleTypes(int uniqueModuleTypes) {
		this.uniqueModuleTypes = uniqueModuleTypes;
	}

	public int getSubpipes() {
		return subpipes;
	}

	public void setSubpipes(int subpipes) {
		this.subpipes = subpipes;
	}
	
	public int getTotalFanOut() {
		return totalFanOut;
	}
	
	public double getAverageFanOut() {
		return averageFanOut;
	}
	
	public double getWiresToModules() {
		return wiresToModules;
	}
	
	/**
	 * Counts modules of type filter, uniq or sort, walking the map by key.
	 */
	public int getOrderIndepOpCount() {
		Iterator<String> it = this.modules.keySet().iterator();
		int count = 0;
		while (it.hasNext()){
			String current = it.next();
			Module m = modules.get(current);
			//Check is order independent
			if (isOrderIndepOp(m))
				count++;
		}
		return count;
	
	}
	
	private boolean isOrderIndepOp(Module m) {
		String type = m.getType();
		if (type.equals("filter") || type.equals("uniq") || type.equals("sort"))
			return true;
		else
			return false;
	}

	public Vector<String> getUrls() {
		return urls;
	}

	public void setUrls(Vector<String> urls) {
		this.urls = urls;
	}

	public int getAdvancedModules() {
		return advancedModules;
	}

	public void setAdvancedModules(int advancedModules) {
		this.advancedModules = advancedModules;
	}

	private void addToAdvancedModules() {
		advancedModules++;
	}
}
