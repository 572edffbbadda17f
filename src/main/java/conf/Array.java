/*
 * Holds a table of rows, each a SetParamValuePair, and writes it into JSON. Conf asks isJSONArray,
 * then calls getJSONArray for two or more rows or getJSON for a single row. Either way each row
 * becomes one object of type-to-value entries. getComplexity reports the row count.
 */
package conf;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Array extends Object implements Cloneable
{
	private Vector<SetParamValuePair> elements;
	
	public Array()
	{
		elements = new Vector<SetParamValuePair>();		
	}
	
	public void addToElements(SetParamValuePair e)
	{
		elements.add(e);
	}
	
	public Vector<SetParamValuePair> getElements() {
		return elements;
	}

	public void setElements(Vector<SetParamValuePair> elements) {
		this.elements = elements;
	}
	
	public boolean isJSONArray()
	{
		// Example: zero or one row gives false, so Conf takes getJSON; two rows give true.
		if(elements.size()>1)
			return true;
		else
			return false;
	}
	
	public void getJSON(JSONObject json)
	{
		if(elements.size()==0)
			return;
		else
		{		
			// Only the first row is written here; with more rows Conf calls getJSONArray instead.
			SetParamValuePair p = elements.get(0);
			if(p==null)
				return;
			else
			{
				try
				{
					for(int i=0;i<p.size();i++)
					{
						ParamValuePair current = p.get(i);
						json.put(current.getA_type(), current.getA_value());
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void getJSONArray(JSONArray array)
	{
		for(int i=0;i<elements.size();i++)
		{
			SetParamValuePair p = elements.get(i);
			JSONObject json = new JSONObject();
			try 
			{
				for(int j=0;j<p.size();j++)
				{
					ParamValuePair current = p.get(j);
					json.put(current.getA_type(), current.getA_value());
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			array.put(json);
		}
	}
	
	public Array clone()
	{
		Array a = new Array();
		a.setName(this.getName());
		// Vector.clone is shallow, so the copy shares its row objects with this Array.
		a.setElements((Vector<SetParamValuePair>)this.getElements().clone());		
		return a;		
	}
	
	public int getComplexity()
	{
		return elements.size(); // that's how many rows in the table
	}
}
