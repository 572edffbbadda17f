/*
 * Wraps a single ParamValuePair and prints it as "type:value"; the second constructor keeps the
 * given pair by reference.
 */
package conf;

public class URL
{
	private ParamValuePair url;
	
	public URL()
	{
		url = new ParamValuePair();
	}
	
	public URL(ParamValuePair p)
	{
		url = p;
	}
	
	public ParamValuePair getUrl() {
		return url;
	}
	public void setUrl(ParamValuePair url) {
		this.url = url;
	}
	
	public String toString()
	{
		String r = "";
		r += url.toString();
		return r;
	}
}
