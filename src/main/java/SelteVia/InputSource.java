package SelteVia;

import java.io.IOException;

/**
 * Callback that supplies more input to a bit reader once it is exhausted.
 */
public interface InputSource {
    void refill() throws IOException;
}
