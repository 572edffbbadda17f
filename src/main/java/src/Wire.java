package src;

import conf.Source;
import conf.Target;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class represents a wire
 */
public class Wire implements Cloneable {

  // Id of the wire
  private String id = "";

  // Source of the wire (just the id, see Source)
  private Source src = new Source();

  // Target of the wire (just the id, see Target)
  private Target tgt = new Target();

  /**
   * Prints basic info about wire
   */
  public void printMeBasic() {
    // Prints without a line break, as does printMeComplete.
    System.out.print(src.getModuleId() + "--" + tgt.getModuleId());
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Returns the held Source itself, so changes made through it alter this wire.
   */
  public Source getSrc() {
    return src;
  }

  public void setSrc(Source src) {
    this.src = src;
  }

  public Target getTgt() {
    return tgt;
  }

  public void setTgt(Target tgt) {
    this.tgt = tgt;
  }

  /**
   * prints a complete set of information for a wire
   */
  public void printMeComplete() {
    System.out.print(id + ":" + "{src:" + src.getModuleId() + "::" + src.getId() + ", tgt:"
            + tgt.getModuleId() + "::" + tgt.getId() + "}");
  }

  /**
   * returns a JSON object representation of this wire
   * 
   * @return the JSON object
   */
  public JSONObject getJSON() {
    JSONObject json1 = new JSONObject();
    // On a JSONException the partly filled object is still returned.
    try {
      json1.put("id", id);
      json1.put("src", src.getJSON());
      json1.put("tgt", tgt.getJSON());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return json1;
  }

  // overiding the clone method to return a copy with cloned source and target
  @Override
  public Wire clone() {
    // Source and Target are cloned so that changing the copy's endpoints leaves this wire
    // unchanged. The id string is shared.
    Wire w = new Wire();
    w.setId(id);
    Source cs = src.clone();
    Target ct = tgt.clone();
    w.setSrc(cs);
    w.setTgt(ct);
    return w;

  }

  // method to print the data in a wire to a string
  @Override
  public String toString() {
    String s = "";
    s += id;
    s += ": ";
    s += src.getModuleId();
    s += " -- ";
    s += tgt.getModuleId();
    return s;
  }
}
