/*
 * Builds the JSON form of a PipesConfiguration: encodePipes puts a modules array, a wires array
 * and, on request, a layout array into one root object. Wires are serialized in list order.
 * encodeModules first writes modules with no interior, then for each module with one it pulls that
 * interior's JSON out of the array and passes it to the parent's getJSON, so the interior is
 * nested rather than listed at top level.
 */
package src;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONEncoder {
	
	
	/*
	 * 
	 * The function returns a JSON object containing the pipe definition
	 * of the PipesConfiguration object.
	 * 
	 * @param pc The PipesConfiguration object to be encoded
	 * @param coordinates whether a layout with module coordinates is added
	 * @return A JSONObject representing the pipes configuration
	 * 
	 */
	public static JSONObject encodePipes(PipesConfiguration pc, boolean coordinates) {
		
		JSONObject root = new JSONObject();
		
		JSONArray wires = new JSONArray();
		JSONArray modules = new JSONArray();
		JSONArray coords = new JSONArray();
		
		List<Wire> pc_wires = pc.getWires();
		Map<String, Module> pc_modules = pc.getModules();
		
		encodeWires(wires, pc_wires);
		encodeModules(modules, pc_modules);
		
		// Every module, interior ones included, gets the same fixed position [100,100].
		if(coordinates) {
			Set<Map.Entry<String, Module>> modset = pc.getModules().entrySet();
			Iterator<Map.Entry<String, Module>> itr = modset.iterator();
			
			while(itr.hasNext()) {
				Map.Entry<String, Module> entry = itr.next();
				JSONObject mod = new JSONObject();
				try {
					mod.put("id",entry.getValue().getId());
					
					JSONArray xy = new JSONArray();
					xy.put(100);
					xy.put(100);
					mod.put("xy", xy);
				} catch(JSONException e) {
					e.printStackTrace();
				}
				coords.put(mod);
			}
		}
		
		try {
			if(coordinates) {
				System.out.println(coords.toString());
				root.put("layout", coords);
			}
			root.put("modules",modules);
			root.put("wires", wires);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return root;
		
	}
	
	public static JSONArray encodeWires(JSONArray wires, List<Wire> pc_wires) {
		
		for(int i = 0; i < pc_wires.size(); i++) {
			Wire current = pc_wires.get(i);
			wires.put(current.getJSON());
		}
		return wires;
	}
	public static JSONArray encodeModules(JSONArray modules, Map<String, Module> pc_modules) {
		
		Iterator<String> itr = pc_modules.keySet().iterator();
		
		// queue for modules that embed an interior module
		Vector<Module> loops = new Vector<Module>();
		
		while(itr.hasNext()) {
			Module current_module = pc_modules.get(itr.next());
			
			// Modules whose interior id is "dne" are written at once; the others wait until all
			// such modules are in the array, so their interior can be found there.
			if((current_module.getInteriorModule()).equals("dne")) {
				modules.put(current_module.getJSON());
			} else {
				loops.add(current_module);
			}
		}
		
		try {
			for(int i=0; i < loops.size(); i++) {
				String id = loops.get(i).getInteriorModule();
				
				JSONObject interior = new JSONObject();
				
				// Linear search by id; the match is removed so the interior is not also listed at
				// top level, and if nothing matches the parent gets an empty JSONObject as its
				// interior.
				for(int j=0;j < modules.length();j++) {
					JSONObject json = modules.getJSONObject(j);
					
					if(json.get("id").equals(id)) {
						modules.remove(j);
						interior = json;
						break;
					}
				}
			modules.put(loops.get(i).getJSON(interior));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return modules;	
	}
}
