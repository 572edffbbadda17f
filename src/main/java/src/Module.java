/*
 * Models a node with a type, an id, a Conf, lists of source and destination ids, and an optional
 * interior Module. getJSON builds a JSON object from type, id and conf. Its one-argument form also
 * nests a given JSON object inside conf. clone yields a copy whose lists, conf and interior can be
 * edited without touching the original.
 */
package src;

import conf.Conf;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Module implements Cloneable {
	
	private String type = "";
	private String id = "";
	private Conf conf;
	
	public Vector<String> sources;
	public Vector<String> destinations;
	
	public boolean isInteriorModule;
	
	private Module interior;
	
	/**
	 * "dne" stays until setInteriorModule assigns a value, and clone copies it unchanged.
	 */
	private String interiorModule = "dne";
	
	// This boolean is true when module has been connected during 
	// unfolding at least once
	private boolean isConnected;
	
	/**
	 * A fresh module has empty lists, no interior and a default Conf, so the lists and conf are
	 * non-null until something assigns null.
	 */
	public Module() {
		conf = new Conf();
		sources = new Vector<String>();
		destinations = new Vector<String>();
		isInteriorModule = false;
		
		interior = null;
		
		isConnected = false;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void printMeBasic() {
		
		System.out.print( id + "::" + type);
	}
	
	public void printMeConfigs() {
		
		System.out.print( id+ "::"+type );
		
	}
	
	public void printMeComplete() {
		String r = "";
		r += "type:";
		r += type;
		r += ", id:";
		r += id;
		System.out.println(r);
	}

	public Conf getConf() {
		return conf;
	}

	public void setConf(Conf conf) {
		this.conf = conf;
	}
	
	public String getInteriorModule() {
		return interiorModule;
	}

	public void setInteriorModule(String interiorModule) {
		this.interiorModule = interiorModule;
	}
	
	public JSONObject getJSON() {
		JSONObject json = new JSONObject();

		try {
			json.put("type", type);
			json.put("id", id);
			json.put("conf", conf.getJSON());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	// Gets Module's JSON with the interior module's JSON embedded in its conf
	public JSONObject getJSON( JSONObject interior ) {
		
		JSONObject json = new JSONObject();
		JSONObject temp = new JSONObject();
		
		try {
			json.put("type", type);
			json.put("id", id);
			JSONObject conf = this.conf.getJSON();
			
			// The embedded entry has the form {"type":"module","value":interior}. It is added to
			// the conf JSON, not to the top-level object.
			temp.put("type", "module");
			temp.put("value", interior);
			conf.put("embed", temp);
			
			json.put( "conf", conf );	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Copies type, id, interiorModule, a clone of conf and a clone of the interior module.
	 * Sources and destinations are copied into new vectors, so editing the copy's lists leaves
	 * the original alone. isConnected is not copied and stays false.
	 */
	@Override
	public Module clone() {
		Module m = new Module();

		m.setType(this.type);
		m.setId(this.id);
		m.setInteriorModule(this.interiorModule);
		
		m.setConf(this.conf.clone());
		if( this.interior != null )
			m.setInterior(this.interior.clone());
		if( this.isInteriorModule ) {
			m.isInteriorModule = true;
		}
		
		m.sources = new Vector<String>();
		m.destinations = new Vector<String>();

		// Copying element by element is enough because the lists hold immutable strings.
		for( int i = 0; i < this.sources.size(); i++ ) {
			m.sources.add(this.sources.get(i));
		}
		
		for( int i = 0; i < this.destinations.size(); i++ ) {
			m.destinations.add(this.destinations.get(i));
		}
		
		return m;
	}
	
	public void resetDestinations() {
		// A new vector is assigned instead of clearing the old one, so a reference taken earlier
		// through the public field keeps its entries.
		this.destinations = new Vector<String>();
	}
	
	public void resetSources() {
		this.sources = new Vector<String>();
	}
	
	@Override
	public String toString() {
		// For id "a", type "fetch", sources [x] and destinations [y], the result is "a_fetch: [x]
		// - a - [y]".
		String s = "";

		s += this.id;
		s += "_";
		s += this.type;
		s += ": ";
		s += this.sources.toString();
		s += " - ";
		s += this.id;
		s += " - ";
		s += this.destinations.toString();
		
		return s;
	}

	public Module getInterior() {
		return interior;
	}

	public void setInterior(Module interior) {
		this.interior = interior;
	}
	
	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

}
