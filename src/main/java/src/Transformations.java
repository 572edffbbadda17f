/*
 * Rewrites a pipe held in a PipesConfiguration. The pipe is a map of modules by id plus a list of
 * wires, each joining a source module terminal to a target module terminal. Each transformation
 * finds modules by type through getModuleType and edits the wires and the module map in place. It
 * then calls reBuildGraph so that every module's sources and destinations lists match the wire
 * list again; lookups made between an edit and that rebuild read old adjacency. Many public
 * methods return how many rewrites they made. The reachable set, the four type counters and the
 * static pipeid are state shared across calls.
 */
package src;

import conf.Array;
import conf.Conf;
import conf.Element;
import conf.Key;
import conf.Keys;
import conf.NamedParamValuePair;
import conf.ParamValuePair;
import conf.Pattern;
import conf.Rule;
import conf.Rules;
import conf.SetParamValuePair;
import conf.Source;
import conf.Target;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tests.TestResponse;

/**
 * The type-name arrays (fetchNames, unionNames, sortNames and the rest), the database connection
 * read by checkUrl and isOperator are used unqualified, so they are inherited from Utils or
 * Constants. getModuleType matches module types against those arrays exactly.
 */
public class Transformations extends Utils implements Constants {
	private PipesConfiguration pc; //references whole config
	private SymbolTable symbolTable; //keeps track of all source constants
	private Vector<String> reachable; //keeps track of all reachable modules from output
	boolean decomposed; //boolean to check if decomposed has been run
	/**
	 * These four counters tally the sort, filter, uniq and regex modules that standardizeFilters
	 * finds directly after a fetch. Only the constructors set them to zero, so each further call
	 * to standardizeFilters adds to the previous totals.
	 */
	public int sort;
	public int filter;
	public int unique;
	public int regex;
	/**
	 * Static, so one value serves every instance: the three-argument constructor overwrites it,
	 * while the two-argument one keeps whatever an earlier instance stored. checkUrl binds it as
	 * the id in its query, and it is also printed in progress lines and passed to
	 * Smells.checkForDisconnected.
	 */
	private static String pipeid;
	
	//Takes an already built configuration into Transformations and
	//builds the graph if requested
	public Transformations(PipesConfiguration p, boolean graph, String pid) {
		// The symbol table reflects the configuration as it stands here; findDuplicateSources and
		// findStringAbstractions rebuild it before use, so later edits do not leave them reading
		// old constants.
		pc = p;
		symbolTable = new SymbolTable(pc);
		if (graph) {
			// buildGraph appends to each module's sources and destinations without clearing them,
			// so passing graph as true is only correct while those lists are still empty;
			// reBuildGraph is the clearing variant.
			buildGraph();
		}
		// updateReachable walks sources lists, so it must run after the graph build; with graph
		// false it relies on lists filled earlier, and if they are empty reachable holds just
		// _OUTPUT.
		updateReachable();
		decomposed = false;
		sort = 0;
		filter = 0;
		unique = 0;
		regex = 0;
		pipeid = pid;
	}
	
	//Takes an already built configuration into Transformations and
	//builds the graph if requested
	public Transformations(PipesConfiguration p, boolean graph) {
		// Same setup as the three-argument constructor, but pipeid is left as it was, so printed
		// messages and checkUrl use whatever id the static field already holds.
		pc = p;
		symbolTable = new SymbolTable(pc);
		if (graph) {
			buildGraph();
		}
		updateReachable();
		decomposed = false;
		sort = 0;
		filter = 0;
		unique = 0;
		regex = 0;
	}
	
/************************** Finding Patterns *****************************/	
	public void findPatterns() {
		// Enumerates, for every fetch, each two-module chain fetch -> destination and each
		// three-module chain fetch -> destination -> next destination, following destinations
		// lists in order. Example: a fetch with two destinations that each have two destinations
		// yields two pairs and four triples.
		Vector<Module> fetchMods = getModuleType(fetchNames);
		Vector<Vector<Module>> potentialPatterns2 = new Vector<Vector<Module>>();
		Vector<Vector<Module>> potentialPatterns3 = new Vector<Vector<Module>>();
		for (int i = 0; i < fetchMods.size(); i++) {
			Module first = fetchMods.get(i);
			for (int j = 0; j < first.destinations.size(); j++) {
				String secondID = first.destinations.get(j);
				Module second = pc.getModules().get(secondID);
				Vector<Module> temp = new Vector<Module>();
				temp.add(first);
				temp.add(second);
				potentialPatterns2.add(temp);
				for (int k = 0; k < second.destinations.size(); k++) {
					String thirdID = second.destinations.get(k);
					Module third = pc.getModules().get(thirdID);
					temp = new Vector<Module>();
					temp.add(first);
					temp.add(second);
					temp.add(third);
					potentialPatterns3.add(temp);
				}
			}
		}
	}
	
/************************** Remove Operations **************************/
	
	/*
	 * Remove sources found in errors section of JSON response
	 */
	
	public int removeDeprecatedSources(Analyzer analyzer, JSONObject json) {
		// Works from a validation response. Each key under errors.modules is a module id, and the
		// URLs that getUrlsFromRaw pulls from that module's messages are matched against the
		// module's literal URLs with isSameURL. The count returned is one per matching builder
		// value or removed fetch entry.
		int removed = 0;
		int trials = 0;
		try {
			JSONObject errors = json.optJSONObject("errors");
			// When the passed response carries no errors object, the original pipe string is sent
			// again through TestResponse and the fresh response decoded, for at most three
			// attempts.
			while (errors == null && trials < 3) {
				String original = analyzer.getOriginalString();
				String original_response = TestResponse.getResponse(original);
				JSONObject original_json = JSONResponse.decodeResponse(original_response);
				errors = original_json.optJSONObject("errors");
				trials++;
			}
			
			// Returns 0 when errors is still null or when the retry counter has reached three. A
			// JSONException anywhere in the method is printed, and the count reached so far is
			// returned.
			if (trials == 3 || errors == null) {
				return 0;
			}
			JSONObject modules = errors.getJSONObject("modules");
			Iterator<String> it = modules.keys();
			while (it.hasNext()) {
				String key = it.next();
				Module module = pc.getModules().get(key);
				// Error keys that name no module in the configuration are skipped, so reports
				// about modules already removed do nothing.
				if (module != null) {
					JSONArray messages = modules.getJSONArray(key);
					Vector<String> rawMessages = new Vector<String>();
					for (int i = 0; i< messages.length(); i++) {
						JSONObject mes = messages.getJSONObject(i);
						String m = mes.getString("message");
						rawMessages.add(m);
					}
					Vector<String> toRemove = getUrlsFromRaw(rawMessages);
					// A urlbuilder is removed whole through removeModules when any of its Element
					// values matches a reported URL. Its _INPUT wire, if it has one, is stretched
					// to the builder's output target.
					if (module.getType().equals("urlbuilder")) {
						for (int i = 0; i < module.getConf().getParams().size(); i++) {
							if (module.getConf().getParams().get(i) instanceof Element) {
								Element e = (Element) module.getConf().getParams().get(i);
								SetParamValuePair s = e.getP();
								if (s.containsType("value")) {
									String value = s.getValueFromType("value");
									for (int j = 0; j < toRemove.size(); j++) {
										if (isSameURL(toRemove.get(j), value)) {											
											removeModules(module);
											removed++;
											break;
										}
									}
								}
							}
						}
					} else if (module.getType().equals("fetch") || module.getType().equals("fetchsitefeed")) {
						// For fetch and fetchsitefeed, the first param is taken as the URL Array.
						// Matching entries are deleted in place, and i-- keeps the scan on the
						// entry that shifts into the freed slot. Only literal value entries are
						// compared, so wired URL entries stay.
						Array a = (Array) module.getConf().getParams().get(0);
						for (int i = 0; i < a.getElements().size(); i++) {
							SetParamValuePair s = a.getElements().get(i);
							if (s.containsType("value")) {
								String value = s.getValueFromType("value");
								for (int j = 0; j < toRemove.size(); j++) {
									if (isSameURL(toRemove.get(j), value)) {
										a.getElements().remove(i);
										i--;
										removed++;
										break;
									}
								}
							}
							// Once the Array is empty, the fetch is deleted along with its wires
							// and any neighbours removeModuleAndWires cascades to, and the scan of
							// this module stops.
							if (a.getElements().size() == 0) {
								removeModuleAndWires(module);
								break;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return removed;
	}
	
	/**
	 * Removes a generator module with 0 parameters (array of strings)
	 * @return
	 */
	public int removeBlankGeneratorModules() {
		// Covers the fetchNames, fetchsitefeedNames and feedAutoDiscovery groups. A module counts
		// as blank only when its first param is an Array with no entries; firstElement throws
		// NoSuchElementException for a module whose conf has no params. remove stretches the
		// module's input wire to its output target and rebuilds the graph.
		int blank = 0;
		Vector<Module> mods = getModuleType(fetchNames);
		mods.addAll(getModuleType(fetchsitefeedNames));
		mods.addAll(getModuleType(feedAutoDiscovery));
		for (int i = 0; i < mods.size(); i++) {
			Module m = mods.get(i);
			conf.Object o = m.getConf().getParams().firstElement();
			if (o instanceof Array) {
				Array a = (Array) o;
				if (a.getElements().size() == 0) {
					remove(m);
					blank++;
				}
			}
		}
		return blank;
	}
	
	/**
	 * Removes object without source
	 * @return
	 */
	public int removeSway() {
		// Deletes operators that have no real upstream; the types on the exclusion list below
		// produce items or values themselves and are kept. After each deletion through remove and
		// a rebuild, the key iteration restarts because the map has changed. A deletion can also
		// leave the next module sourceless, which the rescan then catches. Example: an orphan
		// operator b feeding c goes first, then c is found with no sources and goes too.
		int sway = 0;
		Iterator<String> itr = pc.getModules().keySet().iterator();
		while(itr.hasNext()) {
			String id = itr.next();
			// Modules stored under an empty id, and ids whose get returns null, are passed over.
			if (id.equals("")) continue;
			Module m = pc.get(id);
			if (m == null) continue;
			// Generators, inputs, builders, sub-pipes (types starting with pipe: or containing
			// Pipe:) and the output are exempt by type, and the module with id _OUTPUT is exempt
			// whatever its type.
			if (!(m.getType().equals("csv") ||
					m.getType().equals("feedautodiscovery") ||
					m.getType().equals("fetch") ||
					m.getType().equals("fetchdata") ||
					m.getType().equals("fetchpage") ||
					m.getType().equals("fetchsitefeed") ||
					m.getType().equals("flickr") ||
					m.getType().equals("gbase") ||
					m.getType().equals("itembuilder") ||
					m.getType().equals("rssitembuilder") ||
					m.getType().equals("ylocal") ||
					m.getType().equals("yql") ||
					m.getType().equals("ysearch") ||
					m.getType().equals("dateinput") ||
					m.getType().equals("locationinput") ||
					m.getType().equals("numberinput") ||
					m.getType().equals("privateinput") ||
					m.getType().equals("textinput") ||
					m.getType().equals("urlinput") ||
					m.getType().equals("urlbuilder") ||
					m.getType().equals("strconcat") ||
					m.getType().equals("datebuilder") ||
					m.getType().equals("privatestring") ||
					m.getType().startsWith("pipe:") ||
					m.getType().startsWith("locationbuilder") ||
					m.getType().equals("output") ||
					m.getType().contains("Pipe:") ||
					m.getType().equals("_OUTPUT") ||
					m.getId().equals("_OUTPUT"))) {
				 // First case: the module has no sources and is not flagged isInteriorModule;
				 // interior modules are kept even when nothing is wired to them.
				 if (m.sources.size() <= 0 && !m.isInteriorModule) {
					sway++;
					remove(m);
					reBuildGraph();
					itr = pc.getModules().keySet().iterator();
				 } else if (m.sources.size() > 0 && !m.getType().equals("union")) {
					// Second case, for non-union modules that do have sources: if no incoming wire
					// lands on _INPUT, only parameter wires reach the module, and it is removed as
					// well.
					boolean top = true;
					for (int j = 0; j < pc.getWires().size() && top; j++) {
						Wire w = pc.getWires().get(j);
						if (w.getTgt().getModuleId().equals(m.getId()) && w.getTgt().getId().equals("_INPUT")) {
							top = false;
						}
					}
					if (top) {
						sway++;
						remove(m);
						reBuildGraph();
						itr = pc.getModules().keySet().iterator();
					}
				 }
			 }				
			}
		return sway;
	}
	
	/**
	 * Checks if two URLs if equal (minus http / www)
	 * @param a
	 * @param b
	 * @return
	 */
	private boolean isSameURL(String a, String b) {
		String aroot;
		String broot;
		String[] aparts = a.split("://");
		String[] bparts = b.split("://");
		aroot = aparts[aparts.length-1];
		broot = bparts[bparts.length-1];
		if (aroot.equals(broot)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the URLs that have issues from an array and adds to vector
	 * @param raw
	 * @return
	 */
	private Vector<String> getUrlsFromRaw(Vector<String> raw) {
		Vector<String> urls = new Vector<String>();
		for (int i = 0; i < raw.size(); i++) {
			String rawString = raw.get(i);
			// Each message is split on single spaces and only its first token starting with http
			// or www is kept, verbatim. Trailing punctuation therefore stays on the URL, and
			// messages without such a token add nothing.
			String[] parsed = rawString.split(" ");
			for (int j = 0; j < parsed.length; j++) {
				String temp = parsed[j];
				if (temp.startsWith("http") || temp.startsWith("www")) {
					String cleanString = temp;
					urls.add(cleanString);
					break;
				}
			}
		}
		return urls;
	}
	
/*************************** Standardize Filters ***********************/
	public int standardizeFilters() {
		// Survey only; no module or wire changes. For each fetch it reads the URL count from its
		// first param, bumps the matching counter for every sort, uniq, regex or filter
		// destination, and prints type:count for destinations other than truncate, union and
		// output. Example: a fetch with 3 URLs feeding a sort and a union prints sort:3 and
		// increments sort.
		Vector<Module> fetch = getModuleType(fetchNames);
		int transformed = 0;
		for (int i = 0; i < fetch.size(); i++) {
			Array a = (Array) fetch.get(i).getConf().getParams().get(0);
			int urls = a.getElements().size();
			for (int j = 0; j < fetch.get(i).destinations.size(); j++) {
				Module m = pc.getModules().get(fetch.get(i).destinations.get(j));
				String type = m.getType();
				if (type.equals("sort")) {
					sort++;
				} else if (type.equals("uniq")) {
					unique++;
				} else if (type.equals("regex")) {
					regex++;
				} else if (type.equals("filter")) {
					filter++;
				}
				if (!(type.equals("truncate") ||
						type.equals("union") ||
						type.equals("output"))) {
					System.out.print(type + ":" + urls + " ");
				}
			}
			
		}
		return transformed;
		
	}

/*********************** Consolidating Duplicates **********************/
	
	/**
	 * Takes in all same ops (rename, regex, filter, and sort) that are connected
	 * and combines them into single modules
	 */
	public int consolidateDuplicates() {
		// Runs rename, regex, filter and sort merging in that order and sums the adjacent pairs
		// each pass merged; each pass rescans from scratch after every merge.
		int transformed = 0;
		transformed += consolidateRename();
		transformed += consolidateRegex();
		transformed += consolidateFilter();
		transformed += consolidateSorts();
		return transformed;
	}
	
	/**
	 * Consolidate sort modules that are connected
	 * @return
	 */
	private int consolidateSorts() {
		// Only the first destination of each sort is examined. When that destination is also a
		// sort, its keys are appended after the upstream sort's keys, and the downstream sort is
		// removed with remove, which stretches its input wire onto its output target.
		int transformed = 0;
		Vector<Module> sortMods = getModuleType(sortNames);
		for (int i = 0; i < sortMods.size(); i++) {
			Module sort = sortMods.get(i);
			if (sort.destinations.size() > 0) {
				Module destination = pc.getModules().get(sort.destinations.get(0));
				if (destination.getType().equals("sort")) {
					Keys sortKeys = null;
					for (int j = 0; j < sort.getConf().getParams().size(); j++) {
						conf.Object o = sort.getConf().getParams().get(j);
						if (o instanceof Keys) {
							sortKeys = (Keys) o;
						}
					}
					// sortKeys is the last Keys param of the upstream sort; only the first Keys
					// param found in the destination is copied before the destination goes.
					for (int j = 0; j < destination.getConf().getParams().size(); j++) {
						conf.Object o = destination.getConf().getParams().get(j);
						if (o instanceof Keys) {
							Keys rules = (Keys) o;
							for (int k = 0; k < rules.getAllKeys().size(); k++) {
								sortKeys.getAllKeys().add(rules.getAllKeys().get(k));
							}
							remove(destination);
							break;
						}
					}
					// The module list is fetched again and i reset to -1, so the loop restarts at
					// 0 on the rebuilt graph; a run of three sorts is merged over two passes.
					sortMods = getModuleType(sortNames);
					i = -1;
					transformed++;
				}
			}
		}
		return transformed;
	}

	
	/**
	 * Consolidate filter modules that are connected
	 * @return
	 */
	private int consolidateFilter() {
		// Same scheme as consolidateSorts, with Rules instead of Keys, plus a Smells.compatibleOps
		// check. Two adjacent filters whose ops are not compatible are left apart, and the scan
		// moves on.
		int transformed = 0;
		Vector<Module> filterMods = getModuleType(filterNames);
		for (int i = 0; i < filterMods.size(); i++) {
			Module filter = filterMods.get(i);
			if (filter.destinations.size() > 0) {
				Module destination = pc.getModules().get(filter.destinations.get(0));
				if (destination.getType().equals("filter")) {
					if (Smells.compatibleOps( filter, destination)){
						Rules filterRules = null;
						for (int j = 0; j < filter.getConf().getParams().size(); j++) {
							conf.Object o = filter.getConf().getParams().get(j);
							if (o instanceof Rules) {
								filterRules = (Rules) o;
							}
						}
						for (int j = 0; j < destination.getConf().getParams().size(); j++) {
							conf.Object o = destination.getConf().getParams().get(j);
							if (o instanceof Rules) {
								Rules rules = (Rules) o;
								for (int k = 0; k < rules.getAllRules().size(); k++) {
									filterRules.getAllRules().add(rules.getAllRules().get(k));
								}
								remove(destination);
								break;
							}
						}
						filterMods = getModuleType(filterNames);
						i = -1;
						transformed++;
					}
				}
			}
		}
		return transformed;
	}

	
	/**
	 * Consolidate rename modules that are connected by a wire
	 * @return
	 */
	private int consolidateRename() {
		// After mergeRename moves the downstream module's wires onto the upstream one, the graph
		// is rebuilt and the scan restarts on a fresh list, since the merged module's destinations
		// have changed.
		int transformed = 0;
		Vector<Module> renameMods = getModuleType(renameNames);
		for (int i = 0; i < renameMods.size(); i++) {
			Module rename = renameMods.get(i);
			if (rename.destinations.size() > 0) {
				Module destination = pc.getModules().get(rename.destinations.get(0));
				if (destination.getType().equals("rename")) {
					mergeRename(rename, destination);
					renameMods = getModuleType(renameNames);
					i = -1;
					transformed++;
					reBuildGraph();
				}
			}
		}
		return transformed;
	}

	
	/**
	 * Consolidate regex modules that are connected by a wire
	 * @return
	 */
	private int consolidateRegex() {
		// Identical to consolidateRename but through mergeRegEx; each merge restarts the scan, so
		// a chain of n regex modules ends as one module after n-1 merges.
		int transformed = 0;
		Vector<Module> regexMods = getModuleType(regexNames);
		for (int i = 0; i < regexMods.size(); i++) {
			Module regex = regexMods.get(i);
			if (regex.destinations.size() > 0) {
				Module destination = pc.getModules().get(regex.destinations.get(0));
				if (destination.getType().equals("regex")) {
					mergeRegEx(regex, destination);
					regexMods = getModuleType(regexNames);
					i = -1;
					transformed++;
					reBuildGraph();
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Merge two rename modules that are connected
	 * @param a
	 * @param b
	 */
	private void mergeRename(Module a, Module b) {
		// Appends clones of b's rules to a. Assumes the first param of each module is its Rules.
		// Wired parts are renamed after the position the clone takes in a, and b's wires are moved
		// to a. The caller must rebuild the graph afterwards.
		Rules rulesA = (Rules) a.getConf().getParams().get(0);
		Rules rulesB = (Rules) b.getConf().getParams().get(0);
		int index = rulesA.getAllRules().size();
		for (int i = 0; i < rulesB.getAllRules().size(); i++) {
			Rule temp = rulesB.getAllRules().get(i);
			Rule cloned = temp.clone();
			NamedParamValuePair n = cloned.getPartByName("newval");
			if (n.containsType("terminal")) {
				// Terminal names follow the 1-based rule position in a. Example: a holds 2 rules
				// and b's first rule has a wired newval, so the clone becomes rule 3 with terminal
				// RULE_3_newval, and the wire into b's old terminal moves to a under that name.
				String newTerminal = "RULE_" + (index + i + 1) + "_newval";
				reWire(b.getId(), n.getValueFromType("terminal"), a.getId(), newTerminal);
				n.updateParamValuePair("terminal", "terminal", newTerminal);
			}
			rulesA.addToRules(cloned);
		}
		// Wires from a into b are dropped, and wires that left b now leave a, so whatever followed
		// b now follows a.
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			Target t = w.getTgt();
			Source s = w.getSrc();
			if (s.getModuleId().equals(a.getId()) && t.getModuleId().equals(b.getId())) {
				pc.getWires().remove(i);
				i--;
			} else if (s.getModuleId().equals(b.getId())) {
				s.setModuleId(a.getId());
			}
		}
		pc.removeModule(b.getId());
	}
	
	/**
	 * Merge two regex modules that are connected
	 * @param a
	 * @param b
	 */
	private void mergeRegEx(Module a, Module b) {
		// Like mergeRename, but both the match and replace parts of each cloned rule may be wired,
		// and each is renamed. Example: a holds 1 rule, so b's first rule becomes rule 2 with
		// terminals RULE_2_match and RULE_2_replace.
		Rules rulesA = (Rules) a.getConf().getParams().get(0);
		Rules rulesB = (Rules) b.getConf().getParams().get(0);
		int index = rulesA.getAllRules().size();
		for (int i = 0; i < rulesB.getAllRules().size(); i++) {
			Rule temp = rulesB.getAllRules().get(i);
			Rule cloned = temp.clone();
			NamedParamValuePair n = cloned.getPartByName("match");
			if (n.containsType("terminal")) {
				String newTerminal = "RULE_" + (index + i + 1) + "_match";
				reWire(b.getId(), n.getValueFromType("terminal"), a.getId(), newTerminal);
				n.updateParamValuePair("terminal", "terminal", newTerminal);
			}
			n = cloned.getPartByName("replace");
			if (n.containsType("terminal")) {
				String newTerminal = "RULE_" + (index + i + 1) + "_replace";
				reWire(b.getId(), n.getValueFromType("terminal"), a.getId(), newTerminal);
				n.updateParamValuePair("terminal", "terminal", newTerminal);
			}
			rulesA.addToRules(cloned);
		}
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			Target t = w.getTgt();
			Source s = w.getSrc();
			if (s.getModuleId().equals(a.getId()) && t.getModuleId().equals(b.getId())) {
				pc.getWires().remove(i);
				i--;
			} else if (s.getModuleId().equals(b.getId())) {
				s.setModuleId(a.getId());
			}
		}
		pc.removeModule(b.getId());		
	}
	
	/**
	 * Re-wire a wire to a new module and parameter
	 * @param oldModule
	 * @param terminal
	 * @param newModule
	 * @param newTerminal
	 */
	private void reWire(String oldModule, String terminal, String newModule, String newTerminal) {
		// Only the first wire whose target is the given module and terminal is moved; a terminal
		// fed by two wires keeps the second one on oldModule.
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			Target t = w.getTgt();
			if (t.getModuleId().equals(oldModule) && t.getId().equals(terminal)) {
				t.setModuleId(newModule);
				t.setId(newTerminal);
				break;
			}
		}
	}
	
/************************* Refactor Regex with Fetch *******************/
	public int checkStandardizeFetchRegex() {
		// Counts, without changing anything, the fetches standardizeFetchRegex would rewrite:
		// exactly one URL entry, and a first destination that passes checkRegExAndParams.
		int potential = 0;
		Vector<Module> fetches = getModuleType(fetchNames);
		for (int i = 0; i < fetches.size(); i++) {
			Module fetch = fetches.get(i);
			Array a = (Array) fetch.getConf().getParams().get(0);
			int urls = a.getElements().size();
			if (urls == 1 && fetch.destinations.size() > 0) {
				Module regex = pc.getModules().get(fetch.destinations.get(0));
				if (checkRegExAndParams(regex)) {
					potential++;
				}
			}
		}
		return potential;
	}
	
	/**
	 * Refactor regex following a fetch with a single URL in the fetch
	 * @return
	 */
	public int standardizeFetchRegex() {
		// For each one-URL fetch whose first destination is a qualifying regex, builds a single
		// combined module from the URL, the rule's match part and its replace part, then removes
		// both old modules. The terminal ids are kept outside the loop while the flags reset per
		// fetch, so a remembered id is only consulted when its flag is set.
		Vector<Module> fetches = getModuleType(fetchNames);
		int transformed = 0;
		String withTerminalID = "";
		String replaceTerminalID = "";
		String urlTerminalID = "";
		for (int i = 0; i < fetches.size(); i++) {
			Module fetch = fetches.get(i);
			Array a = (Array) fetch.getConf().getParams().get(0);
			int urls = a.getElements().size();
			boolean withTerminal = false;
			boolean replaceTerminal = false;
			boolean urlTerminal = false;
			if (urls == 1 && fetch.destinations.size() > 0) {
				Module regex = pc.getModules().get(fetch.destinations.get(0));
				if (checkRegExAndParams(regex)) {					
					Rules rules = (Rules) regex.getConf().getParams().get(0);
					Rule rule = rules.getAllRules().get(0);
					// The rule's match part is stored under replace and its replace part under
					// with; these go to the new module as its replace and with parameters
					// respectively.
					NamedParamValuePair replace = rule.getPartByName("match");
					NamedParamValuePair with = rule.getPartByName("replace");
					ParamValuePair with_val = new ParamValuePair();
					ParamValuePair replace_val = new ParamValuePair();
					ParamValuePair url_val = new ParamValuePair();
					// Each parameter keeps its form. A wired part becomes a terminal named with,
					// replace or url on the new module, and its old terminal id is remembered for
					// rewiring; a literal part has its value copied.
					if (with.containsType("terminal")) {
						with_val.setA_type("terminal");
						with_val.setA_value("with");
						withTerminal = true;
						withTerminalID = with.getValueFromType("terminal");
					} else {
						with_val.setA_type("value");
						with_val.setA_value(with.getValueFromType("value"));
					}
					if (replace.containsType("terminal")) {
						replace_val.setA_type("terminal");
						replace_val.setA_value("replace");
						replaceTerminal = true;
						replaceTerminalID = replace.getValueFromType("terminal");
					} else {
						replace_val.setA_type("value");
						replace_val.setA_value(replace.getValueFromType("value"));
					}
					SetParamValuePair url = a.getElements().get(0);
					if (url.containsType("terminal")) {
						url_val.setA_type("terminal");
						url_val.setA_value("url");
						urlTerminal = true;
						urlTerminalID = url.getValueFromType("terminal");
					} else {
						url_val.setA_type("value");
						url_val.setA_value(url.getValueFromType("value"));
					}
					// CreateModule builds the combined module under a fresh id. It is registered
					// before rewiring so that the retargeted wires name a module that exists.
					CreateModule cm = new CreateModule(pc);
					cm.setFetchRegexCustom(url_val, replace_val, with_val);
					Module m = cm.getModule();
					String newModuleID = m.getId();
					pc.addModule(newModuleID, m);
					// One pass over the wires. Wired inputs of the old fetch and regex are
					// retargeted to the new module's terminals, wires leaving the regex now leave
					// the new module, and the fetch-to-regex wire is deleted with j-- so the
					// following wire is not skipped. The replace terminal is matched by suffix,
					// the others exactly.
					for (int j = 0; j < pc.getWires().size(); j++) {
						Wire w = pc.getWires().get(j);
						Source s1 = w.getSrc();
						Target t = w.getTgt();
						if (urlTerminal && t.getModuleId().equals(fetch.getId()) && t.getId().equals(urlTerminalID)) {
							t.setModuleId(newModuleID);
							t.setId("url");
						}
						if (withTerminal && t.getModuleId().equals(regex.getId()) && t.getId().equals(withTerminalID)) {
							t.setModuleId(newModuleID);
							t.setId("with");
						}
						if (replaceTerminal && t.getModuleId().equals(regex.getId()) && t.getId().endsWith(replaceTerminalID)) {
							t.setModuleId(newModuleID);
							t.setId("replace");
						}
						if (s1.getModuleId().equals(regex.getId())) {
							s1.setModuleId(newModuleID);
						}
						if (t.getModuleId().equals(regex.getId()) && s1.getModuleId().equals(fetch.getId())) {
							pc.getWires().remove(j);
							j--;
						}
					}
					// Both old modules leave the map only after the wires are rewritten, and the
					// rebuild refreshes adjacency before the next fetch is examined.
					pc.removeModule(fetch.getId());
					pc.removeModule(regex.getId());
					reBuildGraph();
					transformed++;
				}
			}
		}
		return transformed;
	}
	
	/*********************** Filter vs Fetch ***********************/
	
	public int standardizeFetchFilterBlockAll() {
		// Same shape as standardizeFetchRegex, for a one-URL fetch followed by a filter accepted
		// by isFilterCandidate. The fetch URL and the filter rule's value are carried into one
		// module built by setFetchFilterBlockAllCustom, and the two originals are removed.
		Vector<Module> fetches = getModuleType(fetchNames);
		int transformed = 0;
		String valueTerminalID = "";
		String urlTerminalID = "";
		for (int i = 0; i < fetches.size(); i++) {
			Module fetch = fetches.get(i);
			Array a = (Array) fetch.getConf().getParams().get(0);
			int urls = a.getElements().size();
			boolean valueTerminal = false;
			boolean urlTerminal = false;
			if (urls == 1 && fetch.destinations.size() > 0) {
				Module filter = pc.getModules().get(fetch.destinations.get(0));
				if (isFilterCandidate(filter)) {
					// rules starts as an empty Rules and is replaced by the filter's first Rules
					// param.
					Rules rules = new Rules();
					for (int j = 0; j < filter.getConf().getParams().size(); j++) {
						conf.Object o = filter.getConf().getParams().get(j);
						if (o instanceof Rules) {
							rules = (Rules) o;
							break;
						}
					}
					Rule rule = rules.getAllRules().get(0);
					NamedParamValuePair value = rule.getPartByName("value");
					ParamValuePair value_val = new ParamValuePair();
					ParamValuePair url_val = new ParamValuePair();
					if (value.containsType("terminal")) {
						value_val.setA_type("terminal");
						value_val.setA_value("value");
						valueTerminal = true;
						valueTerminalID = value.getValueFromType("terminal");
					} else {
						value_val.setA_type("value");
						value_val.setA_value(value.getValueFromType("value"));
					}
					SetParamValuePair url = a.getElements().get(0);
					if (url.containsType("terminal")) {
						url_val.setA_type("terminal");
						url_val.setA_value("url");
						urlTerminal = true;
						urlTerminalID = url.getValueFromType("terminal");
					} else {
						url_val.setA_type("value");
						url_val.setA_value(url.getValueFromType("value"));
					}
					CreateModule cm = new CreateModule(pc);
					cm.setFetchFilterBlockAllCustom(url_val, value_val);
					Module m = cm.getModule();
					String newModuleID = m.getId();
					pc.addModule(newModuleID, m);
					// Wired url and value inputs move to the new module's url and value terminals,
					// outgoing filter wires now leave the new module, and the fetch-to-filter wire
					// is deleted.
					for (int j = 0; j < pc.getWires().size(); j++) {
						Wire w = pc.getWires().get(j);
						Source s1 = w.getSrc();
						Target t = w.getTgt();
						if (urlTerminal && t.getModuleId().equals(fetch.getId()) && t.getId().equals(urlTerminalID)) {
							t.setModuleId(newModuleID);
							t.setId("url");
						}
						if (valueTerminal && t.getModuleId().equals(filter.getId()) && t.getId().equals(valueTerminalID)) {
							t.setModuleId(newModuleID);
							t.setId("value");
						}
						if (s1.getModuleId().equals(filter.getId())) {
							s1.setModuleId(newModuleID);
						}
						if (t.getModuleId().equals(filter.getId()) && s1.getModuleId().equals(fetch.getId())) {
							pc.getWires().remove(j);
							j--;
						}
					}
					pc.removeModule(fetch.getId());
					pc.removeModule(filter.getId());
					reBuildGraph();
					transformed++;
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Counts, without changes, the one-URL fetches whose first destination passes
	 * isFilterCandidate.
	 */
	public int checkStandardizeFetchFilterBlockAll() {
		Vector<Module> fetches = getModuleType(fetchNames);
		int potential = 0;
		for (int i = 0; i < fetches.size(); i++) {
			Module fetch = fetches.get(i);
			Array a = (Array) fetch.getConf().getParams().get(0);
			int urls = a.getElements().size();
			if (urls == 1 && fetch.destinations.size() > 0) {
				Module filter = pc.getModules().get(fetch.destinations.get(0));
				if (isFilterCandidate(filter)) {
					potential++;
				}
			}
		}
		return potential;
	}

	/***************************Operation Order ***************************/
	
	/**
	 * Remove unions that have no input
	 * @return
	 */
	public int removeUnionsNoInput() {
		// Deletes unions whose sources list is empty, together with every wire leaving them;
		// downstream modules lose that input but are not removed. The union list is a snapshot,
		// and each deletion rebuilds the graph.
		int transformed = 0;
		Vector<Module> unions = getModuleType(unionNames);
		for (int i = 0; i < unions.size(); i++) {
			Module m = unions.get(i);
			if (m.sources.size() == 0) {
				pc.removeModule(m.getId());
				transformed++;
				for (int j = 0; j < pc.getWires().size(); j++) {
					Wire w = pc.getWires().get(j);
					if (w.getSrc().getModuleId().equals(m.getId())) {
						pc.getWires().remove(j);
						j--;
					}
				}
				reBuildGraph();
			}
		}
		return transformed;
	}
	
/*********************** Remove Blanks ***********************/
	public int removeBlankSources(String[] names) {
		// Deletes entries whose literal value is the empty string from the first Array param of
		// each module of the given types; wired entries are kept. Modules left with no entries
		// stay in place. Example: entries a, empty, b become a, b, and the count is 1.
		int transformed = 0;
		Vector<Module> fetches = getModuleType(names);
		for (int i = 0; i < fetches.size(); i++) {
			Module fetch = fetches.get(i);
			Array a = (Array) fetch.getConf().getParams().get(0);
			for (int j = 0; j < a.getElements().size(); j++) {
				SetParamValuePair s = a.getElements().get(j);
				if (s.containsType("value")) {
					String value = s.getValueFromType("value");
					if (value.equals("")) {
						a.getElements().remove(j);
						j--;
						transformed++;
					}
				}
			}
		}
		return transformed;
	}
	
	
	/**
	 * Deletes every wire touching m, then cascades. A destination whose sources list holds one
	 * entry, and a source whose destinations list is empty, are each removed the same way and
	 * followed by a rebuild; finally m leaves the module map.
	 */
	private void removeModuleAndWires(Module m) {
		String id = m.getId();
		// Index-based loop with i-- after each removal, so the wire that shifts into slot i is
		// still examined.
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			if (w.getSrc().getModuleId().equals(id)) {
				pc.getWires().remove(i);
				i--;
			}
			if (w.getTgt().getModuleId().equals(id)) {
				pc.getWires().remove(i);
				i--;
			}
		}
		for (int i = 0; i < m.destinations.size(); i++) {
			Module temp = pc.getModules().get(m.destinations.get(i));
			if (temp.sources.size() == 1) {
				removeModuleAndWires(temp);
				reBuildGraph();
			}
		}
		for (int i = 0; i < m.sources.size(); i++) {
			Module temp = pc.getModules().get(m.sources.get(i));
			if (temp.destinations.size() == 0) {
				removeModuleAndWires(temp);
				reBuildGraph();
			}
		}
		pc.removeModule(id);
		reBuildGraph();
	}
	
	/**
	 * Checks that a module is a regex with a single plain rule on the title field
	 * @param m
	 * @return
	 */
	public boolean checkRegExAndParams(Module m) {
		// Accepts only a regex whose first param is a Rules list holding exactly one rule. That
		// rule must carry none of the globalmatch, singlelinematch, multilinematch or casematch
		// parts, and its field value must be title.
		if (!m.getType().equals("regex")) {
			return false;
		}
		conf.Object o = m.getConf().getParams().get(0);
		Rules rules = (Rules) o;
		if (rules.getAllRules().size() != 1) {
			return false;
		}
		Rule rule = rules.getAllRules().get(0);
		if (rule.hasPartByName("globalmatch") ||
				rule.hasPartByName("singlelinematch") ||
				rule.hasPartByName("multilinematch") ||
				rule.hasPartByName("casematch")) {
			return false;
		}
		NamedParamValuePair n = rule.getPartByName("field");
		String field = n.getValueFromType("value");
		if (!field.equals("title")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks that a filter blocks items whose description does not contain a single value
	 * @param m
	 * @return
	 */
	public boolean isFilterCandidate(Module m) {
		// Walks every param. The MODE element must read block, any other Element must read and,
		// and a Rules param must hold exactly one rule on field description with op
		// doesnotcontain. Params of other kinds are ignored, so a filter with no Rules param
		// passes.
		if (!m.getType().equals("filter")) {
			return false;
		}
		boolean candidate = true;
		Vector<conf.Object> objects = m.getConf().getParams();
		for (int i = 0; i < objects.size(); i++) {
			conf.Object o = objects.get(i);
			if (o instanceof Element) {
				Element e = (Element) o;
				if (e.getName().equals("MODE")) {
					Element mode = e;
					if (!mode.getP().getValueFromType("value").equals("block")) {
						return false;
					}
				} else {
					Element combine = e;
					if (!combine.getP().getValueFromType("value").equals("and")) {
						return false;
					}
				}
			} else if (o instanceof Rules) {
				Rules rules = (Rules) o;
				if (rules.getAllRules().size() != 1) {
					return false;
				}
				for (int j = 0; j < rules.getAllRules().size(); j++) {
					Rule rule = rules.getAllRules().get(j);
					NamedParamValuePair n = rule.getPartByName("field");
					if (!n.getValueFromType("value").equals("description")) {
						return false;
					}
					n = rule.getPartByName("op");
					if (!n.getValueFromType("value").equals("doesnotcontain")) {
						return false;
					}
				}
			}
		}
		return candidate;
	}
	
	/**
	 * Delegates to getOrderOfOps and returns its count.
	 */
	public int standardizeOperatorSequences() {
		int transformed = 0;
		transformed = getOrderOfOps();
		return transformed;
	}
	
	/**
	 * Filter, uniq and sort count as order independent; getOrdering uses this test to collect runs
	 * of them.
	 */
	public boolean isOrderIndepOp(Module m) {
		String type = m.getType();
		if (type.equals("filter") || type.equals("uniq") || type.equals("sort")) {
			return true;
		}
		return false;
	}
	
	private boolean isOfType(Module m, Vector<String> types) {
		String type = m.getType();
		for (int i = 0; i < types.size(); i++) {
			if (type.equals(types.get(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Moves filter, uniq and sort modules above operators that should follow them
	 * @return
	 */
	public int getOrderOfOps() {
		// Reorders chains of filter, uniq and sort so that, reading downstream, filters come
		// before uniqs and uniqs before sorts. There is one pass per type in that order. ops drops
		// its first entry at the start of each pass, so filters look upward through uniq and sort
		// modules, uniqs only through sorts, and the sort pass finds nothing to move.
		Vector<String> operators = new Vector<String>();
		operators.add("filter");
		operators.add("uniq");
		operators.add("sort");
		Vector<String[]> names = new Vector<String[]>();
		names.add(filterNames);
		names.add(uniqueNames);
		names.add(sortNames);
		getModuleType(outputNames);
		// ops is a copy, so the removals leave operators intact.
		Vector<String> ops = (Vector<String>) operators.clone();
		int transformed = 0;
		for (int i = 0; i < names.size(); i++) {
			Vector<Module> topLevel = getModuleType(names.get(i));
			ops.remove(0);
			for (int j = 0; j < topLevel.size(); j++) {
				Vector<Module> toMove = new Vector<Module>();
				Module toMoveAbove = new Module();
				Module current = topLevel.get(j);
				// Climbs _INPUT wires while the module above is one of the later types, and
				// toMoveAbove ends as the highest module of that run. Example: for the filter in
				// fetch -> sort -> uniq -> filter, toMove is [uniq, sort] and toMoveAbove is the
				// sort.
				Module source = getImmediateSource(current);
				while (isOfType(source, ops)) {
					toMoveAbove = source;
					toMove.add(source);
					source = getImmediateSource(source);
				}
				// The move needs the top of the run to have both sources and destinations. Each
				// pass uses the list fetched at its start, even though the wires change during the
				// pass.
				if (toMove.size() > 0 && toMoveAbove.sources.size() > 0 && toMoveAbove.destinations.size() > 0) {
					moveAbove(current, toMoveAbove);
					transformed++;
					reBuildGraph();
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Re-wires the output wires so that toMove sits above top
	 * @param toMove
	 * @param top
	 */
	public void moveAbove(Module toMove, Module top) {
		// Rewrites only the source ends of _OUTPUT wires, in one pass. toMove's outgoing wire now
		// leaves moveSource, moveSource's now leaves topSource, and topSource's now leaves toMove.
		// Example: fetch -> sort -> filter -> output, with toMove the filter and top the sort,
		// becomes fetch -> filter -> sort -> output. Every _OUTPUT wire of topSource is moved, so
		// its other branches also pass through toMove afterwards.
		String out = "_OUTPUT";
		Module moveSource = getImmediateSource(toMove);
		Module topSource = getImmediateSource(top);
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			Source s = w.getSrc();
			if (s.getModuleId().equals(toMove.getId()) && s.getId().equals(out)) {
				s.setModuleId(moveSource.getId());
			} else if (s.getModuleId().equals(moveSource.getId()) && s.getId().equals(out)) {
				s.setModuleId(topSource.getId());
			} else if (s.getModuleId().equals(topSource.getId()) && s.getId().equals(out)) {
				s.setModuleId(toMove.getId());
			}
		}
	}
	
	/**
	 * Re-wires each module in tomove so it follows start
	 * @param start
	 * @param tomove
	 */
	public void moveBelow(Module start, Vector<Module> tomove) {
		// For each module in tomove: its _INPUT wire is retargeted to its own destination, closing
		// the gap it leaves; its _OUTPUT wire is retargeted to start's destination; and start's
		// _OUTPUT wires are retargeted to the moving module, except one looping into start's own
		// _INPUT. Terminal ids stay, and only module ids change. Example: fetch -> filter -> sort
		// -> output, with start the sort and tomove [filter], becomes fetch -> sort -> filter ->
		// output.
		String in = "_INPUT";
		String out = "_OUTPUT";
		for (int i = 0; i < tomove.size(); i++) {
			Module moving = tomove.get(i);
			// Both destinations are read before this module's wires change, and the graph is
			// rebuilt after each module so the next one reads the new layout.
			String movingDestination = getImmediateDestination(moving).getId();
			String startDestination = getImmediateDestination(start).getId();
			for (int j = 0; j < pc.getWires().size(); j++) {
				Wire w = pc.getWires().get(j);
				Target t = w.getTgt();
				Source s = w.getSrc();
				if (t.getModuleId().equals(moving.getId()) && t.getId().equals(in)) {
					t.setModuleId(movingDestination);
				} else if (s.getModuleId().equals(moving.getId()) && s.getId().equals(out)) {
					t.setModuleId(startDestination);
				} else if (!(t.getModuleId().equals(start.getId()) && t.getId().equals(in)) &&
						s.getModuleId().equals(start.getId()) && s.getId().equals(out)) {
					t.setModuleId(moving.getId());
				}
			}
			reBuildGraph();
		}
	}
	
	//prints sequences of order independent operators found above a module
	private void getOrdering(Module m, Vector<String> order) {
		// Recurses up every source. order is shared by reference while the sources are order
		// independent. A source of another type prints the run collected so far when it holds two
		// or more entries, and starts a new list for its own branch. The configuration is not
		// changed.
		for (int i = 0; i < m.sources.size(); i++) {
			Module temp = pc.getModules().get(m.sources.get(i));
			if (isOrderIndepOp(temp)) {
				order.add(temp.getType());
			} else {
				if (order.size() > 1) {
					System.out.print(order.toString());
				}
				order = new Vector<String>();
			}
			getOrdering(temp, order);
		}
		order = new Vector<String>();
	}
	
	/**
	 * Collects subgraphs of two to four modules starting at each fetch
	 * @param f
	 * @param s
	 */
	public void extractSubGraphs(FindSubGraphs f, String s) {
		// For each fetch, builds candidate subgraphs as module lists that start at the fetch. Each
		// list first takes one step to a destination or a source, then extends along the last
		// module's destinations to three and four modules. Example: fetch -> sort -> union ->
		// output yields [fetch, sort], [fetch, sort, union] and [fetch, sort, union, output]; the
		// last two contain a union and are not registered.
		Vector<Module> fetches = getModuleType(fetchNames);
		for (int i = 0; i < fetches.size(); i++) {
			Module fetch = fetches.get(i);
			Vector<Vector<Module>> allSubGraphs2 = new Vector<Vector<Module>>();
			Vector<Vector<Module>> allSubGraphs3 = new Vector<Vector<Module>>();
			Vector<Vector<Module>> allSubGraphs4 = new Vector<Vector<Module>>();
			Vector<Vector<Module>> allSubGraphs = new Vector<Vector<Module>>();
			for (int j = 0; j < fetch.destinations.size(); j++) {
				Module temp = pc.getModules().get(fetch.destinations.get(j));
				Vector<Module> subgraph = new Vector<Module>();
				subgraph.add(fetch);
				subgraph.add(temp);
				allSubGraphs2.add(subgraph);
			}
			// Sources are paired with the fetch too, so a two-module list can point upstream,
			// while every longer list extends only along destinations.
			for (int j = 0; j < fetch.sources.size(); j++) {
				Module temp = pc.getModules().get(fetch.sources.get(j));
				Vector<Module> subgraph = new Vector<Module>();
				subgraph.add(fetch);
				subgraph.add(temp);
				allSubGraphs2.add(subgraph);
			}
			for (int j = 0; j < allSubGraphs2.size(); j++) {
				Module temp = allSubGraphs2.get(j).lastElement();
				Vector<Module> subgraph = allSubGraphs2.get(j);
				for (int k = 0; k < temp.destinations.size(); k++) {
					Module temp2 = pc.getModules().get(temp.destinations.get(k));
					Vector<Module> graph = (Vector<Module>) subgraph.clone();
					graph.add(temp2);
					allSubGraphs3.add(graph);
				}
			}
			for (int j = 0; j < allSubGraphs3.size(); j++) {
				Module temp = allSubGraphs3.get(j).lastElement();
				Vector<Module> subgraph = allSubGraphs3.get(j);
				for (int k = 0; k < temp.destinations.size(); k++) {
					Module temp2 = pc.getModules().get(temp.destinations.get(k));
					Vector<Module> graph = (Vector<Module>) subgraph.clone();
					graph.add(temp2);
					allSubGraphs4.add(graph);
				}
			}
			for (int j = 0; j < allSubGraphs2.size(); j++) {
				allSubGraphs.add(allSubGraphs2.get(j));
			}
			for (int j = 0; j < allSubGraphs3.size(); j++) {
				allSubGraphs.add(allSubGraphs3.get(j));
			}
			for (int j = 0; j < allSubGraphs4.size(); j++) {
				allSubGraphs.add(allSubGraphs4.get(j));
			}
			// Lists containing a union are skipped, as are lists that f already holds under key s.
			for (int j = 0; j < allSubGraphs.size(); j++) {
				Vector<Module> subgraph = allSubGraphs.get(j);
				if (!containsUnion(subgraph) && !f.hasGraph(subgraph, s)) {
					f.addSubGraph(subgraph, s);
				}
			}
		}
	}
	
	private boolean containsUnion(Vector<Module> m) {
		boolean contains = false;
		for (int i = 0; i < m.size(); i++) {
			if (m.get(i).getType().equals("union")) {
				return true;
			}
		}
		return contains;
	}
	
	/**
	 * Walks up _INPUT wires from each sort through a run of filter and uniq modules, and moves
	 * that run below the sort with moveBelow, rebuilding the graph after each sort.
	 */
	private int moveFilterUniqueAroundSort() {
		int transformed = 0;
		Vector<Module> sort = getModuleType(sortNames);
		for (int i = 0; i < sort.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = sort.get(i);
			Module source = getImmediateSource(current);
			while (isFilterUnique(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Same walk as moveFilterUniqueAroundSort, starting at each uniq and climbing through sort and
	 * filter modules.
	 */
	private int moveSortFilterAroundUnique() {
		int transformed = 0;
		Vector<Module> unique = getModuleType(uniqueNames);
		for (int i = 0; i < unique.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = unique.get(i);
			Module source = getImmediateSource(current);
			while (isSortFilter(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Starts at each filter and climbs through sort and uniq modules, moving them below the
	 * filter.
	 */
	private int moveSortUniqueAroundFilters() {
		int transformed = 0;
		Vector<Module> filter = getModuleType(filterNames);
		for (int i = 0; i < filter.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = filter.get(i);
			Module source = getImmediateSource(current);
			while (isSortUnique(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Starts at each filter and moves the run of uniq modules directly above it to below it.
	 */
	private int moveUniqueAroundFilters() {
		int transformed = 0;
		Vector<Module> filters = getModuleType(filterNames);
		for (int i = 0; i < filters.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = filters.get(i);
			Module source = getImmediateSource(current);
			while (isUnique(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Starts at each uniq and moves the run of filters directly above it to below it.
	 */
	private int moveFilterAroundUnique() {
		int transformed = 0;
		Vector<Module> unique = getModuleType(uniqueNames);
		for (int i = 0; i < unique.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = unique.get(i);
			Module source = getImmediateSource(current);
			while (isFilter(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Starts at each sort and moves the run of uniq modules directly above it to below it.
	 */
	private int moveUniqueAroundSort() {
		int transformed = 0;
		Vector<Module> sort = getModuleType(sortNames);
		for (int i = 0; i < sort.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = sort.get(i);
			Module source = getImmediateSource(current);
			while (isUnique(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Starts at each sort and moves the run of filters directly above it to below it.
	 */
	private int moveFilterAroundSort() {
		int transformed = 0;
		Vector<Module> sort = getModuleType(sortNames);
		for (int i = 0; i < sort.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = sort.get(i);
			Module source = getImmediateSource(current);
			while (isFilter(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Starts at each uniq and moves the run of sorts directly above it to below it.
	 */
	private int moveSortAroundUniques() {
		int transformed = 0;
		Vector<Module> unique = getModuleType(uniqueNames);
		for (int i = 0; i < unique.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = unique.get(i);
			Module source = getImmediateSource(current);
			while (isSort(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Starts at each filter and moves the run of sorts directly above it to below it.
	 */
	private int moveSortAroundFilter() {
		int transformed = 0;
		Vector<Module> filter = getModuleType(filterNames);
		for (int i = 0; i < filter.size(); i++) {
			Vector<Module> tomove = new Vector<Module>();
			Module current = filter.get(i);
			Module source = getImmediateSource(current);
			while (isSort(source)) {
				tomove.add(source);
				source = getImmediateSource(source);
			}
			if (tomove.size() > 0) {
				moveBelow(current, tomove);
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * These combined type tests serve as the climbing conditions of the move helpers; each
	 * compares the exact type string.
	 */
	public boolean isSortUnique(Module m) {
		if (isSort(m) || isUnique(m)) {
			return true;
		}
		return false;
	}
	
	public boolean isFilterUnique(Module m) {
		if (isFilter(m) || isUnique(m)) {
			return true;
		}
		return false;
	}
	
	public boolean isSortFilter(Module m) {
		if (isSort(m) || isFilter(m)) {
			return true;
		}
		return false;
	}
	
	public boolean isUnique(Module m) {
		if (m.getType().equals("uniq")) {
			return true;
		}
		return false;
	}
	
	public boolean isFilter(Module m) {
		if (m.getType().equals("filter")) {
			return true;
		}
		return false;
	}
	
	public boolean isSort(Module m) {
		if (m.getType().equals("sort")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the module wired into the _INPUT terminal of m
	 * @param m
	 * @return
	 */
	public Module getImmediateSource(Module m) {
		// Only a wire landing on m's _INPUT counts; parameter wires are ignored, and when there
		// are several such wires the first in list order wins. When there is none, a new blank
		// Module is returned rather than null.
		Module source = new Module();
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			if (w.getTgt().getModuleId().equals(m.getId()) && w.getTgt().getId().equals("_INPUT")) {
				source = pc.getModules().get(w.getSrc().getModuleId());
				break;
			}
		}
		return source;
	}
	
	/**
	 * Gets the module wired from the _OUTPUT terminal of m
	 * @param m
	 * @return
	 */
	public Module getImmediateDestination(Module m) {
		// Mirror of getImmediateSource over _OUTPUT wires; when m fans out, only the first wire in
		// list order is followed.
		Module destination = new Module();
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			if (w.getSrc().getModuleId().equals(m.getId()) && w.getSrc().getId().equals("_OUTPUT")) {
				destination = pc.getModules().get(w.getTgt().getModuleId());
				break;
			}
		}
		return destination;
	}
	
	/**
	 * Replaces a single URL fetch followed by a truncate with one fetch-truncate module
	 * @return
	 */
	public int standardizeFetchTruncate() {
		// First gathers truncates that have at least one fetch source holding exactly one URL
		// entry. Each is then fused with its fetch into one module built by
		// setFetchTruncateCustom, and both originals leave the map.
		int transformed = 0;
		Vector<Module> truncateModulesOrig = getModuleType(truncateNames);
		Vector<Module> truncateModules = new Vector<Module>();
		for (int i = 0; i < truncateModulesOrig.size(); i++) {
			Module current = truncateModulesOrig.get(i);
			for (int j = 0; j < current.sources.size(); j++) {
				Module src1 = pc.getModules().get(current.sources.get(j));
				if (src1.getType().equals("fetch") &&
						((Array) src1.getConf().getParams().get(0)).getElements().size() == 1) {
					truncateModules.add(current);
					break;
				}
			}
		}
		for (int i = 0; i < truncateModules.size(); i++) {
			boolean updateFetchWire = false;
			boolean updateTruncateWire = false;
			Module current = truncateModules.get(i);
			// getFetchSource returns the last fetch in the sources list, which can differ from the
			// one-URL fetch that qualified the truncate when several fetches feed it.
			Module fetchMod = getFetchSource(current);
			// The truncate's first param, taken as an Element, holds the count. A wired count
			// becomes terminal number on the new module, and a literal one is copied. The fetch
			// URL is handled the same way under url.
			Element e = (Element) current.getConf().getParams().get(0);
			ParamValuePair trunc = new ParamValuePair();
			if (e.getP().containsType("terminal")) {
				trunc.setA_type("terminal");
				trunc.setA_value("number");
				updateTruncateWire = true;
			} else {
				trunc.setA_type("value");
				trunc.setA_value(e.getP().getValueFromType("value"));
			}
			Array a = (Array) fetchMod.getConf().getParams().get(0);
			ParamValuePair fetch = new ParamValuePair();
			if (a.getElements().get(0).containsType("terminal")) {
				fetch.setA_type("terminal");
				fetch.setA_value("url");
				updateFetchWire = true;
			} else {
				fetch.setA_type("value");
				fetch.setA_value(a.getElements().get(0).getValueFromType("value"));
			}
			CreateModule cm = new CreateModule(pc);
			cm.setFetchTruncateCustom(trunc, fetch);
			Module fetchTruncate = cm.getModule();
			pc.addModule(fetchTruncate.getId(), fetchTruncate);
			pc.removeModule(current.getId());
			pc.removeModule(fetchMod.getId());
			// Rewiring happens after the removal. When the URL was wired, every wire into the old
			// fetch is retargeted to url. The wire into the truncate's _INPUT is deleted with j--,
			// a wired count moves to number, and wires leaving the truncate now leave the new
			// module. The branches are exclusive, so each wire takes the first that applies.
			for (int j = 0; j < pc.getWires().size(); j++) {
				Wire w = pc.getWires().get(j);
				Target t = w.getTgt();
				Source s = w.getSrc();
				if (updateFetchWire && t.getModuleId().equals(fetchMod.getId())) {
					t.setModuleId(fetchTruncate.getId());
					t.setId("url");
				} else if (t.getModuleId().equals(current.getId()) && t.getId().equals("_INPUT")) {
					pc.getWires().remove(j);
					j--;
				} else if (updateTruncateWire && t.getModuleId().equals(current.getId())) {
					t.setModuleId(fetchTruncate.getId());
					t.setId("number");
				} else if (s.getModuleId().equals(current.getId())) {
					s.setModuleId(fetchTruncate.getId());
				}
			}
			reBuildGraph();
			transformed++;
		}
		return transformed;
	}
	
	/**
	 * Counts sorts fed by at least one fetch with exactly one URL entry; nothing is changed.
	 */
	public int checkStandardizeFetchSort() {
		int potential = 0;
		Vector<Module> sortModulesOrig = getModuleType(sortNames);
		Vector<Module> sortModules = new Vector<Module>();
		for (int i = 0; i < sortModulesOrig.size(); i++) {
			Module current = sortModulesOrig.get(i);
			for (int j = 0; j < current.sources.size(); j++) {
				Module src1 = pc.getModules().get(current.sources.get(j));
				if (src1.getType().equals("fetch") &&
						((Array) src1.getConf().getParams().get(0)).getElements().size() == 1) {
					sortModules.add(current);
					break;
				}
			}
		}
		potential = sortModules.size();
		return potential;
	}
	
	/**
	 * Same count as checkStandardizeFetchSort but for truncates, matching the selection
	 * standardizeFetchTruncate makes.
	 */
	public int checkStandardizeFetchTruncate() {
		int potential = 0;
		Vector<Module> truncateModulesOrig = getModuleType(truncateNames);
		Vector<Module> truncateModules = new Vector<Module>();
		for (int i = 0; i < truncateModulesOrig.size(); i++) {
			Module current = truncateModulesOrig.get(i);
			for (int j = 0; j < current.sources.size(); j++) {
				Module src1 = pc.getModules().get(current.sources.get(j));
				if (src1.getType().equals("fetch") &&
						((Array) src1.getConf().getParams().get(0)).getElements().size() == 1) {
					truncateModules.add(current);
					break;
				}
			}
		}
		potential = truncateModules.size();
		return potential;
	}
	
	//returns the last fetch among the sources of m
	private Module getFetchSource(Module m) {
		// Returns a blank Module when no source is a fetch.
		Module fetch = new Module();
		for (int i = 0; i < m.sources.size(); i++) {
			Module current = pc.getModules().get(m.sources.get(i));
			if (current.getType().equals("fetch")) {
				fetch = current;
			}
		}
		return fetch;
	}
	
	/**
	 * Checks if any parameter of a module is wired
	 * @param m
	 * @return
	 */
	public static boolean checkForWires(Module m) {
		// Reports whether any Element, either part of a Keys pair, or any Array entry of m holds a
		// terminal pair; Rules params are not inspected. The first hit returns true.
		boolean wires = false;
		for (int i = 0; i < m.getConf().getParams().size(); i++) {
			conf.Object o = m.getConf().getParams().get(i);
			if (o instanceof Element) {
				Element e = (Element) o;
				if (e.getP().containsType("terminal")) {
					return true;
				}
			} else if (o instanceof Keys) {
				Keys k = (Keys) o;
				for (int j = 0; j < k.getAllKeys().size(); j++) {
					Key key = k.getAllKeys().get(j);
					if (key.getFirst().containsType("terminal") || key.getSecond().containsType("terminal")) {
						return true;
					}
				}
			} else if (o instanceof Array) {
				Array a = (Array) o;
				for (int j = 0; j < a.getElements().size(); j++) {
					SetParamValuePair s = a.getElements().get(j);
					if (s.containsType("terminal")) {
						return true;
					}
				}
			}
		}
		return wires;
	}
	
	/**
	 * Replaces unwired url builders with the url they build
	 * @return
	 */
	public int unWiredURL() {
		int unwired = 0;
		new Wire();
		Vector<Module> url = getModuleType(urlNames);
		for (int l = 0; l < url.size(); l++) {
			Module m = url.get(l);
			if (!checkForWires(m) && m.destinations.size() == 1) {
				String base = "";
				String path = "";
				String param = "";
				// Params are read by kind, not by name: the last Element gives the base, Keys give
				// the query and Arrays give the path.
				for (int i = 0; i < m.getConf().getParams().size(); i++) {
					conf.Object o = m.getConf().getParams().get(i);
					if (o instanceof Element) {
						Element e = (Element) o;
						base = e.getP().getValueFromType("value");
					} else if (o instanceof Keys) {
						Keys k = (Keys) o;
						for (int j = 0; j < k.getAllKeys().size(); j++) {
							Key key = k.getAllKeys().get(j);
							// Each key is appended as name=value, with the value's
							// whitespace-separated tokens joined by + and & placed between keys.
							// The = and the value are added only once param is non-empty.
							param = param + key.getNPVPByName("key").getValueFromType("value");
							if (param.length() > 0) {
								param = param + "=";
								String temp = key.getNPVPByName("value").getValueFromType("value");
								StringTokenizer st = new StringTokenizer(temp);
								while (st.hasMoreTokens()) {
									param = param + st.nextToken();
									if (st.hasMoreTokens()) {
										param = param + "+";
									}
								}
								if (j < k.getAllKeys().size() - 1) {
									param = param + "&";
								}
							}
						}
					} else if (o instanceof Array) {
						Array a = (Array) o;
						// Path values are joined by / with none after the last. The separator test
						// runs after the piece is added, so an empty first piece adds no slash.
						for (int j = 0; j < a.getElements().size(); j++) {
							SetParamValuePair s = a.getElements().get(j);
							path = path + s.getValueFromType("value");
							if (path.length() > 0 && j < a.getElements().size() - 1) {
								path = path + "/";
							}
						}
					}
				}
				// The path and query are attached only when non-empty. If refactorManyParam finds
				// no matching parameter in the destination, the builder stays and is not counted.
				if (path.length() > 0) {
					base = base + "/" + path;
				}
				if (param.length() > 0) {
					base = base + "?" + param;
				}
				if (refactorManyParam(m, base))
					unwired++;
			}
		}
		return unwired;
	}
	
	/**
	 * Removes fetch urls identified as deprecated
	 * @return
	 */
	public int removeDeprecatedSources() {
		// Drops literal, non-empty fetch URLs that IdentifyDeprecatedSource.isDeprecated flags,
		// with j-- after each drop. The Array is re-read after every entry; once it is empty, the
		// fetch and its wires go through removeModuleAndWires and the scan of that fetch stops.
		Vector<Module> fetches = getModuleType(fetchNames);
		int transformed = 0;
		for (int i = 0; i < fetches.size(); i++) {
			Module fetch = fetches.get(i);
			Array a = (Array) fetch.getConf().getParams().get(0);
			for (int j = 0; j < a.getElements().size(); j++) {
				SetParamValuePair s = a.getElements().get(j);
				if (s.containsType("value")) {
					String value = s.getValueFromType("value");
					if (!value.equals("") && IdentifyDeprecatedSource.isDeprecated(value)) {
						a.getElements().remove(j);
						j--;
						transformed++;
					}
				}
				a = (Array) fetch.getConf().getParams().get(0);
				if (a.getElements().size() == 0) {
					removeModuleAndWires(fetch);
					break;
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Replaces foreach / foreachannotate modules with loop modules
	 * @param in
	 * @return
	 */
	public int standardize_foreach(String in) {
		// Replaces each module whose type equals in with a loop module. The loop is built from the
		// old module's interior id and its MODE element, plus its key element for the annotate
		// form. Every wire into or out of the old module moves to the loop, the old module leaves
		// the map, and pipeid and the type are printed.
		int transformed = 0;
		Vector<Module> trans = getModuleType(new String[]{in});
		String mode = "";
		String attribute = "";
		for (int i = 0; i < trans.size(); i++) {
			Module current = trans.get(i);
			String interior = current.getInteriorModule();
			for (int j = 0; j < current.getConf().getParams().size(); j++) {
				if (current.getConf().getParams().get(j) instanceof Element) {
					Element e = (Element) current.getConf().getParams().get(j);
					if (e.getName().equals("MODE")) {
						mode = e.getP().getValueFromType("value");
					}
					if (e.getName().equals("key")) {
						attribute = e.getP().getValueFromType("value");
					}
				}
			}
			CreateModule loop = new CreateModule(pc);
			if (in.equals("foreach")) {
				loop.setForEachToLoop(interior, mode);
			} else {
				loop.setForEachAnnotateToLoop(interior, mode, attribute);
			}
			Module newloop = loop.getModule();
			pc.addModule(newloop.getId(), newloop);
			// Both ends are rewritten in one pass with terminal ids kept, so the loop takes over
			// exactly the terminals the old module had.
			for (int j = 0; j < pc.getWires().size(); j++) {
				Wire w = pc.getWires().get(j);
				if (w.getTgt().getModuleId().equals(current.getId())) {
					w.getTgt().setModuleId(newloop.getId());
				}
				if (w.getSrc().getModuleId().equals(current.getId())) {
					w.getSrc().setModuleId(newloop.getId());
				}
			}
			pc.getModules().remove(current.getId());
			reBuildGraph();
			System.out.println(pipeid + " " + in);
			transformed++;
		}
		return transformed;
	}
	
	/**
	 * Replaces translate modules with two chained loops around translatestring modules
	 * @return
	 */
	public int standardize_translate() {
		// Turns each translate module into a translatestring interior wrapped by loop1. It also
		// adds a second translatestring built from the same mode, wrapped by loop2, and chains
		// loop1 into loop2. Wires into the old module now reach loop1, and wires out of it now
		// leave loop2.
		int transformed = 0;
		Vector<Module> trans = getModuleType(transNames);
		for (int i = 0; i < trans.size(); i++) {
			Module current = trans.get(i);
			current.setType("translatestring");
			current.isInteriorModule = true;
			// The mode is the value of the first param, taken as an Element.
			String mode = ((Element) current.getConf().getParams().get(0)).getP().getValueFromType("value");
			CreateModule translate = new CreateModule(pc);
			translate.setTranslateString(mode);
			Module newtranslate = translate.getModule();
			newtranslate.isInteriorModule = true;
			pc.addModule(newtranslate.getId(), newtranslate);
			CreateModule loopA = new CreateModule(pc);
			loopA.setLoopTrans(current.getId(), 0);
			Module loop1 = loopA.getModule();
			pc.addModule(loop1.getId(), loop1);
			CreateModule loopB = new CreateModule(pc);
			loopB.setLoopTrans(newtranslate.getId(), 1);
			Module loop2 = loopB.getModule();
			pc.addModule(loop2.getId(), loop2);
			transformed++;
			for (int j = 0; j < pc.getWires().size(); j++) {
				Wire w = pc.getWires().get(j);
				if (w.getTgt().getModuleId().equals(current.getId())) {
					w.getTgt().setModuleId(loop1.getId());
				}
				if (w.getSrc().getModuleId().equals(current.getId())) {
					w.getSrc().setModuleId(loop2.getId());
				}
			}
			// The new wire's id is _w followed by numWires() plus 1; with 7 wires it becomes _w8.
			String wireID = "_w";
			wireID = wireID + (pc.numWires() + 1);
			Wire w = new Wire();
			Source s = new Source();
			Target t = new Target();
			s.setId("_OUTPUT");
			s.setModuleId(loop1.getId());
			t.setId("_INPUT");
			t.setModuleId(loop2.getId());
			w.setId(wireID);
			w.setSrc(s);
			w.setTgt(t);
			pc.addWire(w);
			reBuildGraph();
		}
		return transformed;
	}
	
	/**
	 * Replaces content analysis modules with term extraction inside a loop
	 * @return
	 */
	public int standardize_ca() {
		// Retypes each module in caNames as termextraction and replaces its whole conf with a
		// single mode element of type text and value list. The module is then marked interior and
		// wrapped in a loop from setLoopCA, and all its wires move to the loop.
		int transformed = 0;
		Vector<Module> ca = getModuleType(caNames);
		for (int i = 0; i < ca.size(); i++) {
			Module current = ca.get(i);
			current.setType("termextraction");
			Conf c = new Conf();
			Element e = new Element();
			e.setName("mode");
			SetParamValuePair s = new SetParamValuePair();
			ParamValuePair p = new ParamValuePair();
			p.setA_type("type");
			p.setA_value("text");
			s.addToSet(p);
			p = new ParamValuePair();
			p.setA_type("value");
			p.setA_value("list");
			s.addToSet(p);
			e.setP(s);
			c.addToParams(e);
			current.setConf(c);
			transformed++;
			current.isInteriorModule = true;
			CreateModule cm = new CreateModule(pc);
			cm.setLoopCA(current.getId());
			Module loop = cm.getModule();
			pc.addModule(loop.getId(), loop);
			for (int j = 0; j < pc.getWires().size(); j++) {
				Wire w = pc.getWires().get(j);
				if (w.getTgt().getModuleId().equals(current.getId())) {
					w.getTgt().setModuleId(loop.getId());
				}
				if (w.getSrc().getModuleId().equals(current.getId())) {
					w.getSrc().setModuleId(loop.getId());
				}
			}
			reBuildGraph();
		}
		return transformed;
	}
	
	/**
	 * Removes split modules that have a single destination
	 * @return
	 */
	public int removeSingleSplits() {
		// Keeps only splits with exactly one destination, then splices each one out. Every wire
		// leaving the split is deleted with the last one's target kept, and the wire entering the
		// split is pointed at that target. Example: a -> split -> b becomes a -> b on the wire
		// that came from a.
		int transformed = 0;
		Vector<Module> splits = getModuleType(splitNames);
		for (int i = 0; i < splits.size(); i++) {
			Module m = splits.get(i);
			if (m.destinations.size() != 1) {
				// This filtering removes entries from the snapshot vector, not from the
				// configuration; i-- keeps the shifted entry in view.
				splits.remove(i);
				i--;
			}
		}
		Wire in = new Wire();
		Wire out = new Wire();
		Wire w = new Wire();
		Target t = new Target();
		for (int i = 0; i < splits.size(); i++) {
			Module m = splits.get(i);
			for (int j = 0; j < pc.getWires().size(); j++) {
				w = pc.getWires().get(j);
				if (w.getSrc().getModuleId().equals(m.getId())) {
					out = w;
					t = out.getTgt();
					pc.getWires().remove(j);
					j--;
				} else if (w.getTgt().getModuleId().equals(m.getId())) {
					in = w;
				}
			}
			in.setTgt(t);
			pc.getModules().remove(m.getId());
			transformed++;
			reBuildGraph();
		}
		return transformed;
	}
	
	/**
	 * Removes urls repeated within the same fetch module
	 * @return
	 */
	public int findDuplicateSources() {
		// Rebuilds the symbol table, then for each stored constant groups the matching entries
		// that sit in fetch modules by module id. A group of n entries means the same literal
		// appears n times in one fetch, and n-1 of those are removed. Example: a fetch with URLs
		// u, v, u keeps v, u. Each group counts as one.
		symbolTable = new SymbolTable(pc);
		int transformed = 0;
		Set<Map.Entry<SymbolTableEntry, String>> entries = symbolTable.getEntriesSet();
		Iterator<Map.Entry<SymbolTableEntry, String>> it = entries.iterator();
		while (it.hasNext()) {
			String temp = it.next().getValue();
			List<SymbolTableEntry> matches = symbolTable.getEntries(temp);
			List<List<SymbolTableEntry>> fetchMatches = new ArrayList<List<SymbolTableEntry>>();
			//group matching entries by fetch module
			for (int i = 0; i < matches.size(); i++) {
				SymbolTableEntry current = matches.get(i);
				if (current.getM().getType().equals("fetch")) {
					boolean included = false;
					for (int j = 0; j < fetchMatches.size() && !included; j++) {
						SymbolTableEntry current2 = fetchMatches.get(j).get(0);
						if (current.getM().getId().equals(current2.getM().getId())) {
							included = true;
							fetchMatches.get(j).add(current);
						}
					}
					if (!included) {
						List<SymbolTableEntry> fetches = new ArrayList<SymbolTableEntry>();
						fetches.add(current);
						fetchMatches.add(fetches);
					}
				}
			}
			for (int k = 0; k < fetchMatches.size(); k++) {
				List<SymbolTableEntry> fetches = fetchMatches.get(k);
				if (fetches.size() > 1) {
					int toRemove = fetches.size() - 1;
					String value = fetches.get(0).getValue();
					for (int i = 0; i < toRemove; i++) {
						Module fetch = fetches.get(i).getM();
						Array a = (Array) fetch.getConf().getParams().get(0);
						for (int j = 0; j < a.getElements().size(); j++) {
							SetParamValuePair p = a.getElements().get(j);
							if (p.containsType("value") && p.getValueFromType("value").equals(value)) {
								a.getElements().remove(j);
								j--;
								break;
							}
						}
						symbolTable.removeKey(fetches.get(i));
					}
					reBuildGraph();
					// After each group is pruned, the iteration restarts from the start of
					// entries, so later lookups see the keys that removeKey dropped.
					it = entries.iterator();
					transformed++;
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Replaces constant strings used in different modules with a shared string builder
	 * @return
	 */
	public int findStringAbstractions() {
		// Handles each constant shared by more than one entry where at least one entry sits in a
		// different module from the current one. Adds a string builder holding that text, and
		// turns every matching parameter into a terminal wired from the builder. Example: the text
		// abc in a fetch and in a filter gives one builder and two wires. Each shared constant
		// counts as one.
		symbolTable = new SymbolTable(pc);
		int transformed = 0;
		Set<Map.Entry<SymbolTableEntry, String>> entries = symbolTable.getEntriesSet();
		String wireID = "";
		Iterator<Map.Entry<SymbolTableEntry, String>> it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry<SymbolTableEntry, String> entry = it.next();
			SymbolTableEntry current = entry.getKey();
			String temp = entry.getValue();
			String modid = current.getModuleID();
			List<SymbolTableEntry> matches = symbolTable.getEntries(temp);
			// duplicatesDiff works as a flag: the loop stops at the first match in another module.
			int duplicatesDiff = 0;
			for (int i = 0; i < matches.size(); i++) {
				if (!matches.get(i).getModuleID().equals(modid)) {
					duplicatesDiff++;
					break;
				}
			}
			if (matches.size() > 1 && duplicatesDiff > 0) {
				CreateModule cm = new CreateModule(pc);
				Vector<String> builder = new Vector<String>();
				builder.add(temp);
				cm.setStringBuilder(builder);
				Module module = cm.getModule();
				addModuleToPC(module);
				// All new wires share this one Source object, so changing the module id of any of
				// their sources through setModuleId changes them all.
				Source s = new Source();
				s.setId("_OUTPUT");
				s.setModuleId(module.getId());
				for (int i = 0; i < matches.size(); i++) {
					current = matches.get(i);
					// The value pair becomes a terminal named by the entry, and a wire to that
					// terminal is added. Each wire id is _w followed by numWires() plus 1, so ids
					// run on as wires are added.
					current.getToUpdate().updateParamValuePair("value", "terminal", current.getNewTerminal());
					wireID = "_w" + (pc.numWires() + 1);
					Wire w = new Wire();
					w.setId(wireID);
					w.setSrc(s);
					Target t = new Target();
					t.setId(current.getNewTerminal());
					t.setModuleId(current.getModuleID());
					w.setTgt(t);
					pc.addWire(w);
					symbolTable.removeKey(current);
				}
				reBuildGraph();
				// Iteration restarts after each abstraction so that entries already rewired, and
				// removed from the table, are not rewired again.
				it = entries.iterator();
				transformed++;
			}
		}
		return transformed;
	}
	
	/**
	 * Splits a multi-url fetch fed by url builders into up to five fetches joined by one union
	 * @return
	 */
	public int decomposeFetchOneUnion() {
		// Runs at most once per instance: decomposed is set before any work, so even a call that
		// changes nothing blocks later calls. Splits a fetch that has more than one URL entry and
		// more than one urlbuilder entry in its sources list into up to five fetches joined by one
		// new union.
		if (decomposed) {
			return 0;
		}
		decomposed = true;
		int transformed = 0;
		Vector<Module> fetches = getModuleType(fetchNames);
		boolean more = true;
		for (int i = 0; i < fetches.size(); i++) {
			int builders = 0;
			Module currentFetch = fetches.get(i);
			Array currentUrls = (Array) currentFetch.getConf().getParams().get(0);
			int sizeFetch = currentUrls.getElements().size();
			for (int j = 0; j < currentFetch.sources.size(); j++) {
				if (pc.getModules().get(currentFetch.sources.get(j)).getType().equals("urlbuilder")) {
					builders++;
				}
			}
			if (sizeFetch > 1 && builders > 1) {
				// The chunk size is a fifth of the entries, at least 1, and the fifth chunk takes
				// whatever remains. Example: 12 entries give chunks of 2, 2, 2, 2 and 4; 3 entries
				// give 1, 1 and 1, and the loop stops once none remain.
				int minsize = Math.max(sizeFetch / 5, 1);
				Vector<Module> newFetchMods = new Vector<Module>();
				for (int j = 0; j < 5 && currentUrls.getElements().size() > 0; j++) {
					Array o = new Array();
					if (j == 4) {
						minsize = currentUrls.getElements().size();
					}
					CreateModule cm = new CreateModule(pc);
					for (int k = 0; k < minsize && currentUrls.getElements().size() > 0; k++) {
						SetParamValuePair currentSet = currentUrls.getElements().firstElement();
						// A wired entry is renamed to its 1-based place in the new chunk, k+1
						// followed by _URL. The wire into the old fetch's terminal moves to the
						// new fetch id, which is read from cm before setFetch builds the module.
						if (currentSet.containsType("terminal")) {
							String terminal = (k + 1) + "_URL";
							String oldTerminal = currentSet.getValueFromType("terminal");
							currentSet.updateParamValuePair("terminal", "terminal", terminal);
							updateWireForNewFetch(currentFetch.getId(), cm.getID(), oldTerminal, terminal);
							currentSet.updateParamValuePair("terminal", "terminal", terminal);
						}
						// Entries are taken from the front and removed from the old Array, so it
						// empties as chunks are made.
						currentUrls.getElements().remove(0);
						o.addToElements(currentSet);
					}
					cm.setFetch(o);
					Module newFetch = cm.getModule();
					newFetchMods.add(newFetch);
					pc.addModule(newFetch.getId(), newFetch);
				}
				more = false;
				int unionInput = 0;
				CreateModule cm = new CreateModule(pc);
				cm.setUnion();
				Module union = cm.getModule();
				pc.addModule(union.getId(), union);
				// Each new fetch feeds the union on the next terminal in the order _INPUT, _OTHER,
				// _OTHER1, _OTHER2, _OTHER3. When none are left, wires that left the old fetch now
				// leave the union, and the old fetch is removed.
				while (true) {
					if (newFetchMods.size() > 0) {
						String terminal;
						switch (unionInput) {
							case 0: terminal = "_INPUT"; break;
							case 1: terminal = "_OTHER"; break;
							case 2: terminal = "_OTHER1"; break;
							case 3: terminal = "_OTHER2"; break;
							case 4: terminal = "_OTHER3"; break;
							default: terminal = "_INPUT"; break;
						}
						addWireToUnion(newFetchMods.firstElement(), union, terminal);
						newFetchMods.remove(0);
						unionInput++;
					} else {
						if (newFetchMods.size() == 0) {
							more = false;
						}
						if (!more) {
							for (int j = 0; j < pc.getWires().size(); j++) {
								Wire w = pc.getWires().get(j);
								if (w.getSrc().getModuleId().equals(currentFetch.getId())) {
									w.getSrc().setModuleId(union.getId());
								}
							}
							pc.getModules().remove(currentFetch.getId());
							reBuildGraph();
							transformed++;
							break;
						}
					}
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Splits a multi-url fetch into single url fetches joined by chained unions
	 * @return
	 */
	public int decomposeFetch() {
		// Splits every fetch with more than one URL entry into one fetch per entry and joins them
		// through a chain of unions. The first union takes up to four fetches on _INPUT, _OTHER,
		// _OTHER1 and _OTHER2. Its _OTHER3 then takes either the last remaining fetch or a new
		// union, which continues from _OTHER. Example: with 6 entries, four fetches go on the
		// first union, a second union on its _OTHER3, and the last two on the second union's
		// _OTHER and _OTHER1.
		int transformed = 0;
		Vector<Module> fetches = getModuleType(fetchNames);
		for (int i = 0; i < fetches.size(); i++) {
			Module currentFetch = fetches.get(i);
			Array currentUrls = (Array) currentFetch.getConf().getParams().get(0);
			int sizeFetch = currentUrls.getElements().size();
			if (sizeFetch > 1) {
				Vector<Module> newFetchMods = new Vector<Module>();
				for (int j = 0; j < sizeFetch; j++) {
					Array o = new Array();
					SetParamValuePair currentSet = currentUrls.getElements().get(j);
					CreateModule cm = new CreateModule(pc);
					// Each new fetch has one entry, so a wired entry is renamed 1_URL and its wire
					// moved to the new fetch's id.
					if (currentSet.containsType("terminal")) {
						String oldTerminal = currentSet.getValueFromType("terminal");
						currentSet.updateParamValuePair("terminal", "terminal", "1_URL");
						updateWireForNewFetch(currentFetch.getId(), cm.getID(), oldTerminal, "1_URL");
						currentSet.updateParamValuePair("terminal", "terminal", "1_URL");
					}
					o.addToElements(currentSet);
					cm.setFetch(o);
					Module newFetch = cm.getModule();
					newFetchMods.add(newFetch);
					pc.addModule(newFetch.getId(), newFetch);
				}
				boolean more = false;
				int unionInput = 0;
				CreateModule cm = new CreateModule(pc);
				cm.setUnion();
				Module newUnion = cm.getModule();
				pc.addModule(newUnion.getId(), newUnion);
				Module firstUnion = newUnion;
				while (true) {
					if (newFetchMods.size() > 0 && unionInput < 4) {
						String terminal;
						switch (unionInput) {
							case 0: terminal = "_INPUT"; break;
							case 1: terminal = "_OTHER"; break;
							case 2: terminal = "_OTHER1"; break;
							case 3: terminal = "_OTHER2"; break;
							default: terminal = "_INPUT"; break;
						}
						addWireToUnion(newFetchMods.firstElement(), newUnion, terminal);
						newFetchMods.remove(0);
						unionInput++;
						continue;
					}
					// Once the current union's four slots are used, the remainder decides: none
					// ends the chain, one more takes _OTHER3, and more than one hangs a new union
					// on _OTHER3 and continues filling that union.
					if (newFetchMods.size() == 0) {
						more = false;
					} else if (newFetchMods.size() == 1) {
						addWireToUnion(newFetchMods.firstElement(), newUnion, "_OTHER3");
						newFetchMods.remove(0);
						unionInput = 0;
						more = false;
					} else {
						//last union input feeds the next union in the chain
						cm = new CreateModule(pc);
						cm.setUnion();
						Module temp = cm.getModule();
						pc.addModule(temp.getId(), temp);
						addWireToUnion(temp, newUnion, "_OTHER3");
						newUnion = temp;
						unionInput = 1;
						more = true;
					}
					if (!more) {
						// Outgoing wires of the old fetch now leave the first union, the head of
						// the chain.
						for (int j = 0; j < pc.getWires().size(); j++) {
							Wire w = pc.getWires().get(j);
							if (w.getSrc().getModuleId().equals(currentFetch.getId())) {
								w.getSrc().setModuleId(firstUnion.getId());
							}
						}
						pc.getModules().remove(currentFetch.getId());
						reBuildGraph();
						transformed++;
						break;
					}
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Moves only the first wire into oldFetch's oldTerminal; a second wire on the same terminal
	 * keeps its old target.
	 */
	public void updateWireForNewFetch(String oldFetch, String newFetch, String oldTerminal, String newTerminal) {
		for (int k = 0; k < pc.getWires().size(); k++) {
			Wire w = pc.getWires().get(k);
			if (w.getTgt().getModuleId().equals(oldFetch) && w.getTgt().getId().equals(oldTerminal)) {
				w.getTgt().setModuleId(newFetch);
				w.getTgt().setId(newTerminal);
				break;
			}
		}
	}
	
	/**
	 * Removes reachable operators with blank parameters
	 * @return
	 */
	public int removeBlankOperators() {
		// Collects candidates first and removes them afterwards, so the module map is not changed
		// while its keys are iterated. A module qualifies when it is connected, is an operator by
		// Utils.isOperator, appears in reachable, and Smells.checkBlank reports at least one
		// blank. reachable is as last computed by updateReachable and is not refreshed here.
		int removed = 0;
		Iterator<String> itr = pc.getModules().keySet().iterator();
		Vector<Module> toremove = new Vector<Module>();
		while (itr.hasNext()) {
			String id = itr.next();
			Module mod = pc.get(id);
			if (mod.isConnected() && Utils.isOperator(mod.getType()) && reachable.contains(mod.getId()) &&
					Smells.checkBlank(mod) > 0) {
				toremove.add(mod);
			}
		}
		for (int i = 0; i < toremove.size(); i++) {
			remove(toremove.get(i));
		}
		removed = toremove.size();
		return removed;
	}
	
	/**
	 * Remove a module, connecting its input wire to its output target
	 * @param m
	 */
	private void remove(Module m) {
		// Splices m out of the item stream. Its item inputs are the _INPUT and _OTHER to _OTHER3
		// terminals; when there are several, the last in list order is kept and the earlier ones
		// are deleted. Parameter wires into m and every wire out of m are deleted, with the last
		// outgoing one remembered. Example: a -> m -> b becomes a -> b on a's wire.
		Wire in = null;
		Wire out = null;
		for (int j = 0; j < pc.getWires().size(); j++) {
			Wire w = pc.getWires().get(j);
			if (w.getTgt().getModuleId().equals(m.getId())) {
				if (w.getTgt().getId().equals("_INPUT") ||
						w.getTgt().getId().equals("_OTHER") ||
						w.getTgt().getId().equals("_OTHER1") ||
						w.getTgt().getId().equals("_OTHER2") ||
						w.getTgt().getId().equals("_OTHER3")) {
					// The earlier item wire is removed by object; it sat before j, so j-- keeps
					// the index on the current wire.
					if (in != null) {
						pc.getWires().remove(in);
						j--;
					}
					in = w;
				} else {
					pc.getWires().remove(j);
					j--;
				}
			}
			if (w.getSrc().getModuleId().equals(m.getId())) {
				out = w;
				pc.getWires().remove(j);
				j--;
			}
		}
		// When m has both an input and an output, only the input wire survives, retargeted to the
		// last output's terminal.
		if (in != null && out != null) {
			in.setTgt(out.getTgt());
		} else if (m.isInteriorModule) {
			Iterator<String> it = pc.getModules().keySet().iterator();
			while (it.hasNext()) {
				Module m2 = pc.get(it.next());
				if (m2.getInteriorModule().equals(m.getId())) {
					m2.setInteriorModule("dne");
					m2.setInterior(null);
				}
			}
		} else if (!m.getInteriorModule().equals("dne")) {
			remove(pc.getModules().get(m.getInteriorModule()));
		}
		pc.getModules().remove(m.getId());
		reBuildGraph();
	}
	
	/**
	 * Removes every module of the othersetternames types for which Smells.checkBlankSetter reports
	 * a blank, splicing each one out with remove.
	 */
	public int pushDownOther() {
		int removed = 0;
		Vector<Module> loops = getModuleType(othersetternames);
		for (int i = 0; i < loops.size(); i++) {
			Module m = loops.get(i);
			if (Smells.checkBlankSetter(m) > 0) {
				remove(m);
				removed++;
			}
		}
		return removed;
	}
	
	/**
	 * Removes loops without an interior module or with a blank url builder inside
	 * @return
	 */
	public int removeBlankLoops() {
		// Handles loops in two cases. A loop whose interior id names no module is deleted and its
		// input wire stretched to its output target; a loop with no destinations instead loses the
		// first wire into it, and the wire scan stops there. A loop whose interior is a blank
		// urlbuilder by isBlankURLBuilder is spliced out the same way, and its interior deleted
		// too.
		int transformed = 0;
		Vector<Module> loops = getModuleType(loopNames);
		Wire in = new Wire();
		Wire out = new Wire();
		for (int i = 0; i < loops.size(); i++) {
			Module current = loops.get(i);
			Module interior = pc.getModules().get(current.getInteriorModule());
			if (interior == null) {
				pc.getModules().remove(current.getId());
				for (int j = 0; j < pc.getWires().size(); j++) {
					Wire w = pc.getWires().get(j);
					if (w.getTgt().getModuleId().equals(current.getId())) {
						in = w;
						if (current.destinations.size() == 0) {
							pc.getWires().remove(j);
							break;
						}
					}
					if (w.getSrc().getModuleId().equals(current.getId())) {
						out = w;
						pc.getWires().remove(j);
						j--;
					}
				}
				if (current.destinations.size() > 0) {
					in.setTgt(out.getTgt());
				}
				transformed++;
				reBuildGraph();
			} else if (interior.getType().equals("urlbuilder") && isBlankURLBuilder(interior)) {
				for (int j = 0; j < pc.getWires().size(); j++) {
					Wire w = pc.getWires().get(j);
					if (w.getTgt().getModuleId().equals(current.getId())) {
						in = w;
					}
					if (w.getSrc().getModuleId().equals(current.getId())) {
						out = w;
						pc.getWires().remove(j);
						j--;
					}
				}
				in.setTgt(out.getTgt());
				pc.getModules().remove(current.getId());
				pc.getModules().remove(interior.getId());
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
	
	/**
	 * Removes single parameter strconcat modules whose parameter is wired
	 * @return
	 */
	public int strConcatOneParamOneWire() {
		// Bypasses a strconcat that has one entry, is not interior, has one destination, and whose
		// entry holds a terminal pair. Wires leaving it now leave its first source, and every wire
		// into it is deleted. Example: textinput -> strconcat -> a fetch url terminal becomes
		// textinput -> that terminal. Any exception, such as one from an empty sources list,
		// prints the module and adds nothing to the count.
		int transformed = 0;
		Vector<Module> strconcat = getModuleType(strconcatNames);
		for (int i = 0; i < strconcat.size(); i++) {
			Module strcat = strconcat.get(i);
			boolean refactor = false;
			Array parameters = (Array) strcat.getConf().getParams().get(0);
			if (parameters.getElements().size() == 1 && !strcat.isInteriorModule && strcat.destinations.size() == 1) {
				SetParamValuePair set = parameters.getElements().get(0);
				for (int j = 0; j < set.getSetOfPairs().size(); j++) {
					if (set.getSetOfPairs().get(j).getA_type().equals("terminal")) {
						refactor = true;
					}
				}
				if (refactor) {
					try {
						String source = strcat.sources.get(0);
						for (int j = 0; j < pc.getWires().size(); j++) {
							Wire current = pc.getWires().get(j);
							if (current.getSrc().getModuleId().equals(strcat.getId())) {
								current.getSrc().setModuleId(source);
							}
							if (current.getTgt().getModuleId().equals(strcat.getId())) {
								pc.getWires().remove(j);
								j--;
							}
						}
						pc.getModules().remove(strcat.getId());
						transformed++;
					} catch (Exception e) {
						strcat.printMeComplete();
					}
					reBuildGraph();
				}
			}
		}
		return transformed;
	}
	
	//renumbers wire ids in order
	public void updateWireNames() {
		// Renames wires _w1 to _wN in list order. After that, the next id built as _w followed by
		// numWires() plus 1 is not already in use.
		for (int i = 0; i < pc.getWires().size(); i++) {
			String wireName = "_w" + (1 + i);
			Wire currentWire = pc.getWires().get(i);
			currentWire.setId(wireName);
		}
	}
	
	/**
	 * Checks if a url builder has no path or parameter values and an unwired base
	 * @param current
	 * @return
	 */
	public static boolean isBlankURLBuilder(Module current) {
		boolean remove = false;
		Array array = new Array();
		Keys keys = new Keys();
		Element url = new Element();
		for (int j = 0; j < current.getConf().getParams().size(); j++) {
			if (current.getConf().getParams().get(j).getName().equals("BASE")) {
				url = (Element) current.getConf().getParams().get(j);
			} else if (current.getConf().getParams().get(j).getName().equals("PATH")) {
				array = (Array) current.getConf().getParams().get(j);
			} else if (current.getConf().getParams().get(j).getName().equals("PARAM")) {
				keys = (Keys) current.getConf().getParams().get(j);
			}
		}
		int sizeArray = array.getElements().size();
		int sizeKeys = keys.getAllKeys().size();
		if (sizeArray <= 1 && sizeKeys <= 1) {
			if (sizeArray == 1) {
				SetParamValuePair set = array.getElements().get(0);
				// For a single path entry, the first pair of type value or terminal decides: an
				// empty value keeps it blank, while any other value or a terminal does not. A set
				// with neither type leaves remove false.
				for (int j = 0; j < set.getSetOfPairs().size(); j++) {
					if (set.getSetOfPairs().get(j).getA_type().equals("value")) {
						if (set.getSetOfPairs().get(j).getA_value().equals("")) {
							remove = true;
						} else {
							remove = false;
						}
						break;
					}
					if (set.getSetOfPairs().get(j).getA_type().equals("terminal")) {
						remove = false;
						break;
					}
				}
			} else {
				remove = true;
			}
			// With one key, its first part is judged the same way and, only if the builder is
			// still blank, its second part too.
			if (remove && sizeKeys == 1) {
				Key key = keys.getAllKeys().get(0);
				for (int j = 0; j < key.getFirst().getSetOfPairs().size(); j++) {
					if (key.getFirst().getSetOfPairs().get(j).getA_type().equals("value")) {
						if (key.getFirst().getSetOfPairs().get(j).getA_value().equals("")) {
							remove = true;
						} else {
							remove = false;
						}
						break;
					}
					if (key.getFirst().getSetOfPairs().get(j).getA_type().equals("terminal")) {
						remove = false;
						break;
					}
				}
				if (remove) {
					for (int j = 0; j < key.getSecond().getSetOfPairs().size(); j++) {
						if (key.getSecond().getSetOfPairs().get(j).getA_type().equals("value")) {
							if (key.getSecond().getSetOfPairs().get(j).getA_value().equals("")) {
								remove = true;
							} else {
								remove = false;
							}
							break;
						}
						if (key.getSecond().getSetOfPairs().get(j).getA_type().equals("terminal")) {
							remove = false;
							break;
						}
					}
				}
			}
			// Last, any terminal or subkey pair on the base rules blankness out; a literal base of
			// any content is allowed.
			if (remove) {
				for (int j = 0; j < url.getP().getSetOfPairs().size(); j++) {
					if (url.getP().getSetOfPairs().get(j).getA_type().equals("terminal")) {
						remove = false;
						return remove;
					}
					if (url.getP().getSetOfPairs().get(j).getA_type().equals("subkey")) {
						remove = false;
						return remove;
					}
				}
				return remove;
			}
		}
		return remove;
	}
	
	/**
	 * Replaces equal truncate counts with a shared string builder
	 * @return
	 */
	public int abstractTruncateValues() {
		// Groups truncates with a literal count by equal count text, comparing each against a
		// group's first member with sameTruncateParam. Every group of two or more gets one string
		// builder carrying that count, and each member's count becomes terminal count, wired from
		// the builder. Example: counts 5, 5 and 10 give one builder for 5 with two wires; the 10
		// stays, and the result is 1.
		int transformed = 0;
		Vector<Module> truncates = getModuleType(truncateNames);
		Vector<Vector<Module>> toMerge = new Vector<Vector<Module>>();
		//skip truncates whose count is already wired
		for (int i = 0; i < truncates.size(); i++) {
			Module current = truncates.get(i);
			Element element = (Element) current.getConf().getParams().get(0);
			for (int j = 0; j < element.getP().size(); j++) {
				if (element.getP().get(j).getA_type().equals("terminal")) {
					truncates.remove(i);
					i--;
					// Setting j to the size ends the inner loop once the truncate is dropped, so
					// it is not dropped twice; i-- keeps the next truncate in view.
					j = element.getP().size();
				}
			}
		}
		for (int i = 0; i < truncates.size(); i++) {
			Module current = truncates.get(i);
			boolean same = false;
			for (int j = 0; j < toMerge.size(); j++) {
				if (sameTruncateParam(toMerge.get(j).get(0), current)) {
					toMerge.get(j).add(current);
					same = true;
					break;
				}
			}
			if (!same) {
				Vector<Module> toAdd = new Vector<Module>();
				toAdd.add(current);
				toMerge.add(toAdd);
			}
		}
		for (int i = 0; i < toMerge.size(); i++) {
			if (toMerge.get(i).size() < 2) continue;
			CreateModule cm = new CreateModule(pc);
			Vector<String> builder = new Vector<String>();
			builder.add(getTruncateValue(toMerge.get(i).get(0)));
			cm.setStringBuilder(builder);
			Module module = cm.getModule();
			addModuleToPC(module);
			for (int j = 0; j < toMerge.get(i).size(); j++) {
				Module dest = toMerge.get(i).get(j);
				updateTruncateToWire(dest);
				addWireToTruncate(module, dest);
			}
			transformed++;
		}
		reBuildGraph();
		return transformed;
	}
	
	/**
	 * Turns the first value pair of the count element into a terminal named count, which matches
	 * the target id addWireToTruncate uses.
	 */
	public void updateTruncateToWire(Module m) {
		Element element = (Element) m.getConf().getParams().get(0);
		SetParamValuePair s = element.getP();
		for (int i = 0; i < s.size(); i++) {
			ParamValuePair p = s.get(i);
			if (p.getA_type().equals("value")) {
				p.setA_type("terminal");
				p.setA_value("count");
				break;
			}
		}
	}
	
	/**
	 * Adds a wire from source's _OUTPUT to destination's count terminal, named _w followed by
	 * numWires() plus 1; with 10 wires the id is _w11.
	 */
	public void addWireToTruncate(Module source, Module destination) {
		String wireID = "_w";
		wireID = wireID + (pc.numWires() + 1);
		Wire w = new Wire();
		w.setId(wireID);
		Source src = new Source();
		src.setId("_OUTPUT");
		src.setModuleId(source.getId());
		w.setSrc(src);
		Target tgt = new Target();
		tgt.setId("count");
		tgt.setModuleId(destination.getId());
		w.setTgt(tgt);
		pc.getWires().add(w);
	}
	
	/**
	 * Same as addWireToTruncate but to the given union terminal; the decompose methods pass the
	 * terminals in input order.
	 */
	public void addWireToUnion(Module source, Module dest, String terminal) {
		String wireID = "_w";
		wireID = wireID + (pc.numWires() + 1);
		Wire w = new Wire();
		w.setId(wireID);
		Source src = new Source();
		src.setId("_OUTPUT");
		src.setModuleId(source.getId());
		w.setSrc(src);
		Target tgt = new Target();
		tgt.setId(terminal);
		tgt.setModuleId(dest.getId());
		w.setTgt(tgt);
		pc.getWires().add(w);
	}
	
	/**
	 * Reads count.value from the conf's JSON form; a JSONException is printed and the empty string
	 * returned.
	 */
	public String getTruncateValue(Module m) {
		String value = "";
		try {
			JSONObject obj = m.getConf().getJSON();
			JSONObject count = obj.getJSONObject("count");
			value = count.getString("value");
			return value;
		} catch (JSONException e) {
			e.printStackTrace();
			return value;
		}
	}
	
	public void addModuleToPC(Module m) {
		pc.addModule(m.getId(), m);
	}
	
	/**
	 * True only when both confs' JSON forms have a count object with equal value strings. Any
	 * JSONException, such as one for a missing count, is printed and gives false.
	 */
	public boolean sameTruncateParam(Module a, Module b) {
		boolean same = false;
		String valueA = "";
		String valueB = "";
		try {
			JSONObject obj = a.getConf().getJSON();
			JSONObject count = obj.getJSONObject("count");
			JSONObject temp = count.optJSONObject("value");
			valueA = count.getString("value");
			obj = b.getConf().getJSON();
			count = obj.getJSONObject("count");
			temp = count.optJSONObject("value");
			valueB = count.getString("value");
			if (!valueA.equals(valueB)) {
				return same;
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return same;
		}
	}
	
	/**
	 * Replaces blank url builders by writing their base url into the destination fetch
	 * @return
	 */
	public int noParametersURLBuilder() {
		int transformed = 0;
		Vector<Module> urlBuilders = getModuleType(urlNames);
		for (int i = 0; i < urlBuilders.size(); i++) {
			boolean remove = false;
			Module current = urlBuilders.get(i);
			if (!current.isInteriorModule) {
				remove = isBlankURLBuilder(current);
			} else {
				remove = false;
			}
			if (remove) {
				Element url = new Element();
				for (int j = 0; j < current.getConf().getParams().size(); j++) {
					if (current.getConf().getParams().get(j).getName().equals("BASE")) {
						url = (Element) current.getConf().getParams().get(j);
						break;
					}
				}
				// Takes the first destination as the fetch and the first wire from the builder to
				// it; that wire's terminal id identifies the URL entry to rewrite.
				Module fetch = pc.getModules().get(current.destinations.get(0));
				Wire wireToRemove = new Wire();
				for (int j = 0; j < pc.getWires().size(); j++) {
					Wire w = pc.getWires().get(j);
					if (w.getSrc().getModuleId().equals(current.getId()) &&
							w.getTgt().getModuleId().equals(fetch.getId())) {
						wireToRemove = w;
						break;
					}
				}
				String terminal = wireToRemove.getTgt().getId();
				Array toUpdate = (Array) fetch.getConf().getParams().get(0);
				SetParamValuePair pairToUpdate = new SetParamValuePair();
				// The inner break leaves only the pair loop, so when several entries hold that
				// terminal the last one is rewritten.
				for (int j = 0; j < toUpdate.getElements().size(); j++) {
					SetParamValuePair pair = toUpdate.getElements().get(j);
					for (int k = 0; k < pair.getSetOfPairs().size(); k++) {
						if (pair.getSetOfPairs().get(k).getA_type().equals("terminal") &&
								pair.getSetOfPairs().get(k).getA_value().equals(terminal)) {
							pairToUpdate = pair;
							break;
						}
					}
				}
				// The entry's pairs are replaced wholesale by a value pair and a type url pair;
				// when BASE has several value pairs, the last one is used.
				Vector<ParamValuePair> updated = new Vector<ParamValuePair>();
				ParamValuePair a = new ParamValuePair();
				ParamValuePair b = new ParamValuePair();
				a.setA_type("value");
				for (int j = 0; j < url.getP().getSetOfPairs().size(); j++) {
					if (url.getP().getSetOfPairs().get(j).getA_type().equals("value")) {
						a.setA_value(url.getP().getSetOfPairs().get(j).getA_value());
					}
				}
				b.setA_type("type");
				b.setA_value("url");
				updated.add(a);
				updated.add(b);
				pairToUpdate.setSetOfPairs(updated);
				for (int j = 0; j < pc.getWires().size(); j++) {
					if (pc.getWires().get(j).getId().equals(wireToRemove.getId())) {
						pc.getWires().remove(j);
						break;
					}
				}
				pc.getModules().remove(current.getId());
				transformed++;
				reBuildGraph();
			}
		}
		return transformed;
	}
		
/*************************** Helper Methods ***********************/
	//Collects all connected modules to output
	public void updateReachable() {
		// _OUTPUT is listed first even when no module has that id. getConnected then adds
		// everything found upstream of the output, interior modules included.
		reachable = new Vector<String>();
		reachable.add("_OUTPUT");
		Module output = pc.getModules().get("_OUTPUT");
		if (output == null) {
			return;
		}
		getConnected(output, reachable);
	}
	
	/*********************** Remove Non Integral Pipes *********************/

	/**
	 * Remove the modules that are neither inputs nor fetch modules
	 * @return
	 */
	public int removeNonIntegral() {
		// Deletes, with removeModuleAndWires, every module that is neither an input type nor a
		// fetch or fetchsitefeed. The key iteration restarts after each deletion because the map
		// has changed and the cascade may remove more.
		int removed = 0;
		Iterator<String> it = pc.getModules().keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();
			Module m = pc.getModules().get(id);
			if (!isInput(m) && !isIntegral(m)) {
				removeModuleAndWires(m);
				it = pc.getModules().keySet().iterator();
			}
		}
		return removed;
	}
	
	/**
	 * Checks if a module is an input
	 * @param m
	 * @return
	 */
	private boolean isInput(Module m) {
		// Only textinput, urlinput, locationinput and numberinput count as inputs here.
		if (m.getType().equals("textinput") ||
				m.getType().equals("urlinput") ||
				m.getType().equals("locationinput") ||
				m.getType().equals("numberinput")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check if a module meets the restriction to be an integral module
	 * @param m
	 * @return
	 */
	private boolean isIntegral(Module m) {
		for (int i = 0; i < m.sources.size(); i++) {
			Module s = pc.getModules().get(m.sources.get(i));
			isIntegral(s);
		}
		// The result depends only on m's type: fetch and fetchsitefeed pass.
		if (m.getType().equals("fetch") || m.getType().equals("fetchsitefeed")) {			
			return true;
		}
		return false;
	}



	/**
	 * Remove modules that are not connected to the pipe
	 * @return
	 */
	public int removeDisconnected() {
		// Deletes every non-interior module absent from reachable, plus the interior of each
		// removed loop, foreach or foreachannotate, then every wire touching a removed id.
		// Interior modules are spared here even when unreachable themselves. The count covers
		// non-interior modules only.
		int disconnected = 0;
		Iterator<String> it = pc.getModules().keySet().iterator();
		boolean hasModule = false;
		String temp;
		Vector<String> removed = new Vector<String>();
		while (it.hasNext()) {
			temp = it.next();
			for (int i = 0; i < reachable.size(); i++) {
				if (reachable.get(i).equals(temp)) {
					hasModule = true;
					break;
				}
			}
			if (!hasModule) {
				Module m = pc.getModules().get(temp);
				if (!m.isInteriorModule) {
					removed.add(temp);
					disconnected++;
					if (m.getType().equals("loop") || m.getType().equals("foreach") || m.getType().equals("foreachannotate")) {
						removed.add(m.getInteriorModule());
					}
				}
			}
			hasModule = false;
		}
		// The null check covers interior ids that name no module, such as dne, and ids already
		// removed.
		for (int i = 0; i < removed.size(); i++) {
			if (pc.get(removed.get(i)) != null) {
				pc.getModules().remove(removed.get(i));
			}
		}
		//remove associated wires
		for (int i = 0; i < pc.getWires().size(); i++) {
			// The break deletes a wire at most once, and i-- keeps the shifted wire in view.
			Wire current = pc.getWires().get(i);
			for (int j = 0; j < removed.size(); j++) {
				String temps = removed.get(j);
				if (current.getSrc().getModuleId().equals(temps) || current.getTgt().getModuleId().equals(temps)) {
					pc.getWires().remove(i);
					i--;
					break;
				}
			}
		}
		reBuildGraph();
		return disconnected;
	}
	
	/**
	 * Recursively find all "connected" modules
	 * @param m
	 * @param reaches
	 */
	public void getConnected(Module m, Vector<String> reaches) {
		// Adds m's sources, and its interior module when it has one, to reaches and recurses into
		// each. The contains test only prevents duplicate entries; it does not cut the recursion,
		// so a module reached along two paths is walked once per path. The interior step sits
		// inside the source loop, so a module without sources contributes no interior.
		if (m.sources.size() == 0) {
			return;
		}
		for (int i = 0; i < m.sources.size(); i++) {
			if (!reaches.contains(m.sources.get(i))) {
				reaches.add(m.sources.get(i));
			}
			if (!m.getInteriorModule().equals("dne")) {				
				if (!reaches.contains(m.getInteriorModule())) {
					reaches.add(m.getInteriorModule());
				}
				Module m2 = pc.getModules().get(m.getInteriorModule());
				if (m2 != null) getConnected(m2, reaches);
			}
			getConnected(pc.getModules().get(m.sources.get(i)), reaches);
		}
	}
	
	/**
	 * True when any wire starts or ends at id.
	 */
	public boolean hasID(String id) {
		boolean hasID = false;
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire current = pc.getWires().get(i);
			if (current.getSrc().getModuleId().equals(id) || current.getTgt().getModuleId().equals(id)) {
				return true;
			}
		}
		return hasID;
	}
	
/**
	 * Remove union modules that only have one source module
	 * @return
	 */
	public int oneItemToUnionTransformation() {
		// Collapses unions with one source. The union-to-destination wire is removed, and its
		// Target object is given to the wire from the source, which then lands on the same
		// terminal. Example: f -> union -> sort becomes f -> sort on f's wire. A single-source
		// union with no destination just loses its incoming wire, and a sourceless union with a
		// destination loses its first outgoing wire. Unions with neither are kept.
		int transformed = 0;
		Vector<Module> union = getModuleType(unionNames);
		Iterator<Module> itr = union.iterator();
		while (itr.hasNext()) {
			Module m = itr.next();
			if (m.sources.size() == 1) {
				Module source = pc.getModules().get(m.sources.get(0)); //get single source module
				if (m.destinations.size() > 0) {
					Module destination = pc.getModules().get(m.destinations.get(0)); //get single destination
					Target t = removeWire(m.getId(), destination.getId()); //remove union to destination
					updateWire(source.getId(), m.getId(), t); //update source to destination
				} else {
					removeWire(source.getId(), m.getId());
				}
				pc.getModules().remove(m.getId()); //remove the union
					transformed++;
			} else if (m.sources.size() < 1 && m.destinations.size() > 0) {
					Module destination = pc.getModules().get(m.destinations.get(0)); //get single destination
					removeWire(m.getId(), destination.getId()); //remove union to destination
					pc.getModules().remove(m.getId()); //remove the union
					transformed++;
			}
			reBuildGraph();
		}
		return transformed;
	}
	
	/**
	 * Remove the wire between a source and target module
	 * @param source
	 * @param target
	 * @return
	 */
	public Target removeWire(String source, String target) {
		// Removes the first wire from source to target and returns its Target; when there is no
		// such wire, a new blank Target comes back and nothing changes.
		Target t = new Target();
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			if (w.getSrc().getModuleId().equals(source) && w.getTgt().getModuleId().equals(target)) {
				t = pc.getWires().get(i).getTgt();
				pc.getWires().remove(i);
				return t;
			}
		}
		return t;
	}
	
	/**
	 * Update a wire so the input module is now pointed to a new target
	 * @param source
	 * @param oldDest
	 * @param newTarget
	 */
	public void updateWire(String source, String oldDest, Target newTarget) {
		// Sets the target of the first wire from source to oldDest and stops; later matching wires
		// are left as they are.
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			if (w.getSrc().getModuleId().equals(source) && w.getTgt().getModuleId().equals(oldDest)) {
				w.setTgt(newTarget);
				return;
			}
		}
	}
	
	
	/**
	 * Merges the fetch modules that feed the same union into a single fetch
	 * @param fetchType
	 * @return
	 */
	public int fetchToUnionTransformation(String[] fetchType) {
		// For each union, the fetches of the given types whose first destination is that union are
		// merged by mergeFetchMods when there are two or more. A union left with one source is
		// then spliced out with remove. Example: fetches f1, f2 and f3 into one union become f1
		// with all the URLs, and the single-sourced union goes.
		Vector<Module> fetchMods = getModuleType(fetchType);
		Vector<Module> union = getModuleType(unionNames);
		int transformed = 0;
		Module currentUnion = null;
		for (int i = 0; i < union.size(); i++) {
			currentUnion = union.get(i);
			Vector<String> toMerge = new Vector<String>();
			for (int j = 0; j < fetchMods.size(); j++) {
				if (fetchMods.get(j).destinations.size() > 0 && fetchMods.get(j).destinations.get(0).equals(currentUnion.getId())) {
						toMerge.add(fetchMods.get(j).getId());
				}
			}
			if (toMerge.size() > 1) { //only merge if at least two incoming fetch
				mergeFetchMods(toMerge, currentUnion);
				if (currentUnion.sources.size() == 1) remove(currentUnion);
				transformed++;
			}
		}
		reBuildGraph();
		return transformed;
	}
	
	
	/**
	 * Remove operators in a series if they have the same params and share
	 * a common source
	 * @param moduleType
	 * @return
	 */
	
	public int opOtherOp(String[] moduleType) {
		// For each operator of the given types, looks two steps upstream, at the sources of its
		// sources, for a module of the same type that passes hasSameParams. The first one found is
		// removed with removeModules and the method returns at once, so each call removes at most
		// one. Example: sort A -> filter -> sort B with equal params removes A, leaving A's
		// upstream wired to the filter.
		int transformed = 0;
		Vector<Module> opMods = getModuleType(moduleType);
		for (int i = 0; i < opMods.size(); i++) { //for every operator module
			Module current = opMods.get(i); //get current operator
			Vector<Module> checkParams = new Vector<Module>();
			checkParams.add(current);
			if (current.sources.size() < 1) {
				continue;
			}
			for(int k = 0; k < current.sources.size(); k++) {
				String temp = current.sources.get(k); //get the source of the operator
				Module other = pc.getModules().get(temp);
				if (other.sources.size() < 1) {
					continue;
				}
				for (int j = 0; j < other.sources.size(); j++) {
					Module op = pc.getModules().get(other.sources.get(j));
					if (op.getType().equals(current.getType()) && hasSameParams(current, op)) {
						removeModules(pc.getModules().get(other.sources.get(j))); //remove the other moduless
						transformed++;
						return transformed;
					}
				}
			}
		}
		return transformed;
	}

	/**
	 * Removes urls that the database marks as invalid
	 * @return
	 */
	public int deprecatedSources() {
		// Collects each URL that checkUrl reports invalid, paired with its module, and removes
		// them afterwards with removeUrlFromModule so the map is not changed during the iteration.
		// The count is of invalid URLs, not of modules changed.
		int dep = 0;
		Iterator<String> itr = pc.getModules().keySet().iterator();
		Vector<String> mod_urls = new Vector<String>();
		Vector<Module> modules = new Vector<Module>();
		Vector<String> badurls = new Vector<String>();
		while(itr.hasNext()) {
			String current = itr.next(); //get current module Id
			Module mod = pc.get(current); //get module from config			
			if (typeContainsUrls(mod.getType())) {
				mod_urls = new Vector<String>();
				mod_urls = getUrlsFromMod(mod);
				for (int i = 0; i < mod_urls.size(); i++) {
					String temp = mod_urls.get(i);
					if (!checkUrl(temp)) {
						modules.add(mod);
						badurls.add(temp);
						dep++;
					}
				}
			}
		}
		for (int i = 0; i < modules.size(); i++) {
			removeUrlFromModule(modules.get(i), badurls.get(i));
		}
		return dep;
	}
	
	/**
	 * Removes a url from a module
	 * @param m
	 * @param url
	 */
	protected void removeUrlFromModule(Module m, String url) {
		// Dispatches on type. A urlbuilder is removed whole on the first param seen, whatever url
		// is. For fetch, fetchsitefeed, feedautodiscovery and ysearch, the first literal Array
		// entry equal to url is deleted. For fetchpage, fetchdata, csv and yql, the module is
		// removed when its URL or envURL element equals url. Each path returns after one action,
		// and a module with no params is untouched.
		Conf c = m.getConf();
		String type = m.getType();
		for (int i = 0; i < c.getParams().size(); i++) {
			conf.Object o = c.getParams().get(i);
			if (type.equals("urlbuilder")) {
				remove(m);
				return;
			}
			if (type.equals("fetch") || 
					type.equals("fetchsitefeed") ||
					type.equals("feedautodiscovery")) {
				if (o instanceof Array) {
					Array a = (Array) o;
					for (int j = 0; j < a.getElements().size(); j++) {
						SetParamValuePair s = a.getElements().get(j);
						if (s.containsType("value")) {
							if (s.getValueFromType("value").equals(url)) {
								a.getElements().remove(j);
								return;
							}
						}
					}
				}
			} else if (type.equals("fetchpage") || type.equals("fetchdata")) {
				if (o instanceof Element) {
					Element e = (Element) o;
					SetParamValuePair s = e.getP();
					if (e.getName().equals("URL") && s.containsType("value")) {
						if (s.getValueFromType("value").equals(url)) {
							remove(m);
							return;
						}
					}
				}
			} else if (type.equals("ysearch")) {
				if (o instanceof Array) {
					Array a = (Array) o;
					for (int j = 0; j < a.getElements().size(); j++) {
						SetParamValuePair s = a.getElements().get(j);
						if (s.containsType("value")) {
							if (s.getValueFromType("value").equals(url)) {
								a.getElements().remove(j);
								return;
							}
						}
					}
				}
			} else if (type.equals("csv")) {
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.getName().equals("URL")) {
						SetParamValuePair s = e.getP();
						if (s.getValueFromType("value").equals(url)) {
							remove(m);
							return;
						}
					}
				}
			} else if (type.equals("yql")) {
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.getName().equals("envURL")) {
						SetParamValuePair s = e.getP();
						if (s.getValueFromType("value").equals(url)) {
							remove(m);
							return;
						}
					}
				}
			}
		}
	}
	
		
	/**
	 * Hit the database for the given sources to check their cached state
	 * @param url
	 * @return
	 */
	public boolean checkUrl(String url) {
		// Looks up the row for this pipeid and url. A URL is invalid only when a row exists and
		// its first column is 0; no row, or an SQLException (which is printed), leaves it valid.
		boolean valid = true;
		String sql = "SELECT valid from UrlsFSE10 where id=? and url=?;";
		PreparedStatement pre;
		try {
			pre = connection.prepareStatement(sql);
			pre.setString(1, pipeid);
			pre.setString(2, url);
			ResultSet rs = pre.executeQuery();
			if (rs.next() && rs.getInt(1) == 0) {
				valid = false;
			}
			rs.close();
			pre.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return valid;
	}
		
	/**
	 * Remove a duplicate operation from a pipe ex: uniq -> uniq -> uniq
	 * @return
	 */
	

	public int removeDuplicateOperations() {
		// Groups uniq, sort, filter and regex modules with equal params through findDuplicates. In
		// each group of two or more, it chooses a deep member, as described below, and splices out
		// every other member upstream of it. Each group that yields a deep member counts as one.
		int transformed = 0;

		Vector<Module> uniqueMods = getModuleType(uniqueNames);
		Vector<Module> sortMods = getModuleType(sortNames);
		Vector<Module> filterMods = getModuleType(filterNames);
		Vector<Module> regexMods = getModuleType(regexNames);
		//Find Duplicates
	 	Vector<Vector<Module>> duplicateUnique = findDuplicates(uniqueMods);
		Vector<Vector<Module>> duplicateSort = findDuplicates(sortMods);
		Vector<Vector<Module>> duplicateFilter = findDuplicates(filterMods);
		Vector<Vector<Module>> duplicateRegex = findDuplicates(regexMods);

		Vector<Vector<Vector<Module>>> allDuplicates = new Vector<Vector<Vector<Module>>>();
		allDuplicates.add(duplicateUnique);
		allDuplicates.add(duplicateSort);
		allDuplicates.add(duplicateFilter);
		allDuplicates.add(duplicateRegex);

		Target t = new Target();
		Wire w = new Wire();

		for (int i = 0; i < allDuplicates.size(); i++) {
			for (int j = 0; j < allDuplicates.get(i).size(); j++) {
				if (allDuplicates.get(i).get(j).size() > 1) {
					Vector<Module> toCheck = allDuplicates.get(i).get(j);
					Module deep = new Module();
					//find the deepest duplicate that reaches another one without a split or truncate between
					for (int k = 0; k < toCheck.size(); k++) {
						Module base = toCheck.get(k);
						for (int l = 0; l < toCheck.size(); l++) {
							// A member qualifies when another member lies upstream of it by
							// isReachable, with no split or truncate module between the two. Among
							// qualifiers, one that has the current choice upstream replaces it, so
							// the choice moves downstream.
							if (!base.getId().equals(toCheck.get(l).getId()) && isReachable(base, toCheck.get(l)) &&
									!hasSplit(base, toCheck.get(l)) &&
									!hasTruncate(base, toCheck.get(l))) {
								if (deep.getId() == "") {
									deep = base;
								} else if (isReachable(base, deep)) {
									deep = base;
								}
							}
						}
					}
					if (deep.getId() != "") {
						for (int k = 0; k < toCheck.size(); k++) {
							Module temp = toCheck.get(k);
							// Members upstream of deep are spliced out. The wire into their _INPUT
							// is kept, parameter wires are deleted, and the outgoing wire is
							// deleted with its target kept; the kept input wire is then retargeted
							// there. Example: fetch -> uniq1 -> sort -> uniq2, with deep uniq2,
							// leaves fetch -> sort -> uniq2.
							if (!temp.getId().equals(deep.getId()) && isReachable(deep, temp)) {
								//remove all, but not deep one
								//find all wires, modify so correct
								for (int l = 0; l < pc.getWires().size(); l++) {
									//re-wire wires
									if (pc.getWires().get(l).getTgt().getModuleId().equals(temp.getId())) {
										if (pc.getWires().get(l).getTgt().getId().equals("_INPUT")) {
											w = pc.getWires().get(l);
										} else {
											pc.getWires().remove(l);
											l--;
											continue;
										}
									}
									if (pc.getWires().get(l).getSrc().getModuleId().equals(temp.getId())) {
										t = pc.getWires().get(l).getTgt();
										pc.getWires().remove(l);
										l--;
									}
								}
								pc.getModules().remove(temp.getId());
								w.setTgt(t);
								reBuildGraph();
							}
						}
						transformed++;
					}
				}
			}
		}

		if (transformed > 0) System.out.println(pipeid + " removed the deepest op");
		return transformed;
	}

	/**
	 * Check if check is reachable upstream from base
	 * @param base
	 * @param check
	 * @return
	 */
	public boolean isReachable(Module base, Module check) {
		// Depth-first search upstream along sources lists: true when check is a direct source of
		// base or lies upstream of one. No visited set is kept, so a shared ancestor is searched
		// once per path.
		for (int i = 0; i < base.sources.size(); i++) {
			if (base.sources.get(i).equals(check.getId())) return true;
		}
		for (int i =0; i < base.sources.size(); i++) {
			if (isReachable(pc.getModules().get(base.sources.get(i)), check)) return true;
		}
		return false;
	}

	/**
	 * Check to see if there is a split between two modules
	 * @param base
	 * @param check
	 * @return
	 */
	public boolean hasSplit(Module base, Module check) {
		// True when some split module lies strictly between the two: downstream of check and
		// upstream of base.
		boolean reachable = false;
		Vector<Module> splits = getModuleType(splitNames);
		for (int i = 0; i < splits.size(); i++) {
			Module m = splits.get(i);
			if (isReachable(base, m) && isReachable(m, check)) {
				return true;
			}
		}
		return reachable;
	}

	/**
	 * Check to see if there is a truncate between two modules
	 * @param base
	 * @param check
	 * @return
	 */
	public boolean hasTruncate(Module base, Module check) {
		// Same test as hasSplit, using truncate modules.
		boolean reachable = false;
		Vector<Module> splits = getModuleType(truncateNames);
		for (int i = 0; i < splits.size(); i++) {
			Module m = splits.get(i);
			if (isReachable(base, m) && isReachable(m, check)) {
				return true;
			}
		}
		return reachable;
	}
	
	/**
	 * Returns all Vectors of potential duplicates of a given method
	 * @param mods
	 * @return
	 */
	public Vector<Vector<Module>> findDuplicates(Vector<Module> mods) {
		// Groups modules by hasSameParams against each group's first member. containsDuplicate
		// appends a match to its group as a side effect, and a module with no match opens a new
		// group, so each module ends in exactly one group.
		Vector<Vector<Module>> duplicates = new Vector<Vector<Module>>();
		for (int i = 0; i < mods.size(); i++) {
			Module current = mods.get(i);
			if (!containsDuplicate(duplicates, current)) {
				Vector<Module> temp = new Vector<Module>();
				temp.add(current);
				duplicates.add(temp);
			}
		}
		return duplicates;
	}
	
	/**
	 * Check to see if given vector of modules contains a module with the same params as m
	 * @param dups
	 * @param m
	 * @return
	 */
	public boolean containsDuplicate(Vector<Vector<Module>> dups, Module m) {
		// Appends m to the first group whose first member has the same params and returns true;
		// findDuplicates depends on this append.
		boolean hasModule = false;
		for (int i = 0; i < dups.size(); i++) {
			Module toCheck = dups.get(i).get(0);
			if (hasSameParams(toCheck, m)) {
				hasModule = true;
				dups.get(i).add(m);
				break;
			}
		}
		return hasModule;
	}
	
	/**
	 * Remove a module and re-wire the in and out wires
	 * @param toRemove
	 */
	public void removeModules(Module toRemove) {
		// Splices out toRemove, keeping its _INPUT wire and pointing it at the target of its
		// _OUTPUT wire; all other wires in and out are deleted. Unlike remove, it treats _OTHER
		// terminals as parameters. With no _INPUT wire, the retarget lands on a detached
		// placeholder, so the module and its other wires are simply deleted.
		Target newTarget = new Target();
		Wire toStretch = new Wire();
		Module current = toRemove;
		// numWires is read on every pass, so deletions shorten the scan.
		for (int j = 0; j < pc.numWires(); j++) {
			Wire w = pc.getWires().get(j);
			if (w.getTgt().getModuleId().equals(current.getId())) {
				if (w.getTgt().getId().equals("_INPUT")) {
					toStretch = w;
				} else {									
					pc.getWires().remove(j);
					j--;
				}
			} else if (w.getSrc().getModuleId().equals(current.getId())) {
				if (w.getSrc().getId().equals("_OUTPUT")) {
					newTarget = w.getTgt();
				}
				pc.getWires().remove(j);
				j--;
			}
		}
		toStretch.setTgt(newTarget);
		pc.getModules().remove(current.getId());
		reBuildGraph();
	}
	
	/**
	 * Check if two modules have the same parameters. Returns false if different type of order or type 
	 * Module must also have the same sources for its parameter wires
	 * @param a
	 * @param b
	 * @return
	 */
	public boolean hasSameParams(Module a, Module b) {		
		// Two tests. First, params are compared pairwise in order by their toString text. Then the
		// parameter wires, those not on _INPUT, must come from the same source modules counted
		// with multiplicity; terminal names are not compared. Example: a fed on two parameters by
		// T1 and T2 matches b fed by T2 and T1, but not b fed by T1 and T1.
		int sizeA = a.getConf().getParams().size();
		int sizeB = b.getConf().getParams().size();
		if (sizeA != sizeB) return false; //must be same number of parameters
		for (int i = 0; i < a.getConf().getParams().size(); i++) {
			String paramA = a.getConf().getParams().get(i).toString(); //get param of a
			String paramB = b.getConf().getParams().get(i).toString(); //get param of b
			if (!paramA.equals(paramB)) return false; //are equal
		}
		
		//now check sources, must be the same source wire for all parameters
		Vector<Wire> aWire = new Vector<Wire>();
		Vector<Wire> bWire = new Vector<Wire>();
		for (int i = 0; i < pc.getWires().size(); i++) {
			Wire w = pc.getWires().get(i);
			if (w.getTgt().getModuleId().equals(a.getId()) && !w.getTgt().getId().equals("_INPUT")) {
				aWire.add(w);
			}
			if (w.getTgt().getModuleId().equals(b.getId()) && !w.getTgt().getId().equals("_INPUT")) {
				bWire.add(w);
			}
		}
		
		if (aWire.size() != bWire.size()) return false;
		for (int i = 0; i < aWire.size(); i++) {
			Wire w = aWire.get(i);
			for (int j = 0; j < bWire.size(); j++) {
				if (w.getSrc().getModuleId().equals(bWire.get(j).getSrc().getModuleId())) {
					bWire.remove(j);
					break;
				}
			}
		}
		if (bWire.size() > 0) return false;
		return true;
	}

	/**
	 * Returns the next set of modules that have the same parameters
	 * @param merge
	 * @return
	 */
	
	public Vector<Module> getSameParams(Vector<Module> merge) {
		// Returns the first module, in list order, whose whole param list has a match, together
		// with all later modules sharing its toString text, when that makes two or more; otherwise
		// an empty vector. Example: params P, Q, P, Q give the first and third modules.
		Vector<Module> same = new Vector<Module>();
		for (int i = 0; i < merge.size(); i++) {
			String param = merge.get(i).getConf().getParams().toString();
			same.add(merge.get(i));
			for (int j = i+1; j < merge.size(); j++) {
				String tryParam = merge.get(j).getConf().getParams().toString();
				if (param.equals(tryParam)) {
					same.add(merge.get(j));
				}
			}
			if (same.size() > 1) {
				return same;
			}
			same = new Vector<Module>();			
		}
		return same;
	}

	/**
	 * Consolidates same operators (with same operations) 
	 * following a fetch into single module
	 * @param moduleType
	 * @return
	 */
	public int fetchToSameModuleTransformation(String[] moduleType) {
		// First keeps only the given-type modules that have a fetch or union source. Then, per
		// union, takes those whose first destination is the union and narrows them with
		// getSameParams. If one of them sits below a union, the others' fetches are wired straight
		// into that union and the others dropped. Otherwise the fetches behind them are merged
		// into the first one's fetch, and only the first module remains before the union.
		int transformed = 0;
		Vector<Module> sameMods = getModuleType(moduleType);
		Vector<Module> union = getModuleType(unionNames);
		for (int i = 0; i < sameMods.size(); i++) {
			boolean hasFetch = false;
			Module current = sameMods.get(i);
			for (int j = 0; j < current.sources.size(); j++) {
				String temp = current.sources.get(j);
				if (pc.getModules().get(temp).getType().equals("fetch") || 
						pc.getModules().get(temp).getType().equals("union")) {
					hasFetch = true;
					break;
				}
			}
			if (!hasFetch) {
				sameMods.remove(i);
				i--;
			}
		}
		for (int i = 0; i < union.size(); i++) {
			Module currentUnion = union.get(i);
			Vector<Module> toMerge = new Vector<Module>();
			boolean merge = false;
			for (int j = 0; j < sameMods.size(); j++) {
				if (sameMods.get(j).destinations.size() > 0 && sameMods.get(j).destinations.get(0).equals(currentUnion.getId())) {
					toMerge.add(sameMods.get(j));
				}
			}
			if (toMerge.size() > 1) {
				merge = true;
				Object o = toMerge.get(0).getConf().getParams().get(0);
				//check that all modules have the same parameter set
				toMerge = getSameParams(toMerge);
				if (toMerge.size() <= 1) {
					merge = false;
				}
			}
			//transform fetch, map, union => fetch, union, map
			if (merge) {
				boolean hasUnion = false;
				Module merged = new Module();
				for (int j = 0; j < toMerge.size(); j++) {
					// The member whose first source is a union supplies the target union and
					// leaves the list.
					if (pc.getModules().get(toMerge.get(j).sources.get(0)).getType().equals("union")) {
						merged = pc.getModules().get(toMerge.get(j).sources.get(0));
						toMerge.remove(j);
						hasUnion = true;
						break;
					}
				}
				if (!hasUnion) {
					String oldTerminal = "";
					String newTerminal = "";
					// The receiving fetch is the first fetch among the first member's sources, or
					// its first source when none is a fetch. Each donor is the last fetch among
					// its own member's sources, or that member's first source.
					Module mergedModule = toMerge.get(0);
					Module mergedFetch = pc.getModules().get(mergedModule.sources.get(0));
					for (int j = 0; j < mergedModule.sources.size(); j++) {
						if (pc.getModules().get(mergedModule.sources.get(j)).getType().equals("fetch")) {
							mergedFetch = pc.getModules().get(mergedModule.sources.get(j));
							break;
						}
					}
					Array mergedArray = (Array) mergedFetch.getConf().getParams().get(0);
					
					for (int j = 1; j < toMerge.size(); j++) {
						// Wired donor entries are renamed after their new position in the
						// receiver: with 2 entries already there, donor entry 0 becomes 3_URL. The
						// wire into the donor's old terminal moves to the receiver, and other
						// wires into the donor are deleted.
						int beginIndex = ((Array) mergedFetch.getConf().getParams().get(0)).getElements().size();
						Module mod = pc.getModules().get(toMerge.get(j).sources.get(0));
						for (int k = 0; k < toMerge.get(j).sources.size(); k++) {
							if (pc.getModules().get(toMerge.get(j).sources.get(k)).getType().equals("fetch")) {
								mod = pc.getModules().get(toMerge.get(j).sources.get(k));
							}
						}
						Array toAdd = (Array) mod.getConf().getParams().get(0);
						for (int l = 0; l < toAdd.getElements().size(); l++) {
							SetParamValuePair currentSet = toAdd.getElements().get(l);
							for (int m = 0; m < currentSet.size(); m++) {
								ParamValuePair currentPvp = currentSet.get(m);
								if (currentPvp.getA_type().equals("terminal")) {
									oldTerminal = currentPvp.getA_value();
									newTerminal = (beginIndex + l + 1) + "_URL"; 
									currentPvp.setA_value(newTerminal);
								}
							}
							mergedArray.addToElements(currentSet);
							for (int m = 0; m < pc.getWires().size(); m++) {
								Wire currentWire = pc.getWires().get(m);
								if (currentWire.getTgt().getModuleId().equals(mod.getId()) &&
										currentWire.getTgt().getId().equals(oldTerminal)) {
									currentWire.getTgt().setId(newTerminal);
									currentWire.getTgt().setModuleId(mergedFetch.getId());
								} else if (currentWire.getTgt().getModuleId().equals(mod.getId())) {
									pc.getWires().remove(m);
									m--;
								}
								
							}					
						}
						pc.getModules().remove(mod.getId());
					}
					
					//remove extra fetches and wires
					for (int j = 0; j < pc.getWires().size(); j++) {
						// Every wire touching any member but the first is then deleted and those
						// members leave the map, so the first member alone links the merged fetch
						// to the union.
						Wire currentWire = pc.getWires().get(j);
						for (int k = 1; k < toMerge.size(); k++) {
							if (currentWire.getSrc().getModuleId().equals(toMerge.get(k).getId()) ||
									currentWire.getTgt().getModuleId().equals(toMerge.get(k).getId())) {
								pc.getWires().remove(j);
								j--;
							}
						}
					}
					
					for (int j = 1; j < toMerge.size(); j++) {
						pc.getModules().remove(toMerge.get(j).getId());
					}
					reBuildGraph();
					transformed++;
				} else {
					//move all items to union
					int sources = merged.sources.size();
					// In the union case, the next terminal follows the union's current source
					// count, with 1 to 4 mapping to _OTHER to _OTHER3, and at most five inputs are
					// filled. Example: a union with two sources gets the next fetch on _OTHER1.
					// Each rewired member is removed with its first outgoing wire.
					for (int j = 0; j < toMerge.size() && sources < 5; j++) {
						Module toReWire = pc.getModules().get(toMerge.get(j).sources.get(0)); //fetch
						boolean updated = false;
						for (int k = 0; k < pc.getWires().size(); k++) {
							Wire w = pc.getWires().get(k);
							if (w.getSrc().getModuleId().equals(toReWire.getId()) &&
									w.getTgt().getModuleId().equals(toMerge.get(j).getId())) {
								w.getTgt().setModuleId(merged.getId());
								switch (sources) {
									case 1: w.getTgt().setId("_OTHER"); break;
									case 2: w.getTgt().setId("_OTHER1"); break;
									case 3: w.getTgt().setId("_OTHER2"); break;	
									case 4: w.getTgt().setId("_OTHER3"); break;
									default: w.getTgt().setId("_INPUT"); break;
								}
								sources++;
								updated = true;
								break;
							}
						}
						if (updated) {
							pc.getModules().remove(toMerge.get(j).getId());
							for (int k = 0; k < pc.getWires().size(); k++) {
								Wire w = pc.getWires().get(k);
								if (w.getSrc().getModuleId().equals(toMerge.get(j).getId())) {
									pc.getWires().remove(k);
									break;
								}
							}
							transformed++;
							reBuildGraph();
						}
					}
				}
				//if only one under old union, get rid of
				if (currentUnion.sources.size() == 1) {
					// A union left with a single source after the merge is spliced out, joining
					// that source to the union's destination.
					remove(currentUnion);
				}
			}
			reBuildGraph();
			
		}
		if (transformed > 0) System.out.println("Collapsed: " + pipeid);
		return transformed;
	}
	
	
	/** Order of union wires for new union
	 * @param current
	 * @param future
	 * @return
	 */
	private Vector<Wire> getWireOrder(Vector<Wire> current, Vector<Wire> future, Module currentUnion) {
		// Builds the input order for the downstream union when the upstream union is folded into
		// it. The upstream union's inputs take the place of the wire that linked the two, and the
		// downstream union's other inputs keep their order around them. Example: downstream has A
		// on _INPUT, the link on _OTHER and B on _OTHER1, and upstream has X and Y; the result is
		// A, X, Y, B.
		Vector<Wire> finalOrder = new Vector<Wire>();
		Vector<Wire> currentOrder = new Vector<Wire>();
		for (int i = 0; i < 5; i++) {
			finalOrder.add(new Wire());
			currentOrder.add(new Wire());
		}
		String[] terminals = {"_INPUT", "_OTHER", "_OTHER1", "_OTHER2", "_OTHER3"};
		// total is the merged input count, with the link wire dropped.
		int total = current.size() + future.size() - 1;
		Wire link = new Wire();
		int index = 0;
		int linkIndex = 0;
		for (int i = 0; i < future.size(); i++) {
			Wire w = future.get(i);
			String term = w.getTgt().getId();
			if (term.equals(terminals[0])) {
				finalOrder.setElementAt(w, 0);
				index = 0;
			} else if (term.equals(terminals[1])) {
				finalOrder.setElementAt(w, 1);
				index = 1;
			} else if (term.equals(terminals[2])) {
				finalOrder.setElementAt(w, 2);
				index = 2;
			} else if (term.equals(terminals[3])) {
				finalOrder.setElementAt(w, 3);
				index = 3;
			} else if (term.equals(terminals[4])){
				finalOrder.setElementAt(w, 4);
				index = 4;
			}
			if (w.getSrc().getModuleId().equals(currentUnion.getId())) {
				link = w;
			}
		}
		
		for (int i = 0;  i < current.size(); i++) {
			Wire w = current.get(i);
			String term = w.getTgt().getId();
			if (term.equals(terminals[0])) {
				currentOrder.setElementAt(w, 0);
			} else if (term.equals(terminals[1])) {
				currentOrder.setElementAt(w, 1);
			} else if (term.equals(terminals[2])) {
				currentOrder.setElementAt(w, 2);
			} else if (term.equals(terminals[3])) {
				currentOrder.setElementAt(w, 3);
			} else if (term.equals(terminals[4])){
				currentOrder.setElementAt(w, 4);
			}
		}
		
		// Slots are filled with placeholder wires, recognised by an empty id, and compacted so the
		// real wires sit at the front in terminal order.
		for (int i = 0; i < currentOrder.size(); i++) {
			if (currentOrder.get(i).getId().equals("")) {
				currentOrder.remove(i);
				i--;
			}
		}
		
		// Compaction moves each real wire left past a gap and restarts from index 0 after any
		// move, until no gap comes before a real wire.
		boolean moved = false;
		for (int i = 0; i < finalOrder.size();) {
			if (finalOrder.get(i).getId().equals("")) {
				for (int j = i+1; j < finalOrder.size(); j++) {
					if (!finalOrder.get(j).getId().equals("")) {
						finalOrder.setElementAt(finalOrder.get(j), j-1);
						finalOrder.setElementAt(new Wire(), j);
						moved = true;
						continue;
					}
				}
			}
			if (!moved) {
				i++;
			} else {
				i = 0;
			}
			moved = false;
		}
		
		for (int i = 0; i < finalOrder.size(); i++) {
			if (finalOrder.get(i).getId().equals(link.getId())) {
				linkIndex = i;
				break;
			}
		}
		int shiftNumber = currentOrder.size();
		// Shifts the wires after the link right by shiftNumber minus 1 to make room, then writes
		// the upstream inputs from linkIndex onward, overwriting the link. In the example, total
		// is 4, linkIndex 1 and shiftNumber 2, so slot 3 takes B from slot 2, and X and Y then
		// fill slots 1 and 2.
		for (int i = total-1; i >= linkIndex+shiftNumber; i--) {
			finalOrder.setElementAt(finalOrder.get(i-shiftNumber+1), i);
		}
		
		for (int i = 0; i < currentOrder.size(); i++) {
			finalOrder.setElementAt(currentOrder.get(i), i+linkIndex);
		}
		
		for (int i = 0; i < finalOrder.size(); i++) {
			if (finalOrder.get(i).getId().equals("")) {
				finalOrder.remove(i);
				i--;
			}
		}
		
		return finalOrder;
	}
	
	/**
	 * Merge two unions together if first union has single output to second union
	 * @return
	 */
	public int unionToUnionMerge() {
		// Folds a union into its first destination when that destination is also a union and the
		// two carry at most six incoming wires together. One of those wires is the link, so the
		// merged union ends with at most five inputs, the number of terminal names available. The
		// order from getWireOrder is applied by retargeting each wire to the downstream union's
		// terminal at its position.
		String[] terminals = {"_INPUT", "_OTHER", "_OTHER1", "_OTHER2", "_OTHER3"};
		int transformed = 0;
		Vector<Module> union = getModuleType(unionNames);
		for (int i = 0; i < union.size(); i++) {
			Module currentUnion = union.get(i);
			if (currentUnion.destinations.size() >= 1) {
				String dest = currentUnion.destinations.get(0);
				Module destination = pc.getModules().get(dest);
				if (destination.getType().equals("union")) {
					Vector<Wire> currentWires = new Vector<Wire>();
					Vector<Wire> futureWires = new Vector<Wire>();
					Vector<Wire> finalOrder = new Vector<Wire>();

					for (int j = 0; j < pc.getWires().size(); j++) {
						Wire currentWire = pc.getWires().get(j);
						if (currentWire.getTgt().getModuleId().equals(currentUnion.getId())) {
							currentWires.add(currentWire);
						} else if (currentWire.getTgt().getModuleId().equals(destination.getId())) {
							futureWires.add(currentWire);
						}
					}
					
					if ((currentWires.size() + futureWires.size() <= 6)) {
						transformed++;
						finalOrder = getWireOrder(currentWires, futureWires, currentUnion);					
						for (int j = 0; j < finalOrder.size(); j++) {
							Wire currentWire = finalOrder.get(j);
							currentWire.getTgt().setModuleId(destination.getId());
							currentWire.getTgt().setId(terminals[j]);
						}
						
						// The link wire, the first one leaving the folded union, is deleted, and
						// then the union itself.
						for (int j = 0; j < pc.getWires().size(); j++) {
							if (pc.getWires().get(j).getSrc().getModuleId().equals(currentUnion.getId())) {
								pc.getWires().remove(j);
								break;
							}
						}
						pc.getModules().remove(currentUnion.getId());
						reBuildGraph();
					}
					reBuildGraph();
				}
			}
		}
		return transformed;
	}
	
	/**
	 * Get Module of Type(s)
	 * @param names
	 * @return
	 */
	public Vector<Module> getModuleType(String[] names) {
		// Returns a new vector, in the map's iteration order, of the modules whose type exactly
		// matches one of names; it is a snapshot and does not follow later edits.
		Vector<Module> matches = new Vector<Module>();
		Iterator<Module> it = pc.getModules().values().iterator();
		while (it.hasNext()) {
			Module m = it.next();
			if (stringMatches(m.getType(), names)) {
				matches.add(m);
			}
		}
		return matches;
	}
		
	//sorts a vector of fetch modules based on input to Union
	private Vector<String> sortFetchByUnion(Vector<String> mods, Module union) {
		// Places each id by the union terminal it feeds, _INPUT first and _OTHER3 last, then drops
		// unfilled slots; ids with no wire into the union are left out. Example: a on _OTHER1 and
		// b on _INPUT give [b, a].
		Vector<String> sorted = new Vector<String>();
		for (int i = 0; i < 5; i++) {
			sorted.add("");
		}
		for (int j = 0; j < mods.size(); j++) {
			String current = mods.get(j);
			for (int i = 0; i < pc.getWires().size(); i++) {
				Wire w = pc.getWires().get(i);
				if (w.getSrc().getModuleId().equals(current) && w.getTgt().getModuleId().equals(union.getId())) {
					String terminal = w.getTgt().getId();
					if (terminal.equals("_INPUT")) {
						sorted.setElementAt(current, 0);
						break;
					} else if (terminal.equals("_OTHER")) {
						sorted.setElementAt(current, 1);
						break;
					} else if (terminal.equals("_OTHER1")){
						sorted.setElementAt(current, 2);
						break;
					} else if (terminal.equals("_OTHER2")) {
						sorted.setElementAt(current, 3);
						break;
					} else if (terminal.equals("_OTHER3")){
						sorted.setElementAt(current, 4);
						break;
					}
				}
			}
		}	
		
		for (int i = 0; i < sorted.size(); i++) {
			if (sorted.get(i).equals("")) {
				sorted.remove(i);
				i--;
			}
		}
		return sorted;
	}
	
	//Merges fetch modules that are the parameters of a union
	private void mergeFetchMods(Vector<String> modules, Module union) {
		// The first id receives every URL entry of the others, and wired entries are renamed after
		// their position in the growing receiver, with their wires moved. Then each donor's wires
		// into the union are deleted and the donors leave the map. Example: with a receiver
		// holding 1 entry and a donor holding 2, the donor's wired second entry becomes 3_URL.
		Vector<String> mods = modules;
		Module merged = pc.getModules().get(mods.get(0)); //first fetch, recipient of new params
		String newTerminal = "";
		String oldTerminal = "";
		Array mergedArray = (Array) merged.getConf().getParams().get(0);
		for (int i = 1; i < mods.size(); i++) {
			// beginIndex is read per donor, so numbering continues from the receiver's size after
			// earlier donors were appended.
			int beginIndex = ((Array)merged.getConf().getParams().get(0)).getElements().size();
			Module current = pc.getModules().get(mods.get(i));
			Array currentArray = (Array) current.getConf().getParams().get(0);
			for (int k = 0; k < currentArray.getElements().size(); k++) {
				SetParamValuePair currentSet = currentArray.getElements().get(k);
				for (int l = 0; l < currentSet.size(); l++) {
					ParamValuePair currentPvp = currentSet.get(l);
					if (currentPvp.getA_type().equals("terminal")) {
						oldTerminal = currentPvp.getA_value();
						newTerminal = (beginIndex + k + 1) + "_URL"; 
						currentPvp.setA_value(newTerminal);
					}
				}
				mergedArray.addToElements(currentSet);
				for (int l = 0; l < pc.getWires().size(); l++) {
					Wire currentWire = pc.getWires().get(l);
					if (currentWire.getTgt().getModuleId().equals(current.getId()) &&
							currentWire.getTgt().getId().equals(oldTerminal)) {
						currentWire.getTgt().setId(newTerminal);
						currentWire.getTgt().setModuleId(merged.getId());
					}
				}					
			}
		}	
		
		for (int i = 1; i < mods.size(); i++) { //remove wires from the merged fetch modules to the union
			String dest = pc.getModules().get(mods.get(i)).getId();
			for (int j = 0; j < pc.getWires().size(); j++) {
				Wire w = pc.getWires().get(j);
				if (w.getSrc().getModuleId().equals(dest) && w.getTgt().getModuleId().equals(union.getId())) {
					pc.getWires().remove(j);
					j--;
				}
			}
		}
		
		for (int i = 1; i < mods.size(); i++) { //remove the merged fetch modules
			pc.getModules().remove(mods.get(i));
		}
		reBuildGraph();
	}
	
	//Builds the source and destination Vectors for each module
	public void reBuildGraph() {
		// Clears every module's sources and destinations and refills them from the wire list, so
		// adjacency matches the wires after an edit.
		Iterator<Module> it = pc.getModules().values().iterator();
		int num = 0;
		while (it.hasNext()) {
			Module m = it.next();
			m.resetDestinations();
			m.resetSources();
			num++;
		}
		buildGraph();
	}
	
	//Build Graph
	private void buildGraph() {
		// Each wire adds its target id to the source's destinations and its source id to the
		// target's sources, and marks both modules connected. There is no duplicate check, so two
		// wires between the same modules, such as an item wire and a parameter wire, are listed
		// twice. Both module ids of every wire must exist in the map.
		Iterator<Wire> it = pc.getWires().iterator();
		while (it.hasNext()) {
			Wire w = it.next();
			String source = w.getSrc().getModuleId();
			String destination = w.getTgt().getModuleId();
			pc.getModules().get(source).destinations.add(destination);
			pc.getModules().get(source).setConnected(true);
			pc.getModules().get(destination).sources.add(source);
			pc.getModules().get(destination).setConnected(true);
		}
	}
	
	//check if string contained in array of strings
	public static boolean stringMatches(String s, String[] list) {
		// Exact, case-sensitive match against each entry; an empty list gives false.
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(s)) {
				return true;
			}
		}
		return false;
	}
	
	//checks if Vector contains a given String
	private boolean containsString(Vector<String> strings, String check) {
		for (int i = 0; i < strings.size(); i++) {
			if (strings.get(i).equals(check)) {
				return true;
			}
		}
		return false;
	}
	
	/*********************** IDENTIFY LOCAL PATTERNS **************************/
	//Called by checkForLocalPatterns
	//Replaces the patterns in the pipe with a generated sub-pipe
	private int replacePatternsInPipe(Vector<Pattern> pats) {
		// Collapses each instance of each pattern into one module whose id is the instance's
		// toString and whose type is Pipe: followed by that id; its conf holds all members' params
		// in order. Parameter wires into members move to it, and the last wire leaving the last
		// member now leaves it. removeSway exempts types containing Pipe:, so these modules
		// survive that pass.
		int replacements = 0;
		Wire output = null;
		for (int i = 0; i < pats.size(); i++) {
			Pattern pattern = pats.get(i);
			Vector<Vector<Module>> patternInstances = pattern.getPatternInstances();
			for (int j = 0; j < patternInstances.size(); j++) {
				Vector<Module> patternInstance = patternInstances.get(j);
				Module last = patternInstance.lastElement();
				Vector<String> ids = new Vector<String>();
				Vector<Wire> incoming = new Vector<Wire>();
				
				for (int k = 0; k < patternInstance.size(); k++) {
					ids.add(patternInstance.get(k).getId());
				}
				
				//create the sub-pipe
				
				for(int k = 0; k < pc.getWires().size(); k++) {
					// Collects every wire into a member except _INPUT ones, and keeps the last
					// wire in list order that leaves the last member as the output.
					Wire w = pc.getWires().get(k);
					if (containsString(ids, w.getTgt().getModuleId())) {
						if (!w.getTgt().getId().equals("_INPUT")) incoming.add(w);
					}
					if (w.getSrc().getModuleId().equals(last.getId())) {
						output = w;
					}
				}
				
				Module subpipe = new Module();
				//set Id with the module Identifiers in the pattern
				String id = patternInstance.toString();
				String type = "Pipe:" + id;
				subpipe.setId(id);
				subpipe.setType(type);
				//add all confs from modules
				for (int k = 0; k < patternInstance.size(); k++) {
					Conf c = patternInstance.get(k).getConf();
					for (int l = 0; l < c.getParams().size(); l++) {
						conf.Object o = c.getParams().get(l);
						subpipe.getConf().addToParams(o);
					}
				}
				
				//remove modules and connecting wires
				for (int k = 0; k < patternInstance.size()-1; k++) {
					// Members other than the last lose their first outgoing wire, the one chaining
					// to the next member, and leave the map. The last member is dropped from the
					// map, with its wires kept for reuse.
					removeModuleAndConnectingWiresOnly(patternInstance.get(k));
				}
				pc.getModules().remove(last.getId());
				
				//additional input and output wires
				for (int k = 0; k < incoming.size(); k++) {
					Wire w = incoming.get(k);
					w.getTgt().setModuleId(id);
				}
				output.getSrc().setModuleId(id);
				//add the sub-pipe to the pipeline
				pc.addModule(id, subpipe);
				reBuildGraph();
				replacements++;
			}
		}
		return replacements;
	}
	
	//Called by checkForGlobalPatterns
		//Replaces the patterns in the pipe with a generated sub-pipe
		private int replaceGlobalPatternsInPipe(Vector<Vector<Module>> pats) {
			// Same collapse as replacePatternsInPipe, applied to a flat list of instances rather
			// than to patterns.
			int replacements = 0;
			Wire output = null;
			for (int j = 0; j < pats.size(); j++) {
				Vector<Module> patternInstance = pats.get(j);
				Module last = patternInstance.lastElement();
				Vector<String> ids = new Vector<String>();
				Vector<Wire> incoming = new Vector<Wire>();
				
				for (int k = 0; k < patternInstance.size(); k++) {
					ids.add(patternInstance.get(k).getId());
				}
				
				//create the sub-pipe
				
				for(int k = 0; k < pc.getWires().size(); k++) {
					Wire w = pc.getWires().get(k);
					if (containsString(ids, w.getTgt().getModuleId())) {
						if (!w.getTgt().getId().equals("_INPUT")) incoming.add(w);
					}
					if (w.getSrc().getModuleId().equals(last.getId())) {
						output = w;
					}
				}
				
				Module subpipe = new Module();
				//set Id with the module Identifiers in the pattern
				String id = patternInstance.toString();
				String type = "Pipe:" + id;
				subpipe.setId(id);
				subpipe.setType(type);
				//add all confs from modules
				for (int k = 0; k < patternInstance.size(); k++) {
					Conf c = patternInstance.get(k).getConf();
					for (int l = 0; l < c.getParams().size(); l++) {
						conf.Object o = c.getParams().get(l);
						subpipe.getConf().addToParams(o);
					}
				}
				
				//remove modules and connecting wires
				for (int k = 0; k < patternInstance.size()-1; k++) {
					removeModuleAndConnectingWiresOnly(patternInstance.get(k));
				}
				pc.getModules().remove(last.getId());
				
				//additional input and output wires
				for (int k = 0; k < incoming.size(); k++) {
					Wire w = incoming.get(k);
					w.getTgt().setModuleId(id);
				}
				output.getSrc().setModuleId(id);
				//add the sub-pipe to the pipeline
				pc.addModule(id, subpipe);
				reBuildGraph();
				replacements++;
			}
			return replacements;
		}
	
	//remove a module and its first outgoing wire, sources remain
		private void removeModuleAndConnectingWiresOnly(Module m) {
			// Other wires into or out of m stay in the list, still naming its id, so the caller
			// must retarget or drop them.
			Wire out = null;
			for (int j = 0; j < pc.getWires().size(); j++) {
				Wire w = pc.getWires().get(j);
				if (w.getSrc().getModuleId().equals(m.getId())) {
					out = w;
					pc.getWires().remove(j);
					j--;
					break;
				}
			}
			pc.getModules().remove(m.getId());
		}
	
	//finds local patterns starting at generator modules and replaces them with sub-pipes
	public int checkForLocalPatterns() {
		// Runs Smells.checkForDisconnected first, then detects and replaces local patterns for
		// fetch, fetchsitefeed and feedautodiscovery generators in turn. Each replacement happens
		// before the next detection, so later detections see the collapsed modules. The total
		// counts patterns found, not instances replaced.
		int patterns = 0;
		Vector<Pattern> pats;
		Smells.checkForDisconnected(pipeid, pc);
		//detectPatternLocal
		pats = Smells.detectPatternLocal("fetch", pc);				
		patterns += pats.size();
		if (pats.size() > 0) {
			replacePatternsInPipe(pats);
		}			
		pats = Smells.detectPatternLocal("fetchsitefeed", pc);		
		patterns += pats.size();
		if (pats.size() > 0) {
			replacePatternsInPipe(pats);
		}
		pats = Smells.detectPatternLocal("feedautodiscovery", pc);
		patterns += pats.size();
		if (pats.size() > 0) {
			replacePatternsInPipe(pats);
		}
		return patterns;
	}
	
	
	
	/**
	 * Like checkForLocalPatterns, but through CheckGlobalSubpipe. createConnected runs before the
	 * first collection and again after each replacement, and the total counts collected instances.
	 */
	public int checkForGlobalPatterns(CheckGlobalSubpipe global) {
		Vector<Vector<Module>> pats;
		Smells.checkForDisconnected(pipeid, pc);
		CheckGlobalSubpipe.createConnected(pc);
		pats = global.collectPatternStartingWith("fetch", pc, true);
		int replacements = 0;
		replacements += pats.size();
		if (pats.size() > 0) {
			replaceGlobalPatternsInPipe(pats);
			CheckGlobalSubpipe.createConnected(pc);
		}
		pats = global.collectPatternStartingWith("fetchsitefeed", pc, true);
		replacements += pats.size();
		if (pats.size() > 0) {
			replaceGlobalPatternsInPipe(pats);
			CheckGlobalSubpipe.createConnected(pc);
		}
		pats = global.collectPatternStartingWith("feedautodiscovery", pc, true);	
		replacements += pats.size();
		if (pats.size() > 0) {
			replaceGlobalPatternsInPipe(pats);
			CheckGlobalSubpipe.createConnected(pc);
		}
		return replacements;
	}
	
	
	/********************** GENERATE PIPE *********************************/
	public void generate() {
		
	}
	

/******************* Remove 'Many *********************************/
	
	//replaces the wired parameter fed by mod with the given value and removes mod; true if it did
	private boolean refactorManyParam(Module mod, String value) {
		// Walks mod's outgoing wires and looks in each target for a pair whose value equals the
		// wire's terminal name. The search covers Array, Element, Keys and Rules params and
		// ignores the pair's type; the first match in param order wins. That pair becomes a
		// literal holding value, and then that wire and mod are deleted. When no pair matches,
		// nothing changes and the next outgoing wire is tried; with none left, false is returned.
		boolean updated = false;
		for (int j = 0; j < pc.getWires().size() && !updated; j++) {
			Wire current = pc.getWires().get(j);
			if (current.getSrc().getModuleId().equals(mod.getId())) { //get destination target
				String id = current.getTgt().getId(); //getTerminal
				Module dest = pc.get(current.getTgt().getModuleId());
				for (int k = 0; k < dest.getConf().getParams().size() && !updated; k++) {
					conf.Object o = dest.getConf().getParams().get(k);
					if (o instanceof Array) {
						Array a = (Array) o;
						for (int l = 0; l < a.getElements().size() && !updated; l++) {
							SetParamValuePair s = a.getElements().get(l);
							for (int m = 0; m < s.getSetOfPairs().size() && !updated; m++) {
								// Example: when a builder is wired into a fetch's URL terminal
								// 1_URL, the entry pair holding 1_URL becomes a value pair
								// carrying the built text, and the entry's other pairs, such as
								// its type, are left as they were.
								if (s.getSetOfPairs().get(m).getA_value().equals(id)) {
									s.getSetOfPairs().get(m).setA_type("value");
									s.getSetOfPairs().get(m).setA_value(value);
									updated = true;
								}
							}
						}
					} else if (o instanceof Element) {
						Element elem = (Element) o;
						for (int l = 0; l < elem.getP().size() && !updated; l++) {
							ParamValuePair p = elem.getP().get(l);
							if (p.getA_value().equals(id)) {
								p.setA_type("value");
								p.setA_value(value);
								updated = true;
							}
						}
					} else if (o instanceof Keys) {
						Keys keys = (Keys) o;
						for (int l = 0; l < keys.getAllKeys().size() && !updated; l++) {
							Key key = keys.getAllKeys().get(l);
							NamedParamValuePair n = key.getFirst();
							for (int m = 0; m < n.getSetOfPairs().size() && !updated; m++) {
								ParamValuePair p = n.getSetOfPairs().get(m);
								if (p.getA_value().equals(id)) {
									p.setA_type("value");
									p.setA_value(value);
									updated = true;
								}
							}
							n = key.getSecond();
							for (int m = 0; m < n.getSetOfPairs().size() && !updated; m++) {
								ParamValuePair p = n.getSetOfPairs().get(m);
								if (p.getA_value().equals(id)) {
									p.setA_type("value");
									p.setA_value(value);
									updated = true;
								}
							}
						}
					} else if (o instanceof Rules) {
						Rules rules = (Rules) o;						
						for (int l = 0; l < rules.getAllRules().size() && !updated; l++) {
							Rule rule = rules.getAllRules().get(l);
							for (int m = 0; m < rule.getRuleParts().size() && !updated; m++) {
								NamedParamValuePair n = rule.getRuleParts().get(m);
								for (int q = 0; q < n.getSetOfPairs().size() && !updated; q++) {
									ParamValuePair p = n.getSetOfPairs().get(q);
									if (p.getA_value().equals(id)) {
										p.setA_type("value");
										p.setA_value(value);
										updated = true;
									}
								}
							}
						}
					}
				}				
				if (updated){
					pc.getWires().remove(j);
					pc.getModules().remove(mod.getId());
					reBuildGraph();
					return true;
				} 
			}
		}
		return false;
	}
	
	/**
	 * Remove multi-parameter strconcat
	 * @return
	 */
	public int strConcatManyParam() {
		// For each strconcat that is not interior and has one destination, concatenates the
		// literal value pairs of its entries in order. The result replaces the wired parameter it
		// feeds, through refactorManyParam. Example: entries abc and def give abcdef.
		int transformed = 0;
		boolean text = false; //just values
		String value = "";
		//retrieve all strconcat modules
		Vector<Module> strconcat = getModuleType(strconcatNames);
		//for each strconcat module
		for (int i = 0; i < strconcat.size(); i++) {
			Module strcat = strconcat.get(i);
			boolean okay = true;
			Array parameters = (Array) strcat.getConf().getParams().get(0); //get first parameter
			value = "";
			if (strcat.isInteriorModule || strcat.destinations.size() != 1) {
				continue;
			}
			String dest = strcat.destinations.get(0);
			// okay goes false when any wire from the strconcat lands on the destination's _INPUT
			// terminal, and such a module is skipped.
			for (int j = 0; j < pc.getWires().size(); j++) {
				Wire w = pc.getWires().get(j);
				if (w.getSrc().getModuleId().equals(strcat.getId())) {
					if (w.getTgt().getModuleId().equals(dest) && w.getTgt().getId().equals("_INPUT")) {
						okay = false;
					}
				}
			}
			
			//smells refactor: all parameters must be text
			text = true;//text is true until we see terminal and its not text
			// A terminal pair, or a subkey pair with a non-empty value, ends the scan with text
			// false; empty subkeys are allowed.
			for (int k = 0; k < parameters.getElements().size() && text && okay; k++) {
				SetParamValuePair s = parameters.getElements().get(k);
				for (int j = 0; j < s.getSetOfPairs().size() && text; j++) {
					ParamValuePair p = s.getSetOfPairs().get(j);
					if (p.getA_type().equals("terminal")) {
						text = false;
					} else if (p.getA_type().equals("subkey") && !p.getA_value().equals("")) {
						text = false;
						break;
					} else if (p.getA_type().equals("value")) {
						value = value + s.getSetOfPairs().get(j).getA_value();
					}
				}
			}
			
			// value was reset at the start of each module, so only this module's text is passed
			// on; a false from refactorManyParam leaves the module and the count unchanged.
			if (text && okay) {
				if (refactorManyParam(strcat, value)) //pass the current strconcat
					transformed++;
			}
		}
		return transformed;
	}

}
