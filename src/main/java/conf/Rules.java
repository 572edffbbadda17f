/*
 * A named list of Rule objects that always serializes as a JSON array, one object per rule in
 * order, with complexity summed over the rules' part counts.
 */
package conf;

import java.util.Vector;

import org.json.JSONArray;

public class Rules  extends Object implements Cloneable
{
	private Vector<Rule> allRules;
	
	public Rules()
	{
		allRules = new Vector<Rule>();
	}

	public Vector<Rule> getAllRules() {
		return allRules;
	}

	public void setAllRules(Vector<Rule> allRules) {
		this.allRules = allRules;
	}
	
	public void addToRules(Rule r)
	{
		allRules.add(r);
	}
	
	public boolean isJSONArray()
	{
		return true;
	}

	public void getJSONArray(JSONArray array)
	{
		for(int i=0;i<allRules.size();i++)
		{
			array.put(allRules.get(i).getJSON());
		}
	}
	
	public Rules clone()
	{
		Rules r = new Rules();
		r.setName(this.getName());
		// Shallow vector copy: both Rules share the same Rule objects, unlike Conf.clone, which
		// clones each item.
		r.setAllRules((Vector<Rule>)this.allRules.clone());
		return r;
	}
	
	public int getComplexity()
	{
		int complexity = 0;
		for(int i=0;i<allRules.size();i++)
			complexity += allRules.get(i).getComplexity();
		return complexity;
	}
	
	public String toString()
	{
		String s = "";
		for(int i=0;i<allRules.size();i++)
		{
			s += allRules.get(i).toString();
			// Each rule is followed by a space, including the last.
			s += " ";
		}
		return s;
	}
}
