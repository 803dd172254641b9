package SelteVia;

public interface CompositeHandler extends Handler, Composite {
}
