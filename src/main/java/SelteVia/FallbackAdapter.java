package SelteVia;

class FallbackAdapter extends AdapterBase {
}
