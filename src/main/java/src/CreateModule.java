/*
 * Builds one pipeline Module step by step. The constructor gives the module a fresh "sw-N" ID
 * derived from the IDs already in a PipesConfiguration, and one of the set methods then sets its
 * type and builds its Conf. Each set method assembles Elements or an Array whose parameter sets
 * hold ParamValuePair objects, adds them to a new Conf and passes that Conf to the module. Callers
 * construct, call a set method, then read the result through getModule or getID; the loop setters
 * also replace the interior module name set by the constructor.
 */
package src;

import conf.Array;
import conf.Conf;
import conf.Element;
import conf.ParamValuePair;
import conf.SetParamValuePair;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class CreateModule {

	/**
	 * The module being built; getModule hands out this same object, so later changes made through
	 * this builder are visible to whoever already holds it.
	 */
	private Module module = new Module();
	
	/**
	 * The ID is computed once, here, from the keys of pc.getModules(); later changes to that map
	 * do not renumber this module.
	 */
	public CreateModule(PipesConfiguration pc){
		module.setId(createID(pc.getModules()));
		// Every module starts with the interior name "dne"; only setForEachToLoop,
		// setForEachAnnotateToLoop, setLoopCA and setLoopTrans replace it.
		module.setInteriorModule("dne");
	}
	
	/**
	 * Only the type changes here; the constructor never calls setConf, so no conf is added by this
	 * path.
	 */
	public void setUnion(){
		module.setType("union");
	}
	
	/**
	 * Returns "sw-" followed by one more than the largest number found after the first three
	 * characters of each key. For keys "sw-2", "sw-7" and "_OUTPUT" the numbers are 2 and 7, so
	 * the result is "sw-8".
	 */
	private String createID(Map<String, Module> currentMods){
		String newID = "sw-";
		
		//find the highest current switch ID
		Vector<Integer> currentIDs = new Vector<Integer>();
		
		Iterator<String> itr = currentMods.keySet().iterator();
	
		while(itr.hasNext()){
			String temp_str = itr.next();
		
			// "_OUTPUT" is skipped by name; any other key that is shorter than three characters or
			// whose tail is not an integer fails in substring or parseInt and is dropped by the
			// empty catch.
			if(!temp_str.equals("_OUTPUT")){
				try{
					// The prefix itself is not checked, so any three leading characters are
					// stripped before parsing.
					int temp_int = Integer.parseInt(temp_str.substring(3));
					currentIDs.add(temp_int);
				}
				catch(Exception e){
				}
			}	
		}
		
		//sort and get the max
		Collections.sort(currentIDs);
		// After the ascending sort the last element is the maximum; at least one key must have
		// parsed, otherwise get(-1) throws and construction does not complete.
		int new_int = (currentIDs.get(currentIDs.size()-1))+1;
		
		//return the new ID
		newID += String.valueOf(new_int);
		return newID;
	}
	
	public String getID(){
		return module.getId();
	}
	
	/**
	 * Creates a "strconcat" module whose "part" array gets one parameter set per entry, in the
	 * vector's order; each set holds a value pair with the entry and a type pair "text". Entries
	 * "a" and "b" give two sets; an empty vector gives an array with no elements.
	 */
	public void setStringBuilder(Vector<String> subComponents){
		
		//set terms and values
		
		module.setType("strconcat");
		
		Array array = new Array();
		array.setName("part");
		for(int i=0; i<subComponents.size(); i++){
			SetParamValuePair set = new SetParamValuePair();
			ParamValuePair pair = new ParamValuePair(); 
			
			pair.setA_type("value");
			pair.setA_value(subComponents.get(i));
			set.addToSet(pair);
			
			pair = new ParamValuePair(); 
			pair.setA_type("type");
			pair.setA_value("text");
			set.addToSet(pair);
			
			array.addToElements(set);
		}

		Conf conf = new Conf();		
			
		conf.addToParams(array);
		module.setConf(conf);
	}


	/**
	 * Configures an "EMIT"-mode loop that runs the named interior module; anyAll goes into
	 * emit_part, while assign_to is hard-coded to "loop:termextraction", assign_part to "all" and
	 * with to the empty string.
	 */
	public void setForEachToLoop(String interior, String anyAll){
		
		module.setInteriorModule(interior);
		
		module.setType("loop");
		
		Conf conf = new Conf();
		
		Element mode = new Element();
		mode.setName("mode");
		
		SetParamValuePair set = new SetParamValuePair();
		ParamValuePair pair = new ParamValuePair(); 
		pair.setA_type("type");; 
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("EMIT");
		set.addToSet(pair);
		
		mode.setP(set);
		
		
		Element emit_part = new Element();
		emit_part.setName("emit_part");
		
		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value(anyAll);
		set.addToSet(pair);
		
		emit_part.setP(set);
		
		
		Element assign_to = new Element();
		assign_to.setName("assign_to");
		
		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("loop:termextraction");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		
		assign_to.setP(set);		
		
		Element assign_part = new Element();
		assign_part.setName("assign_part");

		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("all");
		set.addToSet(pair);
		
		assign_part.setP(set);
		
		Element with = new Element();
		with.setName("with");

		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		
		with.setP(set);
		
		
		// The five elements are added to the Conf in the same order in every loop setter (with,
		// emit_part, mode, assign_part, assign_to), whatever order they were built in.
		conf.addToParams(with);
		conf.addToParams(emit_part);
		conf.addToParams(mode);
		conf.addToParams(assign_part);
		conf.addToParams(assign_to);
		
		module.setConf(conf);
	}
	
	/**
	 * Same layout as setForEachToLoop but in "assign" mode: firstAll fills both emit_part and
	 * assign_part, and the caller's attribute becomes the assign_to target.
	 */
	public void setForEachAnnotateToLoop(String interior, String firstAll, String attribute){
		
		module.setInteriorModule(interior);
		
		module.setType("loop");
		
		Conf conf = new Conf();
		
		Element mode = new Element();
		mode.setName("mode");
		
		SetParamValuePair set = new SetParamValuePair();
		ParamValuePair pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("assign");
		set.addToSet(pair);
		
		mode.setP(set);
		
		
		Element emit_part = new Element();
		emit_part.setName("emit_part");
		
		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value(firstAll);
		set.addToSet(pair);
		
		emit_part.setP(set);
		
		
		Element assign_to = new Element();
		assign_to.setName("assign_to");
		
		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value(attribute);
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		
		assign_to.setP(set);		
		
		Element assign_part = new Element();
		assign_part.setName("assign_part");

		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value(firstAll);
		set.addToSet(pair);
		
		assign_part.setP(set);
		
		Element with = new Element();
		with.setName("with");

		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		
		with.setP(set);
		
		
		conf.addToParams(with);
		conf.addToParams(emit_part);
		conf.addToParams(mode);
		conf.addToParams(assign_part);
		conf.addToParams(assign_to);
		
		module.setConf(conf);
	}
	
	/**
	 * A loop configuration with only the interior module coming from the caller: "assign" mode,
	 * "description" as the with value, "all" for emit_part and assign_part, and
	 * "loop:termextraction" as the assign_to target.
	 */
	public void setLoopCA(String interior){

		module.setInteriorModule(interior);
		
		module.setType("loop");
		
		Conf conf = new Conf();
		
		Element emit_part = new Element();
		emit_part.setName("emit_part");
		
		SetParamValuePair set = new SetParamValuePair();
		ParamValuePair pair = new ParamValuePair(); 
		pair.setA_type("type"); 
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("all");
		set.addToSet(pair);
		
		emit_part.setP(set);
		
		Element assign_to = new Element();
		assign_to.setName("assign_to");
		
		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("loop:termextraction");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		
		assign_to.setP(set);		
		
		Element mode = new Element();
		mode.setName("mode");
		
		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("type");; 
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("assign");
		set.addToSet(pair);
		
		mode.setP(set);
		
		Element with = new Element();
		with.setName("with");

		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("description");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		
		with.setP(set);
		
		Element assign_part = new Element();
		assign_part.setName("assign_part");

		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("all");
		set.addToSet(pair);
		
		assign_part.setP(set);
		
		
		conf.addToParams(with);
		conf.addToParams(emit_part);
		conf.addToParams(mode);
		conf.addToParams(assign_part);
		conf.addToParams(assign_to);
		
		module.setConf(conf);
	}

	/**
	 * Sets a constant pipe identifier as the type and builds two elements, "number" and "url".
	 * Each element's set holds a constant type pair first and then the caller's pair, so the
	 * caller decides the contents of the value side.
	 */
	public void setFetchTruncateCustom(ParamValuePair number, ParamValuePair url){
		
		module.setType("pipe:orsytsNv3hGLymo1U1y0Jw");
		Conf conf = new Conf();
		
		Element trun = new Element();
		trun.setName("number");
		
		SetParamValuePair set = new SetParamValuePair();
		ParamValuePair pair = new ParamValuePair("type",  "number");
		set.addToSet(pair);
		set.addToSet(number);
		
		trun.setP(set);
			
		conf.addToParams(trun);
		
		Element fetch = new Element();
		fetch.setName("url");
		set = new SetParamValuePair();
		pair = new ParamValuePair("type",  "url");
		set.addToSet(pair);
		set.addToSet(url);
		fetch.setP(set);
		
		conf.addToParams(fetch);
		
		module.setConf(conf);
		
	}
	
	/**
	 * Same pattern with three elements: "url" gets a "url" type pair, while "replace" and "with"
	 * each get a "text" type pair, and each is followed by the matching caller pair.
	 */
	public void setFetchRegexCustom(ParamValuePair url_val, ParamValuePair replace_val, ParamValuePair with_val){
		
		module.setType("pipe:ZtrB4Mtw3hGa25hvoRWqPg");
		
		Conf conf = new Conf();
		
		Element url = new Element();
		url.setName("url");
		SetParamValuePair set = new SetParamValuePair();
		ParamValuePair pair = new ParamValuePair("type", "url");
		set.addToSet(pair);
		set.addToSet(url_val);
		url.setP(set);
		
		conf.addToParams(url);
		
		Element replace = new Element();
		replace.setName("replace");
		set = new SetParamValuePair();
		pair = new ParamValuePair("type", "text");
		set.addToSet(pair);
		set.addToSet(replace_val);
		replace.setP(set);
		
		conf.addToParams(replace);
		
		Element with = new Element();
		with.setName("with");
		set = new SetParamValuePair();
		pair = new ParamValuePair("type", "text");
		set.addToSet(pair);
		set.addToSet(with_val);
		with.setP(set);
		
		conf.addToParams(with);
		
		module.setConf(conf);
	}
	
	//index 0 assigns "description" to "description"
	//index 1 assigns "title" to "y:title"
	public void setLoopTrans(String interior, int index){
	
		// Only the assign_to and with values depend on index; everything else matches setLoopCA.
		module.setInteriorModule(interior);
		
		module.setType("loop");
		
		Conf conf = new Conf();
		
		Element emit_part = new Element();
		emit_part.setName("emit_part");
		
		SetParamValuePair set = new SetParamValuePair();
		ParamValuePair pair = new ParamValuePair(); 
		pair.setA_type("type"); 
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("all");
		set.addToSet(pair);
		
		emit_part.setP(set);
		
		Element assign_to = new Element();
		assign_to.setName("assign_to");
		
		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		// For an index other than 0 or 1 neither branch runs, so this pair carries its type name
		// "value" with no value assigned; the same holds for the with pair below.
		if(index == 0){
			pair.setA_value("description");
		}
		else if(index == 1){
			pair.setA_value("y:title");
		}
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("type"); 
		pair.setA_value("text");
		set.addToSet(pair);
		
		assign_to.setP(set);		
		
		Element mode = new Element();
		mode.setName("mode");
		
		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("type");; 
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("assign");
		set.addToSet(pair);
		
		mode.setP(set);
		
		Element with = new Element();
		with.setName("with");

		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		if(index == 0){
			pair.setA_value("description");
		}
		else if(index == 1){
			pair.setA_value("title");
		}
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		
		with.setP(set);
		
		Element assign_part = new Element();
		assign_part.setName("assign_part");

		set = new SetParamValuePair();
		pair = new ParamValuePair(); 
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair(); 
		pair.setA_type("value");
		pair.setA_value("all");
		set.addToSet(pair);
		
		assign_part.setP(set);
		
		
		conf.addToParams(with);
		conf.addToParams(emit_part);
		conf.addToParams(mode);
		conf.addToParams(assign_part);
		conf.addToParams(assign_to);
		
		module.setConf(conf);
	}
	
	/**
	 * setName is called on the caller's own Array, so the object passed in ends up named "URL"; it
	 * then becomes the only parameter of a new Conf.
	 */
	public void setFetch(Array array){
		module.setType("fetch");
		array.setName("URL");
		Conf conf = new Conf();
		conf.addToParams(array);
		module.setConf(conf);
	}
	
	/**
	 * Builds a single element named "pair" whose set holds a "text" type pair followed by the
	 * caller's mode as the value.
	 */
	public void setTranslateString(String mode){
		module.setType("translatestring");
		Conf conf = new Conf();
		Element element = new Element();
		SetParamValuePair set = new SetParamValuePair();
		
		element.setName("pair");
		
		ParamValuePair pair = new ParamValuePair();
		pair.setA_type("type");
		pair.setA_value("text");
		set.addToSet(pair);
		pair = new ParamValuePair();
		pair.setA_type("value");
		pair.setA_value(mode);
		set.addToSet(pair);
		
		element.setP(set);
		
		conf.addToParams(element);
		module.setConf(conf);
	}
	
	/**
	 * Returns the same module object rather than a snapshot, so it should be read after the chosen
	 * set method has run.
	 */
	public Module getModule(){
		return this.module;
	}
	
	/**
	 * Uses a constant pipe identifier as the type, with a "url" element typed "url" and a "value"
	 * element typed "text", each followed by the caller's pair.
	 */
	public void setFetchFilterBlockAllCustom(ParamValuePair url_val, ParamValuePair value_val){
		
		module.setType("pipe:1LWZYkBy3hGB1sKC_frsUA");
		
		Conf conf = new Conf();
		
		Element url = new Element();
		url.setName("url");
		SetParamValuePair set = new SetParamValuePair();
		ParamValuePair pair = new ParamValuePair("type", "url");
		set.addToSet(pair);
		set.addToSet(url_val);
		url.setP(set);
		
		conf.addToParams(url);
		
		Element value = new Element();
		value.setName("value");
		set = new SetParamValuePair();
		pair = new ParamValuePair("type", "text");
		set.addToSet(pair);
		set.addToSet(value_val);
		value.setP(set);
		
		conf.addToParams(value);
		module.setConf(conf);
	}

}
