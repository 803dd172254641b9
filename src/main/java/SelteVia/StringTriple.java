/*
 * Mutable holder of three strings with shallow cloning, null-tolerant copying and field-by-field
 * comparison; constructors given fewer parts fill the rest with empty strings.
 */
package SelteVia;

public class StringTriple implements Cloneable {

  private String first;
  private String second;
  private String third;

  public StringTriple() {
      this("", "");
  }

  public StringTriple(String first, String second) {
      this(first, second, "");
  }

  public StringTriple(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
  }

  public String getFirst() {
      return first;
  }

  public String getSecond() {
      return second;
  }
  public String getThird() {
          return third;
  }
  public void setFirst(String first) throws ValidationException {
      this.first = first;
  }

  public void setSecond(String second) throws ValidationException {
      this.second = second;
  }
  public void setThird(String third) throws ValidationException {
          this.third = third;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
		return super.clone();
  }

  /**
   * A null argument gives null; any other object that is not a StringTriple gives a new triple of
   * empty strings instead of an exception.
   */
  public static StringTriple copyOf(Object obj) {
      if (obj == null) {
        return null;
      }
      StringTriple stringPair = new StringTriple();
      if (obj instanceof StringTriple) {
          StringTriple nullPair = (StringTriple) obj;
          stringPair.first = nullPair.first;
          stringPair.second = nullPair.second;
          stringPair.third = nullPair.third;
      }
      return stringPair;
  }

   /**
    * A null argument counts as an all-empty triple, so areEqual(null, new StringTriple()) is true.
    * A non-null argument of another type throws ClassCastException, and a null field set through a
    * setter on the first triple throws NullPointerException.
    */
   public static boolean areEqual(Object obj1, Object obj2) {
       StringTriple pair1 = (obj1 == null) ? new StringTriple() : (StringTriple) obj1;
       StringTriple pair2 = (obj2 == null) ? new StringTriple() : (StringTriple) obj2;

       return pair1.first.equals(pair2.first) &&
           pair1.second.equals(pair2.second) &&
      pair1.third.equals(pair2.third);
   }
}
