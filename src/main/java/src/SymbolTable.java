/*
 * Builds a table of the non-blank literal parameter values in a pipes configuration's modules when
 * the object is constructed. Each value is keyed by an entry that records its module, the module
 * id, the parameter pair and a generated terminal name. addToSymbolTable dispatches on module type
 * to a populate method that walks that type's parameter layout and names each value's terminal.
 * Every path ends in parseAndAdd, the one place entries are inserted. Callers then look entries up
 * by value, remove keys or iterate the live entry set.
 */
package src;

import conf.Array;
import conf.Element;
import conf.Key;
import conf.Keys;
import conf.NamedParamValuePair;
import conf.Rule;
import conf.Rules;
import conf.SetParamValuePair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SymbolTable {
	/**
	 * The map is insertion-ordered, so iteration follows module and parameter order.
	 * SymbolTableEntry does not override equals or hashCode, so keys compare by identity and an
	 * equal value found in two places becomes two entries. The map value repeats the entry's value
	 * so the table can be searched by string.
	 */
	private Map<SymbolTableEntry, String> symbolTable;
	private PipesConfiguration pc;
	
	public SymbolTable(PipesConfiguration pipes){
		this.pc = pipes;
		symbolTable = new LinkedHashMap<SymbolTableEntry, String>();
		// The table is filled here, once; pc is kept because parseAndAdd looks each module up
		// again by its id.
		populateSymbolTable(pc.getModules());
	}
	
	private void populateSymbolTable(Map<String, Module> map){
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()){
			String str = it.next();
			Module m = map.get(str);
			addToSymbolTable(m);
		}
	}
	
	/**
	 * Module types not listed here add nothing. Several populate methods cast obj.firstElement()
	 * to Rules, Array or Keys, and an empty parameter list throws NoSuchElementException there;
	 * populateSingleElement instead returns early on an empty list.
	 */
	private void addToSymbolTable(Module m){
		String type = m.getType();
		Vector<conf.Object> obj = m.getConf().getParams();
		String id = m.getId();
		if (type.equals("regex")){
			populateRegEx(obj, id);
		}
		else if (type.equals("fetch") || type.equals("fetchsitefeed") || type.equals("feedautodiscovery")){
			populateFetch(obj, id);
		}
		else if (type.equals("urlbuilder")){
			populateURLBuilder(obj, id);
		}
		else if (type.equals("strregex")){
			populateStrRegex(obj, id);
		}
		else if (type.equals("itembuilder")){
			populateItemBuilder(obj, id);
		}
		else if (type.equals("filter")){
			populateFilter(obj, id);
		}
		else if (type.equals("simplemath")){
			populateSimpleMath(obj, id);
		}
		else if(type.equals("truncate")){
			populateSingleElement(obj, id, "count");
		}
		else if (type.equals("flickr")){
			populateFlickr(obj, id);
		}
		else if (type.equals("ysearch")){
			populateYSearch(obj, id);
		}
		else if (type.equals("rename")){
			populateRename(obj, id);
		}
		else if (type.equals("gbase") || type.equals("ylocal")){
			populateGBase(obj, id);
		}
		else if (type.equals("fetchdata")){
			populateFetchData(obj, id);
		}
		else if (type.equals("strconcat")){
			populateStrconcat(obj, id);
		}
		else if (type.equals("datebuilder")){
			populateSingleElement(obj, id, "DATE");
		}
		else if (type.equals("stringtokenizer")){
			populateSingleElement(obj, id, "to-str");
		}
		else if (type.equals("dateformat")){
			populateSingleElement(obj, id, "format");
		}
		else if (type.equals("strreplace")){
			populateStrReplace(obj, id);
		}
		else if (type.equals("webservice")){
			populateWebService(obj, id);
		}
		
	}
	
	/**
	 * Only elements carrying a value type give terminals, named after the element: url or path.
	 */
	private void populateWebService(Vector<conf.Object> obj, String moduleID){
		for (int i=0; i<obj.size(); i++){
			Element e = (Element) obj.get(i);
			if (e.containsType("value")){
				if (e.getName().equals("url")){
					parseAndAdd(e.getP(), "url", moduleID);
				}
				else if (e.getName().equals("path")){
					parseAndAdd(e.getP(), "path", moduleID);
				}
			}
		}
	}
	
	/**
	 * Terminals carry the 1-based rule index and the part name, so a find value in the second rule
	 * becomes RULE_2_find; parts with other names are skipped.
	 */
	private void populateStrReplace(Vector<conf.Object> obj, String moduleID){
		NamedParamValuePair n;
		Rule current;
		Vector<NamedParamValuePair> parts;
		String terminal = "";
		Rules rules = (Rules) obj.firstElement();
		
		for (int j=0; j<rules.getAllRules().size(); j++){
			current = rules.getAllRules().get(j);
			parts = current.getRuleParts();
			for (int k=0; k<parts.size(); k++){
				n = parts.get(k);
				if (n.getName().equals("find")){
					if (n.containsType("value")){
						terminal = "RULE_" + String.valueOf(j+1) + "_find";
						parseAndAdd(n, terminal, moduleID);
					}
				}
				else if (n.getName().equals("replace")){
					if (n.containsType("value")){
						terminal = "RULE_" + String.valueOf(j+1) + "_replace";
						parseAndAdd(n, terminal, moduleID);
					}
				}
			}
		}
	}
	
	/**
	 * Each element of the first Array is named by its position with the suffix part and no
	 * separator, so the second element becomes 2part.
	 */
	private void populateStrconcat(Vector<conf.Object> obj, String moduleID){
		Array array;
		conf.Object o = obj.firstElement();
		array = (Array) o;
		objectArray(array, moduleID, "part");		
	}
	
	private void populateFetchData(Vector<conf.Object> obj, String moduleID){
		for (int i=0; i<obj.size(); i++){
			Element e = (Element) obj.get(i);
			if (e.containsType("value")){
				if (e.getName().equals("URL")){
					parseAndAdd(e.getP(), "URL", moduleID);
				}
				else if (e.getName().equals("path")){
					parseAndAdd(e.getP(), "path", moduleID);
				}
			}
		}
	}
	
	/**
	 * Shared by gbase and ylocal, which store the same query and location elements.
	 */
	private void populateGBase(Vector<conf.Object> obj, String moduleID){
		for (int i=0; i<obj.size(); i++){
			Element e = (Element) obj.get(i);
			if (e.containsType("value")){
				if (e.getName().equals("query")){
					parseAndAdd(e.getP(), "query", moduleID);
				}
				else if (e.getName().equals("location")){
					parseAndAdd(e.getP(), "location", moduleID);
				}
			}
		}
	}
	
	/**
	 * Only newval parts are recorded, so the third rule's value becomes RULE_3_newval.
	 */
	private void populateRename(Vector<conf.Object> obj, String moduleID){
		NamedParamValuePair n;
		Rule current;
		Vector<NamedParamValuePair> parts;
		String terminal = "";
		Rules rules = (Rules) obj.firstElement();
		for (int j=0; j<rules.getAllRules().size(); j++){
			current = rules.getAllRules().get(j);
			parts = current.getRuleParts();
			for (int k=0; k<parts.size(); k++){
				n = parts.get(k);
				if (n.getName().equals("newval")){
					if (n.containsType("value")){
						terminal = "RULE_" + String.valueOf(j+1) + "_newval";
						parseAndAdd(n, terminal, moduleID);
					}
				}
			}
			
		}		
	}

	
	/**
	 * Any element with a value becomes the query terminal whatever its name, while array elements
	 * become 1site, 2site and so on.
	 */
	private void populateYSearch(Vector<conf.Object> obj, String moduleID){
		conf.Object o;
		for (int i=0; i<obj.size(); i++){
			o = obj.get(i);
			if (o instanceof Element){
				Element e = (Element) o;
				if (e.containsType("value")){
					parseAndAdd(e.getP(), "query", moduleID);
				}
			}
			else if (o instanceof Array){
				Array a = (Array) o;
				objectArray(a, moduleID, "site");
			}
		}
	}
	
	/**
	 * No containsType check is made here because parseAndAdd makes it. An element with a name
	 * other than the three listed is still passed on, with an empty terminal name.
	 */
	private void populateFlickr(Vector<conf.Object> obj, String moduleID){
		for (int i=0; i<obj.size(); i++){
			Element element = (Element) obj.get(i);
			String terminal = "";
			if (element.getName().equals("number")){
				terminal = "number";
			}
			else if (element.getName().equals("text")){
				terminal = "text";
			}
			else if (element.getName().equals("location")){
				terminal = "location";
			}
			parseAndAdd(element.getP(), terminal, moduleID);
		}
	}
	
	/**
	 * Shared by truncate, datebuilder, stringtokenizer and dateformat, which differ only in the
	 * terminal name passed in. Only the first element is read.
	 */
	private void populateSingleElement(Vector<conf.Object> obj, String moduleID, String terminal){
		if (obj.size()==0) return;
		Element element = (Element) obj.firstElement();
		if (element.containsType("value")){
			parseAndAdd(element.getP(), terminal, moduleID);
		}
	}
	
	private void populateSimpleMath(Vector<conf.Object> obj, String moduleID){
		for (int i=0; i<obj.size(); i++){
			Element element = (Element) obj.get(i);
			if (element.getName().equals("OTHER")){
				if (element.containsType("value")){
					parseAndAdd(element.getP(), "OTHER", moduleID);
				}
			}
		}
	}
	
	/**
	 * Unlike the other rule-based methods, this scans every parameter for Rules objects instead of
	 * taking the first one. Only parts named value are kept, so the first rule's value becomes
	 * RULE_1_value.
	 */
	private void populateFilter(Vector<conf.Object> obj, String moduleID){
		conf.Object o;
		NamedParamValuePair n;
		Rules rules;
		Rule current;
		Vector<NamedParamValuePair> parts;
		String terminal = "";
		for (int i=0; i<obj.size(); i++){
			o = obj.get(i);
			if (o instanceof Rules){
				rules = (Rules) o;
				for (int j=0; j<rules.getAllRules().size(); j++){
					current = rules.getAllRules().get(j);
					parts = current.getRuleParts();
					for (int k=0; k<parts.size(); k++){
						n = parts.get(k);
						if (n.getName().equals("value")){
							if (n.containsType("value")){
								terminal = "RULE_" + String.valueOf(j+1) + "_value";
								parseAndAdd(n, terminal, moduleID);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each key holds two pairs, and both go through itemBuilderHelper with the same index, so key
	 * 2's pairs become attrs_2_key and attrs_2_value.
	 */
	private void populateItemBuilder(Vector<conf.Object> obj, String moduleID){
		Keys keys = (Keys) obj.firstElement();
		for (int j=0; j<keys.getAllKeys().size(); j++){
			Key key = keys.getAllKeys().get(j);
			NamedParamValuePair n;
			n = key.getFirst();
			itemBuilderHelper(n, j, moduleID);			
			n = key.getSecond();
			itemBuilderHelper(n, j, moduleID);			
		}
	}
	
	/**
	 * Any pair not named key is labelled value.
	 */
	private void itemBuilderHelper(NamedParamValuePair n, int j, String moduleID){
		String terminal = "";
		if (n.containsType("value")){
			terminal += "attrs_" + String.valueOf(j+1) + "_";
			if (n.getName().equals("key")){
				terminal += "key";
			}
			else{
				terminal += "value";
			}
			parseAndAdd(n,terminal, moduleID);
		}
	}
	
	private void populateStrRegex(Vector<conf.Object> obj, String moduleID){
		Keys keys = (Keys) obj.firstElement();
		for (int j=0; j<keys.getAllKeys().size(); j++){
			Key key = keys.getAllKeys().get(j);
			NamedParamValuePair n;
			n = key.getFirst();
			strRegexHelper(n, j, moduleID);			
			n = key.getSecond();
			strRegexHelper(n, j, moduleID);			
		}
	}
	
	/**
	 * A pair not named match is labelled replace, so the first key gives RULE_1_match and
	 * RULE_1_replace.
	 */
	private void strRegexHelper(NamedParamValuePair n, int j, String moduleID){
		String terminal = "";
		if (n.containsType("value")){
			terminal += "RULE_" + String.valueOf(j+1) + "_";
			if (n.getName().equals("match")){
				terminal += "match";
			}
			else{
				terminal += "replace";
			}
			parseAndAdd(n,terminal, moduleID);
		}
	}
	
	/**
	 * A value element becomes BASE, array elements become 1_PATH, 2_PATH and so on, and key pairs
	 * become PARAM_n_key or PARAM_n_value through URLBuilderParamHelper.
	 */
	private void populateURLBuilder(Vector<conf.Object> obj, String moduleID){
		conf.Object o;
		for (int i=0; i<obj.size(); i++){
			o = obj.get(i);
			if (o instanceof Element){
				Element e = (Element) o;
				if (e.containsType("value")){
					parseAndAdd(e.getP(), "BASE", moduleID);
				}
			}
			else if (o instanceof Array){
				Array array =(Array) o;
				objectArray(array, moduleID, "_PATH");
			}
			else if (o instanceof Keys){
				Keys keys = (Keys) o;
				for (int j=0; j<keys.getAllKeys().size(); j++){
					Key key = keys.getAllKeys().get(j);
					NamedParamValuePair n;
					n = key.getFirst();
					URLBuilderParamHelper(n, j, moduleID);
					n = key.getSecond();
					URLBuilderParamHelper(n, j, moduleID);
				}
				
			}
		}
	}
	
	private void URLBuilderParamHelper(NamedParamValuePair n, int j, String moduleID){
		String terminal = "";
		if (n.containsType("value")){
			terminal += "PARAM_" + String.valueOf(j+1) + "_";
			if (n.getName().equals("key")){
				terminal += "key";
			}
			else{
				terminal += "value";
			}
			parseAndAdd(n,terminal, moduleID);
		}
	}
	
	/**
	 * Position i gives the prefix i+1, so with the suffix _URL the third element becomes 3_URL.
	 * Blank elements are dropped by parseAndAdd but still use up their number.
	 */
	private void objectArray(Array array, String moduleID, String terminalSuffix){
		SetParamValuePair s;
		String terminal = "";
		for (int i=0; i<array.getElements().size(); i++){
			s = array.getElements().get(i);
			terminal = String.valueOf(i+1) + terminalSuffix;
			parseAndAdd(s, terminal, moduleID);
		}
	}
	
	/**
	 * Shared by fetch, fetchsitefeed and feedautodiscovery, which read their URLs from the first
	 * parameter as an Array.
	 */
	private void populateFetch(Vector<conf.Object> obj, String moduleID){
		Array array;
		conf.Object o = obj.firstElement();
		array = (Array) o;
		objectArray(array, moduleID, "_URL");
	}
	
	/**
	 * Match and replace parts are passed on without their own containsType check; parseAndAdd
	 * skips any that have no value.
	 */
	private void populateRegEx(Vector<conf.Object> obj, String moduleID){
		NamedParamValuePair n;
		Rule current;
		Vector<NamedParamValuePair> parts;
		String terminal = "";
		Rules rules = (Rules) obj.firstElement();
		for (int i=0; i<rules.getAllRules().size(); i++){
			current = rules.getAllRules().get(i);
			parts = current.getRuleParts();
			for (int j=0; j<parts.size(); j++){
				n = parts.get(j);
				if (n.getName().equals("match") || n.getName().equals("replace")){
					if (n.getName().equals("match")){
						terminal = "RULE_" + String.valueOf(i+1) + "_match";
					}
					else if (n.getName().equals("replace")){
						terminal = "RULE_" + String.valueOf(i+1) + "_replace";
					}
					parseAndAdd(n, terminal, moduleID);
				}
			}
		}
	}
	
	/**
	 * Values that are empty or only whitespace after trimming are dropped, for example "  ". A
	 * kept value is stored untrimmed, both in the entry and as the map value.
	 */
	private void parseAndAdd(SetParamValuePair n, String terminal, String moduleID){
		
		if (n.containsType("value")){
			String value = n.getValueFromType("value");
			if (!value.trim().equals("")){
				SymbolTableEntry entry = new SymbolTableEntry(pc.getModules().get(moduleID), moduleID, n, value, terminal);
				symbolTable.put(entry, value);
			}
		}
	}
	
	
	
	/**
	 * Scans all values, so the cost grows with the size of the table.
	 */
	public boolean contains(String val){
		boolean contains = false;
		if (symbolTable.containsValue(val)){
			contains = true;
		}
		return contains;
	}
	
	/**
	 * Collects every entry whose value equals val exactly, with case and whitespace counting, in
	 * insertion order. Returns an empty list when nothing matches.
	 */
	public List<SymbolTableEntry> getEntries(String val){
		Set<Map.Entry<SymbolTableEntry, String>> entries = symbolTable.entrySet();
		List<SymbolTableEntry> matches = new ArrayList<SymbolTableEntry>();
		Iterator<Map.Entry<SymbolTableEntry, String>> it = entries.iterator();
		while (it.hasNext()){
			Map.Entry<SymbolTableEntry, String> current = it.next();
			if (current.getValue().equals(val)){
				matches.add(current.getKey());
			}
		}
		return matches;	
	}
	
	public void removeKey(SymbolTableEntry s){
		symbolTable.remove(s);
	}
	
	/**
	 * Returns the map's live view, so removals through removeKey show up in collections handed out
	 * earlier.
	 */
	public Collection<String> getValues(){
		Collection<String> values = symbolTable.values();
		return values;
	}
	
	/**
	 * The entry set is backed by the map, so removing through its iterator removes the entry from
	 * the table.
	 */
	public Set<Map.Entry<SymbolTableEntry, String>> getEntriesSet(){
		Set<Map.Entry<SymbolTableEntry, String>> entries = symbolTable.entrySet();
		return entries;
	}
	
	
}
