/*
 * A pair of named pair-sets, first and second, that can be looked up by name, printed, cloned and
 * turned into JSON, where each side becomes its own object under its name. Keys holds many of
 * these and sums their fixed complexity of 2.
 */
package conf;

import org.json.JSONException;
import org.json.JSONObject;

public class Key implements Cloneable 
{	
	private NamedParamValuePair first;
	private NamedParamValuePair second;
	
	public Key()
	{
		first = new NamedParamValuePair();
		second = new NamedParamValuePair();
	}
	
	Key(NamedParamValuePair f, NamedParamValuePair s)
	{
		first=f;
		second=s;
	}
	
	public NamedParamValuePair getFirst() {
		return first;
	}
	
	public void setFirst(NamedParamValuePair first) {
		this.first = first;
	}
	public NamedParamValuePair getSecond() {
		return second;
	}
	public void setSecond(NamedParamValuePair second) {
		this.second = second;
	}
	
	/**
	 * Returns second whenever first's name differs, without checking second's name, so an unknown
	 * name yields second.
	 */
	public NamedParamValuePair getNPVPByName(String name)
	{
		if(first.getName().equals(name))
			return first;
		else
			return second;
	}
	
	public String toString()
	{
		String r = "";
		r += "{";
		r += first.toString();
		r += ",";
		r += second.toString();
		r += "}";		
		return r;
	}
	
	public JSONObject getJSON()
	{
		JSONObject json = new JSONObject();
		try 
		{
			JSONObject temp = new JSONObject();
			
			for(int i=0;i<first.size();i++)
			{
				ParamValuePair current = first.get(i);
				temp.put( current.getA_type(), current.getA_value());
			}
			json.put(first.getName(), temp);
			
			temp = new JSONObject();
			for(int i=0;i<second.size();i++)
			{
				ParamValuePair current = second.get(i);
				temp.put( current.getA_type(), current.getA_value());
			}
			// If both sides carry the same name, this put replaces the first side's object.
			json.put(second.getName(), temp);
		} 
		catch (JSONException e)	
		{
			e.printStackTrace();
		}		
		return json;
	}
	
	public Key clone()
	{
		Key k = new Key();
		// Each side is copied as a new NamedParamValuePair, but the ParamValuePair objects inside
		// are shared.
		k.setFirst(this.first.clone());
		k.setSecond(this.second.clone());
		return k;
	}
	
	public int getComplexity()
	{
		return 2; // one for each NamedParamValuePair of the key
	}
}
