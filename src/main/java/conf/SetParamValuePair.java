/*
 * An ordered list of type/value pairs with lookup and update by type; other classes walk it
 * through size and get when writing JSON. Lookups scan from the front and act on the first pair
 * whose type matches.
 */
package conf;

import java.util.Vector;

public class SetParamValuePair implements Cloneable
{
	Vector<ParamValuePair> setOfPairs;
	
	public SetParamValuePair()
	{
		setOfPairs = new Vector<ParamValuePair>();
	}
	
	public Vector<ParamValuePair> getSetOfPairs() {
		return setOfPairs;
	}

	public void setSetOfPairs(Vector<ParamValuePair> setOfPairs) {
		this.setOfPairs = setOfPairs;
	}
	
	public void addToSet(ParamValuePair p)
	{
		setOfPairs.add(p);
	}
	
	public String toString()
	{
		String r = "";
		// Every pair but the last gets a trailing comma, so a:1 and b:2 give "a:1,b:2" and an
		// empty set gives an empty string.
		for(int i=0;i<setOfPairs.size()-1;i++)
		{
			r+=setOfPairs.get(i).toString();
			r+=",";
		}
		if(setOfPairs.size()>0)
			r+=setOfPairs.get(setOfPairs.size()-1).toString();
		return r;
	}
	
	public int size()
	{
		return setOfPairs.size();
	}
	
	public ParamValuePair get(int i)
	{
		return setOfPairs.get(i);
	}
	
	public SetParamValuePair clone()
	{
		SetParamValuePair p = new SetParamValuePair();
		// Shallow copy, so updateParamValuePair on the clone also changes the original's pairs.
		p.setSetOfPairs((Vector<ParamValuePair>)this.setOfPairs.clone());
		return p;
	}
	
	public int getComplexity()
	{
		return setOfPairs.size(); // aka how many entries/children this one has
	}
	
	public boolean containsType(String type)
	{
		boolean contains=false;
		for(int i=0;i<setOfPairs.size();i++)
		{
			if(setOfPairs.get(i).getA_type().equals(type))
				return true;
		}		
		return contains;
	}
	
	public String getValueFromType(String type)
	{
		// Stays empty when no type matches, which callers cannot tell apart from a stored empty
		// value.
		String value = "";
		for(int i=0;i<setOfPairs.size();i++)
		{
			if(setOfPairs.get(i).getA_type().equals(type))
			{
				value = setOfPairs.get(i).getA_value();
				break;
			}
		}	
		return value;
	}
	
	public void updateParamValuePair(String oldType, String newType, String newValue)
	{
		for(int i=0;i<setOfPairs.size();i++)
		{
			if(setOfPairs.get(i).getA_type().equals(oldType))
			{
				setOfPairs.get(i).setA_type(newType);
				setOfPairs.get(i).setA_value(newValue);
				// Only the first match changes; with no match the set is left as is.
				return;
			}
		}
	}
}
