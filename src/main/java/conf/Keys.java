/*
 * A named list of Key objects that always reports itself as a JSON array. Conf therefore calls
 * getJSONArray, which appends one object per key in order. Complexity is the sum of the keys'
 * values, 2 each.
 */
package conf;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Keys extends Object implements Cloneable
{
	private Vector<Key> allKeys;
	
	public Keys()
	{
		allKeys = new Vector<Key>();
	}

	public Vector<Key> getAllKeys() {
		return allKeys;
	}

	public void setAllKeys(Vector<Key> allKeys) {
		this.allKeys = allKeys;
	}
	
	public void addToKeys(Key k)
	{
		allKeys.add(k);
	}
	
	public boolean isJSONArray()
	{
		return true;
	}
	
	public void getJSON(JSONObject json)
	{
		Key k = allKeys.get(0);
		if(k==null)
			return;
	}
	
	public void getJSONArray(JSONArray array)
	{
		for(int i=0;i<allKeys.size();i++)
		{
			array.put(allKeys.get(i).getJSON());
		}
	}
	
	public Keys clone()
	{
		Keys k = new Keys();
		k.setName(this.getName());
		// Shallow vector copy: the clone holds the same Key objects as this one.
		k.setAllKeys((Vector<Key>)this.allKeys.clone());
		return k;
	}
	
	public int getComplexity()
	{
		int complexity = 0;
		for(int i=0;i<allKeys.size();i++)
			complexity += allKeys.get(i).getComplexity();
		return complexity;
	}
	
	public String toString()
	{
		String r = "";
		// Keys are concatenated with no separator between them.
		for(int i=0;i<allKeys.size();i++)
			r += allKeys.get(i).toString();
		return r;
	}	
}
