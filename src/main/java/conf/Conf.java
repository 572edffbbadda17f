/*
 * Top-level configuration: an ordered list of conf.Object items such as Array, Keys and Rules,
 * serialized into one JSON object keyed by each item's name. isJSONArray decides whether an item
 * writes into a new JSONArray or a new JSONObject. clone and getComplexity delegate to each item
 * and rely on the subclass overrides.
 */
package conf;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conf is the class that is used to store all the configuration elements,
 * for example attributes (class Array) and elements (class Element).
 */
public class Conf implements Cloneable
{
	private Vector<Object> params;
	
	public Conf()
	{	
		params = new Vector<Object>();
	}
	
	public String getPrintableString()
	{
		String r = "";
		
		
		
		return r;
	}
	
	public void addToParams(Object o)
	{
		params.add(o);
	}
	
	public Vector<Object> getParams() {
		return params;
	}

	public void setParams(Vector<Object> params)
	{
		this.params = params;
	}
	
	public JSONObject getJSON()
	{
		JSONObject json = new JSONObject();
		for(int i=0;i<params.size();i++)
		{
			Object o = params.get(i);
			// Items that share a name end up under one key, with the later put replacing the
			// earlier.
			String name = o.getName();
			try
			{
				if(o.isJSONArray()==true)
				{
					JSONArray array = new JSONArray();
					o.getJSONArray(array);
					json.put(name, array);
				}
				else
				{
					JSONObject j = new JSONObject();
					o.getJSON(j);
					json.put(name, j);
				}
			} catch (JSONException e)
			{				
				e.printStackTrace();
			}	
		}
		return json;
	}	
		
	public Conf clone()
	{
		Conf c = new Conf();
		for(int i=0;i<params.size();i++)
		{
			// The call dispatches to the subclass clone, so the copy holds Array, Keys or Rules
			// instances rather than bare Objects.
			c.addToParams(params.get(i).clone());
		}
		
		return c;
	}
	
	public int getComplexity()
	{
		int complexity = 0;
		for (int i=0; i<params.size();i++)
		{
			complexity += params.get(i).getComplexity();
		}
		return complexity;
	}
		
	public String toString()
	{
		String s = "";
		for(int i=0;i<params.size();i++)
		{
			s += params.get(i).toString();
			s += " ";
		}		
		return s;
	}
}
