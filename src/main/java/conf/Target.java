/*
 * A target endpoint of an id and a module id with the same layout as Source: JSON keys "id" and
 * "moduleid", and toString gives the id, a space, then the module id.
 */
package conf;

import org.json.JSONException;
import org.json.JSONObject;

public class Target implements Cloneable
{
	private String id;
	private String moduleId;
	
	public Target()
	{
		id = "";
		moduleId = "";		
	}
	
	/**
	 * Module id comes first in the argument list, id second.
	 */
	public Target(String mod, String i)
	{
		id = i;
		moduleId = mod;		
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getModuleId() {
		return moduleId;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
	public JSONObject getJSON()
	{
		JSONObject json = new JSONObject();
		try
		{	
			json.put("id", id);
			json.put("moduleid", moduleId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}			
		return json;
	}
	
	public Target clone()
	{
		Target t = new Target();
		// Copying the string references yields an independent Target.
		t.setId(this.id);
		t.setModuleId(this.moduleId);
		return t;
	}
	
	public String toString()
	{
		String s = "";
		s += getId();
		s += " ";
		s += getModuleId();
		return s;
	}
}
