/*
 * Decodes compressed input one step at a time inside an InflaterEngine. Once input is available, a
 * BitInputStream is built over it and the set source, and a BlockReader is started. Decoded bytes
 * are then copied into the window until it is full or the reader returns -1. failEarlyEnd forces a
 * move to the done state.
 */
package SelteVia;

class InflaterStage extends InflaterEngine
{
    private BlockReader reader = null;
    private InputSource source = null;
    private BitInputStream decoder = null;

    
    public InflaterStage()
    {
    }

    // states: 0 = waiting for input, 1 = scanning, 7 = done, 14 = ended early
    @Override
    protected boolean decodeStep()
    {
        try
        {
            boolean processedInput = false;
            switch (this.state)
            {
                case 0:
                    // Decoder setup waits until at least one input byte is available.
                    if (bitInput.available() < 1)
                        return false;

                    decoder = new BitInputStream(bitInput, source);
                    reader = new BlockReader(decoder);
                    reader.start();
                    this.state = 1;
                     // fall through to scanning...

                case 1:

                     // Returns false when the window fills, so it can be drained before the next
                     // step; end of data switches to state 7 and returns true.
                     while (window.getFreeSpace() > 0)
                     {
                         int b = reader.read();
                         if (b == -1)
                         {
                             this.state = 7;
                             return true;
                         }

                         window.putByte(b);
                     }
                    break;

                case 7:
                     return false;

                case 14:
                        // An early end reports true once and afterwards behaves like the done
                        // state.
                        this.state = 7;
                        return true;

                default:
                    throw new HttpErrorException(199,
                            "End of case statement!");
            }

            return processedInput;
        }
        catch (HttpErrorException             e2)
        {
            // Code 130 makes the step return false instead of failing; other codes pass on, and
            // any other exception becomes code 104.
            if (e2.getCode() == 130)
                 return false;
            
            throw e2;
        }
        catch (Exception e)
        {
            throw new HttpErrorException(104, "Error decoding compressed data.");
        }
    }

    @Override
    public void failEarlyEnd()
    {
        this.state = 14;
    }

    public void setSource(InputSource aSource)
    {
        // Must be set before the step that leaves state 0, because the source is only read when
        // the decoder is built.
        source = aSource;
    }

}
