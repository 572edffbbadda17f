/*
 * A SetParamValuePair with a name, which Key and Rule use as a JSON key; toString wraps the
 * inherited listing, e.g. "n:{a:1,b:2}".
 */
package conf;

import java.util.Vector;

public class NamedParamValuePair extends SetParamValuePair implements Cloneable
{
	
	private String name;

	public NamedParamValuePair()
	{
		 super();
		 name="";
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String toString()
	{
		String r = "";
		r += name;
		r += ":{";
		r += super.toString();
		r += "}";
		return r;
	}
		
	public NamedParamValuePair clone()
	{
		NamedParamValuePair n = new NamedParamValuePair();
		n.setName(this.name);
		// Reads the package-visible field directly; the copied vector shares its pair objects.
		n.setSetOfPairs((Vector<ParamValuePair>)this.setOfPairs.clone());
		return n;
	}
}
