/*
 * A named single set of type/value pairs. getJSON writes every pair into the given object, and
 * getComplexity counts the element as 1 no matter how many pairs it holds.
 */
package conf;

import org.json.JSONException;
import org.json.JSONObject;

public class Element extends Object implements Cloneable
{	
	private SetParamValuePair p;
	
	public Element()
	{
		p = new SetParamValuePair();
	}

	public SetParamValuePair getP() {
		return p;
	}

	public void setP(SetParamValuePair p) {
		this.p = p;
	}

	public String toString()
	{
		String s="";
		// Output looks like "name {a:1,b:2}".
		s += this.getName();
		s += " {";
		s += p.toString();
		s += "}";	
		return s;
	}
	
	/**
	 * Element keeps the inherited isJSONArray of false, so Conf calls this method; a type seen
	 * twice keeps its last value.
	 */
	public void getJSON(JSONObject json)
	{
		try 
		{
			for(int i=0;i<p.size();i++)
			{
				ParamValuePair current = p.get(i);
				json.put(current.getA_type(), current.getA_value());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean containsType(String type)
	{
		boolean contains=false;
		for(int i=0;i<p.size();i++)
		{
			if(p.get(i).getA_type().equals(type))
				return true;
		}		
		return contains;
	}
	
	public Element clone()
	{
		Element e = new Element();
		e.setName(this.getName());
		e.setP(this.p.clone());
		return e;
	}
	
	public int getComplexity()
	{
		return 1;
	}
}
