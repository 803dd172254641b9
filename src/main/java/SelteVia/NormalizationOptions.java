package SelteVia;

/** Which rewrites SqlQueryNormalizer.applyNormalizations runs; all are off by default. */
public class NormalizationOptions {
  private boolean cross;
  private boolean natural;
  private boolean comma;
  private boolean resolveRoot;
  private boolean flattenSubquery;
  private boolean pushDown;
  private boolean inlineProjections;
  private boolean negateCriteria;
  private boolean reverseComparisons;
  private boolean normalizeTable;
  private boolean normalizeSubquery;

  public boolean isCross() {
    return cross;
  }

  public NormalizationOptions setCross(boolean cross) {
    this.cross = cross;
    return this;
  }

  public boolean isNatural() {
    return natural;
  }

  public NormalizationOptions setNatural(boolean natural) {
    this.natural = natural;
    return this;
  }

  public boolean isComma() {
    return comma;
  }

  public NormalizationOptions setComma(boolean comma) {
    this.comma = comma;
    return this;
  }

  public boolean isResolveRoot() {
    return resolveRoot;
  }

  public NormalizationOptions setResolveRoot(boolean resolveRoot) {
    this.resolveRoot = resolveRoot;
    return this;
  }

  public boolean isFlattenSubquery() {
    return flattenSubquery;
  }

  public NormalizationOptions setFlattenSubquery(boolean flattenSubquery) {
    this.flattenSubquery = flattenSubquery;
    return this;
  }

  public boolean isPushDown() {
    return pushDown;
  }

  public NormalizationOptions setPushDown(boolean pushDown) {
    this.pushDown = pushDown;
    return this;
  }

  public boolean isInlineProjections() {
    return inlineProjections;
  }

  public NormalizationOptions setInlineProjections(boolean inlineProjections) {
    this.inlineProjections = inlineProjections;
    return this;
  }

  public boolean isNegateCriteria() {
    return negateCriteria;
  }

  public NormalizationOptions setNegateCriteria(boolean negateCriteria) {
    this.negateCriteria = negateCriteria;
    return this;
  }

  public boolean isReverseComparisons() {
    return reverseComparisons;
  }

  public NormalizationOptions setReverseComparisons(boolean reverseComparisons) {
    this.reverseComparisons = reverseComparisons;
    return this;
  }

  public boolean isNormalizeTable() {
    return normalizeTable;
  }

  public NormalizationOptions setNormalizeTable(boolean normalizeTable) {
    this.normalizeTable = normalizeTable;
    return this;
  }

  public boolean isNormalizeSubquery() {
    return normalizeSubquery;
  }

  public NormalizationOptions setNormalizeSubquery(boolean normalizeSubquery) {
    this.normalizeSubquery = normalizeSubquery;
    return this;
  }
}
