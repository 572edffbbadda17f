/*
 * One rule as an ordered list of named parts. getJSON makes a JSON object with one entry per part,
 * mapping the part's name to an object of its type/value pairs. Parts can be looked up by name,
 * and the complexity is simply the part count.
 */
package conf;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule implements Cloneable
{
	private Vector<NamedParamValuePair> ruleParts;
	
	public Rule()
	{
		ruleParts = new Vector<NamedParamValuePair>();
	}
	
	public JSONObject getJSON()
	{
		JSONObject json = new JSONObject();
		NamedParamValuePair r;
		
		for(int i=0;i<ruleParts.size();i++)
		{
			try
			{
				r = ruleParts.get(i);
				JSONObject t = new JSONObject();
				for(int j=0;j<r.getSetOfPairs().size();j++)
				{
					t.put(r.getSetOfPairs().get(j).getA_type(), r.getSetOfPairs().get(j).getA_value());
				}
				// Parts with the same name collapse into one entry, the later one winning.
				json.put(r.getName(), t);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}		
		}
		return json;
	}
	
	public String toString()
	{
		String r = "";
		r += "{";
		for(int i=0;i<ruleParts.size();i++)
		{
			r += ruleParts.get(i).toString();
			// The comma goes only between parts, e.g. "{n:{a:1},m:{b:2}}".
			if(i<ruleParts.size()-1)
				r += ",";
		}
		r += "}";
		return r;
	}
	
	public void addPart(NamedParamValuePair n)
	{
		ruleParts.add(n);
	}
	
	public Rule clone()
	{
		Rule r = new Rule();
		for(int i=0;i<ruleParts.size();i++)
		{
			// Each part is cloned, so the copy's parts are separate NamedParamValuePair objects.
			r.addPart(ruleParts.get(i).clone());
		}
		return r;
	}
	
	public int getComplexity()
	{
		return ruleParts.size();
	}

	public Vector<NamedParamValuePair> getRuleParts() {
		return ruleParts;
	}

	public boolean hasPartByName(String name)
	{
		for(int i=0;i<ruleParts.size();i++)
			if(ruleParts.get(i).getName().equals(name))
				return true;
		return false;
	}
	
	public NamedParamValuePair getPartByName(String name)
	{
		for(int i=0;i<ruleParts.size();i++)
			if(ruleParts.get(i).getName().equals(name))
				return ruleParts.get(i);
		// null means no part has this name; hasPartByName checks the same condition.
		return null;
	}
	
	public void setRuleParts(Vector<NamedParamValuePair> ruleParts) {
		this.ruleParts = ruleParts;
	}	
}
