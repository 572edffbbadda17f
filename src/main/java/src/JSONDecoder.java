/*
 * Turns a pipe definition in JSON into a PipesConfiguration. decodeString finds the wires and
 * modules arrays, decodeWires adds one Wire per entry, and decodeModules hands each module's conf
 * object to populateModule. populateModule gives the module a fresh Conf, chooses by module type
 * which helpers (getElement, getArray, getRule and the rest) read which conf members, and
 * registers the module under its id; each helper appends at most one parameter object to that
 * Conf. Loop-like modules call grabInteriorModule, which decodes the embedded module through
 * populateModule and so registers it before its parent. JSON errors are printed and swallowed, so
 * callers get whatever was decoded up to the failure.
 */
package src;

import conf.Array;
import conf.Conf;
import conf.Element;
import conf.Key;
import conf.Keys;
import conf.NamedParamValuePair;
import conf.ParamValuePair;
import conf.Rule;
import conf.Rules;
import conf.SetParamValuePair;
import conf.Source;
import conf.Target;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONDecoder {
	
	/**
	 * Shared by all callers and overwritten on each decodeString call; the String overload stores
	 * the outer parsed object, before any descent into pipe.definition.
	 */
	public static JSONObject originalJSON;
	
	/*
	 *
	 * The decodeString function takes a piped string configuration view
	 * and decodes into the PipesConfiguration object
	 * 
	 * @param the string encoded json piped configuration
	 * @return a PipesConfiguration object 
	 * 
	 */
	public static PipesConfiguration decodeString(String s) {
		PipesConfiguration pc = new PipesConfiguration();		
		// A JSONTokener will parse through the string for us
		JSONTokener tokener = new JSONTokener(s);
		
		try {
	        JSONObject root = new JSONObject(tokener);
			// Saved before root is reassigned below, so originalJSON keeps the whole document even
			// when wires and modules are read from pipe.definition.
			originalJSON = root;
			
			// go one deep and find the "definition" object
			String key = "pipe";
			// Descends only when both pipe and pipe.definition are objects; otherwise wires and
			// modules are read from the top level, so both a bare definition and a wrapped one
			// decode.
			if(root.optJSONObject(key) != null) {
				JSONObject pipe = root.getJSONObject(key);
				if(pipe.optJSONObject("definition") != null) {
					root = pipe.getJSONObject("definition");
				}
			}
			
			key = "wires";
			JSONArray current = root.getJSONArray(key);
			// Wires are decoded before modules; a missing wires array throws here, skips module
			// decoding entirely and returns an empty pc.
			decodeWires(pc, current);
			
			key = "modules";
			current = root.getJSONArray(key);
			decodeModules(pc, current);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pc;
	}
	
	/**
	 * Works like the String overload but takes an already parsed object and does no
	 * pipe.definition descent, so root must hold wires and modules itself.
	 */
	public static PipesConfiguration decodeString(JSONObject root) {
		PipesConfiguration pc = new PipesConfiguration();
		try {
			originalJSON = root;
			
			String key = "wires";
			JSONArray current = root.getJSONArray(key);
			decodeWires(pc, current);
			
			key = "modules";
			current = root.getJSONArray(key);
			decodeModules(pc, current);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return pc;
	}
	
	/*
	 * 
	 * Decodes the Wires object from the JSONObject
	 * 
	 * @param pc a pipesConfiguration object
	 * @param wires a JSONArray containing connection wires
	 * 
	 * no return type will save state into the configuration object
	 * 
	 */
	public static void decodeWires(PipesConfiguration pc, JSONArray wires) {
		try {
			// One try encloses the whole loop, so a malformed wire stops decoding at that entry:
			// wires before it stay in pc and later ones are dropped.
			for(int i = 0; i < wires.length(); i++) {
				JSONObject json = (JSONObject)wires.get(i);

				Wire wire = new Wire();
				
				String key = "tgt";
				
				// Each wire needs tgt and src objects with string moduleid and id, e.g.
				// {"src":{"moduleid":"a","id":"out"},"tgt":{"moduleid":"b","id":"in"},"id":"w1"}
				// links module a to module b.
				JSONObject targetJson = (JSONObject)json.get(key);
				Target tgt = new Target(
					targetJson.getString("moduleid"),
					targetJson.getString("id")
				);
				
				key = "src";
				JSONObject sourceJson = (JSONObject)json.get(key);
				Source src = new Source(
					sourceJson.getString("moduleid"),
					sourceJson.getString("id")
				);
								
				key = "id";
				// The wire id is read last, so a wire without one throws after its Source and
				// Target are built and is never added.
				wire.setId(json.getString(key));
				wire.setSrc(src);
				wire.setTgt(tgt);
				
				pc.addWire(wire);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * 
	 * Decodes the Module object from the JSONObject
	 * 
	 * @param pc a pipesConfiguration object
	 * @param mods a JSONArray containing module definitions
	 * 
	 * no return type will save state into the configuration object
	 * 
	 */
	public static void decodeModules(PipesConfiguration pc, JSONArray mods) {
		try {
		
			// As in decodeWires, the first failing module aborts the rest; modules already passed
			// to populateModule remain registered.
			for(int i = 0; i < mods.length(); i++) {
				JSONObject json = (JSONObject)mods.get(i);
				
				Module module = new Module();
				String id = "id";
				module.setId(json.getString(id));
				// The variable is reused: it now holds the module's id value, which populateModule
				// uses as the registration key.
				id = json.getString(id);
				
				String key = "type";
				module.setType(json.getString(key));
				
				key = "conf";
				if(json.optJSONObject(key) != null) {
					JSONObject conf = json.getJSONObject(key);
					
					populateModule(pc, module, conf, id);
				} else {
					// A module whose conf is absent or not an object still goes through
					// populateModule with an empty object, so it is registered with an empty Conf.
					JSONObject conf = new JSONObject();
					populateModule(pc, module, conf, id);
				}
			}
		} catch ( JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the module's Conf according to its type, then adds the module to pc under id. All
	 * exact type matches are tested before the startsWith branches, so fetchpage, for example,
	 * skips the fetch branch and reaches its prefix branch. Unknown types are printed but still
	 * added.
	 */
	public static void populateModule(PipesConfiguration pc, Module module, JSONObject conf, String id) {
		String type = module.getType();
		JSONObject json = conf;
		
		// Replaces any existing Conf, so every helper below appends to an empty parameter list;
		// populating the same module twice keeps only the second result.
		module.setConf(new Conf());
		
		
		if(type.equals("fetch")) {
			getURL(module, json);
		}
		else if(
				type.equals("output") ||
				type.equals("count") ||
				type.equals("reverse") ||
				type.equals("union") ||
				type.equals("ca") ||
				type.equals("split") ||
				type.equals("geotag")
		) {
			// do nothing, just throws these out
		}
		else if(type.equals("urlbuilder")) {
			// urlbuilder reads BASE, PATH and PARAM in that order, so its Conf lists an Element,
			// then an Array if PATH exists, then Keys if PARAM parses.
			getBase(module, json);
			getArray(module, json, "PATH");
			getKey(module, json, "PARAM");
		}
		else if(
				type.equals("uniq") ||
				type.equals("subelement")
			) {
			// getOneNamedParamValuePair keeps only the first member that names() lists; any
			// further conf members are ignored.
			getOneNamedParamValuePair(module, json);
		}
		else if(type.equals("sort")) {
			getKey(module, json, "KEY");
		}
		else if(type.equals("strregex")) {
			getKey(module, json, "RULE");
		}
		else if(type.equals("itembuilder")) {
			getKey(module, json, "attrs");
		}
		else if(type.equals("filter")) {
			// MODE and COMBINE are added only when they are objects; getRule then needs RULE as an
			// array or an object, or it adds nothing.
			getElement(module, json, "MODE");
			getElement(module, json, "COMBINE");
			getRule(module, json);
		}
		else if(type.equals("simplemath")) {
			getElement(module, json, "OP");
			getElement(module, json, "OTHER");
		}
		else if(type.equals("textinput")) {
			getManyNamedParamValuePair(module, json);		
		}
		else if(type.equals("truncate")) {
			getOneNamedParamValuePair(module, json);
		}
		else if(type.equals("numberinput")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.equals("feedautodiscovery")) {
			getURL(module, json);
		}
		else if(type.equals("flickr")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.equals("fetchsitefeed")) {
			getURL(module, json);
		}
		else if(type.equals("locationbuilder")) {
			getOneNamedParamValuePair(module, json);
		}
		else if(type.equals("regex")) {
			getRule(module, json);
		}
		else if(type.equals("ysearch")) {
			getElement(module, json, "query");
			getArray(module, json, "site");
		}
		else if(
				type.equals("translate") ||
				type.equals("translatestring")
			) {
			getOneNamedParamValuePair(module, json);
		}
		else if(type.equals("rename")) {
			getRule(module, json);
		}
		else if(type.equals("gbase")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.equals("ylocal")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.equals("urlinput")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.equals("fetchdata")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.equals("loop")) {
			// Each of these five settings is added only when present as an object, in this fixed
			// order, before the interior is decoded.
			getElement(module, json, "emit_part");
			getElement(module, json, "assign_to");
			getElement(module, json, "mode");
			getElement(module, json, "with");
			getElement(module, json, "assign_part");
			
			// loop pipes are trickier... Very recursive
			Module interior = grabInteriorModule(pc, json, id);
			
			// grabInteriorModule has already registered the interior in pc under its own id, so pc
			// holds both modules; the stored interior id is what the encoder later uses to find
			// and nest the interior's JSON.
			if(interior != null) {
				module.setInteriorModule(interior.getId());
				module.setInterior(interior);
			} else {
				// "dne" marks a module without an interior, as Transformations and Smells test.
				module.setInteriorModule("dne");
				module.setInterior(null);
			}
		}
		else if(type.equals("strconcat")) {
			getArray(module, json, "part");
		}
		else if(type.equals("datebuilder")) {
			getElement(module, json, "DATE");
		}
		else if(type.equals("stringtokenizer")) {
			getOneNamedParamValuePair(module, json);
		}
		else if(
				type.equals("privatestring") ||
				type.equals("privateinput")
			) {
			getOneNamedParamValuePair(module, json);
		}
		else if(type.equals("dateformat")) {
			getOneNamedParamValuePair(module, json);
		}
		else if(
				type.equals("locationinput") ||
				type.equals("dateinput")
			) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.equals("strreplace")) {
			getRule(module, json);
		}
		else if(type.equals("termextraction")) {
			getOneNamedParamValuePair(module, json);
		}
		else if(type.equals("webservice")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.equals("tail")) {
			getOneNamedParamValuePair(module, json);	
		}
		else if(type.startsWith("pipe:")) {
			// if the JSON is empty, then you don't need to parse anything
			String obj_str = json.toString();
			// Only a conf that serializes to exactly {} is skipped; any other conf has each member
			// read as a named set.
			if(!obj_str.equals("{}")) {
				getManyNamedParamValuePair(module, json);
			}
		}
		else if(type.startsWith("csv")) {
			// Only these keys, when present as objects, become Elements, in this array order;
			// other csv conf members are not read.
			String keys[] = {"col_row_start", "skip", "col_row_end", "URL", "separator", "col_mode","other_sep"};
			
			for(int j = 0; j < keys.length; j++) {
				String key = keys[j];
				if(json.has(key)) {
					getElement(module, json, key);
				}
			}
			
			String key = "col_name";
			if(json.has(key)) {
				// col_name becomes an Array when it is a JSON array and an Element otherwise; if
				// it is neither an array nor an object, getElement adds nothing.
				if(json.optJSONArray(key) != null) {
					getArray(module, json, key);					
				} else {
					getElement(module, json, key);
				}
			}
			
		}
		else if(type.startsWith("fetchpage")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.startsWith("substr")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.startsWith("yql")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(
				type.startsWith("foreach") ||
				type.startsWith("foreachannotate")
			) {
			// For these types only key and MODE are read from the conf.
			String keys[] = {"key", "MODE"};
			
			for(int j = 0; j < keys.length; j++) {
				String key = keys[j];
				if(json.has(key)) {
					getElement(module, json, key);
				}
			}
			
			// Same embedding rule as "loop": interior registered first, "dne" when there is no embed.
			Module interior = grabInteriorModule(pc, json, id);
			
			if(interior != null) {
				module.setInteriorModule(interior.getId());
				module.setInterior(interior);
			} else {
				module.setInteriorModule("dne");
				module.setInterior(null);
			}
		}
		else if(type.startsWith("createrss")) {
			getManyNamedParamValuePair(module, json);
		}
		else if(type.startsWith("shortcuts")) {
			getOneNamedParamValuePair(module, json);
		}
		else if(type.startsWith("rssitembuilder")) {
			getManyNamedParamValuePair(module, json);
		}
		else {
			// The type and its conf are reported on standard output, and the module then falls
			// through to addModule below with an empty Conf.
			System.out.println("*** " + type + " is not implemented");
			System.out.println(json.toString());
		}
		// Registration comes after the params are filled; for loop types the interior was added
		// earlier, so pc receives the interior before its parent.
		pc.addModule(id, module);
	}
	/**
	 * Returns the module decoded from json.embed.value, or null when embed or its value is absent
	 * or not an object. The result is marked as an interior module and registered in pc under its
	 * own id, either through populateModule when value has a conf object (which can recurse into
	 * nested loops) or directly with an empty Conf. If value lacks id or type, the exception is
	 * printed and the partly filled, unregistered module is still returned.
	 */
	public static Module grabInteriorModule(PipesConfiguration pc, JSONObject json, String parentId) {
		String id = "";
		String moduleType = "";
		String key = "embed";
		Module module = new Module();
		
		// promote json to a level without "embed"
		JSONObject current = json.optJSONObject(key);
		if(current == null) {
			return null;
		}
		
		// get the different parts of the embed object
		JSONObject value = current.optJSONObject("value");
				
		// assume that if a value exists then the job is embedded
		if(value == null) {
			return null;
		}
		
		try {
			id = value.getString("id");
			module.setId(id);

			moduleType = value.getString("type");
 			module.setType(moduleType);
 			
 			module.isInteriorModule = true;
 			
			if(value.optJSONObject("conf")!= null) {
				JSONObject conf = value.getJSONObject("conf");
				populateModule(pc, module, conf, id); //populateModule adds the module to pc
			} else {
				module.setConf(new Conf());
				pc.addModule(id, module);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return module;
	}
	/**
	 * Reads the BASE object into one Element named BASE, whose set holds one pair per member, with
	 * the member name as a_type and its string value as a_value. If BASE is missing or not an
	 * object, the exception is printed and nothing is added.
	 */
	public static void getBase(Module module, JSONObject json) {
		String key = "BASE";
		Element element = new Element();
		element.setName(key);
		try {
			JSONObject current = json.getJSONObject(key);
			SetParamValuePair set = new SetParamValuePair();
			JSONArray names = current.names();
			for(int i = 0; i < names.length(); i++) {
				ParamValuePair pair = new ParamValuePair();
				pair.setA_type(names.getString(i));
				pair.setA_value(current.getString(names.getString(i)));
				set.addToSet(pair);
			}
			element.setP(set);
			module.getConf().addToParams(element);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the array under name. Each item must be an object with at least two members, each
	 * itself an object. The first two names from names() become the Key's first and second
	 * NamedParamValuePair, each holding that member's pairs. Any failure aborts the whole Keys, so
	 * nothing is added. For instance
	 * {"field":{"type":"text","value":"title"},"dir":{"type":"text","value":"asc"}} yields one Key
	 * with two sets of two pairs, in whichever order names() lists field and dir.
	 */
	public static void getKey(Module module, JSONObject json, String name) {
		String key = name;
		Keys keys = new Keys();
		keys.setName(key);
		try {
			JSONArray items = json.getJSONArray(key);
			for(int i = 0; i < items.length(); i++) {
				Key k = new Key();
				JSONObject current = (JSONObject)items.get(i);
				NamedParamValuePair n1 = new NamedParamValuePair();
				NamedParamValuePair n2 = new NamedParamValuePair();
				JSONArray names = current.names();
				n1.setName(names.getString(0));
				n2.setName(names.getString(1));
				
				JSONObject current2 = current.getJSONObject(names.getString(0));
				JSONArray names2 = current2.names();
				for(int j = 0; j < names2.length(); j++) {
					ParamValuePair pair = new ParamValuePair();
					pair.setA_type(names2.getString(j));
					pair.setA_value(current2.getString(names2.getString(j)));
					n1.addToSet(pair);
				}
				
				current2 = current.getJSONObject(names.getString(1));
				names2 = current2.names();
				for(int j = 0; j < names2.length(); j++) {
					ParamValuePair pair = new ParamValuePair();
					pair.setA_type(names2.getString(j));
					pair.setA_value(current2.getString(names2.getString(j)));
					n2.addToSet(pair);
				}
				k.setFirst(n1);
				k.setSecond(n2);
				
				keys.addToKeys(k);
			}
				
			module.getConf().addToParams(keys);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends one Array named key_name: one set per object when the value is an array, or a single
	 * set when it is an object. A missing key, or one of any other type, returns without adding
	 * anything. E.g. PATH:[{"type":"text","value":"a"},{"type":"text","value":"b"}] gives an Array
	 * of two sets with two pairs each.
	 */
	public static void getArray(Module module, JSONObject json, String key_name) {
		String key = key_name;
		Array array = new Array();
		array.setName(key);				
		try {
			JSONArray items = json.optJSONArray(key);
			if(items != null) { // in the case there is an array of sets
				for(int i = 0; i < items.length(); i++) {
					JSONObject current = (JSONObject)items.get(i);
					SetParamValuePair set = new SetParamValuePair();
					JSONArray names = current.names();
					for(int j = 0; j < names.length(); j++) {
						ParamValuePair pair = new ParamValuePair();
						pair.setA_type(names.getString(j));
						pair.setA_value(current.getString(names.getString(j)));
						set.addToSet(pair);
					}
					array.addToElements(set);
				}
			} else { // there is a set only
				JSONObject current = json.optJSONObject(key);
				if(current == null) {
					return;
				}
				ParamValuePair pair = new ParamValuePair();

				JSONArray names = current.names();
				SetParamValuePair set = new SetParamValuePair();
				
				
				names = current.names();
				for(int j = 0; j < names.length(); j++) {
					pair = new ParamValuePair();
					pair.setA_type(names.getString(j));
					pair.setA_value(current.getString(names.getString(j)));
					set.addToSet(pair);
				}
				array.addToElements(set);
			}
			
			module.getConf().addToParams(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds an Element named name holding one set of the object's member pairs, but only when the
	 * value under name is a JSON object; strings, arrays and missing keys add nothing.
	 */
	public static void getElement(Module module, JSONObject json, String name) {
		String key = name;
		Element element = new Element();
		element.setName(key);
		try {
			if(json.optJSONObject(key) == null) {
				return;
			}
			JSONObject current = json.getJSONObject(key);
				SetParamValuePair set = new SetParamValuePair();
				JSONArray names = current.names();
				for(int i = 0; i < names.length(); i++) {
					ParamValuePair pair = new ParamValuePair();
					pair.setA_type(names.getString(i));
					pair.setA_value(current.getString(names.getString(i)));
					set.addToSet(pair);
				}
				element.setP(set);
				module.getConf().addToParams(element);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles the same shapes as getArray for the URL key, except that when URL is missing or
	 * neither an array nor an object, an empty Array named URL is still appended.
	 */
	public static void getURL(Module module, JSONObject json) {
		String key = "URL";
		Array array = new Array();
		array.setName(key);				
		try {
			JSONArray items = json.optJSONArray(key);
			if(items != null) {
				for(int i = 0; i < items.length(); i++) {
					JSONObject current = (JSONObject)items.get(i);
					SetParamValuePair set = new SetParamValuePair();
					JSONArray names = current.names();
					for(int j = 0; j < names.length(); j++) {
						ParamValuePair pair = new ParamValuePair();
						pair.setA_type(names.getString(j));
						pair.setA_value(current.getString(names.getString(j)));
						set.addToSet(pair);
					}
					array.addToElements(set);
				}
			} else if(json.optJSONObject(key)!= null) {
				JSONObject current = json.getJSONObject(key);
				SetParamValuePair set = new SetParamValuePair();
				JSONArray names = current.names();
				for(int j = 0; j < names.length(); j++) {
					ParamValuePair pair = new ParamValuePair();
					pair.setA_type(names.getString(j));
					pair.setA_value(current.getString(names.getString(j)));
					set.addToSet(pair);
				}
				array.addToElements(set);
			}
			module.getConf().addToParams(array);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Turns every top-level conf member into its own Element named after that member. The try sits
	 * inside the loop, so a member whose value is not an object is skipped with a printed trace
	 * while the others are still added. E.g. {"a":{"type":"text","value":"x"},"b":{"value":"y"}}
	 * gives two Elements, a with two pairs and b with one.
	 */
	public static void getManyNamedParamValuePair(Module module, JSONObject json) {
		JSONArray name = json.names();
		if(name == null) {
			return; // an empty conf has no members
		}
		for(int i = 0; i < name.length(); i++) {
			try {
				Element element = new Element();
				element.setName(name.getString(i));
				SetParamValuePair set = new SetParamValuePair();
				
				JSONObject current = json.getJSONObject(name.getString(i));
				JSONArray names = current.names();
				for(int j = 0; j < names.length(); j++) {
					ParamValuePair pair = new ParamValuePair();
					pair.setA_type(names.getString(j));
					pair.setA_value(current.getString(names.getString(j)));
					set.addToSet(pair);
				}
				element.setP(set);
				module.getConf().addToParams(element);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Works like getManyNamedParamValuePair but reads only the first name, so a conf with several
	 * members contributes a single Element chosen by the order names() returns.
	 */
	public static void getOneNamedParamValuePair(Module module, JSONObject json) {
		Element element = new Element();
		SetParamValuePair set = new SetParamValuePair();
		JSONArray name = json.names();
		if(name == null) {
			return; // an empty conf has no members
		}
		try {
			element.setName(name.getString(0));
			JSONObject current = json.getJSONObject(name.getString(0));
			JSONArray names = current.names();
			for(int i = 0; i < names.length(); i++) {
				ParamValuePair pair = new ParamValuePair();
				pair.setA_type(names.getString(i));
				pair.setA_value(current.getString(names.getString(i)));
				set.addToSet(pair);
			}
			element.setP(set);
			module.getConf().addToParams(element);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends one Rules named RULE. An array gives one Rule per item and an object gives a single
	 * Rule; in both cases each member of the rule object becomes a named part holding that
	 * member's pairs. If RULE is missing or of another type, getJSONObject throws and nothing is
	 * added. E.g. RULE:{"field":{"value":"title"},"match":{"value":"x"}} yields one Rule with two
	 * parts.
	 */
	public static void getRule(Module module, JSONObject json) {
		NamedParamValuePair part = new NamedParamValuePair();
		String key = "RULE";
		Rules rules = new Rules();
		rules.setName(key);
		
		try {
			JSONArray items = json.optJSONArray(key);
			if(items != null) {

				for(int i = 0; i < items.length(); i++) {
					Rule rule = new Rule();
					JSONObject current = (JSONObject)items.get(i);
					
					JSONArray names = current.names();
					for(int j = 0; j < names.length(); j++) {
						part = new NamedParamValuePair();
						part.setName(names.getString(j));
						JSONObject current2 = current.getJSONObject(names.getString(j));
						JSONArray names2 = current2.names();
						for(int k = 0; k < names2.length(); k++) {
							ParamValuePair pair = new ParamValuePair();
							pair.setA_type(names2.getString(k));
							pair.setA_value(current2.getString(names2.getString(k)));
							part.addToSet(pair);
						}
						rule.addPart(part);
					}
					rules.addToRules(rule);
				}
			} else {
				JSONObject current = json.getJSONObject(key);
				Rule rule = new Rule();
				JSONArray names = current.names();
				for(int j = 0; j < names.length(); j++) {
					part = new NamedParamValuePair();
					part.setName(names.getString(j));
					JSONObject current2 = current.getJSONObject(names.getString(j));
					JSONArray names2 = current2.names();
					for(int k = 0; k < names2.length(); k++) {
						ParamValuePair pair = new ParamValuePair();
						pair.setA_type(names2.getString(k));
						pair.setA_value(current2.getString(names2.getString(k)));
						part.addToSet(pair);
					}
					rule.addPart(part);
				}
				rules.addToRules(rule);
			}
			module.getConf().addToParams(rules);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
