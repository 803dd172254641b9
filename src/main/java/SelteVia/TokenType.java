package SelteVia;

/** The kinds of token of a SQL text (see Token). */
public enum TokenType {
  Identifier, Null, Parameter, ESCInitiator, ESCTerminator, Open, Close, Dot, Operator, Bool
}
