/*
 * A single type/value string pair, the leaf that the other conf classes build on; the type becomes
 * the JSON key and the value its string.
 */
package conf;

public class ParamValuePair implements Cloneable
{
	private String a_type;
	private String a_value;
	
	public ParamValuePair()
	{
		a_type="";
		a_value="";
	}
	
	public ParamValuePair(String a_t, String a_v)
	{
		a_type = a_t;
		a_value = a_v;
	}
	
	public String getA_type() {
		return a_type;
	}
	public void setA_type(String a_type) {
		this.a_type = a_type;
	}
	public String getA_value() {
		return a_value;
	}
	public void setA_value(String a_value) {
		this.a_value = a_value;
	}
	
	public String toString()
	{
		String r = "";
		// Printed as "type:value", e.g. "a:1".
		r += a_type;
		r += ":";
		r += a_value;
		return r;
	}
	
	public ParamValuePair clone()
	{
		ParamValuePair p = new ParamValuePair();
		// Strings are immutable, so copying the references gives a fully independent pair.
		p.setA_type(this.a_type);
		p.setA_value(this.a_value);
		return p;
	}
}
