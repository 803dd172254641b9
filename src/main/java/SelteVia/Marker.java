package SelteVia;

public interface Marker { }
