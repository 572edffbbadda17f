/*
 * Base type for the items Conf holds. It stores a name and supplies no-op JSON output, false for
 * isJSONArray and 0 complexity, which Array, Element, Keys and Rules override.
 */
package conf;

import org.json.JSONArray;
import org.json.JSONObject;

public class Object
{
	private String name;
	private int complexity;
	
	public Object()
	{
		name="";
		complexity=0;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addToElements()
	{
		
	}
	
	public void getJSON(JSONObject ja)
	{
		
	}
	
	public boolean isJSONArray()
	{
		return false;		
	}
	
	public void getJSONArray(JSONArray json)
	{
		
	}
	
	public Object clone()
	{
		Object o = new Object();
		o.setName(this.name);
		return o;
	}
	
	public int getComplexity()
	{
		return 0;
	}
}
