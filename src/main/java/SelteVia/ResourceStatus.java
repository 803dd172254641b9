package SelteVia;

/**
 * List item holding a resource's status details. State changes are reported to an optional
 * listener together with the item's level. Equality and hash code come from the resource alone,
 * and equals also accepts a bare Resource.
 */
public class ResourceStatus extends ListItem
{
  Resource resource = null;
  String label = "";
  String description = "";
  int priority = 0;
  String state = "";
  String title = "";
  int level = 0;
  String availabilityText = "Available.";
  StatusListener listener = null;

  public ResourceStatus(StatusListener listener)
  {
    this.state = "";
    this.resource = null;
    this.description = "";
    this.label = "";
    this.priority = 0;
    this.listener = listener;
  }

  public ResourceStatus()
  {
    this(null);
  }

  @Override
  public boolean equals(Object other)
  {
    if ((other instanceof ResourceStatus)) {
      // resource must be non-null here; the item equals another status with an equal resource or
      // the Resource itself.
      return this.resource.equals(((ResourceStatus)other).resource);
    }

    return ((other instanceof Resource)) && (this.resource.equals(other));
  }

  @Override
  public int hashCode()
  {
    // A null resource hashes to 0.
    return this.resource == null ? 0 : this.resource.hashCode();
  }

  public String getState() {
    return this.state;
  }

  public String getResourceName() {
    return this.resource.name;
  }

  public String getDescription() {
    return this.description;
  }

  public String getLabel() {
    return this.label;
  }

  public int getPriority() {
    return this.priority;
  }

  public void setState(String state) {
    this.state = state;
    // The listener receives the level, which is 0 unless changed, and the new state; without a
    // listener only the field changes.
    if (this.listener != null)
      this.listener.reportStatus(this.level, state);
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // The clone is shallow, so it shares resource and listener with the original.
    return super.clone();
  }
}
