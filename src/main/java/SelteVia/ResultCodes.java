package SelteVia;

/**
* Result codes used within this package.
*/
public class ResultCodes
{
      /**
       * Package-private, so only code in this package reads these codes.
       */
      static final int  code2800 = 2800;

      static final int  code2801 = 2801;

      static final int  code2802 = 2802;

      static final int  code2803 = 2803;

}
