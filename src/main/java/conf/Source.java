/*
 * A source endpoint made of an id and a module id, serialized as a JSON object with keys "id" and
 * "moduleid" and printed as the id, a space, then the module id.
 */
package conf;

import org.json.JSONException;
import org.json.JSONObject;

public class Source implements Cloneable
{
	private String id;
	private String moduleId;
	
	public Source()
	{
		id = "";
		moduleId = "";		
	}
	
	/**
	 * Arguments come module first, then id, the reverse of the field order.
	 */
	public Source(String mod, String i)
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
	
	public Source clone()
	{
		Source s = new Source();
		// Both fields are strings, so the copy is fully independent.
		s.setId(this.id);
		s.setModuleId(this.moduleId);
		return s;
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
