package SelteVia;

/** A block transform (see BlockTransform) under the name this part gives it. */
public interface CipherTransform extends BlockTransform {
}
